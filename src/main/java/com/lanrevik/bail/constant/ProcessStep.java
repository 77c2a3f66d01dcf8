/*
 * Flow steps with the int values stored in Global's step fields. valueOf(int) maps a stored value
 * back and returns null for -1 or any other unknown value.
 */
package com.lanrevik.bail.constant;

/**
 * 类描述：注册、登录、唤醒流程的步骤（Global.RegisterStep / LoginStep / WakeUpStep 保存的值）
 */
public enum ProcessStep {

    START(0),
    GESTURE_PASSWORD(1),
    REAL_NAME_CERTIFICATION(2),
    PAY_PASSWORD(3),
    HOME(4);

    private int value;

    ProcessStep(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * 根据步骤值取步骤，没有对应的步骤时返回null
     */
    public static ProcessStep valueOf(int value) {
        // A linear scan is enough for five constants; a value such as 2 returns
        // REAL_NAME_CERTIFICATION.
        for (ProcessStep step : values()) {
            if (step.value == value) {
                return step;
            }
        }
        return null;
    }
}
