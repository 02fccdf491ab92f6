/*
 * Shows profile sections; each row holds a vertical list of its activities and a horizontal strip
 * of its activity periods. The adapter listens to every group list it creates and forwards open
 * and close events to its ProfileSectionListener. selectedIndex is set together with the sections.
 * It decides whether a rebound holder keeps its period adapter or builds a new one from the
 * section's periods.
 */
package core.schoox.dashboard.onboarding.profile;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.binding.OnboardingListBinding4;
import core.schoox.dashboard.onboarding.model.OnboardingActivity;
import core.schoox.dashboard.onboarding.model.OnboardingProfile;
import core.schoox.dashboard.onboarding.model.PeriodSlot;
import core.schoox.utils.SchooxUtils;

import java.util.List;

/**
 * Outer list of profile sections. groupAdapter and subItemAdapter are shared fields that hold the
 * adapters of whichever section was bound last; each holder keeps its own period adapter.
 */
public class ProfileSectionAdapter extends RecyclerView.Adapter<ProfileSectionAdapter.ProfileSectionBaseHolder> implements ProfileGroupAdapter.ProfileGroupListener, ProfileSkillAdapter.ProfileSkillListener{

     private List<OnboardingProfile> sections;
    /**
     * When 0, every bind rebuilds the period strip; onItemOpen sets it back to 0 after forwarding.
     */
    private int selectedIndex;

    private ProfileSectionListener sectionListener;

    private ProfileGroupAdapter groupAdapter;

    private ProfileSubItemAdapter subItemAdapter;


    @Override
    public void onBindViewHolder(ProfileSectionBaseHolder holder, int position) {
        OnboardingProfile item = sections.get(position);
        ProfileSectionViewHolder sectionViewHolder = (ProfileSectionViewHolder)holder;
        // The model is set on the binding first because bindSections reads it back from there.
        sectionViewHolder.binding.setModel(item);
        sectionViewHolder.bindSections(this);
    }

    @Override
    public ProfileSectionBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OnboardingListBinding4 v = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), LayoutIds.onboarding_list, null, false);
        return new ProfileSectionViewHolder(v,parent.getContext());
    }

    /**
     * Redraws every row, so each holder runs bindSections again with the new index.
     */
    public void setSections(List<OnboardingProfile> sections, int selectedIndex) {
        this.sections = sections;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }


    public void setListener(ProfileSectionListener listener) {
        this.sectionListener = listener;
    }

    @Override
    public void onItemOpen(OnboardingActivity parentItem) {
        // Forwarding needs both a section listener and at least one bound row, since groupAdapter
        // is set only in bindSections.
        if(sectionListener != null && groupAdapter != null) {
            sectionListener.onSectionItemOpen(parentItem);
            if(parentItem.getType()!=3 || parentItem.getType()!=6 || parentItem.getType()!=7){
                this.selectedIndex = 0;
            }
        }
    }

    @Override
    public void onItemClose() {
        if(sectionListener != null && groupAdapter != null) {
            sectionListener.onSectionItemClose();

        }
    }

    @Override
    public void onSkillReset() {
    }

    @Override
    public void onSkillSelected(PeriodSlot item) {
    }

    class ProfileSectionViewHolder extends ProfileSectionBaseHolder<OnboardingProfile> {

        private LinearLayoutManager layoutManager;
        private RecyclerView groupRecycler;
        private RecyclerView skillRecycler;
        Context context;
        private OnboardingListBinding4 binding;
        private ProfileSubItemAdapter periodAdapter;
        private OnboardingProfile periodModel;

        public ProfileSectionViewHolder(final OnboardingListBinding4 binding, Context context) {
            super(binding.getRoot());
            this.groupRecycler = binding.recyclerView;
            this.skillRecycler = binding.itemList;
            this.binding = binding;
            this.context  = context;

            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchooxUtils.logDebug("click listener");
                }
            });
        }



        public void bindSections(ProfileSectionAdapter psa) {


             // Replaced on every bind and stored in the shared field.
             groupAdapter = new ProfileGroupAdapter();
            groupRecycler.setAdapter(groupAdapter);
            groupAdapter.setItems(this.binding.getModel().getActivities());
            groupAdapter.setListener(psa);

            // Holders are reused and this runs on each bind, so the check stops a second 10dp
            // bottom gap from being stacked on the group list.
            if(groupRecycler.getItemDecorationCount()==0)
                groupRecycler.addItemDecoration(new EndSpacingDecoration(SchooxUtils.dpToPxForContext(this.context,10)));


            layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
            groupRecycler.setLayoutManager(layoutManager);
            groupRecycler.setNestedScrollingEnabled(true);
            // The group list gets a fixed height of 65% of the screen: on a screen 2000 px tall
            // that is 1300 px.
            LinearLayout.LayoutParams recyclerLayoutParams = new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int)(SchooxUtils.getScreenHeight(this.context)*0.65));
            groupRecycler.setLayoutParams(recyclerLayoutParams);


            // Each holder keeps its own period adapter while selectedIndex is not 0 and it still
            // shows the same section.
            if(selectedIndex==0 || periodAdapter==null || periodModel!=this.binding.getModel()) {
                // periodModel is compared by reference, so a new but equal OnboardingProfile
                // object counts as a different section and gets a new adapter.
                periodAdapter = new ProfileSubItemAdapter();
                periodAdapter.setItems(this.binding.getModel().getActivityPeriods());
                periodModel = this.binding.getModel();
            }
            subItemAdapter = periodAdapter;
            skillRecycler.setAdapter(subItemAdapter);
            // The listener is set on every bind, reused adapters included.
            subItemAdapter.setListener(psa);

            // Same guard as above, so the period strip gets only one 1dp start gap.
            if(skillRecycler.getItemDecorationCount()==0) {
                skillRecycler.addItemDecoration(new StartSpacingDecoration(SchooxUtils.dpToPxForContext(this.context,1)));
            }

            layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
            skillRecycler.setLayoutManager(layoutManager);


        }
    }



    @Override
    public int getItemCount() {
        if( sections != null){
            return sections.size();
        }
        return 0;
    }

    /**
     * Adds the gap below the last item only: with 5 items, position 4 gets the spacing and the
     * rest get none.
     */
    private class EndSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private EndSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if(parent.getChildAdapterPosition(view) == (parent.getAdapter().getItemCount()-1)) {
                outRect.bottom = spacing;
            }
        }
    }

    /**
     * Adds the gap to the left of the first item only, at position 0.
     */
    private class StartSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private StartSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = spacing;
            }

        }
    }


    class ProfileSectionBaseHolder<T> extends RecyclerView.ViewHolder {

        ProfileSectionBaseHolder(View itemView) {
            super(itemView);
        }

    }

    public interface ProfileSectionListener {
        void onSectionItemOpen(OnboardingActivity parentItem);
        void onSectionItemClose();
    }
}
