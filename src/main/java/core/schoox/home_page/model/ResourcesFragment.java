/*
 * Shows a section of content items on the home page and handles taps on them. The ResourceState
 * from the arguments supplies the ContentSection, and the fragment itself is the adapter's
 * ResourceCallbacks. Favorite changes go to LibraryViewModel, and its result triggers a local
 * broadcast asking the home page to refresh. A download tap opens ContentOptionsSheet; the chosen
 * option goes to ContentActionHandler, then to a permission request with code 1, and finally to a
 * file download. Playable items open in WebsiteViewLollipop, and the show-more cell is forwarded
 * to a ShowMoreListener.
 */
package core.schoox.home_page.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.ContentActionHandler;
import core.schoox.content_library.ContentItem2;
import core.schoox.content_library.ContentOptionsSheet;
import core.schoox.content_library.browse.FavoriteResponse;
import core.schoox.content_library.browse.LibraryViewModel;
import core.schoox.home_page.HomePageFragment;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.AnalyticsLogger2;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

public class ResourcesFragment extends CategoryFragment implements ResourcesAdapter.ResourceCallbacks, ContentOptionsSheet.OptionSelectedListener, ContentActionHandler.ActionCallback {

    /**
     * The same tag is used to show the options sheet and later to find it again for dismissal.
     */
    private static String dialogTag = "dialogElementTag";
    private RecyclerView recyclerView;
    private ContentActionHandler actionHandler;
    private ResourceState state;

    private ResourcesAdapter adapter;

    private ResourcesFragment self;
    private LinearLayoutManager layoutManager;
    private TextView titleText;
    private ImageView iconView;
    private LibraryViewModel viewModel;
    private ShowMoreListener showMoreListener;
    /**
     * The item waiting for a download. onOptionSelected and setPendingDownload both set it, and
     * onRequestPermissionsResult reads it.
     */
    private ContentItem2 pendingResource;


    /**
     * Sends a broadcast with the home page's update action and "refresh" set to true.
     * LocalBroadcastManager delivers it only within this app's process.
     */
    private void sendRefreshBroadcast() {
        Intent intent = new Intent(HomePageFragment.updateHomePageAction);
        intent.putExtra("refresh", true);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void bindHeader(Context context) {
        int iconId = DrawableIds.resourceIcon;

        // The section type picks the header icon: 16, 17, 4, 15 and 27 each map to their own
        // drawable, and any other type keeps the generic resource icon.
        switch (state.section.getType()) {
            case 16:
                iconId = DrawableIds.artifactIcon;
                break;
            case 17:
                iconId = DrawableIds.articleIcon;
                break;
            case 4:
                iconId = DrawableIds.audioIcon;
                break;
            case 15:
                iconId = DrawableIds.videoIcon;
                break;
            case 27:
                iconId = DrawableIds.linkIcon;
                break;
        }
        titleText.setText(state.section.getTitle());
        titleText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        iconView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, iconId));
    }

    private void downloadResource(ContentItem2 resource) {
        AnalyticsLogger2.trackAssetEvent("resource_download", resource, "Home");

        // onDownload puts the item's download URL in the thumbnail URL slot, so the file is
        // fetched from there.
        SchooxUtils.downloadFile(getContext(), resource.getThumbnailUrl(), resource.getTitle(), resource.getFileExtension(), true);
    }

    private void setupViews(View view) {
        try {
            Context context = getContext();
            recyclerView = view.findViewById(ViewIds.resourcesList);
            adapter = new ResourcesAdapter(context, state.section.getItems(), state.section, self);
            recyclerView.setAdapter(adapter);
            // The layout is horizontal, which is why the spacing decoration below adds space on
            // each item's right side.
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.addItemDecoration(new ResourceSpacingDecoration(SchooxUtils.dpToPxForContext(context, 6)));
            recyclerView.setLayoutManager(layoutManager);

            titleText = view.findViewById(ViewIds.resourcesTitle);
            iconView = view.findViewById(ViewIds.resourcesIcon);

            bindHeader(context);

        } catch (Exception ex) {
            SchooxUtils.logError(ex);
        }
    }

    public static ResourcesFragment newInstance(ResourcesFragment.ResourceState resourceState, ResourcesFragment.ShowMoreListener showMoreListener) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("state", resourceState);
        ResourcesFragment resourcesFragment = new ResourcesFragment();
        // The listener is kept in a plain field, not in the bundle; a fragment recreated by the
        // system takes the hosting fragment in onCreate when it implements it.
        resourcesFragment.showMoreListener = showMoreListener;
        resourcesFragment.setArguments(bundle);
        return resourcesFragment;
    }

    private void restoreState(Bundle bundle) {
        this.state = (ResourcesFragment.ResourceState) bundle.getSerializable("state");
    }

    /**
     * Stores the item first so onRequestPermissionsResult can find it. When the helper returns
     * true, the download starts at once; otherwise it waits for that callback with request code 1.
     */
    private void setPendingDownload(ContentItem2 resource) {
        this.pendingResource = resource;
        if (PermissionHelper.requestPermissionFromFragment(this, 1)) {
            downloadResource(pendingResource);
        }
    }

    @Override
    public void onDownload(ContentItem contentItem) {
        // A download tap opens an options sheet instead of downloading directly. The item is
        // copied into a ContentItem2. Of the sheet's boolean flags, one is true only when a
        // download URL exists, two follow isCanShare, and one needs both a save URL and the
        // academy allowing saves. The remaining booleans are false.
        ContentOptionsSheet.newInstance(this,
                new ContentItem2(contentItem.getId(),
                        contentItem.getTitle(),
                        "",
                        contentItem.getFileSize(),
                        contentItem.getImage(),
                        contentItem.getUrl(),
                        contentItem.getSaveUrl(),
                        contentItem.getDownloadUrl(),
                        contentItem.getPermaLink(),
                        contentItem.getFileExtension()),
                false, contentItem.getDownloadUrl() != null,
                false, contentItem.isCanShare(),
                contentItem.isCanShare(),
                contentItem.getSaveUrl() != null && Application_Schoox.getInstance().getAcademy().isSaveAllowed(), false,
                false, false, false, null).show(getActivity().getSupportFragmentManager(), dialogTag);
    }

    @Override
    public void onView(ContentItem contentItem) {
        Activity activity = getActivity();
        if (contentItem.isPlayable()) {
            AnalyticsLogger2.trackCardEvent("resource_view", contentItem, "Home");

            String url = contentItem.getUrl();
            Bundle bundle = new Bundle();
            // Full brightness is requested when the view class contains "image", or when the
            // provider name contains both "procedure" and "image". All comparisons are in lower
            // case.
            bundle.putBoolean("fullBrightness", (contentItem.getViewClass() != null && contentItem.getViewClass().toLowerCase().contains("image") || (contentItem.getProviderName() != null && contentItem.getProviderName().toLowerCase().contains("procedure") && contentItem.getProviderName().toLowerCase().contains("image"))));
            bundle.putBoolean("wall", true);
            bundle.putString("nolecture", SchooxUtils.translate("Content"));
            bundle.putString("sendGA", "content");
            // An https TED embed URL is rewritten to its http form before being passed on; all
            // other URLs pass unchanged.
            bundle.putString("url", url.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/"));
            Intent intent = new Intent(activity, WebsiteViewLollipop.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else {
            // Non-playable items only show a translated message.
            SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Cannot view this item"));
        }
    }

    @Override
    public void onActionPerformed(String action, ContentItem2 item) {
        // The sheet is looked up by dialogTag and dismissed before the action is handled, so it
        // closes whichever action was chosen.
        Fragment frag = getActivity().getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (frag instanceof ContentOptionsSheet) {
            ((ContentOptionsSheet) frag).dismiss();
        }
        // Only "download" is acted on here; any other action string falls through with no effect.
        switch (action) {
            case "download":
                setPendingDownload(item);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved-instance bundle takes priority over the arguments when present.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        if (showMoreListener == null && getParentFragment() instanceof ShowMoreListener) showMoreListener = (ShowMoreListener) getParentFragment();
        actionHandler = new ContentActionHandler(this, this);
        // The view model is scoped to this fragment instance, so each section fragment observes
        // its own favorite result.
        viewModel = ViewModelProviders.of(this).get(LibraryViewModel.class);

        viewModel.getFavoriteResult().observe(this, new Observer<FavoriteResponse>() {
            @Override
            public void onChanged(FavoriteResponse favoriteResponse) {
                if (favoriteResponse == null) {
                    return; //do nothing, just wait until we have a result
                }
                sendRefreshBroadcast();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(LayoutIds.resourcesSection, null);
        // self is set here, before setupViews hands it to the adapter as the callbacks.
        self = this;
        setupViews(fragmentView);
        return fragmentView;
    }


    /**
     * Used to handle the Result when the user accepts or denies our permission request
     *
     * @param requestCode  The code we passed when requesting permissions
     * @param permissions  The permissions requested
     * @param grantResults The results of the permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a granted first result starts the download of pendingResource.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadResource(pendingResource);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFavoriteChanged(boolean favorite, long artifactId) {
        // Asks the view model to change the favorite on the server, then updates every local item
        // with the same id. Only switching a favorite on is tracked for analytics. setResources
        // then redraws the row with the new icons.
        viewModel.toggleFavorite(state.academyId, artifactId, favorite);

        for (ContentItem contentItem : state.section.getItems()) {
            if (contentItem.getId() == artifactId) {
                contentItem.setFavorite(favorite);
                if (favorite) {
                    AnalyticsLogger2.trackCardEvent("resource_favorite", contentItem, "Home Page");
                }
            }
        }

        adapter.setResources(state.section.getItems());
    }

    @Override
    public void onShowMore(ContentSection contentSection) {
        // If newInstance set no listener and the parent fragment does not implement one, the tap
        // is ignored.
        if (showMoreListener != null) {
            showMoreListener.onShowMoreSelected(contentSection);
        }
    }

    @Override
    public void onOptionSelected(String action, ContentItem2 selectedItem) {
        // Kept as pending so a later download has the item. The action handler was created with
        // this fragment as its action callback.
        pendingResource = selectedItem;
        actionHandler.handleAction(action, selectedItem, null, null, "Home Page");
    }

    public interface ShowMoreListener {
        void onShowMoreSelected(ContentSection contentSection);
    }

    /**
     * Serializable so it fits into the arguments and saved-state bundles.
     */
    public static class ResourceState implements Serializable {
        final ContentSection section;
        final long userId;
        final long academyId;

        public ResourceState(long academyId, long userId, ContentSection contentSection) {
            this.academyId = academyId;
            this.userId = userId;
            this.section = contentSection;
        }
    }

    private class ResourceSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private ResourceSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item, the last included, gets spacing on its right only; nothing is added
            // before the first item.
            outRect.right = spacing;

        }
    }
}
