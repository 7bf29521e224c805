// Stand-in for the persian material date picker: a dialog that picks a Solar Hijri year, month and day.
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Three number pickers (year, month by name, day). Months are zero-based as in the callback:
 * months 0-5 have 31 days, 6-10 have 30, and 11 has 29, or 30 in a leap year. OK reports the
 * chosen date to the listener.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private static final int MIN_YEAR = 1300;
    private static final int MAX_YEAR = 1500;
    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_DARK = "dark";

    private OnDateSetListener callback;
    private int year;
    private int month;
    private int day;
    private boolean themeDark;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callback = callback;
        dialog.year = Math.max(MIN_YEAR, Math.min(MAX_YEAR, year));
        dialog.month = Math.max(0, Math.min(11, monthOfYear));
        dialog.day = Math.max(1, Math.min(daysInMonth(dialog.year, dialog.month), dayOfMonth));
        return dialog;
    }

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    /** Leap years of the 33-year arithmetic rule of the Solar Hijri calendar. */
    static boolean isLeapYear(int year) {
        return ((25 * year + 11) % 33 + 33) % 33 < 8;
    }

    static int daysInMonth(int year, int month) {
        if (month < 6) {
            return 31;
        }
        if (month < 11) {
            return 30;
        }
        return isLeapYear(year) ? 30 : 29;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            year = savedInstanceState.getInt(KEY_YEAR);
            month = savedInstanceState.getInt(KEY_MONTH);
            day = savedInstanceState.getInt(KEY_DAY);
            themeDark = savedInstanceState.getBoolean(KEY_DARK);
        }
        // The library's picker shows a month calendar and a year list, whereas here the dialog is
        // three number pickers in one row.
        LinearLayout row = new LinearLayout(getActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);

        yearPicker = new NumberPicker(getActivity());
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(MAX_YEAR);
        yearPicker.setValue(year);

        monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(MONTHS);
        monthPicker.setValue(month);

        dayPicker = new NumberPicker(getActivity());
        dayPicker.setMinValue(1);
        updateDayRange();
        dayPicker.setValue(day);

        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readPickers();
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(onChange);
        monthPicker.setOnValueChangedListener(onChange);
        dayPicker.setOnValueChangedListener(onChange);

        row.addView(dayPicker);
        row.addView(monthPicker);
        row.addView(yearPicker);

        int theme = themeDark ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        return new AlertDialog.Builder(getActivity(), theme)
                .setView(row)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        readPickers();
                        if (callback != null) {
                            callback.onDateSet(DatePickerDialog.this, year, month, day);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void readPickers() {
        year = yearPicker.getValue();
        month = monthPicker.getValue();
        day = dayPicker.getValue();
    }

    private void updateDayRange() {
        int max = daysInMonth(year, month);
        dayPicker.setMaxValue(max);
        if (day > max) {
            day = max;
        }
        dayPicker.setValue(day);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (yearPicker != null) {
            readPickers();
        }
        outState.putInt(KEY_YEAR, year);
        outState.putInt(KEY_MONTH, month);
        outState.putInt(KEY_DAY, day);
        outState.putBoolean(KEY_DARK, themeDark);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog restored after the activity was recreated has lost its listener: the
        // activity, when it is one, takes its place.
        if (callback == null && getActivity() instanceof OnDateSetListener) {
            callback = (OnDateSetListener) getActivity();
        }
    }
}
