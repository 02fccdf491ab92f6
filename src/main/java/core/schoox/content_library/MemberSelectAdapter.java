/*
 * Lists Academy entries as rows with a logo, a name and a checkbox, and reports taps as add or
 * remove requests. onBindViewHolder fills each row, ticks its box when selectedItems holds an
 * entry with the same academy id, and installs a click listener that picks onRemove or onAdd from
 * the box state and then redraws. The adapter only reads selectedItems, so the listener must
 * change it for a tap to show.
 */
package core.schoox.content_library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Academy;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ImageLoader;
import core.schoox.utils.ScaledImageView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class MemberSelectAdapter extends RecyclerView.Adapter<MemberSelectAdapter.MemberViewHolder> {

    private final boolean multiSelect;

    public interface OnMemberCheckListener {
        public void onAdd(Academy item, int position);

        public void onRemove(Academy item);
    }

    private OnMemberCheckListener listener;
    private ArrayList<Academy> items;
    private ArrayList<Academy> selectedItems;
    private MemberSelectAdapter self;
    private ImageLoader imageLoader;
    private final Context context;

    public MemberSelectAdapter(Context context, ArrayList<Academy> items, OnMemberCheckListener listener, ArrayList<Academy> selectedItems,
                               boolean multiSelect) {

        this.items = items;
        this.listener = listener;
        this.selectedItems = selectedItems;
        this.self = this;
        imageLoader = new ImageLoader(context, false);
        this.context = context;
        this.multiSelect = multiSelect;
    }

    /**
     * Matches on academy id, not on object identity, with a linear scan for each bound row.
     */
    private boolean isSelected(int id) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getAcademyId() == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, final int position) {
        holder.position = position;
        holder.checkBox.setChecked(isSelected(this.items.get(position).getAcademyId()));
        // The box is hidden in single-select mode, yet its checked state is still set and still
        // decides between add and remove on a tap.
        holder.checkBox.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        // Placeholder first so a recycled row does not show the previous logo while the loader
        // fetches the new one.
        holder.avatar.setImageResource(DrawableIds.academy_placeholder);
        // The default academy gets a fixed logo and a translated label instead of its own name and
        // logo.
        if (this.items.get(position).isDefaultAcademy()) {
            holder.avatar.setImageResource(DrawableIds.personal_academy_logo);
            holder.nameView.setText(SchooxUtils.translate("Me in Schoox"));
        } else {
            holder.nameView.setText(this.items.get(position).getAcademyName());
            imageLoader.displayImage(this.items.get(position).getLogo(), holder.avatar);
        }

        holder.itemView.setTag(holder);
        // A new listener is attached on every bind; the item comes from the holder's position and
        // onAdd also receives the bound position, and the two are equal at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    MemberViewHolder viewHolder = (MemberViewHolder) v.getTag();
                    if (viewHolder.checkBox.isChecked()) {
                        listener.onRemove(items.get(viewHolder.position));
                    } else {
                        listener.onAdd(items.get(viewHolder.position), position);
                    }
                    // Without a listener a tap has no effect and no redraw is done.
                    self.notifyDataSetChanged();
                }
            }
        });

        // The shared row layout's status area stays hidden here; EmployeeAssignAdapter is the one
        // that fills it.
        holder.container.setVisibility(View.GONE);

    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_member_select, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView nameView;
        public int position;
        public ScaledImageView avatar;
        public CheckBox checkBox;
        public FrameLayout container;

        public MemberViewHolder(View view) {
            super(view);

            // itemView is assigned the same view given to super, so this field and the inherited
            // one refer to the same row.
            itemView = view;
            checkBox = (CheckBox) view.findViewById(ViewIds.check_box);
            avatar = (ScaledImageView) view.findViewById(ViewIds.avatar_image);
            nameView = (TextView) view.findViewById(ViewIds.name_text);
            container = (FrameLayout) view.findViewById(ViewIds.status_container);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }
}
