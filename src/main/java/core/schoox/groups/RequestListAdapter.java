/*
 * Lists pending GroupMember requests with avatar, full name and formatted timestamp, plus accept
 * and reject buttons that report to a RequestActionListener. The constructor flags decide whether
 * each button is visible, for every row alike. Binding stores the row position in each button's
 * tag. The shared click listeners read that tag back to pick the request, then turn off the tapped
 * button.
 */
package core.schoox.groups;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class RequestListAdapter extends RecyclerView.Adapter<RequestListAdapter.RequestViewHolder> {

    private RequestActionListener listener;
    private ArrayList<GroupMember> requests;

    /**
     * One listener instance serves all rows, and the row is identified only by the position tag.
     */
    private View.OnClickListener acceptClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the position from the last bind. The list must not change between
            // binding and the tap unless the rows are redrawn.
            int position=(int)v.getTag();
            listener.onRequestAccepted(requests.get(position));
            // The button is pressed and disabled after one tap to block repeat actions. Binding
            // re-enables it when its holder is reused.
            v.setPressed(true);
            v.setEnabled(false);
        }
    };

    /**
     * Mirrors the accept handler: it reports the request, then presses and disables the button so
     * it fires only once.
     */
    private View.OnClickListener rejectClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position=(int)v.getTag();
            listener.onRequestRejected(requests.get(position));
            v.setPressed(true);
            v.setEnabled(false);
        }
    };

    private boolean showAccept;
    private boolean showReject;

    public RequestListAdapter(RequestActionListener listener, ArrayList<GroupMember> requests, boolean showAccept, boolean showReject) {
        this.requests=requests;
        this.listener=listener;
        this.showAccept=showAccept;
        this.showReject=showReject;
    }

    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RequestViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_request, parent, false));
    }

    @Override
    public void onBindViewHolder(RequestViewHolder holder, int position) {
        GroupMember request=requests.get(position);
        // Empty image URLs are passed as null so Picasso shows the placeholder. The same drawable
        // covers failed loads.
        Picasso.get().load(TextUtils.isEmpty(request.getImageUrl()) ? null : request.getImageUrl()).placeholder(DrawableIds.avatar_placeholder).error(DrawableIds.avatar_placeholder).into(holder.avatar);
        // First and last name are joined by a single space.
        holder.titleText.setText(request.getFirstname() + " " + request.getLastname());
        holder.subtitleText.setText(SchooxUtils.formatLogDate(request.getTimestamp()));

        // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not the
        // action is offered.
        holder.acceptButton.setVisibility(showAccept ? View.VISIBLE : View.INVISIBLE);
        holder.acceptButton.setTag(position);
        // Resetting pressed and enabled undoes the disable left by a tap on an earlier row that
        // used this holder.
        holder.acceptButton.setPressed(false);
        holder.acceptButton.setEnabled(true);
        holder.acceptButton.setOnClickListener(acceptClickListener);

        holder.rejectButton.setVisibility(showReject ? View.VISIBLE : View.INVISIBLE);
        holder.rejectButton.setTag(position);
        holder.rejectButton.setPressed(false);
        holder.rejectButton.setEnabled(true);
        holder.rejectButton.setOnClickListener(rejectClickListener);
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    public class RequestViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView titleText;
        TextView subtitleText;
        ImageButton acceptButton;
        ImageButton rejectButton;

        public RequestViewHolder(View view) {
            super(view);
            avatar=(ImageView)view.findViewById(ViewIds.request_avatar);
            titleText=(TextView)view.findViewById(ViewIds.request_name);
            titleText.setTypeface(SchooxUtils.typeface);
            subtitleText=(TextView)view.findViewById(ViewIds.request_date);
            subtitleText.setTypeface(SchooxUtils.typeface);
            acceptButton=(ImageButton)view.findViewById(ViewIds.accept_button);
            rejectButton=(ImageButton)view.findViewById(ViewIds.reject_button);
        }
    }

    public interface RequestActionListener {
        void onRequestRejected(GroupMember member);
        void onRequestAccepted(GroupMember member);
    }
}
