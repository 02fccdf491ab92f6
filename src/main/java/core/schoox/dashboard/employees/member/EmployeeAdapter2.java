/*
 * Lists employees in a RecyclerView, with an optional footer row appended after the last one.
 * setup supplies the data and display options after construction. It must run before the list is
 * laid out, because employees stays null until then and getItemCount reads its size. Each employee
 * row shows a name, time, counts and a percent, and hides its details block when every figure is
 * empty or zero. A tap on the row reports the employee to OnEmployeeSelectedListener, while a tap
 * on the avatar opens that employee's profile.
 */
package core.schoox.dashboard.employees.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.Employee;
import core.schoox.profile.ProfileLauncher;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class EmployeeAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Employee> employees;

    /**
     * Chooses which percent a row shows: the average percent when true, the plain percent
     * otherwise.
     */
    private boolean showAverage;

    private OnEmployeeSelectedListener listener;
    /**
     * When true, an extra footer row follows the employees; see getItemCount and getItemViewType.
     */
    private boolean showFooter = false;

    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            SchooxUtils.logDebug("employee pressed");
            // Detached while the selection is handled, attached again afterwards
            v.setOnClickListener(null);
            if (listener != null) {
                // The tag holds the row's position, so the employee is looked up in the current
                // list. After the listener runs, every row is rebound.
                listener.onEmployeeSelected(employees.get((Integer) v.getTag()));
                SchooxUtils.logDebug("position" + ((Integer) v.getTag()));
            }
            notifyDataSetChanged();

            v.setOnClickListener(selectClickListener);
        }
    };


    private View.OnClickListener infoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Avatar taps take this path instead of the row listener, using the avatar's own
            // position tag to find the user id.
            Employee emp = employees.get((Integer) v.getTag());
            ProfileLauncher.launchProfile(context, emp.getUserId());
        }
    };

    public boolean isShowFooter() {
        return showFooter;
    }

    EmployeeAdapter2() {
    }

    /**
     * Replaces the data, percent mode and listener together, then refreshes. The list is kept by
     * reference, so later changes to it appear after the next notify.
     */
    public void setup(Context c, List<Employee> employees, boolean showAverage, OnEmployeeSelectedListener listener) {
        this.context = c;
        this.employees = employees;
        this.showAverage = showAverage;
        this.listener = listener;
        notifyDataSetChanged();
    }


    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }


    /**
     * Holder for the footer row. onBindViewHolder skips it, so the footer shows its layout exactly
     * as inflated.
     */
    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * With showFooter on, one more row than the list holds: the footer.
     */
    @Override
    public int getItemCount() {
        if (showFooter)
            return employees.size() + 1;
        return employees.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at the last position only while showFooter is on. For example, 3
        // employees with the footer on give 4 rows, and position 3 is type 1.
        if (showFooter && position == getItemCount() - 1)
            return 1;
        return 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The footer holder fails this check, so a footer position never indexes into employees,
        // which has no entry for it.
        if (holder instanceof EmployeeViewHolder) {


            Employee employee = employees.get(position);

            String name = employee.getFirstName() + " " +
                    employee.getLastName();

            ((EmployeeViewHolder) holder).nameText.setText(name);


            ((EmployeeViewHolder) holder).jobText.setText(employee.getTime());


            // An empty or "-" courses value shows as formatCount(0.0). Any other value must parse
            // as a double, or binding throws NumberFormatException. The text goes into timeText,
            // which is bound to the courses view.
            if (employee.getCourses().isEmpty() || employee.getCourses().equals("-"))
                ((EmployeeViewHolder) holder).timeText.setText(SchooxUtils.formatCount(0.0));
            else
                ((EmployeeViewHolder) holder).timeText.setText(SchooxUtils.formatCount(Double.parseDouble(employee.getCourses())));

            // The same rule applies to completions, whose text goes into coursesText, which is
            // bound to the completions view.
            if (employee.getCompletions().isEmpty() || employee.getCompletions().equals("-"))
                ((EmployeeViewHolder) holder).coursesText.setText(SchooxUtils.formatCount(0.0));
            else
                ((EmployeeViewHolder) holder).coursesText.setText(SchooxUtils.formatCount(Double.parseDouble(employee.getCompletions())));

            // The text is built before the detail check below, because that check compares the
            // finished string with "0 %". A percent that prints as 0 matches; for example, 0 gives
            // "0 %".
            String percent;
            if (showAverage) {
                percent = employee.getAveragePercent()+" %";
            } else {
                percent = employee.getPercent()+" %";
            }

            // Details stay hidden when every statistic is empty or zero
            if ((employee.getCourses().equals("0") || employee.getCourses().isEmpty() || employee.getCourses().equals("-")) &&
                    (employee.getCompletions().isEmpty() || employee.getCompletions().equals("-") || employee.getCompletions().equals("0")) &&
                    (employee.getTime().equals("-") || employee.getTime().equals("0:00:00")) &&
                    (percent.equals("0 %"))) {
                ((EmployeeViewHolder) holder).detailLayout.setVisibility(View.INVISIBLE);
            } else {
                ((EmployeeViewHolder) holder).detailLayout.setVisibility(View.VISIBLE);
            }

            ((EmployeeViewHolder) holder).percentText.setText(percent);
            ((EmployeeViewHolder) holder).avatarImage.setImageResource(DrawableIds.avatarPlaceholder);
            // Loads the avatar from its URL, with the placeholder as the fallback when loading
            // fails.
            Picasso.get().load(employee.getImageUrl()).error(DrawableIds.avatarPlaceholder).into(((EmployeeViewHolder) holder).avatarImage);
            ((EmployeeViewHolder) holder).avatarImage.setTag(position);
            ((EmployeeViewHolder) holder).avatarImage.setOnClickListener(infoClickListener);

            ((EmployeeViewHolder) holder).itemView.setTag(position);
            ((EmployeeViewHolder) holder).itemView.setOnClickListener(selectClickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Type 0 inflates an employee row and any other type the footer layout, matching
        // getItemViewType.
        view = inflater.inflate(viewType == 0 ? LayoutIds.employeeItem : LayoutIds.employeeFooter, viewGroup, false);
        viewHolder = viewType == 0 ? new EmployeeViewHolder(view) : new PlaceholderViewHolder(view);
        return viewHolder;
    }


    /**
     * jobText binds the time view, timeText the courses view and coursesText the completions view.
     * onBindViewHolder fills them with time, courses and completions in that order.
     */
    public class EmployeeViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText, jobText, timeText, coursesText, percentText;
        private LinearLayout detailLayout;

        private RoundedImageView avatarImage;

        public EmployeeViewHolder(View view) {
            super(view);

            nameText = view.findViewById(ViewIds.employeeName);
            jobText = view.findViewById(ViewIds.timeText);
            timeText = view.findViewById(ViewIds.coursesText);
            avatarImage = view.findViewById(ViewIds.avatarImage);
            coursesText = view.findViewById(ViewIds.completionsText);
            percentText = view.findViewById(ViewIds.completionRateText);
            detailLayout = view.findViewById(ViewIds.detailsLayout);
        }
    }

    /**
     * Called with the employee of the tapped row, before the adapter rebinds its rows.
     */
    public interface OnEmployeeSelectedListener {
        void onEmployeeSelected(Employee employee);
    }
}
