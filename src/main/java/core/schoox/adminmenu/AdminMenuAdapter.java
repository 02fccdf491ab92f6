/*
 * Builds a flat list of section headers and their child entries for a RecyclerView, filtered by
 * the permissions it is given, and turns taps into listener callbacks. rebuildItems reads the
 * permissions and the shared expandedSectionIds list to decide which rows exist. getItemViewType
 * maps SectionItem rows to type 0 and all other rows to type 1, and onCreateViewHolder uses that
 * type to choose a header layout or a text-only layout. Tapping a header reports its id and, if
 * the section is expandable, toggles that id, rebuilds the list and refreshes every row. The
 * listener must be set through setListener before the first tap, because both click handlers call
 * it directly.
 */
package core.schoox.adminmenu;

import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.binding.ImageItemBinding;
import core.schoox.binding.TextOnlyBinding;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class AdminMenuAdapter extends RecyclerView.Adapter<AdminMenuAdapter.BindingHolder> {
    /**
     * Rows in display order; the RecyclerView position is the index into this list, so the order
     * of the add calls in rebuildItems is the order on screen.
     */
    private List<MenuItem2> items = new ArrayList<>();
    private MenuListener listener;
    /**
     * Ids of the sections that are open. rebuildItems reads it to decide whether to emit children,
     * SectionViewHolder.bind reads it to choose the arrow, and header taps toggle it. It lives
     * only as long as this adapter instance.
     */
    private List<Integer> expandedSectionIds = new ArrayList<>();
    /**
     * Fixed for the adapter's lifetime; a new permission set needs a new adapter, which is what
     * the fragment creates on each successful load.
     */
    private final AdminMenuPermissions permissions;

    public AdminMenuAdapter(AdminMenuPermissions permissions) {
        // All sections start expanded
        expandedSectionIds.add(1);
        expandedSectionIds.add(7);
        expandedSectionIds.add(10);
        expandedSectionIds.add(15);

        expandedSectionIds.add(11);
        expandedSectionIds.add(13);

        // The permissions must be assigned before rebuildItems runs, because rebuildItems reads
        // them on its first line of logic.
        this.permissions = permissions;
        rebuildItems();
    }

    /**
     * Clears and refills items in a fixed section order: Metrics, Reporting, Onboarding,
     * Performance Reviews, Credits, Gamification. A header appears only if its top-level flag is
     * true, and its children appear only if the header id is in expandedSectionIds and their own
     * flags allow them. For example, with canManageSkills true and id 1 collapsed, the Metrics
     * section produces one header row and none of ids 2–6 or 19. This method does not notify the
     * RecyclerView; callers must do that.
     */
    private void rebuildItems() {
        items.clear();

        if (permissions.isCanManageSkills()) {
            items.add(new SectionItem(1, SchooxUtils.translate("Metrics"), DrawableIds.ic_metrics, true, expandedSectionIds.contains(1)));

            if (expandedSectionIds.contains(1)) {

                items.add(new MenuItem2(2, SchooxUtils.translate("Track Requests")));

                if (permissions.isCanViewSkillsPerformance()) {
                    items.add(new MenuItem2(3, SchooxUtils.translate("Assessments: by Metrics & Jobs")));
                }

                items.add(new MenuItem2(4, SchooxUtils.translate("Assessments: by Users")));
                items.add(new MenuItem2(5, SchooxUtils.translate("Perform Assessment")));

                if (permissions.isCanRequestAssessment()) {
                    items.add(new MenuItem2(6, SchooxUtils.translate("Request Assessment")));
                }

                if (permissions.isCanAssignSkills()) {
                    items.add(new MenuItem2(19, "Assign Metrics"));
                }
            }
        }

        if (permissions.isHasReportingDashboard()) {
            items.add(new SectionItem(7, SchooxUtils.translate("Reporting"), DrawableIds.ic_reporting, true, expandedSectionIds.contains(7)));

            if (expandedSectionIds.contains(7)) {
                items.add(new MenuItem2(8, SchooxUtils.translate("Employees Dashboard")));

                // This entry depends on the academy's compliance setting from the application
                // singleton, not on the permissions object.
                if (Application_Schoox.getInstance().getAcademy().isComplianceEnabled()) {
                    items.add(new MenuItem2(9, SchooxUtils.translate("Compliance Dashboard")));
                }

                if (permissions.isHasCreditsDashboard()) {
                    items.add(new MenuItem2(18, SchooxUtils.translate("Credits Dashboard")));
                }
            }
        }

        // Brand 5 uses different wording and has no performance reviews
        if (permissions.isHasOnboardingDashboard()) {
            // Passed false for expandable, so this header never shows an arrow and has no
            // children; a tap only reaches the listener.
            items.add(new SectionItem(10, SchooxUtils.translate(SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 5 ? "Transitions Dashboard" : "Onboarding Dashboard"), DrawableIds.ic_onboarding, false, expandedSectionIds.contains(10)));
        }

        if (permissions.isHasPerformanceReviews()) {
            if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) != 5) {
                items.add(new SectionItem(15, SchooxUtils.translate("Performance Reviews"), DrawableIds.ic_performance_reviews, true, expandedSectionIds.contains(15)));

                if (expandedSectionIds.contains(15)) {
                    // Each child has its own flag, so the header can be shown expanded with no
                    // rows under it. The same applies to the Credits and Gamification sections
                    // below.
                    if (permissions.isHasPerformanceReviewsByCycles()) {
                        items.add(new MenuItem2(16, SchooxUtils.translate("Review by: Cycles")));
                    }
                    if (permissions.isHasPerformanceReviewsByEmployees()) {
                        items.add(new MenuItem2(17, SchooxUtils.translate("Review by: Employees")));
                    }
                }
            }
        }

        if (permissions.isHasCredits()) {
            items.add(new SectionItem(11, SchooxUtils.translate("Credits"), DrawableIds.ic_credits, true, expandedSectionIds.contains(11)));

            if (expandedSectionIds.contains(11)) {
                if (permissions.isHasPendingRequestsCredits()) {
                    items.add(new MenuItem2(12, SchooxUtils.translate("Pending Requests")));
                }
            }
        }
        if (permissions.isHasGamification()) {
            items.add(new SectionItem(13, SchooxUtils.translate("Gamification"), DrawableIds.ic_gamification, true, expandedSectionIds.contains(13)));

            if (expandedSectionIds.contains(13)) {
                if (permissions.isCanAwardBadge()) {
                    items.add(new MenuItem2(14, (SchooxUtils.translate("Award Badges"))));
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(BindingHolder holder, int position) {
        // The position indexes items directly, so it is valid only while items matches the count
        // last reported to the RecyclerView.
        MenuItem2 item = items.get(position);
        holder.bind(item);
    }

    @Override
    public AdminMenuAdapter.BindingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must stay in step with getItemViewType: type 0 gets the header layout with icon and
        // arrow, and any other value gets the text-only layout.
        if (viewType == 0) {
            return new SectionViewHolder(ImageItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        } else {
            return new ItemViewHolder(TextOnlyBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }
    }

    public void setListener(MenuListener l) {
        listener = l;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 0 for section headers, 1 for plain items
    @Override
    public int getItemViewType(int position) {
        MenuItem2 item = items.get(position);
        return ((item instanceof SectionItem)) ? 0 : 1;
    }

    /**
     * onHeaderClicked fires for every header tap, before any expand or collapse toggle.
     * onItemClicked receives the id of a child row.
     */
    public interface MenuListener {
        void onItemClicked(int id);

        void onHeaderClicked(int id);
    }

    /**
     * The id is the value passed to the listener. displayTitle is always the same as title and is
     * the text the holders show.
     */
    static class MenuItem2 {
        final int id;
        final String title, displayTitle;

        public MenuItem2(int id, String title) {
            this.id = id;
            this.title = title;
            this.displayTitle = title;
        }
    }

    /**
     * iconResId is the header's drawable. expandable decides whether a tap toggles the section and
     * whether the arrow is visible.
     */
    static class SectionItem extends MenuItem2 {
        final int iconResId;
        final boolean expandable;
        final boolean expanded;

        public SectionItem(int id, String title, int iconResId, boolean expandable, boolean expanded) {
            super(id, title);
            this.iconResId = iconResId;
            this.expandable = expandable;
            this.expanded = expanded;
        }
    }

    /**
     * Keeps the binding and the last bound item. The subclasses' click handlers read item, so a
     * tap resolves to whichever row was bound last. The correct Item subtype is guaranteed only by
     * the mapping between view types and holders.
     */
    class BindingHolder<Binding extends ViewDataBinding, Item extends MenuItem2> extends RecyclerView.ViewHolder {
        final Binding binding;
        Item item;

        public BindingHolder(Binding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(Item item) {
            this.item = item;
        }
    }

    class SectionViewHolder extends BindingHolder<ImageItemBinding, SectionItem> {
        public SectionViewHolder(ImageItemBinding binding) {
            super(binding);
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs first, even for non-expandable headers, which is how the
                    // onboarding header can open a screen.
                    listener.onHeaderClicked(item.id);
                    if (!item.expandable) return;

                    // Boxing to Integer makes remove(Object) remove the value. With a plain int,
                    // remove(15) would be treated as an index into the list.
                    Integer id = item.id;
                    if (expandedSectionIds.contains(id)) {
                        expandedSectionIds.remove(id);
                    } else {
                        expandedSectionIds.add(id);
                    }
                    // The transition is started before the data changes, so the following layout
                    // change is animated instead of jumping.
                    TransitionManager.beginDelayedTransition(binding.frame);
                    rebuildItems();
                    // A full refresh, because rebuildItems replaces the whole list and does not
                    // track which rows were inserted or removed.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        void bind(SectionItem item) {
            super.bind(item);
            this.binding.caption.setText(item.displayTitle);
            this.binding.scaledImage.setBackgroundDrawable(ContextCompat.getDrawable(this.binding.getRoot().getContext(), item.iconResId));
            if (item.expandable) {
                this.binding.image.setVisibility(View.VISIBLE);
                // The arrow comes from expandedSectionIds, not from item.expanded, so it reflects
                // the current state even when the item was built earlier.
                this.binding.image.setBackgroundResource(expandedSectionIds.contains(item.id) ? DrawableIds.ic_arrow_expanded : DrawableIds.ic_arrow_collapsed);
            } else {
                // INVISIBLE still takes up layout space, so headers without an arrow keep the same
                // layout as expandable ones.
                this.binding.image.setVisibility(View.INVISIBLE);
            }
        }
    }

    class ItemViewHolder extends BindingHolder<TextOnlyBinding, MenuItem2> {
        public ItemViewHolder(TextOnlyBinding binding) {
            super(binding);
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(item.id);
                }
            });
        }

        @Override
        void bind(MenuItem2 item) {
            super.bind(item);
            this.binding.textView.setText(item.displayTitle);
        }
    }
}
