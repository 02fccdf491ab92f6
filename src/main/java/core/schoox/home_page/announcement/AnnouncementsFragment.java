/*
 * Fragment that shows an AnnouncementBlock as a horizontally paged list of cards under a header
 * with a title, an icon and an optional show-more frame. The block travels in a serializable Args
 * stored under "state" in the arguments and in the saved state. onCreate reads it before
 * onCreateView builds the views from it. Adapter callbacks open Activity_Announcements or an
 * attachment dialog. Choosing an attachment starts a permission check with request code 1 and
 * downloads the file either at once or from onRequestPermissionsResult.
 */
package core.schoox.home_page.announcement;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.announcements.Activity_Announcements;
import core.schoox.announcements.AnnouncementAttachment;
import core.schoox.announcements.AttachmentFilesDialog;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.decoration.PageIndicatorDecoration;

import java.io.Serializable;
import java.util.ArrayList;

public class AnnouncementsFragment extends Fragment implements AnnouncementAdapter.Listener, AttachmentFilesDialog.ActionListener {
    private AnnouncementsFragment self;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AnnouncementAdapter adapter;
    /**
     * Holds the attachment chosen in onAttachmentChosen, so onRequestPermissionsResult can
     * download it after the permission answer.
     */
    private AnnouncementAttachment pendingAnnouncement;
    private AnnouncementsFragment.Args args;
    private ImageView icon;
    private TextView showMoreLabel;
    private TextView sectionTitleText;
    private RelativeLayout announceContainer;
    private FrameLayout headerFrame;
    /**
     * The header action opens the announcements screen with only the academy's canAnnounce flag;
     * openAnnouncement below builds the same intent.
     */
    View.OnClickListener announceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent announcement = new Intent(getActivity(),Activity_Announcements.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("canAnnounce",Application_Schoox.getInstance().getAcademy().canAnnounce());
            announcement.putExtras(bundle);
            getActivity().startActivity(announcement);
        }
    };

    @Override
    public void onAttachmentChosen(AnnouncementAttachment a) {
        pendingAnnouncement = a;
        // When requestPermission returns true the download starts right away; otherwise it waits
        // for onRequestPermissionsResult with the same code 1.
        if (PermissionHelper.requestPermission((SchooxActivity) getActivity(), 1)) {
            showAnnouncementDialog(pendingAnnouncement);
        }
    }

    private void showAnnouncementDialog(AnnouncementAttachment announcement) {
        // The download uses the attachment's file path and its original name.
        SchooxUtils.downloadFile(getContext(), announcement.getFilepath(), announcement.getOriginal(), null, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.announcementsBlock, null);
        // self must be assigned before setupViews, because it is passed to the adapter as its
        // Listener.
        self = this;
        setupViews(view);
        return view;
    }

    private void setupViews(View view){
        // Any exception here, such as args being null, is logged and leaves the view partly set
        // up; onCreateView still returns it.
        try{
            Context context = getContext();
            recyclerView = (RecyclerView) view.findViewById(ViewIds.announcementsList);
            // The adapter receives the block's own item list, not a copy.
            adapter = new AnnouncementAdapter(getActivity(), args.section.getItems(),self);
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            // PagerSnapHelper makes each swipe settle on a single card of the horizontal list.
            new PagerSnapHelper().attachToRecyclerView(recyclerView);
            recyclerView.setLayoutManager(layoutManager);
            // A spacing of 0 dp is passed, so SpacingDecoration adds no offsets.
            recyclerView.addItemDecoration(new SpacingDecoration(SchooxUtils.dpToPxForContext(context, 0)));
            recyclerView.addItemDecoration(new PageIndicatorDecoration(getContext()));
            sectionTitleText = (TextView) view.findViewById(ViewIds.sectionTitle);
            icon = (ImageView) view.findViewById(ViewIds.sectionIcon);
            showMoreLabel = (TextView) view.findViewById(ViewIds.showMoreLabel);
            showMoreLabel.setTypeface(SchooxUtils.typeface);
            headerFrame = (FrameLayout)view.findViewById(ViewIds.showMoreContainer);
            announceContainer = (RelativeLayout) view.findViewById(ViewIds.actionButton);
            announceContainer.setOnClickListener(announceClickListener);
            // The show-more frame is visible only when the block's show-more url is non-empty.
            if (args.section.isShowMore()){
                headerFrame.setVisibility(View.VISIBLE);
                showMoreLabel.setText(args.section.getShowMoreTitle());
            }
            else {
                headerFrame.setVisibility(View.GONE);
            }
            // A brand index of 6 selects the brand text colour and background; any other index
            // uses the defaults. Both are applied even when the frame is hidden.
            if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 6) {
                showMoreLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.lightColor));
                headerFrame.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.showMoreBackgroundBrand));
            } else {
                showMoreLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.showMoreColor));
                headerFrame.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.showMoreBackground));
            }
            // bindHeader runs after the lookups above, because it writes to sectionTitleText and
            // icon.
            bindHeader(context);
        } catch (Exception e){
            SchooxUtils.logError(e);
        }
    }
    /**
     * Stored in a Bundle as a Serializable, so section must be serializable too, which
     * AnnouncementBlock is.
     */
    public static class Args implements Serializable {
        final long startTime;
        final long endTime;
        final AnnouncementBlock section;
        public Args(long startTime,long endTime,AnnouncementBlock section){
            this.startTime = startTime;
            this.endTime = endTime;
            this.section = section;
        }
    }
    public static AnnouncementsFragment newInstance(AnnouncementsFragment.Args args) {
        final Bundle b = new Bundle();
        b.putSerializable("state", args);
        final AnnouncementsFragment fragment = new AnnouncementsFragment();
        fragment.setArguments(b);
        return fragment;
    }
    private void readArgs(Bundle b) {
        args = (AnnouncementsFragment.Args) b.getSerializable("state");
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the original arguments; both keep Args under "state".
        readArgs(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Args is written back under the same key, so a recreated fragment gets the same block in
        // onCreate.
        outState.putSerializable("state", args);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request made in onAttachmentChosen, and an empty grantResults array,
        // which Android sends for an interrupted request, skips the download.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showAnnouncementDialog(pendingAnnouncement);
            }
        }
    }

    @Override
    public void showAttachments(ArrayList<AnnouncementAttachment> arrayList) {
        // The dialog is shown with the child fragment manager, so it belongs to this fragment.
        AttachmentFilesDialog.newInstance(arrayList).show(getChildFragmentManager(), "dialogAttachmentFiles");
    }

    @Override
    public void openAnnouncement(Announcement a) {
        // Only the canAnnounce flag is passed, not the tapped announcement.
        Intent announcements = new Intent(getActivity(),Activity_Announcements.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("canAnnounce",Application_Schoox.getInstance().getAcademy().canAnnounce());
        announcements.putExtras(bundle);
        getActivity().startActivity(announcements);
    }
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first card gets spacing on both sides and the others only on the right, so the
            // gaps stay equal. With spacing 8 the first card gets 8 on the left and 8 on the
            // right, and each later card gets 8 on the right.
            if (parent.getChildAdapterPosition(view)==0){
                outRect.right = outRect.left = spacing;
            }
            else {
                outRect.right = spacing;
            }
        }
    }
    /**
     * Fills the header title and icon.
     */
    private void bindHeader(Context ctx) {
        // The icon is always the announcements drawable. The title comes from the section's title,
        // which HomePageResponse copies from the block's "title" field.
        int iconRes = DrawableIds.announcementsIcon;
        String title = args.section.getTitle();
        sectionTitleText.setText(title);
        sectionTitleText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        icon.setImageDrawable(ContextCompat.getDrawable(ctx, iconRes));
    }
}
