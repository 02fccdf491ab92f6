/*
 * Bottom sheet that offers two completion options, mark all and mark required, each shown only
 * when its flag is set. A tap reports the option key, "markAll" or "markRequired", together with
 * the ownerTag given at creation. onStart forces the sheet fully expanded once it is shown.
 */
package core.schoox.dashboard.employees.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

public class MarkCompletionSheet extends BottomSheetDialogFragment {

    private View rootView;
    private RelativeLayout markAllLayout, markRequiredLayout;
    private TextView markAllText, markRequiredText;

    /**
     * Set only by newInstance and not kept in arguments. A sheet the system recreates therefore
     * gets false for both flags, which hides both options, and a null listener.
     */
    private boolean showMarkAll, showMarkRequired;
    private OnOptionSelectedListener listener;

    private String ownerTag;

    private void bindViews(View v) {
        markAllText = v.findViewById(ViewIds.markAllText);
        markRequiredText = v.findViewById(ViewIds.markRequiredText);
        markAllLayout = v.findViewById(ViewIds.markAllLayout);
        markRequiredLayout = v.findViewById(ViewIds.markRequiredLayout);
    }

    /**
     * Returns a listener bound to one option key. The tap does not dismiss the sheet, and with no
     * listener it only logs.
     */
    private View.OnClickListener optionClickListener(String option) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchooxUtils.logDebug("click pressed");
                if (listener != null) {
                    listener.onOptionSelected(option, ownerTag);
                } else {
                    if (listener == null) {
                        SchooxUtils.logDebug("null listener");
                    } else if (!(listener instanceof OnOptionSelectedListener)) {
                        SchooxUtils.logDebug("listener is not OnOptionSelectedListener");
                    }
                }

            }
        };
    }

    public static MarkCompletionSheet newInstance(OnOptionSelectedListener listener, String ownerTag, boolean showMarkAll, boolean showMarkRequired) {
        MarkCompletionSheet sheet = new MarkCompletionSheet();
        sheet.listener = listener;
        sheet.ownerTag = ownerTag;
        sheet.showMarkAll = showMarkAll;
        sheet.showMarkRequired = showMarkRequired;
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutIds.markCompletionSheet, container, false);

        bindViews(rootView);

        markAllText.setTypeface(SchooxUtils.typeface);
        markAllText.setText(SchooxUtils.translate("Mark all as completed"));
        markAllLayout.setOnClickListener(optionClickListener("markAll"));
        // GONE removes a disabled option from the layout, so an option that is shown takes no
        // space from it.
        markAllLayout.setVisibility(showMarkAll ? View.VISIBLE : View.GONE);
        markRequiredText.setTypeface(SchooxUtils.typeface);
        markRequiredText.setText(SchooxUtils.translate("Mark only required as completed"));
        markRequiredLayout.setOnClickListener(optionClickListener("markRequired"));
        markRequiredLayout.setVisibility(showMarkRequired ? View.VISIBLE : View.GONE);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The root's parent is the bottom sheet container whose behavior controls the state. This
        // step relies on onCreateView having set rootView. It expands the sheet rather than
        // leaving it in its default state.
        View parent = (View) rootView.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * selection is "markAll" or "markRequired", and ownerTag is the value passed to newInstance.
     */
    public interface OnOptionSelectedListener {
        public void onOptionSelected(String selection,String ownerTag);
    }
}
