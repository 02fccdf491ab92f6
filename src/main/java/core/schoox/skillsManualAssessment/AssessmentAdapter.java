/*
 * Shows one assessment as a RecyclerView list. buildRows flattens an AssessmentDetails into a
 * pinned header row, one row per enabled item and a closing comment row with id -1, and updateData
 * diffs that list against the current one. getItemViewType sends the id -1 row to
 * CommentViewHolder and every other row to RatingViewHolder. Holders write user edits straight
 * into the bound AssessmentRow and report them through AssessmentListener. setMaxRating,
 * setScaleType, setLabel and setOptions must run before updateData, because buildRows copies their
 * values into each row.
 */
package core.schoox.skillsManualAssessment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.IntRangeInputFilter;
import core.schoox.utils.SchooxUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class AssessmentAdapter extends RecyclerView.Adapter<AssessmentAdapter.AssessmentViewHolder> {
    /**
     * scaleType becomes each row's displayType, chosen in bindDetails (1 rating, 2 ranking, 3
     * level). maxRating also sets the ranking input's upper bound when a RatingViewHolder is
     * created.
     */
    private int maxRating, scaleType;
    private String label;
    /**
     * Every row gets this same list reference; labelForLevel looks level titles up in it.
     */
    private ArrayList<TitledItem> options;
    /**
     * Starts empty, so the first updateData reports every row as inserted.
     */
    private List<AssessmentRow> rows = new ArrayList<>();
    private AssessmentListener listener;

    /**
     * Row order is header, then enabled items in the order of details.getItems(), then the comment
     * row; disabled items get no row.
     */
    private List<AssessmentRow> buildRows(AssessmentDetails details) {
        List<AssessmentRow> listData = new ArrayList<>();
        long date = details.getTimestamp();
        // A status-2 timestamp is kept as milliseconds; any other status is taken as seconds, so
        // 90 becomes 90000. The header and comment rows share this converted date.
        if (details.getStatus() != 2)
            date *= 1000;

        // Header row: its id is the reviewer id, pinned is true, its value is the average score
        // and only it carries a note. isFlagged becomes readOnly on every row.
        listData.add(new AssessmentRow(details.getStatus(), details.getReviewerId(), true, label, date, details.getAverageScore(), null, details.getNote(), details.isFlagged(), scaleType, maxRating, options, false));
        for (AssessmentDetails.AssessmentItem item : details.getItems()) {
            if (!item.isEnabled())
                continue;
            // A stored 100 is replaced with the scale's top value for ranking (maxRating 5 gives
            // 5) or with 1 for level. setValue writes back into the item itself, so the details
            // object keeps the changed value.
            if (scaleType == 2) { // ranking
                if (item.getValue() == 100)
                    item.setValue(maxRating);
            } else if (scaleType == 3) { // level
                if (item.getValue() == 100)
                    item.setValue(1);
            }
            // dateMillis -1 hides the date on item rows. isSelected feeds hasAttachment, which
            // shows the details button.
            listData.add(new AssessmentRow(details.getStatus(), item.getId(), false, item.getName(), -1, item.getValue(), null, null, details.isFlagged(), scaleType, maxRating, options, item.isSelected()));
        }
        // The id -1 selects the comment layout; the summary prefills the comment and the value is
        // unused.
        listData.add(new AssessmentRow(details.getStatus(), -1, false, null, date, 0.0, details.getSummary(), null, details.isFlagged(), scaleType, maxRating, options, false));
        return listData;
    }

    public void updateData(AssessmentDetails details) {
        List<AssessmentRow> newList = buildRows(details);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new AssessmentRowDiffCallback(rows, newList));
        // rows is swapped before dispatching, so item counts and binds triggered by the
        // notifications read the new list.
        rows = newList;
        diffResult.dispatchUpdatesTo(AssessmentAdapter.this);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public void onBindViewHolder(AssessmentViewHolder holder, int position) {
        holder.bind(rows.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Only the closing comment row has id -1, as long as no reviewer or item id is -1.
        return rows.get(position).id == -1 ? 1 : 0;
    }

    @Override
    public AssessmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(LayoutIds.assessment_rating_item, parent, false);
            // maxRating is read when the holder is created, so holders created earlier keep their
            // old ranking bound.
            return new RatingViewHolder(view, listener, maxRating);
        } else {
            View view = LayoutInflater.from(context).inflate(LayoutIds.assessment_comment_item, parent, false);
            return new CommentViewHolder(view, listener);
        }
    }

    public void setListener(AssessmentListener listener) {
        this.listener = listener;
    }

    public void setOptions(ArrayList<TitledItem> options) {
        this.options = options;
    }

    public void setMaxRating(int maxRating) {
        this.maxRating = maxRating;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Binds the free-text comment row and reports every edit through onCommentChanged.
     */
    public static class CommentViewHolder extends AssessmentViewHolder {
        EditText commentInput;

        CommentViewHolder(View view, final AssessmentListener listener) {
            super(view, listener);
            TextView commentLabel = (TextView) view.findViewById(ViewIds.comment_label);
            commentLabel.setText(SchooxUtils.translate("Comment"));
            commentInput = (EditText) view.findViewById(ViewIds.comment_input);
        }

        /**
         * Writing into row.comment keeps the typed text when the view is recycled and rebound.
         */
        TextWatcher commentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String comment = s.toString();
                row.comment = comment;
                listener.onCommentChanged(comment);
            }
        };

        @Override
        void bind(AssessmentRow row) {
            super.bind(row);
            // The watcher is detached while the stored text is set, so binding is not reported
            // back as a user edit.
            commentInput.removeTextChangedListener(commentWatcher);
            commentInput.setText(row.comment);
            commentInput.addTextChangedListener(commentWatcher);
            // readOnly comes from details.isFlagged(). It disables the input and blanks the hint.
            if (row.readOnly) {
                commentInput.setEnabled(false);
                commentInput.setHint("");
                commentInput.setBackground(Application_Schoox.getInstance().getResources().getDrawable(DrawableIds.input_background_disabled));
            } else {
                commentInput.setEnabled(true);
                commentInput.setHint(SchooxUtils.translate("Write here..."));
                commentInput.setBackground(Application_Schoox.getInstance().getResources().getDrawable(DrawableIds.input_background));
            }
        }
    }

    /**
     * Holds rating, ranking and level controls in one layout; bindDetails makes the set for the
     * row's displayType visible.
     */
    public static class RatingViewHolder extends AssessmentViewHolder {
        LinearLayout rowContainer, ratingRow, rankingRow;
        TextView titleView, ratingLabel, rankingLabel, dateView, noteView;
        EditText ratingInput, rankingInput;
        SeekBar ratingSeekBar;
        LinearLayout starsRow, levelRow;
        RelativeLayout levelButton;
        TextView levelLabel, levelValue;
        ImageView attachButton;

        @SuppressLint("SetTextI18n")
        RatingViewHolder(View view, AssessmentListener listener, int maxRating) {
            super(view, listener);
            rowContainer = (LinearLayout) view.findViewById(ViewIds.row_container);
            ratingSeekBar = (SeekBar) view.findViewById(ViewIds.rating_seek_bar);
            // The seek listener and text watchers are attached once here. They act on whichever
            // row is bound when they fire.
            ratingSeekBar.setOnSeekBarChangeListener(seekListener);
            titleView = (TextView) view.findViewById(ViewIds.item_title);
            dateView = (TextView) view.findViewById(ViewIds.item_date);
            noteView = (TextView) view.findViewById(ViewIds.item_note);
            ratingRow = (LinearLayout) view.findViewById(ViewIds.rating_row);
            ratingLabel = (TextView) view.findViewById(ViewIds.rating_label);
            ratingLabel.setText(SchooxUtils.translate("Rating"));
            ratingInput = (EditText) view.findViewById(ViewIds.rating_input);
            ratingInput.setFilters(new InputFilter[]{new IntRangeInputFilter("0", "100")});
            ratingInput.addTextChangedListener(ratingWatcher);
            rankingRow = (LinearLayout) view.findViewById(ViewIds.ranking_row);
            rankingLabel = (TextView) view.findViewById(ViewIds.ranking_label);
            rankingLabel.setText(SchooxUtils.translate("Ranking Score"));
            starsRow = (LinearLayout) view.findViewById(ViewIds.stars_container);
            rankingInput = (EditText) view.findViewById(ViewIds.ranking_input);
            // The ranking input's bound comes from the adapter's maxRating at creation time.
            rankingInput.setFilters(new InputFilter[]{new IntRangeInputFilter("0", String.valueOf(maxRating))});
            rankingInput.addTextChangedListener(rankingWatcher);
            levelRow = (LinearLayout) view.findViewById(ViewIds.level_row);
            levelLabel = (TextView) view.findViewById(ViewIds.level_label);
            levelLabel.setText(SchooxUtils.translate("Rating"));
            levelButton = (RelativeLayout) view.findViewById(ViewIds.level_button);
            levelValue = (TextView) view.findViewById(ViewIds.level_value);
            attachButton = (ImageView) view.findViewById(ViewIds.details_button);
        }

        /**
         * Rebuilds all stars on each call: current 3 with max 5 inflates three filled and two
         * empty stars.
         */
        private void drawStars(int current, int max) {
            starsRow.removeAllViews();
            for (int i = 0; i < max; i++) {
                LayoutInflater inflater = LayoutInflater.from(Application_Schoox.getInstance());
                if (i < current)
                    inflater.inflate(LayoutIds.star_filled, starsRow);
                else
                    inflater.inflate(LayoutIds.star_empty, starsRow);
            }
        }

        /**
         * Returns the title of the option whose id equals level. A level of 100 returns the first
         * option's title, and an empty string results when nothing matches.
         */
        private String labelForLevel(int level) {
            for (TitledItem item : row.options) {
                if (item.getId() == level || level == 100)
                    return item.getTitle();
            }
            return "";
        }

        /**
         * Keeps the seek bar in step with typed text and reports the new score.
         */
        final TextWatcher ratingWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String numberStr = s.toString();
                // A cleared field counts as 0, so Integer.valueOf never sees an empty string.
                if (TextUtils.isEmpty(numberStr))
                    numberStr = "0";
                Integer number = Integer.valueOf(numberStr);
                row.value = number;
                // Without detaching, setProgress would call seekListener, which rewrites this
                // text.
                ratingSeekBar.setOnSeekBarChangeListener(null); // Remove the SeekBar listener temporarily
                ratingSeekBar.setProgress(number);
                ratingSeekBar.setOnSeekBarChangeListener(seekListener);
                listener.onScoreChanged(row.id, number, row.pinned);
            }
        };

        /**
         * Reports typed ranking scores and redraws the stars to match.
         */
        final TextWatcher rankingWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String numberStr = s.toString();
                if (!TextUtils.isEmpty(numberStr)) {
                    int value = Integer.parseInt(numberStr);
                    // A value above maxScore resets to 0. Because this watcher is still attached,
                    // setText("0") re-enters it, and that nested call reports 0 first. With
                    // maxScore 5, typing 7 leaves "0" and five empty stars.
                    if (value > row.maxScore) {
                        numberStr = "0";
                        rankingInput.setText("0");
                    }
                } else
                    numberStr = "0";

                Integer number = Integer.valueOf(numberStr);
                row.value = number;
                listener.onScoreChanged(row.id, number, row.pinned);
                drawStars(number, row.maxScore);
            }
        };

        // Define a listener for SeekBar changes
        final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and programmatic setProgress alike. The text is set with
                // ratingWatcher detached so the two listeners don't call each other.
                row.value = progress;
                ratingInput.removeTextChangedListener(ratingWatcher);
                ratingInput.setText(String.valueOf(progress));
                ratingInput.addTextChangedListener(ratingWatcher);
                listener.onScoreChanged(row.id, progress, row.pinned);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        @Override
        void bind(AssessmentRow row) {
            super.bind(row);
            // Only the pinned header row with status 2 is highlighted; every other row gets extra
            // title padding and the normal background.
            if (row.pinned && row.kind == 2) {
                rowContainer.setBackgroundColor(ContextCompat.getColor(Application_Schoox.getInstance(), ColorIds.highlight_background));
            } else {
                titleView.setPadding(SchooxUtils.dpToPxForContext(Application_Schoox.getInstance(), 2), SchooxUtils.dpToPxForContext(Application_Schoox.getInstance(), 8), SchooxUtils.dpToPxForContext(Application_Schoox.getInstance(), 2), SchooxUtils.dpToPxForContext(Application_Schoox.getInstance(), 8));
                rowContainer.setBackgroundColor(ContextCompat.getColor(Application_Schoox.getInstance(), ColorIds.row_background));
            }
            bindDetails(row.id, row.description, row.dateMillis, row.value, row.displayType, row.maxScore, row.hasAttachment);
            // Only the header row has a note; item and comment rows hide this view.
            if (TextUtils.isEmpty(row.note)) {
                noteView.setVisibility(View.GONE);
            } else {
                noteView.setText(row.note);
                noteView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Fills the title, date, details button and score control. The score control reads
         * readOnly from this.row, which super.bind has already set.
         */
        void bindDetails(int id, String description, long timestamp, double value, int displayType, int maxScore, boolean hasAttachment) {
            Date date = new Date(timestamp);
            // The output is the US month abbreviation, day, year and 24-hour time, shown in
            // SchooxUtils' time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.US);
            dateFormat.setTimeZone(SchooxUtils.getTimeZone()); // Set the desired time zone
            titleView.setText(description);
            titleView.setTag(id);
            if (hasAttachment) {
                attachButton.setVisibility(View.VISIBLE);
                attachButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDetailsClicked(id);
                    }
                });
            } else {
                attachButton.setVisibility(View.GONE);
            }

            // Binding date, score depending on the row's scale type
            if (timestamp < 0) {
                dateView.setVisibility(View.GONE);
            } else {
                dateView.setVisibility(timestamp == -1 ? View.GONE : View.VISIBLE);
                dateView.setText(dateFormat.format(date));
            }
            switch (displayType) {
                case 1: //Rating
                    ratingRow.setVisibility(View.VISIBLE);
                    ratingInput.setEnabled(!row.readOnly);
                    ratingSeekBar.setEnabled(!row.readOnly);

                    // Move cursor to end if EditText has focus
                    if (ratingInput.hasFocus() && ratingInput.isEnabled())
                        ratingInput.setSelection(ratingInput.getText().length());
                    // Detach the listener while setting the progress
                    ratingSeekBar.setOnSeekBarChangeListener(null);
                    // The listener is detached so restoring a stored value doesn't report it as a
                    // new score.
                    ratingSeekBar.setProgress((int) value);
                    ratingSeekBar.setOnSeekBarChangeListener(seekListener);

                    // Setting values to the EditText fires the TextWatcher too
                    ratingInput.removeTextChangedListener(ratingWatcher);
                    ratingInput.setText(String.valueOf((int) value));
                    ratingInput.addTextChangedListener(ratingWatcher);
                    break;
                case 2: //Ranking
                    rankingRow.setVisibility(View.VISIBLE);
                    rankingInput.setEnabled(!row.readOnly);
                    // A stored 100 shows as the top score: with maxScore 5 the input reads 5 and
                    // all five stars are filled.
                    int score = (int) value;
                    if (value == 100)
                        score = maxScore;
                    rankingInput.removeTextChangedListener(rankingWatcher);
                    rankingInput.setText(String.valueOf(score));
                    rankingInput.addTextChangedListener(rankingWatcher);
                    drawStars(score, maxScore);
                    break;
                case 3: //Level
                    levelRow.setVisibility(View.VISIBLE);
                    // A stored 100 shows as level 1.
                    int option = (int) value;
                    if (value == 100)
                        option = 1;
                    levelValue.setText(labelForLevel(option));
                    if (row.readOnly) {
                        levelButton.setEnabled(false);
                        levelButton.setBackground(Application_Schoox.getInstance().getResources().getDrawable(DrawableIds.input_background_disabled));
                    } else {
                        levelButton.setEnabled(true);
                        levelButton.setBackground(Application_Schoox.getInstance().getResources().getDrawable(DrawableIds.input_background));
                        // The tap only reports the row id and its pinned flag; the listener picks
                        // the new level.
                        levelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onRatingSelected(row.id, row.pinned);
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * One list entry; holders change value and comment in place as the user edits.
     */
    public static class AssessmentRow {
        final int id;
        /**
         * Holds the assessment status; bind highlights the pinned row when this is 2.
         */
        int kind;
        /**
         * True only for the header row; listener callbacks pass it as their global flag.
         */
        final boolean pinned;
        final String description;
        String comment, note;
        final long dateMillis;
        double value;
        boolean readOnly, hasAttachment;
        int displayType, maxScore;
        ArrayList<TitledItem> options;
        RecyclerView recyclerView;

        public AssessmentRow(int kind, int id, boolean pinned, String description, long dateMillis, double value, String comment, String note, boolean readOnly, int displayType, int maxScore, ArrayList<TitledItem> options, boolean hasAttachment) {
            this.kind = kind;
            this.id = id;
            this.pinned = pinned;
            this.description = description;
            this.dateMillis = dateMillis;
            this.value = value;
            this.comment = comment;
            this.note = note;
            this.readOnly = readOnly;
            this.displayType = displayType;
            this.maxScore = maxScore;
            this.options = options;
            this.recyclerView = recyclerView;
            this.hasAttachment = hasAttachment;
        }

        /**
         * AssessmentRowDiffCallback compares contents with this hash. A change only in fields left
         * out here, such as note or readOnly, leaves a row counted as unchanged.
         */
        @Override
        public int hashCode() {
            return Objects.hash(id, pinned, description, dateMillis, value, comment);
        }
    }

    /**
     * bind stores the row, so the listeners and watchers in subclasses always act on the row bound
     * now.
     */
    public static class AssessmentViewHolder extends RecyclerView.ViewHolder {
        AssessmentRow row;
        final AssessmentListener listener;

        AssessmentViewHolder(View view, AssessmentListener listener) {
            super(view);
            this.listener = listener;
        }

        void bind(AssessmentRow row) {
            this.row = row;
        }
    }

    public interface AssessmentListener {
        /**
         * The global flag receives the row's pinned value, which is true only for the header row.
         */
        void onRatingSelected(int id, boolean global);

        void onCommentChanged(String comment);

        void onScoreChanged(int id, int score, boolean global);

        void onDetailsClicked(int id);
    }
}
