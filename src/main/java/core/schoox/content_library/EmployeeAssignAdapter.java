/*
 * Shows TrainingEvaluation entries as selectable rows and reports taps as assign or unassign
 * requests. getView binds each row from items and ticks its checkbox when selectedItems holds an
 * entry with the same id; the shared click handler reads the tapped row's holder from the view
 * tag, picks the callback from the checkbox state and redraws the list. The adapter only reads
 * selectedItems, so the listener has to update that list for a tap to show as a changed checkbox.
 */
package core.schoox.content_library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class EmployeeAssignAdapter extends ArrayAdapter<TrainingEvaluation> {

    public interface OnEmployeeSelectListener {
        public void onAssign(TrainingEvaluation employee);

        public void onUnassign(TrainingEvaluation employee);
    }

    LayoutInflater inflater;
    private OnEmployeeSelectListener listener;
    private ArrayList<TrainingEvaluation> items;
    private ArrayList<TrainingEvaluation> selectedItems;
    private boolean multiSelect;
    private Context context;
    private EmployeeAssignAdapter self;

    /**
     * Holds the holder of the most recently bound row only; the click handler reads each row's own
     * holder from its tag instead.
     */
    EmployeeAssignAdapter.EmployeeViewHolder holder;

    public EmployeeAssignAdapter(Context context, ArrayList<TrainingEvaluation> items, ArrayList<TrainingEvaluation> selectedItems,
                                 OnEmployeeSelectListener listener, boolean multiSelect) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        this.selectedItems = selectedItems;
        this.listener = listener;
        this.multiSelect = multiSelect;
        this.self = this;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Matches by id rather than by object identity, so a different instance with the same id
     * counts as selected; each bind scans the whole selected list.
     */
    private boolean isSelectedId(long id) {
        for (TrainingEvaluation t : selectedItems) {
            if (t.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * With a single view type, every recycled convertView was built by getView and carries an
     * EmployeeViewHolder tag.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Shared by all clickable rows; the checkbox state decides the callback, so a checked row asks
     * to unassign and an unchecked one to assign.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SchooxUtils.logDebug("employee pressed");
            v.setOnClickListener(null);

            if (listener != null) {
                SchooxUtils.logDebug("position" + ((EmployeeAssignAdapter.EmployeeViewHolder) v.getTag()).position);
                if (((EmployeeAssignAdapter.EmployeeViewHolder) v.getTag()).checkBox.isChecked()) {
                    listener.onUnassign((items.get(((EmployeeViewHolder) v.getTag()).position)));
                } else {
                    listener.onAssign((items.get(((EmployeeViewHolder) v.getTag()).position)));
                }
            }

            // Redraws so the checkboxes are rebuilt from selectedItems after the listener has had
            // the chance to change it.
            self.notifyDataSetChanged();

            v.setOnClickListener(itemClickListener);
        }
    };


    /**
     * position is rewritten on every bind, so after recycling it names the item the row currently
     * shows.
     */
    public class EmployeeViewHolder {
        View rowView;
        TextView nameView;
        TextView subtitleView;
        ImageView avatar;
        CheckBox checkBox;
        FrameLayout container;
        int position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.item_member_select, null);
            final EmployeeAssignAdapter.EmployeeViewHolder viewHolder = new EmployeeAssignAdapter.EmployeeViewHolder();
            viewHolder.rowView = convertView;
            viewHolder.nameView = (TextView) convertView.findViewById(ViewIds.name_text);
            viewHolder.subtitleView = (TextView) convertView.findViewById(ViewIds.status_text);
            viewHolder.nameView.setTypeface(SchooxUtils.typeface);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(ViewIds.check_box);
            viewHolder.avatar = (ImageView) convertView.findViewById(ViewIds.avatar_image);
            viewHolder.container = (FrameLayout) convertView.findViewById(ViewIds.status_container);

            convertView.setTag(viewHolder);
        }

        final TrainingEvaluation item = items.get(position);
        holder = (EmployeeAssignAdapter.EmployeeViewHolder) convertView.getTag();

        // Editable rows show their description and required rows the translated member label; both
        // lose the click listener, so only rows that are neither can be toggled.
        if (item.isEditable()) {
            holder.container.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(item.getDescription());
            holder.rowView.setOnClickListener(null);
        } else if (item.isRequired()) {
            holder.container.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(SchooxUtils.translate("Already Member"));
            holder.rowView.setOnClickListener(null);
        } else {
            holder.container.setVisibility(View.GONE);
            holder.subtitleView.setText("");
            holder.rowView.setOnClickListener(itemClickListener);
        }

        holder.position = position;

        holder.nameView.setText(item.getName());

        // The placeholder is set first so a recycled row does not keep the previous person's
        // picture while a new image loads or when there is none.
        holder.avatar.setImageResource(DrawableIds.user_placeholder);

        // The checkbox shows only in single-select mode and only for toggleable rows; INVISIBLE
        // keeps its space in the layout.
        holder.checkBox.setVisibility(!multiSelect && !item.isEditable() && !item.isRequired() ? View.VISIBLE : View.INVISIBLE);
        if (isSelectedId(item.getId())) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }


        // getComment supplies the avatar address here; with none, any pending Picasso load on this
        // recycled ImageView is cancelled so it cannot replace the placeholder.
        if (item.getComment() == null || item.getComment().isEmpty()) {
            Picasso.get().cancelRequest(holder.avatar);
        } else {
            Picasso.get()
                    .load(item.getComment())
                    .into(holder.avatar);
        }

        holder.checkBox.setChecked(isSelectedId(item.getId()));

        convertView.setTag(holder);

        return convertView;

    }

}
