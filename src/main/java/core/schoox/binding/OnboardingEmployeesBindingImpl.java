/*
 * Fills an onboarding statistics card from an OnboardingProfile and a completed flag. Each setter
 * stores its value, ORs one bit into mDirtyFlags and requests a rebind. executeBindings later
 * takes and clears those bits and updates only the views that depend on them. Bit 1 tracks
 * statistics, bit 2 tracks completed, and bit 4, set by invalidateAll, forces every view to
 * update, including the fixed labels.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import core.schoox.BindingIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.onboarding.model.CompletionStats;
import core.schoox.dashboard.onboarding.model.OnboardingProfile;
import core.schoox.dashboard.onboarding.model.ProfileStats;
import core.schoox.dashboard.onboarding.model.ScoreSummary;
import core.schoox.utils.ViewHelper;

public class OnboardingEmployeesBindingImpl extends OnboardingStatisticsBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to array slots 14 to 26. Slots 0 to 13 hold the views whose tags the
     * constructor clears.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Every read and write happens under synchronized(this). The constructor's invalidateAll call
     * overwrites the start value with 4.
     */
    private long mDirtyFlags = -1L;

    // Views without binding expressions, mapped to their slot in the bindings array
    static {
        sViewsWithIds.put(ViewIds.chartContainer, 14);
        sViewsWithIds.put(ViewIds.footerLayout, 15);
        sViewsWithIds.put(ViewIds.infoIcon, 16);
        sViewsWithIds.put(ViewIds.scheduleCard, 17);
        sViewsWithIds.put(ViewIds.headerLayout, 18);
        sViewsWithIds.put(ViewIds.expandIcon, 19);
        sViewsWithIds.put(ViewIds.row2Layout, 20);
        sViewsWithIds.put(ViewIds.summaryLayout, 21);
        sViewsWithIds.put(ViewIds.completionLayout, 22);
        sViewsWithIds.put(ViewIds.onTimeProgressBar, 23);
        sViewsWithIds.put(ViewIds.contentLayout, 24);
        sViewsWithIds.put(ViewIds.progressLayout, 25);
        sViewsWithIds.put(ViewIds.loadingBar, 26);
    }

    /**
     * mapBindings walks root and returns a 27-element array, one slot for each view index used.
     * The private constructor then casts each slot to its view type.
     */
    public OnboardingEmployeesBindingImpl(DataBindingComponent bindingComponent, View root){this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));}
    /**
     * The 0 passed to the superclass is the number of observed local fields, which matches
     * onFieldChange never reporting a change. Index 0 is the root LinearLayout, stored as
     * row1Layout.
     */
    private OnboardingEmployeesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings){super(bindingComponent, root, 0, (ImageView)bindings[16], (CardView)bindings[17], (ImageView)bindings[19], (TextView)bindings[2], (RelativeLayout)bindings[18], (TextView)bindings[3], (CardView)bindings[9], (RelativeLayout)bindings[24], (RelativeLayout)bindings[15], (TextView)bindings[1], (LinearLayout)bindings[14], (CardView)bindings[4], (LinearLayout)bindings[0], (LinearLayout)bindings[20], (ProgressBar)bindings[26], (RelativeLayout)bindings[25], (TextView)bindings[12], (TextView)bindings[13], (ProgressBar)bindings[10], (TextView)bindings[11], (ProgressBar)bindings[23], (RelativeLayout)bindings[22], (TextView)bindings[7], (TextView)bindings[8], (RelativeLayout)bindings[21], (ProgressBar)bindings[5], (TextView)bindings[6]);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.detailCard.setTag(null);
        this.employeesLabel.setTag(null);
        this.statisticsCard.setTag(null);
        this.row1Layout.setTag(null);
        this.assessmentText.setTag(null);
        this.actionText.setTag(null);
        this.dayProgressBar.setTag(null);
        this.delayedText.setTag(null);
        this.completionText.setTag(null);
        this.completionDetailText.setTag(null);
        this.summaryProgressBar.setTag(null);
        this.summaryText.setTag(null);
        setRootTag(root);
        // Sets the mask to 4, so the first executeBindings pass writes the fixed labels and the
        // views of both variables.
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings(){synchronized(this){if(this.mDirtyFlags != 0L) {return true;} return false;}}
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId){return false;}
    @Override
    public void setStatistics(OnboardingProfile statistics){this.mStatistics = statistics;synchronized(this){this.mDirtyFlags |= 1L;}notifyPropertyChanged(BindingIds.statistics);super.requestRebind();}
    @Override
    public void setCompleted(Boolean completed){this.mCompleted = completed;synchronized(this){this.mDirtyFlags |= 2L;}notifyPropertyChanged(BindingIds.completed);super.requestRebind();}
    /**
     * Assigns 4 rather than ORing it, which drops bits 1 and 2. Nothing is lost, because masks 0x5
     * and 0x6 both include bit 4.
     */
    @Override
    public void invalidateAll(){synchronized(this){this.mDirtyFlags = 4L;}requestRebind();}
    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        // Returns false for any id other than statistics or completed. A value of the wrong type
        // fails the cast with a ClassCastException.
        boolean variableSet = true;
        if (core.schoox.BindingIds.statistics == variableId) {
            setStatistics((OnboardingProfile) variable);
        }
        else if (core.schoox.BindingIds.completed == variableId) {
            setCompleted((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Copies and clears the bits under the lock, so a setter called during the pass marks a bit
     * for the next pass. Under mask 0x5, a null statistics, stats or sub-record leaves counts at 0
     * and percents at null. Percents become progress through intValue, which truncates, so 87.9
     * becomes 87. Under 0x6, safeUnbox turns a null completed into false for cardWeighted.
     */
    @Override
    protected void executeBindings(){long dirtyFlags;synchronized(this){dirtyFlags = this.mDirtyFlags;this.mDirtyFlags = 0L;}OnboardingProfile statistics = this.mStatistics;Boolean completed = this.mCompleted;double inTimePercent = 0.0;String displayName = null;Double completionPercent = null;Double trainingPercent = null;Double trainingInTimePercent = null;int completionProgress = 0;int trainingProgress = 0;int employees = 0;boolean cardWeighted = false;if((dirtyFlags & 0x5L) != 0L){ProfileStats stats = statistics != null ? statistics.getStats() : null;displayName = statistics != null ? statistics.getName() : null;CompletionStats completionStats = null;ScoreSummary summaryStats = null;if(stats != null){completionStats = stats.getAssessment();summaryStats = stats.getTraining();employees = stats.getEmployeeCount();}if(completionStats != null){inTimePercent = completionStats.getInTime();completionPercent = completionStats.getCompleted();}if(summaryStats != null){trainingPercent = summaryStats.getCompleted();trainingInTimePercent = summaryStats.getInTime();}if(completionPercent != null){completionProgress = completionPercent.intValue();} else{completionProgress = 0;}if(trainingPercent != null){trainingProgress = trainingPercent.intValue();} else{trainingProgress = 0;}}if((dirtyFlags & 0x6L) != 0L){cardWeighted = ViewDataBinding.safeUnbox(completed);}if((dirtyFlags & 0x4L) != 0L){ViewHelper.setRoleText(titleText, "Onboarding Employees", "Transitioned Employees");
            ViewHelper.setValueText(assessmentText, "Metric Assessment", null, null, null);
            ViewHelper.setValueText(completionText, "Training Completion", null, null, null);}
        // Assessment data feeds actionText, dayProgressBar and delayedText, and training data
        // feeds the other three views.
        if((dirtyFlags & 0x5L) != 0L){ViewHelper.setCountText(subtitleText, null, null, employees, null);
            TextViewBindingAdapter.setText(employeesLabel, displayName);
            ViewHelper.setValueText(actionText, "On time", ":", inTimePercent, "%");
            this.dayProgressBar.setProgress(completionProgress);
            ViewHelper.setValueText(delayedText, null, null, completionPercent, "%");
            ViewHelper.setValueText(completionDetailText, "On time", ":", trainingInTimePercent, "%");
            this.summaryProgressBar.setProgress(trainingProgress);
            ViewHelper.setValueText(summaryText, null, null, trainingPercent, "%");}
        // detailCard receives the raw Boolean, which may be null, while setCardWeight receives the
        // unboxed value.
        if((dirtyFlags & 0x6L) != 0L){ViewHelper.setVisibleOrGone(detailCard, completed);
            ViewHelper.setCardWeight(statisticsCard, cardWeighted);}
    }
}
