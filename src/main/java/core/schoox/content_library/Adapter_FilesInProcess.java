/*
 * Shows files that are still in process as RecyclerView rows, with each row's view type taken from
 * its item's getType(): 0 awaits saving, 1 is converting, 2 is uploading, 5 is a paused upload,
 * and 3 and 4 have failed. onCreateViewHolder inflates the layout for that type and
 * onBindViewHolder fills it and attaches shared click listeners that find their row through the
 * view tag. Removing a row deletes its stored upload record, cancels its transfer in UploadManager
 * and then notifies the callback, while pausing or resuming changes the item's type between 2 and
 * 5 in place and rebinds every row. The list belongs to the caller and is held by reference, so
 * type changes made here are visible to it.
 */
package core.schoox.content_library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ImageLoader;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.UploadManager;
import core.schoox.utils.UploadsDao;

import java.util.ArrayList;

/**
 * Adapter for showing the files that are being uploaded or generally in process
 *
 */
public class Adapter_FilesInProcess extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final Context context;
  /**
   * The caller's list, not a copy; the toggle listener rewrites item types in it, and removal from
   * it is left to the callback.
   */
  private final ArrayList<ContentElementData> items;
  private final ImageLoader imageLoader;
  /**
   * Lets the anonymous click listeners call notifyDataSetChanged on this adapter.
   */
  private final Adapter_FilesInProcess self;
  /**
   * May be null; the save and remove listeners check before calling it.
   */
  private final core.schoox.content_library.Adapter_FilesInProcess.ItemActionListener callback;

  Adapter_FilesInProcess(Context ctx, ArrayList<ContentElementData> data, ItemActionListener listener) {
    context = ctx;
    items = data;
    imageLoader = new ImageLoader(ctx, false);
    self = this;
    this.callback = listener;
  }

  @Override public int getItemCount() {
    return items.size();
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    // Types 2 and 5 share one holder; type 2 shows the pause icon and type 5 the resume icon.
    if (getItemViewType(position) == 2 || getItemViewType(position) == 5) {
      UploadingViewHolder uploadingViewHolder = (UploadingViewHolder) holder;
      uploadingViewHolder.statusText.setText(SchooxUtils.translate("Uploading") + "...");
      // The image shown as thumbnail is loaded from the item's getLanguage() value.
      imageLoader.displayImage(items.get(position).getLanguage(), uploadingViewHolder.thumbnail);
      uploadingViewHolder.titleText.setText(items.get(position).getTitle());
      uploadingViewHolder.subtitleText.setText(items.get(position).getDescriptionText());
      // The tag carries the row position so the shared removeListener knows which item to drop.
      uploadingViewHolder.cancelIcon.setTag(position);
      uploadingViewHolder.cancelIcon.setOnClickListener(removeListener);
      // The tag packs action and position around "777"; for row 3 of an uploading item it is
      // "pause7773", which toggleListener splits into "pause" and "3".
      uploadingViewHolder.toggleIcon.setTag((getItemViewType(position) == 2 ? "pause777" : "resume777") + position);
      uploadingViewHolder.toggleIcon.setOnClickListener(toggleListener);
      if (getItemViewType(position) == 2) {
        uploadingViewHolder.toggleIcon.setImageResource(DrawableIds.uploadPause);
      } else if (getItemViewType(position) == 5) {
        uploadingViewHolder.toggleIcon.setImageResource(DrawableIds.uploadResume);
      }
      Log.e("onBindViewHolder", "For " + items.get(position).getSortOrder() +
          ": " + items.get(position).getStatus());
      // getStatus is shown as a percentage, so a status of 40 displays "40%".
      uploadingViewHolder.percentText.setText(items.get(position).getStatus() + "%");

    } else if (getItemViewType(position) == 3 || getItemViewType(position) == 4) {
      FailedViewHolder failedViewHolder = (FailedViewHolder) holder;
      failedViewHolder.statusText.setText(SchooxUtils.translate("Failed"));
      imageLoader.displayImage(items.get(position).getLanguage(), failedViewHolder.thumbnail);
      failedViewHolder.titleText.setText(items.get(position).getTitle());
      failedViewHolder.subtitleText.setText(items.get(position).getDescriptionText());
      // Type 3 rows reuse the removal handler, so their icon removes the upload; type 4 rows get
      // retryListener.
      if (getItemViewType(position) == 3) {
        failedViewHolder.retryIcon.setTag(position);
        failedViewHolder.retryIcon.setOnClickListener(removeListener);
      } else {
        failedViewHolder.retryIcon.setTag(position);
        failedViewHolder.retryIcon.setOnClickListener(retryListener);
      }
    } else if (getItemViewType(position) == 1) {
      ConvertingViewHolder convertingViewHolder = (ConvertingViewHolder) holder;
      convertingViewHolder.statusText.setText(SchooxUtils.translate("Converting..."));
      imageLoader.displayImage(items.get(position).getLanguage(), convertingViewHolder.thumbnail);
      convertingViewHolder.titleText.setText(items.get(position).getTitle());
      convertingViewHolder.subtitleText.setText(items.get(position).getDescriptionText());
    } else if (getItemViewType(position) == 0) {
      SaveViewHolder saveViewHolder = (SaveViewHolder) holder;
      // Save rows show no subtitle or status, only thumbnail, title and a translated Save button.
      imageLoader.displayImage(items.get(position).getLanguage(), saveViewHolder.thumbnail);
      saveViewHolder.titleText.setText(items.get(position).getTitle());
      saveViewHolder.saveButton.setTag(position);
      saveViewHolder.saveButton.setText(SchooxUtils.translate("Save"));
      saveViewHolder.saveButton.setOnClickListener(saveListener);
    }
  }

  /**
   * Shared by every save button; the position comes from the tag set in onBindViewHolder.
   */
  private View.OnClickListener saveListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      int position = (Integer) v.getTag();
      if (callback != null) {
        callback.onSaveRequested(items.get(position));
      }
    }
  };

  /**
   * Shared by cancel and type 3 icons. The stored upload record is deleted before the transfer is
   * cancelled, both keyed by getSortOrder(), and the callback is told last; the adapter itself
   * does not remove the item from the list.
   */
  private View.OnClickListener removeListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      int position = (Integer) v.getTag();
      UploadsDao.deleteUpload(context, items.get(position).getSortOrder());
      UploadManager.getInstance().cancelTransfer(items.get(position).getSortOrder());
      if (callback != null) {
        callback.onRemoveRequested(items.get(position));
      }
    }
  };

  // Never assigned, so cancelled items get no click handler.
  private View.OnClickListener retryListener;

  private View.OnClickListener toggleListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      // Takes the text after "777" as the row index and the text before it as the action.
      int position = Integer.parseInt(((String) v.getTag()).split("777")[1]);
      String type = ((String) v.getTag()).split("777")[0];
      ImageView toggleIcon = (ImageView) v;
      // Pausing switches the item to type 5 and resuming to type 2, and the tag flips to match, so
      // the next tap does the opposite.
      if (type.equalsIgnoreCase("pause")) {
        UploadManager.getInstance().pauseTransfer(items.get(position).getSortOrder());
        toggleIcon.setImageResource(DrawableIds.iconResume);
        items.get(position).setType(5);
        v.setTag("resume777" + position);
      } else {
        UploadManager.getInstance().resumeTransfer(items.get(position).getSortOrder());
        toggleIcon.setImageResource(DrawableIds.iconPause);
        items.get(position).setType(2);
        v.setTag("pause777" + position);
      }
      // Rebinds all rows, and onBindViewHolder sets the icon again from the new type.
      self.notifyDataSetChanged();
    }
  };

  /**
   * Layouts are inflated with no parent; any type outside 0 to 5 returns null.
   */
  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

    switch (type) {
      case 1: {
        View view = LayoutInflater.from(context).inflate(LayoutIds.fileConvertingItem, null, false);
        return new Adapter_FilesInProcess.ConvertingViewHolder(view);
      }
      case 0: {
        View view = LayoutInflater.from(context).inflate(LayoutIds.fileSaveItem, null, false);
        return new Adapter_FilesInProcess.SaveViewHolder(view);
      }
      case 3:
      case 4: {
        View view = LayoutInflater.from(context).inflate(LayoutIds.fileFailedItem, null, false);
        return new Adapter_FilesInProcess.FailedViewHolder(view);
      }
      case 2: {
        View view = LayoutInflater.from(context).inflate(LayoutIds.fileUploadingItem, null, false);
        return new Adapter_FilesInProcess.UploadingViewHolder(view);
      }
      case 5: {
        View view = LayoutInflater.from(context).inflate(LayoutIds.fileUploadingItem, null, false);
        return new Adapter_FilesInProcess.UploadingViewHolder(view);
      }
      default: {
        return null;
      }
    }
  }

  /**
   * The item's own type decides the holder and layout.
   */
  @Override public int getItemViewType(int position) {
    return items.get(position).getType();
  }

  /**
   * Holder for uploading and paused rows, which share one layout that includes a percent text and
   * a pause or resume icon.
   */
  class UploadingViewHolder extends RecyclerView.ViewHolder {

    TextView subtitleText;
    TextView titleText;
    TextView statusText;
    ImageView cancelIcon;
    ImageView thumbnail;
    TextView percentText;
    ImageView toggleIcon;

    public UploadingViewHolder(View itemView) {
      super(itemView);

      subtitleText = (TextView) itemView.findViewById(ViewIds.subtitle);
      subtitleText.setTypeface(SchooxUtils.typeface);

      titleText = (TextView) itemView.findViewById(ViewIds.title);
      titleText.setTypeface(SchooxUtils.typeface);

      statusText = (TextView) itemView.findViewById(ViewIds.status);
      statusText.setTypeface(SchooxUtils.typeface);
      cancelIcon = (ImageView) itemView.findViewById(ViewIds.removeIcon);

      thumbnail = (ImageView) itemView.findViewById(ViewIds.thumbnail);

      percentText = (TextView) itemView.findViewById(ViewIds.percent);
      percentText.setTypeface(SchooxUtils.typeface);

      toggleIcon = (ImageView) itemView.findViewById(ViewIds.toggleIcon);

    }
  }

  /**
   * Holder for failed rows; retryIcon is the same remove-icon view that the uploading layout uses
   * for cancelling.
   */
  class FailedViewHolder extends RecyclerView.ViewHolder {

    TextView subtitleText;
    TextView titleText;
    TextView statusText;
    ImageView retryIcon;
    ImageView thumbnail;

    public FailedViewHolder(View itemView) {
      super(itemView);
      subtitleText = (TextView) itemView.findViewById(ViewIds.subtitle);
      subtitleText.setTypeface(SchooxUtils.typeface);
      titleText = (TextView) itemView.findViewById(ViewIds.title);
      titleText.setTypeface(SchooxUtils.typeface);
      statusText = (TextView) itemView.findViewById(ViewIds.status);
      statusText.setTypeface(SchooxUtils.typeface);
      retryIcon = (ImageView) itemView.findViewById(ViewIds.removeIcon);
      thumbnail = (ImageView) itemView.findViewById(ViewIds.thumbnail);
    }
  }

  /**
   * Holder for rows awaiting save, with only a thumbnail, a title and the Save button.
   */
  class SaveViewHolder extends RecyclerView.ViewHolder {

    TextView titleText;
    Button saveButton;
    ImageView thumbnail;

    public SaveViewHolder(View itemView) {
      super(itemView);
      thumbnail = (ImageView) itemView.findViewById(ViewIds.thumbnail);
      titleText = (TextView) itemView.findViewById(ViewIds.title);
      titleText.setTypeface(SchooxUtils.typeface);
      saveButton = (Button) itemView.findViewById(ViewIds.saveButton);
      saveButton.setTypeface(SchooxUtils.typeface);
    }

  }

  /**
   * Holder for converting rows, whose spinner starts rotating when the holder is created and keeps
   * turning for as long as the view exists.
   */
  class ConvertingViewHolder extends RecyclerView.ViewHolder {

    TextView subtitleText;
    TextView titleText;
    TextView statusText;
    ImageView spinnerIcon;
    ImageView thumbnail;

    public ConvertingViewHolder(View itemView) {
      super(itemView);
      subtitleText = (TextView) itemView.findViewById(ViewIds.subtitle);
      subtitleText.setTypeface(SchooxUtils.typeface);
      titleText = (TextView) itemView.findViewById(ViewIds.title);
      titleText.setTypeface(SchooxUtils.typeface);
      statusText = (TextView) itemView.findViewById(ViewIds.status);
      statusText.setTypeface(SchooxUtils.typeface);
      spinnerIcon = (ImageView) itemView.findViewById(ViewIds.spinner);
      // Pivots at 0.5 of the view's own width and height, so the spinner turns about its centre.
      final RotateAnimation animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      // One turn takes the platform's long animation time and repeats indefinitely.
      animation.setDuration(itemView.getResources().getInteger(android.R.integer.config_longAnimTime));
      animation.setRepeatCount(Animation.INFINITE);
      spinnerIcon.startAnimation(animation);
      thumbnail = (ImageView) itemView.findViewById(ViewIds.thumbnail);
    }
  }

  /**
   * Shows a short toast naming the action of each broadcast it receives.
   */
  public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      Toast.makeText(context, "Action: " + action, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Implemented by the screen that owns the list; it gets the item for save taps and for removals
   * after the transfer has been cancelled.
   */
  protected interface ItemActionListener {

    void onRemoveRequested(ContentElementData data);

    void onSaveRequested(ContentElementData data);
  }

}
