/*
 * Shows a course's steps as draggable cards and, in mode 2, lets the user set how many days after
 * enrollment each step unlocks. A drag starts from each card's handle through the ItemTouchHelper
 * given to setItemTouchHelper. StepDragCallback reports each swap to onItemMoved, which reorders
 * the shared step list, and reports the end of the drag to onDragFinished, which recomputes the
 * flags. The plus and minus buttons change a step's unlock days by one within 0 to 99 and also
 * recompute. Recomputing sets each step's enabled flag, calls the OnStepsChangedListener when any
 * step is flagged, and the flag picks the days field's background.
 */
package core.schoox.course_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.RoundedImageView12;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class CourseCardAdapter extends RecyclerView.Adapter<CourseCardAdapter.StepHolder> implements StepDragCallback.DragListener {
    private Context context;
    /**
     * The list passed to the constructor. Drags reorder it and the day buttons edit its steps in
     * place, and getSteps hands out this same list.
     */
    private List<CourseStep> steps;
    /**
     * Must be set before any card's handle is touched, because the touch listener calls startDrag
     * on it.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Only mode 2 shows the lock panel with the day controls; any other value hides it.
     */
    private int mode;
    private OnStepsChangedListener listener;
    /**
     * The button's tag is the bound step, and getPosition is the row index that onBindViewHolder
     * stored on it, so the change lands on the step shown in that row. At 0 days nothing changes
     * and only a debug line is logged. Either way the flags are recomputed and all rows are
     * rebound, so flags and labels match the list.
     */
    private View.OnClickListener minusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CourseStep step = (CourseStep) v.getTag();
            if (step != null) {
                if (steps.get(step.getPosition()).getUnlockDays() > 0) {
                    steps.get(step.getPosition()).setUnlockDays(steps.get(step.getPosition()).getUnlockDays() - 1);
                } else
                    SchooxUtils.logDebug("error");

                refreshLocks();
                notifyDataSetChanged();
            }
        }
    };
    /**
     * Works like the minus listener but counts up, capped at 99, so a step at 99 stays at 99.
     */
    private View.OnClickListener plusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CourseStep step = (CourseStep) v.getTag();
            if (step != null) {
                if (steps.get(step.getPosition()).getUnlockDays() < 99) {
                    steps.get(step.getPosition()).setUnlockDays(steps.get(step.getPosition()).getUnlockDays() + 1);
                } else
                    SchooxUtils.logDebug("error");

                refreshLocks();
                notifyDataSetChanged();
            }
        }
    };

    /**
     * The listener is stored before refreshLocks runs, so it can already be called from inside the
     * constructor when a step starts out flagged.
     */
    public CourseCardAdapter(Context context, List<CourseStep> steps, int mode, OnStepsChangedListener onStepsChangedListener) {
        this.context = context;
        this.steps = steps;
        this.mode = mode;
        listener = onStepsChangedListener;
        refreshLocks();
    }

    /**
     * Calls the listener at most once per pass, and only when at least one step is flagged. With
     * no flagged step, or no listener, nothing is sent.
     */
    private void notifyIfCompleted() {
        for (int i = 0; i < steps.size(); i++)
            if (steps.get(i).isEnabled() && listener != null) {
                listener.onStepsChanged();
                return;
            }
    }

    // A step is flagged when an earlier step needs more days than it does
    private void refreshLocks() {
        // Walks from the last step back. For each step i it scans steps 0 to i and stops at the
        // first one with more days. With days [3, 1, 5], step 2 finds none above 5 and is cleared,
        // and step 1 finds 3 > 1 and is flagged. Step 0 only compares with itself and is cleared,
        // so the first step is never flagged.
        for (int i = steps.size() - 1; i >= 0; --i) {
            SchooxUtils.logDebug(String.valueOf(i));
            for (int j = 0; j <= i; ++j) {
                if (steps.get(j).getUnlockDays() > steps.get(i).getUnlockDays()) {
                    steps.get(i).setEnabled(true);
                    break;
                } else
                    steps.get(i).setEnabled(false);
            }
        }
        notifyIfCompleted();
    }

    public List<CourseStep> getSteps() {
        return steps;
    }

    @Override
    public void onBindViewHolder(StepHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ContentHolder rows.
        ContentHolder contentHolder = (ContentHolder) holder;
        CourseStep step = steps.get(position);
        ((ContentHolder) holder).position = position;
        String url;
        contentHolder.stepLabel.setTypeface(SchooxUtils.typeface);
        contentHolder.stepLabel.setText(SchooxUtils.translate("Step") + " " + (position + 1));
        contentHolder.descriptionView.setText(step.getTitle());
        contentHolder.titleView.setText(step.getTypeLabel());
        // A photo path starting with http is used as given; any other path is appended to the
        // mobile API base URL.
        if (step.getPhoto().startsWith("http"))
            url = step.getPhoto();
        else
            url = SchooxUtils.mobileApiUrl + step.getPhoto();

        // Each type from 1 to 6 has its own placeholder, shown while loading and on failure. Other
        // types start no image load.
        switch (step.getType()) {
            case 1:
                Picasso.get()
                        .load(url)
                        .fit()
                        .centerCrop()
                        .placeholder(DrawableIds.placeholderStepType1)
                        .error(DrawableIds.placeholderStepType1)
                        .into(contentHolder.image);
                break;

            case 2:

                Picasso.get()
                        .load(url)
                        .fit()
                        .centerCrop()
                        .placeholder(DrawableIds.placeholderStepType2)
                        .error(DrawableIds.placeholderStepType2)
                        .into(contentHolder.image);
                break;

            case 3:

                Picasso.get()
                        .load(url)
                        .fit()
                        .centerCrop()
                        .placeholder(DrawableIds.placeholderStepType3)
                        .error(DrawableIds.placeholderStepType3)
                        .into(contentHolder.image);
                break;

            case 4:
                Picasso.get()
                        .load(url)
                        .fit()
                        .centerCrop()
                        .placeholder(DrawableIds.placeholderStepType4)
                        .error(DrawableIds.placeholderStepType4)
                        .into(contentHolder.image);
                break;

            case 5:
                Picasso.get()
                        .load(url)
                        .fit()
                        .centerCrop()
                        .placeholder(DrawableIds.placeholderStepType5)
                        .error(DrawableIds.placeholderStepType5)
                        .into(contentHolder.image);
                break;

            case 6:
                Picasso.get()
                        .load(url)
                        .fit()
                        .centerCrop()
                        .placeholder(DrawableIds.placeholderStepType6)
                        .error(DrawableIds.placeholderStepType6)
                        .into(contentHolder.image);
                break;
        }

        // A press on the handle starts the drag at once, and returning false leaves the event to
        // the view. Long-press drag is off in StepDragCallback, so this is how a drag begins.
        contentHolder.icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) { //ACTION_DOWN
                    itemTouchHelper.startDrag(contentHolder);
                }
                return false;
            }
        });

        // The badge marks only the top row, so the full rebind after a drag moves it to the new
        // first step.
        if (position == 0)
            contentHolder.firstBadge.setVisibility(View.VISIBLE);
        else
            contentHolder.firstBadge.setVisibility(View.GONE);


        // The lock panel and its controls are bound only in mode 2.
        if (mode == 2) {
            contentHolder.lockPanel.setVisibility(View.VISIBLE);

            contentHolder.quantityInput.setText(String.valueOf(step.getUnlockDays()));
            contentHolder.lockText.setTypeface(SchooxUtils.typeface);
            contentHolder.lockText.setText(String.format(SchooxUtils.translate("Available after %1$d days of enrollment"), step.getUnlockDays()));
            contentHolder.minusButton.setOnClickListener(minusClickListener);
            // Stores the current row index on the step before the step becomes the buttons' tag,
            // so the click listeners index the list by the position this row now shows.
            step.setPosition(position);
            contentHolder.minusButton.setTag(step);
            contentHolder.plusButton.setOnClickListener(plusClickListener);
            contentHolder.plusButton.setTag(step);

            // Flagged steps get the enabled background and the others get the disabled one.
            if (step.isEnabled())
                contentHolder.quantityInput.setBackground(ContextCompat.getDrawable(context, DrawableIds.enabledDaysBackground));
            else
                contentHolder.quantityInput.setBackground(ContextCompat.getDrawable(context, DrawableIds.disabledDaysBackground));
        } else
            contentHolder.lockPanel.setVisibility(View.GONE);
    }


    @Override
    public StepHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the layout parameters on the XML root are not applied.
        View view = LayoutInflater.from(context).inflate(LayoutIds.courseStepItem, null, false);
        return new ContentHolder(view);
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    /**
     * Rebinds every row so the lock panel shows or hides for the new mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        refreshLocks();
        notifyDataSetChanged();
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Moves the step in the list to match the swap. The flags stay as they are until
        // onDragFinished runs at the end of the drag.
        CourseStep movedItem = steps.get(fromPosition);
        steps.remove(fromPosition);
        steps.add(toPosition, movedItem);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onDragFinished() {
        // Recomputes the flags for the new order. The full rebind also renumbers the step labels
        // and the position stored on each step.
        refreshLocks();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    /**
     * Called from refreshLocks when at least one step is flagged.
     */
    public interface OnStepsChangedListener {
        void onStepsChanged();
    }

    public class StepHolder extends RecyclerView.ViewHolder {
        public StepHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the row's views, looked up once when the row is created. position is the index last
     * bound to the row.
     */
    class ContentHolder extends StepHolder {
        View itemView;
        TextView stepLabel;
        TextView titleView;
        TextView descriptionView;
        ImageView icon;
        RoundedImageView12 image;
        LinearLayout firstBadge;
        LinearLayout lockPanel;
        TextView lockText;
        EditText quantityInput;
        FrameLayout plusButton, minusButton;
        int position;


        public ContentHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = itemView.findViewById(ViewIds.dragHandle);
            stepLabel = (TextView) itemView.findViewById(ViewIds.stepLabel);
            titleView = (TextView) itemView.findViewById(ViewIds.stepTitle);
            descriptionView = (TextView) itemView.findViewById(ViewIds.stepDescription);
            image = (RoundedImageView12) itemView.findViewById(ViewIds.stepImage);
            firstBadge = (LinearLayout) itemView.findViewById(ViewIds.firstStepBadge);
            lockPanel = (LinearLayout) itemView.findViewById(ViewIds.lockPanel);
            minusButton = (FrameLayout) itemView.findViewById(ViewIds.minusButton);
            plusButton = (FrameLayout) itemView.findViewById(ViewIds.plusButton);
            quantityInput = (EditText) itemView.findViewById(ViewIds.daysInput);
            lockText = (TextView) itemView.findViewById(ViewIds.lockText);
        }
    }
}
