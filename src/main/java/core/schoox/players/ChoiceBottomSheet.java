/*
 * Shows a list of strings as tappable, centered rows in a bottom sheet and reports the tapped row
 * to an OptionSelectListener. newInstance keeps the list and preselected index both in fields and
 * in the argument Bundle. onCreateView falls back to the Bundle when the fields are empty, as
 * after the fragment is recreated. The listener lives only in a field, so a recreated sheet still
 * dismisses on tap but reports nothing.
 */
package core.schoox.players;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.ColorIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class ChoiceBottomSheet extends BottomSheetDialogFragment {
    private ArrayList<String> items;
    private OptionSelectListener selectListener;
    private String selectedValue;
    /**
     * Dismisses before reporting. The row's index comes from the tag set in onCreateView, and the
     * third argument is selectedValue, which newInstance sets to null.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            int index = (Integer) v.getTag();
            if (selectListener != null)
                selectListener.onItemSelected(items.get(index), index, selectedValue);
        }
    };
    /**
     * -1 means no row is shown bold, and any index outside the list has the same effect.
     */
    private int selectedIndex = -1;

    public static ChoiceBottomSheet newInstance(OptionSelectListener listener, ArrayList<String> items, int selectedIndex) {
        ChoiceBottomSheet sheet = new ChoiceBottomSheet();
        sheet.selectListener = listener;
        sheet.items = items;
        sheet.selectedValue = null;
        sheet.selectedIndex = selectedIndex;
        Bundle args = new Bundle();
        args.putStringArrayList("items", items);
        args.putInt("selectedIndex", selectedIndex);
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fields are null when the framework recreated the fragment through its no-argument
        // constructor, so the list and selection are read back from the arguments.
        if (items == null && getArguments() != null) {
            items = getArguments().getStringArrayList("items");
            selectedIndex = getArguments().getInt("selectedIndex", -1);
        }
        View view = inflater.inflate(LayoutIds.choice_sheet, container, false);
        LinearLayout llWrapper = (LinearLayout) view.findViewById(ViewIds.llChoicesWrapper);

        for (int i = 0; i < items.size(); i++) {
            TextView tv = new TextView(Application_Schoox.getInstance());
            tv.setText(items.get(i));
            tv.setTextColor(getResources().getColor(ColorIds.choiceTextColor));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setGravity(Gravity.CENTER);

            if (i == selectedIndex)
                tv.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

            // Each row fills the width and is 54 dp tall. Its tag holds the index that
            // clickListener reads back.
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SchooxUtils.dpToPxForContext(Application_Schoox.getInstance(), 54)));
            tv.setTag(i);
            tv.setOnClickListener(clickListener);
            llWrapper.addView(tv);

        }
        return view;
    }

    public interface OptionSelectListener {
        void onItemSelected(String item, int position, String input);
    }


}
