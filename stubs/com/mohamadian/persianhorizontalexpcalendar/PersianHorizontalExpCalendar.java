/*
 * Stand-in for the calendar view of an outside Persian calendar library that no registry serves.
 * A small working replacement written from the app's callers: an inflatable LinearLayout showing
 * the current Persian month (Asia/Tehran, like the app) as rows of seven tappable day cells, week
 * starting on Saturday, whose text is the day number. Tapping a day calls the listener's
 * onDateSelected with that day's DateTime in the Persian chronology. markDate, clearMarks and
 * updateMarks give marked days the mark's background and text color.
 */
package com.mohamadian.persianhorizontalexpcalendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mohamadian.persianhorizontalexpcalendar.enums.PersianViewPagerType;
import com.mohamadian.persianhorizontalexpcalendar.model.CustomGradientDrawable;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.PersianChronologyKhayyam;

import java.util.HashMap;
import java.util.Map;

public class PersianHorizontalExpCalendar extends LinearLayout {

    public interface PersianHorizontalExpCalListener {
        void onDateSelected(DateTime dateTime);

        void onCalendarScroll(DateTime dateTime);

        void onChangeViewPager(PersianViewPagerType persianViewPagerType);
    }

    private static final int DAYS_PER_WEEK = 7;

    private Chronology chronology;
    private int year;
    private int month;
    private LinearLayout centerContainer;
    private TextView[] dayCells;
    private ColorStateList defaultTextColors;
    private final Map<Integer, CustomGradientDrawable> marks = new HashMap<>();
    private PersianHorizontalExpCalListener listener;

    public PersianHorizontalExpCalendar(Context context) {
        super(context);
        init();
    }

    public PersianHorizontalExpCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PersianHorizontalExpCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        JodaTimeAndroid.init(getContext());
        chronology = PersianChronologyKhayyam.getInstance(DateTimeZone.forID("Asia/Tehran"));
        DateTime today = new DateTime(chronology);
        year = today.getYear();
        month = today.getMonthOfYear();
        int daysInMonth = today.dayOfMonth().getMaximumValue();

        TextView title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setText(String.format("%04d/%02d", year, month));
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        centerContainer = new LinearLayout(getContext());
        centerContainer.setOrientation(VERTICAL);
        addView(centerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Saturday is the first column: joda's Saturday (6) gives 0, Sunday (7) 1, Monday (1) 2.
        int firstColumn = (today.withDayOfMonth(1).getDayOfWeek() + 1) % DAYS_PER_WEEK;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        dayCells = new TextView[daysInMonth + 1];
        LinearLayout row = null;
        int cellCount = firstColumn + daysInMonth;
        int rowsCount = (cellCount + DAYS_PER_WEEK - 1) / DAYS_PER_WEEK;
        for (int cell = 0; cell < rowsCount * DAYS_PER_WEEK; cell++) {
            if (cell % DAYS_PER_WEEK == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                centerContainer.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView dayCell = new TextView(getContext());
            dayCell.setGravity(Gravity.CENTER);
            dayCell.setPadding(0, padding, 0, padding);
            final int day = cell - firstColumn + 1;
            if (day >= 1 && day <= daysInMonth) {
                dayCell.setText(String.valueOf(day));
                dayCell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onDateSelected(new DateTime(year, month, day, 12, 0, 0, 0, chronology));
                        }
                    }
                });
                dayCells[day] = dayCell;
            }
            row.addView(dayCell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        defaultTextColors = dayCells[1].getTextColors();
    }

    public PersianHorizontalExpCalendar setPersianHorizontalExpCalListener(PersianHorizontalExpCalListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Marks the given day when it falls in the shown month; other days are not on the calendar.
     */
    public PersianHorizontalExpCalendar markDate(DateTime dateTime, CustomGradientDrawable drawable) {
        DateTime local = dateTime.withChronology(chronology);
        if (local.getYear() == year && local.getMonthOfYear() == month) {
            marks.put(local.getDayOfMonth(), drawable);
        }
        return updateMarks();
    }

    public PersianHorizontalExpCalendar clearMarks() {
        marks.clear();
        return updateMarks();
    }

    public PersianHorizontalExpCalendar updateMarks() {
        for (int day = 1; day < dayCells.length; day++) {
            CustomGradientDrawable mark = marks.get(day);
            if (mark != null) {
                dayCells[day].setBackground(mark);
                dayCells[day].setTextColor(mark.getTextColor());
            } else {
                dayCells[day].setBackground(null);
                dayCells[day].setTextColor(defaultTextColors);
            }
        }
        return this;
    }

    /**
     * Sets the height, in dp, of the part that holds the day cells; 0 collapses it.
     */
    public PersianHorizontalExpCalendar setHeightToCenterContainer(int height) {
        ViewGroup.LayoutParams params = centerContainer.getLayoutParams();
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                getResources().getDisplayMetrics());
        centerContainer.setLayoutParams(params);
        return this;
    }
}
