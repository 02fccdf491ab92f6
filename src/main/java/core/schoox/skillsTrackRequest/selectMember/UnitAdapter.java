/*
 * Binds a list of training options into a RecyclerView, one title per row, and reports a tapped
 * row to the listener. The report carries the type fixed at construction and the position the row
 * was bound at. The list is held by reference, so its size and items are read live on each bind
 * and count.
 */
package core.schoox.skillsTrackRequest.selectMember;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingOption;

import java.util.ArrayList;

public class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.UnitViewHolder> {

   private final ArrayList<TrainingOption> units;
   private OnUnitClickListener listener;
   private final int unitType;

   public UnitAdapter(ArrayList<TrainingOption> items, OnUnitClickListener listener, int unitType) {
      units = items;
      this.unitType = unitType;
      this.listener = listener;
   } // end constructor

   @Override
   public UnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
            .inflate(LayoutIds.unitItem, parent, false);
      return new UnitViewHolder(view);
   } // end onCreateViewHolder

   @Override
   public void onBindViewHolder(final UnitViewHolder holder, final int position) {
      // The holder records its bound position, and the click handler fetches the unit through it.
      holder.position = position;
      holder.titleText.setText(units.get(position).getLabel());
      holder.rootView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // With a null listener, taps do nothing.
            if (listener!=null) {
               // The second argument is always the constructor's type, so every row reports the
               // same type.
               listener.onUnitClick(units.get(holder.position), unitType, position);
            }
         } // end onClick
      }); // end OnClickListener

   } // end onBindViewHolder

   @Override
   public int getItemCount() {
      return units.size();
   } // end getItemCount

   public class UnitViewHolder extends RecyclerView.ViewHolder {
      public final View rootView;
      public final TextView titleText;
      /**
       * Set on each bind; stays 0 until the holder is first bound.
       */
      public int position;


      public UnitViewHolder(View view) {
         super(view);
         rootView = view;
         titleText = (TextView) view.findViewById(ViewIds.title);
      } // end constructor

      @Override
      public String toString() {
         return super.toString() + " '" + titleText.getText() + "'";
      } // end toString

   } // end UnitViewHolder

   public interface OnUnitClickListener{
      void onUnitClick(TrainingOption selectedUnit, int i, int position);
   }

} // end UnitAdapter
