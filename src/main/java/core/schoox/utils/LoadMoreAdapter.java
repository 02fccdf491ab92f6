/*
 * Shows a list in a RecyclerView and asks for the next page when scrolling nears the end. A null
 * entry in the shared item list stands for a loading row that renders as a progress bar. Scrolling
 * adds that null entry and calls the listener's onLoadMore once. The caller then appends the new
 * data and calls finishLoading, which removes the placeholder and allows the next request.
 * Subclasses supply the real item rows through the two abstract methods.
 */
package core.schoox.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;

public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  /**
   * Number of rows before the end at which the next page is requested.
   */
  private final int visibleThreshold = 5;

  /**
   * Scroll metrics, overwritten on every scroll event that is not skipped.
   */
  private int lastVisibleItem, totalItemCount, visibleItemCount;
  /**
   * Index where the last placeholder was inserted. finishLoading tries this index first.
   */
  private int loadingPosition;
  private int firstVisibleItem;
  private int currentPage = 0;
  /**
   * Set once a page has been requested and cleared only by finishLoading, so a fast scroll cannot
   * fire onLoadMore twice.
   */
  private boolean isLoading = false;
  /**
   * While true, scroll events are ignored. It does not reset isLoading.
   */
  private boolean isPaused = false;

  private final int VIEW_TYPE_ITEM = 0;
  private final int VIEW_TYPE_LOADING = 1;

  /**
   * The caller's list is held by reference and changed in place. getItems hands back the same
   * list.
   */
  private List<T> items;

  /**
   * The listener may be null; scrolling still adds the loading row.
   */
  public LoadMoreAdapter(RecyclerView recyclerView, List<T> items, final LoadMoreListView.LoadMoreListener listener)
  {
    this.items = items;

    //load more
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
    {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy)
      {
        if (isPaused)
        {
          return;
        }
        // GridLayoutManager extends LinearLayoutManager, so grids pass this check too. Other
        // layout managers never trigger loading.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager))
        {
          return;
        }

        totalItemCount = recyclerView.getLayoutManager().getItemCount();
        visibleItemCount = recyclerView.getLayoutManager().getChildCount();
        firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        // Example: with 30 rows, 10 visible and the first visible at 15, 30 - 10 = 20 and 15 + 5 =
        // 20, so a load starts. An empty list never triggers one.
        if (!isLoading && totalItemCount > 0 && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))
        {
          addLoadingItem(recyclerView);
          if (listener != null)
          {
            listener.onLoadMore();
          }
          isLoading = true;
        }
      }
    });
  }

  private void addLoadingItem(View view)
  {
    // Posting defers the insertion to the view's message queue instead of changing the adapter
    // inside the scroll callback.
    view.post(new Runnable()
    {
      @Override
      public void run()
      {
        // Skips an empty list and a tail that is already null, so at most one placeholder is
        // appended.
        if (items.size() > 0 && items.get(items.size() - 1) != null)
        {
          items.add(null);
          loadingPosition = items.size() - 1;
          notifyItemInserted(loadingPosition);
        }
      }
    });
  }

  public void pauseLoadMore()
  {
    isPaused = true;
  }

  /**
   * Stops asking for more pages, the same as pauseLoadMore.
   */
  public void disableLoadMore()
  {
    pauseLoadMore();
  }

  public void resumeLoadMore()
  {
    isPaused = false;
  }

  @Override
  public int getItemViewType(int position)
  {
    // Null marks the loading row; any other element is a normal item.
    return items.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    if (viewType == VIEW_TYPE_ITEM)
    {
      return createItemViewHolder(parent, viewType);
    }
    else if (viewType == VIEW_TYPE_LOADING)
    {
      return createLoadingViewHolder(parent, viewType);
    }
    // Only the two types from getItemViewType reach here; anything else is rejected.
    throw new IllegalStateException("Invalid type, this type of items " + viewType + " can't be handled");
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    if (getItemViewType(position) == VIEW_TYPE_ITEM)
    {
      bindItemViewHolder(holder, position);
    }
    else
    {
      bindLoadingViewHolder(holder, position);
    }
  }

  public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

  public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

  /**
   * The cast holds because only null positions are routed here, and those get ProgressViewHolder.
   */
  private void bindLoadingViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
  }

  private RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup parent, int viewType)
  {
    View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.loading_item, parent, false);
    return new ProgressViewHolder(v);
  }

  @Override
  public int getItemCount()
  {
    return items.size();
  }

  public List<T> getItems()
  {
    return items;
  }

  /**
   * Call after appending each page. For example, with 20 items, the placeholder at 20 and 10 items
   * appended, index 20 is removed, leaving 30.
   */
  public void finishLoading()
  {
    // Remove loading item
    if (loadingPosition < items.size() && items.get(loadingPosition) == null)
    {
      items.remove(loadingPosition);
    }
    else if (items.indexOf(null) > 0)
    {
      items.remove(items.indexOf(null));
    }
    // A full refresh covers both the removal and any rows the caller appended without notifying.
    notifyDataSetChanged();
    isLoading = false;
  }

  private static class ProgressViewHolder extends RecyclerView.ViewHolder
  {
    public ProgressBar progressBar;

    private ProgressViewHolder(View v)
    {
      super(v);
      progressBar = (ProgressBar) v.findViewById(ViewIds.progress_bar);
    }
  }
}
