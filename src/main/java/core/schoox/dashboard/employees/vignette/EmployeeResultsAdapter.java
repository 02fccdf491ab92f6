/*
 * Binds a list of vignette participants to rows showing name, avatar, attempt count, best-attempt
 * date, score and pass status, with an optional loading-footer row at the end. init supplies the
 * context, the list and the selection listener, and must run before the adapter is asked for its
 * count, since getItemCount reads the list directly. Tapping a row reports the participant to the
 * listener, and tapping the avatar opens that participant's profile. Both click handlers find the
 * item through the position stored as the view tag during binding.
 */
package core.schoox.dashboard.employees.vignette;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.DateUtils;

import java.util.List;

public class EmployeeResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<VignetteParticipant> items;
    private EmployeeSelectionListener listener;
    /**
     * When true, the last list entry is drawn as the footer instead of as a participant.
     */
    private boolean footerEnabled;

    EmployeeResultsAdapter() {

    }

    public boolean isFooterEnabled() {
        return footerEnabled;
    }

    /**
     * Replaces the context, list and listener and redraws all rows; the list is held by reference,
     * so later changes to it show after the next notify.
     */
    public void init(Context c, List<VignetteParticipant> items, EmployeeSelectionListener listener) {
        this.context = c;
        this.items = items;
        this.listener = listener;
        notifyDataSetChanged();
    }

    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }

    @Override
    public int getItemCount() {
        // The footer is not added to the count, so when footerEnabled is set the list itself must
        // hold an entry in the last slot for it.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Type 1 marks the footer and type 0 a participant; with 10 items and the footer enabled,
        // position 9 is type 1 and positions 0 to 8 are type 0.
        if (footerEnabled && position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer holders fall through with nothing to bind.
        if (holder instanceof AttemptViewHolder) {
            // The best-attempt timestamp is multiplied by 1000 below, turning seconds into the
            // milliseconds passed to DateUtils.formatDate.
            final VignetteParticipant attempt = items.get(position);

            ((AttemptViewHolder) holder).nameText.setText(attempt.getName());
            ((AttemptViewHolder) holder).attemptsText.setText(String.valueOf(attempt.getAttempts()));
            ((AttemptViewHolder) holder).dateText.setText(attempt.getBestAttempt());
            ((AttemptViewHolder) holder).dateText.setText(DateUtils.formatDate(attempt.getBestAttemptTimestamp() * 1000L, "MMM dd, yyyy"));
            ((AttemptViewHolder) holder).bestAttemptLabel.setText(SchooxUtils.translate("Best Attempt") + ":");
            ((AttemptViewHolder) holder).scoreLabel.setText(SchooxUtils.translate("Score") + ":");
            ((AttemptViewHolder) holder).scoreText.setText(String.valueOf(attempt.getScore()));

            // Status -1 shows failed, 1 passed and 0 pending; failed and pending both use the
            // not-passed color. Any other value sets neither icon nor text, so a recycled row
            // keeps what it showed before.
            if(attempt.getStatus() == -1){
                ((AttemptViewHolder) holder).statusIcon.setImageResource(DrawableIds.ic_failed);
                ((AttemptViewHolder) holder).statusText.setText(SchooxUtils.translate("Failed"));
                ((AttemptViewHolder) holder).statusText.setTextColor(context.getResources().getColor(ColorIds.status_not_passed));
            } else if (attempt.getStatus() == 1){
                ((AttemptViewHolder) holder).statusIcon.setImageResource(DrawableIds.ic_passed);
                ((AttemptViewHolder) holder).statusText.setText(SchooxUtils.translate("Passed"));
                ((AttemptViewHolder) holder).statusText.setTextColor(context.getResources().getColor(ColorIds.status_passed));
            } else if(attempt.getStatus() == 0){
                ((AttemptViewHolder) holder).statusIcon.setImageResource(DrawableIds.ic_pending);
                ((AttemptViewHolder) holder).statusText.setText(SchooxUtils.translate("Pending"));
                ((AttemptViewHolder) holder).statusText.setTextColor(context.getResources().getColor(ColorIds.status_not_passed));
            }

            // The attempt count is compared by equals with the string "0"; every other value
            // counts as attempted.
            if(!attempt.getAttempts().equals("0")){
                // user has attempted
                ((AttemptViewHolder) holder).attemptsRow.setVisibility(View.VISIBLE);
                ((AttemptViewHolder) holder).retakeRow.setVisibility(View.VISIBLE);
                ((AttemptViewHolder) holder).noAttemptsRow.setVisibility(View.GONE);
            } else {
                // user has not attempted
                ((AttemptViewHolder) holder).attemptsRow.setVisibility(View.GONE);
                ((AttemptViewHolder) holder).retakeRow.setVisibility(View.GONE);
                ((AttemptViewHolder) holder).noAttemptsRow.setVisibility(View.VISIBLE);
            }

            ((AttemptViewHolder) holder).noAttemptsText.setText(SchooxUtils.translate("No attempts"));

            ((AttemptViewHolder) holder).photo.setImageResource(DrawableIds.default_avatar);
            // The default avatar is set first so a recycled row never shows the previous person's
            // photo while Picasso loads, and it stays if the load fails.
            Picasso.get().load(attempt.getImage())
                    .error(DrawableIds.default_avatar)
                    .into(((AttemptViewHolder) holder).photo);

            ((AttemptViewHolder) holder).photo.setTag(position);
            ((AttemptViewHolder) holder).photo.setOnClickListener(avatarClickListener);

            ((AttemptViewHolder) holder).itemView.setTag(position);
            ((AttemptViewHolder) holder).itemView.setOnClickListener(rowClickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;

        // View type 0 inflates a participant row; every other type inflates the loading footer.
        if (viewType == 0) {
            v = inflater.inflate(LayoutIds.item_vignette_attempt, parent, false);
            holder = new AttemptViewHolder(v);
        } else {
            v = inflater.inflate(LayoutIds.item_loading_footer, parent, false);
            holder = new FooterViewHolder(v);
        }

        return holder;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class AttemptViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private RoundedImageView photo;
        private TextView attemptsText;
        private TextView bestAttemptLabel;
        private TextView dateText;
        private TextView scoreLabel;
        private TextView scoreText;
        private ImageView statusIcon;
        private TextView statusText;
        private LinearLayout attemptsRow;
        private LinearLayout retakeRow;
        private LinearLayout noAttemptsRow;
        private TextView noAttemptsText;

        public AttemptViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView)itemView.findViewById(ViewIds.name_text);
            photo = (RoundedImageView) itemView.findViewById(ViewIds.photo);
            attemptsText = (TextView)itemView.findViewById(ViewIds.count_text);
            bestAttemptLabel = (TextView)itemView.findViewById(ViewIds.best_attempt_label);
            dateText = (TextView)itemView.findViewById(ViewIds.date_text);
            scoreLabel = (TextView)itemView.findViewById(ViewIds.score_label);
            scoreText = (TextView)itemView.findViewById(ViewIds.score_text);
            statusIcon = (ImageView)itemView.findViewById(ViewIds.status_icon);
            statusText = (TextView)itemView.findViewById(ViewIds.status_text);
            attemptsRow = (LinearLayout)itemView.findViewById(ViewIds.attempts_row);
            retakeRow = (LinearLayout)itemView.findViewById(ViewIds.retake_row);
            noAttemptsRow = (LinearLayout)itemView.findViewById(ViewIds.no_attempts_row);
            noAttemptsText = (TextView)itemView.findViewById(ViewIds.no_attempts_text);
        }
    }

    /**
     * Reports the tapped row's participant to the listener, then rebinds every row with
     * notifyDataSetChanged before re-attaching itself.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SchooxUtils.logDebug("employee pressed");
            // Detach the listener while the selection is handled
            v.setOnClickListener(null);

            if(listener!=null){
                // The tag holds the position set in onBindViewHolder, cast back to int to index
                // items.
                listener.onEmployeeSelected(items.get((int) v.getTag()));
            }

            notifyDataSetChanged();

            v.setOnClickListener(rowClickListener);
        }
    };

    /**
     * Opens the profile for the tapped avatar; the participant id must parse as a long, or
     * Long.parseLong throws NumberFormatException.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            VignetteParticipant attempt = items.get(position);
            core.schoox.profile.ProfileLauncher.launchProfile(context, Long.parseLong(attempt.getId()));
        }
    };

    /**
     * Implemented by the owner of the list to be told which participant row was tapped.
     */
    public interface EmployeeSelectionListener {
        void onEmployeeSelected(VignetteParticipant attempt);
    }
}
