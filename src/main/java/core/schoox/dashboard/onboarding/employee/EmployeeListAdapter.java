/*
 * Binds a list of onboarding employees to one of three row layouts. The row kind is chosen per
 * item: skills employees get the skills row, and other employees get the assessment row when the
 * adapter was built with type 4, or the training row otherwise. getView inflates a layout and
 * fills a holder only for a fresh view, then fills that holder from the item's model, colouring
 * status texts by the item's status class name. Row taps go through one shared listener that reads
 * the holder's position and hands the matching item to the SelectionListener.
 */
package core.schoox.dashboard.onboarding.employee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.onboarding.model.OnboardingEmployee;
import core.schoox.dashboard.onboarding.model.SkillsEmployee;
import core.schoox.dashboard.onboarding.model.TrainingEmployee;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class EmployeeListAdapter extends ArrayAdapter<OnboardingEmployee> {
    /**
     * Self reference, so the anonymous click listener can call notifyDataSetChanged on this
     * adapter.
     */
    private EmployeeListAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Needs the tapped view's tag to be a BaseRowHolder whose position is a valid index into
     * items.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SchooxUtils.logDebug("employee pressed");
            // The listener is detached while the callback and the refresh run and attached again
            // at the end; if the callback throws, the reattach line is not reached.
            v.setOnClickListener(null);
            if (selectionListener != null){
                // The item is looked up by the holder's position, so a position outside items
                // throws IndexOutOfBoundsException.
                selectionListener.onItemSelected(items.get(((BaseRowHolder) v.getTag()).position));
                SchooxUtils.logDebug("position"+((BaseRowHolder) v.getTag()).position);
            }
            adapter.notifyDataSetChanged();
            v.setOnClickListener(rowClickListener);
        }
    };

    private Context context;
    private List<OnboardingEmployee> items;
    private SelectionListener selectionListener;
    private int viewType;

    public EmployeeListAdapter(Context context, List<OnboardingEmployee> items, int type, SelectionListener selectionListener) {
        // Resource id 0 is passed because getView inflates its own layouts. The same list object
        // is kept in items, so changes to it appear after notifyDataSetChanged.
        super(context, 0, items);
        this.context = context;
        this.items = items;
        this.selectionListener = selectionListener;
        // A type of 4 switches non-skills items to the assessment layout.
        this.viewType = type;
        adapter = this;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    // 0: training row, 1: skills row, 2: assessment row
    @Override
    public int getItemViewType(int position) {
        // Example: a SkillsEmployee gives 1 even when viewType is 4, while a TrainingEmployee
        // gives 2 when viewType is 4 and 0 otherwise.
        if (items.get(position) instanceof SkillsEmployee) return 1;
        else if (viewType == 4) return 2;
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the number of distinct values getItemViewType returns, so that recycled
        // views are only reused for rows of the same layout.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OnboardingEmployee item = items.get(position);

        // A recycled view already carries a holder of the matching class, because the list hands
        // back views only for positions of the same view type.
        if (convertView == null) {
          int type = getItemViewType(position);
          if (type ==0) {
              // Inflating with a null parent means the layout params on the row's root element are
              // not applied.
              convertView = inflater.inflate(LayoutIds.employee_training_row, null);
              ItemRowHolder holder = new ItemRowHolder();
              holder.rowView = convertView;
              holder.avatar = convertView.findViewById(ViewIds.avatar);
              holder.name = convertView.findViewById(ViewIds.title);
              holder.progressBar = convertView.findViewById(ViewIds.progress_bar);
              holder.percentText = convertView.findViewById(ViewIds.item_percent_text);
              holder.detailText = convertView.findViewById(ViewIds.item_detail_text);
              holder.statusText = convertView.findViewById(ViewIds.status_text);
              holder.scoreText = convertView.findViewById(ViewIds.score_text);
              convertView.setTag(holder);
          }else  if (type ==1) {
              convertView = inflater.inflate(LayoutIds.employee_skills_row, null);
              DelayedRowHolder holder = new DelayedRowHolder();
              holder.rowView = convertView;
              holder.avatar = convertView.findViewById(ViewIds.avatar);
              holder.name = convertView.findViewById(ViewIds.title);
              holder.progressBar = convertView.findViewById(ViewIds.training_progress_bar);
              holder.progressText = convertView.findViewById(ViewIds.training_percent_text);
              holder.delayedText = convertView.findViewById(ViewIds.delayed_progress_text);
              holder.badgeIcon = convertView.findViewById(ViewIds.skill_icon);
              holder.subtitleText = convertView.findViewById(ViewIds.skill_text);
              holder.delayProgressBar = convertView.findViewById(ViewIds.delayed_progress_bar);
              holder.delayPercentText = convertView.findViewById(ViewIds.delayed_percent_text);
              holder.delayedRateText = convertView.findViewById(ViewIds.delayed_rate_text);
              holder.extraText = convertView.findViewById(ViewIds.extra_text);
              convertView.setTag(holder);
          }else{
              convertView = inflater.inflate(LayoutIds.employee_assessment_row, null);
              AssessmentRowHolder holder = new AssessmentRowHolder();
              holder.rowView = convertView;
              holder.avatar = convertView.findViewById(ViewIds.avatar);
              holder.name = convertView.findViewById(ViewIds.title);
              holder.averageLabel = convertView.findViewById(ViewIds.average_label);
              holder.averageValue = convertView.findViewById(ViewIds.average_value);
              holder.progressLabel = convertView.findViewById(ViewIds.progress_label);
              holder.progressValue = convertView.findViewById(ViewIds.progress_value);
              holder.delayLabel = convertView.findViewById(ViewIds.delay_label);
              holder.delayValue = convertView.findViewById(ViewIds.delay_value);
              convertView.setTag(holder);
          }
        }


        // Binding branches on the item's class and on viewType, not on getItemViewType. The casts
        // hold only while the two agree: a TrainingEmployee with viewType 4 gets an
        // AssessmentRowHolder, another TrainingEmployee gets an ItemRowHolder, and any other item
        // is cast to SkillsEmployee.
        if (item instanceof TrainingEmployee) {
            TrainingEmployee trainingEmployee = (TrainingEmployee) items.get(position);
            if (viewType != 4){
                ItemRowHolder holder = (ItemRowHolder) convertView.getTag();

                // Picasso scales the photo to fit the view, crops it to the centre, and shows the
                // default avatar while loading and on failure.
                Picasso.get().load(trainingEmployee.getPhoto()).fit().centerCrop().placeholder(DrawableIds.default_avatar).error(DrawableIds.default_avatar).into(holder.avatar);

                holder.name.setText(trainingEmployee.getName());
                holder.progressBar.setProgress(trainingEmployee.getProgress());
                // Progress is shown as a whole percentage, so 45 appears as "45%" next to a bar
                // filled to the same value.
                holder.percentText.setText(trainingEmployee.getProgress() + "%");
                holder.detailText.setText(trainingEmployee.getEnrollmentReason());
                // The text is the user day followed by the status text in parentheses.
                holder.scoreText.setText(trainingEmployee.getUserDay() + " (" + trainingEmployee.getStatusText() + ")");

                // getStatusClassName must be non-null. "red" and "orange" map to those colours,
                // and any other value maps to the default colour.
                if (trainingEmployee.getStatusClassName().equals("red")) {
                    holder.scoreText.setTextColor(ContextCompat.getColor(context, ColorIds.status_red));
                } else if (trainingEmployee.getStatusClassName().equals("orange")) {
                    holder.scoreText.setTextColor(ContextCompat.getColor(context, ColorIds.status_orange));
                } else {
                    holder.scoreText.setTextColor(ContextCompat.getColor(context, ColorIds.status_default));
                }

                // Only the exact literal "Not Completed" is shown as is. Any other value is parsed
                // as a long timestamp and formatted with the pattern "MMM d, yyyy", and a
                // non-numeric value makes Long.parseLong throw NumberFormatException.
                if (trainingEmployee.getTimeCompleted().equals("Not Completed")) {
                    if (trainingEmployee.getStatusClassName().equals("red")) {
                        holder.statusText.setTextColor(ContextCompat.getColor(context, ColorIds.status_red));
                    } else if (trainingEmployee.getStatusClassName().equals("orange")) {
                        holder.statusText.setTextColor(ContextCompat.getColor(context, ColorIds.status_orange));
                    } else {
                        holder.statusText.setTextColor(ContextCompat.getColor(context, ColorIds.status_default));
                    }
                    // In this branch any status other than red or orange uses the default color.
                    holder.statusText.setText(trainingEmployee.getTimeCompleted());
                } else {
                    holder.statusText.setText(SchooxUtils.formatTimestamp(Long.parseLong(trainingEmployee.getTimeCompleted()), "MMM d, yyyy"));
                    holder.statusText.setTextColor(ContextCompat.getColor(context, ColorIds.status_default));
                }

                // Sets the tag to the same holder it already held.
                convertView.setTag(holder);
            }else {
                AssessmentRowHolder holder = (AssessmentRowHolder) convertView.getTag();

                Picasso.get().load(trainingEmployee.getPhoto()).fit().centerCrop().placeholder(DrawableIds.default_avatar).error(DrawableIds.default_avatar).into(holder.avatar);
                holder.name.setText(trainingEmployee.getName());
                // The labels are passed through SchooxUtils.translate on every bind.
                holder.averageLabel.setText(SchooxUtils.translate("Average Score"));
                // Integer.MIN_VALUE marks a missing average and shows "--"; otherwise a score of
                // 80 shows "80%".
                String average = trainingEmployee.getAverageScore() == Integer.MIN_VALUE ? "--" : trainingEmployee.getAverageScore() + "%";
                holder.averageValue.setText(average);
                holder.progressLabel.setText(SchooxUtils.translate("Assessment Progress"));
                holder.progressValue.setText(trainingEmployee.getProgress() + "%");
                holder.delayLabel.setText(SchooxUtils.translate("Assessment Delay"));
                holder.delayValue.setText(trainingEmployee.getDelayedPercentage() + "%");

                convertView.setTag(holder);
            }
        }else{
            SkillsEmployee trainingEmployee = (SkillsEmployee) items.get(position);
              DelayedRowHolder holder = (DelayedRowHolder) convertView.getTag();

                Picasso.get().load(trainingEmployee.getPhoto()).fit().centerCrop().placeholder(DrawableIds.default_avatar).error(DrawableIds.default_avatar).into(holder.avatar);
                holder.name.setText(trainingEmployee.getName());

                // There are two bar and percent pairs: training completion, with its delay shown
                // as the translated word plus a value such as "Delayed 12%", and skill assessment,
                // with its own delay figure in the same form.
                holder.progressBar.setProgress(trainingEmployee.getTrainingCompletion());
                holder.progressText.setText(trainingEmployee.getTrainingCompletion() + "%");
                holder.delayedText.setText(SchooxUtils.translate("Delayed") + " " + trainingEmployee.getTrainingDelayed() + "%");
                holder.delayProgressBar.setProgress(trainingEmployee.getSkillAssessment());
                holder.delayPercentText.setText(trainingEmployee.getSkillAssessment() + "%");
                holder.delayedRateText.setText(SchooxUtils.translate("Delayed") + " " + trainingEmployee.getSkillAssessmentDelayed() + "%");

                // The text is built before the null check, so a null user day produces text
                // beginning with "null", and it is set even while the view is hidden.
                String skillText = trainingEmployee.getUserDay() + " (" + trainingEmployee.getStatusText() + ")";
                // Views are hidden for a missing or literal "null" URL and shown again otherwise.
                if (trainingEmployee.getUserDay()==null || trainingEmployee.getUserDay().equalsIgnoreCase("null")){
                    holder.subtitleText.setVisibility(View.GONE);
                    holder.badgeIcon.setVisibility(View.GONE);
                } else {
                    holder.subtitleText.setVisibility(View.VISIBLE);
                    holder.badgeIcon.setVisibility(View.VISIBLE);
                }
                holder.subtitleText.setText(skillText);

                // Uses the same colour mapping as the training row, applied to the subtitle.
                if (trainingEmployee.getStatusClassName().equals("red")) {
                    holder.subtitleText.setTextColor(ContextCompat.getColor(context, ColorIds.status_red));
                } else if (trainingEmployee.getStatusClassName().equals("orange")) {
                    holder.subtitleText.setTextColor(ContextCompat.getColor(context, ColorIds.status_orange));
                } else {
                    holder.subtitleText.setTextColor(ContextCompat.getColor(context, ColorIds.status_default));
                }

                convertView.setTag(holder);
            }



        return convertView;
    }

    public void updateFilter(long id, boolean checked, String text){

    }

    /**
     * Receives the employee whose row was tapped.
     */
    public interface SelectionListener {
        void onItemSelected(OnboardingEmployee employee);
    }

    /**
     * position is read by the shared click handler to find the tapped item.
     */
    public class BaseRowHolder{
        View rowView;
        int position;
    }
    public class AssessmentRowHolder extends BaseRowHolder{

        ImageView avatar;
        TextView name, averageLabel, averageValue, progressLabel, progressValue, delayLabel, delayValue;
    }
    public class ItemRowHolder extends BaseRowHolder{

        ImageView avatar;
        TextView name, percentText, detailText, statusText, scoreText;
        ProgressBar progressBar;
    }

    public class DelayedRowHolder extends BaseRowHolder {

        ImageView avatar, badgeIcon;
        TextView name, progressText, delayedText, subtitleText, delayPercentText, delayedRateText, extraText;
        ProgressBar progressBar, delayProgressBar;

    }
}
