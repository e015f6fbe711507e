package com.belravel.common.android.ui.calendar;

public interface CalendarAdapter  {

}
