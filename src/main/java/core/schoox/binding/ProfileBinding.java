/*
 * Holds typed references to the views the profile layout exposes, plus four bindable variables: a
 * user id, a current index, a total count and a profile view model. A subclass resolves the views
 * from the inflated layout and passes them into the single constructor, which stores each one in a
 * final field. The fields cannot change afterwards, so an instance stays tied to one view tree.
 * The four setters are abstract, so whether setting a variable schedules a rebind depends on the
 * subclass.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.dashboard.onboarding.profile.OnboardingProfileViewModel;

public abstract class ProfileBinding extends ViewDataBinding {

    /**
     * Views are exposed as public final fields so callers reach them directly. They are assigned
     * in the constructor's parameter order, so adding a view needs a field, a parameter and an
     * assignment kept in step.
     */
    @NonNull
    public final FrameLayout avatarContainer;
    @NonNull
    public final ImageView avatarImage;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final LinearLayout infoContainer;
    @NonNull
    public final ImageView editIcon;
    @NonNull
    public final CardView card;
    @NonNull
    public final ImageView badgeImage;
    @NonNull
    public final TextView badgeText;
    @NonNull
    public final RelativeLayout headerLayout;
    @NonNull
    public final TextView emailText;
    @NonNull
    public final LinearLayout skillsContainer;
    @NonNull
    public final LinearLayout detailsContainer;
    @NonNull
    public final FrameLayout photoFrame;
    @NonNull
    public final FrameLayout coverFrame;
    @NonNull
    public final TextView memberStatusLabel;
    @NonNull
    public final Button saveButton;
    @NonNull
    public final ImageView closeIcon;
    @NonNull
    public final TextView joinedText;
    @NonNull
    public final TextView lastSeenText;
    @NonNull
    public final RelativeLayout footerLayout;
    @NonNull
    public final TextView phoneText;
    /**
     * Typed as plain View, so callers get only View methods from it; separator is declared the
     * same way.
     */
    @NonNull
    public final View divider;
    @NonNull
    public final TextView locationText;
    @NonNull
    public final TextView bioText;
    @NonNull
    public final RelativeLayout statsLayout;
    @NonNull
    public final TextView statsText;
    @NonNull
    public final View separator;
    @NonNull
    public final LinearLayout tagsContainer;
    @NonNull
    public final LinearLayout progressContainer;
    @NonNull
    public final FrameLayout contentFrame;
    /**
     * loadingBar, uploadBar, spinner, secondarySpinner, syncBar and pendingBar are separate
     * references, so each bar can be shown or hidden on its own.
     */
    @NonNull
    public final ProgressBar loadingBar;
    @NonNull
    public final ProgressBar uploadBar;
    @NonNull
    public final RelativeLayout emptyLayout;
    @NonNull
    public final LinearLayout listContainer;
    @NonNull
    public final RecyclerView itemsList;
    @NonNull
    public final CoordinatorLayout coordinator;
    @NonNull
    public final FrameLayout overlayFrame;
    @NonNull
    public final TextView titleLabel;
    @NonNull
    public final ImageView thumbnailImage;
    @NonNull
    public final TextView descriptionText;
    @NonNull
    public final RecyclerView commentsList;
    @NonNull
    public final LinearLayout actionsContainer;
    @NonNull
    public final ProgressBar spinner;
    @NonNull
    public final ProgressBar secondarySpinner;
    @NonNull
    public final ProgressBar syncBar;
    @NonNull
    public final ProgressBar pendingBar;
    @NonNull
    public final RelativeLayout bottomLayout;
    @Bindable
    protected Long userId;
    @Bindable
    protected Integer currentIndex;
    @Bindable
    protected Integer totalCount;
    /**
     * Null until setProfile stores a view model.
     */
    @Bindable
    protected OnboardingProfileViewModel profile;

    protected ProfileBinding(Object bindingComponent, View root, int localFieldCount, FrameLayout avatarContainer, ImageView avatarImage, TextView nameText, TextView titleText, NestedScrollView scrollView, LinearLayout infoContainer, ImageView editIcon, CardView card, ImageView badgeImage, TextView badgeText, RelativeLayout headerLayout, TextView emailText, LinearLayout skillsContainer, LinearLayout detailsContainer, FrameLayout photoFrame, FrameLayout coverFrame, TextView memberStatusLabel, Button saveButton, ImageView closeIcon, TextView joinedText, TextView lastSeenText, RelativeLayout footerLayout, TextView phoneText, View divider, TextView locationText, TextView bioText, RelativeLayout statsLayout, TextView statsText, View separator, LinearLayout tagsContainer, LinearLayout progressContainer, FrameLayout contentFrame, ProgressBar loadingBar, ProgressBar uploadBar, RelativeLayout emptyLayout, LinearLayout listContainer, RecyclerView itemsList, CoordinatorLayout coordinator, FrameLayout overlayFrame, TextView titleLabel, ImageView thumbnailImage, TextView descriptionText, RecyclerView commentsList, LinearLayout actionsContainer, ProgressBar spinner, ProgressBar secondarySpinner, ProgressBar syncBar, ProgressBar pendingBar, RelativeLayout bottomLayout) {
        super(bindingComponent, root, localFieldCount);
        this.avatarContainer = avatarContainer;
        this.avatarImage = avatarImage;
        this.nameText = nameText;
        this.titleText = titleText;
        this.scrollView = scrollView;
        this.infoContainer = infoContainer;
        this.editIcon = editIcon;
        this.card = card;
        this.badgeImage = badgeImage;
        this.badgeText = badgeText;
        this.headerLayout = headerLayout;
        this.emailText = emailText;
        this.skillsContainer = skillsContainer;
        this.detailsContainer = detailsContainer;
        this.photoFrame = photoFrame;
        this.coverFrame = coverFrame;
        this.memberStatusLabel = memberStatusLabel;
        this.saveButton = saveButton;
        this.closeIcon = closeIcon;
        this.joinedText = joinedText;
        this.lastSeenText = lastSeenText;
        this.footerLayout = footerLayout;
        this.phoneText = phoneText;
        this.divider = divider;
        this.locationText = locationText;
        this.bioText = bioText;
        this.statsLayout = statsLayout;
        this.statsText = statsText;
        this.separator = separator;
        this.tagsContainer = tagsContainer;
        this.progressContainer = progressContainer;
        this.contentFrame = contentFrame;
        this.loadingBar = loadingBar;
        this.uploadBar = uploadBar;
        this.emptyLayout = emptyLayout;
        this.listContainer = listContainer;
        this.itemsList = itemsList;
        this.coordinator = coordinator;
        this.overlayFrame = overlayFrame;
        this.titleLabel = titleLabel;
        this.thumbnailImage = thumbnailImage;
        this.descriptionText = descriptionText;
        this.commentsList = commentsList;
        this.actionsContainer = actionsContainer;
        this.spinner = spinner;
        this.secondarySpinner = secondarySpinner;
        this.syncBar = syncBar;
        this.pendingBar = pendingBar;
        this.bottomLayout = bottomLayout;
    }

    /**
     * The subclass decides whether storing a value also marks a dirty bit and requests a rebind,
     * as the step binding's setters do.
     */
    public abstract void setUserId(@Nullable Long userId);

    /**
     * Index and count arrive through separate calls, and nothing here checks that the index stays
     * below the count.
     */
    public abstract void setCurrentIndex(@Nullable Integer currentIndex);

    public abstract void setTotalCount(@Nullable Integer totalCount);

    /**
     * Takes the profile view model; the annotation allows null.
     */
    public abstract void setProfile(@Nullable OnboardingProfileViewModel profile);
}
