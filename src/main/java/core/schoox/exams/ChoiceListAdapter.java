/*
 * Shows the choices of one exam question as list rows whose order may be shuffled, while answers
 * are always recorded against each choice's original index. The constructor wraps every ExamItem
 * with its index in the input list, and getView reads the host fragment's attempt to decide which
 * rows appear selected. Tapping a row's action button sends that original index to
 * host.toggleAnswer and redraws the list, so the highlight follows the attempt. A media button on
 * each row opens either a video dialog or a photo page in the activity's fragment container.
 */
package core.schoox.exams;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import core.schoox.DrawableIds;
import core.schoox.IntroVideoDialog;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.quick_tour.PhotoPageFragment;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class ChoiceListAdapter extends ArrayAdapter<ExamItem> {

    private final AppCompatActivity activity;
    /**
     * Reference to this adapter, used by the click listeners to request a redraw.
     */
    private final ChoiceListAdapter self;
    private final ArrayList<ChoiceItem> options;
    /**
     * Supplies the current attempt and receives answer toggles; getView and the listeners call it
     * without a null check, so it must be set.
     */
    private ExamAnswersFragment host;

    /**
     * options ends up the same size as values, so every position the ArrayAdapter reports maps
     * one-to-one onto options; with hasAnswers false the rows keep the input order.
     */
    public ChoiceListAdapter(ExamAnswersFragment host, AppCompatActivity activity, ArrayList<ExamItem> values, boolean hasAnswers) {
        super(activity, LayoutIds.choice_row, values);
        this.host = host;
        this.options = new ArrayList<ChoiceItem>();
        for (int i = 0; i < values.size(); i++)
            options.add(new ChoiceItem(values.get(i), i));
        if (hasAnswers) {
            // Seeding from the clock gives a different order for each adapter built, so a
            // recreated adapter usually shows the choices in a new order.
            long seed = System.nanoTime();
            Collections.shuffle(options, new Random(seed));
        }
        this.activity = activity;
        this.self = this;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item at this display position must be a ChoiceOption or the cast throws.
        ChoiceOption item = (ChoiceOption) options.get(position).item;

        RowViewHolder holder;
        // Views are inflated and their children looked up only for a new row; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new RowViewHolder();
            convertView = LayoutInflater.from(activity).inflate(LayoutIds.choice_row, null);
            holder.rowLayout = (RelativeLayout) convertView.findViewById(ViewIds.choice_row_layout);
            holder.numberView = (TextView) convertView.findViewById(ViewIds.choice_text);
            holder.titleView = (TextView) convertView.findViewById(ViewIds.choice_label);
            holder.imageView = (ImageView) convertView.findViewById(ViewIds.choice_indicator);
            holder.videoButton = (Button) convertView.findViewById(ViewIds.media_button);
            holder.actionButton = (Button) convertView.findViewById(ViewIds.row_button);
            holder.matchIcon = (ImageView) convertView.findViewById(ViewIds.image_icon);
            holder.numberView.setTypeface(SchooxUtils.typeface);
            holder.titleView.setTypeface(SchooxUtils.typeface);
            holder.iconView = (ImageView) convertView.findViewById(ViewIds.video_icon);
            convertView.setTag(holder);
        }
        holder = (RowViewHolder) convertView.getTag();
        CellTag cellTag = new CellTag();
        boolean match = false;
        // With no attempt, no row is drawn as selected; otherwise the original index is checked,
        // e.g. display row 0 holding original choice 2 is selected when the selected indices
        // contain 2.
        if (host.getAttempt() != null)
            match = host.getAttempt().getSelectedIndices().contains(options.get(position).position);
        cellTag.index = options.get(position).position;
        cellTag.text = item.getLabel();
        // The tag carries the original index so the click listener can report it without knowing
        // the shuffled order.
        holder.actionButton.setTag(cellTag);
        holder.actionButton.setOnClickListener(cellClickListener);

        // Every visual property is set in both branches because a recycled row may still show the
        // previous row's state; selected rows get a light grey background and the selected
        // drawables.
        if (match) {
            holder.rowLayout.setBackgroundColor(Color.rgb(247, 247, 248));
            holder.titleView.setBackgroundResource(DrawableIds.label_selected_background);
            holder.imageView.setBackgroundResource(DrawableIds.indicator_selected);
        } else {
            holder.rowLayout.setBackgroundColor(Color.WHITE);
            holder.titleView.setBackgroundResource(DrawableIds.label_background);
            holder.imageView.setBackgroundResource(DrawableIds.indicator_default);
        }
        SchooxUtils.setHtmlTextLinked(holder.numberView, item.getText());
        // The letter follows the display position, not the original index, so after a shuffle the
        // first row is still labelled from index 0.
        holder.titleView.setText(Activity_ExamView.indexToLabel(position));

        // handle icon/display for image option
        if(item.getLabel() != null){
            holder.matchIcon.setVisibility(View.VISIBLE);
        }else{
            holder.matchIcon.setVisibility(View.GONE);
        }

        // handle display for icon/explanation view
        if(item.getExplanation() != null){
            holder.iconView.setVisibility(View.VISIBLE);
        }else{
            holder.iconView.setVisibility(View.GONE);
        }

        // handle display of button for video or image
        if (item.getExplanation() != null) {
            holder.videoButton.setVisibility(View.VISIBLE);
            holder.videoButton.setTag(item.getExplanation());
            holder.videoButton.setOnClickListener(videoClickListener);
        } else if (item.getLabel() != null) {
            holder.videoButton.setVisibility(View.VISIBLE);
            holder.videoButton.setTag(item.getLabel());
            holder.videoButton.setOnClickListener(imageClickListener);
        } else {
            holder.videoButton.setVisibility(View.GONE);
        }

        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Rows never take list clicks themselves; selection happens only through each row's action
     * button.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    private View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SchooxUtils.logDebug("image pressed");
            String urlString = (String) v.getTag();
            Fragment frag = new PhotoPageFragment();
            Bundle b = new Bundle();
            // A null tag leaves the bundle without a "url" entry.
            if (urlString != null) {
                b.putString("url", urlString);
            }
            frag.setArguments(b);

            // The photo page is added over whatever the container holds rather than replacing it,
            // and is not put on the back stack.
            androidx.fragment.app.FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
            trans.add(ViewIds.fragment_container, frag);
            trans.commit();

        }
    };
    private View.OnClickListener videoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The current time serves as the fragment tag, so repeated taps each get a distinct
            // dialog tag.
            IntroVideoDialog.newInstance((String) v.getTag(), SchooxUtils.translate("video"), true)
                    .show(host.getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
        }
    };
    private View.OnClickListener cellClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The index is the original one from the CellTag; notifyDataSetChanged then redraws
            // every row so the highlights reflect the toggled attempt.
            CellTag tag = (CellTag) v.getTag();
            SchooxUtils.logDebug("cell pressed " + tag.index);
            host.toggleAnswer(v, tag.index);
            self.notifyDataSetChanged();
        }
    };

    /**
     * Child views of one row, cached in the row's tag to avoid repeated lookups.
     */
    protected class RowViewHolder {
        TextView numberView;
        TextView titleView;
        ImageView imageView;
        Button videoButton;
        RelativeLayout rowLayout;
        Button actionButton;
        ImageView iconView;
        ImageView matchIcon;
    }

    protected class CellTag {
        int index;
        String text;
    }

    /**
     * Pairs an item with its index in the constructor's values list; that index survives the
     * shuffle and is what answers are keyed by.
     */
    private class ChoiceItem {
        ExamItem item;
        int position;

        ChoiceItem(ExamItem item, int position) {
            this.item = item;
            this.position = position;
        }
    }

}
