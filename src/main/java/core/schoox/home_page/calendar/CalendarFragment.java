/*
 * Shows a month calendar of events that come from a view model, with a dot under each day for each
 * distinct event summary, a grid of color labels, and tabs that filter between the user's own
 * events and all events. onCreate restores the serializable state and subscribes to the view
 * model. onCreateView builds the widgets and issues the first request. Each response replaces the
 * stored data and rebuilds the day groups and decorators. Tapping a day with events opens an event
 * list, either as a dialog or, when the layout has a detail pane, embedded beside the calendar.
 */
package core.schoox.home_page.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.style.LineBackgroundSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import core.schoox.Academy;
import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.decoration.GridSpacingDecoration;

import org.threeten.bp.format.TextStyle;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalendarFragment extends Fragment {

    /**
     * Fires only on a real switch, so tapping the tab that is already active sends no request. The
     * month and year come from the page currently displayed, not from the selected date.
     */
    private View.OnClickListener myEventsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!state.myEventsOnly) {
                state.myEventsOnly = true;
                // Refetches the displayed month and year with the new filter; the
                // other numeric arguments are passed as the same constants used everywhere.
                viewModel.requestEvents(state.academyId, 0, 0, 0, calendarView.getCurrentDate().getMonth(),
                        calendarView.getCurrentDate().getYear(), state.myEventsOnly, 3, 0);
                updateTabs(state.myEventsOnly);
            }
        }
    };

    /**
     * Mirrors the my-events tab: only a switch back from the my-events filter refetches the
     * displayed month and restyles the tabs.
     */
    private View.OnClickListener allEventsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (state.myEventsOnly) {
                state.myEventsOnly = false;
                viewModel.requestEvents(state.academyId, 0, 0, 0, calendarView.getCurrentDate().getMonth(),
                        calendarView.getCurrentDate().getYear(), state.myEventsOnly, 3, 0);
                updateTabs(state.myEventsOnly);
            }
        }
    };

    /**
     * Null until the first response arrives; it is rebuilt by refreshDecorators and read by the
     * day-selection listener to find the events of a tapped day.
     */
    Map<CalendarDay, List<CalendarEvent>> eventsByDay;
    private CalendarViewModel viewModel;
    private CalendarState state;
    private LabelAdapter adapter;
    private MaterialCalendarView calendarView;
    private OnGoToAllListener goAllListener;
    private LinearLayout eventsSection, listContainer, detailContainer;
    private RecyclerView recyclerView;
    private FrameLayout goAllButton;
    private TextView goAllText, myEventsTab, allEventsTab, headerTitle, dayTitle;

    private ImageView headerIcon;
    /**
     * True only when the inflated layout contains the detail container; it decides whether a
     * tapped day opens a dialog or fills the side list.
     */
    private boolean twoPane;

    /**
     * Builds a map from calendar day to the events touching that day, using the app time zone. A
     * single-day event lands under its start day, and a multi-day event is added to every day from
     * start to end inclusive. A day with several events keeps them in input order, and an empty
     * input gives an empty map.
     */
    private Map<CalendarDay, List<CalendarEvent>> groupEventsByDay(List<CalendarEvent> events) {
        Map<CalendarDay, List<CalendarEvent>> groups = new HashMap<>();

        for (CalendarEvent event : events) {
            Calendar calendar = Calendar.getInstance(SchooxUtils.getTimeZone());
            // Event times are stored in seconds, and Calendar works in milliseconds.
            calendar.setTimeInMillis(event.getStartDate() * 1000L);

            Calendar endCalendar = Calendar.getInstance(SchooxUtils.getTimeZone());
            endCalendar.setTimeInMillis(event.getEndDate() * 1000L);

            // Only day, month and year are compared, so an event from 09:00 to 17:00 on one date
            // counts as the same day whatever its hours.
            boolean sameDay =
                    (endCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH))
                            && (endCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
                            && (endCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR));
            if (sameDay) {
                // Calendar.MONTH is zero-based, while CalendarDay here takes a 1-based month,
                // hence the plus one.
                CalendarDay day = CalendarDay.from(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                if (groups.containsKey(day)) {
                    groups.get(day).add(event);
                } else {
                    List<CalendarEvent> list = new ArrayList<>();
                    list.add(event);
                    groups.put(day, list);
                }
            } else {
                CalendarDay day = CalendarDay.from(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                CalendarDay endDay = CalendarDay.from(endCalendar.get(Calendar.YEAR),
                        endCalendar.get(Calendar.MONTH) + 1, endCalendar.get(Calendar.DAY_OF_MONTH));
                CalendarDay current = CalendarDay.from(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                // Add the event to every day between its start and end
                do {
                    if (groups.containsKey(current)) {
                        groups.get(current).add(event);
                    } else {
                        List<CalendarEvent> list = new ArrayList<>();
                        list.add(event);
                        groups.put(current, list);
                    }
                    // Worked example: for an event from the 5th to the 7th, the loop adds the
                    // event to the 5th, moves to the 6th (in range) and adds it, moves to the 7th
                    // (in range) and adds it, then moves to the 8th, which is outside the range,
                    // and stops.
                    calendar.add(Calendar.DATE, 1);
                    current =
                            CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                                    calendar.get(Calendar.DAY_OF_MONTH));
                }
                while (current.isInRange(day, endDay));
            }
        }
        return groups;
    }

    public interface OnGoToAllListener {
        void onGoToAllEvents();
    }

    /**
     * Draws a filled dot below a day's label text, pushed further down by offset so that several
     * dots on one day do not overlap.
     */
    public class DotSpan implements LineBackgroundSpan {

        private final float radius;
        private final int color;
        private final int offset;

        public DotSpan(float radius, int color, int offset) {
            this.radius = radius;
            this.color = color;
            this.offset = offset;
        }

        @Override
        public void drawBackground(@NonNull Canvas canvas, @NonNull Paint paint, int left, int right, int top, int baseline, int bottom, @NonNull CharSequence text, int start, int end, int lnum) {
            final int originalColor = paint.getColor();
            if (color != 0) {
                paint.setColor(color);
            }
            // The circle is centered horizontally and sits radius plus offset pixels below the
            // line bottom, so offset 0 places the dot just under the text.
            canvas.drawCircle((left + right) / 2, (bottom + radius + offset), radius, paint);
            // Restores the caller's paint color so the day number drawn with the same Paint keeps
            // its own color.
            paint.setColor(originalColor);
        }
    }

    /**
     * Decorates exactly the given days with one colored dot at a vertical position chosen by
     * index. refreshDecorators creates one instance per distinct summary per day.
     */
    public class EventDecorator implements com.prolificinteractive.materialcalendarview.DayViewDecorator {
        private final int index;
        private final HashSet<CalendarDay> days;
        private final int spacing;
        private final String colorHex;

        public EventDecorator(List<CalendarDay> days, int index, int spacing, String colorHex) {
            this.spacing = spacing;
            this.colorHex = colorHex;
            this.index = index;
            this.days = new HashSet<>(days);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Matching is by CalendarDay equality, so only the exact days passed in get the dot.
            return days.contains(day);
        }

        @Override
        public void decorate(com.prolificinteractive.materialcalendarview.DayViewFacade view) {
            // Each further dot of the same day is drawn lower by one spacing step
            int offset = index * spacing;
            // Example: the third distinct summary on a day has index 2, so with spacing 15 its dot
            // is drawn 30 pixels lower than the first. Color.parseColor throws for a malformed
            // color string.
            view.addSpan(new DotSpan(4, Color.parseColor(colorHex), offset));
        }
    }

    /**
     * Everything the fragment needs to survive recreation, stored under the key "state" in both
     * the arguments and the saved instance state. For the state to be written into a Bundle,
     * CalendarSettings and CalendarResponse must also be serializable.
     */
    public static class CalendarState implements Serializable {
        final long academyId, userId;

        final CalendarSettings options;

        /**
         * Replaced with each response the view model delivers, so the saved state carries the
         * latest events and colors.
         */
        CalendarResponse data;
        boolean myEventsOnly;

        public CalendarState(long academyId, long userId, CalendarSettings options) {
            this.academyId = academyId;
            this.userId = userId;
            this.options = options;
            this.data = new CalendarResponse();
            this.myEventsOnly = false;
        }
    }

    /**
     * Needs state and viewModel from onCreate, which always runs before onCreateView. Any
     * exception is logged and stops the remaining setup, so views found after the failing step
     * stay unset.
     */
    private void initViews(View rootView) {

        try {
            Context context = getContext();

            calendarView = rootView.findViewById(ViewIds.calendarView);
            // Selecting today makes the first request below load the current month.
            calendarView.setSelectedDate(CalendarDay.today());

            // The value is passed to DayOfWeek.of, which uses ISO numbering: 1 is Monday through 7
            // is Sunday.
            int start = state.options.getFirstDay();
            if (start < 1 || start > 7) {
                // Out-of-range values fall back to Sunday
                start = 7;
            }

            calendarView.state().edit().setFirstDayOfWeek(org.threeten.bp.DayOfWeek.of(start)).commit();

            eventsSection = rootView.findViewById(ViewIds.eventsSection);
            recyclerView = rootView.findViewById(ViewIds.labelsRecyclerView);

            adapter = new LabelAdapter();
            // A two-column grid of color labels with 1dp spacing; the column count matches the
            // GridLayoutManager below.
            GridSpacingDecoration itemDecoration = new GridSpacingDecoration(2, SchooxUtils.dpToPxForContext(getContext(), 1), true);
            GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(manager);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setAdapter(adapter);

            // Fetch events
            viewModel.requestEvents(state.academyId, 0, 0, 0, calendarView.getSelectedDate().getMonth(),
                    calendarView.getSelectedDate().getYear(), state.myEventsOnly, 3, 0);

            allEventsTab = rootView.findViewById(ViewIds.allEventsTab);
            allEventsTab.setTypeface(SchooxUtils.typeface);
            allEventsTab.setText(SchooxUtils.translate("All Events"));
            myEventsTab = rootView.findViewById(ViewIds.myEventsTab);
            myEventsTab.setTypeface(SchooxUtils.typeface);
            myEventsTab.setText(SchooxUtils.translate("My Events"));
            myEventsTab.setOnClickListener(myEventsClick);
            allEventsTab.setOnClickListener(allEventsClick);

            goAllText = rootView.findViewById(ViewIds.goAllText);

            listContainer = rootView.findViewById(ViewIds.listContainer);

            // The detail container exists only in some layout variants, and its presence alone
            // switches the fragment into two-pane mode.
            if (rootView.findViewById(ViewIds.detailContainer) != null) {
                detailContainer = rootView.findViewById(ViewIds.detailContainer);
                dayTitle = rootView.findViewById(ViewIds.dayTitle);
                twoPane = true;
            }

            Academy academy = Application_Schoox.getInstance().getAcademy();
            boolean isEnabled = academy.getHasEvents();
            boolean isMyTrainingEnabled = academy.getHasMyTrainingEvents();
            // Both tabs are shown only when the academy has events and my-training events enabled;
            // otherwise the filter stays as stored and cannot be changed.
            myEventsTab.setVisibility(isEnabled && isMyTrainingEnabled ? View.VISIBLE : View.GONE);
            allEventsTab.setVisibility(isEnabled && isMyTrainingEnabled ? View.VISIBLE : View.GONE);

            goAllButton = rootView.findViewById(ViewIds.goAllButton);
            goAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set only in newInstance and not restored, so after
                    // recreation by the system the host is used when it implements it.
                    OnGoToAllListener listener = goAllListener;
                    if (listener == null && getParentFragment() instanceof OnGoToAllListener) {
                        listener = (OnGoToAllListener) getParentFragment();
                    } else if (listener == null && getActivity() instanceof OnGoToAllListener) {
                        listener = (OnGoToAllListener) getActivity();
                    }
                    if (listener != null) {
                        listener.onGoToAllEvents();
                    }
                }
            });

            // The go-to-all button appears only when the settings provide a show-more URL.
            if (state.options.getShowMoreUrl() != null) {
                goAllButton.setVisibility(View.VISIBLE);
                goAllText.setText(SchooxUtils.translate("Go to All Events"));
            } else {
                goAllButton.setVisibility(View.GONE);
            }

            if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 6) {
                goAllText.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), ColorIds.selectedText));
                goAllButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(), DrawableIds.goAllButtonBackgroundAlt));
            } else {
                goAllText.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), ColorIds.goAllText));
                goAllButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(), DrawableIds.goAllButtonBackground));
            }

            // Styles the tabs to match the filter restored from the saved state.
            updateTabs(state.myEventsOnly);

            // Each page change loads the newly shown month with the current filter, and the
            // response observer then redraws the dots.
            calendarView.setOnMonthChangedListener(new com.prolificinteractive.materialcalendarview.OnMonthChangedListener() {
                @Override
                public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                    viewModel.requestEvents(state.academyId, 0, 0, 0, date.getMonth(), date.getYear(), state.myEventsOnly, 3, 0);
                }
            });

            calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                    // Days without grouped events, and any tap before the first response, do
                    // nothing.
                    if (eventsByDay != null && eventsByDay.containsKey(date)) {
                        // CalendarDay months are 1-based, so one is subtracted before looking up
                        // the month name.
                        String title = SchooxUtils.getMonthName(date.getMonth() - 1) + " " + date.getDay();
                        androidx.fragment.app.DialogFragment dialog = EventListDialog.newInstance(eventsByDay.get(date), title, twoPane);
                        if (!twoPane) {
                            dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                        } else {
                            androidx.fragment.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            // Only one day's list is shown at a time, so the previous frame is
                            // cleared first.
                            if (listContainer != null && listContainer.getChildCount() > 0) {
                                listContainer.removeAllViewsInLayout();
                            }
                            dayTitle.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
                            dayTitle.setText(title);

                            // A frame with fixed id 61 and a negative top margin of 50dp hosts the
                            // list fragment inside the side container.
                            FrameLayout frameLayout = new FrameLayout(getContext());
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(SchooxUtils.dpToPx(0), SchooxUtils.dpToPx(-50), SchooxUtils.dpToPx(0), SchooxUtils.dpToPx(0));
                            frameLayout.setLayoutParams(params);
                            frameLayout.setId(61);
                            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                            Fragment previous = fragmentManager.findFragmentByTag("dialog");
                            if (previous != null) {
                                transaction.remove(previous);
                            }
                            // commit only schedules the transaction, so the frame added on the
                            // next line is already attached when the fragment looks up its
                            // container id. Any earlier fragment tagged "dialog" is removed first
                            // so only one list is kept.
                            transaction.add(frameLayout.getId(), dialog, "dialog").commit();

                            listContainer.addView(frameLayout);

                        }
                    }
                }
            });

            calendarView.setTitleFormatter(new com.prolificinteractive.materialcalendarview.format.TitleFormatter() {
                @Override
                public CharSequence format(CalendarDay day) {

                    // Locale.forLanguageTag expects hyphens, so a code such as "pt_BR" becomes
                    // "pt-BR".
                    Locale mLocale = java.util.Locale.forLanguageTag(Application_Schoox.getInstance().getLanguageCode(false).replace('_', '-'));
                    SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", mLocale);

                    Calendar calendar = Calendar.getInstance();
                    // The header shows the month name and four-digit year of the page in the app
                    // language; the month is turned back to Calendar's zero-based form.
                    calendar.set(day.getYear(), day.getMonth() - 1, day.getDay(), 0, 0, 0);

                    return format.format(calendar.getTime());
                }
            });

            calendarView.setWeekDayFormatter(new com.prolificinteractive.materialcalendarview.format.WeekDayFormatter() {
                @Override
                public CharSequence format(org.threeten.bp.DayOfWeek day) {

                    Locale mLocale = java.util.Locale.forLanguageTag(Application_Schoox.getInstance().getLanguageCode(false).replace('_', '-'));

                    // Week day headers use short names in the same app language as the title.
                    return day.getDisplayName(TextStyle.SHORT, mLocale);
                }
            });

            headerTitle = rootView.findViewById(ViewIds.headerTitle);
            headerTitle.setText(state.options.getTitle());

            headerIcon = rootView.findViewById(ViewIds.headerIcon);
            headerIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.calendarIcon));
        } catch (Exception ex) {
            SchooxUtils.logError(ex);
        }
    }

    /**
     * The state travels in the arguments Bundle, while the listener is only kept in a field.
     */
    public static CalendarFragment newInstance(CalendarState args, OnGoToAllListener listener) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("state", args);
        CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(bundle);
        fragment.goAllListener = listener;
        return fragment;
    }

    private void restoreState(Bundle bundle) {
        // Arguments and saved state both use the key "state" written by newInstance and
        // onSaveInstanceState.
        state = (CalendarState) bundle.getSerializable("state");
    }

    /**
     * Does nothing until the calendar view exists. Otherwise it regroups the stored events and
     * replaces every decorator.
     */
    private void refreshDecorators() {
        if (calendarView != null) {
            // Clearing first keeps dots from earlier months or filters from piling up on top of
            // the new ones.
            calendarView.removeDecorators();
            eventsByDay = groupEventsByDay(state.data.getEvents());
            for (CalendarDay day : eventsByDay.keySet()) {
                int count = 0;
                List<CalendarEvent> events = eventsByDay.get(day);
                // One dot per distinct summary on each day
                final HashSet<Object> summaries = new HashSet<>();
                for (int i = 0; i < events.size(); i++) {
                    if (!summaries.contains(events.get(i).getSummary())) {
                        summaries.add(events.get(i).getSummary());
                        // Example: a day with summaries A, A, B gets two dots, index 0 in the
                        // first A event's color and index 1 in B's color; the second A is skipped.
                        EventDecorator decorator = new EventDecorator(new ArrayList<>(Arrays.asList(day)), count, 15, events.get(i).getColor());
                        calendarView.addDecorator(decorator);
                        count++;
                    }
                }
            }
        }
    }

    private void updateAdapter() {
        // Hands the response's color labels to the grid, which redraws in full.
        adapter.setItems(getActivity(), state.data.getColors());
    }

    private void updateTabs(boolean selectMyEvents) {
        // mutate gives each drawable its own state, so changing one tab's background does not
        // affect other users of the same resource.
        Drawable selectedBg = androidx.core.content.ContextCompat.getDrawable(getContext(), DrawableIds.tabSelectedBackground).mutate();
        selectedBg = DrawableCompat.wrap(selectedBg);

        Drawable unselectedBg = androidx.core.content.ContextCompat.getDrawable(getContext(), DrawableIds.tabUnselectedBackground).mutate();

        unselectedBg = DrawableCompat.wrap(unselectedBg);

        // The selected tab gets the selected background and text color and the other tab the
        // unselected ones, so exactly one tab looks active.
        if (selectMyEvents) {
            myEventsTab.setBackground(selectedBg);
            myEventsTab.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), ColorIds.selectedText));
            allEventsTab.setBackground(unselectedBg);
            allEventsTab.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), ColorIds.unselectedText));
        } else {
            allEventsTab.setBackground(selectedBg);
            allEventsTab.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), ColorIds.selectedText));
            myEventsTab.setBackground(unselectedBg);
            myEventsTab.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), ColorIds.unselectedText));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred over the arguments so the filter and the last data survive
        // recreation.
        restoreState(savedInstanceState != null ? savedInstanceState : getArguments());
        viewModel = ViewModelProviders.of(this).get(CalendarViewModel.class);

        // The view model is scoped to this fragment and the observer to its lifecycle, so
        // responses are delivered only while the fragment is started.
        viewModel.getEvents().observe(this, new Observer<CalendarResponse>() {
            @Override
            public void onChanged(@Nullable CalendarResponse response) {
                if (response != null) {
                    state.data = response;
                    refreshDecorators();
                    // An empty event list hides the whole events section; otherwise the label grid
                    // is refreshed.
                    if (state.data.getEvents().isEmpty()) {
                        eventsSection.setVisibility(View.GONE);
                    } else {
                        eventsSection.setVisibility(View.VISIBLE);
                        updateAdapter();
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Building every widget happens here, and it includes the first events request.
        final View rootView = inflater.inflate(LayoutIds.calendarFragment, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the current filter and the last response so onCreate can restore them.
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }
}
