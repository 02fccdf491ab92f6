/*
 * Feeds a RecyclerView with employee rows plus an optional trailing loading footer. View type 0
 * inflates an employee row and type 1 the footer, and getItemViewType picks type 1 only for the
 * extra last position that getItemCount adds while the footer flag is set. Rows for active
 * employees forward taps to the listener, while inactive rows show a "No Reviews" label and ignore
 * taps.
 */
package core.schoox.dashboard.performance_reviews.reviewByEmployees;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;

public class EmployeesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list, so getItemCount is 0 before setEmployees runs; setEmployees keeps
     * the given list itself and refreshes all rows.
     */
    private ArrayList<Employee> employees = new ArrayList<>();
    private OnEmployeeClickListener listener;
    private boolean showFooter;

    EmployeesAdapter() {

    }

    // The last row is the loading footer while more items are being fetched
    @Override
    public int getItemViewType(int position) {
        // The footer takes the extra last position that getItemCount adds for it while it shows.
        return (showFooter && position == getItemCount() - 1) ? 1 : 0;
    }

    public boolean isShowingFooter() {
        return showFooter;
    }

    public void setEmployees(ArrayList<Employee> employees) {
        this.employees = employees;
        notifyDataSetChanged();
    }

    public void setListener(OnEmployeeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag; callers must refresh the adapter themselves for the footer row to
     * appear or go away.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    /**
     * With 10 employees and the footer on, this returns 11, and position 10 is the footer.
     */
    @Override
    public int getItemCount() {
        return employees.size() + (showFooter ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        // Footer holders need no binding, so only employee rows are filled.
        if (vh instanceof EmployeeViewHolder) {
            Employee employee = employees.get(i);

            EmployeeViewHolder item = (EmployeeViewHolder) vh;
            Picasso.get()
                    .load(employee.getPhoto())
                    .error(DrawableIds.userPlaceholder)
                    .into(item.photo);

            item.name.setText(employee.getName());
            item.noReviewsText.setText(SchooxUtils.translate("No Reviews"));
            // INVISIBLE keeps the label's space in the layout for active employees.
            item.noReviewsText.setVisibility(employee.isActive() ? View.INVISIBLE : View.VISIBLE);

            if (employee.isActive()) {
                item.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onEmployeeClick(employee);
                        }
                    }
                });
            } else {
                // Inactive rows get a null listener, so a recycled view does not keep a handler
                // bound to an earlier active employee.
                item.container.setOnClickListener(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 gets the footer layout and holder.
        int layoutId = viewType == 0 ?
                LayoutIds.employeeItem :
                LayoutIds.loadingFooter;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        return viewType == 0 ?
                new EmployeeViewHolder(view) :
                new FooterViewHolder(view);
    }

    public class EmployeeViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private RoundedImageView photo;
        private TextView name;
        private TextView noReviewsText;

        public EmployeeViewHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(ViewIds.itemContainer);
            photo = (RoundedImageView) itemView.findViewById(ViewIds.employeePhoto);
            name = (TextView) itemView.findViewById(ViewIds.employeeName);
            noReviewsText = (TextView) itemView.findViewById(ViewIds.noReviewsText);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Extends Serializable, so an implementation can be put into a Bundle or an intent.
     */
    public interface OnEmployeeClickListener extends Serializable {
        void onEmployeeClick(Employee item);
    }
}
