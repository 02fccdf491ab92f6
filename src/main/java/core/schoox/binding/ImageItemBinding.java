/*
 * Declares the typed view fields of the admin section row and the inflate entry points that build
 * it. Both inflate overloads end in inflateInternal with R.layout.row_admin_section. The data
 * binding library then creates the concrete subclass, so callers get an ImageItemBinding whose
 * four fields are already set.
 */
package core.schoox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import core.schoox.R;

/**
 * Binding for the admin menu section row: a frame holding the section's icon, its caption and the
 * expand arrow. It has no variables; the adapter fills the views.
 */
public abstract class ImageItemBinding extends ViewDataBinding {
    @NonNull
    public final TextView caption;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final ImageView image;

    @NonNull
    public final ImageView scaledImage;

    protected ImageItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
                               TextView caption, FrameLayout frame, ImageView image, ImageView scaledImage) {
        // The subclass passes each view already cast from its binding slots; these fields are
        // final and set only here.
        super(_bindingComponent, _root, _localFieldCount);
        this.caption = caption;
        this.frame = frame;
        this.image = image;
        this.scaledImage = scaledImage;
    }

    @NonNull
    public static ImageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                           boolean attachToRoot) {
        // Uses the default component set through DataBindingUtil, which is null if none was set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ImageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                           boolean attachToRoot, @Nullable Object component) {
        // attachToRoot is passed through: when true the row is added to root, when false root only
        // supplies layout parameters.
        return ViewDataBinding.<ImageItemBinding>inflateInternal(inflater, R.layout.row_admin_section, root, attachToRoot, component);
    }
}
