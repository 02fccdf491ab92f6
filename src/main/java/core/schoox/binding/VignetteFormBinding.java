/*
 * Holds typed references to the views of the vignette form layout and one bindable
 * VignetteViewModel. A subclass maps the inflated views and hands them to the constructor in its
 * fixed parameter order, where each is stored in a public final field for callers to use directly.
 * setVignette is abstract, so storing the model and scheduling a rebind happen in the subclass,
 * and the protected field stays null until then.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.vignettes.VignetteViewModel;

public abstract class VignetteFormBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatButton backButton;
    /**
     * Typed as plain View, so callers get only View methods from it; divider is declared the same
     * way.
     */
    @NonNull
    public final View overlay;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final AppCompatImageView coverImage;
    @NonNull
    public final CoordinatorLayout coordinator;
    @NonNull
    public final TextView titleText;
    /**
     * No bindable variable here carries the input text, so it lives only in this EditText.
     */
    @NonNull
    public final EditText inputField;
    @NonNull
    public final AppCompatButton submitButton;
    @NonNull
    public final LinearLayout formContainer;
    @NonNull
    public final Button cancelButton;
    /**
     * Loading, content and error each have their own frame, so a caller can switch among them by
     * changing visibility.
     */
    @NonNull
    public final FrameLayout loadingFrame;
    /**
     * loadingBar and uploadBar are separate references and can be driven independently.
     */
    @NonNull
    public final ProgressBar loadingBar;
    @NonNull
    public final FrameLayout contentFrame;
    @NonNull
    public final FrameLayout errorFrame;
    @NonNull
    public final ProgressBar uploadBar;
    @NonNull
    public final AppCompatButton nextButton;
    @NonNull
    public final ImageView statusIcon;
    @NonNull
    public final RelativeLayout headerLayout;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final LinearLayout actionsContainer;
    @NonNull
    public final AppCompatButton deleteButton;
    @NonNull
    public final AppCompatButton editButton;
    @NonNull
    public final RelativeLayout footerLayout;
    @NonNull
    public final LinearLayout listContainer;
    /**
     * This is android.widget.ScrollView, unlike the NestedScrollView that ProfileBinding uses.
     */
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final RecyclerView itemsList;
    @NonNull
    public final TextView countText;
    @NonNull
    public final AppCompatButton shareButton;
    @NonNull
    public final LinearLayout bottomContainer;
    @NonNull
    public final TextView dateText;
    @NonNull
    public final View divider;
    @NonNull
    public final TextView statusText;
    /**
     * This is the androidx.appcompat Toolbar, not android.widget.Toolbar, so setting it as the
     * action bar goes through the AppCompat API.
     */
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final RelativeLayout emptyLayout;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final TextView hintText;
    @NonNull
    public final AppCompatButton retryButton;
    /**
     * Written only by subclasses through setVignette; this class has no getter for it.
     */
    @Bindable
    protected VignetteViewModel vignette;

    protected VignetteFormBinding(Object bindingComponent, View root, int localFieldCount, AppCompatButton backButton, View overlay, LinearLayout container, AppCompatImageView coverImage, CoordinatorLayout coordinator, TextView titleText, EditText inputField, AppCompatButton submitButton, LinearLayout formContainer, Button cancelButton, FrameLayout loadingFrame, ProgressBar loadingBar, FrameLayout contentFrame, FrameLayout errorFrame, ProgressBar uploadBar, AppCompatButton nextButton, ImageView statusIcon, RelativeLayout headerLayout, TextView subtitleText, LinearLayout actionsContainer, AppCompatButton deleteButton, AppCompatButton editButton, RelativeLayout footerLayout, LinearLayout listContainer, ScrollView scrollView, RecyclerView itemsList, TextView countText, AppCompatButton shareButton, LinearLayout bottomContainer, TextView dateText, View divider, TextView statusText, Toolbar toolbar, RelativeLayout emptyLayout, TextView messageText, TextView hintText, AppCompatButton retryButton) {
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.overlay = overlay;
        this.container = container;
        this.coverImage = coverImage;
        this.coordinator = coordinator;
        this.titleText = titleText;
        this.inputField = inputField;
        this.submitButton = submitButton;
        this.formContainer = formContainer;
        this.cancelButton = cancelButton;
        this.loadingFrame = loadingFrame;
        this.loadingBar = loadingBar;
        this.contentFrame = contentFrame;
        this.errorFrame = errorFrame;
        this.uploadBar = uploadBar;
        this.nextButton = nextButton;
        this.statusIcon = statusIcon;
        this.headerLayout = headerLayout;
        this.subtitleText = subtitleText;
        this.actionsContainer = actionsContainer;
        this.deleteButton = deleteButton;
        this.editButton = editButton;
        this.footerLayout = footerLayout;
        this.listContainer = listContainer;
        this.scrollView = scrollView;
        this.itemsList = itemsList;
        this.countText = countText;
        this.shareButton = shareButton;
        this.bottomContainer = bottomContainer;
        this.dateText = dateText;
        this.divider = divider;
        this.statusText = statusText;
        this.toolbar = toolbar;
        this.emptyLayout = emptyLayout;
        this.messageText = messageText;
        this.hintText = hintText;
        this.retryButton = retryButton;
    }

    /**
     * Accepts null; the subclass decides how a null model affects the views.
     */
    public abstract void setVignette(@Nullable VignetteViewModel vignette);
}
