/*
 * Renders pending-request rows for an adapter-backed list, one layout per EnrollMember with name
 * and avatar, and recycles rows through a holder stored in each row's tag. A single shared click
 * listener reads the holder's position, rewritten on every bind, to find the tapped member and
 * hands it to OnRequestClickListener.showRequestOptions.
 */
package core.schoox.course_card.enrollRequests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.Locale;

public class EnrollRequestAdapter extends ArrayAdapter<EnrollMember> {

    private OnRequestClickListener listener;
    private ArrayList<EnrollMember> requests;
    /**
     * A recycled row keeps its holder, so reading the position at click time gives the member the
     * row shows now, not the one it was first built for.
     */
    private View.OnClickListener clickListener = ( view) -> {
        RequestViewHolder holder = (RequestViewHolder) view.getTag();
        final EnrollMember item = requests.get(holder.position);

        listener.showRequestOptions(item);
    };

    /**
     * Holder of the row bound most recently; every getView call overwrites it.
     */
    RequestViewHolder selectedHolder;

    /**
     * The same list is passed to ArrayAdapter and kept here; getCount and getView both read this
     * reference.
     */
    public EnrollRequestAdapter(Context context, ArrayList<EnrollMember> requests, OnRequestClickListener onChoiceSelectedListener) {
        super(context, 0, requests);
        this.requests = requests;
        listener = onChoiceSelectedListener;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return requests.size();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        Context context = getContext();
        Locale locale = context.getResources().getConfiguration().locale;


            if (v == null) {
                v = LayoutInflater.from(context).inflate(LayoutIds.enrollRequestItem, null);
                RequestViewHolder temp = new RequestViewHolder();

                temp.itemView = v;

                temp.nameView = v.findViewById(ViewIds.nameText);
                temp.nameView.setTypeface(SchooxUtils.typeface);

                temp.container = v.findViewById(ViewIds.container);
                temp.avatar = v.findViewById(ViewIds.avatar);

                v.setTag(temp);
            }


            EnrollMember item = requests.get(position);

        selectedHolder = (RequestViewHolder) v.getTag();

        selectedHolder.position = position;

            selectedHolder.nameView.setText(item.fullName);
            // Picasso shows the default avatar while loading and also when the photo fails to
            // load.
            Picasso.get().load(item.photo).placeholder(DrawableIds.defaultAvatar).error(DrawableIds.defaultAvatar).into(selectedHolder.avatar);

            selectedHolder.itemView.setOnClickListener(clickListener);

            v.setTag(selectedHolder);

        return v;
    }

    public interface OnRequestClickListener {
        void showRequestOptions(EnrollMember jobTitle);
    }

    public class RequestViewHolder {
        TextView nameView;
        ImageView avatar;
        FrameLayout container;
        View itemView;
        int position;
    }
}
