/*
 * Holds the view references of an event list item (label, container, icon, coordinator and root
 * layout) and the EventOption variable; setEvent is left to concrete bindings.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import core.schoox.events.EventOption;

public abstract class EventItemBinding extends ViewDataBinding {

    @NonNull
    public final TextView label;
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final CoordinatorLayout coordinator;
    @NonNull
    public final RelativeLayout rootLayout;
    /**
     * getEvent returns this field as it stands, null until something assigns it.
     */
    protected EventOption event;

    /**
     * Subclasses resolve each view and pass it in already cast; localFieldCount is the number of
     * observable fields they track.
     */
    protected EventItemBinding(Object bindingComponent, View root, int localFieldCount,
                               TextView label, FrameLayout container, ImageView icon, CoordinatorLayout coordinator, RelativeLayout rootLayout) {
        super(bindingComponent, root, localFieldCount);
        this.label = label;
        this.container = container;
        this.icon = icon;
        this.coordinator = coordinator;
        this.rootLayout = rootLayout;
    }
    public abstract void setEvent(@Nullable EventOption event);
    @Nullable
    public EventOption getEvent() {
        return event;
    }
}
