/*
 * Shows SettingsItem rows in a RecyclerView, choosing a data-bound layout per row from the item's
 * type field. Each holder casts its item to the matching SettingsItem subclass and hands it to its
 * binding, so an item must report the type whose holder was made for its class. setItems replaces
 * the list as a whole and all rows are redrawn.
 */
package core.schoox.settings;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.binding.SettingsBinding;
import core.schoox.binding.SettingsIconBinding;
import core.schoox.binding.SettingsItemBinding;
import core.schoox.binding.SettingsPageBinding;
import core.schoox.binding.SettingsSwitchBinding;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.BaseItemHolder> {

    private List<SettingsItem> items = new ArrayList<>();

    @Override
    public BaseItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // view types match SettingsItem.type
        switch (viewType) {
            case 1:
                return new HeaderItemHolder(
                        SettingsBinding.inflate(inflater, parent, false));
            case 2:
                return new LinkItemHolder(
                        SettingsIconBinding.inflate(inflater, parent, false));
            case 3:
                return new ActionItemHolder(
                        SettingsPageBinding.inflate(inflater, parent, false));
            case 4:
                return new ToggleItemHolder(
                        SettingsSwitchBinding.inflate(inflater, parent, false));
            case 5:
                return new MapItemHolder(SettingsItemBinding.inflate(inflater, parent, false));

        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseItemHolder holder, int position) {
        // This raw call works because getItemViewType returned this item's type, which chose the
        // holder; an item whose class doesn't fit that holder fails the cast here.
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    class HeaderItemHolder extends BaseItemHolder<HeaderSetting, SettingsBinding> {

        HeaderItemHolder(SettingsBinding binding) {
            super(binding);
        }

        @Override
        public void bind(HeaderSetting item) {
            super.bind(item);
            binding.setSettings(item);
        }
    }

    class LinkItemHolder extends BaseItemHolder<LinkSetting, SettingsIconBinding> {

        LinkItemHolder(SettingsIconBinding binding) {
            super(binding);
        }

        @Override
        public void bind(LinkSetting item) {
            super.bind(item);
            // The tinted link icon is created again on every bind, then the binding fills the row
            // from the item.
            binding.iconView.setImageDrawable(SchooxUtils.tintDrawable(binding.getRoot().getContext(), DrawableIds.link_row_icon, Color.parseColor("#6d7276")));
            binding.setSettings(item);

        }
    }

    class ActionItemHolder extends BaseItemHolder<StringSetting, SettingsPageBinding> {

        ActionItemHolder(SettingsPageBinding binding) {
            super(binding);
        }

        @Override
        public void bind(StringSetting item) {
            super.bind(item);
            binding.setItem(item);
        }
    }

    class ToggleItemHolder extends BaseItemHolder<BooleanSetting, SettingsSwitchBinding> {

        ToggleItemHolder(SettingsSwitchBinding binding) {
            super(binding);
        }

        @Override
        public void bind(BooleanSetting item) {
            super.bind(item);
            binding.setSettings(item);

        }
    }

    class MapItemHolder extends BaseItemHolder<ExtrasSettingsItem, SettingsItemBinding> {

        MapItemHolder(SettingsItemBinding binding) {
            super(binding);
        }

        @Override
        public void bind(ExtrasSettingsItem item) {
            super.bind(item);
            // Puts the tinted icon at the end of the label; the relative variant follows the
            // layout direction.
            binding.labelView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, SchooxUtils.tintDrawable(binding.getRoot().getContext(),
                    DrawableIds.extras_row_icon, Color.parseColor("#6d7276")), null);
            binding.setItem(item);

        }
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it are not announced to the
     * view; notifyDataSetChanged redraws every row.
     */
    public void setItems(List<SettingsItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Keeps the binding for subclasses and the last bound item; subclasses call super.bind before
     * filling their binding.
     */
    class BaseItemHolder<T extends SettingsItem, B extends ViewDataBinding> extends RecyclerView.ViewHolder {

        T item;
        B binding;

        BaseItemHolder(B binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(T item) {
            this.item = item;
        }
    }

}
