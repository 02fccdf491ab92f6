/*
 * Shows ContactInfo entries as rows of translated Company and Job labels with their values,
 * optionally capped at three rows. getItemCount decides the cap, and onBindViewHolder compares
 * against that same count to find the last visible row.
 */
package core.schoox.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

class ExperienceAdapter extends RecyclerView.Adapter<ExperienceAdapter.ExperienceViewHolder> {

    private Context context;
    private List<ContactInfo> items;
    /**
     * When true every item is shown; when false at most the first three are.
     */
    private boolean limited;

    ExperienceAdapter(Context context, List<ContactInfo> items, boolean limited) {
        this.context = context;
        this.items = items;
        this.limited = limited;
    }

    @Override
    public void onBindViewHolder(ExperienceViewHolder holder, int position) {
        holder.companyHeader.setText(SchooxUtils.translate("Company"));
        holder.jobHeader.setText(SchooxUtils.translate("Job"));
        // The company row shows the item's getEmail value and the job row its getPhone value.
        holder.companyValue.setText(this.items.get(position).getEmail());
        holder.jobValue.setText(this.items.get(position).getPhone());
        // Hides the divider under the last shown item. When the count is capped at 3 and the
        // list is longer, the third shown row has no divider.
        holder.divider.setVisibility(position == getItemCount()-1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public ExperienceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.item_experience, parent, false);
        return new ExperienceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Worked example: with 5 items, limited false gives 3 rows and limited true gives 5; with
        // 2 items both give 2.
        if (limited) return items.size();

        int size = 3;
        if (items.size() > size) return size;
        else return this.items.size();
    }

    class ExperienceViewHolder extends RecyclerView.ViewHolder {
        TextView companyHeader;
        TextView companyValue;
        TextView jobHeader;
        TextView jobValue;
        View divider;

        public ExperienceViewHolder(View v) {
            super(v);

            companyHeader = (TextView) v.findViewById(ViewIds.company_label);
            companyValue = (TextView) v.findViewById(ViewIds.company_value);
            jobHeader = (TextView) v.findViewById(ViewIds.job_label);
            jobValue = (TextView) v.findViewById(ViewIds.job_value);
            divider = v.findViewById(ViewIds.divider);

            // Fonts are set once per holder, not on every bind.
            companyHeader.setTypeface(SchooxUtils.typeface);
            companyValue.setTypeface(SchooxUtils.typeface);
            jobHeader.setTypeface(SchooxUtils.typeface);
            jobValue.setTypeface(SchooxUtils.typeface);
        }
    }
}
