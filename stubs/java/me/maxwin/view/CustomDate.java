/*
 * Stand-in for me.maxwin.view.CustomDate (a calendar helper the app kept in the package of the
 * open-source XListView; no registry serves it), written for this project from its callers:
 * RepaymentCalendarActivity (reads year, month, day in changeDate / changeYear) and CalendarCard.
 */
package me.maxwin.view;

import java.io.Serializable;

/**
 * 类描述：日历上的一天，month 从 1 开始（1 表示一月）
 */
public class CustomDate implements Serializable {

    public int year;
    public int month;
    public int day;

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
