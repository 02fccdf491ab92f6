/*
 * Shows leaderboards as rows in a RecyclerView, each with an icon and a title. A tap on a row
 * hands that row's item to the listener given to the constructor. The list starts empty, so the
 * count is 0 until setItems replaces it with a new list reference and every row is redrawn. Each
 * row keeps its current item as the container's tag, and the click handler reads that tag, so a
 * recycled row reports the item it was last bound to.
 */
package core.schoox.home_page.leaderboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  /**
   * Holds the list passed to setItems by reference; later changes to that list show up only after
   * another notify.
   */
  private ArrayList<LeaderboardItem> items;
  private OnItemClickListener listener;

  public interface OnItemClickListener
  {
    void onItemClick(LeaderboardItem leaderboardItem);
  }

  public class LeaderboardViewHolder extends RecyclerView.ViewHolder
  {
    private RelativeLayout container;
    private ImageView icon;
    private TextView title;

    public LeaderboardViewHolder(View view)
    {
      super(view);
      // The container is the click target and carries the bound item as its tag.
      container = (RelativeLayout)view.findViewById(ViewIds.container);
      icon = (ImageView)view.findViewById(ViewIds.leaderboard_icon);
      title = (TextView)view.findViewById(ViewIds.leaderboard_title);
      // The typeface is set once when the holder is created, not on every bind.
      title.setTypeface(SchooxUtils.typeface);
    }
  }


  LeaderboardAdapter(OnItemClickListener onItemClickListener)
  {
    items = new ArrayList<LeaderboardItem>();
    listener = onItemClickListener;
  }

  public void setItems(ArrayList<LeaderboardItem> leaderboards)
  {
    items = leaderboards;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount()
  {
    return items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    // onCreateViewHolder only ever builds LeaderboardViewHolder, so this check holds for every
    // row.
    if (holder instanceof LeaderboardViewHolder) {
      LeaderboardItem leaderboardItem = items.get(position);
      Context context = holder.itemView.getContext();
      LeaderboardViewHolder leaderboardViewHolder = (LeaderboardViewHolder)holder;
      // The false flag asks for the list form of the icon; the fragment passes true for the badge
      // form.
      leaderboardViewHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, leaderboardItem.getIconRes(false)));
      leaderboardViewHolder.title.setText(leaderboardItem.getTitle());
      // The tag is rewritten on each bind, so a reused row always carries its current item.
      leaderboardViewHolder.container.setTag(leaderboardItem);
      leaderboardViewHolder.container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
          listener.onItemClick((LeaderboardItem)view.getTag());
        }
      });
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
  {
    return new LeaderboardViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.item_leaderboard, null));
  }
}
