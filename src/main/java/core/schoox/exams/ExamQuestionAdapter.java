/*
 * Shows the answer choices of one exam question as list rows and records the single choice the
 * user picks. The constructor wraps each item with its original position and may shuffle the rows
 * once. getView binds each row from that wrapped list: it uses the original position to test and
 * store selection, and the displayed position for the row label. Clicking a row's select button
 * replaces the selection in the attempt taken from the review fragment, passes it to the exam
 * activity, redraws the list and shows the submit button. A media button on a row opens either a
 * video dialog or a photo page.
 */
package core.schoox.exams;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.IntroVideoDialog;
import core.schoox.LayoutIds;
import core.schoox.DrawableIds;
import core.schoox.ViewIds;
import core.schoox.quick_tour.PhotoPageFragment;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class ExamQuestionAdapter extends ArrayAdapter<ExamItem> {
   private final AppCompatActivity activity;

   private View.OnClickListener answerClickListener;
   private View.OnClickListener helpClickListener;
   private View.OnClickListener videoClickListener;
   /**
    * Taken once from the fragment's getAttempt() in the constructor; getView reads it to highlight
    * rows and the answer listener writes the selection into it.
    */
   private final TrueFalseResponse attemptState;
   private LayoutInflater inflater;
   /**
    * Rows in display order, each paired with its position in the list passed to the constructor.
    */
   private final ArrayList<IndexedQuestion> items;
   private ExamReviewFragment examFragment;
   /**
    * When false, rows still render and show their selection, but taps on the select buttons are
    * ignored.
    */
   private final boolean selectable;

   public ExamQuestionAdapter(ExamReviewFragment examFragment, AppCompatActivity aActivity, ArrayList<ExamItem> aItems, boolean isSelectable,
                              boolean randomize ) {
      // No objects are handed to the superclass; the row count comes from the getCount override
      // over items.
      super( aActivity, 0 );
      answerClickListener = new View.OnClickListener() {
         @Override
         public void onClick( View view ) {
            if( !selectable ) {
               return;
            }
            AnswerTag answerTag = ( AnswerTag )view.getTag();
            // Single selection: clear previous choices before selecting this one
            attemptState.setSelectedIndices( new ArrayList<Integer>() );
            if( !attemptState.getSelectedIndices().contains( answerTag.answerId ) ) {
               attemptState.insertSelection( answerTag.answerId, 0 );
            }
            // The activity receives the updated attempt, and notifyDataSetChanged rebinds every
            // row so the highlight moves to the new choice.
            examFragment.getExamActivity().setAttempt( attemptState );
            notifyDataSetChanged();
            // The submit button becomes visible and enabled as soon as any choice exists.
            examFragment.getExamActivity().submitButton.setVisibility( View.VISIBLE );
            examFragment.getExamActivity().submitButton.setEnabled( true );
         }
      };

      helpClickListener = new View.OnClickListener() {
         @Override
         public void onClick( View v ) {
            String tag = ( String )v.getTag();
            Fragment fragment = new PhotoPageFragment();
            Bundle args = new Bundle();
            // With a null tag the photo page gets an empty bundle with no "url" key.
            if( tag != null ) {
               args.putString( "url", tag );
            }
            fragment.setArguments( args );
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.add( ViewIds.fragmentContainer, fragment );
            ft.commit();
         }
      };

      videoClickListener = new View.OnClickListener() {
         @Override
         public void onClick( View v ) {
            String tag = ( String )v.getTag();
            IntroVideoDialog introVideo = IntroVideoDialog.newInstance( tag, SchooxUtils.translate( "video" ), true );
            // The current time is used as the fragment tag so that each dialog shown gets its own
            // tag.
            introVideo.show( examFragment.getActivity().getSupportFragmentManager(), String.valueOf( System.currentTimeMillis() ) );
         }
      };

      // Example: for input [A, B, C] the wrappers are (A,0), (B,1), (C,2); after a shuffle to C,
      // A, B, tapping the first row stores index 2.
      items = new ArrayList<IndexedQuestion>();
      for( int i = 0; i < aItems.size(); ++i ) {
         items.add( new IndexedQuestion( aItems.get( i ), i ) );
      }
      if( randomize ) {
         // The shuffle runs once per construction, so the order stays fixed for this adapter's
         // lifetime and differs between constructions.
         long seed = System.nanoTime();
         Collections.shuffle( items, new Random( seed ) );
      }

      activity = aActivity;
      this.examFragment = examFragment;
      this.attemptState = this.examFragment.getAttempt();
      selectable = isSelectable;
   }

   /**
    * No row is ever clickable as a list item; selection works only through each row's select
    * button.
    */
   @Override
   public boolean isEnabled( int position ) {
      return false;
   }

   @Override
   public int getCount() {
      return items.size();
   }

   @Override
   public View getView( int position, View aConvertView, ViewGroup aParent ) {
      // Every item must be a ChoiceOption, or this cast throws ClassCastException.
      ChoiceOption item = ( ChoiceOption )items.get( position ).item;

      View view = aConvertView;
      QuestionViewHolder viewHolder = null;
      // The holder is built only when a view is first inflated; recycled views reuse the holder
      // stored in their tag.
      if( view == null ) {
         if( inflater == null ) {
            inflater = LayoutInflater.from( activity );
         }

         view = inflater.inflate( LayoutIds.examAnswerItem, null );
         viewHolder = new QuestionViewHolder();
         viewHolder.container = ( RelativeLayout )view.findViewById( ViewIds.answerContainer );
         viewHolder.questionText = ( TextView )view.findViewById( ViewIds.answerText );
         viewHolder.questionText.setTypeface( SchooxUtils.typeface );
         viewHolder.numberLabel = ( TextView )view.findViewById( ViewIds.answerNumber );
         viewHolder.numberLabel.setTypeface( SchooxUtils.typeface );
         viewHolder.iconView = ( ImageView )view.findViewById( ViewIds.answerIcon );
         viewHolder.actionButton = ( Button )view.findViewById( ViewIds.mediaButton );
         viewHolder.selectButton = ( Button )view.findViewById( ViewIds.selectButton );
         viewHolder.audioIcon = ( ImageView )view.findViewById( ViewIds.imageIndicator );
         viewHolder.videoIcon = ( ImageView )view.findViewById( ViewIds.videoIndicator );
         view.setTag( viewHolder );
      }
      viewHolder = ( QuestionViewHolder )view.getTag();

      // A fresh tag is made on each bind because a recycled button may now stand for a different
      // answer.
      AnswerTag answer = new AnswerTag();
      boolean isSelected = attemptState != null && attemptState.getSelectedIndices().contains( items.get( position ).index );
      answer.answerId = items.get( position ).index;
      answer.mediaUrl = item.getLabel();

      Button selectButton = viewHolder.selectButton;
      selectButton.setTag( answer );
      selectButton.setOnClickListener( answerClickListener );

      // Both branches set every background, because a recycled view keeps whatever its previous
      // row left.
      if( isSelected ) {
         viewHolder.container.setBackgroundColor( Color.rgb( 0xF7, 0xF7, 0xF8 ) );
         viewHolder.numberLabel.setBackgroundResource( DrawableIds.numberSelectedBackground );
         viewHolder.iconView.setBackgroundResource( DrawableIds.iconSelectedBackground );
      }
      else {
         viewHolder.container.setBackgroundColor( Color.WHITE );
         viewHolder.numberLabel.setBackgroundResource( DrawableIds.numberBackground );
         viewHolder.iconView.setBackgroundResource( DrawableIds.iconBackground );
      }
      SchooxUtils.setHtmlTextLinked( viewHolder.questionText, item.getText() );
      // The label follows the displayed position, so the first row is always labelled for index 0,
      // whatever its original index.
      viewHolder.numberLabel.setText( Activity_ExamView.indexToLabel( position ) );
      if( item.getLabel() != null ) {
         viewHolder.audioIcon.setVisibility( View.VISIBLE );
      }
      else {
         viewHolder.audioIcon.setVisibility( View.GONE );
      }
      if( item.getExplanation() != null ) {
         viewHolder.videoIcon.setVisibility( View.VISIBLE );
      }
      else {
         viewHolder.videoIcon.setVisibility( View.GONE );
      }

      // Video takes precedence over the photo page when both are present
      if( item.getExplanation() != null ) {
         viewHolder.actionButton.setVisibility( View.VISIBLE );
         viewHolder.actionButton.setTag( item.getExplanation() );
         viewHolder.actionButton.setOnClickListener( videoClickListener );
      }
      else if( item.getLabel() != null ) {
         viewHolder.actionButton.setVisibility( View.VISIBLE );
         viewHolder.actionButton.setTag( item.getLabel() );
         viewHolder.actionButton.setOnClickListener( helpClickListener );
      }
      else {
         // Hidden rather than left as it was, so a recycled row cannot keep another answer's media
         // action.
         viewHolder.actionButton.setVisibility( View.GONE );
      }

      return view;
   }

   private class QuestionViewHolder {
      RelativeLayout container;
      TextView questionText;
      ImageView iconView;
      TextView numberLabel;
      Button actionButton;
      Button selectButton;
      ImageView audioIcon;
      ImageView videoIcon;
   }

   protected class AnswerTag {
      int answerId;
      String mediaUrl;
   }

   /**
    * Keeps the original index so selections stay tied to the answer itself and not to its shuffled
    * row.
    */
   private class IndexedQuestion {
      ExamItem item;
      int index;

      IndexedQuestion( ExamItem aItem, int aIndex ) {
         item = aItem;
         index = aIndex;
      }
   }
}
