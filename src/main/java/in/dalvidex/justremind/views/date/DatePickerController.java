/*
 * Declares how year and day choices are reported, how date-change listeners are registered, and
 * how the selected day, year bounds, first weekday and vibration are queried or triggered.
 */
package in.dalvidex.justremind.views.date;

interface DatePickerController {

    void onYearSelected(int year);

    void onDayOfMonthSelected(int year, int month, int day);

    void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener onDateChangedListener);


    SimpleMonthAdapter.CalendarDay getSelectedDay();

    int getMinYear();

    int getMaxYear();

    int getFirstDayOfWeek();

    void tryVibrate();
}
