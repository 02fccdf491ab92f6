/*
 * A bottom sheet that offers photo actions as buttons, reports the chosen one as an integer id to
 * an OptionSelectedListener, then closes. It must be created with newInstance, because
 * onCreateView reads the showDelete flag from the arguments bundle. onAttach looks for the
 * listener on the parent fragment when there is one, otherwise on the activity.
 */
package core.schoox.groups;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

public class ImageOptionsDialog extends BottomSheetDialogFragment {

    public static final String TAG=ImageOptionsDialog.class.getSimpleName();

    private OptionSelectedListener listener;

    interface OptionSelectedListener {
        void onOptionSelected(int optionId);
    }

    /**
     * Each option's id lives in its button tag, and all buttons share one click listener that
     * reads the tag back. Hidden options use GONE, so they take no space in the sheet.
     */
    private void addOption(View view, int buttonId, String title, int tag, boolean visible) {
        Button optionButton=(Button)view.findViewById(buttonId);
        optionButton.setTypeface(SchooxUtils.typeface);
        optionButton.setText(title);
        optionButton.setTag(tag);
        optionButton.setOnClickListener(optionClickListener);
        optionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setLabelText(View view, int viewId, String text) {
        TextView textView=(TextView)view.findViewById(viewId);
        textView.setText(text);
    }

    /**
     * Putting the flag in the arguments bundle lets the fragment framework restore it when the
     * dialog is recreated.
     */
    public static ImageOptionsDialog newInstance(boolean showDelete) {
        ImageOptionsDialog instance=new ImageOptionsDialog();
        Bundle args=new Bundle();
        args.putBoolean("showDelete", showDelete);
        instance.setArguments(args);

        return instance;
    }

    private View.OnClickListener optionClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in addOption is unboxed here, so the listener receives 0, 1 or 2 for the
            // options built in onCreateView.
            listener.onOptionSelected((Integer)v.getTag());
            dismiss();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A listener found on an earlier attach of this same instance is kept.
        if (listener != null) {
            return;
        }

        Fragment parent=getParentFragment();
        if (parent != null) {
            try {
                // A failed cast is rethrown with a message naming the host that lacks the
                // interface. The failure therefore happens at attach time rather than at the first
                // tap.
                listener=(OptionSelectedListener)parent;
            }
            catch (ClassCastException ex) {
                throw new ClassCastException(parent.toString() + " must implement Dialog_EditImageOptions.OnOptionSelectedListener");
            }
        }
        else {
            FragmentActivity activity=getActivity();
            try {
                listener=(OptionSelectedListener)activity;
            }
            catch (ClassCastException ex) {
                throw new ClassCastException(activity.toString() + " must implement Dialog_EditImageOptions.OnOptionSelectedListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.dialog_image_options, container, false);
        setLabelText(view, ViewIds.max_size_text, SchooxUtils.translate("Max file size 4MB"));
        setLabelText(view, ViewIds.terms_text, SchooxUtils.translate("By uploading, you certify that you have the right to distribute this image and that it does not violate our Terms of Use."));
        addOption(view, ViewIds.take_photo_button, SchooxUtils.translate("Take Photo"), 0, true);
        addOption(view, ViewIds.choose_photo_button, SchooxUtils.translate("Choose Photo"), 1, true);
        // Option id 2 is reachable only when showDelete was true. For example, newInstance(false)
        // leaves just ids 0 and 1 visible.
        addOption(view, ViewIds.delete_photo_button, SchooxUtils.translate("Delete Photo"), 2, getArguments().getBoolean("showDelete"));

        return view;
    }

}
