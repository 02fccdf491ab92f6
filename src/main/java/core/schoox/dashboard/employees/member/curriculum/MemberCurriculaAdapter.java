/*
 * Renders a member's curricula as cards, with an optional footer row, and reports item and tools
 * taps to a listener. setItems supplies the list and refreshes every row. The footer is not
 * appended; it takes the place of the list's last entry when showFooter is on. Each card shows
 * title, progress, enrollment, completion and due dates, hours, photo, and admin and archived
 * labels. The tools button is hidden when the item disallows settings or the adapter is read-only.
 * Shared click handlers find the item through the position stored as the view's tag.
 */
package core.schoox.dashboard.employees.member.curriculum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.DateUtils;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.List;

public class MemberCurriculaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CurriculumItem> items;
    private Context context;
    /**
     * setShowFooter does not notify the adapter, so the change appears on the next setItems or
     * refresh.
     */
    private boolean showFooter;
    /**
     * When true, the tools button is hidden on every card whatever the item allows.
     */
    private boolean readOnly;
    private OnCurriculumActionListener listener;

    public MemberCurriculaAdapter(Context context, OnCurriculumActionListener listener, boolean readOnly) {
        this.context = context;
        this.readOnly = readOnly;
        this.listener = listener;
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    public void setItems(List<CurriculumItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With showFooter on, the last position gets type 1 and is bound as a footer, so the
        // caller's last entry is never drawn as a card. Example: 5 entries with the footer shown
        // give 4 curriculum cards and 1 footer.
        return showFooter
                && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are skipped because their layout needs no data.
        if (holder instanceof CurriculumItemViewHolder) {
            CurriculumItemViewHolder curriculumHolder = (CurriculumItemViewHolder) holder;
            CurriculumItem item = items.get(position);
            curriculumHolder.title.setText(item.getName());
            // The position is stored as the tag so the shared click listeners can find the item.
            // It is rewritten on every bind because holders are recycled.
            curriculumHolder.itemView.setTag(position);
            curriculumHolder.itemView.setOnClickListener(itemClickListener);
            if (!items.get(position).isCompleteByAdmin()) {
                curriculumHolder.adminLabel.setVisibility(View.GONE);
            } else {
                curriculumHolder.adminLabel.setVisibility(View.VISIBLE);
                curriculumHolder.adminLabel.setText(SchooxUtils.translate("by admin")); //από διαχειριστή
            }
            // A completion date appears only when progress is exactly the string "100". INVISIBLE,
            // unlike GONE, keeps the row's space. Timestamps are in seconds, and multiplying by
            // 1000L converts them to milliseconds in long arithmetic: 86400 becomes 86400000.
            if (item.getCompletedDate() != null && item.getProgress().equals("100")) {
                curriculumHolder.completionDate.setVisibility(View.VISIBLE);
                curriculumHolder.completionDate.setText(DateUtils.formatTimestamp(item.getCompletedTimestamp() * 1000L,
                        "MMM dd, yyyy"));
            } else {
                curriculumHolder.completionDate.setVisibility(View.INVISIBLE);
            }
            // getProgress must be a non-null integer string such as "45"; anything else makes
            // parseInt throw NumberFormatException during binding.
            curriculumHolder.progressBar.setProgress(Integer.parseInt(item.getProgress()));
            curriculumHolder.percentText.setText(String.format("%s%%", item.getProgress()));
            curriculumHolder.startDate.setText(DateUtils.formatTimestamp(item.getEnrollmentTimestamp() * 1000L, "MMM dd, yyyy"));
            curriculumHolder.hoursText.setText(String.format("%s %s", SchooxUtils.splitField(item.getTimeProgress(), 0), SchooxUtils.translate("hours")));
            curriculumHolder.hoursText.setText(item.getTimeProgress());
            // Picasso shows the placeholder while the photo loads and again if loading fails.
            Picasso.get().load(item.getPhoto()).placeholder(DrawableIds.curriculumPlaceholder).error(DrawableIds.curriculumPlaceholder).into(curriculumHolder.photo);
            curriculumHolder.toolsLabel.setText(SchooxUtils.translate("Tools")); //Εργαλεία ενέργειες
            curriculumHolder.toolsButton.setVisibility(!item.isCanSeeSettings() || readOnly ? View.GONE : View.VISIBLE);
            curriculumHolder.toolsButton.setOnClickListener(toolsClickListener);
            curriculumHolder.toolsButton.setTag(position);
            // Each edge divider is set explicitly both ways so a recycled holder never keeps a
            // stale one: only the last position shows lastDivider, and only position 0 shows
            // firstDivider.
            if (position == items.size() - 1) {
                curriculumHolder.lastDivider.setVisibility(View.VISIBLE);
            } else {
                curriculumHolder.lastDivider.setVisibility(View.GONE);
            }
            if (position == 0) {
                curriculumHolder.firstDivider.setVisibility(View.VISIBLE);
            } else {
                curriculumHolder.firstDivider.setVisibility(View.GONE);
            }
            // The due block appears only when the due date string is non-empty. Its text comes
            // from the due timestamp, and its icon switches on isDue.
            if (!StringUtils.isNullOrEmpty(item.getDueDate())) {
                curriculumHolder.dueContainer.setVisibility(View.VISIBLE);
                curriculumHolder.dueDate.setText(DateUtils.formatTimestamp(item.getDueTimestamp() * 1000L, "MMM dd, yyyy"));
                if (item.isDue()) {
                    curriculumHolder.dueDate.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.dueIcon, 0, 0, 0);
                } else {
                    curriculumHolder.dueDate.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.notDueIcon, 0, 0, 0);
                }
            } else {
                curriculumHolder.dueContainer.setVisibility(View.GONE);
            }
            if (item.isArchived()) {
                curriculumHolder.archivedLabel.setVisibility(View.VISIBLE);
                curriculumHolder.archivedLabel.setText(SchooxUtils.translate("Archived")); //Αρχειοθετημένο
            } else {
                curriculumHolder.archivedLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? LayoutIds.memberCurriculumItem : LayoutIds.listFooter, parent, false);
        return viewType == 0 ? new CurriculumItemViewHolder(view) : new FooterViewHolder(view);
    }

    /**
     * Reads the position tag set in onBindViewHolder. Taps are dropped when no listener was
     * supplied.
     */
    private View.OnClickListener toolsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (listener != null) {
                listener.onToolsClick(items.get(position), position);
            }
        }
    };

    /**
     * Same tag lookup as the tools listener, but reports a tap on the whole card.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (listener != null) {
                listener.onItemClick(items.get(position), position);
            }
        }
    };

    public class FooterViewHolder extends RecyclerView.ViewHolder {


        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Views are looked up once per inflated card and reused on each bind.
     */
    public class CurriculumItemViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView photo;
        TextView title;
        ProgressBar progressBar;
        TextView percentText;
        TextView startDate;
        TextView hoursText;
        TextView toolsLabel;
        LinearLayout toolsButton;
        LinearLayout lastDivider;
        LinearLayout firstDivider;

        TextView completionDate;
        TextView adminLabel;

        TextView dueDate;
        FrameLayout dueContainer;

        TextView archivedLabel;

        public CurriculumItemViewHolder(View v) {
            super(v);
            root = v;

            photo = (ImageView) v.findViewById(ViewIds.curriculumPhoto);

            title = (TextView) v.findViewById(ViewIds.curriculumTitle);
            progressBar = (ProgressBar) v.findViewById(ViewIds.curriculumProgress);
            percentText = (TextView) v.findViewById(ViewIds.progressPercent);
            startDate = (TextView) v.findViewById(ViewIds.startDate);
            hoursText = (TextView) v.findViewById(ViewIds.hoursText);
            toolsLabel = (TextView) v.findViewById(ViewIds.toolsLabel);
            toolsButton = (LinearLayout) v.findViewById(ViewIds.toolsButton);
            lastDivider = (LinearLayout) v.findViewById(ViewIds.lastDivider);
            firstDivider = (LinearLayout) v.findViewById(ViewIds.firstDivider);


            completionDate = (TextView) v.findViewById(ViewIds.completionDate);
            adminLabel = (TextView) v.findViewById(ViewIds.adminLabel);
            dueDate = (TextView) v.findViewById(ViewIds.dueDate);
            dueContainer = (FrameLayout) v.findViewById(ViewIds.dueContainer);

            archivedLabel = (TextView) v.findViewById(ViewIds.archivedLabel);

        }
    }

    /**
     * Implemented by the owner of the adapter. Each call receives the tapped item and its adapter
     * position.
     */
    public interface OnCurriculumActionListener {
        void onItemClick(CurriculumItem item, int position);

        void onToolsClick(CurriculumItem item, int position);
    }

}
