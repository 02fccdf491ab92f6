/*
 * Screen that lists a group of privacy settings and lets the user choose who can see each one. A
 * PermissionListState, taken from the intent or from saved state, supplies the title, subtitle,
 * academy and settings. buildSettingItems turns that state into a header row plus one row per
 * option. Tapping a row opens a bottom sheet of visibility choices, and the chosen key goes to the
 * view model to be saved. A local "settingUpdated" broadcast then writes the new value into the
 * state and rebuilds the list; the receiver is registered in onCreate and removed in onDestroy.
 */
package core.schoox.settings.permission_list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Academy;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.binding.OnboardingListBinding3;
import core.schoox.settings.ExtrasSettingsItem;
import core.schoox.settings.HeaderSetting;
import core.schoox.settings.SettingsAdapter;
import core.schoox.settings.SettingsItem;
import core.schoox.settings.my_settings.SettingsGroup;
import core.schoox.utils.ActionsBottomSheet;
import core.schoox.utils.IconTextItem;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_PermissionList extends SchooxActivity implements SettingsItem.ItemListener, ActionsBottomSheet.ActionListener {

    private PermissionListState state;
    private PermissionListViewModel viewModel;

    private OnboardingListBinding3 binding;
    private SettingsAdapter settingsAdapter;

    /**
     * The header row gets id "-2". Each option row gets its option id as a string, the label map,
     * and the label for its current value. A value missing from the map, such as "3" when the
     * state is not enabled, gives a null label.
     */
    private List<SettingsItem> buildSettingItems(SettingsGroup group) {
        List<SettingsItem> settings = new ArrayList<>();
        final Map<String,String> map = buildPrivacyLabels();

        settings.add(new HeaderSetting("-2", group.getLabel(), state.getSubtitle(), this));

        for(SettingsGroup.SettingOption option : group.getSettings()) {
            settings.add(new ExtrasSettingsItem(String.valueOf(option.getId()), option.getLabel(), null, map.get(option.getValue()), map, this));
        }

        return settings;
    }

    /**
     * Keys are the option values that buildSettingItems looks up and that onActionSelected sends
     * on save. "3" is added only when state.isEnabled() is true, so otherwise only "1" and "4" are
     * offered.
     */
    private Map<String, String> buildPrivacyLabels() {
        Map<String, String> map = new HashMap<>();

        map.put("1", SchooxUtils.translate("Everyone"));
        if(state.isEnabled()) {
            map.put("3", SchooxUtils.translate("Friends"));
        }
        map.put("4", SchooxUtils.translate("Only Me"));

        return  map;
    }

    private void setupRecyclerView() {
        settingsAdapter = new SettingsAdapter();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        binding.list.setLayoutManager(layoutManager);
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        itemDecoration.setDrawable(SchooxUtils.tintDrawable(this, DrawableIds.listDivider, Color.parseColor("#cbced0")));
        binding.list.addItemDecoration(itemDecoration);
        binding.list.setAdapter(settingsAdapter);
    }

    @Override
    public void onItemClick(SettingsItem item) {
        final java.util.Map<String,String> items = buildPrivacyLabels();
        final ArrayList<IconTextItem> options = new ArrayList<>();

        // Each choice carries its label and its key; the key is what onActionSelected later
        // receives as action.
        for(String key : items.keySet()) {
            options.add(new IconTextItem(items.get(key), key));
        }

        // The tapped row's id travels as the sheet's data, so onActionSelected knows which setting
        // the choice belongs to.
        showBottomSheet(ActionsBottomSheet.newInstanceWithData(options, item.id));
    }

    @Override
    public void onActionSelected(String action, Serializable data) {
        // data is the row id set in onItemClick, the option id written as a decimal string, which
        // is why it is parsed back to a long.
        final String settingId = (String) data;
        // The list is not changed here; it changes only when the save broadcast arrives.
        viewModel.updateSetting(state.user.getAcademyId(), Long.parseLong(settingId), action);
    }

    private void observeUpdates() {
        // The observer does nothing, but observing is still needed. The view model's switchMap
        // only subscribes to its source while result has an active observer, so without this no
        // save would be started.
        viewModel.getResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
            }
        });
    }

    // Updates the shown value once a setting has been saved
    private BroadcastReceiver settingUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives 0.
            final long id = intent.getLongExtra("settingId", 0);
            final String value = intent.getStringExtra("value");
            // The option's value is the chosen key, which buildSettingItems looks up in the label
            // map.
            final List<SettingsGroup.SettingOption> settings = state.getSettings().getSettings();

            // Stops at the first option whose id matches. If none matches, the list is still
            // rebuilt, unchanged.
            for(int i = 0; i < settings.size(); i++) {
                if(settings.get(i).getId() == id) {
                    settings.get(i).setValue(value);
                    break;
                }
            }

            settingsAdapter.setItems(buildSettingItems(state.getSettings()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved bundle takes precedence over the intent, so values changed since launch
        // survive recreation. One of the two must contain the state, because nothing below checks
        // for null.
        state = (PermissionListState) (savedInstanceState == null ? getIntent().getSerializableExtra("state") :
                savedInstanceState.getSerializable("state"));
        viewModel = ViewModelProviders.of(this).get(PermissionListViewModel.class);
        binding = (OnboardingListBinding3) DataBindingUtil.setContentView(this, LayoutIds.activityPermissionList);
        binding.setLifecycleOwner(this);
        setToolbarTitle(state.getTitle());
        // Must run before the first setItems call, because it creates settingsAdapter.
        setupRecyclerView();
        observeUpdates();
        settingsAdapter.setItems(buildSettingItems(state.getSettings()));

        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        final IntentFilter intentFilter = new IntentFilter("settingUpdated");
        // LocalBroadcastManager delivers only within this app's process.
        manager.registerReceiver(settingUpdateReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        manager.unregisterReceiver(settingUpdateReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
    }

    /**
     * Serializable so it can travel in the intent and the saved bundle. The receiver changes its
     * settings in place, so the copy saved in onSaveInstanceState includes those changes. user has
     * only a setter and is read directly by the activity.
     */
    public static class PermissionListState implements Serializable {
        private String title;
        private String subtitle;
        private Academy user;
        private SettingsGroup settings;
        /**
         * Decides whether the "Friends" choice, key "3", is offered.
         */
        private boolean enabled;

        public SettingsGroup getSettings() {
            return settings;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public void setUser(Academy user) {
            this.user = user;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setSettings(SettingsGroup settings) {
            this.settings = settings;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
