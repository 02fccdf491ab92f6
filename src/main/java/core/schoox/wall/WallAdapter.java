/*
 * Drives a ListView of wall stream entries, building one row per WallStream and filling the row's
 * attachment container according to the runtime type of each object in the stream's post list. The
 * constructor computes the wall and id query fragments once, and the like, pin, approve and
 * decline GET requests reuse them; AsyncTask subclasses send those requests through ApiClient.
 * getView stores a specific object in each clickable view's tag, and the shared listener fields
 * cast that tag back, so each binding must set the tag type its listener expects. Like and pin
 * change the WallStream flags and the row's selection before the server replies. Afterwards the
 * like task writes the returned count into the row, while the pin and approve/decline tasks ask
 * the owning WallFragment to reload from the first page.
 */
package core.schoox.wall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Course;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.StringIds;
import core.schoox.ViewIds;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.course_card.image_viewer.Activity_ImageViewer;
import core.schoox.course_card.image_viewer.ImageItem;
import core.schoox.emails.Activity_EmailGroupCard;
import core.schoox.emails.Activity_EmailPoll;
import core.schoox.events.Activity_EventBundles;
import core.schoox.events.Activity_EventCard;
import core.schoox.leaderboard.Activity_LeaderboardDashboard;
import core.schoox.players.Player;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.profile.Activity_SystemBadges;
import core.schoox.profile.BadgeInfo;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ImageLoader;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.ScaledImageView;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.decoration.GridSpacingDecoration;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener of every AttachmentAdapter built in bindReplies, so reply-list
 * clicks inside a row come back to this instance.
 */
public class WallAdapter extends BaseAdapter implements AttachmentAdapter.AttachmentClickListener {

    private Activity activity;
    private LayoutInflater inflater;
    private ImageLoader utils;
    private ArrayList<WallStream> streams;
    private SharedPreferences prefs;
    /**
     * actionUrl is written by the approve/decline handler and read later by the confirmation
     * dialog's OK button; wallQuery and theIdQuery are fixed in the constructor and appended to
     * every request URL.
     */
    private String actionUrl, wallQuery, theIdQuery;
    /**
     * May be null; the menu and comment handlers check for null before calling it.
     */
    private WallListener listener;
    /**
     * Owning fragment, asked to show its loading state and fetch the first page again after a pin
     * or approve/decline request reports a status of the expected type.
     */
    private WallFragment callback;
    public Application_Schoox app;
    /**
     * Refers to this same adapter, so anonymous listeners and inner tasks can call
     * notifyDataSetChanged without qualifying the outer instance.
     */
    private WallAdapter adapter;
    /**
     * Zero means no group; getView hides the per-row menu icon and switches to the load-more icon
     * for any non-zero value, and the id is also passed to the comments screen and the stream menu
     * callback.
     */
    private int groupId;

    /**
     * Reads the current academy id from the application object, so an academy must be set before
     * the adapter is built. With groupId 12 and academy 5 the fragments become
     * "&wall=group&groupAcadId=5" and "&theId=12". With groupId 0 and academy 5 they become
     * "&wall=academy" and "&theId=5".
     */
    WallAdapter(Activity activity, ArrayList<WallStream> streams, WallFragment fragment, WallListener listener, int groupId) {
        this.activity = activity;
        this.streams = streams;
        adapter = this;
        // Private "schooxAuth" preferences; the pin and like URLs read "userid" from here,
        // defaulting to an empty string.
        prefs = activity.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
        app = (Application_Schoox) activity.getApplication();
        callback = fragment;
        // inflater is resolved from the activity's system service, and getView and bindImages
        // inflate every row and attachment through it.
        utils = new ImageLoader(activity, false);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        int thisAcadId = app.getAcademy().getId();
        this.groupId = groupId;
        // Query parameters that identify which wall (group, personal or academy) the requests target
        if (groupId > 0) {
            if (thisAcadId == 0) {
                wallQuery = "&wall=group&groupAcadId=0";
                theIdQuery = "&theId=" + groupId;
            } else {
                wallQuery = "&wall=group&groupAcadId=" + thisAcadId;
                theIdQuery = "&theId=" + groupId;
            }
        } else {
            // Without a group, academy id 0 targets the user's own wall, keyed by the "userid"
            // value from SchooxUtils.getAuthPrefs (default "0"). Any other academy id targets that
            // academy's wall, keyed by the academy id.
            if (thisAcadId == 0) {
                wallQuery = "&wall=myWall";
                theIdQuery = "&theId=" + SchooxUtils.getAuthPrefs(activity).getString("userid", "0");
            } else {
                wallQuery = "&wall=academy";
                theIdQuery = "&theId=" + thisAcadId;
            }
        }
    }

    /**
     * The tag is the stream id that getView stores on the menu icon, unboxed as an int, so
     * onMenuClick receives an id rather than a list position.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) listener.onMenuClick((int) v.getTag());
        }

    };

    /**
     * Opens the full-screen viewer over a post's image set. bindImages stores the whole image list
     * in the tag and replaces the view id with the tapped index.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SchooxUtils.trackEvent(app, "social", "wall", "images");
            // Unchecked cast; only views tagged in bindImages carry this listener, and they all
            // hold the post's ArrayList of WallReply.
            ArrayList<WallReply> list = (ArrayList<WallReply>) v.getTag();
            // The id is the index bindImages assigned. Tapping a "+N images" tile whose id is 4
            // opens the viewer at the fifth image.
            int position = v.getId();
            List<ImageItem> items = new ArrayList<ImageItem>();
            // The viewer gets each reply's getText value, while the thumbnails in the row were
            // loaded from getDateAdd.
            for (WallReply item : list) items.add(new ImageItem(item.getText()));
            Intent intent = new Intent(activity, Activity_ImageViewer.class);
            Bundle bundle = new Bundle();
            Activity_ImageViewer.ImageViewerState state = new Activity_ImageViewer.ImageViewerState(items, position);
            bundle.putSerializable("state", state);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            // Swaps the default activity animation for a fade in both directions.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    };

    /**
     * Opens a poll screen for the WallPost2 that bindShareCard put in the tag.
     */
    private View.OnClickListener pollClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SchooxUtils.trackEvent(Application_Schoox.getInstance(), "social", "wall", "poll");
            WallPost2 post2 = (WallPost2) v.getTag();
            Intent intent = new Intent(activity, Activity_EmailPoll.class);
            Bundle b = new Bundle();
            b.putInt("pollId", post2.getId());
            // The post's photo field is parsed as the academy id, so a non-numeric value throws
            // NumberFormatException here.
            b.putInt("acadId", Integer.parseInt(post2.getPhoto()));
            b.putBoolean("showProgress", false);
            intent.putExtras(b);
            // Request code 1 lets the hosting activity tell a returning poll screen apart from the
            // comments screen, which uses code 0.
            activity.startActivityForResult(intent, 1);
        }

    };

    /**
     * The tag is a boxed long that getView takes from a non-leaderboard WallLocation's latitude;
     * the listener is attached only when that value is non-zero.
     */
    private View.OnClickListener badgesClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            long userId = (long) v.getTag();
            Bundle b = new Bundle();
            b.putLong("userId", userId);
            b.putBoolean("games", true);
            Intent intent = new Intent(app, Activity_SystemBadges.class);
            intent.putExtras(b);
            activity.startActivity(intent);
        }

    };

    /**
     * Opens the leaderboard dashboard for the id that getView takes from a leaderboard location's
     * longitude.
     */
    private View.OnClickListener leaderboardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            long leaderboardId = (long) v.getTag();
            Bundle b = new Bundle();
            b.putLong("leaderboardId", leaderboardId);
            Activity_LeaderboardDashboard.DashboardState dashboardState = new Activity_LeaderboardDashboard.DashboardState();
            // The dashboard state uses the current academy id as groupId, the member id as
            // pathwayId and the fixed name "learner".
            dashboardState.groupId = app.getAcademy().getId();
            dashboardState.pathwayId = app.getMemberId();
            dashboardState.pathwayName = "learner";
            Intent dashboardIntent = new Intent(activity, Activity_LeaderboardDashboard.class);
            dashboardIntent.putExtra(Activity_LeaderboardDashboard.STATE_KEY, dashboardState);
            // The leaderboard id is sent as a separate extra next to the serialized dashboard
            // state.
            dashboardIntent.putExtras(b);
            activity.startActivity(dashboardIntent);
        }

    };

    /**
     * The WallMedia in the tag doubles as a group reference: its id is the group id and its size
     * is the academy id.
     */
    private View.OnClickListener groupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SchooxUtils.trackEvent(Application_Schoox.getInstance(), "social", "wall", "group");
            WallMedia media = (WallMedia) v.getTag();
            Intent intent = new Intent(activity, Activity_EmailGroupCard.class);
            intent.putExtra("group_id", media.getId());
            intent.putExtra("acadId", media.getSize());
            activity.startActivity(intent);
        }

    };

    /**
     * isReady on the WallAudio selects between a bundle of events and a single event, and the
     * extra keys change with it. A ready item with id 9 sends "master_id"=9 and opens the bundle
     * screen; otherwise "event_id"=9 opens the event card. The url field is sent as the title.
     */
    private View.OnClickListener eventClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SchooxUtils.trackEvent(Application_Schoox.getInstance(), "social", "wall", "event");
            WallAudio audio = (WallAudio) v.getTag();
            Bundle b = new Bundle();
            b.putInt((audio.isReady() ? "master_id" : "event_id"), audio.getId());
            b.putString((audio.isReady() ? "bundle_title" : "event_title"), audio.getUrl());
            b.putInt("sequencialIndex", 0);
            // type is 0 only when the name is exactly "ilt_event"; any other name gives 1.
            b.putInt("type", (audio.getName().equals("ilt_event") ? 0 : 1));
            Intent intent = new Intent(activity, (audio.isReady() ? Activity_EventBundles.class : Activity_EventCard.class));
            intent.putExtras(b);
            activity.startActivity(intent);
        }

    };

    /**
     * The pinned state lives in the stream's allowComments flag. The handler flips that flag and
     * the row's selected state at once, then sends a request whose type comes from the old state.
     * An unpinned post sends "pinPost" and becomes pinned locally before PinTask returns.
     */
    private View.OnClickListener pinClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            RelativeLayout view = (RelativeLayout) v;
            PostTag tag = (PostTag) v.getTag();
            WallStream post = tag.stream;
            boolean pinned = post.isAllowComments();
            // Unlike the like URL, theIdQuery comes before wallQuery here. The user id is read
            // from the "schooxAuth" preferences and is empty if absent.
            String url = SchooxUtils.mobileApiUrl + "stream/wall.php?streamId=" + post.getId() + theIdQuery + wallQuery + "&user=" + prefs.getString("userid", "");
            if (!pinned) {
                SchooxUtils.trackEvent(app, "social", "wall", "pin");
                view.setSelected(!pinned);
                post.setAllowComments(!pinned);
                // The tag keeps the PostTag, so a second tap on the same view, before the list is
                // rebound, reads the same stream.
                url += "&type=pinPost";
            } else {
                SchooxUtils.trackEvent(app, "social", "wall", "unpin");
                view.setSelected(!pinned);
                post.setAllowComments(!pinned);
                url += "&type=unPinPost";
            }
            // PinTask reloads the first page through the fragment when the server's status is a
            // Boolean, which replaces this optimistic local change.
            new PinTask().execute(url);
        }

    };

    /**
     * Toggles the like for the stream in the PostTag. The request carries the state from before
     * the tap: 0 when not liked yet, 1 when liked. The row's selection and label change before
     * LikeTask completes.
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RelativeLayout view = (RelativeLayout) v;
            PostTag tag = (PostTag) v.getTag();
            WallStream post = tag.stream;
            boolean liked = post.isLikeStatus();
            String url;
            int likeStatus = (liked ? 1 : 0);
            // Built before the flag flips, so likeStatus carries the previous value.
            url = SchooxUtils.mobileApiUrl + "stream/wall.php?likeStatus=" + likeStatus + "&postId=" + post.getId() + wallQuery + theIdQuery + "&type=likePost&user=" + prefs.getString("userid", "");
            if (likeStatus == 0) {
                SchooxUtils.trackEvent(app, "social", "wall", "like");
                view.setSelected(true);
                // The tag is swapped to the stream; getView restores a PostTag on the next
                // rebind, which notifyDataSetChanged below triggers.
                view.setTag(post);
                // LikeTask receives the count view and stream captured in the PostTag, because the
                // view's tag was just replaced and can no longer provide them.
                new LikeTask(tag.likesView, tag.stream).execute(url);
                TextView likeText = (TextView) view.findViewById(ViewIds.vl);
                likeText.setText(activity.getResources().getString(StringIds.F));
            } else {
                SchooxUtils.trackEvent(app, "social", "wall", "unlike");
                view.setSelected(false);
                view.setTag(post);
                new LikeTask(tag.likesView, tag.stream).execute(url);
                TextView likeText = (TextView) view.findViewById(ViewIds.vl);
                likeText.setText(activity.getResources().getString(StringIds.i));
            }
            // Flipped after the URL and task are created; LikeTask does not read this flag, so the
            // change only affects the local rebind.
            post.setLikeStatus(!post.isLikeStatus());
            // Rebinding runs getView again, which resets the label through translate and restores
            // a PostTag on the like area, replacing the resource text set above.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * The tag is the row position, set on the comment area and, for non-interactive rows, on the
     * like area. The position must still index streams when the tap happens.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SchooxUtils.trackEvent(app, "social", "wall", "comment");
            Intent intent = new Intent(activity, Activity_Comments.class);
            Bundle b = new Bundle();
            // The stream travels as a Serializable extra, so WallStream and everything it holds
            // must be serializable or putExtras fails at launch.
            b.putSerializable("stream", (Serializable) streams.get((int) v.getTag()));
            b.putInt("groupId", groupId);
            if (listener != null) {
                // The listener hears the stream id before the comments screen starts; request code
                // 0 identifies that screen's result.
                listener.onCommentOpened(streams.get((int) v.getTag()).getId());
            }
            intent.putExtras(b);
            activity.startActivityForResult(intent, 0);
        }

    };

    private View.OnClickListener openStreamClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WallStream stream = streams.get((int) v.getTag());
            listener.onOpenStream(stream.getId(), groupId, stream.getText());
        }
    };

    /**
     * The tag is the URL from a WallPost's via field. A URL containing the fixed portal host, when
     * the brand index is 6, opens in an external app through ACTION_VIEW; every other URL opens in
     * the in-app web view.
     */
    private View.OnClickListener linkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            SchooxUtils.logDebug(tag);
            if (tag.contains("www.learning-portal.example") && SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 6) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(tag));
                activity.startActivity(i);
            } else {
                Bundle b = new Bundle();
                b.putBoolean("wall", true);
                b.putString("nolecture", SchooxUtils.translate("Feeds"));
                // TED embed URLs are rewritten from https to http before loading; any other URL
                // passes through unchanged.
                b.putString("url", tag.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/"));
                Intent intent = new Intent(activity, WebsiteViewLollipop.class);
                intent.putExtras(b);
                activity.startActivity(intent);
            }
        }

    };

    /**
     * Same in-app web view path as the link handler but with no external-browser branch. The tag
     * holds a WallVideo's thumbnail field, which is treated as the URL to open.
     */
    private View.OnClickListener fileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            SchooxUtils.logDebug(tag);
            Bundle b = new Bundle();
            b.putBoolean("wall", true);
            b.putString("nolecture", SchooxUtils.translate("Feeds"));
            b.putString("url", tag.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/"));
            Intent intent = new Intent(activity, WebsiteViewLollipop.class);
            intent.putExtras(b);
            activity.startActivity(intent);
        }

    };

    /**
     * Opens the in-app player with the URL in the tag, which getView sets from a WallVideo's
     * thumbnail field for ready "schooxVideo" entries only.
     */
    private View.OnClickListener playerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            Bundle b = new Bundle();
            b.putString("url", tag);
            Intent intent = new Intent(activity, Player.class);
            intent.putExtras(b);
            activity.startActivity(intent);
        }

    };

    /**
     * The tag is the row's HorizontalScrollView of academies. 17 is View.FOCUS_LEFT, so
     * arrowScroll moves focus and scroll one step left.
     */
    private View.OnClickListener scrollLeftListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((HorizontalScrollView) v.getTag()).arrowScroll(17);
        }

    };

    /**
     * 66 is View.FOCUS_RIGHT, the mirror of the left arrow.
     */
    private View.OnClickListener scrollRightListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((HorizontalScrollView) v.getTag()).arrowScroll(66);
        }

    };

    /**
     * The tag is a Course that getView builds from a WallImage; only its parent key, the image
     * post's id, is read here.
     */
    private View.OnClickListener courseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Course courseObj = (Course) v.getTag();
            Intent intent = new Intent(activity, Activity_CourseCard.class);
            Bundle b = new Bundle();
            b.putInt("courseId", courseObj.getParentKey());
            b.putInt("mode", 1);
            // The title is a translated loading placeholder shown until the course card fetches
            // the real title.
            b.putString("courseTitle", SchooxUtils.translate("Course is loading"));
            intent.putExtras(b);
            activity.startActivity(intent);
        }

    };

    /**
     * The tag's approve flag selects "approveStream" or "declineStream". Nothing is sent until the
     * user confirms in a dialog that cannot be dismissed by tapping outside.
     */
    private View.OnClickListener approveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ApproveTag tag = (ApproveTag) v.getTag();
            WallStream stream = tag.stream;
            boolean approve = tag.approve;
            // The user id here comes from the application's member id, not from the stored
            // "userid" preference that the pin and like URLs use.
            actionUrl = SchooxUtils.mobileApiUrl + "stream/wall.php?postId=" + stream.getId() + theIdQuery + "&type=" + (approve ? "approveStream" : "declineStream") + "&user=" + app.getMemberId() + wallQuery;
            new AlertDialog.Builder(activity)
                    .setMessage(SchooxUtils.translate("Are you sure?"))
                    .setPositiveButton(SchooxUtils.translate("OK"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the field at confirmation time, so it sends whichever URL the
                            // most recent approve or decline tap built.
                            new StreamActionTask().execute(actionUrl);
                        }

                    })
                    .setNegativeButton(SchooxUtils.translate("Cancel"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    })
                    .setCancelable(false)
                    .show();

        }

    };

    /**
     * Fills a shared card layout for three item types, each of which reuses its own fields. A
     * WallAudio shows url as title, title as subtitle and loads artist as the icon. A WallMedia
     * shows name and mimeType and loads url. A WallPost2 shows title and body and loads date. Null
     * texts become empty strings.
     */
    private void bindShareCard(WallBase item, TextView titleTxt, TextView subTitleTxt, ImageView iconImg, View view) {
        // The item itself becomes the tag, since each of the three click listeners casts the tag
        // back to the type it handles.
        view.setTag(item);
        if (item instanceof WallAudio) {
            // A resource is set first so the icon shows something while the network image loads;
            // only the audio branch also gives Picasso a placeholder.
            iconImg.setImageResource(DrawableIds.r1);
            WallAudio audio = (WallAudio) item;
            SchooxUtils.setHtmlTextLinked(titleTxt, (audio.getUrl() == null ? "" : audio.getUrl()));
            SchooxUtils.setHtmlTextLinked(subTitleTxt, (audio.getTitle() != null ? audio.getTitle() : ""));
            com.squareup.picasso.Picasso.get().load(audio.getArtist()).placeholder(DrawableIds.r1).into(iconImg);
            view.setOnClickListener(eventClickListener);
        } else if (item instanceof WallMedia) {
            iconImg.setImageResource(DrawableIds.X2);
            WallMedia media = (WallMedia) item;
            SchooxUtils.setHtmlTextLinked(titleTxt, (media.getName() == null ? "" : media.getName()));
            SchooxUtils.setHtmlTextLinked(subTitleTxt, (media.getMimeType() != null ? media.getMimeType() : ""));
            com.squareup.picasso.Picasso.get().load(media.getUrl()).into(iconImg);
            view.setOnClickListener(groupClickListener);
        } else if (item instanceof WallPost2) {
            iconImg.setImageResource(DrawableIds.A6);
            WallPost2 post2 = (WallPost2) item;
            SchooxUtils.setHtmlTextLinked(titleTxt, (post2.getTitle() == null ? "" : post2.getTitle()));
            SchooxUtils.setHtmlTextLinked(subTitleTxt, (post2.getBody() != null ? post2.getBody() : ""));
            com.squareup.picasso.Picasso.get().load(post2.getDate()).into(iconImg);
            view.setOnClickListener(pollClickListener);
        }
    }

    /**
     * Shows a post's comment list in the nested RecyclerView, or hides it when the list is null or
     * empty.
     */
    private void bindReplies(WallPost post, View commentView) {
        RecyclerView recycler = (RecyclerView) commentView.findViewById(ViewIds.m1);
        if (post.getCommentList() == null || post.getCommentList().isEmpty()) {
            recycler.setVisibility(View.GONE);
            return;
        }
        recycler.setVisibility(View.VISIBLE);
        recycler.setLayoutManager(new LinearLayoutManager(commentView.getContext(), RecyclerView.VERTICAL, false));
        // Each call adds another decoration to the recycler; this stays at one because getView
        // passes a freshly inflated view every time.
        recycler.addItemDecoration(new GridSpacingDecoration(1, SchooxUtils.dpToPxForContext(commentView.getContext(), 10), true));
        // A new AttachmentAdapter per post, with this adapter as its click listener so reply
        // clicks end in onDownloadClick.
        AttachmentAdapter adapter = new AttachmentAdapter(this);
        recycler.setAdapter(adapter);
        adapter.setItems(post.getCommentList());
    }

    /**
     * Passes the clicked reply on to the listener's onPostRemoved; the listener must be set when
     * reply lists are shown.
     */
    @Override
    public void onDownloadClick(WallReply reply) {
        listener.onPostRemoved(reply);
    }

    /**
     * Lays out a post's images two per row. It stops early at the stream's attachment count, which
     * sets where the "+N images" tile goes.
     */
    private void bindImages(WallPost post, View commentView, WallStream stream) {
        LinearLayout innerLayout = (LinearLayout) commentView.findViewById(ViewIds.ni);
        // The container is emptied first so a repeated bind never stacks rows from an earlier
        // call.
        innerLayout.removeAllViews();
        innerLayout.invalidate();
        innerLayout.requestLayout();
        if (post.getPostList() != null && !post.getPostList().isEmpty()) {
            innerLayout.setVisibility(View.VISIBLE);
            // Two images per row; the row at the stream's attachment count shows a "+N images" label instead
            for (int i = 0; i < post.getPostList().size(); i = i + 2) {
                View innerView = inflater.inflate(LayoutIds.Kb, null);
                ImageView imageView = (ImageView) innerView.findViewById(ViewIds.di);
                FrameLayout frameView = (FrameLayout) innerView.findViewById(ViewIds.Nf);
                ImageView imageView2 = (ImageView) innerView.findViewById(ViewIds.ei);
                TextView textView = (TextView) innerView.findViewById(ViewIds.FN);
                // All three views in the row share the full image list as their tag, so
                // imageClickListener can open the viewer over every image.
                imageView.setTag(post.getPostList());
                imageView2.setTag(post.getPostList());
                textView.setTag(post.getPostList());
                imageView.setImageResource(DrawableIds.O6);
                // The thumbnail URL is taken from the reply's dateAdd field.
                com.squareup.picasso.Picasso.get().load(((WallReply) post.getPostList().get(i)).getDateAdd()).into(imageView);
                // Overwrites the view id with the image index; findViewById has already run on
                // this row, and imageClickListener reads the id as the start position.
                imageView.setId(i);
                imageView.setOnClickListener(imageClickListener);
                // This check comes before the attachment-count check. With 3 images, the rows are
                // i=0 with images 0 and 1, then i=2 as one full-width image. A count of 3 would
                // match at i=2 as well, but the single-image branch wins.
                if (i + 1 == post.getPostList().size()) {
                    imageView2.setVisibility(View.GONE);
                    // The lone image's frame spans the width at 140dp high, with layout weight 2.
                    frameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SchooxUtils.dpToPx(140), 2));
                } else {
                    // When the second slot of this row is the stream's attachment-count position,
                    // it becomes a "+N images" tile instead of an image and no further rows are
                    // built. With 7 images and a count of 4, the row at i=2 shows "+3 images" and
                    // the loop stops.
                    if (i + 1 == stream.getAttachmentCount()) {
                        imageView2.setVisibility(View.INVISIBLE);
                        textView.setVisibility(View.VISIBLE);
                        // The hidden count is list size minus attachment count: 7 images with a
                        // count of 4 show "+3".
                        textView.setText("+" + (post.getPostList().size() - stream.getAttachmentCount()) + "\nimages");
                        // The tile's id points to the image whose slot it covers, so tapping it
                        // opens the viewer there.
                        textView.setId(i + 1);
                        textView.setOnClickListener(imageClickListener);
                        innerLayout.addView(innerView);
                        // The break bypasses the addView at the end of the loop, so this row is
                        // added just before it.
                        break;
                    } else {
                        textView.setVisibility(View.GONE);
                        imageView2.setVisibility(View.VISIBLE);
                        imageView2.setImageResource(DrawableIds.O6);
                        com.squareup.picasso.Picasso.get().load(((WallReply) post.getPostList().get(i + 1)).getDateAdd()).into(imageView2);
                        imageView2.setId(i + 1);
                        imageView2.setOnClickListener(imageClickListener);
                    }
                }
                innerLayout.addView(innerView);
            }
        } else {
            // Posts with no images collapse the container so it takes no space.
            innerLayout.setVisibility(View.GONE);
        }

    }

    /**
     * One list row per stream; the list is shared with the caller and read directly.
     */
    @Override
    public int getCount() {
        return streams.size();
    }

    /**
     * Returns the position itself, not the stream, so callers of getItem receive an Integer.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row 0 gets its own view type even though getView inflates the same layout for every row, so
     * the ListView recycles the first row's view separately from the rest.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Must match the two distinct values returned by getItemViewType, or the ListView's recycler
     * indexing breaks.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Reuses a recycled row through its ViewHolder and then rebinds every part from the stream at
     * this position: the header, counters, academy strip, attachments, like/comment footer, pin
     * toggle, date or pinned badge, and approve/decline buttons. The attachment container is
     * rebuilt from nothing on each call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View commentView = convertView;
        if (commentView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the ListView applies its own layout params when it
            // adds the row.
            commentView = inflater.inflate(LayoutIds.U7, null);
            holder.root = commentView.findViewById(ViewIds.Yg);
            holder.avatar = commentView.findViewById(ViewIds.TQ);
            holder.nameText = commentView.findViewById(ViewIds.YQ);
            holder.messageText = commentView.findViewById(ViewIds.y);
            holder.subtitleText = commentView.findViewById(ViewIds.SD);
            holder.likesCount = commentView.findViewById(ViewIds.wl);
            holder.commentsCount = commentView.findViewById(ViewIds.g7);
            holder.commentArea = commentView.findViewById(ViewIds.b7);
            holder.likeArea = commentView.findViewById(ViewIds.ul);
            holder.pinArea = commentView.findViewById(ViewIds.Uq);
            // Hidden at creation; each bind sets its visibility again from the stream further
            // down.
            holder.pinArea.setVisibility(View.GONE);
            holder.commentLabel = commentView.findViewById(ViewIds.d7);
            holder.commentLabel.setTypeface(SchooxUtils.typeface);
            holder.commentLabel.setText(SchooxUtils.translate("Comment"));
            holder.likeLabel = commentView.findViewById(ViewIds.vl);
            holder.likeLabel.setTypeface(SchooxUtils.typeface);
            holder.likeLabel.setText(SchooxUtils.translate("Like!"));
            holder.menuIcon = commentView.findViewById(ViewIds.X9);
            holder.loadMoreIcon = commentView.findViewById(ViewIds.qn);
            holder.footerLayout = commentView.findViewById(ViewIds.cq);
            holder.pinButton = commentView.findViewById(ViewIds.bq);
            holder.approveButton = commentView.findViewById(ViewIds.dq);
            holder.pinnedBadge = commentView.findViewById(ViewIds.bw);
            holder.likeIcon = commentView.findViewById(ViewIds.V6);
            holder.commentIcon = commentView.findViewById(ViewIds.tl);
            holder.dateText = commentView.findViewById(ViewIds.ds);
            // The holder is kept in the row's own tag; child views use their tags for click data.
            commentView.setTag(holder);
        } else {
            holder = (ViewHolder) commentView.getTag();
        }
        WallStream stream = streams.get(position);
        // On a group wall the menu icon is always hidden. The load-more icon shows only when the
        // stream is pinned and also deleted, has non-null text, or is editable.
        if (groupId != 0) {
            holder.menuIcon.setVisibility(View.GONE);
            if ((!stream.isDeleted() && !(stream.getText() != null || stream.isEditable())) || !stream.isPinned()) {
                holder.loadMoreIcon.setVisibility(View.GONE);
            } else {
                holder.loadMoreIcon.setVisibility(View.VISIBLE);
                // A new listener per bind captures this stream, so a recycled row never reports
                // the stream it showed before.
                holder.loadMoreIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (stream.isDeleted()) {
                            ((WallPost) stream.getPostList().get(0)).getUserName();
                        }
                        // Hands the stream and group id to the listener, which must be set on
                        // group walls.
                        listener.onShowStreamMenu(stream, groupId);
                    }
                });
            }

        } else {
            // Outside a group the menu icon shows only for streams that are both editable and
            // pinned. Its tag holds the stream id that menuClickListener reads.
            holder.loadMoreIcon.setVisibility(View.GONE);
            holder.menuIcon.setVisibility((stream.isEditable() && stream.isPinned() ? View.VISIBLE : View.GONE));
            holder.menuIcon.setTag(stream.getId());
            holder.menuIcon.setOnClickListener(menuClickListener);
        }
        // The pin toggle's visibility follows isLiked, while its selected state follows
        // isAllowComments.
        holder.pinArea.setVisibility((stream.isLiked() ? View.VISIBLE : View.GONE));
        // A default avatar is set first so a recycled row does not show the previous user's photo
        // while Picasso loads the new one.
        holder.avatar.setImageResource(DrawableIds.d6);
        com.squareup.picasso.Picasso.get().load(stream.getUserPhoto()).into(holder.avatar);
        holder.nameText.setText(stream.getUserName());
        holder.nameText.setTypeface(SchooxUtils.typeface);

        // The literal string "null" counts as no via. Otherwise the via text has its HTML stripped
        // and is appended in bold: a header "Ann shared" and via "<i>Sales</i>" produce "Ann
        // shared <b>Sales</b>".
        if (stream.getVia() != null && !stream.getVia().equalsIgnoreCase("null")) {
            SchooxUtils.setHtmlTextLinked(holder.messageText, stream.getHeader() + " <b>" + Html.fromHtml(stream.getVia()).toString() + "</b>");
        } else {
            SchooxUtils.setHtmlTextLinked(holder.messageText, stream.getHeader());
        }
        holder.messageText.setTypeface(SchooxUtils.typeface);
        holder.subtitleText.setText(stream.getDateAdd());
        holder.subtitleText.setTypeface(SchooxUtils.typeface);
        // Only a count of exactly 1 takes the singular label; 0 uses the plural but is hidden just
        // below.
        if (stream.getLikes() != 1) {
            holder.likesCount.setText(stream.getLikes() + " " + SchooxUtils.translate("Likes"));
        } else {
            holder.likesCount.setText(stream.getLikes() + " " + SchooxUtils.translate("Like"));
        }
        holder.likesCount.setTypeface(SchooxUtils.typeface);
        holder.likesCount.setTag(position);
        // INVISIBLE rather than GONE keeps the counter's space, so the footer layout does not
        // shift when the count is zero.
        holder.likesCount.setVisibility((stream.getLikes() == 0 ? View.INVISIBLE : View.VISIBLE));
        if (stream.getCommentsCount() != 1) {
            // The cast to int drops any fractional part of the comment count before display.
            holder.commentsCount.setText((int) stream.getCommentsCount() + " " + SchooxUtils.translate("Comments"));
        } else {
            holder.commentsCount.setText((int) stream.getCommentsCount() + " " + SchooxUtils.translate("Comment"));
        }

        holder.commentsCount.setTypeface(SchooxUtils.typeface);
        holder.commentsCount.setTag(position);
        holder.commentsCount.setVisibility((stream.getCommentsCount() == 0 ? View.INVISIBLE : View.VISIBLE));
        // The container is cleared because a recycled row would otherwise keep the previous
        // stream's attachments.
        LinearLayout attachmentLayout = commentView.findViewById(ViewIds.qr);
        attachmentLayout.removeAllViews();
        // Builds a horizontal strip of the academies a stream was shared through and puts it at
        // index 0, above all other attachments.
        if (stream.getViaGroupingList() != null && stream.getViaGroupingList().size() > 0) {
            View innerView = inflater.inflate(LayoutIds.W7, null);
            HorizontalScrollView scrollView = innerView.findViewById(ViewIds.Fh);
            LinearLayout innerLayout = innerView.findViewById(ViewIds.em);
            ImageButton scrollLeft = innerView.findViewById(ViewIds.hl);
            scrollLeft.setTag(scrollView);
            ImageButton scrollRight = innerView.findViewById(ViewIds.zx);
            scrollRight.setTag(scrollView);
            scrollLeft.setOnClickListener(scrollLeftListener);
            scrollRight.setOnClickListener(scrollRightListener);
            // With two or fewer academies the arrows become INVISIBLE, keeping their space but
            // disabling scrolling by tap.
            if (stream.getViaGroupingList().size() <= 2) {
                scrollLeft.setVisibility(View.INVISIBLE);
                scrollRight.setVisibility(View.INVISIBLE);
            } else {
                scrollLeft.setVisibility(View.VISIBLE);
                scrollRight.setVisibility(View.VISIBLE);
            }
            for (int k = 0; k < stream.getViaGroupingList().size(); k++) {
                WallGrouping group = (WallGrouping) stream.getViaGroupingList().get(k);
                View newView = inflater.inflate(LayoutIds.gc, null);
                ImageView imageView = newView.findViewById(ViewIds.d);
                com.squareup.picasso.Picasso.get().load(group.getAcademyPhoto()).into(imageView);
                TextView textView = newView.findViewById(ViewIds.g);
                textView.setTypeface(SchooxUtils.typeface);
                // Any exception while setting the name falls back to the fixed label "Academy".
                try {
                    textView.setText(group.getName());
                } catch (Exception e) {
                    textView.setText("Academy");
                }
                innerLayout.addView(newView, k);
            }
            attachmentLayout.addView(innerView, 0);
        }
        // The post list must be non-null. Each entry is matched with instanceof checks in the
        // order below, so a type matching several branches takes the first. An entry matching none
        // leaves innerView null.
        for (int j = 0; j < stream.getPostList().size(); j++) {
            WallBase post = (WallBase) stream.getPostList().get(j);
            View innerView = null;
            // Link entries show the thumbnail, "fileType: name" as the title and the linked URL
            // text. The card has no click listener here.
            if (post instanceof WallLink) {
                innerView = inflater.inflate(LayoutIds.Eb, null);
                ImageView imageView = innerView.findViewById(ViewIds.g2);
                com.squareup.picasso.Picasso.get().load(((WallLink) post).getThumbUrl()).into(imageView);
                TextView textView = innerView.findViewById(ViewIds.l2);
                textView.setTypeface(SchooxUtils.typeface);
                try {
                    textView.setText(((WallLink) post).getFileType() + ": " + ((WallLink) post).getName());
                } catch (Exception e) {
                    textView.setText("");
                }
                TextView textView2 = innerView.findViewById(ViewIds.f2);
                textView2.setTypeface(SchooxUtils.typeface);
                try {
                    SchooxUtils.setHtmlTextLinked(textView2, ((WallLink) post).getUrl());
                } catch (Exception e) {
                    textView2.setText("");
                }
            } else if (post instanceof WallVideo) {
                WallVideo video = (WallVideo) post;
                // The embed code picks the layout and click behavior. In every branch the
                // thumbnail field is the URL that opens and the title field is the preview image
                // URL.
                if (video.getEmbedCode() == null || video.getEmbedCode().trim().equals("")) {
                    innerView = inflater.inflate(LayoutIds.Pb, null);
                    innerView.setTag(video.getThumbnail());
                    innerView.setOnClickListener(fileClickListener);
                    TextView textHead = innerView.findViewById(ViewIds.CB);
                    textHead.setVisibility(View.GONE);
                    TextView textView = innerView.findViewById(ViewIds.wS);
                    textView.setTypeface(SchooxUtils.typeface);
                    try {
                        SchooxUtils.setHtmlTextLinked(textView, ((WallVideo) post).getDescription());
                    } catch (Exception e) {
                        textView.setText("");
                    }
                    TextView textView2 = innerView.findViewById(ViewIds.vS);
                    textView2.setTypeface(SchooxUtils.typeface);
                    try {
                        SchooxUtils.setHtmlTextLinked(textView2, ((WallVideo) post).getUrl());
                    } catch (Exception e) {
                        textView2.setText("");
                    }
                    ImageView imageView = innerView.findViewById(ViewIds.PD);
                    com.squareup.picasso.Picasso.get().load(video.getTitle()).into(imageView);
                } else if (video.getEmbedCode().equalsIgnoreCase("file")) {
                    // Document attachments open in the in-app web view; the poster field's prefix
                    // chooses the type badge and icon.
                    innerView = inflater.inflate(LayoutIds.Hb, null);
                    innerView.setTag(video.getThumbnail());
                    innerView.setOnClickListener(fileClickListener);
                    ImageView imageView = innerView.findViewById(ViewIds.Oh);
                    ImageView imageView2 = innerView.findViewById(ViewIds.PD);
                    // The poster must be non-null here. A poster beginning "pdf" gets the PDF
                    // resources; a prefix other than ppt, pdf or doc hides the badge but keeps the
                    // preview image.
                    if (video.getPoster().startsWith("ppt")) {
                        imageView.setBackgroundResource(DrawableIds.d4);
                        imageView2.setImageResource(DrawableIds.L6);
                    } else if (video.getPoster().startsWith("pdf")) {
                        imageView.setBackgroundResource(DrawableIds.c4);
                        imageView2.setImageResource(DrawableIds.K6);
                    } else if (video.getPoster().startsWith("doc")) {
                        imageView.setBackgroundResource(DrawableIds.g4);
                        imageView2.setImageResource(DrawableIds.N6);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                    com.squareup.picasso.Picasso.get().load(video.getTitle()).into(imageView2);
                    TextView textView = innerView.findViewById(ViewIds.af);
                    textView.setTypeface(SchooxUtils.typeface);
                    try {
                        SchooxUtils.setHtmlTextLinked(textView, ((WallVideo) post).getDescription());
                    } catch (Exception e) {
                        textView.setText("");
                    }
                    TextView textView2 = innerView.findViewById(ViewIds.Xe);
                    textView2.setTypeface(SchooxUtils.typeface);
                    try {
                        SchooxUtils.setHtmlTextLinked(textView2, ((WallVideo) post).getUrl());
                    } catch (Exception e) {
                        textView2.setText("");
                    }
                } else if (video.getEmbedCode().equalsIgnoreCase("schooxVideo")) {
                    innerView = inflater.inflate(LayoutIds.Ob, null);
                    innerView.setTag(video.getThumbnail());
                    // Ready videos open in the native player; videos that are not ready fall back
                    // to the web view on the same URL.
                    if (video.isReady()) {
                        innerView.setOnClickListener(playerClickListener);
                    } else {
                        innerView.setOnClickListener(fileClickListener);
                    }
                    TextView textHead = innerView.findViewById(ViewIds.CB);
                    textHead.setVisibility(View.GONE);
                    ImageView imageView0 = innerView.findViewById(ViewIds.PD);
                    com.squareup.picasso.Picasso.get().load(video.getTitle()).into(imageView0);
                    ImageView imageView = innerView.findViewById(ViewIds.Oh);
                    imageView.setVisibility(View.GONE);
                    TextView textView = innerView.findViewById(ViewIds.FR);
                    textView.setTypeface(SchooxUtils.typeface);
                    try {
                        SchooxUtils.setHtmlTextLinked(textView, ((WallVideo) post).getDescription());
                    } catch (Exception e) {
                        textView.setText("");
                    }
                    TextView textView2 = innerView.findViewById(ViewIds.DR);
                    textView2.setTypeface(SchooxUtils.typeface);
                    try {
                        SchooxUtils.setHtmlTextLinked(textView2, ((WallVideo) post).getUrl());
                    } catch (Exception e) {
                        textView2.setText("");
                    }
                } else if (video.getEmbedCode().equalsIgnoreCase("youtube") || video.getEmbedCode().equalsIgnoreCase("vimeo") || video.getEmbedCode().equalsIgnoreCase("ted") || video.getEmbedCode().equalsIgnoreCase("slideshare")) {
                    innerView = inflater.inflate(LayoutIds.Ob, null);
                    innerView.setTag(video.getThumbnail());
                    innerView.setOnClickListener(fileClickListener);
                    TextView textHead = innerView.findViewById(ViewIds.CB);
                    textHead.setVisibility(View.GONE);
                    ImageView imageView = innerView.findViewById(ViewIds.Oh);
                    // YouTube and Vimeo get a fixed badge with no padding. TED and SlideShare load
                    // the poster URL into the badge with 2dp padding on every side.
                    if (video.getEmbedCode().equalsIgnoreCase("youtube")) {
                        imageView.setPadding(0, 0, 0, 0);
                        imageView.setBackgroundResource(DrawableIds.h4);
                    } else if (video.getEmbedCode().equalsIgnoreCase("vimeo")) {
                        imageView.setPadding(0, 0, 0, 0);
                        imageView.setBackgroundResource(DrawableIds.f4);
                    } else {
                        imageView.setPadding(SchooxUtils.dpToPxForContext(activity, 2), SchooxUtils.dpToPxForContext(activity, 2), SchooxUtils.dpToPxForContext(activity, 2), SchooxUtils.dpToPxForContext(activity, 2));
                        com.squareup.picasso.Picasso.get().load(video.getPoster()).into(imageView);
                    }
                    TextView textView = innerView.findViewById(ViewIds.FR);
                    textView.setTypeface(SchooxUtils.typeface);
                    try {
                        SchooxUtils.setHtmlTextLinked(textView, ((WallVideo) post).getDescription());
                    } catch (Exception e) {
                        textView.setText("");
                    }
                    TextView textView2 = innerView.findViewById(ViewIds.DR);
                    textView2.setTypeface(SchooxUtils.typeface);
                    try {
                        SchooxUtils.setHtmlTextLinked(textView2, ((WallVideo) post).getUrl());
                    } catch (Exception e) {
                        textView2.setText("");
                    }
                    // The same preview id is looked up as a ScaledImageView here; the layout must
                    // define it as that class for the assignment to succeed.
                    ScaledImageView imageView2 = innerView.findViewById(ViewIds.PD);
                    com.squareup.picasso.Picasso.get().load(video.getTitle()).into(imageView2);
                } else {
                    // Any other embed code reuses the layout and bindings of the empty-embed case.
                    innerView = inflater.inflate(LayoutIds.Pb, null);
                    innerView.setTag(video.getThumbnail());
                    innerView.setOnClickListener(fileClickListener);
                    TextView textHead = innerView.findViewById(ViewIds.CB);
                    textHead.setVisibility(View.GONE);
                    TextView textView = innerView.findViewById(ViewIds.wS);
                    textView.setTypeface(SchooxUtils.typeface);
                    try {
                        SchooxUtils.setHtmlTextLinked(textView, ((WallVideo) post).getDescription());
                    } catch (Exception e) {
                        textView.setText("");
                    }
                    TextView textView2 = innerView.findViewById(ViewIds.vS);
                    textView2.setTypeface(SchooxUtils.typeface);
                    try {
                        SchooxUtils.setHtmlTextLinked(textView2, ((WallVideo) post).getUrl());
                    } catch (Exception e) {
                        textView2.setText("");
                    }
                    ScaledImageView imageView = innerView.findViewById(ViewIds.PD);
                    com.squareup.picasso.Picasso.get().load(video.getTitle()).into(imageView);
                }
            } else if (post instanceof WallImage) {
                innerView = inflater.inflate(LayoutIds.Fb, null);
                // Image entries act as course cards: the post id becomes the course's parent key,
                // the thumbnail its image and the width its position. The tap opens the course by
                // that key.
                Course courseObj = new Course();
                courseObj.setParentKey(post.getId());
                WallImage image = (WallImage) post;
                courseObj.setImageURL(image.getThumbnail());
                courseObj.setPosition(image.getWidth());
                innerView.setTag(courseObj);
                innerView.setOnClickListener(courseClickListener);
                TextView textView = innerView.findViewById(ViewIds.R8);
                textView.setTypeface(SchooxUtils.typeface);
                try {
                    SchooxUtils.setHtmlTextLinked(textView, ((WallImage) post).getName());
                } catch (Exception e) {
                    textView.setText("");
                }
                TextView textView2 = innerView.findViewById(ViewIds.D8);
                textView2.setTypeface(SchooxUtils.typeface);
                try {
                    SchooxUtils.setHtmlTextLinked(textView2, ((WallImage) post).getUrl());
                } catch (Exception e) {
                    textView2.setText("");
                }
                ImageView imageView = innerView.findViewById(ViewIds.G8);
                imageView.setImageResource(DrawableIds.w0);
                com.squareup.picasso.Picasso.get().load(image.getThumbnail()).into(imageView);
            } else if (post instanceof WallTag) {
                // Tag entries show the key as linked text and load the value as the avatar image,
                // with the heading hidden.
                innerView = inflater.inflate(LayoutIds.Ib, null);
                TextView textView = innerView.findViewById(ViewIds.Vf);
                textView.setTypeface(SchooxUtils.typeface);
                try {
                    SchooxUtils.setHtmlTextLinked(textView, ((WallTag) post).getKey());
                } catch (Exception e) {
                    textView.setText("");
                }
                TextView headTxt = innerView.findViewById(ViewIds.RQ);
                headTxt.setVisibility(View.GONE);
                ImageView imageView = innerView.findViewById(ViewIds.Uf);
                imageView.setImageResource(DrawableIds.d6);
                com.squareup.picasso.Picasso.get().load(((WallTag) post).getValue()).into(imageView);
            } else if (post instanceof WallMedia || post instanceof WallAudio || post instanceof WallPost2) {
                innerView = inflater.inflate(LayoutIds.Jb, null);
                TextView titleTxt = innerView.findViewById(ViewIds.Xg);
                titleTxt.setTypeface(SchooxUtils.typeface);
                TextView subTitleTxt = innerView.findViewById(ViewIds.Rg);
                subTitleTxt.setTypeface(SchooxUtils.typeface);
                ImageView iconImg = innerView.findViewById(ViewIds.Sg);
                bindShareCard(post, titleTxt, subTitleTxt, iconImg, innerView);
            } else if (post instanceof WallPost) {
                // A WallPost whose dateAdded field is "youtube" or "vimeo" becomes a video link
                // card. Its via field is the URL that opens, likesText is the preview, userPhoto
                // the description, header the URL text and userName the heading.
                WallPost wallPost = (WallPost) post;
                if (wallPost.getDateAdded().equalsIgnoreCase("youtube") || wallPost.getDateAdded().equalsIgnoreCase("vimeo")) {
                    innerView = inflater.inflate(LayoutIds.Ob, null);
                    innerView.setTag(wallPost.getVia());
                    innerView.setOnClickListener(linkClickListener);
                    TextView textHead = innerView.findViewById(ViewIds.CB);
                    textHead.setVisibility(View.VISIBLE);
                    textHead.setTypeface(SchooxUtils.typeface);
                    if (((WallPost) post).getUserName() == null || ((WallPost) post).getUserName().trim().equalsIgnoreCase("")) {
                        textHead.setText("");
                    } else {
                        SchooxUtils.setHtmlTextLinked(textHead, ((WallPost) post).getUserName());
                    }
                    ImageView imageView = innerView.findViewById(ViewIds.Oh);
                    if (wallPost.getDateAdded().equalsIgnoreCase("youtube")) {
                        imageView.setBackgroundResource(DrawableIds.h4);
                    } else {
                        imageView.setBackgroundResource(DrawableIds.f4);
                    }
                    ImageView imageView0 = innerView.findViewById(ViewIds.PD);
                    com.squareup.picasso.Picasso.get().load(wallPost.getLikesText()).into(imageView0);
                    TextView textView = innerView.findViewById(ViewIds.FR);
                    textView.setTypeface(SchooxUtils.typeface);
                    try {
                        SchooxUtils.setHtmlTextLinked(textView, ((WallPost) post).getUserPhoto());
                    } catch (Exception e) {
                        textView.setText("");
                    }
                    TextView textView2 = innerView.findViewById(ViewIds.DR);
                    textView2.setTypeface(SchooxUtils.typeface);
                    try {
                        SchooxUtils.setHtmlTextLinked(textView2, ((WallPost) post).getHeader());
                    } catch (Exception e) {
                        textView2.setText("");
                    }
                } else {
                    SchooxUtils.logDebug("URL: " + "".equals(wallPost.getVia()));
                    SchooxUtils.logDebug(wallPost.getVia());
                    // A via that is non-null, not the string "null" and not blank makes a link
                    // card with images and replies. Anything else makes a plain text card with
                    // images and replies and no click action.
                    if (wallPost.getVia() != null && !wallPost.getVia().trim().equalsIgnoreCase("null") && !wallPost.getVia().trim().equalsIgnoreCase("")) {
                        innerView = inflater.inflate(LayoutIds.Pb, null);
                        innerView.setTag(wallPost.getVia());
                        innerView.setOnClickListener(linkClickListener);
                        TextView textHead;
                        textHead = innerView.findViewById(ViewIds.CB);

                        if (wallPost.getUserName() == null || wallPost.getUserName().trim().equals("")) {
                            textHead.setVisibility(View.GONE);
                        } else {
                            textHead.setVisibility(View.VISIBLE);
                            textHead.setTypeface(SchooxUtils.typeface);
                            SchooxUtils.setHtmlTextLinked(textHead, wallPost.getUserName());
                        }

                        TextView textView = innerView.findViewById(ViewIds.wS);
                        textView.setTypeface(SchooxUtils.typeface);
                        try {
                            // Entity-escaped markup in the userPhoto field is unescaped before
                            // being rendered as HTML, so "&lt;b&gt;" displays as bold text.
                            SchooxUtils.setHtmlTextLinked(textView, org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(((WallPost) post).getUserPhoto()));
                        } catch (Exception e) {
                            textView.setText("");
                        }
                        TextView textView2 = innerView.findViewById(ViewIds.vS);
                        textView2.setTypeface(SchooxUtils.typeface);
                        try {
                            SchooxUtils.setHtmlTextLinked(textView2, ((WallPost) post).getHeader());
                        } catch (Exception e) {
                            textView2.setText("");
                        }
                        ImageView imageView2 = innerView.findViewById(ViewIds.PD);
                        // The preview image shows only for non-default posts with a non-empty
                        // likesText, which must be non-null for the length check.
                        if (!wallPost.isDefaultPost() && wallPost.getLikesText().length() > 0) {
                            imageView2.setVisibility(View.VISIBLE);
                            com.squareup.picasso.Picasso.get().load(wallPost.getLikesText()).into(imageView2);
                        } else {
                            imageView2.setVisibility(View.GONE);
                        }
                        bindImages(wallPost, innerView, stream);
                        bindReplies(wallPost, innerView);
                    } else {
                        innerView = inflater.inflate(LayoutIds.Lb, null);

                        TextView textHead = innerView.findViewById(ViewIds.CB);
                        textHead.setVisibility(View.VISIBLE);
                        textHead.setTypeface(SchooxUtils.typeface);
                        if (wallPost.getUserName() == null || wallPost.getUserName().trim().equalsIgnoreCase("")) {
                            textHead.setText("");
                        } else {
                            SchooxUtils.setHtmlTextLinked(textHead, wallPost.getUserName());
                        }

                        bindImages(wallPost, innerView, stream);
                        bindReplies(wallPost, innerView);
                    }
                }

            } else if (post instanceof WallLocation) {
                final WallLocation location = (WallLocation) post;
                innerView = inflater.inflate(LayoutIds.Mb, null);
                final TextView textView = innerView.findViewById(ViewIds.Nk);
                try {
                    textView.setText(location.getName());
                } catch (Exception e) {
                    textView.setText("");
                }
                final ImageView imageView = innerView.findViewById(ViewIds.Mk);
                // A location whose city is "leaderboardPost" is a leaderboard entry with a local
                // badge icon resolved from the country field. Other locations load the address as
                // an image and link to the user's badges.
                if (location.getCity().equalsIgnoreCase("leaderboardPost")) {
                    imageView.setImageResource(BadgeInfo.resolveIconRes(location.getCountry(), false));
                    // A zero longitude or latitude means there is no target, so the card stays
                    // without a click listener.
                    if (location.getLongitude() != 0) {
                        innerView.setTag(location.getLongitude());
                        innerView.setOnClickListener(leaderboardClickListener);
                    }
                } else {
                    com.squareup.picasso.Picasso.get().load(location.getAddress()).placeholder(DrawableIds.I6).into(imageView);
                    if (location.getLatitude() != 0) {
                        innerView.setTag(location.getLatitude());
                        innerView.setOnClickListener(badgesClickListener);
                    }
                }
            }
            // When no branch matched, innerView is null and addView throws; the empty catch skips
            // that entry so the other attachments still display.
            try {
                attachmentLayout.addView(innerView);
            } catch (Exception e) {
            }
        }
        // A new PostTag per bind holds the stream and this row's likes counter, which LikeTask
        // updates after the server replies.
        PostTag likeTag = new PostTag();
        likeTag.stream = stream;
        likeTag.likesView = holder.likesCount;
        holder.likeArea.setSelected(stream.isLikeStatus());
        // Streams whose isHidden flag is true get working like and comment actions, with the like
        // label chosen from the current like state. Other streams turn both areas into shortcuts
        // to the comments screen and hide both icons.
        if (stream.isHidden()) {
            if (stream.isLikeStatus()) {
                holder.likeLabel.setText(SchooxUtils.translate("Unlike!"));
            } else {
                holder.likeLabel.setText(SchooxUtils.translate("Like!"));
            }
            holder.commentLabel.setText(SchooxUtils.translate("Comment"));
            holder.likeArea.setTag(likeTag);
            holder.likeArea.setOnClickListener(likeClickListener);
        } else {
            holder.likeLabel.setText(SchooxUtils.translate("View Likes"));
            holder.commentLabel.setText(SchooxUtils.translate("View Comments"));
            // The like area's tag switches from PostTag to position here, matching what
            // commentClickListener expects.
            holder.likeArea.setTag(position);
            holder.likeArea.setOnClickListener(commentClickListener);
        }
        holder.commentArea.setTag(position);
        holder.commentArea.setOnClickListener(commentClickListener);
        holder.likeLabel.setTypeface(SchooxUtils.typeface);
        holder.commentLabel.setTypeface(SchooxUtils.typeface);
        holder.likeIcon.setVisibility((stream.isHidden() ? View.VISIBLE : View.INVISIBLE));
        holder.commentIcon.setVisibility((stream.isHidden() ? View.VISIBLE : View.INVISIBLE));
        // The pin tag carries only the stream; pinClickListener does not read likesView.
        PostTag pinTag = new PostTag();
        pinTag.stream = stream;
        holder.pinArea.setSelected(stream.isAllowComments());
        holder.pinArea.setTag(pinTag);
        holder.pinArea.setOnClickListener(pinClickListener);
        // A non-null text is read as a "yyyy-MM-dd" date and shown as "MMM d, yyyy" in the app's
        // time zone, with the pinned badge and footer hidden. A parse failure is logged and leaves
        // the date text empty.
        if (stream.getText() != null) {
            holder.pinnedBadge.setVisibility(View.GONE);
            holder.footerLayout.setVisibility(View.GONE);
            String date = "";
            try {
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                parser.setTimeZone(SchooxUtils.getTimeZone());
                Date parsedDate = parser.parse(stream.getText());
                SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.US);
                sdf.setTimeZone(SchooxUtils.getTimeZone());
                date = sdf.format(parsedDate);
            } catch (ParseException e) {
                SchooxUtils.logError(e);
            }
            holder.dateText.setText(date);
            holder.dateText.setVisibility(View.VISIBLE);
        } else {
            // Without a date, a pinned stream shows the pinned badge and hides the footer; an
            // unpinned one shows the footer.
            holder.pinnedBadge.setVisibility((stream.isPinned() ? View.VISIBLE : View.GONE));
            holder.footerLayout.setVisibility((stream.isPinned() ? View.GONE : View.VISIBLE));
            holder.dateText.setVisibility(View.GONE);
        }
        // The view held as pinButton sends an approval and the one held as approveButton sends a
        // decline; both share approveClickListener.
        holder.pinButton.setTag(new ApproveTag(stream, true));
        holder.pinButton.setOnClickListener(approveClickListener);
        holder.approveButton.setTag(new ApproveTag(stream, false));
        holder.approveButton.setOnClickListener(approveClickListener);

        return commentView;
    }

    /**
     * Click payload for the like and pin areas, carrying the stream whose flags the handlers
     * toggle and, for likes, the counter to update.
     */
    private class PostTag {
        WallStream stream;
        TextView likesView;
    }

    /**
     * Child views looked up once when a row is inflated and reused on every later bind of that
     * recycled row.
     */
    private class ViewHolder {
        RelativeLayout root;
        RoundedImageView avatar;
        TextView nameText, messageText, subtitleText, likesCount, commentsCount;
        RelativeLayout commentArea, likeArea, pinArea;
        TextView commentLabel, likeLabel;
        ImageView menuIcon, loadMoreIcon;
        RelativeLayout pinnedBadge;
        LinearLayout footerLayout;
        RelativeLayout pinButton, approveButton;
        ImageView likeIcon, commentIcon;
        TextView dateText;
    }

    /**
     * Callbacks the owner implements for actions the adapter does not handle itself. onMenuClick
     * receives a stream id despite the parameter name.
     */
    interface WallListener {
        void onShowStreamMenu(WallStream stream, int groupId);

        void onOpenStream(int id, int groupId, String msg);

        void onPostRemoved(WallReply reply);

        void onMenuClick(int position);

        void onCommentOpened(int id);
    }

    /**
     * Payload for the approve/decline buttons; approve true sends "approveStream", false sends
     * "declineStream".
     */
    private class ApproveTag {
        WallStream stream;
        boolean approve;

        ApproveTag(WallStream stream, boolean approve) {
            this.stream = stream;
            this.approve = approve;
        }
    }

    /**
     * Sends the like/unlike GET in the background, then writes the server's count into the stream
     * and the captured counter view on the main thread.
     */
    private class LikeTask extends AsyncTask<String, Void, String> {

        String url;
        TextView likesView;
        WallStream stream;

        LikeTask(TextView likesView, WallStream stream) {
            this.likesView = likesView;
            this.stream = stream;
        }

        @Override
        protected String doInBackground(String... params) {
            url = params[0];
            // executeGet returns null on failure, and onPostExecute takes that as a network error.
            String s = ApiClient.INSTANCE.executeGet(activity, url, true);
            if (s != null) {
                return s;
            } else {
                SchooxUtils.showNetworkError(activity);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.has("likes")) {
                        int likes = obj.getInt("likes");
                        stream.setLikes(likes);
                        // One resource string is used whatever the count; the notifyDataSetChanged
                        // that follows rebinds the row, and getView then reapplies the singular or
                        // plural label.
                        likesView.setText(likes + " " + activity.getResources().getString(StringIds.j));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    SchooxUtils.showNetworkError(activity);
                    // Malformed JSON shows the network error and marks the task cancelled; the
                    // local like toggle stays as it is.
                    this.cancel(true);
                }
            } else {
                SchooxUtils.showNetworkError(activity);
            }
        }

    }

    /**
     * Sends the pin/unpin GET. A Boolean "status" in the reply makes the fragment show loading and
     * reload the first page; any other reply only rebinds the rows.
     */
    private class PinTask extends AsyncTask<String, Void, String> {

        String url;

        @Override
        protected String doInBackground(String... params) {
            url = params[0];
            return ApiClient.INSTANCE.executeGet(activity, url, true);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.has("status")) {
                        // The reload depends on the type of the status value, not its content, so
                        // false reloads as well.
                        if (obj.get("status") instanceof Boolean) {
                            callback.showLoading();
                            callback.loadFirstPosts();
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // Unparseable replies show a snackbar from a string resource instead of the
                    // network error.
                    SchooxUtils.showSnackbarRes(activity, StringIds.z);
                }
            } else {
                SchooxUtils.showNetworkError(activity);
            }
        }

    }

    /**
     * Sends the approve/decline GET after confirmation. Unlike PinTask, it reloads the first page
     * only when "status" is an Integer.
     */
    private class StreamActionTask extends AsyncTask<String, Void, String> {

        private String url;

        @Override
        protected String doInBackground(String... params) {
            url = params[0];
            return ApiClient.INSTANCE.executeGet(activity, url, true);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.has("status")) {
                        if (obj.get("status") instanceof Integer) {
                            callback.showLoading();
                            callback.loadFirstPosts();
                        }
                    }
                    // Rebinds rows whether or not a reload was triggered, so any state changes
                    // made before the request show at once.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    SchooxUtils.showSnackbarRes(activity, StringIds.z);
                }
            } else {
                SchooxUtils.showNetworkError(activity);
            }
        }

    }

}
