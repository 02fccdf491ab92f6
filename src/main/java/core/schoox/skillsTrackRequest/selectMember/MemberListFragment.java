package core.schoox.skillsTrackRequest.selectMember;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.LoadMoreListView;

import java.util.ArrayList;

/**
 * Paged list of members for one unit, or for a search when there is no header. Selections are
 * reported to the host activity, which must implement MemberSelectionListener.
 */
public class MemberListFragment extends Fragment implements MemberAdapter.OnMemberClickListener {


   private ArrayList<MemberSummary> selectedMembers;
   private MemberSelectionListener callback;
   private int columnCount = 1;
   private MemberAdapter adapter;
   private TextView headerTitle;
   private Button emptyButton;
   private LoadMoreListView listView;
   private boolean hasMore;
   private ArrayList<MemberSummary> members;
   private RelativeLayout headerLayout;
   private ProgressBar progressBar;
   private ImageButton infoButton;
   private ImageView headerIcon;

   /**
    * @param selectedMembers    a list of pre-selected members
    * @param unit               the unit that triggered this fragment
    */
   public static MemberListFragment newInstance(int columnCount, boolean showHeader, TrainingOption unit, int type,
                                                ArrayList<MemberSummary> selectedMembers, boolean singleSelection) {
      MemberListFragment fragment = new MemberListFragment();
      // The selected list is not stored in the arguments, so it is shared with the caller by
      // reference. After a restore, onCreate replaces it with the saved copy.
      fragment.selectedMembers = selectedMembers;

      Bundle args = new Bundle();
      args.putInt("column-count", columnCount);
      args.putInt("type", type);
      args.putBoolean("showHeader", showHeader);
      args.putSerializable("unit", unit);
      args.putBoolean("singleSelection",singleSelection);
      fragment.setArguments(args);
      return fragment;
   } // end newInstance

   @Override
   public void onMemberClick(MemberSummary memberSummary) {
      // A member already in the selection is not added or counted again, but still opens.
      if (!selectedMembers.contains(memberSummary))
         selectedMembers.add(memberSummary);
      callback.onMemberCountChanged(selectedMembers.size());
      callback.onMemberSelected(memberSummary);
   }



   @Override
   public boolean getUserVisibleHint() {
      // Used as a hook to redraw the rows whenever the visibility hint is read; refreshAdapter
      // also reaches a wrapped adapter.
      try {
         if (listView != null && listView.getAdapter() != null)
            refreshAdapter();
      } catch (Exception ex) {
         SchooxUtils.logError(ex);
      } // end try/catch
      return super.getUserVisibleHint();
   }

   public void clearSelection() {
      selectedMembers.clear();
      // Clearing the adapter also clears the members list it shares with this fragment.
      adapter.clear();
   }

   /**
    * Refreshes the displayed member list.
    */
   public void refreshAdapter() {
      if (listView != null && listView.getAdapter() != null) {
         // A list with header or footer views wraps the adapter in a HeaderViewListAdapter, so the
         // direct cast fails and the wrapped adapter is used instead.
         try {
            ((MemberAdapter) listView.getAdapter()).notifyDataSetChanged();
         } catch (Exception ex) {
            ((MemberAdapter) ((HeaderViewListAdapter) listView.getAdapter())
                  .getWrappedAdapter()).notifyDataSetChanged();
         } // end try/catch
      } // end if
   }

   /**
    * Removes this fragment.
    */
   public void removeSelf() {
      try {
         getFragmentManager().beginTransaction().remove(MemberListFragment.this).commit();
      } catch (Exception ex) {
         SchooxUtils.logError(ex);
      } // end try/catch
   } // end removeSelf

   public void appendMembers(ArrayList<MemberSummary> memberSearchItems, boolean hasMore) {
      // Must be called after onCreateView and after setMembers has supplied a non-empty list;
      // otherwise the views or the member list are still null.
      listView.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);
      emptyButton.setVisibility(View.GONE);
      MemberListFragment.this.hasMore = hasMore;
      // Appending to the shared list grows the adapter without rebuilding it, which keeps the
      // scroll position.
      members.addAll(memberSearchItems);
      if (listView != null) {
         listView.onLoadMoreComplete();
      } // end if
      try {
         ((MemberAdapter) listView.getAdapter()).notifyDataSetChanged();
      } catch (Exception ex) {
         ((MemberAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
      } // end try/catch
   } // end appendMembers

   /**
    * Updates the member list.
    */
   public void setMembers(ArrayList<MemberSummary> memberList, boolean hasMore, boolean useSearchHint) {
      progressBar.setVisibility(View.GONE);
      MemberListFragment.this.hasMore = hasMore;
      // The new list replaces the previous one even when empty, so a recreated view shows the
      // empty state and a later load-more page counts its offset from the new size.
      members = memberList;
      if (memberList.size() > 0) {
         if (listView != null) {
            // A new adapter is built for each new list, because the adapter reads the list it was
            // given.
            adapter = new MemberAdapter(getContext(),members, MemberListFragment.this);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
         } // end if
         emptyButton.setVisibility(View.GONE);
      } else {
         listView.setVisibility(View.GONE);
         emptyButton.setVisibility(View.VISIBLE);
         if (!useSearchHint) emptyButton.setText(SchooxUtils.translate("No members found"));
         else emptyButton.setText(SchooxUtils.translate("Select unit or use search to find members"));
      } // end if
   } // end setMembers

   /**
    * Stores the host as the selection listener.
    */
   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      if (context instanceof MemberSelectionListener) {
         callback = (MemberSelectionListener) context;
      } else {
         throw new RuntimeException(context.toString()
               + " must implement OnListFragmentInteractionListener");
      } // end if
   } // end onAttach

   /**
    * Drops the listener reference.
    */
   @Override
   public void onDetach() {
      super.onDetach();
      callback = null;
   } // end onDetach

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (savedInstanceState != null) {
         selectedMembers = (ArrayList<MemberSummary>) savedInstanceState.getSerializable("selected");
      } // end if
      if (getArguments() != null) {
         columnCount = getArguments().getInt("column-count");
      } // end if

   } // end onCreate

   /**
    * The screen shows a progress bar until the member list is known.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(LayoutIds.memberListFragment, container, false);
      headerLayout = rootView.findViewById(ViewIds.header);
      // The unit argument must be present whenever showHeader is true.
      if (getArguments().getBoolean("showHeader")) {
         headerLayout.setVisibility(View.VISIBLE);
         infoButton = rootView.findViewById(ViewIds.headerButton);
         headerTitle = rootView.findViewById(ViewIds.title);
         headerTitle.setTypeface(SchooxUtils.typeface);
         headerTitle.setText(((TrainingOption) getArguments().getSerializable("unit")).getLabel());
         headerIcon = rootView.findViewById(ViewIds.icon);

         // Type 2 shows the job icon; every other type shows the unit icon.
         if(getArguments().getInt("type")==2){
            headerIcon.setImageResource(DrawableIds.jobIcon);
         }
         else{
            headerIcon.setImageResource(DrawableIds.unitIcon);
         }
      } else {
         headerLayout.setVisibility(View.GONE);
      } // end if
      progressBar = rootView.findViewById(ViewIds.progressBar);
      emptyButton = rootView.findViewById(ViewIds.noMembersButton);
      emptyButton.setTypeface(SchooxUtils.typeface);
      emptyButton.setVisibility(View.GONE);

      // The progress bar stays up until data arrives through setMembers, unless members were
      // already loaded before the view was recreated.
      progressBar.setVisibility(View.VISIBLE);
      listView = rootView.findViewById(ViewIds.list);
      listView.setVisibility(View.GONE);

      listView.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
         @Override
         public void onLoadMore() {
            // Members already loaded are passed as the offset for the next page. For example, 20
            // loaded rows asks for the page starting at 20.
            if (hasMore) {
               callback.loadMoreMembers(MemberListFragment.this,
                     (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), members.size());
            } else {
               // Without this call the list would stay in its loading state after it runs out of
               // pages.
               listView.onLoadMoreComplete();
            } // end if
         } // end onLoadMore
      }); // end setListener

      // A null list means data has not arrived yet, so the progress bar is kept. An empty list
      // shows the empty button instead.
      if (members != null && members.size() > 0) {
         adapter = new MemberAdapter(getContext(),members, this);
         listView.setAdapter(adapter);
         listView.setVisibility(View.VISIBLE);
         progressBar.setVisibility(View.GONE);
         emptyButton.setVisibility(View.GONE);
      } else if (members != null && members.size() == 0) {
         progressBar.setVisibility(View.GONE);
         emptyButton.setVisibility(View.VISIBLE);
         listView.setVisibility(View.GONE);
      } // end if
      return rootView;

   } // end onCreateView


   /**
    * Notifies the listener that this list is shown.
    */
   @Override
   public void onResume() {
      super.onResume();
      // The host gets a different callback depending on whether this list belongs to a unit or to
      // a search.
      if (getArguments().getBoolean("showHeader"))
         callback.onMembersResumedWithUnit(MemberListFragment.this, (TrainingOption) getArguments().getSerializable("unit"),
               getArguments().getInt("type"));
      else callback.onMembersResumed(MemberListFragment.this);
   } // end onResume

   /**
    * Saves the selected members.
    */
   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      // Restored in onCreate, so the selections survive recreation even though they are not in the
      // arguments.
      savedInstanceState.putSerializable("selected", selectedMembers);
   } // end onSaveInstanceState

   @Override
   public void onStart() {
      super.onStart();
      if (headerLayout != null) {
         // Listeners are set in onStart, after onCreateView has assigned the views; both the
         // header and the info button request more members.
         headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               SchooxUtils.logDebug("pressed");
               callback.onAddMembersRequested(MemberListFragment.this, getArguments().getInt("type"));
            }
         });
      }
      if (infoButton != null) {
         infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               SchooxUtils.logDebug("pressed");
               callback.onAddMembersRequested(MemberListFragment.this, getArguments().getInt("type"));
            }
         });
      } // end if
   } // end onStart

   public void showLoading() {
      listView.setVisibility(View.GONE);
      emptyButton.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
   } // end showLoading

   /**
    * Specifies how this fragment communicates with the parent activity.
    */
   public interface MemberSelectionListener {
      /**
       * Called when the member list of a unit is shown to the user.
       */
      void onMembersResumedWithUnit(MemberListFragment fragment, TrainingOption trainingOption, int type);

      /**
       * Called when the member list without a header is shown to the user.
       */
      void onMembersResumed(MemberListFragment fragment);

      /**
       * Called when a new member is selected
       */
      void onMemberSelected(MemberSummary memberSummary);

      /**
       * Called with the number of selected members.
       */
      void onMemberCountChanged(int size);

      /**
       * Called when the header is pressed.
       */
      void onAddMembersRequested(MemberListFragment memberListFragment, int type);

      /**
       * Asks for more members to be displayed.
       */
      void loadMoreMembers(MemberListFragment memberListFragment, TrainingOption trainingOption, int type, int members);
   } // end MemberSelectionListener

} // end MemberListFragment
