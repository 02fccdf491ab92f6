/*
 * Flattens either a list of skills or a list of job assessments into one RecyclerView list, where
 * each skill or job becomes a header row and, when expanded, is followed by one result row per
 * past assessment. The setters store the source list and rebuild the rows; tapping a header flips
 * its key in the expanded set and rebuilds all rows from the same source. Whichever source setter
 * ran last decides the mode, because each setter nulls the other list. View types match the row
 * types, so headers use the category holder and the rest use the result holder. Button and row
 * taps are passed to the registered listener.
 */
package core.schoox.skillsManualAssessment;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SkillsManualAdapter extends RecyclerView.Adapter<SkillsManualAdapter.ItemViewHolder> {

    /**
     * Called from the click handlers without a null check, so it must be set before any row is
     * tapped.
     */
    private AssessmentActionListener listener;
    private boolean managerView;
    private boolean showPrevious;
    /**
     * Starts as an empty list, so refreshRows before any setter builds zero skill rows.
     */
    private List<AssessedSkill> skills = new ArrayList<>();
    private SparseArray<AssessedSkill> skillsById = new SparseArray<>();
    private List<JobAssessment> groups = new ArrayList<>();
    private SparseArray<JobAssessment> groupsById = new SparseArray<>();
    /**
     * Flattened rows currently on screen; position and view type are both read from this list.
     */
    private List<ListItem> rows = new ArrayList<>();
    /**
     * Keys from makeKey; they are not cleared when new skills or groups are set, so an id that
     * reappears stays expanded.
     */
    private List<String> expandedKeys = new ArrayList<>();


    // ListItem
    public static class ListItem {
        final int type;
        final int itemId;
        final String title;


        public ListItem(int type, int itemId, String title) {
            this.type = type;
            this.itemId = itemId;
            this.title = title;
        }

        @Override
        public int hashCode() {
            // Combines type, id and title, so two rows with equal values hash alike.
            return Arrays.hashCode(new Object[]{type, itemId, title});
        }
    }

    /**
     * For skills, status is the rating type and subtitle the score; for jobs, status is the
     * request id and subtitle is empty.
     */
    public static class CategoryRow extends ListItem {
        final int count;
        final String subtitle;
        final boolean expanded;
        final int status;
        final boolean assessable;


        public CategoryRow(int type, int itemId, String title, int count, boolean expanded, int status, String subtitle, boolean assessable) {
            super(type, itemId, title);
            this.count = count;
            this.subtitle = subtitle;
            this.expanded = expanded;
            this.status = status;
            this.assessable = assessable;
        }

        @Override
        public int hashCode() {
            // Includes count and expanded, so toggling a header changes its hash while subtitle,
            // status and assessable do not.
            return Arrays.hashCode(new Object[]{type, itemId, title, count, expanded});
        }
    }

    /**
     * itemId is the assessment id and groupId the id of the parent skill or job.
     */
    public static class ResultRow extends ListItem {
        final int groupId;
        final double score;
        final int status;
        final ArrayList<TitledItem> details;

        public ResultRow(int type, int groupId, int itemId, String title, double score, int status, ArrayList<TitledItem> details) {
            super(type, itemId, title);
            this.groupId = groupId;
            this.score = score;
            this.status = status;
            this.details = details;
        }

        /**
         * Returns the title of the first detail whose id matches; 100 matches the first detail,
         * and an empty list or no match gives "". Example: details with ids 1 and 2 and id 2 give
         * the second title.
         */
        public String getDetailText(int id){
            for(TitledItem item : details){
                if(item.getId() == id || id == 100){
                    return item.getTitle();
                }
            }

            return "";
        }
        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{type, itemId, title, groupId, score});
        }
    }

    // ViewHolders
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the row last bound, which the click listeners read through the view tag.
         */
        protected ListItem item;

        ItemViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(ListItem item) {
            this.item = item;
        }
    }

    public static class CategoryViewHolder extends ItemViewHolder {

        LinearLayout rowLayout;
        LinearLayout assessButton;
        TextView titleView;
        TextView countView;
        TextView valueView;
        ImageView iconView;
        float valueTextSize;
        AppCompatTextView assessLabel;
        /**
         * Copied when the holder is made, so later calls to the adapter setters do not reach
         * holders that already exist.
         */
        boolean managerView;
        boolean showPrevious;
        CategoryViewHolder(View itemView, boolean managerView, boolean showPrevious) {
            super(itemView);
            this.managerView = managerView;
            this.showPrevious = showPrevious;

            rowLayout = itemView.findViewById(ViewIds.rowLayout);
            assessButton = itemView.findViewById(ViewIds.assessButton);
            titleView = itemView.findViewById(ViewIds.title);
            countView = itemView.findViewById(ViewIds.previousAssessments);
            assessLabel = itemView.findViewById(ViewIds.assessLabel);
            valueView = itemView.findViewById(ViewIds.value);
            // Original size in pixels, kept so a recycled holder can be restored after a 12sp
            // shrink.
            valueTextSize = valueView.getTextSize();
            iconView = itemView.findViewById(ViewIds.icon);
        }

        @Override
        public void bind(ListItem item) {
            super.bind(item);
            CategoryRow row = (CategoryRow) item;

            titleView.setText(row.title);
            assessLabel.setText(SchooxUtils.translate("Assess"));


            // Only skill headers in the non-manager, non-previous mode show a value and icon.
            if(row.type == 0 && !managerView && !showPrevious) {
                valueView.setVisibility(View.VISIBLE);
                // Rating type 1 shows a percentage, e.g. subtitle "75" becomes "75%"; an empty
                // subtitle is shown as is.
                valueView.setText((row.status == 1 && !row.subtitle.isEmpty())? row.subtitle + "%" : row.subtitle);
                if(row.status == 3)
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                else
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
                // The icon shows only for rating type 2 with a score.
                iconView.setVisibility(row.status == 2 && !row.subtitle.isEmpty() ? View.VISIBLE : View.GONE);
            }
            else{
                valueView.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
            }

            if(!row.assessable){
                assessLabel.setBackground(Application_Schoox.getInstance().getResources().getDrawable(DrawableIds.assessEnabledBackground));
                assessButton.setEnabled(true);
            }else{
                assessLabel.setBackground(Application_Schoox.getInstance().getResources().getDrawable(DrawableIds.assessDisabledBackground));
                assessButton.setEnabled(false);
            }

            // Example: count 3 gives "(3) Previous Assessments" with the first three characters,
            // "(3)", in bold.
            if (row.count > 0) {
                countView.setVisibility(View.VISIBLE);
                String countText = "(" + row.count + ")";
                android.text.SpannableString ss = new android.text.SpannableString(countText + " " + SchooxUtils.translate("Previous Assessments"));
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, countText.length(), 0);
                countView.setText(ss);
                // Right-hand drawable shows whether the header is expanded.
                countView.setCompoundDrawablesWithIntrinsicBounds(0, 0, row.expanded ? DrawableIds.expandedIndicator : DrawableIds.collapsedIndicator, 0);
            } else {
                countView.setVisibility(View.GONE);
            }
        }
    }

    public static class ResultViewHolder extends ItemViewHolder {

        TextView titleView;
        TextView valueView;
        ImageView iconView;
        float valueTextSize;
        public ResultViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.title);
            valueView = itemView.findViewById(ViewIds.resultValue);
            valueTextSize = valueView.getTextSize();
            iconView = itemView.findViewById(ViewIds.icon);
        }

        @Override
        public void bind(ListItem item) {
            super.bind(item);

            ResultRow resultRow = ((ResultRow) item);

            titleView.setText(resultRow.title);
            // Reset first because case 3 shrinks the text and holders are reused across rows.
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);

            switch (resultRow.status){
                case 1:
                    // Score is truncated, not rounded: 87.6 shows as "87%".
                    valueView.setText(((int) resultRow.score) + "%");
                    iconView.setVisibility(View.GONE);
                    break;
                case 2:
                    // The converted number is never empty, so the icon is always shown in this
                    // case.
                    valueView.setText(String.valueOf((int)(resultRow.score)));
                    if (!valueView.getText().toString().isEmpty()) {
                        iconView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    // The score is cast to an id and looked up in the details; 2.9 becomes id 2.
                    valueView.setText(resultRow.getDetailText((int) resultRow.score));
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                    iconView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    // Create ViewHolders
    private CategoryViewHolder createCategoryViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(LayoutIds.assessmentCategoryRow, parent, false);

        CategoryViewHolder holder = new CategoryViewHolder(view,managerView,showPrevious);

        // Tagging the view with its holder lets one listener read whatever row is bound at tap
        // time.
        holder.rowLayout.setTag(holder);
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryViewHolder holder = (CategoryViewHolder) v.getTag();
                // Skill and job keys differ by prefix, so both can be expanded when they share an
                // id.
                toggleExpanded(makeKey(holder.item.type, holder.item.itemId));
                // Rebuilds every row so the header's indicator and its result rows appear or
                // disappear together.
                refreshRows();
            }
        });

        holder.assessButton.setTag(holder);
        holder.assessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryViewHolder holder = (CategoryViewHolder) v.getTag();
                int type = holder.item.type;

                // Skill headers call onToggleItem with false; job headers call onRemoveGroup;
                // other types do nothing.
                switch (type) {
                    case 0:
                        listener.onToggleItem(holder.item.itemId, false);
                        break;
                    case 1:
                        listener.onRemoveGroup(holder.item.itemId);
                        break;
                }
            }
        });

        return holder;
    }

    private ResultViewHolder createResultViewHolder(ViewGroup parent) {
        ResultViewHolder holder = new ResultViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(LayoutIds.assessmentResultRow, parent, false));

        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultRow row = (ResultRow)((ResultViewHolder) v.getTag()).item;
                AssessmentActionListener listener = SkillsManualAdapter.this.listener;
                int type = row.type;

                if (type == 2) {
                    // For skill results, groupId carries the skill id and is passed as the job id
                    // argument.
                    listener.onViewResult(row.itemId, row.groupId, false);
                } else if (type == 3) {
                    listener.onViewDetail(row.itemId, row.groupId);
                }
            }
        });

        return holder;
    } 
    
    private String makeKey(int type, int id) {
        // Example: type 1 and id 42 give "1_42".
        return type + "_" + id;
    }

    private void updateRows(List<ListItem> oldRows, List<ListItem> newRows) {
        // The diff compares the old and new lists before rows is replaced, so it sees both.
        androidx.recyclerview.widget.DiffUtil.DiffResult diffResult =
                androidx.recyclerview.widget.DiffUtil.calculateDiff(new RatingItemDiffCallback(oldRows, newRows));
        // Assigned before dispatch so bind calls made for the updates read the new list.
        rows = newRows;
        diffResult.dispatchUpdatesTo(this);
        notifyDataSetChanged();
    }

    private void toggleExpanded(String key) {
        // Each call flips one key: present keys are removed, absent keys are added.
        if (expandedKeys.contains(key)) {
            expandedKeys.remove(key);
        } else {
            expandedKeys.add(key);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(rows.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).type;
    }

    public void refreshRows() {
        // skills is checked first; it is null only after setGroups, so that is the only case that
        // rebuilds job rows.
        if (skills != null) {
            updateRows(rows, buildSkillRows(skills, showPrevious));
        } else if (groups != null) {
            updateRows(rows, buildGroupRows(groups, showPrevious));
        }
    }

    private List<ListItem> buildSkillRows(List<AssessedSkill> skills, boolean showPrevious) {
        // One format per rebuild, reused for every result row.
        SimpleDateFormat resultDateFormat = new SimpleDateFormat("MMM d, yyyy HH:mm");
        List<ListItem> rows = new ArrayList<>();

        for (AssessedSkill skill : skills) {
            int skillId = skill.getSkillId();
            // Expansion is looked up by key on every rebuild, so state survives while the source
            // list is replaced.
            boolean expanded = expandedKeys.contains(makeKey(0, skillId));
            int count = skill.getAssessments().size();

            // Assessable comes from isNewSelf in manager view and from isNewAssessment otherwise,
            // both negated.
            CategoryRow categoryRow = new CategoryRow(0, skillId, skill.getName(), count, expanded, skill.getRatingType(), skill.getScore(), managerView ? !skill.isNewSelf() : !skill.isNewAssessment());
            rows.add(categoryRow);

            // Headers without assessments never get child rows, even if their key is in the
            // expanded set.
            if (count > 0 && categoryRow.expanded) {
                for (Assessment assessment : skill.getAssessments()) {
                    // Dates are seconds; 1000L makes the product a long in milliseconds, e.g.
                    // 1,000 s becomes 1,000,000 ms, with no int overflow.
                    rows.add(new ResultRow(
                            2,
                            skill.getSkillId(),
                            assessment.getAssessmentId(),
                            resultDateFormat.format(new Date(assessment.getDate() * 1000L)),
                            assessment.getValue(),
                            skill.getRatingType(),
                            skill.getLevels()));
                }
            }

        }
        return rows;
    }

    private List<ListItem> buildGroupRows(List<JobAssessment> groups, boolean showPrevious) {
        SimpleDateFormat resultDateFormat = new SimpleDateFormat("MMM d, yyyy HH:mm");
        List<ListItem> rows = new ArrayList<>();

        for (JobAssessment group : groups) {
            int groupId = group.getJobId();
            int count = group.getAssessments().size();
            String key = makeKey(1, groupId);
            boolean expanded = expandedKeys.contains(key);

            // Job headers pass the request id as status and an empty subtitle, so no value text
            // applies to them.
            CategoryRow groupRow = new CategoryRow(
                    1,
                    groupId,
                    group.getName(),
                    count,
                    expanded,
                    group.getRequestId(),
                    "",
                    !group.isNewAssessment());
            rows.add(groupRow);

            if (count > 0 && expanded) {
                for (Assessment result : group.getAssessments()) {
                    // Job results carry the request id as status and the job's titled items as
                    // details, read by the case 3 text lookup.
                    rows.add(new ResultRow(
                            3,
                            groupId,
                            result.getAssessmentId(),
                            resultDateFormat.format(new Date(result.getDate() * 1000L)),
                            result.getValue(),
                            group.getRequestId(),
                            group.getTitledItems()));
                }
            }
        }
        return rows;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the row type from getItemViewType; unknown types fall back to the result
        // holder.
        switch (viewType) {
            case 0:
            case 1:
                return createCategoryViewHolder(parent);
            case 2:
            case 3:
            default:
                return createResultViewHolder(parent);
        }
    } 
    
    @Override
    public int getItemCount() {
        return rows.size();
    }


    // Expose actions through an interface
    public interface AssessmentActionListener {
        /**
         * Called with the assessment id and the parent skill or job id.
         */
        void onViewResult(int assessmentId, int jobId, boolean isNewAssessment);
        void onViewDetail(int assessmentId, int jobId);
        void onToggleItem(int rowItemId, boolean isNewAssessment);
        void onRemoveGroup(int groupId);
    }

    public void setListener(AssessmentActionListener listener) {
        this.listener = listener;
    }

    public void setShowPrevious(boolean showPrevious) {
        // Takes effect at the next rebuild and for holders created afterwards.
        this.showPrevious = showPrevious;
    }
    public void setManagerView(boolean managerView) {
        this.managerView = managerView;
    }
    public void setGroups(List<JobAssessment> groups) { 
        // Fills the id map from the list; ids already in the map stay there.
        this.groups = groups;
        for(JobAssessment skill: groups){
            groupsById.put(skill.getJobId(),skill);
        }
        // Switches the adapter to job mode for later refreshRows calls.
        this.skills = null;
        updateRows(rows, buildGroupRows(groups,showPrevious));
    }
    public void setSkills(List<AssessedSkill> skills) { 
        this.skills = skills;
        for(AssessedSkill skill: skills){
            skillsById.put(skill.getSkillId(),skill);
        }
        // Switches to skill mode; the new rows are diffed against whatever was shown before.
        this.groups = null;
        updateRows(rows, buildSkillRows(skills,showPrevious));
    }
}
