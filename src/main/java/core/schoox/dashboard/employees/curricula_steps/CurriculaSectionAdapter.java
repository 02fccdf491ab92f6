/*
 * Shows a curriculum as a vertical list of cards, one per section, each with a header and a nested
 * list of its items. The header's title and icon, and whether the count and progress appear,
 * depend on the section kind: polls, events, the default courses section, or a named category.
 * Each card's inner list is driven by a CurriculaStepsAdapter. This adapter is that inner
 * adapter's click listener and forwards course taps to the SectionActionListener. Tapping a header
 * toggles the inner list and writes the new state back into the section, so a rebound card keeps
 * it.
 */
package core.schoox.dashboard.employees.curricula_steps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.GridUtils.GridSpacingDecoration;
import core.schoox.utils.LoadMoreAdapter;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class CurriculaSectionAdapter extends LoadMoreAdapter<CurriculumSection> implements CurriculaStepsAdapter.CourseClickListener {

    /**
     * Implemented by the host screen: scrollToSection brings a card into view when it is about to
     * expand, and onCourseClick receives taps on course rows.
     */
    public interface SectionActionListener {
        void scrollToSection(int position);

        void onCourseClick(CurriculumCourse course);
    }

    private Context context;
    private boolean defaultExpanded = true;
    /**
     * The same list object is passed to the superclass; the cast in the constructor means the list
     * given must be an ArrayList, or construction throws ClassCastException.
     */
    private ArrayList<CurriculumSection> sections;
    private SectionActionListener listener;
    private boolean isLoading2 = false;

    public CurriculaSectionAdapter(RecyclerView recyclerView, List<CurriculumSection> data, Application_Schoox app, LoadMoreListView.LoadMoreListener loadMoreListener, SectionActionListener listener) {
        super(recyclerView, data, loadMoreListener);
        context = recyclerView.getContext();

        sections = (ArrayList<CurriculumSection>) data;
        this.listener = listener;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder bholder, final int position) {
        final SectionCardHolder holder = (SectionCardHolder) bholder;
        holder.titleView.setTypeface(SchooxUtils.typeface);
        holder.percentView.setTypeface(SchooxUtils.typeface);
        CurriculumSection section = sections.get(position);

        // Visibility and the arrow icon come from the section's stored flag, not from the holder,
        // because a recycled holder may still show another card's state.
        holder.itemsList.setVisibility(section.isDefaultSectionVisible() ? View.VISIBLE : View.GONE);
        holder.expandIcon.setImageDrawable(section.isDefaultSectionVisible() ? ContextCompat.getDrawable(context, DrawableIds.iconExpanded) : ContextCompat.getDrawable(context, DrawableIds.iconCollapsed));
        if (section.isPollSection()) {
            holder.titleView.setText(SchooxUtils.translate("Polls"));
            holder.typeIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.iconPoll));
            holder.statusIcon.setVisibility(View.GONE);
            holder.itemCountView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.percentView.setVisibility(View.GONE);
        } else {
            // The events section hides its count and progress, as the polls branch above does.
            if (section.getSectionId() == CurriculumSection.EVENTS_SECTION_ID) {
                holder.statusIcon.setVisibility(View.GONE);
                holder.itemCountView.setVisibility(View.GONE);
                holder.titleView.setText(SchooxUtils.translate("Events"));
                holder.typeIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.iconEvent));
                holder.progressBar.setVisibility(View.GONE);
                holder.percentView.setVisibility(View.GONE);
            } else {
                // The default section is labelled with the translated "Courses"; any other course
                // section shows its own name with the category icon.
                if (section.isDefaultSection()) {
                    holder.titleView.setText(SchooxUtils.translate("Courses"));
                    holder.typeIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.iconCourse));
                } else {
                    holder.titleView.setText(section.getName());
                    holder.typeIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.iconCategory));
                }
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.itemCountView.setVisibility(View.VISIBLE);
                // The count shown is the number of courses in this section.
                holder.itemCountView.setText(Integer.toString(section.getCourses().size()));
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.percentView.setVisibility(View.VISIBLE);

            }
        }
        // Written for every kind of section, although polls and events hide these views; a
        // progress of 57 shows as "57 %".
        holder.percentView.setText(section.getProgress() + " %");
        holder.progressBar.setProgress(section.getProgress());

        // A new vertical layout manager and a new inner adapter are set on each bind, so the inner
        // list always reflects the section now bound to this holder.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, 1, false);
        holder.itemsList.setLayoutManager(layoutManager);
        holder.itemsList.setAdapter(new CurriculaStepsAdapter(section.getCourses(), section.getEvents(), section.getPolls(), section.isCourseSection(), section.isPollSection(), this));


        GridSpacingDecoration sectionDecoration = new GridSpacingDecoration(1, SchooxUtils.dpToPxForContext(context, 4), true);
        // Added only once per holder; without the check each rebind would stack another spacing
        // decoration on the same inner list.
        if (holder.itemsList.getItemDecorationCount() == 0)
            holder.itemsList.addItemDecoration(sectionDecoration);

        // Uses the position captured at bind time, so the click refers to the section that was
        // bound here.
        holder.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked before the toggle, so the host scrolls only when the card is about to
                // expand.
                if (listener != null && holder.itemsList.getVisibility() == View.GONE) {
                    listener.scrollToSection(position);
                }

                holder.itemsList.setVisibility(holder.itemsList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // Stores the new state on the section so the next bind restores it.
                sections.get(position).setDefaultSectionVisible(holder.itemsList.getVisibility() == View.VISIBLE);
                if (holder.itemsList.getVisibility() == View.VISIBLE) {
                    holder.expandIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.iconExpanded));
                } else {
                    holder.expandIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.iconCollapsed));
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemCurriculaSectionCard, parent, false);
        return new SectionCardHolder(itemView);
    }

    /**
     * Looks up every view of a section card once, at creation, so each bind can reuse them.
     */
    public class SectionCardHolder extends RecyclerView.ViewHolder {
        /*
         * Common
         */
        View rowView;
        /*
         * Header
         */
        LinearLayout headerLayout;
        ImageView typeIcon;
        ProgressBar progressBar;
        TextView titleView;
        TextView percentView;

        /*
         * Items
         */
        FrameLayout itemsContainer;
        ImageView expandIcon;
        RecyclerView itemsList;

        ImageView statusIcon;
        TextView itemCountView;


        public SectionCardHolder(View v) {
            super(v);
            rowView = v;
            headerLayout = (LinearLayout) v.findViewById(ViewIds.headerLayout);
            typeIcon = (ImageView) v.findViewById(ViewIds.typeIcon);
            progressBar = (ProgressBar) v.findViewById(ViewIds.sectionProgressBar);
            titleView = (TextView) v.findViewById(ViewIds.sectionTitleView);
            percentView = (TextView) v.findViewById(ViewIds.sectionPercentView);

            itemsContainer = (FrameLayout) v.findViewById(ViewIds.itemsContainer);
            expandIcon = (ImageView) v.findViewById(ViewIds.expandIcon);
            itemsList = (RecyclerView) v.findViewById(ViewIds.itemsList);

            statusIcon = (ImageView) v.findViewById(ViewIds.statusIcon);
            itemCountView = (TextView) v.findViewById(ViewIds.itemCountView);
        }
    }

    /**
     * Replaces the displayed list and redraws all cards; the same ArrayList cast applies as in the
     * constructor.
     */
    public void setSections(List<CurriculumSection> sections) {
        this.sections = (ArrayList<CurriculumSection>) sections;
        notifyDataSetChanged();
    }

    @Override
    public void onCourseClick(CurriculumCourse course) {
        listener.onCourseClick(course);
    }
}
