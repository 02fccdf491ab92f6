/*
 * Binds a list of goals to cards in a RecyclerView and turns edits on each card into calls on a
 * GoalActionListener. setGoals, setSettings and setListener must run before the list is drawn:
 * onCreateViewHolder stores the Context, onBindViewHolder reads the rating scale from the
 * settings, and the bind helpers use both. The scale type picks the input: a number field linked
 * to a seek bar for percent, a number field with stars for stars, or a picker of option names for
 * custom. Read-only settings disable inputs and hide the save button.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.review.goals;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.dashboard.performance_reviews.reviewCard.ratings.RatingOption;
import core.schoox.dashboard.performance_reviews.reviewCard.ratings.RatingScale;
import core.schoox.dashboard.performance_reviews.reviewCard.ratings.ReviewRating;
import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.CommonUtils;
import core.schoox.utils.IntRangeInputFilter;

import java.io.Serializable;
import java.util.ArrayList;

public class GoalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks the host implements to follow edits. onGoalValueChanged fires on every bind and on
     * every change of the value or comment, and passes the save button so the host can update it.
     * onRatingPickerOpened hands over the text view showing the chosen option, so the host can
     * write the picked name into it. onRatingSaved and onGoalSaved fire from the save button.
     */
    public interface GoalActionListener extends Serializable {
        /**
         * value is the input's text for percent and star scales ("-1" once a star field is
         * cleared), and for a custom scale the id of the option shown, or "-1" when the shown name
         * matches none.
         */
        void onGoalValueChanged(int goalId, String value, String comment, AppCompatTextView saveButton);

        void onRatingPickerOpened(int goalId, TextView selectedRatingView, String comment, AppCompatTextView saveButton);

        void onRatingSaved(int goalId, int rating, String comment);

        void onGoalSaved(int goalId, String value, String comment);
    }

    /**
     * Starts empty so getItemCount works before setGoals; setGoals replaces the reference with the
     * caller's list rather than copying it.
     */
    private ArrayList<Goal> goals = new ArrayList<>();
    /**
     * Must be set before the first bind; onBindViewHolder reads the scale and the read-only flag
     * from it.
     */
    private ReviewRating settings;
    /**
     * Taken from the parent in onCreateViewHolder, so it is only ready once a holder exists; every
     * resource lookup and inflate in the bind helpers uses it.
     */
    private Context context;
    /**
     * Refreshed from settings on each bind and read by renderStars and bindNumberField for the
     * star count.
     */
    private RatingScale ratingScale;
    private GoalActionListener listener;

    /**
     * Holds the views of one goal card. Labels that never change are set once in the constructor;
     * everything that depends on the goal is set in onBindViewHolder. The two listener fields keep
     * a percent field and its seek bar in step. They read the goal id from the title view's tag,
     * so a recycled holder reports the goal it now shows.
     */
    public class GoalViewHolder extends RecyclerView.ViewHolder {

        // Header
        private TextView titleView, ownerView, typeView;

        // Progress
        private TextView targetLabelView, targetValueView, progressPercentView;
        private ProgressBar progressBar;

        // Description
        private LinearLayout descriptionContainer;
        private TextView descriptionLabelView, descriptionView;

        // Number Input (slider)
        private LinearLayout ratingContainer, sliderContainer;
        private TextView ratingLabelView, sliderLabelView;
        private EditText numericValueInput, numberInput;
        private SeekBar ratingSeekBar;

        // Stars
        private LinearLayout starsContainer;

        // SpinnerView
        private LinearLayout selectContainer;
        private TextView selectLabelView;
        private RelativeLayout pickerContainer;
        private TextView selectedRatingView;

        // Footer (Review + Save)
        private EditText commentInput;
        private TextView reviewLabelView;
        private AppCompatTextView saveButton;
        /**
         * The latest watchers added by onBindViewHolder and bindNumberField, kept so the next bind
         * can remove them before writing new text; otherwise the old goal's watcher would fire for
         * the new goal's text.
         */
        private TextWatcher commentWatcher, numberWatcher;

        public GoalViewHolder(View itemView) {
            super(itemView);

            // Goals
            titleView = itemView.findViewById(ViewIds.goal_title);
            ownerView = itemView.findViewById(ViewIds.goal_owner);
            typeView = itemView.findViewById(ViewIds.goal_type);

            targetLabelView = itemView.findViewById(ViewIds.goal_target_label);
            targetValueView = itemView.findViewById(ViewIds.goal_target_value);
            progressBar = itemView.findViewById(ViewIds.goal_progress_bar);
            progressPercentView = itemView.findViewById(ViewIds.goal_progress_text);

            descriptionContainer = itemView.findViewById(ViewIds.description_container);
            descriptionLabelView = itemView.findViewById(ViewIds.description_label);
            descriptionView = itemView.findViewById(ViewIds.description_text);

            // Rating_Score
            ratingContainer = itemView.findViewById(ViewIds.rating_score_container);
            ratingLabelView = itemView.findViewById(ViewIds.rating_score_label);
            ratingLabelView.setText(CommonUtils.translate("Rating"));

            numericValueInput = itemView.findViewById(ViewIds.rating_score_input);
            ratingSeekBar = itemView.findViewById(ViewIds.rating_score_seekbar);

            // Rating_Slider
            sliderContainer = itemView.findViewById(ViewIds.rating_slider_container);
            sliderLabelView = itemView.findViewById(ViewIds.rating_slider_label);
            sliderLabelView.setText(CommonUtils.translate("Rating"));

            // Rating_Number
            numberInput = itemView.findViewById(ViewIds.rating_number_input);
            starsContainer = itemView.findViewById(ViewIds.stars_container);

            // Rating_Select
            selectContainer = itemView.findViewById(ViewIds.rating_select_container);
            selectLabelView = itemView.findViewById(ViewIds.rating_select_label);
            selectLabelView.setText(CommonUtils.translate("Rating"));

            pickerContainer = itemView.findViewById(ViewIds.rating_picker);
            selectedRatingView = itemView.findViewById(ViewIds.rating_selected_text);

            // Footer
            commentInput = itemView.findViewById(ViewIds.review_input);
            commentInput.setHint(CommonUtils.translate("Write here"));

            reviewLabelView = itemView.findViewById(ViewIds.review_label);
            reviewLabelView.setText(CommonUtils.translate("Review"));

            saveButton = itemView.findViewById(ViewIds.save_button);
            saveButton.setText(CommonUtils.translate("Save"));
        }

        /**
         * Copies a typed percent into the seek bar and reports it to the listener.
         */
        private TextWatcher valueWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                if (TextUtils.isEmpty(value)) value = "";
                // An empty field counts as 0 for the seek bar while the listener still receives
                // the empty string; e.g. clearing the field moves the bar to 0 and reports "".
                Integer progress = Integer.valueOf(value.equals("") ? "0": value);
                // The bar's listener is detached while its progress is set; otherwise
                // onProgressChanged would call setText on this same field while the user types and
                // report the value a second time.
                ratingSeekBar.setOnSeekBarChangeListener(null);
                ratingSeekBar.setProgress(progress);
                listener.onGoalValueChanged((Integer) titleView.getTag(), value, commentInput.getText().toString(), saveButton);
                ratingSeekBar.setOnSeekBarChangeListener(seekBarListener);
            }
        };

        /**
         * Mirror of valueWatcher for the bar: it detaches valueWatcher before writing the progress
         * into the field, so the text change does not loop back into setProgress, then reattaches
         * it. fromUser is not checked, so programmatic setProgress calls also run it.
         */
        private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                numericValueInput.removeTextChangedListener(valueWatcher);
                numericValueInput.setText(String.valueOf(progress));
                listener.onGoalValueChanged((Integer) titleView.getTag(), String.valueOf(progress), commentInput.getText().toString(), saveButton);
                numericValueInput.addTextChangedListener(valueWatcher);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        };
    }
    /**
     * Rebuilds the star row from the goal's current rating. All children are cleared, then
     * getMaxStars star views are inflated, the first N filled, where N is the rating, or 0 when
     * the label is empty. E.g. a maximum of 5 and rating 3 give three filled and two empty stars;
     * rating -1 gives five empty. Relies on ratingScale and context being set first.
     */
    private void renderStars(GoalViewHolder holder, Goal goal) {
        holder.starsContainer.removeAllViews(); // Limpia antes de volver a dibujar

        int ratingStars = 0;
        if(getRatingLabel(goal) == null || "".equalsIgnoreCase(getRatingLabel(goal)))
            ratingStars = 0;
        else ratingStars = Integer.parseInt(getRatingLabel(goal));

        for (int i = 0; i < ratingScale.getMaxStars(); i++) {
            if (i < ratingStars) {
                // Estrella llena
                LayoutInflater.from(context).inflate(LayoutIds.item_star_filled, holder.starsContainer);
            } else {
                // Estrella vacía
                LayoutInflater.from(context).inflate(LayoutIds.item_star_empty, holder.starsContainer);
            }
        }
    }
    /**
     * Maps an option name back to its id by case-insensitive match over the scale's options; -1
     * when no option matches, including for an empty name.
     */
    private int getRatingValue(String name){
        for(RatingOption rating: settings.getRating().getList()){
            if(rating.getName().equalsIgnoreCase(name)){
                return rating.getId();
            }
        }
        return -1;
    }
    /**
     * Text to show for the goal's rating. Percent and star scales return the number as text, or ""
     * for -1, on the first pass of the loop. A custom scale returns the name of the option whose
     * id equals the rating, and with rating -1 the first option's name. An empty option list, or a
     * custom rating that matches no option, gives "". E.g. options {1:"Low", 2:"High"} and rating
     * 2 give "High".
     */
    private String getRatingLabel(Goal goal) {
        for(RatingOption rating: settings.getRating().getList()){
            // With rating -1 the ternary yields the empty string object, so String.valueOf returns
            // "" rather than "null".
            if(settings.getRating().isPercent()) return String.valueOf(goal.getRating() != -1? goal.getRating(): "");
            else if(settings.getRating().isStars()) return String.valueOf(goal.getRating() != -1? goal.getRating(): "");
            else if(rating.getId() == goal.getRating() || goal.getRating() == -1) return rating.getName();
        }
        return "";
    }

    // === ADAPTER METHODS ===
    public void setGoals(ArrayList<Goal> g) {
        goals = g;
    }
    public void setListener(GoalActionListener l) {
        listener = l;
    }
    public void setSettings(ReviewRating settings) {
        this.settings = settings;
    }

    @Override
    public int getItemCount() {
        return goals.size();
    }

    /**
     * Fills one card. The scale and the title tag are set before any helper or watcher runs,
     * because both are read there. The comment watcher is removed before the review text is
     * written. Only the branch for the scale type then binds its input, reports the initial value
     * once so the listener can set up the save button, and adds a fresh comment watcher that
     * reports the same value with the new comment.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderRaw, int pos) {
        // Any holder that is not a GoalViewHolder is left untouched.
        if (!(holderRaw instanceof GoalViewHolder)) return;
        GoalViewHolder holder = (GoalViewHolder) holderRaw;
        Goal goal = goals.get(pos);

        // Read on every bind so the helpers below always use the current settings.
        ratingScale = settings.getRating();

        // Filling Goal data
        holder.titleView.setText(goal.getTitle());
        // The id is kept on the title view so the holder's own watchers and the picker click
        // report this goal after the holder is recycled.
        holder.titleView.setTag(goal.getId());

        holder.ownerView.setText("By " + goal.getUserName());

        holder.typeView.setText(goal.getType());
        // Type text is matched case-insensitively against translated labels, so the color and icon
        // follow the current language; any other type gets the default style.
        if(goal.getType().equalsIgnoreCase(CommonUtils.translate("Organizational"))){
            holder.typeView.setTextColor(context.getResources().getColor(ColorIds.goal_organizational));
            holder.typeView.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context , DrawableIds.ic_goal_organizational), null, null, null);
        } else if(goal.getType().equalsIgnoreCase(CommonUtils.translate("Assigned by Supervisor"))){
            holder.typeView.setTextColor(context.getResources().getColor(ColorIds.goal_supervisor));
            holder.typeView.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context , DrawableIds.ic_goal_supervisor), null, null, null);
        } else {
            holder.typeView.setTextColor(context.getResources().getColor(ColorIds.goal_default));
            holder.typeView.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context , DrawableIds.ic_goal_default), null, null, null);
        }

        bindProgressBar(holder, goal.getProgress());

        // Only null hides the target row; an empty string, which Goal.fromJson stores for a
        // missing target_value, still shows the label with an empty value.
        if(goal.getTargetValue() == null){
            holder.targetLabelView.setVisibility(View.GONE);
            holder.targetValueView.setVisibility(View.GONE);
        } else {
            holder.targetLabelView.setVisibility(View.VISIBLE);
            holder.targetLabelView.setText(CommonUtils.translate("Target value: "));
            holder.targetValueView.setVisibility(View.VISIBLE);
            holder.targetValueView.setText(goal.getTargetValue());
        }

        if(goal.getDescription() == null || "".equalsIgnoreCase(goal.getDescription())){
            holder.descriptionContainer.setVisibility(View.GONE);
        } else {
            holder.descriptionContainer.setVisibility(View.VISIBLE);
            holder.descriptionLabelView.setText(CommonUtils.translate("Description: "));
            holder.descriptionView.setText(goal.getDescription());
        }

        // Removed before setText so writing this goal's review does not fire the previous goal's
        // watcher.
        if (holder.commentWatcher != null) holder.commentInput.removeTextChangedListener(holder.commentWatcher);
        holder.commentInput.setText(goal.getReview());

        if(settings.isReadOnly()){
            holder.commentInput.setEnabled(false);
            holder.commentInput.setBackground(context.getResources().getDrawable(DrawableIds.bg_input_disabled));
        } else {
            holder.commentInput.setEnabled(true);
            holder.commentInput.setBackground(context.getResources().getDrawable(DrawableIds.bg_input_enabled));
        }

        // Percentage (Slider with seekbar)
        if(ratingScale.isPercent()){
            bindSliderField(holder, goal);

            // Reads back the text bindSliderField just wrote, so the listener gets the display
            // label ("" for no rating) rather than the stored -1.
            String value = holder.numericValueInput.getText().toString();
            listener.onGoalValueChanged(goal.getId(), value, holder.commentInput.getText().toString(), holder.saveButton);

            // The holder's previous comment watcher is removed above, so only the goal now
            // shown is reported.
            holder.commentInput.addTextChangedListener(holder.commentWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    listener.onGoalValueChanged(goal.getId(), holder.numericValueInput.getText().toString(), s.toString(), holder.saveButton);
                }
            });
        }

        // Stars (numeric input)
        if(ratingScale.isStars()){
            bindNumberField(holder, goal);
            // Reads back the text bindNumberField just wrote, so an unrated goal is reported as ""
            // rather than "-1".
            String value = holder.numberInput.getText().toString();
            listener.onGoalValueChanged(goal.getId(), value, holder.commentInput.getText().toString(), holder.saveButton);

            holder.commentInput.addTextChangedListener(holder.commentWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    listener.onGoalValueChanged(goal.getId(), holder.numberInput.getText().toString(), s.toString(), holder.saveButton);
                }
            });
        }

        // Custom (picker)
        if(ratingScale.isCustom()){
            bindRatingPicker(holder, goal);
            // The value passed on is the option id for the name shown, converted back by
            // getRatingValue; -1 when the name matches no option.
            listener.onGoalValueChanged(goal.getId(), String.valueOf(getRatingValue(holder.selectedRatingView.getText().toString())) , holder.commentInput.getText().toString(), holder.saveButton);
            holder.commentInput.addTextChangedListener(holder.commentWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Unlike the other two branches the comment is read from the field instead of
                    // from s; both hold the same text at this point.
                    listener.onGoalValueChanged(goal.getId(), String.valueOf(getRatingValue(holder.selectedRatingView.getText().toString())), holder.commentInput.getText().toString(), holder.saveButton);
                }
            });
        }

        // Hidden in read-only mode, where the bind helpers also attach no click handler.
        holder.saveButton.setVisibility(settings.isReadOnly()? View.GONE: View.VISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stores the parent's context so the bind helpers can inflate views and load resources.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(LayoutIds.item_review_goal, parent, false);
        return new GoalViewHolder(view);
    }

    /**
     * Shows progress as a percentage. The value is multiplied by 10 and capped at 1000 for the
     * bar, and the drawable is picked from that scaled value: up to 333 low, below 666 medium,
     * else high. E.g. 50 gives 500 and the medium drawable; 120 is capped at 1000 and gets the
     * high one while the text still reads "120%". Negative values fall into the low band.
     */
    private void bindProgressBar(GoalViewHolder holder, long progress) {
        int progresoCalculado = (int) Math.min(progress * 10, 1000);

        // Determinar el drawable adecuado
        Drawable drawable;
        if (progresoCalculado <= 333) {
            drawable = ContextCompat.getDrawable(context, DrawableIds.progress_low); // drawable inicial
        } else if (progresoCalculado < 666) {
            drawable = ContextCompat.getDrawable(context, DrawableIds.progress_medium); // drawable intermedio
        } else {
            drawable = ContextCompat.getDrawable(context, DrawableIds.progress_high); // drawable final
        }

        // Aplicar el drawable y el progreso
        holder.progressBar.setProgressDrawable(drawable);
        holder.progressBar.setProgress(progresoCalculado);

        // Actualizar el texto de progreso
        holder.progressPercentView.setText(progress + "%");
    }

    /**
     * Binds the star scale: the number field shows the rating and the stars are drawn. Unless
     * read-only, the field gets an IntRangeInputFilter with bounds 0 and getMaxStars and a
     * watcher, and the save button gets a handler.
     */
    private void bindNumberField(GoalViewHolder holder, Goal goal) {
        holder.sliderContainer.setVisibility(View.VISIBLE);

        // Removed before setText; otherwise the previous goal's watcher would write this goal's
        // label into that goal's rating and report it.
        if (holder.numberWatcher != null) holder.numberInput.removeTextChangedListener(holder.numberWatcher);
        holder.numberInput.setText(getRatingLabel(goal));
        renderStars(holder, goal);

        if(settings.isReadOnly()){
            holder.numberInput.setEnabled(false);
            holder.numberInput.setBackground(context.getResources().getDrawable(DrawableIds.bg_input_disabled));
        } else {
            holder.numberInput.setEnabled(true);
            holder.numberInput.setBackground(context.getResources().getDrawable(DrawableIds.bg_input_enabled));
            holder.numberInput.setFilters(new InputFilter[]{new IntRangeInputFilter("0", String.valueOf(ratingScale.getMaxStars()))});

            holder.numberInput.addTextChangedListener(holder.numberWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the field reports "-1" and stores -1, so the stars redraw empty;
                    // other text is parsed as the new rating. The goal is updated in place, so a
                    // later rebind shows the typed value. E.g. typing 4 with a maximum of 5 fills
                    // four stars.
                    String value = s.toString();
                    if (TextUtils.isEmpty(value)) value = "-1";
                    listener.onGoalValueChanged(goal.getId(), value, holder.commentInput.getText().toString(), holder.saveButton);
                    goal.setRating(value.equalsIgnoreCase("")? -1: Integer.parseInt(value));
                    renderStars(holder, goal);
                }
            });

            holder.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the raw field text, which is "" when the field is empty, not the "-1"
                    // the watcher reports.
                    listener.onGoalSaved(goal.getId(), holder.numberInput.getText().toString(), holder.commentInput.getText().toString());
                }
            });
        }
    }
    /**
     * Binds the custom scale by showing the chosen option's name. Unless read-only, a click opens
     * the host's picker, and save sends the id of whatever name the host has written into
     * selectedRatingView.
     */
    private void bindRatingPicker(GoalViewHolder holder, Goal goal) {
        holder.selectContainer.setVisibility(View.VISIBLE);

        holder.selectedRatingView.setText(getRatingLabel(goal));
        // The goal id is also kept on the text view that onRatingPickerOpened hands to the host.
        holder.selectedRatingView.setTag(goal.getId());

        if(settings.isReadOnly()){
            holder.pickerContainer.setEnabled(false);
            holder.pickerContainer.setBackground(context.getResources().getDrawable(DrawableIds.bg_input_disabled));
        } else {
            holder.pickerContainer.setEnabled(true);
            holder.pickerContainer.setBackground(context.getResources().getDrawable(DrawableIds.bg_input_enabled));
            holder.pickerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRatingPickerOpened((Integer) holder.titleView.getTag(), holder.selectedRatingView, holder.commentInput.getText().toString(), holder.saveButton);
                }
            });
            holder.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rating is looked up from the displayed name at click time, so it follows
                    // whatever the picker wrote; -1 if the text matches no option.
                    listener.onRatingSaved(goal.getId(), getRatingValue(holder.selectedRatingView.getText().toString()), holder.commentInput.getText().toString());
                }
            });
        }
    }
    /**
     * Binds the percent scale. The field and bar start at the goal's rating, with the bar at 0
     * when unrated. Unless read-only, the field gets an IntRangeInputFilter with bounds 0 and 100,
     * and the holder's two linked listeners are attached.
     */
    private void bindSliderField(GoalViewHolder holder, Goal goal) {
        holder.ratingContainer.setVisibility(View.VISIBLE);

        holder.numericValueInput.setText(getRatingLabel(goal));

        if(getRatingLabel(goal).equalsIgnoreCase("")) holder.ratingSeekBar.setProgress(0);
        else holder.ratingSeekBar.setProgress(Integer.parseInt(getRatingLabel(goal)));

        if(settings.isReadOnly()){
            holder.numericValueInput.setEnabled(false);
            holder.numericValueInput.setBackground(context.getResources().getDrawable(DrawableIds.bg_input_disabled));
            holder.ratingSeekBar.setEnabled(false);
        } else {
            holder.numericValueInput.setEnabled(true);
            holder.numericValueInput.setBackground(context.getResources().getDrawable(DrawableIds.bg_input_enabled));
            holder.ratingSeekBar.setEnabled(true);

            holder.numericValueInput.setFilters(new InputFilter[]{new IntRangeInputFilter("0", "100")});

            holder.numericValueInput.addTextChangedListener(holder.valueWatcher);

            // The goal id this listener reports comes from the title tag, not from this method's
            // goal parameter.
            holder.ratingSeekBar.setOnSeekBarChangeListener(holder.seekBarListener);

            holder.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onGoalSaved(goal.getId(), holder.numericValueInput.getText().toString(), holder.commentInput.getText().toString());
                }
            });
        }

    }
}
