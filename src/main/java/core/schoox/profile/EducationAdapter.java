/*
 * Shows profile entries in a RecyclerView, reading UserStats or LessonData rows according to
 * experienceMode, which every bind, count and edit click checks. While showAll is false,
 * getItemCount caps the list at three rows; toggleExpanded flips the flag and redraws. Row taps
 * expand or collapse the description through toggleEllipsis, which keeps its state in the view
 * tag. The edit button is shown only when editable is set, and it opens
 * Activity_EditEducationExperience with the current list and the tapped row's position.
 */
package core.schoox.profile;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Lists experience entries (UserStats) or education entries (LessonData); experienceMode selects
 * which list is used. Only three rows show until the list is expanded.
 */
class EducationAdapter extends RecyclerView.Adapter<EducationAdapter.EducationViewHolder> implements ProfileFragment.ViewMoreToggle {

    private Context context;
    private List<UserStats> experienceEntries;
    private List<LessonData> educationEntries;
    private boolean experienceMode;
    private boolean showAll;
    private boolean editable;

    EducationAdapter(List<UserStats> experienceEntries, Context context, boolean experienceMode) {
        this.experienceEntries = experienceEntries;
        this.context = context;
        this.experienceMode = experienceMode;
    }

    EducationAdapter(List<LessonData> educationEntries, Context context) {
        this.educationEntries = educationEntries;
        this.context = context;
    }

    /**
     * Caps the count while collapsed: 5 entries give 3 and 2 entries give 2, while with showAll
     * set 5 entries give 5.
     */
    private int clampCount(int size) {
        return size > 3 && !showAll ? 3 : size;
    }

    /**
     * Works as a toggle. A truncated description, or any description while showAll is set, opens
     * to unlimited lines and is tagged 1. One already tagged 1 is cut back to two lines with an
     * end ellipsis and tagged 0. An untagged or 0-tagged view that is not truncated is left as it
     * is.
     */
    private void toggleEllipsis(TextView tv) {
        if (isEllipsized(tv) || showAll) {
            tv.setTag(1);
            tv.setMaxLines(Integer.MAX_VALUE);
            tv.setEllipsize(null);
        } else if (tv.getTag() != null && (int) tv.getTag() == 1) {
            tv.setTag(0);
            tv.setMaxLines(2);
            tv.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Counts as truncated only when the last laid-out line carries an ellipsis. Before the view
     * has a layout this returns false, so on a view not yet laid out only showAll can trigger
     * expansion.
     */
    private boolean isEllipsized(TextView text) {
        Layout layout = text.getLayout();
        if (layout != null) {
            int lines = text.getLineCount();
            if (lines > 0) {
                if (layout.getEllipsisCount(lines - 1) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes three integers back into the entry. In experience mode endDate picks between two
     * triples of fields; otherwise the three go to score, progress and duration.
     */
    private void saveValues(int day, int month, int year, boolean endDate, int position) {
        if (experienceMode) {
            if (endDate) {
                experienceEntries.get(position).setPosts(day);
                experienceEntries.get(position).setFollowing(month);
                experienceEntries.get(position).setFollowers(year);
            } else {
                experienceEntries.get(position).setLikes(day);
                experienceEntries.get(position).setViews(month);
                experienceEntries.get(position).setRating(year);
            }
        } else {
            educationEntries.get(position).setScore(day);
            educationEntries.get(position).setProgress(month);
            educationEntries.get(position).setDuration(year);
        }
    }

    /**
     * Each text view is hidden when its text is empty, so a missing value leaves no blank line.
     */
    @Override
    public void onBindViewHolder(EducationViewHolder holder, int position) {
        holder.titleView.setText(experienceMode ? experienceEntries.get(position).getName() : educationEntries.get(position).getImageUrl());
        holder.titleView.setVisibility(StringUtils.isNullOrEmpty(holder.titleView.getText().toString()) ? View.GONE : View.VISIBLE);
        holder.subtitleView.setText(experienceMode ? experienceEntries.get(position).getEmail() : educationEntries.get(position).getTitle());
        holder.subtitleView.setVisibility(StringUtils.isNullOrEmpty(holder.subtitleView.getText().toString()) ? View.GONE : View.VISIBLE);
        holder.descriptionView.setText(experienceMode ? experienceEntries.get(position).getPhone() : educationEntries.get(position).getDescription());
        holder.descriptionView.setVisibility(StringUtils.isNullOrEmpty(holder.descriptionView.getText().toString()) ? View.GONE : View.VISIBLE);

        // The holder goes into the button tag so the click listener can ask it for the row's
        // adapter position at click time.
        holder.moreButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.moreButton.setTag(holder);
        holder.moreButton.setOnClickListener(editClickListener);

        // Applies the expand/collapse rule on every bind. A recycled view still tagged 1 from
        // another row is collapsed unless showAll is set or its text is still truncated.
        toggleEllipsis(holder.descriptionView);

        // Experience rows read a start triple and an end triple of integers and format each as
        // dd/MM/yyyy.
        if (experienceMode) {
            UserStats entry = experienceEntries.get(position);
            int startYear = entry.getRating();
            int startMonth = entry.getViews();
            int startDay = entry.getLikes();
            int endYear = entry.getFollowers();
            int endMonth = entry.getFollowing();
            int endDay = entry.getPosts();

            saveValues(startDay, startMonth, startYear, false, position);
            String dateText = SchooxUtils.formatDate(startYear, startMonth, startDay, "dd/MM/yyyy");
            // A verified entry shows the translated word Present instead of an end date.
            if (entry.isVerified()) {
                dateText += " - " + SchooxUtils.translate("Present");
            } else {
                saveValues(endDay, endMonth, endYear, true, position);
                dateText += " - " + SchooxUtils.formatDate(endYear, endMonth, endDay, "dd/MM/yyyy");
            }
            holder.dateView.setText(dateText);
        } else {
            LessonData entry = educationEntries.get(position);
            int score = entry.getScore();
            int progress = entry.getProgress();
            int year = entry.getDuration();
            saveValues(score, progress, year, false, position);
            // A year of 0 shows a single space instead of 0.
            holder.dateView.setText((year == 0) ? " " : String.valueOf(year));
        }

        // Uses the capped count, so with five entries collapsed the divider is hidden under the
        // third row.
        holder.divider.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public EducationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.education_item, parent, false);

        return new EducationViewHolder(itemView);
    }

    /**
     * Takes effect only on the next bind, since nothing is redrawn here.
     */
    void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Replaces the list without notifying, so the caller must trigger a redraw before the change
     * shows.
     */
    void setEducationEntries(List<LessonData> educationEntries) {
        this.educationEntries = educationEntries;
    }

    /**
     * Like setEducationEntries, this swaps the list without a redraw.
     */
    void setExperienceEntries(List<UserStats> experienceEntries) {
        this.experienceEntries = experienceEntries;
    }

    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, Activity_EditEducationExperience.class);
            // The edit screen receives the whole list plus the row position. The type code is 25
            // in experience mode and 24 otherwise.
            intent.putExtra("type", experienceMode ? 25 : 24);
            intent.putExtra("list", experienceMode ? (Serializable) experienceEntries : (Serializable) educationEntries);
            intent.putExtra("position", ((EducationViewHolder) view.getTag()).getAdapterPosition());
            context.startActivity(intent);
        }
    };

    /**
     * Toggles showAll, refreshes the list and returns the new state.
     */
    @Override
    public boolean toggleExpanded() {
        showAll = !showAll;
        notifyDataSetChanged();
        return showAll;
    }

    @Override
    public int getItemCount() {
        // Picks the list by experienceMode before capping; the other list is not read.
        return clampCount(experienceMode ? experienceEntries.size() : educationEntries.size());
    }

    /**
     * Holds one row's views; tapping anywhere on the row toggles its description.
     */
    class EducationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView subtitleView;
        TextView dateView;
        TextView descriptionView;
        ImageButton moreButton;
        View divider;

        EducationViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(ViewIds.entry_title);
            subtitleView = (TextView) view.findViewById(ViewIds.entry_subtitle);
            dateView = (TextView) view.findViewById(ViewIds.entry_date);
            descriptionView = (TextView) view.findViewById(ViewIds.entry_description);
            moreButton = (ImageButton) view.findViewById(ViewIds.entry_edit_button);
            divider = view.findViewById(ViewIds.entry_divider);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            toggleEllipsis(descriptionView);
        }

    }

}
