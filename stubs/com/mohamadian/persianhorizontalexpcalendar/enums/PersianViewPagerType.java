/*
 * Stand-in for an enum of an outside Persian calendar library that no registry serves.
 * A small working replacement written from the app's callers, which only receive it in
 * PersianHorizontalExpCalListener.onChangeViewPager: the calendar's view modes.
 */
package com.mohamadian.persianhorizontalexpcalendar.enums;

public enum PersianViewPagerType {
    MONTH,
    WEEK
}
