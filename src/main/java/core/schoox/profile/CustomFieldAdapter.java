/*
 * Shows each custom field as a label/value row. onBindViewHolder writes the field's name followed
 * by a colon, then chooses how to render getBio() from the key that getCountry() returns. Rows map
 * one to one onto the list given at construction, which is held by reference.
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
import core.schoox.utils.DateUtils;

import java.util.List;

public class CustomFieldAdapter extends RecyclerView.Adapter<CustomFieldAdapter.CustomFieldHolder> {

    private List<ProfileInfo> fields;
    private Context context;
    /**
     * Shared by all binds and overwritten on each, so after a bind it refers only to the field of
     * the most recently bound row.
     */
    private ProfileInfo currentField;

    public CustomFieldAdapter(List<ProfileInfo> fields, Context context) {
        this.fields = fields;
        this.context = context;
    }

    @Override
    public CustomFieldHolder onCreateViewHolder(ViewGroup parent, int i) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.customFieldItem, parent, false);
        return new CustomFieldHolder(row);
    }

    @Override
    public void onBindViewHolder(final CustomFieldHolder holder, final int position) {
        currentField = fields.get(position);
        // A field named Phone, for example, is labelled "Phone:".
        holder.labelView.setText(currentField.getName() + ":");
        // "dateTime" and "date" values are parsed with the first pattern and rewritten in the
        // second, month-name pattern through DateUtils.reformatDateInTimeZone; any other key shows
        // getBio() unchanged.
        switch (currentField.getCountry()) {
            case "dateTime":
                holder.valueView.setText(DateUtils.reformatDateInTimeZone(currentField.getBio(), "yyyy-MM-dd HH:mm a", "MMM dd, yyyy hh:mm a"));
                break;
            case "date":
                holder.valueView.setText(DateUtils.reformatDateInTimeZone(currentField.getBio(), "yyyy-MM-dd", "MMM dd, yyyy"));
                break;
            default:
                holder.valueView.setText(currentField.getBio());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return fields.size();
    }

    class CustomFieldHolder extends RecyclerView.ViewHolder {

        TextView labelView, valueView;
        View rowView;

        public CustomFieldHolder(View v) {
            super(v);
            labelView = v.findViewById(ViewIds.fieldLabel);
            valueView = v.findViewById(ViewIds.fieldValue);
            rowView = v.findViewById(ViewIds.fieldRow);
        }
    }
}
