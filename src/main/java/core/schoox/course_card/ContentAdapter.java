/*
 * Fills a list with cards for ContentItem2 entries and reuses row views through a
 * ContentViewHolder kept in each view's tag. getView rebinds every field of a recycled row from
 * the item at its position. That includes the expanded or collapsed state, which lives on the item
 * rather than the view, so it survives recycling. Clicks on a row's action area and expand toggle
 * read the row position back from the holder and report it to a ContentListener. As a RatingDialog
 * listener, it writes a submitted rating onto the matching item and redraws the list.
 */
package core.schoox.course_card;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.ContentItem2;
import core.schoox.content_library.RatingDialog;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class ContentAdapter extends ArrayAdapter<ContentItem2> implements RatingDialog.RatingListener {

    private Activity activity;
    private List<ContentItem2> items;
    private LayoutInflater inflater;
    private ContentAdapter adapter;
    /**
     * Holds whichever item getView bound last; it is overwritten on every call.
     */
    private ContentItem2 currentItem;
    private Application_Schoox app;
    private ContentListener listener;
    /**
     * Worked out once, from the academy's access level when the adapter is built, so it does not
     * change for the adapter's lifetime. When true, every row hides the private label.
     */
    private boolean restricted;

    public ContentAdapter(Activity activity, int textViewResourceId, List<ContentItem2> items, ContentListener sel) {
        super(activity, textViewResourceId, items);
        this.activity = activity;
        this.items = items;
        inflater = LayoutInflater.from(activity);
        app = (Application_Schoox) activity.getApplication();
        listener = sel;
        adapter = this;
        restricted = !app.getAcademy().hasFullAccess();
    }

    /**
     * Looks up the row's child views and attaches the click handlers once per inflated view. The
     * pos given here is only the first position; getView overwrites holder.position on every bind,
     * so the handlers read the position from the clicked view's tag rather than from pos.
     */
    private ContentViewHolder createViewHolder(View v, int pos) {
        final ContentViewHolder holder = new ContentViewHolder();
        holder.thumbnail = v.findViewById(ViewIds.ci);
        holder.titleText = v.findViewById(ViewIds.kE);
        holder.actionArea = v.findViewById(ViewIds.ew);
        holder.position = pos;
        SchooxUtils.logDebug("" + pos);
        holder.actionArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SchooxUtils.logDebug("first target pressed");
                if (listener != null) {
                    // The tag is set at the end of getView, so it holds the row's current position
                    // even after the view has been recycled for another item.
                    int clickedPosition = ((ContentViewHolder) view.getTag()).position;
                    listener.onHeaderClicked(clickedPosition);
                }
            }
        });
        holder.expandToggle = v.findViewById(ViewIds.Di);
        holder.expandToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing toggles when no listener is set, because the whole expand and collapse
                // step sits inside this check.
                if (listener != null) {
                    int clickedPosition = ((ContentViewHolder) view.getTag()).position;
                    // The views are changed directly for instant feedback, and the flag is stored
                    // on the item so the next getView for this position restores the same state.
                    if (!items.get(clickedPosition).isExpanded()) {
                        holder.expandedContainer.setVisibility(View.VISIBLE);
                        holder.expandedArea.setVisibility(View.VISIBLE);
                        items.get(clickedPosition).setExpanded(true);
                        holder.expandToggle.setImageResource(DrawableIds.z1);
                    } else {
                        holder.expandedContainer.setVisibility(View.GONE);
                        holder.expandedArea.setVisibility(View.INVISIBLE);
                        items.get(clickedPosition).setExpanded(false);
                        holder.expandToggle.setImageResource(DrawableIds.A1);
                    }
                    // Reports the state after the flip, for example true when a collapsed row has
                    // just been expanded.
                    listener.onExpandToggled(clickedPosition, items.get(clickedPosition).isExpanded());
                }
            }
        });
        holder.privateLabel = v.findViewById(ViewIds.Fr);
        holder.dateText = v.findViewById(ViewIds.f9);
        holder.subtitleText = v.findViewById(ViewIds.xa);
        holder.infoLayout = v.findViewById(ViewIds.K5);
        holder.tagIcon = v.findViewById(ViewIds.n5);
        holder.tagText = v.findViewById(ViewIds.M5);
        holder.typeIcon = v.findViewById(ViewIds.aQ);
        holder.typeText = v.findViewById(ViewIds.eQ);
        holder.durationIcon = v.findViewById(ViewIds.YD);
        holder.durationText = v.findViewById(ViewIds.SD);
        holder.providerText = v.findViewById(ViewIds.gA);
        holder.progressText = v.findViewById(ViewIds.dS);
        holder.progressIcon = v.findViewById(ViewIds.eS);
        holder.tagLayout = v.findViewById(ViewIds.Qa);
        holder.expandedArea = v.findViewById(ViewIds.am);
        holder.expandedContainer = v.findViewById(ViewIds.li);
        return holder;
    }

    /**
     * Every row uses the same layout, so any convertView the list hands back can be reused for any
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Turns a count of seconds into h:m:ss, with the hour part only when nonzero and only the
     * seconds zero-padded. For example, 3725 gives hours 1, leaving 125, then min 2 and sec 5, so
     * "1:2:05"; 59 gives "0:59"; 600 gives "10:00".
     */
    private String formatDuration(int duration) {
        int hours = duration / 60 / 60;
        duration -= hours * 60 * 60;
        int min = duration / 60;
        duration -= min * 60;
        int sec = duration;
        String time = "";
        if (hours > 0) time = hours + ":";
        if (sec < 10) time += min + ":0" + sec;
        else time += min + ":" + sec;
        return time;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Item index equals the row position
        int itemPosition = position;
        View v = convertView;
        ContentViewHolder holder;
        // Only a freshly inflated view needs a new holder; a recycled view already carries its
        // holder as its tag.
        if (v == null) {
            v = inflater.inflate(LayoutIds.r8, null);
            holder = createViewHolder(v, position);
            v.setTag(holder);
        } else holder = (ContentViewHolder) v.getTag();
        // Expansion state is read at itemPosition, like the rest of the row.
        if (items.get(itemPosition).isExpanded()) {
            holder.expandedContainer.setVisibility(View.VISIBLE);
            holder.expandedArea.setVisibility(View.VISIBLE);
            holder.expandToggle.setImageResource(DrawableIds.z1);
        } else {
            holder.expandedContainer.setVisibility(View.GONE);
            holder.expandedArea.setVisibility(View.INVISIBLE);
            holder.expandToggle.setImageResource(DrawableIds.A1);
        }
        holder.position = itemPosition;
        currentItem = items.get(itemPosition);
        com.squareup.picasso.Picasso.get().load(currentItem.getImageUrl()).placeholder(DrawableIds.r5).into(holder.thumbnail);
        holder.titleText.setText(currentItem.getTitle());
        holder.subtitleText.setText(currentItem.getDescription());
        // Without an author id the text is cleared explicitly, or a recycled row would keep the
        // previous item's byline.
        if (currentItem.getAuthorId() > 0) {
            String name = currentItem.getAuthorFirstName() + " " + currentItem.getAuthorLastName();
            String dateSignature = SchooxUtils.translate("by") + " " + name;
            holder.dateText.setText(dateSignature);
        } else holder.dateText.setText("");
        // The info block is hidden for every row, whatever the item holds.
        holder.infoLayout.setVisibility(View.GONE);
        SchooxUtils.logDebug("provider:" + currentItem.getProvider() + ",viewClass:" + currentItem.getViewClass() + ",providerCode:" + currentItem.getProviderCode() + ",viewTarget:" + currentItem.getViewTarget() + ",sprites:" + currentItem.getSprites() + ",fileExtension:" + currentItem.getFileExtension());
        if (currentItem.getLabel() != null) {
            holder.providerText.setVisibility(View.VISIBLE);
            holder.providerText.setText(currentItem.getLabel());
        } else holder.providerText.setVisibility(View.GONE);
        if (currentItem.hasProgress()) {
            holder.progressIcon.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressText.setText(String.valueOf(currentItem.getProgress()));
        } else {
            holder.progressIcon.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
        }
        // The type tag is chosen in order: a provider icon URL wins, then a file extension, then
        // the compact flag; if none applies, the whole tag row is hidden.
        if (currentItem.getProviderIconUrl() != null) {
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeText.setVisibility(View.VISIBLE);
            com.squareup.picasso.Picasso.get().load(currentItem.getProviderIconUrl()).into(holder.typeIcon);
            holder.typeText.setText(currentItem.getProviderName());
        } else if (currentItem.getFileExtension() != null) {
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeText.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(currentItem.getFileTypeIcon());
            holder.typeText.setText(currentItem.getFileExtension().toUpperCase());
        } else if (currentItem.isCompact()) {
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.typeIcon.setVisibility(View.GONE);
            holder.typeText.setVisibility(View.GONE);
            holder.providerText.setVisibility(View.GONE);
            holder.durationIcon.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.GONE);
        } else holder.tagLayout.setVisibility(View.GONE);
        holder.privateLabel.setText(SchooxUtils.translate("Private"));
        // The label text is reset on every bind, but it is shown only for non-public items when
        // the academy has full access.
        if (currentItem.isPublic() || restricted) holder.privateLabel.setVisibility(View.GONE);
        else holder.privateLabel.setVisibility(View.VISIBLE);
        if (currentItem.getDuration() > 0) {
            holder.durationIcon.setVisibility(View.VISIBLE);
            holder.durationText.setVisibility(View.VISIBLE);
            holder.durationText.setText(formatDuration(currentItem.getDuration()));
        } else {
            holder.durationIcon.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.GONE);
        }
        // Both clickable views get the holder as their tag here, so their click handlers read the
        // position bound just above.
        holder.actionArea.setTag(holder);
        holder.expandToggle.setTag(holder);
        return v;
    }

    /**
     * Updates only the first item whose id matches and then redraws all rows; if no id matches,
     * nothing changes.
     */
    @Override
    public void onRatingSubmitted(int contentId, double rating) {
        for (ContentItem2 item : items) {
            if (item.getId() == contentId) {
                item.setRating(rating);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public interface ContentListener {
        int getTopOffset();

        int getTotalCount();

        void onHeaderClicked(int pos);

        void onExpandToggled(int pos, boolean expanded);
    }

    protected class ContentViewHolder {
        ImageView thumbnail, tagIcon, typeIcon, durationIcon, progressIcon, expandToggle;
        TextView titleText, subtitleText, privateLabel, dateText, tagText, typeText, durationText, providerText, progressText;
        RelativeLayout infoLayout;
        LinearLayout tagLayout;
        FrameLayout expandedContainer;
        View actionArea, expandedArea;
        int position;
    }
}
