/*
 * Wraps a CustomDialog holding three wheels for year, month and day; subclasses receive the chosen
 * date through onDateSave when confirm is pressed. The years run from MAX_AGE to MIN_AGE years
 * before the current year and the months from 1 to 12. updateDays rebuilds the day wheel whenever
 * the year or month changes, so its length always matches the selected month.
 */
package com.core.view;

import android.content.Context;
import android.content.DialogInterface;

import com.core.view.wheel.ArrayWheelAdapter;
import com.core.view.wheel.OnWheelChangedListener;
import com.core.view.wheel.WheelView;
import com.valrazo.R;

import java.util.Calendar;

public abstract class DatePickerDialog {
    private CustomDialog mDialog;
    private Context mContext;
    private final int MAX_AGE = 90;
    private final int MIN_AGE = 5;
    private int mStartYear = 0;

    public DatePickerDialog(Context context, String title, int selectedYear, int selectedMonth, int selectedDay) {
        mContext = context;
        mDialog = new CustomDialog(context);
        mDialog.setDialogTitle(title);
        mDialog.setView(R.layout.date_layout);

        Calendar calendar = Calendar.getInstance();
        // Index 0 is the current year minus 90; the year list holds 90 - 5 + 1 = 86 entries, the
        // last being the current year minus 5.
        mStartYear = calendar.get(Calendar.YEAR) - MAX_AGE;
        final WheelView month = (WheelView) mDialog.findViewById(R.id.month);
        final WheelView year = (WheelView) mDialog.findViewById(R.id.year);
        final WheelView day = (WheelView) mDialog.findViewById(R.id.day);

        // month
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year, month, day);
            }
        };
        String arr[] = new String[12];
        for (int i = 0; i < 12; i++) {
            arr[i] = (i + 1) + "月";
        }
        month.setViewAdapter(new ArrayWheelAdapter<String>(mContext, arr));
        // Months are 1-based for callers and 0-based on the wheel.
        month.setCurrentItem(selectedMonth - 1);
        month.addChangingListener(listener);

        // year
        arr = new String[MAX_AGE - MIN_AGE + 1];
        for (int i = 0; i <= MAX_AGE - MIN_AGE; i++) {
            arr[i] = (mStartYear + i) + "年";
        }
        year.setViewAdapter(new ArrayWheelAdapter<String>(mContext, arr));
        // selectedYear must fall within that range, since its index is its offset from mStartYear.
        year.setCurrentItem(selectedYear - mStartYear);
        year.addChangingListener(listener);

        // day
        updateDays(year, month, day);
        // Set after updateDays, so the day wheel already has the right length for the selected
        // month.
        day.setCurrentItem(selectedDay - 1);

        mDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Converts the wheel indexes back to a calendar year and a 1-based month and day.
                onDateSave(year.getCurrentItem() + mStartYear, month.getCurrentItem() + 1, day.getCurrentItem() + 1);
            }
        });
        mDialog.setNegativeButton(R.string.cancel, null);
    }

    public void show() {
        mDialog.show();
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    private void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the year and month; otherwise a current day of 31 moved to a
        // shorter month would roll the Calendar into the next month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, mStartYear + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] arr = new String[maxDays];
        for (int i = 0; i < maxDays; i++) {
            arr[i] = (i + 1) + "日";
        }
        day.setViewAdapter(new ArrayWheelAdapter<String>(mContext, arr));

        // set current item
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        // Keeps the chosen day if it still exists and otherwise clamps to the last day: day 31
        // moved to a 28-day February becomes 28, which is index 27.
        day.setCurrentItem(curDay - 1, true);
    }

    public abstract void onDateSave(int year, int month, int day);
}
