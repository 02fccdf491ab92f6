/*
 * Privacy settings screen for one academy. It receives a SettingsState holding the academy and
 * PrivacySettings, and asks MySettingsViewModel to load settings. Each time settings arrive or
 * change, it rebuilds a flat list of header, link and switch items into a SettingsAdapter. Clicks
 * come back through onItemClick, keyed by each item's string id. They either save a toggle through
 * the view model or open the landing page, password questions, birthdate or permission list
 * screen. Two local broadcast receivers, active between onCreate and onDestroy, update the
 * in-memory blocks when those screens report changes, and the state is serialized across
 * recreation.
 */
package core.schoox.settings.my_settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.transition.TransitionManager;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import core.schoox.Academy;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.binding.OnboardingListBinding3;
import core.schoox.settings.Activity_LandingPage;
import core.schoox.settings.BooleanSetting;
import core.schoox.settings.HeaderSetting;
import core.schoox.settings.LinkSetting;
import core.schoox.settings.SettingsAdapter;
import core.schoox.settings.SettingsItem;
import core.schoox.settings.my_settings.password_recovery_questions.Activity_PasswordRecoveryQuestions;
import core.schoox.settings.permission_list.Activity_PermissionList;
import core.schoox.utils.AnalyticsLogger;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Activity_MySettings extends SchooxActivity implements SettingsItem.ItemListener {
    private OnboardingListBinding3 binding;
    private MySettingsViewModel viewModel;
    /**
     * Holds the academy and the latest PrivacySettings. buildItems and the three lookup helpers
     * read its settings, so settings must be set before they run.
     */
    private SettingsState state;
    private SettingsAdapter adapter;
    /**
     * Handles settingUpdated. It finds the option with the given settingId across all blocks and
     * groups, stores the new string value, then redraws the list. The id must match a loaded
     * option, because the lookup returns null otherwise.
     */
    private BroadcastReceiver settingUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra("settingId", 0);
            String value = intent.getStringExtra("value");
            SettingsGroup.SettingOption option = findSubBlockItem(id);
            option.setValue(value);
            refreshListDelayed(100);
        }
    };

    /**
     * Handles updateBirthdate from the birthdate screen. It converts the long group id to a string
     * to match findSubBlock's comparison, then replaces the group's value. The list is not
     * redrawn, because the birthdate link shows only the group label.
     */
    private BroadcastReceiver birthdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long subBlockId = intent.getLongExtra("subBlockId", 0);
            long value = intent.getLongExtra("value", 0);
            SettingsGroup s = findSubBlock(String.valueOf(subBlockId));
            s.setValue(value);
        }
    };

    /* Search for the block that contains the sub block 'subBlockId' */
    private SettingsBlock findBlockForSubBlock(String subBlockId) {
        // Compares the string form of each group id, so the caller must strip the sub_block:
        // prefix first. Returns the first match in block order, or null when none matches.
        for (SettingsBlock block : state.getSettings().getBlocks()) {
            for (SettingsGroup subBlock : block.getSubBlocks()) {
                if (String.valueOf(subBlock.getId()).equals(subBlockId)) {
                    return block;
                }
            }
        }
        return null;
    }

    /**
     * Walks block, then group, then option, comparing ids as longs. The first match wins, and null
     * means no match.
     */
    private SettingsGroup.SettingOption findSubBlockItem(long id) {
        for (SettingsBlock block : state.getSettings().getBlocks()) {
            for (SettingsGroup subBlock : block.getSubBlocks()) {
                for (SettingsGroup.SettingOption option : subBlock.getSettings()) {
                    if (option.getId() == id) {
                        return option;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same walk and prefix rule as findBlockForSubBlock, but returns the group itself.
     */
    private SettingsGroup findSubBlock(String subBlockId) {
        for (SettingsBlock block : state.getSettings().getBlocks()) {
            for (SettingsGroup subBlock : block.getSubBlocks()) {
                if (String.valueOf(subBlock.getId()).equals(subBlockId)) {
                    return subBlock;
                }
            }
        }
        return null;
    }

    /**
     * The ids given here drive onItemClick. The fixed ids are 6, 13 and 14, and each group gets
     * sub_block: plus its id. Headers get id -2 or block: plus the block id, with a null listener.
     */
    private List<SettingsItem> buildItems(PrivacySettings s) {
        List<SettingsItem> res = new ArrayList<>();

        // Show the landing page settings only if user belongs to more than one academy
        if (Application_Schoox.getInstance().getAcademies().size() > 1) {
            res.add(new HeaderSetting("-2", SchooxUtils.translate("Change Landing Page"), null, null));
            res.add(new LinkSetting("6", SchooxUtils.translate("Choose your default Academy"), null, this));
        }

        for (SettingsBlock block : s.getBlocks()) {
            // A label of the form title:subtitle splits into a header title and subtitle. For
            // example, "Profile : Who sees it" gives "Profile" and "Who sees it". A label with no
            // colon has no subtitle, and text after a second colon is dropped.
            String[] toks = block.getLabel().split(":");
            for (int i = 0; i < toks.length; i++) {
                toks[i] = toks[i].trim();
            }
            String blockTitle = toks[0];
            String blockSubtitle = toks.length > 1 ? toks[1] : null;
            res.add(new HeaderSetting("block:" + block.getId(), blockTitle, blockSubtitle, null));
            for (SettingsGroup subBlock : block.getSubBlocks()) {
                // The group id is embedded so onItemClick can map the click back. Groups 98 and 99
                // get dedicated screens there.
                LinkSetting ll = new LinkSetting("sub_block:" + subBlock.getId(), subBlock.getLabel(), null, this);
                res.add(ll);
            }
        }

        // Dashboards visibility settings block
        if (s.getDashboardVisibility()) {
            res.add(new HeaderSetting("-2", SchooxUtils.translate("Dashboard Visibility"), null, null));
            // The switch shows the stored isAnonymous value, and a click sends the opposite value.
            res.add(new BooleanSetting("13", SchooxUtils.translate("Hide User's Name in Dashboard Rankings"), null, s.isAnonymous(), this));
        }

        // Leaderboard visibility only in default academy
        if (state.getAcademy().isDefaultAcademy()) {
            res.add(new HeaderSetting("-2", SchooxUtils.translate("Community Leaderboard Visibility"), null, null));
            // Same pattern as the dashboard switch, using the leaderboard flag.
            res.add(new BooleanSetting("14", SchooxUtils.translate("Participate in Schoox Community Leaderboards"), null, s.isLeaderboard(), this));
        }
        return res;
    }

    /**
     * Vertical list with a grey-tinted divider drawable. The adapter starts empty and is filled by
     * refreshListDelayed once settings arrive.
     */
    private void setupRecyclerView() {
        adapter = new SettingsAdapter();
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        binding.list.setLayoutManager(llm);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        int greyColor = Color.parseColor("#cbced0");
        Drawable shape = SchooxUtils.tintDrawable(this, DrawableIds.listDivider, greyColor);
        itemDecoration.setDrawable(shape);
        binding.list.addItemDecoration(itemDecoration);
        binding.list.setAdapter(adapter);
    }

    private void observeViewModel() {
        viewModel.getSavingState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean state) {
                // A null state is ignored. true shows the progress bar and false removes it, and
                // the change is animated by the delayed transition on the container.
                if (state == null) return;
                TransitionManager.beginDelayedTransition(binding.container);
                binding.progressBar.setVisibility(state ? View.VISIBLE : View.GONE);
            }
        });

        viewModel.getPrivacySettings().observe(this, new Observer<PrivacySettings>() {
            @Override
            public void onChanged(PrivacySettings s) {
                // Each new settings object replaces the one in state, so later toggles, lookups
                // and receivers act on it.
                if (s == null) return;
                state.setSettings(s);
                refreshListDelayed(100);
            }
        });

        viewModel.getAnonymousSaved().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean anonymous) {
                // Assumes settings were loaded first; the value is the server-confirmed state, null
                // when the save failed, and the redraw then shows the saved state again.
                if (anonymous != null) state.getSettings().setAnonymous(anonymous);
                refreshListDelayed(100);
            }
        });

        viewModel.getLeaderboardSaved().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean leaderboard) {
                // Same handling as the anonymous switch: a confirmed value is stored, and null
                // redraws the unchanged state.
                if (leaderboard != null) state.getSettings().setLeaderboard(leaderboard);
                refreshListDelayed(100);
            }
        });
    }

    /**
     * new Handler() binds to the calling thread's looper. Every caller here runs on the main
     * thread, so the runnable already runs there and runOnUiThread executes it at once. The list
     * is built from state.settings when the delay ends, so several calls within 100 ms all show
     * the latest settings.
     */
    private void refreshListDelayed(int delay) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Activity_MySettings.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(buildItems(state.settings));
                    }
                });
            }
        }, delay);
    }

    @Override
    public void onItemClick(SettingsItem item) {
        switch (item.id) {
            case "13":
                BooleanSetting anonymousSetting = (BooleanSetting) item;
                // Sends the opposite of the shown checked state as text, so checked true sends
                // "false". The state changes only when getAnonymousSaved reports back.
                viewModel.saveAnonymous(state.getAcademy().getAcademyId(), anonymousSetting.checked ? "false" : "true");
                break;
            case "14":
                BooleanSetting leaderboardSetting = (BooleanSetting) item;
                // Same rule for the leaderboard: the request carries the inverted checked value as
                // "true" or "false".
                viewModel.saveLeaderboard(state.getAcademy().getAcademyId(), leaderboardSetting.checked ? "false" : "true");
                break;
            case "6":
                startActivity(new Intent(this, Activity_LandingPage.class));
                break;
            // Group 98 opens the password recovery questions screen with no extras.
            case "sub_block:98":
                startActivity(new Intent(this, Activity_PasswordRecoveryQuestions.class));
                break;
            case "sub_block:99":
                // Passes the whole serialized group so the birthdate screen can show and change
                // its value. That screen reports back through the updateBirthdate broadcast.
                SettingsGroup subBlock = findSubBlock(item.id.replace("sub_block:", ""));
                Intent intent = new Intent(this, Activity_ChangeBirthdate.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("subBlock", subBlock);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // Any other id is treated as sub_block: plus a group id that belongs to a loaded
            // block. The block label is split the same way as in buildItems.
            default:
                String subBlockId = item.id.replace("sub_block:", "");
                SettingsBlock block = findBlockForSubBlock(subBlockId);
                String[] toks = block.getLabel().split(":");
                for (int i = 0; i < toks.length; i++) {
                    toks[i] = toks[i].trim();
                }
                String title = toks[0];
                String subtitle = toks.length > 1 ? toks[1] : null;
                Activity_PermissionList.PermissionListState permissionsState = new Activity_PermissionList.PermissionListState();
                permissionsState.setUser(state.academy);
                permissionsState.setSettings(findSubBlock(subBlockId));
                permissionsState.setTitle(title);
                permissionsState.setSubtitle(subtitle);
                // The permission list gets the academy, the group and the label parts, plus
                // whether the friend column is shown, taken from the loaded settings.
                permissionsState.setEnabled(state.settings.isShowFriendColumn());
                Intent permissionsIntent = new Intent(this, Activity_PermissionList.class);
                permissionsIntent.putExtra("state", permissionsState);
                startActivity(permissionsIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = new Bundle();
        // Logs the screen view under the my_settings name before any setup.
        bundle.putString("selected_screen", "my_settings");
        AnalyticsLogger.logEvent("pathway_screen", bundle);

        // First launch takes state from the intent. After recreation, the saved copy also carries
        // settings changed by toggles and broadcasts.
        if (savedInstanceState == null) {
            state = (SettingsState) getIntent().getSerializableExtra("state");
        } else {
            state = (SettingsState) savedInstanceState.getSerializable("state");
        }

        viewModel = ViewModelProviders.of(this).get(MySettingsViewModel.class);
        binding = (OnboardingListBinding3) DataBindingUtil.setContentView(this, LayoutIds.activityMySettings);
        binding.setLifecycleOwner(this);
        setToolbarTitle(SchooxUtils.translate("My Privacy Settings"));
        setupRecyclerView();
        observeViewModel();
        // The observers are attached before loading starts. The loaded settings arrive through
        // getPrivacySettings, which stores them and redraws the list.
        viewModel.loadSettings(state.getAcademy().getAcademyId());
        // Both receivers stay registered until onDestroy, so they still act while the birthdate or
        // permission screen is on top.
        LocalBroadcastManager.getInstance(this).registerReceiver(settingUpdateReceiver, new IntentFilter("settingUpdated"));
        LocalBroadcastManager.getInstance(this).registerReceiver(birthdateReceiver, new IntentFilter("updateBirthdate"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serializes the academy and the latest settings under the same state key that onCreate
        // reads back.
        outState.putSerializable("state", state);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(birthdateReceiver);
    }

    /**
     * Carried in the intent extra and the saved bundle under the key state, so Academy and
     * PrivacySettings must also be serializable.
     */
    public static class SettingsState implements Serializable {
        private Academy academy;
        private PrivacySettings settings;

        public Academy getAcademy() {
            return academy;
        }

        public PrivacySettings getSettings() {
            return settings;
        }

        public void setAcademy(Academy academy) {
            this.academy = academy;
        }

        public void setSettings(PrivacySettings settings) {
            this.settings = settings;
        }
    }
}
