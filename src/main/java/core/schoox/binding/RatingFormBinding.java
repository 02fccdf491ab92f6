/*
 * Holds the views of a rating form (comment and text inputs, switch, title and message labels,
 * progress bar, footer, submit button and toolbar) and the RatingViewModel variable, leaving
 * setRating to concrete bindings.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import core.schoox.app_rating.RatingViewModel;

public abstract class RatingFormBinding extends ViewDataBinding {

    @NonNull
    public final EditText commentInput;
    @NonNull
    public final CoordinatorLayout coordinator;
    @NonNull
    public final EditText textInput;
    @NonNull
    public final SwitchCompat enableSwitch;
    @NonNull
    public final TextView titleLabel;
    @NonNull
    public final ProgressBar progress;
    @NonNull
    public final TextView messageLabel;
    @NonNull
    public final RelativeLayout footerLayout;
    @NonNull
    public final Button submitButton;
    @NonNull
    public final Toolbar toolbar;
    /**
     * No getter is declared here, so only subclasses or classes in this package read the model.
     */
    protected RatingViewModel rating;

    /**
     * Subclasses resolve each view and pass it in already cast; localFieldCount is the number of
     * observable fields they register, and the views are stored unchanged as final references.
     */
    protected RatingFormBinding(Object bindingComponent, View root, int localFieldCount,
                                EditText commentInput, CoordinatorLayout coordinator, EditText textInput, SwitchCompat enableSwitch, TextView titleLabel, ProgressBar progress, TextView messageLabel, RelativeLayout footerLayout, Button submitButton, Toolbar toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.commentInput = commentInput;
        this.coordinator = coordinator;
        this.textInput = textInput;
        this.enableSwitch = enableSwitch;
        this.titleLabel = titleLabel;
        this.progress = progress;
        this.messageLabel = messageLabel;
        this.footerLayout = footerLayout;
        this.submitButton = submitButton;
        this.toolbar = toolbar;
    }
    /**
     * Abstract: how the model is stored and applied to the views is up to each subclass.
     */
    public abstract void setRating(@Nullable RatingViewModel rating);
}
