/*
 * Shows members in a ListView row layout with a rank, name, avatar and average score, drawing the
 * score as a star value or a percentage. The rating type is fixed when the adapter is built. Rows
 * reuse a RowHolder stored in the view's tag. A single shared click listener reads the row
 * position from that holder and reports the member to the listener. Only members with a score (not
 * -1) can be tapped.
 */
package core.schoox.skillsAndJobsPerformance.selectMember;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.RatingType;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

public class MemberListAdapter extends ArrayAdapter<MemberItem> {
    private ArrayList<MemberItem> members;
    private MemberClickListener memberListener;
    private RatingType displayType;

    public MemberListAdapter(Context context, ArrayList<MemberItem> users, MemberClickListener listener, RatingType displayType) {
        super(context, 0, users);
        this.members = users;
        this.memberListener = listener;
        this.displayType = displayType;
    }


    /**
     * There is only one row layout, so every row reports view type 0.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Shared by every clickable row. The position comes from the RowHolder in the clicked view's
     * tag, because one listener serves all rows.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RowHolder rh = (RowHolder) v.getTag();
            memberListener.onMemberSelected(members.get(rh.position));
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        Context context = getContext();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The device locale is used for number formatting, so decimal separators follow the user's
        // settings.
        Locale currentLocale = configuration.locale;
        // inflate a new row unless an existing view is being reused
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(LayoutIds.item_member, null);
            RowHolder rowHolder = new RowHolder();
            rowHolder.rowView = view;
            rowHolder.ratingView = view.findViewById(ViewIds.rank_text);
            rowHolder.ratingView.setTypeface(SchooxUtils.typeface);
            rowHolder.nameView = view.findViewById(ViewIds.name_text);
            rowHolder.detailsLayout = view.findViewById(ViewIds.details_layout);
            rowHolder.averageLabel = view.findViewById(ViewIds.average_label);
            rowHolder.scoreView = view.findViewById(ViewIds.score_text);
            rowHolder.starsView = view.findViewById(ViewIds.stars_icon);
            rowHolder.avatarView = view.findViewById(ViewIds.avatar_image);
            view.setTag(rowHolder);


        } else {
            view = convertView;
        }
        MemberItem memberItem = members.get(position);


        RowHolder rowHolder = (RowHolder) view.getTag();
        rowHolder.position = position;

        // A rank of 0 is shown as "-". Any other rank is shown as an ordinal from StringUtils.
        rowHolder.ratingView.setText(memberItem.rank == 0 ? "-" : StringUtils.ordinal(memberItem.rank));
        rowHolder.averageLabel.setText(SchooxUtils.translate("Average Score: "));
        // For stars, the average is rounded to a whole number and the star icon is shown. An
        // average of -1 shows "-" and hides the icon.
        if (displayType == RatingType.STARS) {
            rowHolder.scoreView.setText(memberItem.getAvgScore() != -1 ? String.format(currentLocale, "%.0f", memberItem.getAvgScore()) : "-");
            rowHolder.starsView.setVisibility(memberItem.getAvgScore() == -1 ? View.GONE : View.VISIBLE);
        } else {
            // For percentages, a fractional average gets two decimals and a whole one gets none.
            // For example, 72.5 shows as "72.50%", 80.0 as "80%", and -1 as "-".
            rowHolder.scoreView.setText(memberItem.getAvgScore() != -1 ? String.format(currentLocale, memberItem.getAvgScore() % 1 != 0 ? "%.2f" : "%.0f", memberItem.getAvgScore()) + "%" : "-");
        }
        rowHolder.nameView.setText(memberItem.name.replace("\n", " "));
        Picasso.get()
                .load(memberItem.photo)
                .placeholder(DrawableIds.avatar_placeholder)
                .error(DrawableIds.avatar_placeholder)
                .into(rowHolder.avatarView);
        // Clickability depends on getScore, not on the average. The listener is cleared on
        // unscored rows so that a reused view does not keep the click handler from an earlier
        // member.
        if (memberItem.getScore() != -1) {
            rowHolder.rowView.setOnClickListener(rowClickListener);
        }else{
            rowHolder.rowView.setOnClickListener(null);
        }
        view.setTag(rowHolder);
        return view;
    }

    public interface MemberClickListener {
        public void onMemberSelected(MemberItem memberItem);
    }

    /**
     * Holds the row's views and the position it was last bound to, which the shared click listener
     * reads.
     */
    public class RowHolder {
        View rowView;
        ImageView avatarView, starsView;
        TextView ratingView, nameView, averageLabel, scoreView;
        int position;
        LinearLayout detailsLayout;
    }
}
