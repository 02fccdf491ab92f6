/*
 * Builds the vertical list of grid rows, one per onboarding activity. Each row gets a title from
 * buildTitle and its own horizontal OnboardingCellsAdapter, sized by the shared day count. This
 * adapter is the cell strips' click listener and passes each clicked activity on to its
 * SectionClickListener, if one is set. setData must be called before layout, since getItemCount
 * reads items directly.
 */
package core.schoox.my_onboarding;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class OnboardingSectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnboardingCellsAdapter.CellClickListener {
    private ArrayList<OnboardingActivity> items;
    private SectionClickListener listener;
    private long dayCount;

    /**
     * Builds the title from the translated type name. Types 1 and 2 add the title after a colon,
     * type 3 shows the word alone without the title, and type 4 adds the title only when it is
     * non-empty. Any other type yields an empty string.
     */
    private String buildTitle(OnboardingActivity activity) {
        String title = activity.getTitle();
        String display = "";
        switch ((int) activity.getType()) {
            case 1:
                display = SchooxUtils.translate("Course") + ": " + title;
                break;
            case 2:
                display = SchooxUtils.translate("Curriculum") + ": " + title;
                break;
            case 3:
                display = SchooxUtils.translate("Announcement");
                break;
            case 4:
                display = SchooxUtils.translate("Metrics");
                if (!title.equals("")) {
                    display += ": " + title;
                }
                break;
        }
        return display;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_onboarding_section, null);
        return new SectionViewHolder(view);
    }

    /**
     * dayCount is the number of days, which every cell strip uses as its length.
     */
    public void setData(ArrayList<OnboardingActivity> items, long dayCount, SectionClickListener listener) {
        this.items = items;
        this.dayCount = dayCount;
        this.listener = listener;
        notifyDataSetChanged();
    }

    /**
     * With no listener set, the click is dropped.
     */
    @Override
    public void onCellClick(OnboardingActivity item) {
        if (listener != null) {
            listener.onItemClick(item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SectionViewHolder) {
            SectionViewHolder sHolder = (SectionViewHolder) holder;
            Context context = holder.itemView.getContext();
            OnboardingActivity item = items.get(position);
            sHolder.titleView.setText((buildTitle(item)));
            // Each bind gives the row a new cell adapter and layout manager, so a recycled row
            // never shows the previous activity's cells.
            OnboardingCellsAdapter adapter = new OnboardingCellsAdapter();
            sHolder.itemsList.setAdapter(adapter);
            // The decoration is added only on a holder's first bind. A recycled holder already has
            // one, and RecyclerView sums the offsets of all decorations, so adding it again would
            // widen the gaps.
            if (sHolder.itemsList.getItemDecorationCount() == 0) {
                sHolder.itemsList.addItemDecoration(
                        new SectionSpacingDecoration(SchooxUtils.dpToPxForContext(context, 1))
                );
            }
            LinearLayoutManager layoutManager =
                    new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            sHolder.itemsList.setLayoutManager(layoutManager);
            adapter.setData(item, dayCount, this);
        }
    }

    /**
     * Gives each cell right spacing, plus left spacing on the first, so a strip of 3 cells gets 4
     * equal gaps: before, between and after.
     */
    private class SectionSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private SectionSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = spacing;
            }
            outRect.right = spacing;
        }
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView itemsList;
        private TextView titleView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            itemsList = (RecyclerView) itemView.findViewById(ViewIds.section_cells);
            titleView = (TextView) itemView.findViewById(ViewIds.section_title);
        }
    }

    public interface SectionClickListener {
        void onItemClick(OnboardingActivity activity);
    }
}
