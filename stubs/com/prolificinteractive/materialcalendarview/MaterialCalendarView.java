// Stands in for material-calendarview 2.x's MaterialCalendarView (com.prolificinteractive:material-calendarview),
// which no registry we reach serves: a month view built in code (header with arrows, week day row, 6x7 grid
// of days), single selection, month paging, first day of week, and decorators' spans on the day numbers.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.WeekFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {

    /**
     * The selection colour is fixed in this stub; the library takes it from the view's attributes
     * or, by default, from the theme's accent colour.
     */
    private static final int SELECTION_COLOR = 0xFF3F51B5;

    private final TextView title;
    private final TextView[] weekDayLabels = new TextView[7];
    private final TextView[] dayCells = new TextView[42];
    private final List<DayViewDecorator> decorators = new ArrayList<>();

    private State state = new State(WeekFields.of(Locale.getDefault()).getFirstDayOfWeek());
    /** First day of the month shown. */
    private LocalDate currentMonth = LocalDate.now().withDayOfMonth(1);
    private CalendarDay selectedDate;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;
    private TitleFormatter titleFormatter;
    private WeekDayFormatter weekDayFormatter;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int tileHeight = dp(48);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        // In this stub the month changes only through these two arrows; the library also pages
        // between months by swiping.
        TextView previous = headerButton("\u2039");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMonth(currentMonth.minusMonths(1));
            }
        });
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        TextView next = headerButton("\u203A");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMonth(currentMonth.plusMonths(1));
            }
        });
        header.addView(previous, new LayoutParams(tileHeight, tileHeight));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next, new LayoutParams(tileHeight, tileHeight));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekRow = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            weekDayLabels[i] = new TextView(context);
            weekDayLabels[i].setGravity(Gravity.CENTER);
            weekRow.addView(weekDayLabels[i], new LayoutParams(0, tileHeight, 1));
        }
        addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                final TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayClicked((CalendarDay) cell.getTag());
                    }
                });
                dayCells[row * 7 + col] = cell;
                week.addView(cell, new LayoutParams(0, tileHeight, 1));
            }
            addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        render();
    }

    private TextView headerButton(String arrow) {
        TextView button = new TextView(getContext());
        button.setText(arrow);
        button.setTextSize(24);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Selects the date (or clears the selection for null) and shows its month. */
    public void setSelectedDate(CalendarDay date) {
        selectedDate = date;
        if (date != null) {
            goToMonth(date.getDate().withDayOfMonth(1));
        }
        renderDays();
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    /** The first day of the month shown. */
    public CalendarDay getCurrentDate() {
        return CalendarDay.from(currentMonth);
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public void setTitleFormatter(TitleFormatter formatter) {
        titleFormatter = formatter;
        render();
    }

    public void setWeekDayFormatter(WeekDayFormatter formatter) {
        weekDayFormatter = formatter;
        render();
    }

    public void addDecorator(DayViewDecorator decorator) {
        if (decorator != null) {
            decorators.add(decorator);
            renderDays();
        }
    }

    public void removeDecorators() {
        decorators.clear();
        renderDays();
    }

    public State state() {
        return state;
    }

    private void onDayClicked(CalendarDay day) {
        if (day == null) {
            return;
        }
        selectedDate = day;
        renderDays();
        if (dateListener != null) {
            dateListener.onDateSelected(this, day, true);
        }
    }

    private void goToMonth(LocalDate firstOfMonth) {
        if (firstOfMonth.equals(currentMonth)) {
            return;
        }
        currentMonth = firstOfMonth;
        render();
        if (monthListener != null) {
            monthListener.onMonthChanged(this, CalendarDay.from(currentMonth));
        }
    }

    private void render() {
        CalendarDay month = CalendarDay.from(currentMonth);
        title.setText(titleFormatter != null ? titleFormatter.format(month)
                : DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault()).format(currentMonth));
        DayOfWeek dayOfWeek = state.firstDayOfWeek;
        for (int i = 0; i < 7; i++) {
            weekDayLabels[i].setText(weekDayFormatter != null ? weekDayFormatter.format(dayOfWeek)
                    : dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault()));
            dayOfWeek = dayOfWeek.plus(1);
        }
        renderDays();
    }

    /** Fills the grid with the days of the month shown, with selection and decorators' spans. */
    private void renderDays() {
        // Days before the first of the month in its first week stay blank.
        int lead = (currentMonth.getDayOfWeek().getValue() - state.firstDayOfWeek.getValue() + 7) % 7;
        int length = currentMonth.lengthOfMonth();
        CalendarDay today = CalendarDay.today();
        for (int i = 0; i < dayCells.length; i++) {
            TextView cell = dayCells[i];
            int dayOfMonth = i - lead + 1;
            if (dayOfMonth < 1 || dayOfMonth > length) {
                cell.setTag(null);
                cell.setText("");
                cell.setBackground(null);
                cell.setClickable(false);
                continue;
            }
            CalendarDay day = CalendarDay.from(currentMonth.withDayOfMonth(dayOfMonth));
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            SpannableString label = new SpannableString(String.valueOf(dayOfMonth));
            for (Object span : facade.spans) {
                label.setSpan(span, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            boolean selected = day.equals(selectedDate);
            cell.setTag(day);
            cell.setText(label);
            cell.setClickable(true);
            cell.setTypeface(day.equals(today) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            cell.setTextColor(selected ? Color.WHITE : Color.BLACK);
            if (selected) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(SELECTION_COLOR);
                cell.setBackground(circle);
            } else {
                cell.setBackground(null);
            }
        }
    }

    /** The settings of the view; change them through {@link #edit()}. */
    public class State {
        final DayOfWeek firstDayOfWeek;

        State(DayOfWeek firstDayOfWeek) {
            this.firstDayOfWeek = firstDayOfWeek;
        }

        public StateBuilder edit() {
            return new StateBuilder(this);
        }
    }

    public class StateBuilder {
        private DayOfWeek firstDayOfWeek;

        StateBuilder(State from) {
            firstDayOfWeek = from.firstDayOfWeek;
        }

        public StateBuilder setFirstDayOfWeek(DayOfWeek day) {
            firstDayOfWeek = day;
            return this;
        }

        /** Applies the settings to the view. */
        public void commit() {
            // This stub keeps only the first day of the week; the library's StateBuilder also
            // carries settings such as the minimum and maximum date and the calendar display mode.
            state = new State(firstDayOfWeek);
            render();
        }
    }
}
