/*
 * Binds a member's learning sections to a RecyclerView that uses two row layouts, chosen per item
 * by its display type. Items with display type 1 become activity rows, which show a title, an icon
 * and three stats for one of six section types. Any other item becomes a career-path row that
 * hosts a nested SkillAdapter list. A tap on either row kind reports the bound MemberSectionList
 * item to OnActivitySelectedListener, while skill taps go to the skill listener passed through.
 * updateProgress patches one item in place and then rebinds every row.
 */
package core.schoox.dashboard.employees.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.RowViewHolder> {

    /**
     * The caller's list object is kept itself. Positions index straight into it, and
     * updateProgress writes into these same item objects.
     */
    private List<MemberSectionList> items;
    private Context context;
    private OnActivitySelectedListener listener;
    /**
     * Not used by this adapter's own rows. It is handed unchanged to each nested SkillAdapter
     * built for a career-path row.
     */
    SkillAdapter.OnSkillSelectedListener skillListener;
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the adapter position written at bind time. Both row kinds set it and use
            // this listener, so a tap on a career-path row also reports its item through
            // onActivitySelected.
            int position = (Integer) v.getTag();
            listener.onActivitySelected(items.get(position));
        }
    };
    public ActivityAdapter(Context context, List<MemberSectionList> items, OnActivitySelectedListener listener,SkillAdapter.OnSkillSelectedListener skillListener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.skillListener = skillListener;


    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {

        // View type 0 stands for display type 1 (see getItemViewType), and onCreateViewHolder
        // builds an ActivityViewHolder for it, so the cast below holds.
        if (getItemViewType(position) == 0) {
            ActivityViewHolder ah = (ActivityViewHolder) holder;
            String hours = SchooxUtils.translate("hours");
            ((ActivityViewHolder) holder).root.setTag(position);
            // Reset before the switch because holders are recycled. A holder last bound as a
            // non-final events row had its separator hidden and must get it back when rebound as
            // another type.
            ah.separatorLayout.setVisibility(View.VISIBLE);


            // Each case fills the same three stat slots with its own icons: time, total and
            // progress. Every case but On the Job Training shows the item's time text in the first
            // slot. Unknown type values fall to default and set nothing, so the recycled holder
            // keeps whatever it last showed.
            switch (items.get(position).getType()) {
                case 1: {//courses
                    ah.titleText.setText(SchooxUtils.translate("Courses"));
                    ah.titleText.setTypeface(SchooxUtils.typeface);
                    ah.typeIcon.setImageResource(DrawableIds.coursesIcon);
                    // Double.parseDouble throws on a null or non-numeric hours string, so courses
                    // items must carry parseable hours or binding this row throws. The same holds
                    // for exams and events.
                    String time = SchooxUtils.formatCount(Double.parseDouble(items.get(position).getHours())) + " " + hours;
                    ah.firstText.setTypeface(SchooxUtils.typeface);
                    ah.firstText.setText(items.get(position).getTime());
                    ah.firstIcon.setImageResource(DrawableIds.clockIcon);
                    ah.secondText.setTypeface(SchooxUtils.typeface);
                    int totalCourses = items.get(position).getTotal();
                    ah.secondText.setText(SchooxUtils.formatCount(totalCourses));
                    ah.secondIcon.setImageResource(DrawableIds.coursesTotalIcon);
                    // Progress is printed as it stands with a percent sign appended; for example,
                    // a progress of 40 shows as 40%.
                    String totalProgress = items.get(position).getProgress() + "%";
                    ah.thirdText.setTypeface(SchooxUtils.typeface);
                    ah.thirdText.setText(totalProgress);
                    ah.thirdIcon.setImageResource(DrawableIds.coursesProgressIcon);
                    break;
                }
                case 2: {//curricula
                    ah.titleText.setText(SchooxUtils.translate("Curricula"));
                    ah.titleText.setTypeface(SchooxUtils.typeface);
                    ah.typeIcon.setImageResource(DrawableIds.curriculaIcon);
                    ah.firstText.setText(items.get(position).getTime());
                    ah.firstText.setTypeface(SchooxUtils.typeface);
                    ah.firstIcon.setImageResource(DrawableIds.clockIcon);
                    ah.secondText.setTypeface(SchooxUtils.typeface);
                    int totalCurricula = items.get(position).getTotal();
                    ah.secondText.setText(SchooxUtils.formatCount(totalCurricula));
                    ah.secondIcon.setImageResource(DrawableIds.curriculaTotalIcon);
                    String totalProgress = items.get(position).getProgress() + "%";
                    ah.thirdText.setTypeface(SchooxUtils.typeface);
                    ah.thirdText.setText(totalProgress);
                    ah.thirdIcon.setImageResource(DrawableIds.curriculaProgressIcon);
                    break;
                }
                case 3: {//exams
                    ah.titleText.setText(SchooxUtils.translate("Exams"));
                    ah.titleText.setTypeface(SchooxUtils.typeface);
                    ah.typeIcon.setImageResource(DrawableIds.examsIcon);
                    String time = SchooxUtils.formatCount(Double.parseDouble(items.get(position).getHours())) + " " + hours;
                    ah.firstText.setTypeface(SchooxUtils.typeface);
                    ah.firstText.setText(items.get(position).getTime());
                    ah.firstIcon.setImageResource(DrawableIds.clockIcon);
                    ah.secondText.setTypeface(SchooxUtils.typeface);
                    int totalExams = items.get(position).getTotal();
                    ah.secondText.setText(SchooxUtils.formatCount(totalExams));
                    ah.secondIcon.setImageResource(DrawableIds.examsTotalIcon);
                    String totalProgress = items.get(position).getProgress() + "%";
                    ah.thirdText.setTypeface(SchooxUtils.typeface);
                    ah.thirdText.setText(totalProgress);
                    ah.thirdIcon.setImageResource(DrawableIds.examsProgressIcon);
                    break;
                }
                case 4: {//vignettes
                    ah.titleText.setText(SchooxUtils.translate("Vignettes"));
                    ah.titleText.setTypeface(SchooxUtils.typeface);
                    ah.typeIcon.setImageResource(DrawableIds.vignettesIcon);
                    ah.firstText.setText(items.get(position).getTime());
                    ah.firstText.setTypeface(SchooxUtils.typeface);
                    ah.firstText.setText(items.get(position).getTime());
                    ah.firstIcon.setImageResource(DrawableIds.clockIcon);
                    ah.secondText.setTypeface(SchooxUtils.typeface);
                    int totalVignettes = items.get(position).getTotal();
                    ah.secondText.setText(SchooxUtils.formatCount(totalVignettes));
                    ah.secondIcon.setImageResource(DrawableIds.vignettesTotalIcon);
                    String totalProgress = items.get(position).getProgress() + "%";
                    ah.thirdText.setTypeface(SchooxUtils.typeface);
                    ah.thirdText.setText(totalProgress);
                    ah.thirdIcon.setImageResource(DrawableIds.vignettesProgressIcon);
                    break;
                }
                case 5: {//otjt
                    ah.titleText.setText(SchooxUtils.translate("On the Job Training"));
                    ah.titleText.setTypeface(SchooxUtils.typeface);
                    ah.typeIcon.setImageResource(DrawableIds.trainingIcon);
                    // Here the hours value fills the first slot under the tasks icon instead of
                    // the time text. It is formatted as a count without the hours unit; for
                    // example, an hours string of 12 is parsed to 12.0 and passed to formatCount.
                    String totalOtjtTasks = SchooxUtils.formatCount(Double.parseDouble(items.get(position).getHours()));
                    ah.firstText.setTypeface(SchooxUtils.typeface);
                    ah.firstText.setText(totalOtjtTasks);
                    ah.firstIcon.setImageResource(DrawableIds.trainingTasksIcon);
                    ah.secondText.setTypeface(SchooxUtils.typeface);
                    int totalActivities = items.get(position).getTotal();
                    ah.secondText.setText(SchooxUtils.formatCount(totalActivities));
                    ah.secondIcon.setImageResource(DrawableIds.trainingTotalIcon);
                    String totalProgress = items.get(position).getProgress() + "%";
                    ah.thirdText.setTypeface(SchooxUtils.typeface);
                    ah.thirdText.setText(totalProgress);
                    ah.thirdIcon.setImageResource(DrawableIds.trainingProgressIcon);
                    break;
                }
                case 6: {//events
                    ah.titleText.setText(SchooxUtils.translate("Events"));
                    ah.titleText.setTypeface(SchooxUtils.typeface);
                    ah.typeIcon.setImageResource(DrawableIds.eventsIcon);
                    String totalHours = SchooxUtils.formatCount(Double.parseDouble(items.get(position).getHours())) + " " + hours;
                    ah.firstText.setTypeface(SchooxUtils.typeface);
                    ah.firstText.setText(items.get(position).getTime());
                    ah.firstIcon.setImageResource(DrawableIds.clockIcon);
                    ah.secondText.setTypeface(SchooxUtils.typeface);
                    int totalEvents = items.get(position).getTotal();
                    ah.secondText.setText(SchooxUtils.formatCount(totalEvents));
                    ah.secondIcon.setImageResource(DrawableIds.eventsTotalIcon);
                    String totalProgress = items.get(position).getProgress() + "%";
                    ah.thirdText.setTypeface(SchooxUtils.typeface);
                    ah.thirdText.setText(totalProgress);
                    ah.thirdIcon.setImageResource(DrawableIds.eventsProgressIcon);
                    // Only this case overrides the separator made visible before the switch, so
                    // rows of other types always show it.
                    if (position == items.size() - 1) {
                        ah.separatorLayout.setVisibility(View.VISIBLE);
                    }else {
                        ah.separatorLayout.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    break;
            }

            // Attached on every bind, so a reused holder always routes taps through the shared
            // listener with its fresh position tag.
            ah.root.setOnClickListener(itemClickListener);

        } else {
            // Any view type other than 0 gets a CareerPathViewHolder from onCreateViewHolder, so
            // this cast holds.
            CareerPathViewHolder ch = (CareerPathViewHolder) holder;
            ch.root.setTag(position);
            ch.root.setOnClickListener(itemClickListener);
            ch.titleText.setText(SchooxUtils.translate("Career Paths"));
            ch.titleText.setTypeface(SchooxUtils.typeface);
            ch.icon.setImageResource(DrawableIds.careerPathsIcon);
            // A new layout manager and SkillAdapter are made on each bind of a career-path row.
            // The nested list therefore shows the current item's skills after recycling or after
            // notifyDataSetChanged.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            ch.skillList.setLayoutManager(layoutManager);
            ch.skillList.setAdapter(new SkillAdapter(items.get(position).getSkills(),skillListener));
        }

    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType comes from getItemViewType. Type 0 inflates the activity layout, and every
        // other value inflates the career-path layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.memberActivityItem, viewGroup, false);
            return new ActivityViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.careerPathItem, viewGroup, false);
            return new CareerPathViewHolder(view);
        }
    }

    /**
     * Copies the completed flag and progress from the status into the item at position, then
     * rebinds all rows rather than just that one. position must be a valid index into items; the
     * new progress then shows with a percent sign on the next bind.
     */
    public void updateProgress(MemberMarkStatus memberMarkStatus, int position) {
        items.get(position).setCompleted(memberMarkStatus.getCompleted());
        items.get(position).setProgress(memberMarkStatus.getProgress());
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        // Each item yields exactly one row, with no header or footer.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the data to a view type: display type 1 gives 0 (activity row), and anything else
        // gives 1 (career path). For example, display types 0 and 2 both give a career-path row.
        return items.get(position).getDisplayType() == 1 ? 0 : 1;
    }

    /**
     * Shared base class so one adapter can return both holder kinds. onBindViewHolder casts it
     * back according to the view type.
     */
    public class RowViewHolder extends RecyclerView.ViewHolder {

        public RowViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the activity row's views once per holder, so binding does no further lookups. root is
     * the item view that carries the position tag and the click listener.
     */
    class ActivityViewHolder extends RowViewHolder {

        View root;
        ImageView typeIcon, firstIcon, secondIcon, thirdIcon;
        TextView titleText, firstText, secondText, thirdText;

        /**
         * The bottom layout, used as the row separator. It is made visible on every bind, and only
         * the events case may hide it.
         */
        LinearLayout separatorLayout;


        public ActivityViewHolder(View itemView) {
            super(itemView);
            root = itemView;

            typeIcon = itemView.findViewById(ViewIds.sectionIcon);
            titleText = itemView.findViewById(ViewIds.sectionTitle);
            firstIcon = itemView.findViewById(ViewIds.timeIcon);
            firstText = itemView.findViewById(ViewIds.timeText);
            secondIcon = itemView.findViewById(ViewIds.totalIcon);
            secondText = itemView.findViewById(ViewIds.totalText);
            thirdIcon = itemView.findViewById(ViewIds.completionRateIcon);
            thirdText = itemView.findViewById(ViewIds.completionRateText);
            separatorLayout= itemView.findViewById(ViewIds.bottomLayout);

        }

    }

    /**
     * Caches the career-path row's views: the icon, the title and the nested RecyclerView that
     * receives a SkillAdapter on each bind.
     */
    class CareerPathViewHolder extends RowViewHolder {

        View root;
        ImageView icon;
        TextView titleText;
        RecyclerView skillList;

        public CareerPathViewHolder(View itemView) {
            super(itemView);

            root = itemView;

            icon = itemView.findViewById(ViewIds.sectionIcon);
            titleText = itemView.findViewById(ViewIds.sectionTitle);
            skillList = itemView.findViewById(ViewIds.careerPathsList);

        }

    }

    /**
     * Receives the item of whichever row was tapped, activity or career path alike.
     */
    public interface OnActivitySelectedListener {
        public void onActivitySelected(MemberSectionList item);
    }
}
