package core.schoox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Adapter for the navigation drawer. The visible rows are rebuilt from scratch by buildMenuItems
 * on every refresh and diffed against the previous list, so row state lives in expandedIds and
 * selectedItemId rather than in the rows.
 */
public class NavigationMenuAdapter extends RecyclerView.Adapter<NavigationMenuAdapter.BaseViewHolder> {
    private final String userName;
    private final String userPhotoUrl;
    private final String userEmail;
    private final Academy session;
    private final boolean offlineEnabled;
    private final MenuListener listener;
    private List<MenuEntry> items = new ArrayList<>();
    private ArrayList<Integer> expandedIds = new ArrayList<>();
    private int selectedItemId;

    private static final Map<Integer, Integer> parentIdByItem = new HashMap<>();

    /**
     * The expandedIds list is kept as given, not copied, so toggles made here show up in the
     * caller's list. Selection is applied before the first build so that the selected item's
     * parent section starts out expanded.
     */
    public NavigationMenuAdapter(String userName, String userPhotoUrl, String userEmail, Academy session, boolean offlineEnabled, int selectedItemId, MenuListener listener, ArrayList<Integer> expandedIds) {
        this.userName = userName;
        this.userPhotoUrl = userPhotoUrl;
        this.userEmail = userEmail;
        this.session = session;
        this.offlineEnabled = offlineEnabled;
        this.listener = listener;
        this.expandedIds = expandedIds;
        this.setSelectedId(selectedItemId, true);
        this.refreshItems();
    }

    /**
     * Every state in this list maps to the same row background color, so an action button looks
     * the same whether pressed or idle; only its text color (buildButtonTextColors) marks
     * selection.
     */
    private StateListDrawable buildButtonBackground(Academy session) {
        int[][] states = new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{-android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_single}};
        int[] colors = new int[]{Color.parseColor(session.getBgColorRow()), Color.parseColor(session.getBgColorRow()),
                Color.parseColor(session.getBgColorRow()), Color.parseColor(session.getBgColorRow()), Color.parseColor(session.getBgColorRow())};
        StateListDrawable drawable = new StateListDrawable();
        for (int i = 0; i < states.length; i++) {
            drawable.addState(states[i], new ColorDrawable(colors[i]));
        }
        return drawable;
    }

    /**
     * StateListDrawable picks the first state set that matches, so order matters. Pressed or
     * selected rows get the row color, and any other row gets the section color. Moving the plain
     * enabled entry earlier would hide the selected look.
     */
    private StateListDrawable buildRowBackground(Academy session) {
        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed, android.R.attr.state_selected}, new int[]{android.R.attr.state_selected},
                new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled}, new int[]{-android.R.attr.state_enabled}};
        int[] colors = new int[]{Color.parseColor(session.getBgColorRow()),Color.parseColor(session.getBgColorRow()),
                Color.parseColor(session.getBgColorRow()),Color.parseColor(session.getBgColorSection()),
                Color.parseColor(session.getBgColorSection())};
        StateListDrawable drawable = new StateListDrawable();
        for (int i = 0; i < states.length; i++) {
            drawable.addState(states[i], new ColorDrawable(colors[i]));
        }
        return drawable;
    }

    /**
     * Builds the flat row list in display order. A child row appears only when its section id (1 =
     * profile header, 10 = Training, 34 = Goals) is in expandedIds, and each row's id must stay
     * unique for the diff and for selection to work.
     */
    private List<MenuEntry> buildMenuItems(List<Integer> expandedIds) {
        List<MenuEntry> items = new ArrayList<>();
        boolean profileExpanded = expandedIds.contains(1);
        items.add(new HeaderRow(1, this.userName, this.userPhotoUrl, profileExpanded, this.userEmail));
        if (profileExpanded) {
            if (this.session.getShowGoToProfile()) {
                items.add(new MenuItem2(2, UiUtils.translate("My Profile"), true, 0));
            }
            if (this.session.getHasMyCertificates()) {
                items.add(new MenuItem2(33, UiUtils.translate("My Certificates"), false, 0));
            }
            if (this.session.getHasLeaderboard()) {
                items.add(new MenuItem2(3, this.session.isDefaultAcademy() ? UiUtils.translate("My Ranking") : UiUtils.translate("Leaderboard"), false, 0));
            }
            if (this.session.getHasSelfAssessment()) {
                items.add(new MenuItem2(4, UiUtils.translate("Self-Assessments"), false, 0));
            }
            if (this.session.getHasMyDashboard()) {
                items.add(new MenuItem2(39, UiUtils.translate("My Dashboard"), false, 0));
            }
            if (this.session.getHasMyOnboarding()) {
                items.add(new MenuItem2(40, UiUtils.translate("My Onboarding"), false, 0));
            }
            if (this.session.getHasInbox()) {
                items.add(new MenuItem2(5, UiUtils.translate("Inbox"), false, this.session.getHasUnreadInbox() ? 1 : 0));
            }
            if (this.session.getShowFriendships()) {
                items.add(new MenuItem2(6, UiUtils.translate("Friend Requests"), false, this.session.getHasPendingFriendRequests() ? 1 : 0));
            }
            items.add(new MenuItem2(7, UiUtils.translate("Select Language"), false, 0));
            items.add(new MenuItem2(32, UiUtils.translate("My Settings"), false, 0));
            // Sign out is the only profile child created with a divider, which closes off the
            // profile block.
            items.add(new MenuItem2(8, UiUtils.translate("Sign out"), false, 0, true));
        }
        if (this.session.getShowAcademyLogoCell()) {
            items.add(new ProfileRow(9, this.session.getAcademyName(), this.session.getLogo(), this.session.getCanChangeAcademy()));
        }
        if (this.session.getHasHomePage()) {
            items.add(new LinkItem(27, UiUtils.translate("Home"), DrawableIds.iconHome, false, false, 0));
        }
        // Stays 0 unless Announcements is shown; otherwise it holds the position just after the
        // Announcements row. A value of 0 therefore means there is no slot to insert Content into.
        int announcementInsertIndex = 0;
        if (this.session.getCanAccessAnnouncements()) {
            int badgeType = 0;
            if (this.session.getHasImportantAnnouncements()) {
                badgeType = 2;
            } else if (this.session.getHasAnnouncements()) {
                badgeType = 1;
            }
            items.add(new LinkItem(26, UiUtils.translate("Announcements"), DrawableIds.iconAnnouncements, false, false, badgeType));
            announcementInsertIndex = items.size();
        }
        boolean trainingExpanded = expandedIds.contains(10);
        // When non-corporate courses are on, Training is replaced by one flat link (id 13) and
        // none of the Training children are built. The getHasNonCorpCourses check inside the else
        // branch is therefore always false there, and only getHasTraining decides.
        if (this.session.getHasNonCorpCourses()) {
            items.add(new LinkItem(13, UiUtils.translate("Non Corporate Courses"), DrawableIds.iconTraining, false, false, 0));
        } else {
            items.add(new LinkItem(10, UiUtils.translate("Training"), DrawableIds.iconTraining, true, trainingExpanded, 0));
            if (trainingExpanded) {
                if (!TextUtils.isEmpty(this.session.getCustomTrainingLabel())) {
                    items.add(new MenuItem2(24, this.session.getCustomTrainingLabel(), true, 0));
                }
                if (this.session.getHasTraining()) {
                    items.add(new MenuItem2(11, UiUtils.translate("My Training"), true, 0));
                }
                if (this.session.getHasNonCorpCourses() || this.session.getHasTraining()) {
                    if (this.session.getHasAllCourses()) {
                        items.add(new MenuItem2(12, UiUtils.translate("Courses"), false, 0));
                    }
                    if (this.session.getHasCurricula()) {
                        items.add(new MenuItem2(14, UiUtils.translate("Curricula"), false, 0));
                    }
                    if (this.session.getHasEvents()) {
                        items.add(new MenuItem2(15, UiUtils.translate("Events"), false, 0));
                    }
                    items.add(new MenuItem2(41, UiUtils.translate("On the Job Training"), false, 0));
                    if (this.offlineEnabled) {
                        items.add(new MenuItem2(16, UiUtils.translate("Available Offline"), false, 0));
                    }
                    if (this.session.getHasCareerPaths()) {
                        items.add(new MenuItem2(25, UiUtils.translate("Career Paths"), false, 0));
                    }
                }
            }
        }
        // Marks the last row of the Training block as a divider row. If that row is a LinkItem
        // (collapsed or flat Training), no divider is set, because only MenuItem2 draws one. The
        // list is never empty at this point, since a Training or non-corporate row was just added.
        MenuEntry trainingEntry = items.get(items.size() - 1);
        if (trainingEntry instanceof MenuItem2) {
            ((MenuItem2) trainingEntry).showDivider = true;
        }
        if (this.session.getHasLibrary()) {
            LinkItem libraryItem = new LinkItem(17, UiUtils.translate("Content"), DrawableIds.iconContent, false, false, 0);
            // For brand index 6, Content goes directly after Announcements instead of after the
            // Training block.
            boolean insertAtTop = UiUtils.getBrandIndex(Application_Schoox.getInstance()) == 6 && announcementInsertIndex > 0;
            if (insertAtTop) {
                items.add(announcementInsertIndex, libraryItem);
            } else {
                items.add(libraryItem);
            }
        }
        if (this.session.getHasWall()) {
            items.add(new LinkItem(18, UiUtils.translate("Wall"), DrawableIds.iconWall, false, false, 0));
        }
        if (this.session.getHasGroups()) {
            items.add(new LinkItem(20, UiUtils.translate("Groups"), DrawableIds.iconGroups, false, false, 0));
        }
        if (this.session.getHasPolls()) {
            items.add(new LinkItem(22, UiUtils.translate("Polls"), DrawableIds.iconPolls, false, false, 0));
        }
        boolean goalsExpanded = expandedIds.contains(34);
        // Goals is never shown for brand index 5, whatever the session flags say.
        if (this.session.getHasGoals() && UiUtils.getBrandIndex(Application_Schoox.getInstance()) != 5) {
            items.add(new LinkItem(34, UiUtils.translate("Goals"), DrawableIds.iconGoals, true, goalsExpanded, 0));
            if (goalsExpanded) {
                if (this.session.getHasMyGoals()) {
                    items.add(new MenuItem2(35, UiUtils.translate("My Goals"), true, 0));
                }
                if (this.session.getHasTeamGoals()) {
                    items.add(new MenuItem2(36, UiUtils.translate("Teams Goals"), true, 0));
                }
                if (this.session.getHasOrganizationalGoals()) {
                    items.add(new MenuItem2(37, UiUtils.translate("Organizational Goals"), true, 0));
                }
            }
        }
        if (this.session.getHasAdministrationMenu()) {
            items.add(new LinkItem(31, this.session.getAdministrationLabel(), DrawableIds.iconAdministration, false, false, 0));
        }
        return items;
    }

    /**
     * ColorStateList also matches the first state that fits: pressed, checked, focused or selected
     * use the selected text color, and plain enabled uses the normal color. The enabled entry has
     * to stay last.
     */
    private ColorStateList buildButtonTextColors(Academy session) {
        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_focused}, new int[]{android.R.attr.state_selected}, new int[]{android.R.attr.state_enabled}};
        int[] colors = new int[]{Color.parseColor(session.getSelectedTextColorRow()), Color.parseColor(session.getSelectedTextColorRow()),
                Color.parseColor(session.getSelectedTextColorRow()), Color.parseColor(session.getSelectedTextColorRow()),
                Color.parseColor(session.getTextColorRow())};
        return new ColorStateList(states, colors);
    }

    /**
     * Same state order as buildButtonTextColors, but with the section text colors used by link
     * rows and the header.
     */
    private ColorStateList buildRowTextColors(Academy session) {
        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_focused}, new int[]{android.R.attr.state_selected}, new int[]{android.R.attr.state_enabled}};
        int[] colors = new int[]{Color.parseColor(session.getSelectedTextColorSection()), Color.parseColor(session.getSelectedTextColorSection()),
                Color.parseColor(session.getSelectedTextColorSection()), Color.parseColor(session.getSelectedTextColorSection()),
                Color.parseColor(session.getTextColorSection())};
        return new ColorStateList(states, colors);
    }

    /**
     * Returns the live list rather than a copy, so a caller can save the expanded sections and
     * pass them back to a new adapter.
     */
    public ArrayList<Integer> getExpandedIds() {
        return this.expandedIds;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        viewHolder.bind(this.items.get(position));
    }

    /**
     * View type numbers must match getItemViewType: 2 action, 1 section link, 3 academy profile,
     * and anything else is the user header.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 2) {
            return new ActionViewHolder(inflater.inflate(LayoutIds.layoutAction, parent, false));
        } else if (viewType == 1) {
            return new SectionViewHolder(inflater.inflate(LayoutIds.layoutSection, parent, false));
        } else if (viewType == 3) {
            return new ProfileViewHolder(inflater.inflate(LayoutIds.layoutProfile, parent, false));
        }
        return new HeaderViewHolder(inflater.inflate(LayoutIds.layoutHeader, parent, false));
    }

    public void refreshItems() {
        // subList gives a view backed by the current list. This is enough here only because items
        // is replaced, never changed in place, before the diff result is dispatched.
        List<MenuEntry> oldItems = this.items.subList(0, this.items.size());
        List<MenuEntry> newItems = this.buildMenuItems(this.expandedIds);
        for (MenuEntry item : newItems) {
            // Selection is stored on each new entry and is part of its hashCode, so changing the
            // selection makes the old and new rows differ and they are rebound.
            item.selected = item.id == this.selectedItemId;
        }
        MenuDiffCallback diffCallback = new MenuDiffCallback(oldItems, newItems);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        // The new list must be installed before dispatching, because the dispatched notifications
        // make RecyclerView read getItemCount and bind from this.items.
        this.items = newItems;
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Drops the previously selected id from expandedIds (this only matters when that id is itself
     * a section, such as 34) and optionally expands the section holding the new one. Pass -1 for
     * no selection. The rows are not rebuilt here; call refreshItems for that.
     */
    public void setSelectedId(int selectedId, boolean expandParent) {
        int previousSelectedId = this.selectedItemId;
        this.selectedItemId = selectedId;
        this.expandedIds.remove(Integer.valueOf(previousSelectedId));
        if (selectedId != -1 && expandParent) {
            Integer parentId = parentIdByItem.get(this.selectedItemId);
            if (parentId != null && !this.expandedIds.contains(parentId)) {
                this.expandedIds.add(parentId);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MenuEntry item = this.items.get(position);
        if (item instanceof MenuItem2) {
            return 2;
        } else if (item instanceof LinkItem) {
            return 1;
        } else if (item instanceof ProfileRow) {
            return 3;
        }
        return 0;
    }

    // Maps a menu item id to the id of the expandable section that contains it.
    static {
        parentIdByItem.put(2, 1);
        parentIdByItem.put(33, 1);
        parentIdByItem.put(3, 1);
        parentIdByItem.put(4, 1);
        parentIdByItem.put(5, 1);
        parentIdByItem.put(6, 1);
        parentIdByItem.put(7, 1);
        parentIdByItem.put(32, 1);
        parentIdByItem.put(8, 1);
        parentIdByItem.put(39, 1);
        parentIdByItem.put(40, 1);
        parentIdByItem.put(11, 10);
        parentIdByItem.put(12, 10);
        parentIdByItem.put(13, 10);
        parentIdByItem.put(14, 10);
        parentIdByItem.put(15, 10);
        parentIdByItem.put(41, 10);
        parentIdByItem.put(16, 10);
        parentIdByItem.put(25, 10);
        parentIdByItem.put(34, 34);
        parentIdByItem.put(35, 34);
        parentIdByItem.put(36, 34);
        parentIdByItem.put(37, 34);
    }

    static class MenuItem2 extends MenuEntry {
        final boolean clickable;
        boolean showDivider;

        public MenuItem2(int id, String title, boolean clickable, int badgeType) {
            super(id, title, badgeType);
            this.clickable = clickable;
        }

        /**
         * The hash also serves as the content comparison in MenuDiffCallback. showDivider is left out, so
         * changing only the divider does not make a row look different to the diff.
         */
        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{this.id, this.title, this.selected, this.badgeType, this.clickable});
        }

        public MenuItem2(int id, String title, boolean clickable, int badgeType, boolean showDivider) {
            super(id, title, badgeType);
            this.clickable = clickable;
            this.showDivider = showDivider;
        }
    }

    static class ProfileRow extends MenuEntry {
        final String imageUrl;
        final boolean showChangeButton;

        public ProfileRow(int id, String title, String imageUrl, boolean showChangeButton) {
            super(id, title, 0);
            this.imageUrl = imageUrl;
            this.showChangeButton = showChangeButton;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{this.id, this.title, this.selected, this.badgeType, this.imageUrl});
        }
    }

    /**
     * The user row at the top. Its expanded flag is part of the hash so that the arrow is redrawn
     * when the profile block opens or closes.
     */
    static class HeaderRow extends MenuEntry {
        final boolean expanded;
        final String photoUrl;
        final String email;

        HeaderRow(int id, String title, String photoUrl, boolean expanded, String email) {
            super(id, 0);
            this.title = title;
            this.label = title;
            this.badgeType = 0;
            this.photoUrl = photoUrl;
            this.expanded = expanded;
            this.email = email;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{this.id, this.title, this.selected, this.badgeType, this.photoUrl, this.expanded, this.email});
        }
    }

    static class LinkItem extends MenuEntry {
        final int iconRes;
        final boolean expandable;
        final boolean expanded;

        public LinkItem(int id, String title, int iconRes, boolean expandable, boolean expanded, int badgeType) {
            super(id, title, badgeType);
            this.iconRes = iconRes;
            this.expandable = expandable;
            this.expanded = expanded;
            this.badgeType = badgeType;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{this.id, this.title, this.selected, this.badgeType, this.iconRes, this.expandable, this.expanded});
        }
    }

    static class MenuEntry {
        final int id;
        String title;
        String label;
        int badgeType;
        boolean selected;

        public MenuEntry(int id, int badgeType) {
            this.id = id;
            this.badgeType = badgeType;
        }

        public MenuEntry(int id, String title, int badgeType) {
            this.id = id;
            this.title = title;
            this.label = title;
            this.badgeType = badgeType;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{this.id, this.title, this.selected, this.badgeType});
        }
    }

    class ProfileViewHolder extends NavigationMenuAdapter.BaseViewHolder<ProfileRow> {
        ImageView photoView;
        RelativeLayout profileContainer;
        TextView titleView;
        TextView changeButton;

        ProfileViewHolder(View itemView) {
            super(itemView);
            this.photoView = (ImageView) itemView.findViewById(ViewIds.photo);
            this.profileContainer = (RelativeLayout) itemView.findViewById(ViewIds.profileContainer);
            this.titleView = (TextView) itemView.findViewById(ViewIds.title);
            this.changeButton = (TextView) itemView.findViewById(ViewIds.change);
            this.profileContainer.setBackground(NavigationMenuAdapter.this.buildRowBackground(NavigationMenuAdapter.this.session));
            this.titleView.setTextColor(Color.parseColor(NavigationMenuAdapter.this.session.getTextColorSection()));
            this.changeButton.setTextColor(Color.parseColor(NavigationMenuAdapter.this.session.getTextColorSection()));
            this.changeButton.setText(UiUtils.translate("Change"));
        }

        /**
         * The logo comes from the session rather than from item.imageUrl. The Change button is
         * made INVISIBLE rather than GONE so it still takes up its space in the layout.
         */
        @Override
        void bind(ProfileRow item) {
            Context context = this.itemView.getContext();
            this.titleView.setText(item.title);
            this.changeButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationMenuAdapter.this.listener.onChangeClicked();
                }
            });
            this.changeButton.setVisibility(item.showChangeButton ? View.VISIBLE : View.INVISIBLE);
            Picasso.get().load(NavigationMenuAdapter.this.session.getLogo())
                    .placeholder(DrawableIds.placeholder).error(DrawableIds.placeholder)
                    .into(this.photoView);
        }
    }

    class ActionViewHolder extends NavigationMenuAdapter.BaseViewHolder<MenuItem2> {
        Button actionButton;
        TextView badgeView;
        View dividerView;

        ActionViewHolder(View itemView) {
            super(itemView);
            this.actionButton = (Button) itemView.findViewById(ViewIds.action);
            this.badgeView = (TextView) itemView.findViewById(ViewIds.badge);
            this.dividerView = itemView.findViewById(ViewIds.divider);
            this.actionButton.setBackground(NavigationMenuAdapter.this.buildButtonBackground(NavigationMenuAdapter.this.session));
            this.actionButton.setTextColor(NavigationMenuAdapter.this.buildButtonTextColors(NavigationMenuAdapter.this.session));
            this.badgeView.setText(UiUtils.translate("new"));
        }

        /**
         * Tapping a child row records the selection and then reports it, so a listener that only
         * starts another screen can set the selection back. No refresh is triggered, so the
         * highlight follows only on the next rebuild.
         */
        @Override
        void bind(MenuItem2 item) {
            this.actionButton.setText(item.title);
            this.actionButton.setSelected(NavigationMenuAdapter.this.selectedItemId == item.id);
            this.actionButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationMenuAdapter.this.selectedItemId = item.id;
                    NavigationMenuAdapter.this.listener.onItemSelected(item.id, item.label);
                }
            });
            this.badgeView.setVisibility(item.badgeType == 0 ? View.GONE : View.VISIBLE);
            this.dividerView.setVisibility(!item.showDivider ? View.GONE : View.VISIBLE);
        }
    }

    class HeaderViewHolder extends NavigationMenuAdapter.BaseViewHolder<HeaderRow> {
        RelativeLayout rowContainer;
        RoundedImageView avatarView;
        TextView nameView;
        TextView emailView;
        ImageView logoView;
        TextView zoneView;
        ImageView iconView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            this.rowContainer = (RelativeLayout) itemView.findViewById(ViewIds.rowContainer);
            this.avatarView = (RoundedImageView) itemView.findViewById(ViewIds.avatar);
            this.nameView = (TextView) itemView.findViewById(ViewIds.name);
            this.emailView = (TextView) itemView.findViewById(ViewIds.email);
            this.logoView = (ImageView) itemView.findViewById(ViewIds.logo);
            this.zoneView = (TextView) itemView.findViewById(ViewIds.zone);
            this.iconView = (ImageView) itemView.findViewById(ViewIds.icon);
            this.rowContainer.setBackground(NavigationMenuAdapter.this.buildRowBackground(NavigationMenuAdapter.this.session));
            this.nameView.setTextColor(NavigationMenuAdapter.this.buildRowTextColors(NavigationMenuAdapter.this.session));
            this.emailView.setTextColor(NavigationMenuAdapter.this.buildRowTextColors(NavigationMenuAdapter.this.session));
            this.zoneView.setTextColor(NavigationMenuAdapter.this.buildRowTextColors(NavigationMenuAdapter.this.session));
            this.iconView.setImageDrawable(UiUtils.tintDrawableList(itemView.getContext(), DrawableIds.iconTimeZone, NavigationMenuAdapter.this.buildRowTextColors(NavigationMenuAdapter.this.session)));
        }

        @Override
        void bind(HeaderRow item) {
            Context context = this.itemView.getContext();
            Drawable drawable = UiUtils.tintDrawable(context, !item.expanded ? DrawableIds.iconCollapsed : DrawableIds.iconExpanded, Color.parseColor(NavigationMenuAdapter.this.session.getTextColorSection()));
            this.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,drawable,null);
            this.nameView.setText(item.title);
            this.emailView.setText(item.email);
            TimeZone timezone = TimeZone.getDefault();
            // Shows the device's default zone as its long standard-time name followed by the zone
            // id.
            this.zoneView.setText(TimeZone.getTimeZone(timezone.getID()).getDisplayName(false, TimeZone.LONG) + ", " + timezone.getID());
            Picasso.get().load(item.photoUrl)
                    .placeholder(DrawableIds.avatarPlaceholder)
                    .error(DrawableIds.avatarPlaceholder)
                    .into(this.avatarView, new Callback() {
                        @Override
                        public void onError(Exception e) {
                            HeaderViewHolder.this.avatarView.setImageResource(DrawableIds.avatarPlaceholder);
                        }

                        @Override
                        public void onSuccess() {
                            // Runs after a successful load. The drawable is then made circular,
                            // which sets the corner radius to half the smaller side.
                            Bitmap imageBitmap = ((BitmapDrawable) HeaderViewHolder.this.avatarView.getDrawable()).getBitmap();
                            RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(HeaderViewHolder.this.itemView.getResources(), imageBitmap);
                            rounded.setCircular(true);
                            HeaderViewHolder.this.avatarView.setImageDrawable(rounded);
                        }
                    });
            this.rowContainer.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the profile section. Its children are built or dropped on the next
                    // buildMenuItems call.
                    if (item.expanded) {
                        NavigationMenuAdapter.this.expandedIds.remove(Integer.valueOf(item.id));
                    } else {
                        NavigationMenuAdapter.this.expandedIds.add(Integer.valueOf(item.id));
                    }
                    NavigationMenuAdapter.this.refreshItems();
                }
            });
            this.itemView.getContext();
            if (!NavigationMenuAdapter.this.session.isDefaultAcademy() && NavigationMenuAdapter.this.session.isCoverVisible()) {
                if (TextUtils.isEmpty(NavigationMenuAdapter.this.session.getCover())) {
                    this.logoView.setBackgroundResource(DrawableIds.logoPlaceholder);
                } else {
                    Picasso.get().load(NavigationMenuAdapter.this.session.getCover())
                            .into(this.logoView);
                }
            }
        }
    }

    class SectionViewHolder extends NavigationMenuAdapter.BaseViewHolder<LinkItem> {
        Button actionButton;
        View indicatorView;

        SectionViewHolder(View itemView) {
            super(itemView);
            this.actionButton = (Button) itemView.findViewById(ViewIds.action);
            this.indicatorView = itemView.findViewById(ViewIds.indicator);
            this.actionButton.setBackground(NavigationMenuAdapter.this.buildRowBackground(NavigationMenuAdapter.this.session));
            this.actionButton.setTextColor(NavigationMenuAdapter.this.buildRowTextColors(NavigationMenuAdapter.this.session));
        }

        @Override
        void bind(LinkItem item) {
            Context context = this.itemView.getContext();
            Drawable leftIcon = UiUtils.tintDrawableList(context, item.iconRes, NavigationMenuAdapter.this.buildRowTextColors(NavigationMenuAdapter.this.session));
            ContextCompat.getDrawable(context, item.iconRes);
            Drawable rightIcon = null;
            if (item.expandable) {
                int arrowDrawable;
                if (!item.expanded) {
                    arrowDrawable = DrawableIds.iconCollapsed;
                } else {
                    arrowDrawable = DrawableIds.iconExpanded;
                }
                rightIcon = UiUtils.tintDrawable(context, arrowDrawable, Color.parseColor(NavigationMenuAdapter.this.session.getTextColorSection()));
            }
            // Relative and absolute compound drawables are kept separately, so the absolute ones
            // are cleared first so that leftovers from a recycled view do not show.
            this.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            this.actionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(leftIcon, null,rightIcon,null);
            this.actionButton.setText(item.title);
            this.actionButton.setSelected(item.selected);
            this.actionButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An expandable row only toggles its section and is never reported as
                    // selected. Every other row is reported to the listener and becomes the
                    // selection, and a refresh follows in both cases.
                    if (item.expandable) {
                        if (NavigationMenuAdapter.this.expandedIds.contains(item.id)) {
                            NavigationMenuAdapter.this.expandedIds.remove(Integer.valueOf(item.id));
                        } else {
                            NavigationMenuAdapter.this.expandedIds.add(Integer.valueOf(item.id));
                        }
                    } else {
                        NavigationMenuAdapter.this.listener.onItemSelected(item.id, item.label);
                        NavigationMenuAdapter.this.selectedItemId = item.id;
                    }
                    NavigationMenuAdapter.this.refreshItems();
                }
            });

            // Badge type 1 uses the primary color and any other non-zero type uses the secondary
            // one; Announcements uses 2 when there are important announcements.
            if (item.badgeType == 0) {
                this.indicatorView.setVisibility(View.INVISIBLE);
            } else {
                this.indicatorView.setVisibility(View.VISIBLE);
                this.indicatorView.setBackground(UiUtils.tintDrawable(this.itemView.getContext(), DrawableIds.indicator,
                        ContextCompat.getColor(this.itemView.getContext(),
                                item.badgeType == 1 ? ColorIds.badgePrimary : ColorIds.badgeSecondary)));
            }
        }
    }

    /**
     * Every holder binds one MenuEntry subtype; onBindViewHolder relies on the view type to pair
     * each row with the right holder.
     */
    class BaseViewHolder<D extends MenuEntry> extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        void bind(D data) {
        }
    }

    public class MenuDiffCallback extends DiffUtil.Callback {
        private final List<MenuEntry> oldItems;
        private final List<MenuEntry> newItems;

        MenuDiffCallback(List<MenuEntry> oldItems, List<MenuEntry> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        /**
         * Two rows have the same contents only when their hashes are equal, and because
         * selection and title are part of the hash, a change in either rebinds the row.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return this.oldItems.get(oldItemPosition).hashCode() == this.newItems.get(newItemPosition).hashCode();
        }

        /**
         * Two rows are the same item when they have the same id and class.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return this.oldItems.get(oldItemPosition).id == this.newItems.get(newItemPosition).id
                    && this.oldItems.get(oldItemPosition).getClass() == this.newItems.get(newItemPosition).getClass();
        }

        @Override
        public int getNewListSize() {
            return this.newItems.size();
        }

        @Override
        public int getOldListSize() {
            return this.oldItems.size();
        }
    }

    interface MenuListener {
        void onItemSelected(int id, String label);

        void onChangeClicked();
    }
}
