/*
 * Binds a list of TrainingEvaluation entries into rows showing a name and a round photo; tapping
 * the photo opens that entry's profile by its id. setEmployees swaps in the caller's list and
 * redraws every row.
 */
package core.schoox.assignments.metrics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.profile.ProfileLauncher;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;

public class EmployeeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<TrainingEvaluation> employees = new ArrayList<>();

    public void setEmployees(ArrayList<TrainingEvaluation> employees){
        // Keeps the caller's list reference, so later changes to that list show after the next
        // notify.
        this.employees = employees;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return employees.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only ever creates EmployeeHolder, so this check always passes.
        if(holder instanceof EmployeeHolder){

            final EmployeeHolder employeeHolder = (EmployeeHolder)holder;
            final TrainingEvaluation employee = employees.get(position);

            employeeHolder.nameView.setText(employee.getName());

            Context context = holder.itemView.getContext();
            // The comment value is used as the image address: null or empty gets the default
            // avatar at once, which also replaces a recycled row's old photo, and anything else is
            // loaded by Picasso with the default avatar as the error image.
            if(employee.getComment() == null || "".equalsIgnoreCase(employee.getComment())){
                employeeHolder.photoView.setImageResource(DrawableIds.defaultAvatar);
            }else {
                com.squareup.picasso.Picasso.get().load(employee.getComment()).error(DrawableIds.defaultAvatar).into(employeeHolder.photoView);
            }

            // The tag is reset on every bind, so a recycled row's photo click opens the entry it
            // now shows, not the one it was first bound to.
            employeeHolder.photoView.setTag(employee);
            employeeHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TrainingEvaluation eval = (TrainingEvaluation) v.getTag();
                    ProfileLauncher.launchProfile(v.getContext(), eval.getId());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.employeeItem, null);
        return new EmployeeHolder(view);
    }

    public class EmployeeHolder extends RecyclerView.ViewHolder{
        private RoundedImageView photoView;
        private TextView nameView;

        public EmployeeHolder(View itemView) {
            super(itemView);
            photoView = (RoundedImageView) itemView.findViewById(ViewIds.employeePhoto);
            nameView = (TextView) itemView.findViewById(ViewIds.employeeName);
        }
    }

}
