/*
 * Lists FilterOption entries as tappable titles and hands the tapped option to an
 * OnCurriculumClickListener. The entry whose id equals selectedId, ignoring case, gets the
 * selected color, and every other entry gets the unselected color.
 */
package core.schoox.supplemental_materials;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.ArrayList;

public class CurriculumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * The empty initial list is always replaced by the constructor argument, which must be
     * non-null for getItemCount.
     */
    private ArrayList<FilterOption> items = new ArrayList<>();
    private OnCurriculumClickListener listener;
    /**
     * Compared against each option's id ignoring case. Only that option is drawn as selected.
     */
    private String selectedId;
    
    public CurriculumAdapter(OnCurriculumClickListener listener, ArrayList<FilterOption> items, String selectedId) {
        this.listener    = listener;
        this.items = items;
        this.selectedId = selectedId;
    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only curriculum holders are bound; onCreateViewHolder never creates any other type.
        if(holder instanceof CurriculumViewHolder) {
            CurriculumViewHolder h = (CurriculumViewHolder) holder;
            Context context = h.itemView.getContext();
            
            FilterOption item = items.get(position);
            
            // Highlight the currently selected entry
            if(item.getId().equalsIgnoreCase(selectedId))
                h.title.setTextColor(ContextCompat.getColor(context, ColorIds.selectedCurriculum));
            else
                h.title.setTextColor(ContextCompat.getColor(context, ColorIds.unselectedCurriculum));
            
            h.title.setText(item.getName());
            // The tag carries the option itself, so the click handler below needs no position.
            h.itemView.setTag(item);
            
            // A new click listener is attached on each bind, replacing the one from the holder's
            // previous item.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick((FilterOption) v.getTag());
                }
            });
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_ attributes on the item's root view are ignored when it
        // is inflated.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.curriculumListItem, null);
        return new CurriculumViewHolder(view);
    }
    
    public class CurriculumViewHolder extends RecyclerView.ViewHolder {
        
        private TextView title;
        
        public CurriculumViewHolder(View itemView) {
            super(itemView);
            
            title = (TextView) itemView.findViewById(ViewIds.curriculumTitle);
        }
    }
    
    /**
     * Receives the option tied to the tapped row.
     */
    public interface OnCurriculumClickListener {
        void onItemClick(FilterOption item);
    }
}
