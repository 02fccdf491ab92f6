/*
 * Shows a single-choice list of skills in a RecyclerView with a radio button per row, and draws
 * items whose bold flag is set with a bold layout. The selected skill is held as selectedItem;
 * each bind finds its position with indexOf and checks only that row's radio. A tap on a row or
 * its radio stores the tapped item, redraws the list and tells the SkillSelectListener.
 */
package core.schoox.course_card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.R;
import core.schoox.skillsManualAssessment.ItemSpinnerAdapter.SpinnerItem;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class SkillAssessmentAdapter extends RecyclerView.Adapter<SkillAssessmentAdapter.SkillItemViewHolder> {
    public interface SkillSelectListener {
        void onSkillSelected(SpinnerItem skill);
    }

    private Context context;
    private ArrayList<SpinnerItem> items;
    private SkillAssessmentAdapter self;
    private SpinnerItem selectedItem;
    private SkillSelectListener selectListener;

    /**
     * Recomputed from selectedItem on every bind, so the value the click handler writes here is
     * replaced on the next bind.
     */
    private int selectedPosition = -1;
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Rows and radios carry their adapter position as a tag, set on each bind.
            int position = (int) view.getTag();
            selectedPosition = position;
            notifyDataSetChanged();
            // Changing selectedItem is what moves the check mark, since binding derives the
            // checked row from it.
            selectedItem = items.get(position);
            self.notifyDataSetChanged();
            if (selectListener != null) {
                selectListener.onSkillSelected(items.get(position));
            }
        }
    };

    /**
     * selectedItem may be given up front so a preselected skill shows as checked on the first
     * draw.
     */
    public SkillAssessmentAdapter(Context context, ArrayList<SpinnerItem> items, SpinnerItem selectedItem, SkillSelectListener listener) {
        this.context = context;
        this.items = items;
        this.selectedItem = selectedItem;
        this.self = this;
        this.selectListener = listener;
    }

    /**
     * Bold items use view type 1 and the rest type 0; onCreateViewHolder and onBindViewHolder
     * branch on the same values.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).bold ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(SkillItemViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        if (viewType == 0) {
            PlainSkillViewHolder plainSkillViewHolder = (PlainSkillViewHolder) holder;
            // indexOf compares with equals; a null selectedItem or one not in the list gives -1,
            // so no row is checked.
            selectedPosition = items.indexOf(selectedItem);
            plainSkillViewHolder.radio.setChecked(position == selectedPosition);
            plainSkillViewHolder.label.setTypeface(SchooxUtils.typeface);
            plainSkillViewHolder.label.setText(items.get(position).label);
            // The tag and listener are set on every bind because a recycled row may have shown
            // another position.
            plainSkillViewHolder.itemView.setTag(position);
            plainSkillViewHolder.itemView.setOnClickListener(itemClickListener);
            plainSkillViewHolder.radio.setTag(position);
            plainSkillViewHolder.radio.setOnClickListener(itemClickListener);
            plainSkillViewHolder.label.setBackgroundColor(Color.WHITE);
            plainSkillViewHolder.label.setTextColor(Color.parseColor("#5a5a5a"));

        } else {
            BoldSkillViewHolder boldSkillViewHolder = (BoldSkillViewHolder) holder;
            selectedPosition = items.indexOf(selectedItem);
            boldSkillViewHolder.radio.setChecked(position == selectedPosition);
            boldSkillViewHolder.label.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            boldSkillViewHolder.label.setText(items.get(position).label);
            boldSkillViewHolder.itemView.setTag(position);
            boldSkillViewHolder.itemView.setOnClickListener(itemClickListener);
            boldSkillViewHolder.radio.setTag(position);
            boldSkillViewHolder.radio.setOnClickListener(itemClickListener);
            boldSkillViewHolder.label.setBackgroundColor(Color.WHITE);
            boldSkillViewHolder.label.setTextColor(Color.parseColor("#2e2e2e"));
        }

    }

    @Override
    public SkillItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Each view type has its own layout, skill_item or skill_item_bold, and both holders
            // look up skill_radio and skill_label in it.
            View view = LayoutInflater.from(this.context).inflate(R.layout.skill_item, null, false);
            return new PlainSkillViewHolder(view);
        } else {
            View view = LayoutInflater.from(this.context).inflate(R.layout.skill_item_bold, null, false);
            return new BoldSkillViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Both holders look up the same two views; they differ only in the layout they are made from.
     */
    class BoldSkillViewHolder extends SkillItemViewHolder {

        View itemView;
        RadioButton radio;
        TextView label;

        public BoldSkillViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            radio = (RadioButton) itemView.findViewById(R.id.skill_radio);
            label = (TextView) itemView.findViewById(R.id.skill_label);
        }
    }

    class PlainSkillViewHolder extends SkillItemViewHolder {
        View itemView;
        RadioButton radio;
        TextView label;


        public PlainSkillViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            radio = (RadioButton) itemView.findViewById(R.id.skill_radio);
            label = (TextView) itemView.findViewById(R.id.skill_label);
        }
    }

    public class SkillItemViewHolder extends RecyclerView.ViewHolder {
        public SkillItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
