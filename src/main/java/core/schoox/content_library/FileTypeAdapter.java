/*
 * Shows one thumbnail per image URL in items plus a final default entry, and highlights the single
 * selected position. A click reads the position from the tapped view's tag, moves the selection,
 * rebinds every row so the highlight follows, and tells the listener whether the final entry was
 * chosen, along with the URL or null for that entry. With 3 URLs there are 4 rows, and tapping
 * position 3 reports newCategory true and a null URL.
 */
package core.schoox.content_library;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ImageLoader;

import java.util.ArrayList;

public class FileTypeAdapter extends RecyclerView.Adapter {
	                                    
    private final ArrayList<String> items;
    private ItemListener listener;
    private Context context;
    /**
     * Starts at 0, so the first entry is highlighted before any click.
     */
    private int selectedPosition = 0;
    private ImageLoader imageLoader;
    /**
     * Refers to this adapter inside the anonymous click listener.
     */
    private FileTypeAdapter self;
    
    public FileTypeAdapter(Context context, ArrayList<String> items, ItemListener listener){
    
        this.items = items;
        this.listener = listener;
        this.context = context;
        imageLoader = new ImageLoader(context, false);
        self = this;
    }
    
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    
    	View v = LayoutInflater.from(context).inflate(LayoutIds.fileTypeItem, null, false);
    	// One shared listener serves all rows because the position travels on the tag.
    	v.setOnClickListener(itemClickListener);
        return new ItemHolder(v);
    }
    
    // the extra last item is the "new" entry
    @Override
    public int getItemCount() {
    	
        return items.size() + 1;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    	
    	ItemHolder item = ((ItemHolder) holder);
        item.position = position;
        // The last position has no URL in items, so it shows the default thumbnail instead.
        if (position == getItemCount() -1)
        	item.icon.setImageResource(DrawableIds.defaultThumbnail);
        else
        	imageLoader.displayImage(items.get(position), item.icon);
        // The position tag set here on the container is what the click handler reads back from the
        // clicked view's tag.
        item.container.setTag(position);
        
        // Every bind either sets or clears the highlight, so a recycled row does not keep a stale
        // one.
        if (position == selectedPosition)
        	item.background.setBackgroundColor(Color.parseColor("#169BE6"));
        else
        	item.background.setBackgroundColor(Color.TRANSPARENT);
    }
    
    protected class ItemHolder extends RecyclerView.ViewHolder {
    	
    	private LinearLayout container;
    	protected ImageView icon;
        protected FrameLayout background;
        protected int position;
        
        public ItemHolder(View itemView) {
            super(itemView);
            
            container = (LinearLayout) itemView.findViewById(ViewIds.itemContainer);
            icon = (ImageView) itemView.findViewById(ViewIds.thumbnail);
            background = (FrameLayout) itemView.findViewById(ViewIds.selectionFrame);
        }
    }
    
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			selectedPosition = (int) v.getTag();
			self.notifyDataSetChanged();
			boolean newCategory = selectedPosition == getItemCount()-1 ? true : false;
			
			if (listener != null)
				listener.onItemChosen(newCategory, newCategory ? null : items.get(selectedPosition));
		}
	};
    
    protected interface ItemListener{
    	
    	public void onItemChosen(boolean newCategory, String url);
    }
}
