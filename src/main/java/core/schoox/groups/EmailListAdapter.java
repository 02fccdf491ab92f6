/*
 * Shows email strings with a remove button per row. It works on the list reference it is given, so
 * removals are visible to whoever owns that list. Each bind records the row position in the button
 * tag. A click removes that index and redraws every row.
 */
package core.schoox.groups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class EmailListAdapter extends RecyclerView.Adapter<EmailListAdapter.EmailViewHolder> {

    private Context context;
    private ArrayList<String> emails;

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    EmailListAdapter(Context context, ArrayList<String> emails) {
        this.context=context;
        this.emails=emails;
    }

    @Override
    public EmailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_email, parent, false);
        return new EmailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EmailViewHolder holder, final int position) {
        holder.emailText.setText(emails.get(position));
        // The position is boxed into an Integer tag. The click handler unboxes it with intValue(),
        // so remove(int) is chosen over remove(Object), which would search the string list for an
        // Integer.
        holder.removeButton.setTag(position);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchooxUtils.logDebug("Delete now!!!!!!!!!!!!!!!!!!!!");
                // the tag holds the item position, so remove by index
                emails.remove(((Integer)v.getTag()).intValue());
                // A full redraw rebinds every row, which refreshes tags that shifted after the
                // removal. For example, removing index 1 of three rows makes the old index 2
                // become 1.
                EmailListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return emails.size();
    }

    /**
     * Swaps the backing list and redraws. Passing the same list simply forces a redraw.
     */
    void setEmails(ArrayList<String> emails) {
        this.emails=emails;
        this.notifyDataSetChanged();
    }

    class EmailViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private TextView emailText;
        private ImageButton removeButton;

        public EmailViewHolder(View layoutView) {
            super(layoutView);
            emailText=(TextView)layoutView.findViewById(ViewIds.email_text);
            removeButton=(ImageButton)layoutView.findViewById(ViewIds.remove_button);
            container=(RelativeLayout)layoutView.findViewById(ViewIds.email_container);
        }
    }
}
