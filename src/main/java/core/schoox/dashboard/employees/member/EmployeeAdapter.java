/*
 * RecyclerView adapter for a list of careers shown by name, with name filtering and name sorting.
 * allEmployees is the source list. filteredEmployees is the copy that is displayed, sorted and
 * indexed by clicks. Filtering and sorting run on background threads and post notifyDataSetChanged
 * back through the Activity's UI thread, so the context must be an Activity. A generation counter
 * discards filter results made stale by a newer query.
 */
package core.schoox.dashboard.employees.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.Career;
import core.schoox.dashboard.employees.career_path.Activity_CareerPathsDashboard;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.EmployeeViewHolder> {

    /**
     * allEmployees is kept as passed in and only read. filteredEmployees starts as a separate
     * copy, so sorting it leaves the source order untouched.
     */
    private List<Career> allEmployees;
    private List<Career> filteredEmployees;
    private EmployeeClickListener listener;
    private Context context;
    private boolean showFooter;
    /**
     * Incremented on the calling thread for each filter call and checked on the UI thread. Only
     * the result of the latest query is applied. Example: filter("a") gets 1 and filter("ab") gets
     * 2; if the first thread finishes last, 1 != 2 and its list is dropped.
     */
    private int filterGeneration;

    public EmployeeAdapter(Context context, List<Career> employees, boolean showFooter) {

        this.context = context;
        this.allEmployees = employees;
        this.showFooter = showFooter;
        filteredEmployees = new ArrayList<>(employees);


    }
    /**
     * Keeps the careers whose name, lower-cased and trimmed, contains the lower-cased, trimmed
     * query. For example, "an" matches "Diana". An empty query matches every name. Names shorter
     * than the raw query are skipped before the contains test.
     */
    public void filter(String query) {

        final int length = query.length();
        final List<Career> filteredList = new ArrayList<>();
        final int generation = ++filterGeneration;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < allEmployees.size(); i++) {
                    if (length <= allEmployees.get(i).getName().length()) {
                        if (allEmployees.get(i).getName().toLowerCase().trim().contains(query.toLowerCase().trim())) {

                            filteredList.add(allEmployees.get(i));
                        }
                    }

                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != filterGeneration) {
                            return;
                        }
                        // The result replaces the displayed list on the UI thread, so
                        // onBindViewHolder never sees a list being built. The listener is told
                        // whether it is empty before the rows refresh.
                        filteredEmployees = new ArrayList(filteredList);
                        if (listener != null) {
                            if (filteredEmployees.isEmpty()) {
                                listener.onEmptyResult();
                            } else {
                                listener.onResultsFound();
                            }
                        }
                        notifyDataSetChanged();

                    }
                });
            }
        });
        thread.start();



    }
    @Override
    public void onBindViewHolder(EmployeeViewHolder holder, final int position) {
        holder.nameView.setTypeface(SchooxUtils.typeface);
        holder.nameView.setText(filteredEmployees.get(position).getName());

        holder.divider.setVisibility(View.GONE);
        // The footer shows only on the last row, and only when the adapter was built with
        // showFooter.
        if(showFooter && position == filteredEmployees.size() - 1) {
          holder.footer.setVisibility(View.VISIBLE);
      } else {
         holder.footer.setVisibility(View.GONE);
      }
        holder.itemView.setOnClickListener(itemClickListener);
        // The tag holds the adapter position at bind time. The shared click listener uses it to
        // index filteredEmployees.
        holder.itemView.setTag(position);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int position = (int) view.getTag();

            if (listener != null) {
                listener.onEmployeeClick(filteredEmployees.get(position));
            } else {
                Intent i = new Intent(context, Activity_CareerPathsDashboard.class);
                Bundle b = new Bundle();

                i.putExtras(b);
                context.startActivity(i);
            }

        }
    };

    @Override
    public EmployeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(LayoutIds.Q1, parent, false);
        return new EmployeeViewHolder(itemView);
    }

    public EmployeeAdapter(Context context, List<Career> employees, boolean showFooter, EmployeeClickListener listener) {

        this.context = context;
        this.allEmployees = employees;
        this.showFooter = showFooter;
        this.listener = listener;
        filteredEmployees = new ArrayList<>(employees);



    }

    @Override
    public int getItemCount() {
        return filteredEmployees.size();
    }

    /**
     * Sorts filteredEmployees in place on a worker thread. Order 1 means name descending; any
     * other value means ascending. Keys other than "name" leave the order unchanged but still
     * refresh. join makes the caller wait until the sort ends. The refresh is posted to the UI
     * thread, so it runs after this method returns.
     */
    public void sort(final S_Sorting sorting) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                switch (sorting.getKey()) {
                    case "name":
                        if (sorting.getOrder() == 1) {
                            Collections.sort(filteredEmployees, Career.NAME_DESCENDING);
                        } else {
                            Collections.sort(filteredEmployees, Career.NAME_ASCENDING);
                        }
                        break;
                    default:
                        break;
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            SchooxUtils.logError(e);
            // Restores the interrupt flag that catching InterruptedException cleared, so the
            // caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    public class EmployeeViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        LinearLayout divider, footer;

        public EmployeeViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(ViewIds.w5);
            divider = (LinearLayout) itemView.findViewById(ViewIds.Yg);
            footer = (LinearLayout) itemView.findViewById(ViewIds.If);

        }
    }

    /**
     * Callbacks for the host. onEmptyResult and onResultsFound fire after each applied filter;
     * onEmployeeClick fires for taps while a listener is set.
     */
    public interface EmployeeClickListener {
        void onEmployeeClick(Career employee);

        void onEmptyResult();
        void onResultsFound();
    }

}
