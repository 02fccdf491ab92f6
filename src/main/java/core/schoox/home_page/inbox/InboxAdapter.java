/*
 * Shows inbox messages as rows of a RecyclerView, with an avatar, sender, subject, body and date
 * for each. onBindViewHolder fills each recycled holder from the message at its position. It also
 * stores that message as the row's tag. One shared click listener reads the tag back and passes
 * the message to the OnMessageClickListener given to the constructor.
 */
package core.schoox.home_page.inbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.RoundedImageView12;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxViewHolder> {

    private Context context;
    private List<Message2> messages;
    private OnMessageClickListener listener;

    /**
     * A single instance serves every row and finds its message through the view tag set in
     * onBindViewHolder. A view with no tag is ignored when clicked.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message2 message = (Message2) v.getTag();
            if (message != null) {
                listener.onMessageClick(message);
            }
        }
    };

    interface OnMessageClickListener {
        void onMessageClick(Message2 message);
    }

    public InboxAdapter(Context context, List<Message2> messages, OnMessageClickListener listener) {
        this.context = context;
        // The list is kept by reference, so getItemCount and onBindViewHolder always read its
        // current contents.
        this.messages = messages;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(InboxViewHolder holder, int position) {
        Message2 message = messages.get(position);
        // The default avatar stays in the view until the image from the message's URL has loaded.
        Picasso.get().load(message.getImage()).placeholder(DrawableIds.default_avatar).into(holder.avatar);
        holder.sender.setText(message.getSender());
        // Subject and body pass through setHtmlTextLinked, while sender and date are set as plain
        // text.
        SchooxUtils.setHtmlTextLinked(holder.subject, message.getSubject());
        SchooxUtils.setHtmlTextLinked(holder.text, message.getText());
        holder.date.setText(message.getDate());
        // Holders are recycled, so the tag is replaced on every bind. A click then reports the
        // message now shown in the row, not one bound to it earlier.
        holder.itemView.setTag(message);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(LayoutIds.inbox_message_item, parent, false);
        return new InboxViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public class InboxViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView12 avatar;
        TextView sender;
        TextView subject;
        TextView text;
        TextView date;

        /**
         * Child views are looked up once per holder, so binding does not repeat findViewById.
         */
        public InboxViewHolder(View itemView) {
            super(itemView);
            this.avatar = (RoundedImageView12) itemView.findViewById(ViewIds.message_avatar);
            this.sender = (TextView) itemView.findViewById(ViewIds.message_sender);
            this.subject = (TextView) itemView.findViewById(ViewIds.message_subject);
            this.text = (TextView) itemView.findViewById(ViewIds.message_text);
            this.date = (TextView) itemView.findViewById(ViewIds.message_date);

        }

    }
}
