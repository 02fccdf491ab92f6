/*
 * Hosts the whole onboarding grid as a single row: a day header strip and a vertical list of
 * activity rows. Binding that row builds a fresh OnboardingSectionsAdapter for the activities and
 * a fresh OnboardingDaysAdapter. Both are sized by the same day count, so header labels and cell
 * columns line up. Clicks arrive from the sections adapter through onItemClick and go on to the
 * ProfileClickListener, which Activity_MyOnBoardingProfile passes in as itself.
 */
package core.schoox.my_onboarding;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class ProfileSectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnboardingSectionsAdapter.SectionClickListener {
    private ArrayList<OnboardingActivity> items;
    private ProfileClickListener listener;
    /**
     * Replaced on every bind of the single row; it always refers to the last adapter built.
     */
    private OnboardingSectionsAdapter sectionsAdapter;
    private OnboardingDaysAdapter daysAdapter;
    /**
     * The day count; it sizes both the day header and every cell strip.
     */
    private long dayCount;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_onboarding_profile, null);
        return new ProfileViewHolder(view);
    }

    /**
     * Stores the list reference and the count. Nothing is drawn from them until the single row
     * binds.
     */
    public void setData(ArrayList<OnboardingActivity> items, long dayCount, ProfileClickListener listener) {
        this.items = items;
        this.dayCount = dayCount;
        this.listener = listener;
        notifyDataSetChanged();
    }

    /**
     * With no listener set, the click is dropped.
     */
    @Override
    public void onItemClick(OnboardingActivity activity) {
        if (listener != null) {
            listener.onItemClick(activity);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProfileViewHolder) {
            ProfileViewHolder pHolder = (ProfileViewHolder) holder;
            Context context = holder.itemView.getContext();
            sectionsAdapter = new OnboardingSectionsAdapter();
            pHolder.sectionsList.setAdapter(sectionsAdapter);
            // Added only on the holder's first bind, so rebinding does not stack the bottom space.
            if (pHolder.sectionsList.getItemDecorationCount() == 0) {
                pHolder.sectionsList.addItemDecoration(
                        new ProfileBottomDecoration(SchooxUtils.dpToPxForContext(context, 10))
                );
            }
            LinearLayoutManager layoutManager =
                    new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            pHolder.sectionsList.setLayoutManager(layoutManager);
            pHolder.sectionsList.setNestedScrollingEnabled(true);
            // The cast requires the sections list's parent in the row layout to be a LinearLayout.
            // On a screen 2000 pixels high, the list is fixed at 1300 pixels and fills the row's
            // width.
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) pHolder.sectionsList.getLayoutParams();
            // The sections list takes 65% of the screen height
            params.height = (int) (SchooxUtils.getScreenHeight(context) * 0.65);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            pHolder.sectionsList.setLayoutParams(params);
            // Sections and days receive the same dayCount, which keeps the header and the cell
            // strips the same length.
            sectionsAdapter.setData(this.items, dayCount, this);
            daysAdapter = new OnboardingDaysAdapter();
            pHolder.daysList.setAdapter(daysAdapter);
            // Added once per holder, as with the sections list, so rebinds don't stack spacing.
            if (pHolder.daysList.getItemDecorationCount() == 0) {
                pHolder.daysList.addItemDecoration(
                        new ProfileSpacingDecoration(SchooxUtils.dpToPxForContext(context, 1))
                );
            }
            LinearLayoutManager dayLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            pHolder.daysList.setLayoutManager(dayLayoutManager);
            daysAdapter.setDayCount(dayCount);
        }
    }

    /**
     * Always exactly one row, the grid itself, even when the activity list is empty.
     */
    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * Spaces day labels the same way the cell strips are spaced, left of the first label and right
     * of every label, so each label stays over its column.
     */
    private class ProfileSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private ProfileSpacingDecoration(int spacing) {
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

    /**
     * Adds bottom space only under the last activity row: with 5 rows, position 4 gets the 10 dp
     * gap and the rest get none.
     */
    private class ProfileBottomDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        private ProfileBottomDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = spacing;
            }
        }
    }

    class ProfileViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView sectionsList;
        private RecyclerView daysList;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            sectionsList = (RecyclerView) itemView.findViewById(ViewIds.sections_list);
            daysList = (RecyclerView) itemView.findViewById(ViewIds.days_list);
        }
    }

    public interface ProfileClickListener {
        void onItemClick(OnboardingActivity activity);
    }
}
