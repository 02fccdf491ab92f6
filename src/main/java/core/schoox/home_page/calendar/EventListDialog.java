/*
 * Shows a titled list of calendar events, either as a dialog or, in inline mode, as untitled
 * padded content, and opens the matching screen when an event is tapped. newInstance packs the
 * events, title and mode into arguments. onCreateView unpacks them, inflates the layout, styles
 * the window or pads the content, and populateList wires the RecyclerView with an EventAdapter
 * that reports taps back to onEventClick. That handler picks a target activity from the event's
 * type, link and subtype, dismisses the dialog and starts the activity.
 */
package core.schoox.home_page.calendar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.emails.Activity_EmailCourseCard;
import core.schoox.emails.Activity_EmailCurriculum;
import core.schoox.events.Activity_EventBundles;
import core.schoox.events.Activity_EventCard;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.List;

public class EventListDialog extends AppCompatDialogFragment implements EventAdapter.EventClickListener {
    private String title;
    private List<CalendarEvent> events;
    private TextView titleView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private boolean inline;
    RelativeLayout contentLayout;

    /**
     * Called from onCreateView after titleView and recyclerView are found; the title is hidden in
     * inline mode, and items are spaced 6dp apart through SpacingDecoration.
     */
    private void populateList(List<CalendarEvent> events) {
        titleView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        titleView.setText(title);
        titleView.setVisibility(inline ? View.GONE : View.VISIBLE);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(SchooxUtils.dpToPxForContext(getContext(), 6)));
        recyclerView.setAdapter(new EventAdapter(getContext(), events, this));
    }

    /**
     * The values travel in the arguments, so a fragment recreated by the system keeps them; events
     * is copied so later changes to the caller's list do not reach the adapter.
     */
    public static EventListDialog newInstance(List<CalendarEvent> el, String dialogTitle, boolean inline) {
        EventListDialog dialog = new EventListDialog();
        Bundle args = new Bundle();
        args.putSerializable("events", new ArrayList<>(el));
        args.putString("title", dialogTitle);
        args.putBoolean("inline", inline);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These reads assume the fragment was created through newInstance; without arguments
        // getArguments returns null and this line throws.
        events = (List<CalendarEvent>) getArguments().getSerializable("events");
        title = getArguments().getString("title");
        inline = getArguments().getBoolean("inline");
        Context context = getContext();
        Dialog popup;
        View dialogView = LayoutInflater.from(context).inflate(LayoutIds.D4, null);

        contentLayout = (RelativeLayout) dialogView.findViewById(ViewIds.Qx);

        // Only the non-inline case styles the fragment's own dialog window; inline mode instead pads
        // the content 50dp top and 20dp bottom.
        if (!inline) {
            popup = getDialog();
            if (popup != null) {
                popup.requestWindowFeature(1);
                popup.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
        } else {
            contentLayout.setPadding(0, SchooxUtils.dpToPxForContext(context, 50), 0, SchooxUtils.dpToPxForContext(context, 20));
        }

        recyclerView = (RecyclerView) dialogView.findViewById(ViewIds.uu);
        titleView = (TextView) dialogView.findViewById(ViewIds.WI);
        // A click on the root view itself dismisses the list.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        populateList(events);

        return dialogView;
    }

    /**
     * Routing: type "expDate" or "dueDate" opens a curriculum when the link contains "tpId" and a
     * course card otherwise; any other type opens event bundles when the link contains "bundle",
     * and a single event card otherwise. In every branch the event id is the key the target
     * receives.
     */
    @Override
    public void onEventClick(CalendarEvent event) {
        SchooxUtils.logDebug(event.toString());
        Intent intent = null;
        // type, link and subtype are non-null for events from CalendarEvent.parse, since optString
        // there never returns null.
        if (event.getType().equals("expDate") || event.getType().equals("dueDate")) {
            if (event.getLink().contains("tpId")) {
                intent = new Intent(getActivity(), Activity_EmailCurriculum.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tpId", event.getId());
                // acadId comes from the application's current academy, not from the event.
                bundle.putInt("acadId", (Application_Schoox.getInstance().getAcademy().getId()));
                intent.putExtras(bundle);
            } else {
                intent = new Intent(getActivity(), Activity_EmailCourseCard.class);
                Bundle bundle = new Bundle();
                bundle.putInt("courseid", event.getId());
                bundle.putInt("acadId", (Application_Schoox.getInstance().getAcademy().getId()));
                bundle.putBoolean("fromPush", false);
                intent.putExtras(bundle);
            }
        } else if (event.getLink().contains("bundle")) {
            Bundle bundle = new Bundle();
            bundle.putInt("master_id", event.getId());
            bundle.putString("bundle_title", event.getTitle());
            bundle.putInt("sequencial_index", 0);
            // Example: subtype "ILTEvent" matches case-insensitively and sends 0; any other
            // subtype, including an empty one, sends 1.
            bundle.putInt("type", event.getSubType().equalsIgnoreCase("iltEvent") ? 0 : 1);

            intent = new Intent(getActivity(), Activity_EventBundles.class);
            intent.putExtras(bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("event_id", event.getId());
            bundle.putString("event_title", event.getTitle());
            bundle.putInt("sequencial_index", 0);
            bundle.putInt("type", event.getSubType().equalsIgnoreCase("iltEvent") ? 0 : 1);

            intent = new Intent(getActivity(), Activity_EventCard.class);
            intent.putExtras(bundle);
        }
        dismiss();
        startActivity(intent);
    }

    /**
     * Gives the first row twice the spacing above it and normal spacing below, and later rows
     * spacing only below; with 6dp that is 12dp above the first item and 6dp between items.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.bottom = spacing;
            }
        }
    }
}
