/*
 * Binds a list of user request summaries into a ListView, each row showing a name, a photo and the
 * accepted and pending request counts. Rows are recycled through a RequestViewHolder stored as the
 * row's tag. One shared click listener reads that tag back to find which summary was tapped and
 * forwards it to the OnRequestClickListener given at construction. The adapter keeps the same list
 * object it hands to ArrayAdapter, so rows its owner adds to that list appear after
 * notifyDataSetChanged.
 */
package core.schoox.credits.admin_user_list_requests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.Locale;

public class RequestAdapter extends ArrayAdapter<UserRequestSummary> {
    /**
     * Caches a row's child views so recycled rows skip findViewById; position is rewritten on
     * every bind so a reused row reports the item it currently shows.
     */
    public class RequestViewHolder {
        View rootView;
        TextView nameView;
        TextView acceptedView, pendingView;
        ImageView photoView;
        int position;
    }

    private ArrayList<UserRequestSummary> requests;
    private OnRequestClickListener listener;
    /**
     * Reassigned from the row's tag on every getView call, so it only describes the row being
     * bound at that moment.
     */
    RequestViewHolder holder;
    /**
     * A single listener serves every row; it depends on getView having stored the holder as the
     * clicked view's tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // rootView is the row itself, so its tag is the holder; a tap on the row last bound at
            // position 4 resolves to requests.get(4).
            RequestViewHolder holder = (RequestViewHolder) view.getTag();
            listener.onRequestClick(requests.get(holder.position));
        }
    };

    public RequestAdapter(Context context, ArrayList<UserRequestSummary> requests, OnRequestClickListener listener) {
        super(context, 0, requests);
        this.requests = requests;
        this.listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // One row layout only, so any recycled view can be reused for any position.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // Reads the size straight from the shared list, so rows appended to it count as soon as
        // the adapter is notified.
        return requests.size();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        Context context = getContext();
        @SuppressWarnings("deprecation")
        Locale current = context.getResources().getConfiguration().locale;

        // A new row is inflated only when there is no recycled view to reuse; the typefaces are
        // set here once because they persist when the row is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutIds.request_list_item, null);
            holder = new RequestViewHolder();
            holder.rootView = convertView;
            holder.acceptedView = ((TextView) convertView.findViewById(ViewIds.accepted_text));
            holder.nameView = ((TextView) convertView.findViewById(ViewIds.title_text));
            holder.pendingView = ((TextView) convertView.findViewById(ViewIds.pending_text));
            holder.photoView = ((ImageView) convertView.findViewById(ViewIds.photo_image));

            holder.acceptedView.setTypeface(SchooxUtils.typeface);
            holder.nameView.setTypeface(SchooxUtils.typeface);
            holder.pendingView.setTypeface(SchooxUtils.typeface);
            convertView.setTag(holder);
        }

        UserRequestSummary req = requests.get(pos);
        // Read back from the tag so new and recycled rows are handled the same way.
        holder = (RequestViewHolder) convertView.getTag();
        holder.position = pos;

        // For acceptedCount 3 the text is "3 " followed by the translated label; the pending line
        // is built the same way.
        holder.acceptedView.setText(req.acceptedCount + " " + SchooxUtils.translate("accepted requests"));
        holder.pendingView.setText(req.pendingCount + " " + SchooxUtils.translate("pending requests"));
        holder.nameView.setText(req.name);
        // The default avatar is shown while the photo loads and again if loading fails.
        Picasso.get().load(req.photo).placeholder(DrawableIds.default_avatar).error(DrawableIds.default_avatar).into(holder.photoView);

        holder.rootView.setOnClickListener(clickListener);
        convertView.setTag(holder);
        return convertView;
    }

    public interface OnRequestClickListener {
        void onRequestClick(UserRequestSummary unit);
    }
}
