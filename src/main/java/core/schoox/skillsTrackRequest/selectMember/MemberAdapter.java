/*
 * Turns a list of member summaries into list-view rows that each show full name, completion
 * status, due status and an avatar, and passes a row tap to the listener given at construction.
 * getView inflates a row only when no recycled view is passed. It caches that row's child views in
 * a MemberViewHolder stored as the view's tag, then rebinds every field from the item at the
 * position. Counts and items are read from the list given to the constructor, so rows added to
 * that list appear after notifyDataSetChanged.
 */
package core.schoox.skillsTrackRequest.selectMember;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class MemberAdapter extends ArrayAdapter<MemberSummary> {
   /**
    * The same list handed to the superclass; getCount and getView read it directly.
    */
   private ArrayList<MemberSummary> items;
 private OnMemberClickListener listener;

   /**
    * Every row uses the one member layout, so there is a single view type, numbered 0.
    */
   @Override
   public int getItemViewType(int pos) {
      return 0;
   } // end getItemViewType

   @Override
   public int getViewTypeCount() {
      return 1;
   } // end getViewTypeCount

   /**
    * Holds a row's child views so a recycled row skips the findViewById lookups.
    */
   public class MemberViewHolder {
      TextView nameText, statusText, dueText;
      ImageView avatar;
      View rootView;
   } // end MemberViewHolder

   /**
    * Size comes straight from the held list; an empty list yields no rows.
    */
   @Override
   public int getCount() {
      return items.size();
   }

   /**
    * Resource id 0 goes to the superclass because getView inflates its own layout and never uses a
    * default row.
    */
   public MemberAdapter(Context context, ArrayList<MemberSummary> items, OnMemberClickListener listener) {
      super(context, 0, items);
      this.items = items;
      this.listener = listener;
   } // end constructor

   /**
    * This method displays a row for each member.
    */
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      final MemberSummary member;
      Context context = getContext();
      MemberViewHolder holder;
      // Check if an existing view is being reused, otherwise inflate the view
      if (convertView == null) {
         // Inflated with a null parent, so the layout parameters of the row's root are not
         // resolved against the list.
         convertView = LayoutInflater.from(context).inflate(LayoutIds.memberItem, null);
         holder = new MemberViewHolder();
         holder.rootView = convertView;
         holder.avatar = convertView.findViewById(ViewIds.memberImage);
         holder.nameText = convertView.findViewById(ViewIds.memberName);
         holder.nameText.setTypeface(SchooxUtils.typeface);
         holder.statusText = convertView.findViewById(ViewIds.completionStatus);
         holder.statusText.setTypeface(SchooxUtils.typeface);
         holder.dueText = convertView.findViewById(ViewIds.dueStatus);
         holder.dueText.setTypeface(SchooxUtils.typeface);
         // Stored as the tag so the else branch can recover the holder when this view comes back
         // as convertView.
         convertView.setTag(holder);
      } else {
         holder = (MemberViewHolder) convertView.getTag();
      } // end if
      member = items.get(position);

      // For example, name "Ann" and surname "Lee" display as "Ann Lee".
      holder.nameText.setText(member.getName() + " " + member.getSurname());
      // Status 1 means complete and any other value shows incomplete; both branches set text,
      // colour and icon, so a recycled row keeps nothing from its previous member.
      if (member.getStatus() == 1) {
         holder.statusText.setText(SchooxUtils.translate("Complete"));
         holder.statusText.setTextColor(ContextCompat.getColor(context, ColorIds.statusComplete));
         holder.statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.completeIcon, 0, 0, 0);
      } else {
         holder.statusText.setText(SchooxUtils.translate("Incomplete"));
         holder.statusText.setTextColor(ContextCompat.getColor(context, ColorIds.statusPending));
         holder.statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.incompleteIcon, 0,
               0, 0);
      } // end if

      // Due 0 shows on time in the complete colour; any non-zero value shows pending.
      if (member.getDue() == 0) {
         holder.dueText.setText(SchooxUtils.translate("On time"));
         holder.dueText.setTextColor(ContextCompat.getColor(context, ColorIds.statusComplete));
         holder.dueText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.onTimeIcon, 0, 0, 0);
      } else {
         holder.dueText.setText(SchooxUtils.translate("Pending"));
         holder.dueText.setTextColor(ContextCompat.getColor(context, ColorIds.statusPending));
         holder.dueText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.pendingIcon, 0, 0, 0);
      } // end if

      // The placeholder shows while the photo loads and also stands in when loading fails.
      Picasso.get().load(member.getPhoto())
            .placeholder(DrawableIds.avatarPlaceholder).error(DrawableIds.avatarPlaceholder).into(holder.avatar);
      // A new listener is set on every bind so a tap reports the member at this position, not the
      // one the recycled row showed before.
      holder.rootView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            listener.onMemberClick(member );
         } // end onClick
      }); // end onClickListener

      return convertView;
   } // end getView

   public interface OnMemberClickListener{
      void onMemberClick(MemberSummary memberSummary);
   }
} // end MemberAdapter
