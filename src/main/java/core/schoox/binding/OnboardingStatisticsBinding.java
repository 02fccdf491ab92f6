/*
 * Declares the views and the two variables shared by the onboarding statistics card bindings,
 * leaving the binding logic to subclasses such as OnboardingEmployeesBindingImpl. A subclass
 * builds the bindings array, casts each slot and passes the views to the constructor here, which
 * stores them in final public fields. The subclass setters write mStatistics and mCompleted and
 * mark the binding dirty. executeBindings then reads both values to fill the views.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import core.schoox.dashboard.onboarding.model.OnboardingProfile;

public abstract class OnboardingStatisticsBinding extends ViewDataBinding {
    public final ImageView infoIcon;
    public final CardView scheduleCard;
    public final ImageView expandIcon;
    public final TextView titleText;
    public final RelativeLayout headerLayout;
    public final TextView subtitleText;
    public final CardView detailCard;
    public final RelativeLayout contentLayout;
    public final RelativeLayout footerLayout;
    public final TextView employeesLabel;
    public final LinearLayout chartContainer;
    public final CardView statisticsCard;
    public final LinearLayout row1Layout;
    public final LinearLayout row2Layout;
    public final ProgressBar loadingBar;
    public final RelativeLayout progressLayout;
    public final TextView assessmentText;
    public final TextView actionText;
    public final ProgressBar dayProgressBar;
    public final TextView delayedText;
    public final ProgressBar onTimeProgressBar;
    public final RelativeLayout completionLayout;
    public final TextView completionText;
    public final TextView completionDetailText;
    public final RelativeLayout summaryLayout;
    public final ProgressBar summaryProgressBar;
    public final TextView summaryText;
    /**
     * May be null; the shown subclass then passes a count of 0 and null percents to the views.
     */
    protected OnboardingProfile mStatistics;
    /**
     * Because this is a Boolean, null is possible. The shown subclass treats null as false for the
     * card weight but passes it unchanged for visibility.
     */
    protected Boolean mCompleted;
    /**
     * Takes the views in declaration order and assigns each exactly once. A subclass must match
     * this order, because several arguments share a type and a swapped pair would still compile.
     */
    protected OnboardingStatisticsBinding(Object bindingComponent, View root, int fieldLocalizedLookup, ImageView infoIcon, CardView scheduleCard, ImageView expandIcon, TextView titleText, RelativeLayout headerLayout, TextView subtitleText, CardView detailCard, RelativeLayout contentLayout, RelativeLayout footerLayout, TextView employeesLabel, LinearLayout chartContainer, CardView statisticsCard, LinearLayout row1Layout, LinearLayout row2Layout, ProgressBar loadingBar, RelativeLayout progressLayout, TextView assessmentText, TextView actionText, ProgressBar dayProgressBar, TextView delayedText, ProgressBar onTimeProgressBar, RelativeLayout completionLayout, TextView completionText, TextView completionDetailText, RelativeLayout summaryLayout, ProgressBar summaryProgressBar, TextView summaryText){super(bindingComponent, root, fieldLocalizedLookup);this.infoIcon = infoIcon;this.scheduleCard = scheduleCard;this.expandIcon = expandIcon;this.titleText = titleText;this.headerLayout = headerLayout;this.subtitleText = subtitleText;this.detailCard = detailCard;this.contentLayout = contentLayout;this.footerLayout = footerLayout;this.employeesLabel = employeesLabel;this.chartContainer = chartContainer;this.statisticsCard = statisticsCard;this.row1Layout = row1Layout;this.row2Layout = row2Layout;this.loadingBar = loadingBar;this.progressLayout = progressLayout;this.assessmentText = assessmentText;this.actionText = actionText;this.dayProgressBar = dayProgressBar;this.delayedText = delayedText;this.onTimeProgressBar = onTimeProgressBar;this.completionLayout = completionLayout;this.completionText = completionText;this.completionDetailText = completionDetailText;this.summaryLayout = summaryLayout;this.summaryProgressBar = summaryProgressBar;this.summaryText = summaryText;}
    /**
     * Returns the last value stored in mStatistics, which may be null.
     */
    public OnboardingProfile getStatistics(){return this.mStatistics;}
    /**
     * getStatistics reads mStatistics, so an implementation must store the value there for the
     * getter to reflect it.
     */
    public abstract void setStatistics(OnboardingProfile statistics);
    public abstract void setCompleted(Boolean completed);
}
