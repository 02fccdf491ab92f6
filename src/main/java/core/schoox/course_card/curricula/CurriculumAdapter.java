/*
 * Shows AcademyRef entries as one-line rows holding their titles, and reports a tap on any row to
 * a CurriculumClickListener. onCreateViewHolder inflates each row, and onBindViewHolder fills it
 * and attaches a fresh click handler for that position.
 */
package core.schoox.course_card.curricula;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.AcademyRef;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.List;

public class CurriculumAdapter extends RecyclerView.Adapter<CurriculumAdapter.CurriculumHolder> {

    /**
     * Must be set through setItems before the RecyclerView asks for its count, because
     * getItemCount reads its size; setItems does not notify the view itself.
     */
    private List<AcademyRef> items;
    private CurriculumClickListener listener;

    interface CurriculumClickListener {
        void onCurriculumClicked(AcademyRef curriculum);
    }

    public CurriculumAdapter(CurriculumClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CurriculumHolder holder, int position) {
        final AcademyRef curriculum = items.get(position);
        holder.bind(curriculum);
        // The handler is reattached on each bind, so a recycled row reports the entry it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCurriculumClicked(curriculum);
            }
        });
    }

    @Override
    public CurriculumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View card = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.curriculumItem, parent, false);
        return new CurriculumHolder(card);
    }

    public void setItems(List<AcademyRef> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class CurriculumHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        public CurriculumHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(ViewIds.title);
        }

        public void bind(final AcademyRef curriculum) {
            titleText.setText(curriculum.getTitle());
        }
    }
}
