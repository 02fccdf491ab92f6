/*
 * Feeds a horizontal list of course cards and, when the section asks for it, adds one extra
 * trailing show-more tile. Both position and view type depend on section.isShowMore(): the last
 * position becomes view type 1 and MoreHolder binds it to the section, while CurriculumHolder
 * binds every other position to a card. Taps on either kind of tile go back through the
 * ItemListener given to the constructor.
 */
package core.schoox.home_page.curricula;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.home_page.course.CourseCard;
import core.schoox.home_page.course.CourseSection;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class CurriculaAdapter extends RecyclerView.Adapter<CurriculaAdapter.BaseHolder> {
    private List<CourseCard> items;
    private CourseSection section;
    private ItemListener listener;

    public CurriculaAdapter(List<CourseCard> items, CourseSection section, ItemListener listener) {
        this.items = items;
        this.section = section;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Holders get the listener here rather than in onCreateViewHolder, so a holder from either
        // branch has it before any tap.
        holder.listener = listener;
        // This test must match getItemViewType, because BaseHolder is used raw and a mismatch
        // would only surface as a ClassCastException inside bind. With 3 courses and show-more on,
        // positions 0 to 2 bind courses and position 3 binds the section.
        if (section.isShowMore() && position == getItemCount() - 1) holder.bind(section);
        else holder.bind(items.get(position));
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new MoreHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.curricula_more_item, null));
            default:
                return new CurriculumHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.curricula_item, null));
        }
    }

    @Override
    public int getItemCount() {
        // Show-more adds one slot: 3 courses give 4 items, or 3 when show-more is off.
        return items.size() + (section.isShowMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int i) {
        // Only the last position is type 1, and onCreateViewHolder builds a MoreHolder for exactly
        // that case.
        if (section.isShowMore() && i == getItemCount() - 1) return 1;
        return 0;
    }

    class BaseHolder<T> extends RecyclerView.ViewHolder {
        ItemListener listener;

        BaseHolder(View v) {
            super(v);
        }

        public void bind(T data) {
        }
    }

    class MoreHolder extends BaseHolder<CourseSection> {
        TextView label;

        MoreHolder(View v) {
            super(v);
            label = v.findViewById(ViewIds.item_title);
        }

        @Override
        public void bind(CourseSection section) {
            // A new listener is made on each bind so that it captures the section passed in.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMoreClick(section);
                }
            });
            label.setText(section.getShowMoreTitle());
            label.setGravity(Gravity.CENTER);
        }
    }

    class CurriculumHolder extends BaseHolder<CourseCard> {
        TextView title;
        ImageView thumbnail;
        ProgressBar progress;

        public CurriculumHolder(View v) {
            super(v);
            thumbnail = v.findViewById(ViewIds.item_thumbnail);
            title = v.findViewById(ViewIds.item_title);
            progress = v.findViewById(ViewIds.item_progress);
        }

        @Override
        public void bind(CourseCard curriculum) {
            title.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            title.setText(curriculum.getName());
            // An empty photo string becomes null because Picasso throws on an empty path. A null
            // load cancels any earlier request into this recycled view.
            Picasso.get().load(TextUtils.isEmpty(curriculum.getPhoto()) ? null : curriculum.getPhoto()).fit().centerCrop().into(thumbnail);
            // INVISIBLE rather than GONE, so the bar keeps its layout space.
            progress.setVisibility(View.INVISIBLE);
            // The card is stored as the tag so that the shared clickListener can tell which card
            // was tapped.
            itemView.setTag(curriculum);
            itemView.setOnClickListener(clickListener);
        }
    }

    /**
     * One listener instance serves all card views. It reads the card from the tag set in bind and
     * ignores a view with no tag.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CourseCard course = (CourseCard) v.getTag();
            if (course != null) {
                listener.onCurriculumClick(course);
            }
        }
    };

    interface ItemListener {
        void onCurriculumClick(CourseCard curriculum);

        void onMoreClick(CourseSection section);
    }
}
