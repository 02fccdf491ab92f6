/*
 * Lists units in a RecyclerView and reports taps to one OnUnitClickListener. setUnits swaps the
 * list and redraws every row. Each holder remembers the unit it was last bound to, so a tap
 * reports the row's current unit even after recycling.
 */
package core.schoox.dashboard.compliance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.UnitViewHolder> {

    private List<ComplianceUnit> units = new ArrayList<>();
    private OnUnitClickListener listener;

    @Override
    public UnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UnitViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_compliance_unit, parent, false));
    }

    @Override
    public void onBindViewHolder(UnitViewHolder holder, int position) {
        holder.bind(units.get(position));
    }

    @Override
    public int getItemCount() {
        return units.size();
    }


    /**
     * Keeps the caller's list reference, so later changes to that list appear only after another
     * notify call.
     */
    public void setUnits(List<ComplianceUnit> units) {
        this.units = units;
        notifyDataSetChanged();
    }

    public void setOnUnitClickListener(OnUnitClickListener listener) {
        this.listener = listener;
    }

    class UnitViewHolder extends RecyclerView.ViewHolder {
        ComplianceUnit unit;

        TextView nameView;
        TextView rateView;

        UnitViewHolder(View v) {
            super(v);
            // The listener is read at tap time, so it must be set before any row is tapped or this
            // throws a NullPointerException.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onUnitClick(unit);
                }
            });

            nameView = (TextView) v.findViewById(ViewIds.unit_name);
            rateView = (TextView) v.findViewById(ViewIds.unit_hint);
        }

        /**
         * The hint text is set but always hidden in the list rows; only the fragment's selector
         * header shows it, for the unit whose id is "0".
         */
        public void bind(ComplianceUnit unit) {
            this.unit = unit;
            nameView.setText(unit.getName());
            rateView.setText(SchooxUtils.translate("Select to view unit's compliance rate"));
            rateView.setVisibility(View.GONE);
        }
    }

    public interface OnUnitClickListener {
        void onUnitClick(ComplianceUnit unit);
    }
}
