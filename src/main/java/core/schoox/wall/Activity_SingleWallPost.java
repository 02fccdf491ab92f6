/*
 * Shows one wall post in full: a header with author, subtitle, a scrolling row of groupings, one
 * card per content item and the liker avatars, above a ListView of the post's comments. The
 * WallStream comes from the launching intent or from saved state, is saved again in
 * onSaveInstanceState, and is what every render and click handler reads. renderPost can run more
 * than once: the header view is inflated once and reused, and addHeader keeps it from being added
 * to the list twice. Posting a comment runs PostFetchTask, which appends the returned comment.
 * Toggling the like runs PostRefreshTask, which sends the like, fetches the post again, replaces
 * the stream and re-renders.
 */
package core.schoox.wall;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.Activity_Home;
import core.schoox.Course;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.emails.Activity_EmailGroupCard;
import core.schoox.emails.Activity_EmailPoll;
import core.schoox.events.Activity_EventBundles;
import core.schoox.events.Activity_EventCard;
import core.schoox.home_page.HomePageFragment;
import core.schoox.leaderboard.Activity_LeaderboardDashboard;
import core.schoox.players.Player;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.profile.Activity_ImageViewing;
import core.schoox.profile.Activity_SystemBadges;
import core.schoox.profile.BadgeInfo;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ImageLoader;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.ScaledImageView;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.decoration.GridSpacingDecoration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for a single wall post; as an AttachmentAdapter.AttachmentClickListener it receives
 * download taps from the attachment lists built in bindComments, and every click listener and
 * background task below works on the shared stream field.
 */
public class Activity_SingleWallPost extends SchooxActivity implements AttachmentAdapter.AttachmentClickListener {

  /**
   * Comment list adapter, built over the current stream; PostRefreshTask replaces it whenever the
   * stream object is replaced, and PostFetchTask only notifies it.
   */
  private StreamCommentAdapter adapter;

  private ListView listView;
  /**
   * True until renderPost runs with an existing header; after that it stays false so
   * listView.addHeaderView is never called a second time for the same view.
   */
  private boolean addHeader = true;

  private LayoutInflater inflater;

  /**
   * Inflated on the first renderPost and then updated in place; onWindowFocusChanged and
   * updateLikes also look views up in it.
   */
  private View headerView;

  /**
   * Self reference used as the Context by the anonymous listeners and the AsyncTask inner classes.
   */
  private Activity_SingleWallPost activity;

  /**
   * The post being shown; loaded in onCreate, mutated by the like toggle and by added comments,
   * replaced wholesale by PostRefreshTask, and serialized in onSaveInstanceState.
   */
  private WallStream stream;

  private RelativeLayout commentContainer;
  private Button postButton;
  private EditText commentInput;
  private ProgressBar progressBar;
  private Button noCommentsButton;

  private ImageLoader imageLoader;

  /**
   * Parses the JSON returned by the comment insert (parseWallComment) and by the post refetch
   * (parseWallPosts).
   */
  private ApiParser wallParser;

  /**
   * Read for the "userid" value appended to every request URL; an empty string is sent when it is
   * missing.
   */
  private SharedPreferences prefs;

  /**
   * Chooses the up-navigation path in onOptionsItemSelected: restart the home activity when true,
   * plain finish with a refresh broadcast when false.
   */
  private boolean cameFromEmail;

  /**
   * Holds the attachment whose download waits on the storage permission;
   * onRequestPermissionsResult downloads it and clears it, and a second tap while waiting replaces
   * it.
   */
  private WallReply pendingDownload;

  // Number of liker avatars that fit across the screen, leaving room for the counter.
  private int computeLikeAvatarCount() {
    // Integer division truncates before the final subtraction; for example a 1080 px screen at
    // density 3 gives (1080 - 60) / 138 = 7, minus 1 = 6 avatars.
    return (SchooxUtils.getScreenWidth(activity)
        - SchooxUtils.dpToPxForContext(activity, 20)) / SchooxUtils.dpToPxForContext(activity, 46)
        - 1;
  }

  /**
   * Fills a generic entity card for WallAudio, WallMedia or WallPost2, tagging the card with the
   * item so the matching click listener can read it back; any other type only gets the tag and
   * keeps its layout defaults.
   */
  private void bindItem(WallBase item, TextView title, TextView subtitle, ImageView imageView, View view) {
    view.setTag(item);
    if (item instanceof WallAudio) {
      // A placeholder is set first so the card is never blank while the remote image loads; only
      // this branch also passes the placeholder to Picasso.
      imageView.setImageResource(DrawableIds.eventPlaceholder);
      WallAudio a = (WallAudio) item;
      // Null getters are replaced with an empty string before the HTML setter is called; the same
      // pattern repeats for each type below.
      SchooxUtils.setHtmlTextLinked(title, a.getUrl() == null ? "" : a.getUrl());
      SchooxUtils.setHtmlTextLinked(subtitle, a.getTitle() != null ? a.getTitle() : "");
      Picasso.get().load(a.getArtist()).placeholder(DrawableIds.eventPlaceholder).into(imageView);
      // onEventClick reads getUrl as the event or bundle title, matching what is shown here as the
      // card title.
      view.setOnClickListener(onEventClick);
    } else if (item instanceof WallMedia) {
      imageView.setImageResource(DrawableIds.groupPlaceholder);
      WallMedia m = (WallMedia) item;
      SchooxUtils.setHtmlTextLinked(title, m.getName() == null ? "" : m.getName());
      SchooxUtils.setHtmlTextLinked(subtitle, m.getMimeType() != null ? m.getMimeType() : "");
      Picasso.get().load(m.getUrl()).into(imageView);
      view.setOnClickListener(onGroupClick);
    } else if (item instanceof WallPost2) {
      imageView.setImageResource(DrawableIds.pollPlaceholder);
      WallPost2 p = (WallPost2) item;
      SchooxUtils.setHtmlTextLinked(title, p.getTitle() == null ? "" : p.getTitle());
      SchooxUtils.setHtmlTextLinked(subtitle, p.getBody() != null ? p.getBody() : "");
      Picasso.get().load(p.getDate()).into(imageView);
      view.setOnClickListener(onPollClick);
    }
  }

  /**
   * Shows the post's getCommentList entries as an attachment list, or hides the RecyclerView when
   * the list is null or empty; it is only called on freshly inflated item views, so each
   * RecyclerView receives exactly one spacing decoration.
   */
  private void bindComments(WallPost wallPost, View view) {
    RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.attachmentsList);
    if (wallPost.getCommentList() != null && !wallPost.getCommentList().isEmpty()) {
      recyclerView.setVisibility(View.VISIBLE);
      recyclerView.setLayoutManager(
          new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
      recyclerView.addItemDecoration(
          new GridSpacingDecoration(1, SchooxUtils.dpToPxForContext(view.getContext(), 10), true));
      // A local adapter that shadows the comment adapter field; passing this makes download taps
      // arrive at onDownloadClick.
      AttachmentAdapter adapter = new AttachmentAdapter(this);
      recyclerView.setAdapter(adapter);
      adapter.setItems(wallPost.getCommentList());
    } else {
      recyclerView.setVisibility(View.GONE);
    }
  }

  /**
   * Lays the post's images out two per row, stopping after getAttachmentCount images with a "+N
   * images" tile. Example with 5 images and an attachment count of 3: row one holds images 0 and
   * 1; in row two image 2 is shown and index 3 equals the count, so the second slot is hidden and
   * "+2 images" is shown.
   */
  private void bindImages(WallPost wallPost, View v, WallStream wallStream, LayoutInflater inflater) {
    LinearLayout rl = (LinearLayout) v.findViewById(ViewIds.imagesContainer);
    // Clears rows from an earlier bind before new rows are added.
    rl.removeAllViews();
    rl.invalidate();
    rl.requestLayout();

    if (wallPost.getPostList() != null) {
      rl.setVisibility(View.VISIBLE);
      // j steps by two, so j is always the left image and index = j + 1 the right one.
      for (int j = 0; j < wallPost.getPostList().size(); j = j + 2) {
        View pictureView = inflater.inflate(LayoutIds.wallImagesRow, null);
        ImageView img1 = (ImageView) pictureView.findViewById(ViewIds.firstImage);
        ImageView img2 = (ImageView) pictureView.findViewById(ViewIds.secondImage);
        TextView counter = (TextView) pictureView.findViewById(ViewIds.moreImagesText);
        FrameLayout frame = (FrameLayout) pictureView.findViewById(ViewIds.imageFrame);
        // Every image and the counter carry the whole list as their tag, while the view id carries
        // the position; onImageClick opens the viewer from both.
        img1.setTag(wallPost.getPostList());
        img2.setTag(wallPost.getPostList());
        counter.setTag(wallPost.getPostList());
        img1.setImageResource(DrawableIds.imagePlaceholder);
        imageLoader.displayImage(wallPost.getPostList().get(j).getDateAdd(), img1);
        // Overwrites the layout id with the list position; onImageClick reads getId() back as the
        // index to open.
        img1.setId(j);
        img1.setOnClickListener(onImageClick);
        int index = j + 1;

        // Checked before the attachment-count case, so an odd last image always fills the row: the
        // second slot is removed and the frame gets weight 2 with 2 dp margins. With 3 images and
        // a count of 3, row two shows image 2 alone here.
        if (index == wallPost.getPostList().size()) {
          img2.setVisibility(View.GONE);
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f);
          int margin = SchooxUtils.dpToPxForContext(activity, 2);
          params.setMargins(margin, margin, margin, margin);
          frame.setLayoutParams(params);
        } else if (index == wallStream.getAttachmentCount()) {
          img2.setVisibility(View.INVISIBLE);
          counter.setVisibility(View.VISIBLE);
          counter.setText("+" + (wallPost.getPostList().size() - wallStream.getAttachmentCount()) + "\nimages");
          counter.setId(index);
          counter.setOnClickListener(onImageClick);
          // The row is added here because the break skips the addView at the end of the loop body.
          rl.addView(pictureView);
          break;
        } else {
          counter.setVisibility(View.GONE);
          img2.setVisibility(View.VISIBLE);
          img2.setImageResource(DrawableIds.imagePlaceholder);
          imageLoader.displayImage(wallPost.getPostList().get(index).getDateAdd(), img2);
          img2.setId(index);
          img2.setOnClickListener(onImageClick);
        }

        rl.addView(pictureView);
      }
    } else {
      // Only a null list hides the container; an empty list leaves it visible with no rows.
      rl.setVisibility(View.GONE);
    }
  }

  /**
   * Sends a local broadcast on the home page's update action with refresh=true; called on back
   * press and on up navigation when not opened from an email.
   */
  private void broadcastRefresh() {
    Intent refresh = new Intent(HomePageFragment.updateHomePageAction);
    refresh.putExtra("refresh", true);
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(refresh);
  }

  /**
   * Builds a horizontally scrolling row from stream.getViaGroupingList(), one item per grouping
   * with its photo and name, and inserts it at the top of addTo; nothing is added when the list is
   * null or empty.
   */
  private void addLikersRow(LinearLayout addTo) {
    if (stream.getViaGroupingList() != null && stream.getViaGroupingList().size() > 0) {
      View likers = inflater.inflate(LayoutIds.wallAcademies, null);
      HorizontalScrollView hsvLikers = (HorizontalScrollView) likers.findViewById(ViewIds.academiesScroll);
      LinearLayout likersList = (LinearLayout) likers.findViewById(ViewIds.academiesList);
      ImageButton imgBtnLeft = (ImageButton) likers.findViewById(ViewIds.scrollLeftButton);
      // Both arrow buttons carry the scroll view as their tag so the shared onScrollLeft and
      // onScrollRight listeners know which row to move.
      imgBtnLeft.setTag(hsvLikers);
      ImageButton imgBtnRight = (ImageButton) likers.findViewById(ViewIds.scrollRightButton);
      imgBtnRight.setTag(hsvLikers);
      imgBtnLeft.setOnClickListener(onScrollLeft);
      imgBtnRight.setOnClickListener(onScrollRight);
      // With two or fewer items the arrows are INVISIBLE rather than GONE, so the row keeps the
      // same width either way.
      if (stream.getViaGroupingList().size() <= 2) {
        imgBtnLeft.setVisibility(View.INVISIBLE);
        imgBtnRight.setVisibility(View.INVISIBLE);
      } else {
        imgBtnLeft.setVisibility(View.VISIBLE);
        imgBtnRight.setVisibility(View.VISIBLE);
      }
      for (int i = 0; i < stream.getViaGroupingList().size(); i++) {
        WallGrouping g = stream.getViaGroupingList().get(i);
        View likersView = inflater.inflate(LayoutIds.wallAcademyItem, null);
        ImageView imgBack = (ImageView) likersView.findViewById(ViewIds.academyImage);
        imageLoader.displayImage(g.getAcademyPhoto(), imgBack);
        TextView title = (TextView) likersView.findViewById(ViewIds.academyName);
        title.setTypeface(SchooxUtils.typeface);
        // Any exception while setting the name falls back to the literal "Academy".
        try {
          title.setText(g.getName());
        } catch (Exception e) {
          title.setText("Academy");
        }

        likersList.addView(likersView, i);
      }
      // Index 0 puts the row above the content cards that addContentItems appends after it.
      addTo.addView(likers, 0);
    }
  }

  /**
   * Appends one card per entry of stream.getPostList(), choosing the layout by the entry's runtime
   * type; the first matching instanceof branch wins, so the order of the checks decides which
   * layout a subtype gets.
   */
  private void addContentItems(LinearLayout addTo) {
    for (int i = 0; i < stream.getPostList().size(); i++) {
      WallBase base = stream.getPostList().get(i);
      View v = null;

      // Link card: title is "fileType:name" (empty on any exception), body is the HTML-linked URL,
      // and no click listener is set.
      if (base instanceof WallLink) {
        v = inflater.inflate(LayoutIds.wallLinkItem, null);
        ImageView imgBack = (ImageView) v.findViewById(ViewIds.linkImage);
        imageLoader.displayImage(((WallLink) base).getThumbUrl(), imgBack);
        TextView title = (TextView) v.findViewById(ViewIds.linkTitle);
        title.setTypeface(SchooxUtils.typeface);
        try {
          title.setText(((WallLink) base).getFileType() + ":" + ((WallLink) base).getName());
        } catch (Exception e) {
          title.setText("");
        }

        TextView content = (TextView) v.findViewById(ViewIds.linkContent);
        content.setTypeface(SchooxUtils.typeface);
        SchooxUtils.setHtmlTextLinked(content, ((WallLink) base).getUrl());
      } else if (base instanceof WallVideo) {
        WallVideo wv = (WallVideo) base;
        if (wv.getEmbedCode() != null && !wv.getEmbedCode().trim().equals("")) {
          if (wv.getEmbedCode().equalsIgnoreCase("file")) {
            v = inflater.inflate(LayoutIds.wallFileItem, null);
            // The card's tag is the URL that onMediaClick or onPlayerClick opens.
            v.setTag(wv.getUrl());
            v.setOnClickListener(onMediaClick);
            ImageView decoration = (ImageView) v.findViewById(ViewIds.mediaIcon);
            ImageView image = (ImageView) v.findViewById(ViewIds.mediaImage);
            // The file type comes from the prefix of getPoster; each known prefix sets its own
            // icon and placeholder, and any other prefix hides the icon and shows the image
            // without a placeholder.
            if (wv.getPoster().startsWith("ppt")) {
              decoration.setBackgroundResource(DrawableIds.pptIcon);
              image.setImageResource(DrawableIds.pptPlaceholder);
              imageLoader.displayImage(wv.getTitle(), image);
            } else if (wv.getPoster().startsWith("pdf")) {
              decoration.setBackgroundResource(DrawableIds.pdfIcon);
              image.setImageResource(DrawableIds.pdfPlaceholder);
              imageLoader.displayImage(wv.getTitle(), image);
            } else if (wv.getPoster().startsWith("doc")) {
              decoration.setBackgroundResource(DrawableIds.docIcon);
              image.setImageResource(DrawableIds.docPlaceholder);
              imageLoader.displayImage(wv.getTitle(), image);
            } else {
              decoration.setVisibility(View.GONE);
              imageLoader.displayImage(wv.getTitle(), image);
            }
            TextView title = (TextView) v.findViewById(ViewIds.fileTitle);
            title.setTypeface(SchooxUtils.typeface);
            SchooxUtils.setHtmlTextLinked(title, wv.getTitle());

            TextView content = (TextView) v.findViewById(ViewIds.fileDescription);
            content.setTypeface(SchooxUtils.typeface);
            SchooxUtils.setHtmlTextLinked(content, wv.getDescription());
          } else if (wv.getEmbedCode().equalsIgnoreCase("schooxVideo")) {
            v = inflater.inflate(LayoutIds.wallVideoItem, null);
            v.setTag(wv.getUrl());
            v.setOnClickListener(onPlayerClick);
            TextView status = (TextView) v.findViewById(ViewIds.postText);
            status.setVisibility(View.GONE);
            ImageView backImage = (ImageView) v.findViewById(ViewIds.mediaImage);
            imageLoader.displayImage(wv.getTitle(), backImage);
            ImageView decoration = (ImageView) v.findViewById(ViewIds.mediaIcon);
            decoration.setVisibility(View.GONE);

            TextView title = (TextView) v.findViewById(ViewIds.videoTitle);
            title.setTypeface(SchooxUtils.typeface);
            SchooxUtils.setHtmlTextLinked(title, wv.getTitle());

            TextView content = (TextView) v.findViewById(ViewIds.videoDescription);
            content.setTypeface(SchooxUtils.typeface);
            SchooxUtils.setHtmlTextLinked(content, wv.getDescription());
          } else if (wv.getEmbedCode().equalsIgnoreCase("youtube") || wv.getEmbedCode().equalsIgnoreCase("vimeo")
              || wv.getEmbedCode().equalsIgnoreCase("ted") || wv.getEmbedCode().equalsIgnoreCase("slideshare")) {
            v = inflater.inflate(LayoutIds.wallVideoItem, null);
            v.setTag(wv.getUrl());
            v.setOnClickListener(onMediaClick);
            TextView status = (TextView) v.findViewById(ViewIds.postText);
            status.setVisibility(View.GONE);
            ImageView decoration = (ImageView) v.findViewById(ViewIds.mediaIcon);
            // YouTube and Vimeo use bundled icons with no padding; ted and slideshare load
            // getPoster into the icon view with 2 dp padding instead.
            if (wv.getEmbedCode().equalsIgnoreCase("youtube")) {
              decoration.setPadding(0, 0, 0, 0);
              decoration.setBackgroundResource(DrawableIds.youtubeIcon);
            } else if (wv.getEmbedCode().equalsIgnoreCase("vimeo")) {
              decoration.setPadding(0, 0, 0, 0);
              decoration.setBackgroundResource(DrawableIds.vimeoIcon);
            } else {
              decoration.setPadding(SchooxUtils.dpToPxForContext(this, 2), SchooxUtils.dpToPxForContext(this, 2), SchooxUtils.dpToPxForContext(this, 2), SchooxUtils.dpToPxForContext(this, 2));
              imageLoader.displayImage(wv.getPoster(), decoration);
            }

            TextView title = (TextView) v.findViewById(ViewIds.videoTitle);
            title.setTypeface(SchooxUtils.typeface);
            SchooxUtils.setHtmlTextLinked(title, wv.getTitle());

            TextView content = (TextView) v.findViewById(ViewIds.videoDescription);
            content.setTypeface(SchooxUtils.typeface);
            SchooxUtils.setHtmlTextLinked(content, wv.getDescription());

            ScaledImageView backImage = (ScaledImageView) v.findViewById(ViewIds.mediaImage);
            imageLoader.displayImage(wv.getTitle(), backImage);
          } else {
            v = inflater.inflate(LayoutIds.wallLinkPreviewItem, null);
            v.setTag(wv.getUrl());
            v.setOnClickListener(onMediaClick);
            TextView status = (TextView) v.findViewById(ViewIds.postText);
            status.setVisibility(View.GONE);

            TextView title = (TextView) v.findViewById(ViewIds.linkPreviewTitle);
            title.setTypeface(SchooxUtils.typeface);
            SchooxUtils.setHtmlTextLinked(title, wv.getTitle());

            TextView content = (TextView) v.findViewById(ViewIds.linkPreviewDescription);
            content.setTypeface(SchooxUtils.typeface);
            SchooxUtils.setHtmlTextLinked(content, wv.getDescription());

            ImageView image = (ImageView) v.findViewById(ViewIds.mediaImage);
            imageLoader.displayImage(wv.getTitle(), image);
          }
        } else {
          v = inflater.inflate(LayoutIds.wallLinkPreviewItem, null);
          v.setTag(wv.getUrl());
          v.setOnClickListener(onMediaClick);
          TextView status = (TextView) v.findViewById(ViewIds.postText);
          status.setVisibility(View.GONE);

          TextView title = (TextView) v.findViewById(ViewIds.linkPreviewTitle);
          title.setTypeface(SchooxUtils.typeface);
          SchooxUtils.setHtmlTextLinked(title, wv.getTitle());

          TextView content = (TextView) v.findViewById(ViewIds.linkPreviewDescription);
          content.setTypeface(SchooxUtils.typeface);
          SchooxUtils.setHtmlTextLinked(content, wv.getDescription());

          ImageView image = (ImageView) v.findViewById(ViewIds.mediaImage);
          imageLoader.displayImage(wv.getTitle(), image);
        }
      } else if (base instanceof WallImage) {
        // A Course is built only to carry the post id as its parent key, which onCourseClick sends
        // as courseId; image URL and position are set on it as well.
        v = inflater.inflate(LayoutIds.wallCourseItem, null);
        Course course = new Course();
        course.setParentKey(base.getId());
        course.setImageURL(((WallImage) base).getThumbnail());
        course.setPosition(((WallImage) base).getWidth());
        v.setTag(course);
        v.setOnClickListener(onCourseClick);

        TextView title = (TextView) v.findViewById(ViewIds.courseTitle);
        title.setTypeface(SchooxUtils.typeface);
        SchooxUtils.setHtmlTextLinked(title, ((WallImage) base).getName());

        TextView content = (TextView) v.findViewById(ViewIds.courseDescription);
        content.setTypeface(SchooxUtils.typeface);
        SchooxUtils.setHtmlTextLinked(content, ((WallImage) base).getUrl());

        ImageView image = (ImageView) v.findViewById(ViewIds.courseImage);
        image.setBackgroundResource(DrawableIds.coursePlaceholder);
        imageLoader.displayImage(((WallImage) base).getThumbnail(), image);
      } else if (base instanceof WallTag) {
        // Tag card: key is the text, value is the image URL, the count is hidden and no click
        // listener is set.
        v = inflater.inflate(LayoutIds.wallTagItem, null);
        TextView tag = (TextView) v.findViewById(ViewIds.tagTitle);
        tag.setTypeface(SchooxUtils.typeface);
        SchooxUtils.setHtmlTextLinked(tag, ((WallTag) base).getKey());
        TextView number = (TextView) v.findViewById(ViewIds.tagCount);
        number.setVisibility(View.GONE);
        ImageView image = (ImageView) v.findViewById(ViewIds.tagImage);
        image.setImageResource(DrawableIds.defaultBackground);
        imageLoader.displayImage(((WallTag) base).getValue(), image);
      } else if (base instanceof WallMedia || base instanceof WallAudio || base instanceof WallPost2) {
        v = inflater.inflate(LayoutIds.wallEntityItem, null);
        TextView title = (TextView) v.findViewById(ViewIds.itemTitle);
        title.setTypeface(SchooxUtils.typeface);
        TextView text = (TextView) v.findViewById(ViewIds.itemDescription);
        text.setTypeface(SchooxUtils.typeface);
        bindItem(base, title, text, (ImageView) v.findViewById(ViewIds.itemImage), v);
      } else if (base instanceof WallPost) {
        // Plain WallPost: getDateAdded equal to "youtube" or "vimeo" gives a video card, otherwise
        // a non-blank getVia gives a link preview, otherwise a text card; the last two also get
        // the image grid and attachment list.
        WallPost wallPost = (WallPost) base;
        if (wallPost.getDateAdded().equalsIgnoreCase("youtube") || wallPost.getDateAdded().equalsIgnoreCase("vimeo")) {
          v = inflater.inflate(LayoutIds.wallVideoItem, null);
          // getVia is the URL onMediaClick opens for both the video and the link-preview card.
          v.setTag(wallPost.getVia());
          v.setOnClickListener(onMediaClick);
          TextView prefix = (TextView) v.findViewById(ViewIds.postText);
          prefix.setVisibility(View.VISIBLE);
          prefix.setTypeface(SchooxUtils.typeface);
          if (wallPost.getUserName() != null && !wallPost.getUserName().trim().equalsIgnoreCase("")) {
            SchooxUtils.setHtmlTextLinked(prefix, wallPost.getUserName());
          } else {
            prefix.setText("");
          }
          ImageView decoration = (ImageView) v.findViewById(ViewIds.mediaIcon);
          if (wallPost.getDateAdded().equalsIgnoreCase("youtube")) {
            decoration.setBackgroundResource(DrawableIds.youtubeIcon);
          } else {
            decoration.setBackgroundResource(DrawableIds.vimeoIcon);
          }

          ImageView back = (ImageView) v.findViewById(ViewIds.mediaImage);
          imageLoader.displayImage(wallPost.getLikesText(), back);

          TextView title = (TextView) v.findViewById(ViewIds.videoTitle);
          title.setTypeface(SchooxUtils.typeface);
          SchooxUtils.setHtmlTextLinked(title, wallPost.getUserPhoto());

          TextView content = (TextView) v.findViewById(ViewIds.videoDescription);
          content.setTypeface(SchooxUtils.typeface);
          SchooxUtils.setHtmlTextLinked(content, wallPost.getHeader());
        } else if (wallPost.getVia() != null && !wallPost.getVia().trim().equalsIgnoreCase("")) {
          v = inflater.inflate(LayoutIds.wallLinkPreviewItem, null);
          v.setTag(wallPost.getVia());
          v.setOnClickListener(onMediaClick);
          TextView status = (TextView) v.findViewById(ViewIds.postText);
          if (wallPost.getUserName() != null && !wallPost.getUserName().trim().equals("")) {
            status.setVisibility(View.VISIBLE);
            status.setTypeface(SchooxUtils.typeface);
            SchooxUtils.setHtmlTextLinked(status, wallPost.getUserName());
          } else {
            status.setVisibility(View.GONE);
          }

          TextView title = (TextView) v.findViewById(ViewIds.linkPreviewTitle);
          title.setTypeface(SchooxUtils.typeface);
          SchooxUtils.setHtmlTextLinked(title, wallPost.getUserPhoto());

          TextView content = (TextView) v.findViewById(ViewIds.linkPreviewDescription);
          content.setTypeface(SchooxUtils.typeface);
          SchooxUtils.setHtmlTextLinked(content, wallPost.getHeader());

          ImageView image = (ImageView) v.findViewById(ViewIds.mediaImage);
          // The preview image is loaded only for posts that are not default posts; for default
          // posts the image view keeps its layout default.
          if (!wallPost.isDefaultPost()) {
            imageLoader.displayImage(wallPost.getLikesText(), image);
          }
          bindImages(wallPost, v, stream, inflater);
          bindComments(wallPost, v);
        } else {
          v = inflater.inflate(LayoutIds.wallTextItem, null);
          TextView title = (TextView) v.findViewById(ViewIds.postText);

          title.setVisibility(View.VISIBLE);
          title.setTypeface(SchooxUtils.typeface);
          if (wallPost.getUserName() != null && !wallPost.getUserName().trim().equalsIgnoreCase("")) {
            SchooxUtils.setHtmlTextLinked(title, wallPost.getUserName());
          } else {
            title.setText("");
          }
          bindImages(wallPost, v, stream, inflater);
          bindComments(wallPost, v);
        }
      } else if (base instanceof WallAudio) {
        v = inflater.inflate(LayoutIds.wallEventItem, null);
        TextView title = (TextView) v.findViewById(ViewIds.eventTitle);
        title.setTypeface(SchooxUtils.typeface);
        WallAudio event = (WallAudio) base;
        SchooxUtils.setHtmlTextLinked(title, event.getUrl());

        TextView content = (TextView) v.findViewById(ViewIds.eventDescription);
        content.setTypeface(SchooxUtils.typeface);
        SchooxUtils.setHtmlTextLinked(content, event.getTitle());

        ImageView image = (ImageView) v.findViewById(ViewIds.eventImage);
        image.setBackgroundResource(DrawableIds.eventPlaceholder);
        imageLoader.displayImage(event.getArtist(), image);
      } else if (base instanceof WallPost2) {
        v = inflater.inflate(LayoutIds.wallPollItem, null);
        WallPost2 poll = new WallPost2();
        poll.setId(base.getId());
        WallPost2 post2 = (WallPost2) base;
        poll.setPhoto(post2.getPhoto());
        v.setTag(poll);
        v.setOnClickListener(onPollClick);

        TextView title = (TextView) v.findViewById(ViewIds.pollTitle);
        title.setTypeface(SchooxUtils.typeface);
        SchooxUtils.setHtmlTextLinked(title, post2.getTitle());

        TextView content = (TextView) v.findViewById(ViewIds.pollDescription);
        content.setTypeface(SchooxUtils.typeface);
        SchooxUtils.setHtmlTextLinked(content, post2.getBody());

        ImageView image = (ImageView) v.findViewById(ViewIds.pollImage);
        image.setBackgroundResource(DrawableIds.pollPlaceholder);
        imageLoader.displayImage(post2.getDate(), image);
      } else if (base instanceof WallLocation) {
        // Badge card. When getCity is "leaderboardPost" the icon comes from BadgeInfo and a tap
        // opens the leaderboard whose id is getLongitude; otherwise the image is loaded from
        // getAddress and a tap opens the user whose id is getLatitude. A zero id leaves the card
        // without a click listener.
        WallLocation wl = (WallLocation) base;
        v = inflater.inflate(LayoutIds.wallBadgeItem, null);
        SchooxUtils.setHtmlTextLinked((TextView) v.findViewById(ViewIds.badgeText), wl.getName());
        ImageView images = (ImageView) v.findViewById(ViewIds.badgeImage);
        if (wl.getCity().equalsIgnoreCase("leaderboardPost")) {
          int badgeImageResoure = BadgeInfo.resolveIconRes(wl.getCountry(), false);
          images.setImageResource(badgeImageResoure);
          if (wl.getLongitude() != 0) {
            // The id is boxed into the tag; the click listener unboxes it with a long cast.
            v.setTag(wl.getLongitude());
            v.setOnClickListener(onLeaderboardClick);
          }
        } else {
          Picasso.get().load(wl.getAddress()).placeholder(DrawableIds.userPlaceholder).into(images);
          if (wl.getLatitude() != 0) {
            v.setTag(wl.getLatitude());
            v.setOnClickListener(onUserClick);
          }
        }
      }

      addTo.addView(v);
    }
  }

  /**
   * Called straight from onDownloadClick when storage permission is granted, or from
   * onRequestPermissionsResult once it is granted later.
   */
  private void downloadAttachment(WallReply attachment) {
    SchooxUtils.downloadFile(activity, attachment.getStatus(), attachment.getPhoto(), null, true);
  }

  /**
   * Redraws the likes row from stream.getTags(): up to computeLikeAvatarCount avatars, then either
   * one extra avatar or a "+N" counter. With room for 6: 9 likers show 6 avatars and "+3"; 7
   * likers show all 7 and no counter; 4 likers show 4; 0 likers show the no-likes text or just the
   * like button.
   */
  private void updateLikes() {
    LinearLayout likes = (LinearLayout) headerView.findViewById(ViewIds.likesContainer);

    // n is the number of avatars drawn; rem is how many likers do not fit, and is negative when
    // all fit.
    int n = Math.min(computeLikeAvatarCount(), stream.getTags().size());
    int rem = stream.getTags().size() - computeLikeAvatarCount();

    // The like button and counter are looked up before removeAllViews so they can be re-added
    // afterwards; once detached they could no longer be found under the container.
    ImageView like = (ImageView) likes.findViewById(ViewIds.likeButton);
    like.setSelected(stream.isLiked());
    like.setOnClickListener(onLikeClick);

    // The like button is shown only when stream.isHidden() is true, the same flag that shows the
    // comment box in onCreate.
    like.setVisibility(stream.isHidden() ? View.VISIBLE : View.GONE);

    TextView remaining = (TextView) likes.findViewById(ViewIds.likesRemaining);
    remaining.setTypeface(SchooxUtils.typeface);

    likes.removeAllViews();
    likes.addView(remaining);
    likes.addView(like);

    // With no likers, a stream whose flag is true still shows the row with only the like button;
    // otherwise the row is hidden and the translated "No likes to show" container is shown.
    if (n == 0) {
      LinearLayout noLikes = (LinearLayout) headerView.findViewById(ViewIds.noLikesContainer);
      if (stream.isHidden()) {
        remaining.setVisibility(View.GONE);
        remaining.setText("0");
        likes.setVisibility(View.VISIBLE);
        noLikes.setVisibility(View.GONE);
      } else {
        likes.setVisibility(View.GONE);

        noLikes.setVisibility(View.VISIBLE);
        TextView noLikesText = (TextView) noLikes.findViewById(ViewIds.noLikesText);
        noLikesText.setTypeface(SchooxUtils.typeface);
        noLikesText.setText(SchooxUtils.translate("No likes to show"));
      }
    } else {
      // Iterating backwards and always inserting at index 0 leaves the avatars in list order,
      // followed by the counter and the like button.
      for (int i = n - 1; i >= 0; i--) {
        View itemV = activity.getLayoutInflater().inflate(LayoutIds.likerAvatarItem, null);
        RoundedImageView avatar = (RoundedImageView) itemV.findViewById(ViewIds.likerAvatar);

        imageLoader.displayImage(stream.getTags().get(i), avatar);
        likes.addView(itemV, 0);
      }

      // A single overflow liker is drawn as one more avatar instead of "+1"; it is tags[n],
      // inserted at index 0, so it appears first in the row.
      if (rem == 1) {
        remaining.setVisibility(View.GONE);
        View itemV = activity.getLayoutInflater().inflate(LayoutIds.likerAvatarItem, null);
        RoundedImageView avatar = (RoundedImageView) itemV.findViewById(ViewIds.likerAvatar);
        imageLoader.displayImage(stream.getTags().get(n), avatar);
        likes.addView(itemV, 0);
      } else if (rem > 0) {
        remaining.setText("+" + rem);
        remaining.setVisibility(View.VISIBLE);
      } else {
        remaining.setVisibility(View.GONE);
      }
    }
    likes.requestLayout();
  }

  /**
   * Fills the header from the current stream and rebuilds all content views; called from onCreate
   * and again after each PostRefreshTask replaces the stream.
   */
  private void renderPost() {
    inflater = LayoutInflater.from(this);
    // A second call reuses the header already attached to the list and clears addHeader so it is
    // not attached again.
    if (headerView == null) {
      headerView = inflater.inflate(LayoutIds.singleWallPostHeader, null);
    } else {
      addHeader = false;
    }

    TextView title = (TextView) headerView.findViewById(ViewIds.postTitle);
    TextView subtitle = (TextView) headerView.findViewById(ViewIds.postSubtitle);
    LinearLayout adds = (LinearLayout) headerView.findViewById(ViewIds.postContent);

    title.setText(stream.getUserName());
    title.setTypeface(SchooxUtils.typeface);
    // The string "null" counts as no via value, the same as a null reference.
    if (stream.getVia() != null && !stream.getVia().equalsIgnoreCase("null")) {
      // The via HTML is reduced to plain text first and then wrapped in bold, so only the bold
      // markup from this line survives in the subtitle.
      subtitle.setText(Html.fromHtml(
          stream.getHeader() + " <b>" + Html.fromHtml(stream.getVia()).toString() + "</b>"));
    } else {
      subtitle.setText(Html.fromHtml(stream.getHeader()));
    }

    subtitle.setTypeface(SchooxUtils.typeface);

    // Clears the previous render so repeated calls do not stack duplicate cards.
    adds.removeAllViews();

    addLikersRow(adds);

    addContentItems(adds);
    updateLikes();

    if (addHeader) {
      // Runs before the adapter is set in onCreate, which older ListView versions require for
      // header views.
      listView.addHeaderView(headerView);
    }

    listView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onDownloadClick(WallReply attachment) {
    // Request code 1 ties this request to the check in onRequestPermissionsResult.
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      downloadAttachment(attachment);
    } else {
      pendingDownload = attachment;
      PermissionHelper.requestPermission(activity, 1);
    }
  }

  @Override
  public void onBackPressed() {
    // The home page receives the refresh signal before the activity is closed.
    broadcastRefresh();
    super.onBackPressed();
  }

  /**
   * Set-up order matters: views are looked up before renderPost needs them, the stream is loaded
   * before rendering, and the adapter is set after renderPost so the header is already in place.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = this;
    setContentView(LayoutIds.activitySingleWallPost);

    setToolbarTitle(SchooxUtils.translate("Wall"));
    imageLoader = new ImageLoader(this, false);
    wallParser = new ApiParser(this);

    prefs = getSharedPreferences("schooxAuth", MODE_PRIVATE);

    listView = (ListView) findViewById(ViewIds.commentsList);
    commentContainer = (RelativeLayout) findViewById(ViewIds.commentContainer);
    postButton = (Button) findViewById(ViewIds.postButton);
    postButton.setOnClickListener(onPostClick);
    postButton.setText(SchooxUtils.translate("Post"));
    postButton.setTypeface(SchooxUtils.typeface);

    commentInput = (EditText) findViewById(ViewIds.commentInput);
    commentInput.setTypeface(SchooxUtils.typeface);
    commentInput.setHint(SchooxUtils.translate("Write something"));
    progressBar = (ProgressBar) findViewById(ViewIds.progressBar);

    noCommentsButton = (Button) findViewById(ViewIds.noCommentsButton);
    noCommentsButton.setText(
        SchooxUtils.translate("No comments to show"));
    noCommentsButton.setTypeface(SchooxUtils.typeface);

    // A fresh launch reads from the intent extras, which must be present; a recreation reads the
    // values saved in onSaveInstanceState.
    if(savedInstanceState == null) {
      stream = (WallStream) getIntent().getExtras().getSerializable("stream");
      cameFromEmail = getIntent().getExtras().getBoolean("fromEmail", false);
    } else {
      stream = (WallStream) savedInstanceState.getSerializable("stream");
      cameFromEmail = savedInstanceState.getBoolean("fromEmail");
    }

    // Guarantees a non-null comment list for the adapter and for stream.addComment.
    if (stream.getCommentList() == null) {
      stream.setCommentList(new ArrayList<WallComment>());
    }

    renderPost();
    adapter = new StreamCommentAdapter(activity, LayoutIds.wallCommentItem, stream);
    listView.setAdapter(adapter);
    // INVISIBLE rather than GONE keeps the bottom area's space when commenting is not shown.
    commentContainer.setVisibility(stream.isHidden() ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // From an email the home activity is restarted with NEW_TASK and CLEAR_TOP before finishing,
    // so up leads home; otherwise the screen just finishes after broadcasting a refresh.
    if (id == android.R.id.home) {
      if (cameFromEmail) {
        Intent i = new Intent(this, Activity_Home.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);

        activity.finish();
      } else {
        broadcastRefresh();
        finish();
      }
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // Only a grant for request code 1 with a waiting attachment starts the download; a denial
    // leaves pendingDownload set until the next tap replaces it.
    if (requestCode == 1 && grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingDownload != null) {
      downloadAttachment(pendingDownload);
      pendingDownload = null;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // The saved stream includes local changes such as added comments and the toggled liked flag.
    savedInstanceState.putSerializable("stream", stream);
    savedInstanceState.putBoolean("fromEmail", cameFromEmail);
  }

  /**
   * Runs on every focus change, gained or lost, and reloads the header background each time,
   * because only after layout does the view have its real size.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    RoundedImageView imgBackground = (RoundedImageView) headerView.findViewById(ViewIds.postBackground);
    // Rewrites the size segment of the photo URL to the view's measured size; for example
    // "content/adaptive_resize-100-50/" becomes "content/adaptive_resize-720-300/" for a 720 x 300
    // view. URLs without that segment are left unchanged.
    String url = stream.getUserPhoto()
        .replaceAll("content/adaptive_resize-[0-9]*-[0-9]*/",
            "content/adaptive_resize-" + imgBackground.getWidth() + "-" + imgBackground.getHeight()
                + "/");

    imgBackground.setImageResource(DrawableIds.defaultBackground);
    imageLoader.displayImage(url, imgBackground);
  }

  private View.OnClickListener onUserClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The tag is the boxed long set on badge cards from WallLocation.getLatitude.
      long userId = (long) v.getTag();
      Bundle b = new Bundle();
      b.putLong("userId", userId);
      b.putBoolean("games", true);

      Intent intent = new Intent(activity, Activity_SystemBadges.class);
      intent.putExtras(b);
      activity.startActivity(intent);
    }
  };

  private View.OnClickListener onLeaderboardClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The tag is the boxed getLongitude value; group and pathway for the dashboard state come
      // from the application's current academy and pathway.
      long id = (long) v.getTag();
      Bundle b = new Bundle();
      b.putLong("leaderboardId", id);

      Activity_LeaderboardDashboard.DashboardState state = new Activity_LeaderboardDashboard.DashboardState();
      state.groupId = ((Application_Schoox) activity.getApplication()).getCurrentAcademy().getId();
      state.pathwayId = ((Application_Schoox) activity.getApplication()).getPathwayId();
      state.pathwayName = "learner";

      Intent intent = new Intent(activity, Activity_LeaderboardDashboard.class);
      intent.putExtra(Activity_LeaderboardDashboard.STATE_KEY, state);
      intent.putExtras(b);
      activity.startActivity(intent);
    }
  };

  private View.OnClickListener onPollClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // getPhoto must hold a decimal integer, since it is parsed as the academy id.
      WallPost2 post2 = (WallPost2) v.getTag();
      Intent intent = new Intent(activity, Activity_EmailPoll.class);
      Bundle b = new Bundle();
      b.putInt("pollId", post2.getId());
      b.putInt("acadId", Integer.parseInt(post2.getPhoto()));
      intent.putExtras(b);
      activity.startActivity(intent);
    }
  };

  private View.OnClickListener onCourseClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // getParentKey holds the post id stored on the Course in addContentItems; mode 1 and a
      // translated loading title are passed with it.
      Course course = (Course) v.getTag();
      Intent intent = new Intent(activity, Activity_CourseCard.class);
      Bundle b = new Bundle();
      b.putInt("courseId", course.getParentKey());
      b.putInt("mode", 1);
      b.putString("courseTitle", SchooxUtils.translate("Course is loading"));
      intent.putExtras(b);
      activity.startActivity(intent);
    }
  };

  View.OnClickListener onMediaClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The tag must be a non-null String URL. Only the ted embed prefix is rewritten from https
      // to http; every other URL is passed through unchanged.
      String url = (String) v.getTag();
      System.out.println("player  url:" + url);
      Bundle b = new Bundle();
      b.putBoolean("wall", true);
      b.putString("nolecture", SchooxUtils.translate("Wall"));
      b.putString("url", url.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/"));
      Intent progIntent = new Intent(activity, WebsiteViewLollipop.class);
      progIntent.putExtras(b);
      activity.startActivity(progIntent);
    }
  };

  View.OnClickListener onPlayerClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The tag is the video URL set on "schooxVideo" cards; it is passed to Player under the
      // "url" key.
      String id = (String) v.getTag();

      Bundle b = new Bundle();
      b.putString("url", id);

      Intent progIntent = new Intent(activity, Player.class);
      progIntent.putExtras(b);
      activity.startActivity(progIntent);
    }
  };

  private View.OnClickListener onScrollLeft = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ((HorizontalScrollView) v.getTag()).arrowScroll(HorizontalScrollView.FOCUS_LEFT);
    }
  };

  private View.OnClickListener onScrollRight = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ((HorizontalScrollView) v.getTag()).arrowScroll(HorizontalScrollView.FOCUS_RIGHT);
    }
  };

  /**
   * Toggles the like. status is 1 when the post is already liked and 0 when it is not, so
   * likeStatus carries the current state, not the requested one. Both URLs go to PostRefreshTask,
   * which sends the like first and then fetches the post. The button state and the local liked
   * flag flip immediately, and the refetched stream later replaces them.
   */
  private View.OnClickListener onLikeClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      String post;
      String fetch;
      ImageView buttonLike = (ImageView) v;

      int status = 0;

      if (stream.isLiked()) {
        status = 1;
      }

      // The stream id is used for postId and wall alike, and for streamId in the fetch URL.
      post = SchooxUtils.mobileApiUrl + "stream/wall.php?likeStatus=" + status + "&postId="
          + stream.getId() + "&wall=" + stream.getId() + "&type=likePost&user=" + prefs.getString("userid",
          "");

      fetch = SchooxUtils.mobileApiUrl + "stream/wall.php?streamId=" + stream.getId() + "&wall="
          + stream.getId() + "&type=getPost&user=" + prefs.getString("userid", "");

      if (status == 0) {
        SchooxUtils.trackEvent(Application_Schoox.getInstance(), "social", "wall", "like");
        buttonLike.setSelected(true);
        buttonLike.setTag(stream);

        new PostRefreshTask().execute(new String[] {post, fetch});
      } else {
        SchooxUtils.trackEvent(Application_Schoox.getInstance(), "social", "wall", "unlike");
        buttonLike.setSelected(false);
        buttonLike.setTag(stream);

        new PostRefreshTask().execute(new String[] {post, fetch});
      }
      // Flipped after the task is started; for example an unliked post sends likeStatus=0, the
      // button becomes selected and isLiked becomes true.
      stream.setLiked(!stream.isLiked());
    }
  };

  private View.OnClickListener onPostClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Tracked on every tap, including taps with an empty input that send nothing.
      SchooxUtils.trackEvent(Application_Schoox.getInstance(), "social", "wall", "comment");
      if (commentInput.getText().length() > 0) {
        String url;
        String text;
        try {
          // The text is URL-encoded as UTF-8 so spaces and symbols survive in the query string;
          // wall is always "all" here.
          text = URLEncoder.encode(commentInput.getText().toString(), "UTF-8");
          url = SchooxUtils.mobileApiUrl + "stream/wall.php?postId=" + stream.getId() + "&text=" + text
              + "&type=insertComment&wall=all&user=" + prefs.getString("userid", "");
          new PostFetchTask().execute(new String[] {url});
        } catch (UnsupportedEncodingException e) {
          SchooxUtils.logError(e);
        }
      }
    }
  };

  private View.OnClickListener onImageClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The tag holds the whole image list set in bindImages and the id holds the position, so the
      // viewer opens at the tapped image or, for the "+N" counter, at the first image not shown.
      ArrayList<WallReply> replies = (ArrayList<WallReply>) v.getTag();
      int position = v.getId();
      Intent intent = new Intent(activity, Activity_ImageViewing.class);
      Bundle b = new Bundle();
      b.putSerializable("images", replies);
      b.putInt("position", position);
      intent.putExtras(b);
      startActivity(intent);
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
  };

  private View.OnClickListener onEventClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      SchooxUtils.trackEvent(Application_Schoox.getInstance(), "social", "wall", "event");
      WallAudio a = (WallAudio) v.getTag();
      Bundle b = new Bundle();
      // isReady chooses both the target screen and the extra names: a bundle screen with master_id
      // and bundle_title, or an event card with event_id and event_title.
      b.putInt(a.isReady() ? "master_id" : "event_id", a.getId());
      b.putString(a.isReady() ? "bundle_title" : "event_title", a.getUrl());
      b.putInt("sequencialIndex", 0);
      // type is 0 only when getName is "ilt_event" and 1 for any other name; getName must not be
      // null.
      b.putInt("type", a.getName().equals("ilt_event") ? 0 : 1);
      Intent i = new Intent(activity, a.isReady() ? Activity_EventBundles.class : Activity_EventCard.class);
      i.putExtras(b);
      activity.startActivity(i);
    }
  };

  private View.OnClickListener onGroupClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      SchooxUtils.trackEvent(Application_Schoox.getInstance(), "social", "wall", "group");
      WallMedia d = (WallMedia) v.getTag();
      Intent intent = new Intent(activity, Activity_EmailGroupCard.class);
      // getSize is passed as the academy id for the group card.
      intent.putExtra("group_id", d.getId());
      intent.putExtra("acadId", d.getSize());
      activity.startActivity(intent);
    }
  };

  /**
   * Sends one insert-comment request and parses the first object of the returned JSON array into a
   * WallComment; a null response, or any exception while requesting or parsing, yields null.
   */
  private class PostFetchTask extends AsyncTask<String, Void, WallComment> {
    private String sentText;

    @Override
    protected WallComment doInBackground(String... urls) {
      try {
        String fetch = ApiClient.INSTANCE.executeGet(activity, urls[0], true);

        if (fetch != null) {
          JSONArray array = new JSONArray(fetch);
          JSONObject json = array.getJSONObject(0);
          return wallParser.parseWallComment(json);
        }
      } catch (Exception e) {
        SchooxUtils.logError(e);
      }
      return null;
    }

    @Override
    protected void onPreExecute() {
      // The input is cleared as soon as the send starts; the text is put back if the request fails.
      sentText = commentInput.getText().toString();
      commentInput.setText("");
    }

    @Override
    protected void onPostExecute(WallComment comment) {
      if (comment != null) {
        try {
          // The new comment is appended to the shared stream, which the adapter reads from, so
          // notifying is enough unless no adapter exists yet.
          stream.addComment(comment);

          if (adapter == null) {
            adapter = new StreamCommentAdapter(activity, LayoutIds.wallCommentItem, stream);
            listView.setAdapter(adapter);
          } else {
            adapter.notifyDataSetChanged();
          }

          listView.setVisibility(View.VISIBLE);
          progressBar.setVisibility(View.GONE);
          noCommentsButton.setVisibility(View.GONE);
        } catch (Exception e) {
          SchooxUtils.logError(e);
          SchooxUtils.showNetworkError(activity);
        }
      } else {
        // The sent text is restored only if the input is still empty, so anything typed while the
        // request ran is kept.
        if (commentInput.getText().length() == 0) {
          commentInput.setText(sentText);
        }
        SchooxUtils.showNetworkError(activity);
      }
    }
  }

  /**
   * Runs two GET requests in order: the first (the like URL) is sent and its response ignored, the
   * second (the fetch URL) is returned for parsing.
   */
  private class PostRefreshTask extends AsyncTask<String, Void, String> {
    String lastUrl;

    @Override
    protected String doInBackground(String... urls) {
      // lastUrl records the like request URL for this task.
      lastUrl = urls[0];

      ApiClient apiClient = ApiClient.INSTANCE;
      apiClient.executeGet(activity, lastUrl, true);
      String json = apiClient.executeGet(activity, urls[1], true);

      if (json != null) {
        return json;
      }

      return null;
    }

    @Override
    protected void onPostExecute(String s) {
      if (s != null) {
        try {
          // Only a result of exactly one stream replaces the current one; the adapter is rebuilt
          // for the new object and renderPost reuses the existing header.
          ArrayList<WallStream> wallStreams = wallParser.parseWallPosts(s);
          if (wallStreams != null && wallStreams.size() == 1) {
            stream = wallStreams.get(0);
            adapter = new StreamCommentAdapter(activity, LayoutIds.wallCommentItem, stream);
            listView.setAdapter(adapter);
            renderPost();
          } else {
            // Cancelling here runs after the work has already finished, so on any other result the
            // screen simply keeps the old stream.
            this.cancel(true);
          }
        } catch (Exception e) {
          this.cancel(true);
        }
      }
    }
  }
}
