/*
 * Declares the typed view holder for the certificate detail layout. The static inflate methods
 * hand the layout id to the data binding library, which builds a concrete subclass. That subclass
 * passes each located view to the protected constructor, which stores it in a public final field
 * for callers to read. Two abstract setters accept a certificate view model and the hosting
 * fragment, and the protected fields behind them are left for the subclass to assign. The subclass
 * therefore decides how, and whether, those values reach the views.
 */
package core.schoox.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.my_certificates.CertificateViewModel;
import core.schoox.utils.RoundedImageView12;

/**
 * Abstract because the bind step and the two setters live in a subclass, while this type fixes
 * only the field set and the inflate entry points, so callers can depend on this type alone.
 */
public abstract class CertificateDetailBindingBase extends ViewDataBinding {
    /**
     * Each view field is final and assigned once in the constructor, and it holds exactly what the
     * subclass passed, null included, so any null check belongs to the caller.
     */
    public final Button backButton;
    public final View dividerTop;
    public final View dividerMiddle;
    public final View dividerBottom;
    public final View spacerView;
    public final View overlayView;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final Button tertiaryButton;
    public final Button extraButtonOne;
    public final Button extraButtonTwo;
    public final RecyclerView listView;
    public final CoordinatorLayout rootLayout;
    public final RecyclerView secondListView;
    public final Button submitButton;
    public final RecyclerView gridView;
    public final RecyclerView thirdListView;
    public final RecyclerView fourthListView;
    public final ImageView avatarImage;
    public final ImageView logoImage;
    public final ImageView iconImage;
    public final ImageView badgeImage;
    public final ImageView thumbImage;
    public final ProgressBar loadingBar;
    public final FrameLayout frameContainer;
    public final RelativeLayout headerPanel;
    public final RelativeLayout footerPanel;
    public final RelativeLayout summaryPanel;
    public final RelativeLayout detailPanel;
    public final RelativeLayout statusPanel;
    public final RelativeLayout infoPanel;
    public final RelativeLayout actionPanel;
    public final RelativeLayout bannerPanel;
    public final RelativeLayout trailingPanel;
    public final RelativeLayout bottomPanel;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView dateText;
    public final TextView nameText;
    public final TextView statusText;
    public final TextView countText;
    public final TextView scoreText;
    public final TextView typeText;
    public final TextView descriptionText;
    public final TextView linkText;
    public final LinearLayout actionsLayout;
    public final TextView certificateNameText;
    public final RoundedImageView12 certificateImage;

    /**
     * Many parameters share a type (Buttons, RelativeLayouts, TextViews, RecyclerViews), so a
     * swapped pair still compiles but stores the wrong view in a field; the subclass must pass
     * them in this declaration order.
     */
    protected CertificateDetailBindingBase(Object bindingComponent, View root, int localFieldCount
            , Button backButton
            , View dividerTop
            , View dividerMiddle
            , View dividerBottom
            , View spacerView
            , View overlayView
            , Button primaryButton
            , Button secondaryButton
            , Button tertiaryButton
            , Button extraButtonOne
            , Button extraButtonTwo
            , RecyclerView listView
            , CoordinatorLayout rootLayout
            , RecyclerView secondListView
            , Button submitButton
            , RecyclerView gridView
            , RecyclerView thirdListView
            , RecyclerView fourthListView
            , ImageView avatarImage
            , ImageView logoImage
            , ImageView iconImage
            , ImageView badgeImage
            , ImageView thumbImage
            , ProgressBar loadingBar
            , FrameLayout frameContainer
            , RelativeLayout headerPanel
            , RelativeLayout footerPanel
            , RelativeLayout summaryPanel
            , RelativeLayout detailPanel
            , RelativeLayout statusPanel
            , RelativeLayout infoPanel
            , RelativeLayout actionPanel
            , RelativeLayout bannerPanel
            , RelativeLayout trailingPanel
            , RelativeLayout bottomPanel
            , TextView titleText
            , TextView subtitleText
            , TextView dateText
            , TextView nameText
            , TextView statusText
            , TextView countText
            , TextView scoreText
            , TextView typeText
            , TextView descriptionText
            , TextView linkText
            , LinearLayout actionsLayout
            , TextView certificateNameText
            , RoundedImageView12 certificateImage
    ) {
        // The base class is set up first, and localFieldCount tells ViewDataBinding how many
        // observable fields to keep change listeners for.
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.dividerTop = dividerTop;
        this.dividerMiddle = dividerMiddle;
        this.dividerBottom = dividerBottom;
        this.spacerView = spacerView;
        this.overlayView = overlayView;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.tertiaryButton = tertiaryButton;
        this.extraButtonOne = extraButtonOne;
        this.extraButtonTwo = extraButtonTwo;
        this.listView = listView;
        this.rootLayout = rootLayout;
        this.secondListView = secondListView;
        this.submitButton = submitButton;
        this.gridView = gridView;
        this.thirdListView = thirdListView;
        this.fourthListView = fourthListView;
        this.avatarImage = avatarImage;
        this.logoImage = logoImage;
        this.iconImage = iconImage;
        this.badgeImage = badgeImage;
        this.thumbImage = thumbImage;
        this.loadingBar = loadingBar;
        this.frameContainer = frameContainer;
        this.headerPanel = headerPanel;
        this.footerPanel = footerPanel;
        this.summaryPanel = summaryPanel;
        this.detailPanel = detailPanel;
        this.statusPanel = statusPanel;
        this.infoPanel = infoPanel;
        this.actionPanel = actionPanel;
        this.bannerPanel = bannerPanel;
        this.trailingPanel = trailingPanel;
        this.bottomPanel = bottomPanel;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.dateText = dateText;
        this.nameText = nameText;
        this.statusText = statusText;
        this.countText = countText;
        this.scoreText = scoreText;
        this.typeText = typeText;
        this.descriptionText = descriptionText;
        this.linkText = linkText;
        this.actionsLayout = actionsLayout;
        this.certificateNameText = certificateNameText;
        this.certificateImage = certificateImage;
    }

    /**
     * Holds the model handed to setCertificateModel; it is protected so the subclass's setter can
     * store it and its bind step can read it.
     */
    protected CertificateViewModel certificateModel;

    /**
     * The subclass implements this and decides whether assigning a new model also marks the
     * binding dirty and schedules a rebind.
     */
    public abstract void setCertificateModel(CertificateViewModel certificateModel);

    /**
     * The fragment that hosts the layout, set through setListener.
     */
    protected core.schoox.my_certificates.CertificatesFragment mListener;

    /**
     * Implemented by the subclass, which stores the fragment in mListener.
     */
    public abstract void setListener(core.schoox.my_certificates.CertificatesFragment listener);

    /**
     * Convenience overload that uses the application-wide default binding component from
     * DataBindingUtil, which is null when none was ever set.
     */
    public static CertificateDetailBindingBase inflate(LayoutInflater inflater
            , ViewGroup root
            , boolean attachToRoot
    ) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * When attachToRoot is false, root only supplies layout parameters and may be null; when it is
     * true, the inflated view is added to root.
     */
    @Deprecated
    public static CertificateDetailBindingBase inflate(LayoutInflater inflater
            , ViewGroup root
            , boolean attachToRoot
            , Object bindingComponent
    ) {
        // The cast holds because the library maps the certificate_detail layout id to a subclass
        // of this type; any other layout would fail here with ClassCastException.
        return (CertificateDetailBindingBase) ViewDataBinding.inflateInternal(inflater, LayoutIds.certificate_detail, root, attachToRoot, bindingComponent);
    }

}
