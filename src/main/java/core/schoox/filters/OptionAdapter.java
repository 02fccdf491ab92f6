/*
 * Shows the options of one filter group as radio rows where a single option is marked selected.
 * The parent adapter supplies the options and the initial selection. A tap on a row replaces the
 * selection, reports it to the listener together with the filterKey the adapter was created with,
 * and rebinds every row so the radio marks follow the new choice.
 */
package core.schoox.filters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {

    private OptionListener listener;
    private String filterKey;
    private List<FilterOption> options;
    private FilterOption selected;
    /**
     * Shared by all rows; the tapped option is read from the row's tag, which onBindViewHolder
     * sets to that row's option.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FilterOption selected = (FilterOption) view.getTag();
            setSelected(selected);
            if (listener != null) {
                listener.onOptionSelected(selected, filterKey);
            }
            // A full rebind is needed so the previously checked row is unchecked as well as the
            // new one checked.
            notifyDataSetChanged();
        }
    };

    public OptionAdapter(OptionListener listener, String filterKey) {
        this.listener = listener;
        this.filterKey = filterKey;
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {

        FilterOption option = options.get(position);

        // A row is checked only when both subTypeId and id match the selected option, ignoring
        // case. Both selected and the option's subTypeId must be non-null here.
        holder.radio.setChecked(option.getSubTypeId().equalsIgnoreCase(selected.getSubTypeId()) && option.getId().equalsIgnoreCase(selected.getId()));
        holder.label.setTypeface(SchooxUtils.typeface);
        holder.label.setText(option.getName());
        holder.label.setBackgroundColor(0xFFFFFFFF);
        holder.label.setTypeface(SchooxUtils.typeface, option.isBold() ? Typeface.BOLD : Typeface.NORMAL);

        holder.container.setTag(position);
        holder.row.setOnClickListener(clickListener);
        holder.row.setTag(option);
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext()).inflate(LayoutIds.filter_option_item, parent, false);
        return new OptionHolder(view);
    }

    /**
     * Does not notify the RecyclerView; the caller is expected to call notifyDataSetChanged
     * afterwards, as GroupAdapter does.
     */
    public void setOptions(List<FilterOption> options) {

        this.options = options;
    }

    public void setSelected(FilterOption pSelected) {
        selected = pSelected;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    class OptionHolder extends RecyclerView.ViewHolder {

        RadioButton radio;
        TextView label;
        FrameLayout container;
        LinearLayout row;

        public OptionHolder(@NonNull View pView) {
            super(pView);
            radio = pView.findViewById(ViewIds.option_radio);
            label = pView.findViewById(ViewIds.option_label);
            container = pView.findViewById(ViewIds.option_container);
            row = pView.findViewById(ViewIds.option_row);
        }
    }

    public interface OptionListener {
        void onOptionSelected(FilterOption pOption, String pFilterKey);
    }

}
