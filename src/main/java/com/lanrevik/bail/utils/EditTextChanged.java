/*
 * Keeps a phone-number EditText to digits only, and at most 11 of them, by editing the text in
 * place after each change.
 */
package com.lanrevik.bail.utils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 类描述：输入框内容限制，PHONE 只保留数字，最多11位
 */
public class EditTextChanged implements TextWatcher {

    public enum EditTextType {
        /**
         * 手机号
         */
        PHONE
    }

    private static final int PHONE_LENGTH = 11;

    private Activity activity;
    private EditText editText;
    private EditTextType type;

    public EditTextChanged(Activity activity, EditText editText, EditTextType type) {
        this.activity = activity;
        this.editText = editText;
        this.type = type;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (type == EditTextType.PHONE) {
            // Scans from the end and deletes one non-digit per callback; for "13a8" the 'a' goes,
            // and the next callback checks "138".
            for (int i = s.length() - 1; i >= 0; i--) {
                char c = s.charAt(i);
                if (c < '0' || c > '9') {
                    s.delete(i, i + 1);
                    return;// 删除后会再次回调，继续检查
                }
            }
            // Reached only when every character is a digit; digits past the eleventh are cut, the
            // cursor is moved to the end and a toast is shown.
            if (s.length() > PHONE_LENGTH) {
                s.delete(PHONE_LENGTH, s.length());
                editText.setSelection(s.length());
                Toast.makeText(activity, "手机号不能超过11位数字！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
