/*
 * Shows goal chat messages in a RecyclerView, with an optional footer row after the last message.
 * The owner fills the list with setMessages and turns the footer on or off with setShowFooter.
 * getItemCount and getItemViewType both read the footer flag, so the footer always takes the final
 * position. onCreateViewHolder picks a message or footer layout by view type, and onBindViewHolder
 * styles each message row as private or public.
 */
package core.schoox.goalCard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty so getItemCount works before any data arrives; setMessages replaces it with the
     * caller's list rather than copying it.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    private boolean showFooter;

    ChatAdapter() {
    }

    public boolean getShowFooter() {
        return showFooter;
    }

    public void setMessages(ArrayList<ChatMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag; the row count it changes takes effect on the next refresh, such as the
     * one setMessages triggers.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public int getItemCount() {
        // With 10 messages and the footer on, the count is 11 and position 10 is the footer.
        int footer = showFooter ? 1 : 0;
        return messages.size()  + footer;
    }

    // view type 1 is the footer row
    @Override
    public int getItemViewType(int position) {
        return showFooter && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Footer rows have nothing to bind, so only message holders are filled; for those,
        // position is always below messages.size().
        if (holder instanceof ChatMessageViewHolder) {

            ChatMessage message = messages.get(position);

            Context context = holder.itemView.getContext();

            final ChatMessageViewHolder viewHolder = ((ChatMessageViewHolder)holder);

            // Both branches set the bubble, the text background, the recipient icon and its
            // colour, so a recycled row never keeps the style of a message it showed before.
            if (message.isPrivate()) {

                viewHolder.bubble.setBackground(ContextCompat.getDrawable(context, DrawableIds.privateBubbleBackground));

                viewHolder.messageText.setBackground(ContextCompat.getDrawable(context, DrawableIds.privateMessageBackground));

                viewHolder.recipientView.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context, DrawableIds.privateRecipientIcon),null,null,null);
                viewHolder.recipientView.setTextColor(ContextCompat.getColor(context, ColorIds.privateRecipientText));
            } else {

                viewHolder.bubble.setBackground(ContextCompat.getDrawable(context, DrawableIds.publicBubbleBackground));

                viewHolder.messageText.setBackground(ContextCompat.getDrawable(context, DrawableIds.publicMessageBackground));

                viewHolder.recipientView.setTextColor(ContextCompat.getColor(context, ColorIds.publicRecipientText));
                viewHolder.recipientView.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context, DrawableIds.publicRecipientIcon),null,null,null);
            }

            viewHolder.recipientView.setText(message.getTo());
            viewHolder.dateView.setText(message.getDate());
            viewHolder.messageText.setText(message.getText());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View type 0 uses the message layout and any other type uses the footer layout; the
        // holder chosen below follows the same test, so layout and holder stay paired.
        final View v = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds.chatMessageItem : LayoutIds.listFooter , null);

        return viewType == 0 ? new ChatMessageViewHolder(v) : new ChatFooterViewHolder(v);
    }

    public class ChatMessageViewHolder extends RecyclerView.ViewHolder {

        private TextView recipientView;
        private TextView dateView;
        private TextView messageText;
        private LinearLayout bubble;

        public ChatMessageViewHolder(View v) {
            super(v);

            // Views are looked up once per holder and reused on every later bind of this row.
            recipientView = ((TextView) v.findViewById(ViewIds.chatRecipient));
            dateView = ((TextView) v.findViewById(ViewIds.chatDate));
            messageText = (TextView) v.findViewById(ViewIds.chatText);
            bubble = (LinearLayout) v.findViewById(ViewIds.chatBubble);
        }
    }

    public class ChatFooterViewHolder extends RecyclerView.ViewHolder {

        public ChatFooterViewHolder(View v) {
            super(v);
        }
    }
}
