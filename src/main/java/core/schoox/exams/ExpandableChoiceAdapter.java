/*
 * Drives a matching question in an ExpandableListView: each group is one MediaOption's title,
 * labelled A, B, C and so on, and every group lists the same children, the options' descriptions
 * in one shuffled order numbered from 1. The fragment's attempt holds, for each group position,
 * the original index of the chosen option or -1. Group rows show the display number of the chosen
 * child, and child rows show the letter of the first group that chose them. Views are inflated
 * anew on each call, choosing a plain, matched or (for groups) expanded layout from that state.
 * onGroupExpanded keeps a single group open and records it in selectedGroup, which getGroupType
 * reads.
 */
package core.schoox.exams;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import core.schoox.IntroVideoDialog;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.quick_tour.PhotoPageFragment;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class ExpandableChoiceAdapter extends BaseExpandableListAdapter implements ExpandableListAdapter {

    private final ExpandableChoiceAdapter self;
    /**
     * Each ExamItem is cast to MediaOption in the constructor, so the input list must hold only
     * MediaOption instances; positions here match groupTitles and group positions.
     */
    private ArrayList<MediaOption> items = null;
    /**
     * Every option's description paired with its original index; the order here is the display
     * order of the children in every group.
     */
    private ArrayList<ShuffledOption> shuffledOptions = new ArrayList<>();
    private ArrayList<String> groupTitles = new ArrayList<>();
    private ExamQuestionListFragment fragment = null;
    private ExpandableListView listView;
    /**
     * Starts at 0 by field default, so group 0 counts as selected until the first expand or
     * collapse; -1 after a collapse means none.
     */
    private int selectedGroup;

    public ExpandableChoiceAdapter(Context context, ExamQuestionListFragment fragment, ArrayList<ExamItem> items, ExpandableListView listView) {
        this.listView = listView;
        this.fragment = fragment;
        this.items = new ArrayList<MediaOption>();
        for (ExamItem item : items) {
            this.items.add((MediaOption) item);
        }
        // Both lists are filled in input order, so groupTitles and items share positions and each
        // optionIndex equals the item's position in items.
        for (int i = 0; i < items.size(); i++) {
            MediaOption item = (MediaOption) items.get(i);
            shuffledOptions.add(new ShuffledOption(item.getDescription(), i));
            groupTitles.add(item.getTitle());
        }
        // The shuffle always runs with a clock seed, so a rebuilt adapter usually shows a
        // different child order.
        long seed = System.nanoTime();
        Collections.shuffle(shuffledOptions, new Random(seed));
        this.self = this;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // getChildrenCount equals items.size(), so every child position the list asks about passes
        // this test.
        return childPosition != items.size();
    }

    public boolean isGroupSelected(int groupPosition) {
        return selectedGroup == groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The group position is ignored because all groups share one child list.
        return shuffledOptions.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id joins the decimal digits of both positions, e.g. group 3 and child 7 give 37.
        return Long.parseLong(Integer.toString(groupPosition) + Integer.toString(childPosition));
    }

    /**
     * Returns 0 with no attempt and 1 with one; 2 comes only for a position equal to the option
     * count, one past the last real child.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        if (childPosition == shuffledOptions.size()) {
            return 2;
        }
        TrueFalseResponse attempt = fragment.getAttempt();
        if (attempt == null) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getChildTypeCount() {
        // Must exceed the largest type getChildType returns, which is 2.
        return 3;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder;
        TrueFalseResponse attempt = fragment.getAttempt();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // convertView is not reused; a fresh layout is inflated on each call, so the holder is new
        // too.
        holder = new ChildViewHolder();
        int selectedOption = shuffledOptions.get(childPosition).optionIndex;
        // A child counts as matched when any group's selection equals its original index;
        // otherwise the plain layout is used.
        if (attempt == null || attempt.getSelectedIndices() == null || !attempt.getSelectedIndices().contains(selectedOption)) {
            convertView = inflater.inflate(LayoutIds.matching_child, parent, false);
            holder.numberView = (TextView) convertView.findViewById(ViewIds.option_text);
            holder.indexView = (TextView) convertView.findViewById(ViewIds.option_number);
        } else {
            convertView = inflater.inflate(LayoutIds.matching_child_matched, parent, false);
            holder.numberView = (TextView) convertView.findViewById(ViewIds.matched_option_text);
            holder.indexView = (TextView) convertView.findViewById(ViewIds.matched_option_number);
            holder.letterView = (TextView) convertView.findViewById(ViewIds.match_value);
            holder.matchLabel = (TextView) convertView.findViewById(ViewIds.match_status);
            holder.matchLabel.setTypeface(SchooxUtils.typeface);
            holder.matchLabel.setText(SchooxUtils.translate("Matched with answer"));
        }
        holder.optionIndex = shuffledOptions.get(childPosition).optionIndex;
        // indexOf finds the first group that chose this option, e.g. selected indices [2, -1, 0]
        // give place 2 for the option with original index 0, shown as letter C.
        int place = (attempt == null || attempt.getSelectedIndices() == null) ? -1 : attempt.getSelectedIndices().indexOf(selectedOption);
        String letter = "";
        if (place != -1) {
            letter = Character.toString(indexToLetter(place));
        }
        holder.indexView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        // Children are numbered by display position from 1, the same number a matched group row
        // shows.
        holder.indexView.setText(Integer.toString(childPosition + 1) + ".");
        try {
            holder.letterView.setText(letter);
        } catch (NullPointerException me) {
            // the letter view exists only in the matched layout
        }
        SchooxUtils.setHtmlTextOptional(holder.numberView, shuffledOptions.get(childPosition).text, false);
        // The top divider appears only on the first child and the bottom divider only on the last.
        View topLine = (View) convertView.findViewById(ViewIds.top_divider);
        if (childPosition == 0) {
            topLine.setVisibility(View.VISIBLE);
        } else {
            topLine.setVisibility(View.GONE);
        }
        View bottomLine = (View) convertView.findViewById(ViewIds.bottom_divider);
        if (isLastChild) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.GONE);
        }
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return shuffledOptions.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are just positions, which the true returned by hasStableIds relies on.
        return groupPosition;
    }

    /**
     * Returns 0 with no attempt, 2 for the group in selectedGroup and 1 for the rest;
     * getGroupTypeCount must stay above 2.
     */
    @Override
    public int getGroupType(int groupPosition) {
        TrueFalseResponse attempt = fragment.getAttempt();
        if (attempt == null) {
            return 0;
        }
        if (isGroupSelected(groupPosition)) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getGroupTypeCount() {
        return 3;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        TrueFalseResponse attempt = fragment.getAttempt();
        holder = new GroupViewHolder();

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // An expanded group always uses the expanded layout, whether matched or not, and its
        // status asks which number matches.
        if (isExpanded) {
            convertView = inflater.inflate(LayoutIds.matching_group_expanded, parent, false);
            holder.numberView = (TextView) convertView.findViewById(ViewIds.question_text);
            holder.choiceView = (TextView) convertView.findViewById(ViewIds.question_letter);
            holder.matchView = (TextView) convertView.findViewById(ViewIds.expanded_question_letter);
            holder.imageButton = (Button) convertView.findViewById(ViewIds.row_button);
            holder.videoButton = (Button) convertView.findViewById(ViewIds.media_button);
            holder.imageButton.setTag(groupPosition);
            holder.imageButton.setOnClickListener(toggleListener);
            holder.videoButton.setOnClickListener(urlClickListener);
            holder.matchIcon = (ImageView) convertView.findViewById(ViewIds.image_icon);
            holder.otherIcon = (ImageView) convertView.findViewById(ViewIds.video_icon);
            holder.statusView = (TextView) convertView.findViewById(ViewIds.match_status);
            holder.statusView.setText(SchooxUtils.translate("Which number matches"));
        } else {
            // The unmatched layout is used when there is no attempt or selection list, the list is
            // no longer than this group's position, or the entry is -1.
            if (attempt == null || attempt.getSelectedIndices() == null || groupPosition >= attempt.getSelectedIndices().size() || attempt.getSelectedIndices().get(groupPosition) == -1) {
                convertView = inflater.inflate(LayoutIds.matching_group, parent, false);
                holder.numberView = (TextView) convertView.findViewById(ViewIds.question_text);
                holder.choiceView = (TextView) convertView.findViewById(ViewIds.question_letter);
                holder.imageButton = (Button) convertView.findViewById(ViewIds.row_button);
                holder.videoButton = (Button) convertView.findViewById(ViewIds.media_button);
                holder.imageButton.setTag(groupPosition);
                holder.imageButton.setOnClickListener(toggleListener);
                holder.matchIcon = (ImageView) convertView.findViewById(ViewIds.image_icon);
                holder.videoButton.setOnClickListener(urlClickListener);
                holder.statusView = (TextView) convertView.findViewById(ViewIds.match_status);
                holder.statusView.setText(SchooxUtils.translate("Not yet matched"));
                holder.otherIcon = (ImageView) convertView.findViewById(ViewIds.video_icon);
            } else {
                convertView = inflater.inflate(LayoutIds.matching_group_matched, parent, false);
                holder.numberView = (TextView) convertView.findViewById(ViewIds.question_text);
                holder.choiceView = (TextView) convertView.findViewById(ViewIds.question_letter);
                holder.letterView = (TextView) convertView.findViewById(ViewIds.match_value);
                holder.imageButton = (Button) convertView.findViewById(ViewIds.row_button);
                holder.videoButton = (Button) convertView.findViewById(ViewIds.media_button);
                holder.imageButton.setTag(groupPosition);
                holder.imageButton.setOnClickListener(toggleListener);
                holder.matchIcon = (ImageView) convertView.findViewById(ViewIds.image_icon);
                holder.videoButton.setOnClickListener(urlClickListener);
                holder.statusView = (TextView) convertView.findViewById(ViewIds.match_status);
                holder.statusView.setText(SchooxUtils.translate("Matched with choice"));
                holder.otherIcon = (ImageView) convertView.findViewById(ViewIds.video_icon);

                // Finds where the chosen option sits in the shuffled display order, e.g. display
                // order of original indices [1, 2, 0] with this group's selection 2 gives
                // selectedChoice 1, shown as "2" to match the child numbering.
                int selectedChoice = -1;
                for (int i = 0; i < shuffledOptions.size(); i++) {
                    if (shuffledOptions.get(i).optionIndex == attempt.getSelectedIndices().get(groupPosition))
                        selectedChoice = i;
                }
                if (attempt.getSelectedIndices().size() > groupPosition) {
                    holder.letterView.setText(Integer.toString(selectedChoice + 1));
                } else {
                    holder.letterView.setText(-1);
                }

                holder.answerView = (TextView) convertView.findViewById(ViewIds.matched_answer_text);
                // The matched answer's text comes from the same shuffled entry, so it agrees with
                // the number shown.
                String html = shuffledOptions.get(selectedChoice).text;
                SchooxUtils.setHtmlTextOptional(holder.answerView, html, false);
            }
        }
        // The title is set for every layout from groupTitles, which shares positions with items.
        SchooxUtils.setHtmlTextOptional(holder.numberView, groupTitles.get(groupPosition), false);
        if (items.get(groupPosition).getVideoUrl() == null) {
            holder.matchIcon.setVisibility(View.GONE);
        } else {
            holder.matchIcon.setVisibility(View.VISIBLE);
        }
        // The other icon appears only for an image URL of two or more characters, while the media
        // button below appears for any non-null image URL.
        if (items.get(groupPosition).getImageUrl() == null || items.get(groupPosition).getImageUrl().length() < 2) {
            holder.otherIcon.setVisibility(View.GONE);
        } else {
            holder.otherIcon.setVisibility(View.VISIBLE);
        }
        // This branch replaces the videoButton listener set in each layout above; an image URL
        // takes precedence over a video URL, and with neither the button is hidden and its
        // listener cleared.
        if (items.get(groupPosition).getImageUrl() != null) {
            holder.videoButton.setVisibility(View.VISIBLE);
            holder.videoButton.setTag(items.get(groupPosition).getImageUrl());
            holder.videoButton.setOnClickListener(videoClickListener);
        } else if (items.get(groupPosition).getVideoUrl() != null) {
            holder.videoButton.setVisibility(View.VISIBLE);
            holder.videoButton.setTag(items.get(groupPosition).getVideoUrl());
            holder.videoButton.setOnClickListener(urlClickListener);
        } else {
            holder.videoButton.setVisibility(View.GONE);
            holder.videoButton.setOnClickListener(null);
        }
        // The group letter comes from the group position, e.g. position 2 shows C.
        holder.choiceView.setText(Character.toString(indexToLetter(groupPosition)));
        try {
            holder.matchView.setText(Character.toString(indexToLetter(groupPosition)));
        } catch (NullPointerException me) {
            // the match view exists only in the expanded layout
        }
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * An option's description with its index in the constructor's list; that index stays the key
     * into the attempt's selections after shuffling.
     */
    private class ShuffledOption {
        private String text;
        private int optionIndex;

        ShuffledOption(String text, int option_index) {
            this.text = text;
            this.optionIndex = option_index;
        }
    }

    /**
     * Views of one group row; which fields are set depends on the layout, e.g. letterView and
     * answerView only in the matched layout and matchView only in the expanded one.
     */
    static class GroupViewHolder {
        protected TextView choiceView;
        protected TextView numberView;
        protected TextView letterView;
        protected TextView matchView;
        protected Button imageButton;
        protected Button videoButton;
        protected TextView statusView;
        protected ImageView matchIcon;
        protected ImageView otherIcon;
        public TextView answerView;    // text of the matched answer
    }

    /**
     * letterView and matchLabel are set only in the matched child layout; optionIndex holds the
     * child's original option index.
     */
    public static class ChildViewHolder {
        protected TextView indexView;
        public TextView numberView;
        protected int optionIndex;
        protected TextView letterView;
        protected TextView matchLabel;
    }

    private View.OnClickListener toggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The tag is the group position stored when the group view was built.
            int buttonId = (Integer) v.getTag();

            if (listView.isGroupExpanded(buttonId)) {
                listView.collapseGroup(buttonId);
                self.notifyDataSetChanged();
            } else {
                // After expanding, the list selection moves to that group.
                listView.expandGroup(buttonId);
                self.notifyDataSetChanged();
                listView.setSelectedGroup(buttonId);
            }


        }
    };
    private View.OnClickListener urlClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens a photo page with the tag as "url", added over the container's content without
            // a back-stack entry; a null tag leaves the argument out.
            String urlString = (String) v.getTag();
            Fragment frag = new PhotoPageFragment();
            Bundle b = new Bundle();
            if (urlString != null) {
                b.putString("url", urlString);
            }
            frag.setArguments(b);

            androidx.fragment.app.FragmentTransaction trans = fragment.getActivity().getSupportFragmentManager().beginTransaction();
            trans.add(ViewIds.fragment_container, frag);
            trans.commit();

        }
    };
    private View.OnClickListener videoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the URL stored by getGroupView; the current time keeps each dialog's
            // fragment tag distinct.
            IntroVideoDialog.newInstance((String) v.getTag(), SchooxUtils.translate("video"), true)
                    .show(fragment.getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));


        }
    };

    /**
     * Maps 0 through 25 to A through Z; any other value, negatives included, gives A, so a 27th
     * group would also show A.
     */
    protected static char indexToLetter(int index) {
        switch (index) {
            case 0:
                return 'A';
            case 1:
                return 'B';
            case 2:
                return 'C';
            case 3:
                return 'D';
            case 4:
                return 'E';
            case 5:
                return 'F';
            case 6:
                return 'G';
            case 7:
                return 'H';
            case 8:
                return 'I';
            case 9:
                return 'J';
            case 10:
                return 'K';
            case 11:
                return 'L';
            case 12:
                return 'M';
            case 13:
                return 'N';
            case 14:
                return 'O';
            case 15:
                return 'P';
            case 16:
                return 'Q';
            case 17:
                return 'R';
            case 18:
                return 'S';
            case 19:
                return 'T';
            case 20:
                return 'U';
            case 21:
                return 'V';
            case 22:
                return 'W';
            case 23:
                return 'X';
            case 24:
                return 'Y';
            case 25:
                return 'Z';
            default:
                return 'A';
        }
    }

    /**
     * Collapses every other group, then records this one in selectedGroup so getGroupType reports
     * it as type 2.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        // keep only one group expanded at a time
        for (int i = 0; i < getGroupCount(); i++) {
            if (i != groupPosition) {
                listView.collapseGroup(i);
            }
        }
        selectedGroup = groupPosition;
        super.onGroupExpanded(groupPosition);
        this.getGroupView(groupPosition, true, null, listView);
    }

    /**
     * Clearing selectedGroup to -1 means no group reports the selected type until the next expand.
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {
        selectedGroup = -1;
        super.onGroupCollapsed(groupPosition);
        this.getGroupView(groupPosition, false, null, listView);
    }
}
