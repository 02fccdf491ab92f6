/*
 * Shows training options of one type in a linear or grid RecyclerView; type 2 uses job icons and
 * empty text, other types unit ones. When a row is tapped, a header copy of that row slides to the
 * top, and then a MemberListFragment for it is added as a child fragment. showUnits and
 * filterUnits may run before the view exists, in which case onCreateView builds the list from the
 * stored fields. Each child gets the same selected-member list object, so clearMembers empties
 * both sides. collapseCell plays the header animation in reverse and forgets the child.
 */
package core.schoox.skillsTrackRequest.selectMember;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class UnitListFragment extends Fragment implements UnitAdapter.OnUnitClickListener {

   private View rootView;
   private int columnCount = 1;
   private RecyclerView recycler;
   private View headerView;
   /**
    * Y of the tapped cell within the recycler, kept so collapseCell can slide the header back down
    * to it.
    */
   private float previousY;
   /**
    * Member list opened for the tapped unit; while null, collapseCell does nothing.
    */
   private MemberListFragment childFragment;
   /**
    * Adapter position of the tapped cell, hidden during each animation and shown again afterwards.
    */
   private int cellIndex;
   private UnitListListener callback;
   /**
    * Milliseconds used for both header animations and for the delays that follow them.
    */
   private long animDuration = 200;
   private ProgressBar progressBar;
   private Button emptyUnitsButton;
   /**
    * Set by showUnits, possibly before the view exists, and read again by onCreateView.
    */
   private ArrayList<TrainingOption> units;
   private ArrayList<MemberSummary> members;
   /**
    * Read from the arguments and passed through to each child member list.
    */
   private boolean singleSelection;
   private Button emptyJobsButton;

   /**
    * Arguments survive recreation; type picks icons and empty messages and is forwarded to the
    * adapter, the child and the host.
    */
   public static UnitListFragment newInstance(int columnCount, int type, boolean singleSelection) {
      UnitListFragment fragment = new UnitListFragment();
      Bundle args = new Bundle();
      args.putInt("column-count", columnCount);
      args.putInt("type", type);
      args.putBoolean("singleSelection", singleSelection);
      fragment.setArguments(args);
      return fragment;
   } // end newInstance

   @Override
   public void onUnitClick(final TrainingOption selectedUnit, final int unitType, final int position) {
      SchooxUtils.logDebug("recycler starts at:" + recycler.getY());
      cellIndex = position;
      View cell = recycler.getLayoutManager().findViewByPosition(position);
      // The tapped cell is hidden so the header copy appears to lift out of the list.
      cell.setVisibility(View.GONE);
      float x = cell.getX();
      float y = cell.getY();
      SchooxUtils.logDebug("cell at:" + x + "," + y);
      // A copy of the row as a header, inflated without a parent and then added to the recycler's
      // parent full-width, 40 dp tall and aligned to the top.
      View zoomView = LayoutInflater.from(getContext()).inflate(LayoutIds.unitHeader, null);
      ImageView icon = zoomView.findViewById(ViewIds.icon);
      if(getArguments().getInt("type")==2){
         icon.setImageResource(DrawableIds.jobIcon);
      }
      else{
         icon.setImageResource(DrawableIds.unitIcon);

      }
      TextView title = zoomView.findViewById(ViewIds.title);
      title.setTypeface(SchooxUtils.typeface);
      title.setText(selectedUnit.getLabel());
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, SchooxUtils.dpToPxForContext(getContext(), 40));
      params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      ((ViewGroup) recycler.getParent()).addView(zoomView, params);
      // Saved so collapseCell can move the header back to where the cell was.
      previousY = y;
      AnimationSet animSet = new AnimationSet(true);

      // X stays put. Y starts at the cell's absolute Y, and since the header has not been laid out
      // yet its getY() is 0, so it ends at the parent's top; for example, a cell at y=240 slides
      // from 240 px up to 0.
      TranslateAnimation translateAnim = new TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.ABSOLUTE, y,
            Animation.RELATIVE_TO_PARENT, zoomView.getY()
      ); // end TranslateAnimation
      translateAnim.setDuration(animDuration);
      // Fill-after keeps the header at the end of the move and at full opacity once the animation
      // stops.
      translateAnim.setFillAfter(true);
      SchooxUtils.logDebug("x:" + zoomView.getX() + "y:" + zoomView.getX());
      SchooxUtils.logDebug("width:" + zoomView.getWidth() + "height:" + zoomView.getHeight());
      animSet.addAnimation(translateAnim);
      // Fades the header in from 30% to full opacity while it moves.
      AlphaAnimation alphaAnim = new AlphaAnimation(0.3f, 1.0f);
      alphaAnim.setDuration(animDuration);
      alphaAnim.setFillAfter(true);
      animSet.addAnimation(alphaAnim);
      zoomView.startAnimation(animSet);
      // The child list opens only once the move has finished, using the animation's own duration
      // as the delay.
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            // Nothing to open once the user has left the screen.
            if (!isAdded()) {
               return;
            }
            // Looked up again by index; a null result means that position has no attached view,
            // and nothing is shown.
            View tappedCell = recycler.getLayoutManager().findViewByPosition(cellIndex);
            if (tappedCell != null) {
               tappedCell.setVisibility(View.VISIBLE);
            }
            // Types 2 and 1 open the member list the same way and differ only in back-stack name;
            // any other type opens nothing.
            if (unitType == 2) {
               FragmentTransaction tr = getChildFragmentManager().beginTransaction();
               // The child gets this fragment's members list as its pre-selected list, so
               // selections made there land in this same list.
               childFragment = MemberListFragment
                     .newInstance(1, true, selectedUnit, getArguments().getInt("type"), members, singleSelection);
               // On the back stack, so a back press pops the child list.
               tr.addToBackStack("jobsBack");
               tr.add(ViewIds.memberListContainer, childFragment);
               tr.commit();
               // The host is told right after commit; commit runs asynchronously, so the child may
               // not be attached yet.
               callback.onUnitChosen(selectedUnit, getArguments().getInt("type"),childFragment);
            } else if (unitType == 1) {
               FragmentTransaction tr = getChildFragmentManager().beginTransaction();
               childFragment = MemberListFragment
                     .newInstance(1, true, selectedUnit, getArguments().getInt("type"), members, singleSelection);
               tr.addToBackStack("unitsBack");
               tr.add(ViewIds.memberListContainer, childFragment);
               tr.commit();
               callback.onUnitChosen(selectedUnit, getArguments().getInt("type"),childFragment);
            } // end if
         } // end run
      }, translateAnim.getDuration()); // end new Handler
   }

   /**
    * Empties the shared members list; the child's clearSelection clears that same list again along
    * with its adapter rows.
    */
   public void clearMembers() {
      members.clear();
      if(childFragment!=null){
         childFragment.clearSelection();
      }
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // The host context must implement UnitListListener, or attaching fails with a
      // RuntimeException.
      if (context instanceof UnitListListener) {
         callback = (UnitListListener) context;
      } else {
         throw new RuntimeException(context.toString()
               + " must implement OnListFragmentInteractionListener");
      } // end if
   } // end onAttach

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getArguments() != null) {
         columnCount = getArguments().getInt("column-count");
         // Defaults to false when the argument is absent.
         singleSelection = getArguments().getBoolean("singleSelection", false);
      } // end if
   } // end onCreate

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      rootView = inflater.inflate(LayoutIds.unitListFragment, container, false);
      headerView = rootView.findViewById(ViewIds.unitsHeader);
      progressBar = rootView.findViewById(ViewIds.progressBar);
      emptyUnitsButton = rootView.findViewById(ViewIds.noUnitsButton);
      emptyUnitsButton.setTypeface(SchooxUtils.typeface);
      emptyJobsButton = rootView.findViewById(ViewIds.noJobsButton);
      emptyJobsButton.setTypeface(SchooxUtils.typeface);

      progressBar.setVisibility(View.GONE);
      emptyUnitsButton.setVisibility(View.GONE);
      emptyJobsButton.setVisibility(View.GONE);
      recycler = rootView.findViewById(ViewIds.list);
      // A column count of 1 or less, including 0 from a missing argument, gives a single-column
      // list; larger values give a grid with that many columns.
      if (columnCount <= 1) {
         recycler.setLayoutManager(new LinearLayoutManager(getContext()));
      } else {
         recycler.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
      } // end if

      // Units delivered before the view existed are shown now; while units is null, the list stays
      // empty with the progress bar and both empty buttons hidden until showUnits runs.
      if (units != null && units.size() > 0) {
         progressBar.setVisibility(View.GONE);
            recycler.setAdapter(new UnitAdapter(units, this, getArguments().getInt("type")));         } else if (units != null && units.size() == 0) {
         progressBar.setVisibility(View.GONE);
         recycler.setVisibility(View.GONE);
         if (getArguments().getInt("type") == 2) {
            emptyJobsButton.setVisibility(View.VISIBLE);
         }else{
            emptyUnitsButton.setVisibility(View.VISIBLE);
         } // end if
      } // end if
      return rootView;
   } // end onCreateView

   @Override
   public void onDetach() {
      super.onDetach();
      // Released on detach; onAttach sets it again on the next attach.
      callback = null;
   } // end onDetach

   @Override
   public void onResume() {
      super.onResume();
      // Tells the host, each time this list becomes active, which type it shows.
      callback.onUnitListResumed(UnitListFragment.this,getArguments().getInt("type"));
   } // end onResume

   /**
    * Reverses the animation that moved the chosen cell into the header.
    */
   public void collapseCell() {
      // Acts only while a child member list is open.
      if (childFragment != null) {
         try {
            // Keeps the tapped cell hidden during the reverse move; if no view is attached at that
            // position the exception is ignored.
            recycler.getLayoutManager().findViewByPosition(cellIndex).setVisibility(View.GONE);
         }catch(Exception ignored){}
         // The header copy is looked up by id within this fragment's view tree.
         final View zoomView = rootView.findViewById(ViewIds.header);
         SchooxUtils.logDebug("previous:" + previousY);
         AnimationSet animSet = new AnimationSet(true);

         // X stays at the header's current X, while Y runs from the parent's top back to the saved
         // cell Y, for example 0 to 240 px; the alpha below fades from full to 30%.
         TranslateAnimation translateAnim = new TranslateAnimation(
               Animation.ABSOLUTE, zoomView.getX(),
               Animation.ABSOLUTE, zoomView.getX(),
               Animation.RELATIVE_TO_PARENT, 0.0f,
               Animation.ABSOLUTE, previousY
         ); // end TranslateAnimation
         translateAnim.setFillBefore(true);
         translateAnim.setDuration(animDuration);
         translateAnim.setFillAfter(true);
         animSet.addAnimation(translateAnim);
         AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.3f);
         alphaAnim.setDuration(animDuration);
         alphaAnim.setFillAfter(true);
         animSet.addAnimation(alphaAnim);
         zoomView.startAnimation(animSet);
         // After the same duration the cell reappears and the header copy is removed from the
         // recycler's parent.
         new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               View cell = recycler.getLayoutManager().findViewByPosition(cellIndex);
               if (cell != null) {
                  cell.setVisibility(View.VISIBLE);
               }
               ((ViewGroup) recycler.getParent()).removeView(rootView.findViewById(ViewIds.header));
            } // end run
         }, animDuration); // end handler

         // Cleared at once, before the delayed removal runs, so a repeated call during the
         // animation does nothing.
         childFragment = null;
      } // end if
   } // end collapseCell

   /**
    * Both lists are stored before the null check so a later onCreateView can use them.
    */
   public void showUnits(ArrayList<TrainingOption> trainingOptions, ArrayList<MemberSummary> filteredMembers, boolean useSearchHint) {
      units = trainingOptions;
      members = filteredMembers;
      // A null progress bar means the view has not been created yet, so nothing is drawn now.
      if (progressBar == null) {
         return;
      }
      progressBar.setVisibility(View.GONE);
      // Both buttons get their text whatever the type; only one of them is made visible below.
      if (useSearchHint) {
         emptyJobsButton.setText(SchooxUtils.translate("Select unit or use search to find members"));
         emptyUnitsButton.setText(SchooxUtils.translate("Select unit or use search to find members"));
      } else {
         emptyJobsButton.setText(SchooxUtils.translate("No jobs found"));
         emptyUnitsButton.setText(SchooxUtils.translate("No units found"));
      } // end if
      // A new adapter is set on every call, replacing the rows shown before.
      if (recycler != null && trainingOptions.size() > 0) {
            emptyJobsButton.setVisibility(View.GONE);
         emptyUnitsButton.setVisibility(View.GONE);
         recycler.setVisibility(View.VISIBLE);
            recycler.setAdapter(new UnitAdapter(units, this, getArguments().getInt("type")));
               } else if (recycler!=null && trainingOptions.size() == 0) {
         recycler.setVisibility(View.GONE);
         if (getArguments().getInt("type") == 2) {
            emptyJobsButton.setVisibility(View.VISIBLE);
         }else{
            emptyUnitsButton.setVisibility(View.VISIBLE);
         }
         // end if
      } // end if
   } // end showUnits

   /**
    * Filters units and shows the filtered list.
    *
    * @param filteredMembers the list of members
    * @param query           the user's search
    */
   public void filterUnits(ArrayList<TrainingOption> units, ArrayList<MemberSummary> filteredMembers, String query,
                           boolean useSearchHint) {

      ArrayList<TrainingOption> filteredUnits= new ArrayList<>();
      // Matching is a case-insensitive substring test on trimmed labels, and a blank query matches
      // every unit; for example, "sal" keeps "Sales Floor" but drops "Kitchen".
      query = query.trim().toLowerCase();
      for(TrainingOption unit : units){
         if(unit.getLabel().trim().toLowerCase().contains(query)){
            filteredUnits.add(unit);
         }
      }

      // The filtered list becomes the stored units, so a recreated view shows the filtered result
      // rather than the full list.
      showUnits(filteredUnits, filteredMembers, useSearchHint);
   } // end filterUnits

   /**
    * Shows a progress bar while the units are loaded.
    */
   public void showUnitsLoading() {
      // Before onCreateView the recycler is null and the first step throws; the catch makes that
      // call a no-op.
      try {
         recycler.setVisibility(View.GONE);
         progressBar.setVisibility(View.VISIBLE);
         emptyUnitsButton.setVisibility(View.GONE);
         emptyJobsButton.setVisibility(View.GONE);
      } catch (Exception ignored) {
      } // end try/catch
   } // end showUnitsLoading

   /**
    * Use this interface to transfer control to the activity that creates this fragment.
    */
   public interface UnitListListener {

      /**
       * Use this to open the member list for the chosen unit.
       *
       * @param selectedUnit the unit who has been selected
       */
      void onUnitChosen(TrainingOption selectedUnit, int type, MemberListFragment memberListFragment);

      /**
       * It lets the activity know that the user is in this screen.
       */
      void onUnitListResumed(UnitListFragment unitListFragment, int type);

   } // end UnitListListener

} // end UnitListFragment
