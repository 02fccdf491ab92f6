/*
 * Builds a simple alert dialog from a title, message, two button labels, an id, extra data and a
 * theme, set either through newInstance or through the fluent Builder, which only forwards to
 * newInstance. The listener that receives clicks is looked up in onAttach, first from the parent
 * fragment and otherwise from the host activity. If it is still unset, onCreate tries the target
 * fragment. onCreateDialog reads the arguments back into dialogId and data and builds an
 * AlertDialog, adding each button only when its label is non-empty. A click calls onDialogAction
 * with the id, true or false for the positive or negative button, and the stored data.
 */
package core.schoox.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

/**
 * All dialog content is kept in the arguments, so it survives recreation. Button clicks are
 * reported to OnDialogListener only when a non-empty id was given and a listener was found.
 */
public class AlertDialogFragment extends AppCompatDialogFragment {

    /**
     * Every argument key is prefixed with the simple class name, e.g. "AlertDialogFragment.title",
     * so it is unlikely to collide with other entries in the same Bundle.
     */
    private static final String className = AlertDialogFragment.class.getSimpleName();
    private static final String titleKey = className + ".title";
    private static final String messageKey = className + ".message";
    private static final String okKey = className + ".ok";
    private static final String cancelKey = className + ".cancel";
    private static final String idKey = className + ".id";
    private static final String dataKey = className + ".data";
    private static final String themeKey = className + ".theme";

    /**
     * Receiver of button clicks. A value set before onAttach is kept; otherwise it is resolved by
     * cast and may stay null, and clicks are then ignored.
     */
    protected OnDialogListener listener;
    /**
     * Both fields are filled from the arguments each time onCreateDialog runs, so they are valid
     * again after the fragment is recreated.
     */
    protected Serializable data;
    protected String dialogId;



    public interface OnDialogListener {
        /**
         * id is the non-empty id from the arguments; pos is true for the positive button and false
         * for the negative one; data is returned exactly as it was stored.
         */
        void onDialogAction(String id, boolean pos, Serializable data);
    }

    /**
     * Null texts and a null id are stored as empty strings, so the later TextUtils.isEmpty checks
     * treat a missing label as "no button" and a missing id as "no callback". A theme of 0 means
     * the default theme.
     */
    public static AlertDialogFragment newInstance(String id, CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText, Serializable data, int theme) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putCharSequence(titleKey, title == null ? "" : title);
        bundle.putCharSequence(messageKey, message == null ? "" : message);
        bundle.putCharSequence(okKey, okText == null ? "" : okText);
        bundle.putCharSequence(cancelKey, cancelText == null ? "" : cancelText);
        bundle.putString(idKey, id == null ? "" : id);
        bundle.putSerializable(dataKey, data);
        bundle.putInt(themeKey, theme);
        alertDialogFragment.setArguments(bundle);
        return alertDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener already assigned, for example by a subclass, takes precedence over any
        // lookup.
        if (listener != null) return;
        // When a parent fragment exists, only it is tried; the activity is consulted only for a
        // fragment that has no parent.
        Fragment parent = getParentFragment();
        if (parent != null) {
            try {
                listener = (OnDialogListener) parent;
            } catch (ClassCastException e) {
                // A failed cast is fatal only when an id was given, because only then is a
                // callback expected; otherwise the listener just stays null.
                if (!TextUtils.isEmpty(dialogId)) {
                    throw new ClassCastException(parent.toString() + " must implement SchooxAlertDialogFragment.OnClickListener");
                }
            }
        } else {
            FragmentActivity activity = getActivity();
            try {
                listener = (OnDialogListener) activity;
            } catch (ClassCastException e) {
                if (!TextUtils.isEmpty(dialogId)) {
                    throw new ClassCastException(activity.toString() + " must implement SchooxAlertDialogFragment.OnClickListener");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the target fragment when neither the parent nor the activity supplied a
        // listener; a null target casts to null without an exception, leaving listener null.
        if (listener == null) {
            Fragment target = getTargetFragment();
            try {
                listener = (OnDialogListener) target;
            } catch (ClassCastException e) {
                if (!TextUtils.isEmpty(dialogId)) {
                    throw new ClassCastException(target.toString() + " must implement SchooxAlertDialogFragment.OnClickListener");
                }
            }
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        dialogId = bundle.getString(idKey);
        data = bundle.getSerializable(dataKey);
        int theme = bundle.getInt(themeKey);
        AlertDialog.Builder builder;
        // Theme 0 uses the builder's default theme; any other value is passed on as a style
        // resource id.
        if (theme == 0) builder = new AlertDialog.Builder(getActivity());
        else builder = new AlertDialog.Builder(getActivity(), theme);

        CharSequence message = bundle.getCharSequence(messageKey);
        // The message is set even when empty, because newInstance stores an empty string rather
        // than null.
        builder.setMessage(message);

        CharSequence title = bundle.getCharSequence(titleKey);
        // An empty title leaves the dialog without a title area.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        CharSequence ok = bundle.getCharSequence(okKey);
        // Each button exists only when its label is non-empty, so with both labels empty the
        // dialog has no buttons at all.
        if (!TextUtils.isEmpty(ok)) {
            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Without an id or a listener the button only dismisses the dialog, and no
                    // callback fires.
                    if (!TextUtils.isEmpty(dialogId) && listener != null) {
                        listener.onDialogAction(dialogId, true, data);
                    }
                }
            });
        }

        CharSequence cancel = bundle.getCharSequence(cancelKey);
        if (!TextUtils.isEmpty(cancel)) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Same guard as the positive button, but pos is reported as false.
                    if (!TextUtils.isEmpty(dialogId) && listener != null) {
                        listener.onDialogAction(dialogId, false, data);
                    }
                }
            });
        }
        return builder.create();
    }

    /**
     * Fluent alternative to newInstance; any field left unset stays null (0 for theme) and is
     * normalised there into an empty string or the default theme.
     */
    public static class Builder {
        private String id;
        private CharSequence title;
        private CharSequence message;
        private CharSequence okText;
        private CharSequence cancelText;
        private Serializable data;
        private int theme = 0;

        public Builder() {
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setOkText(CharSequence okText) {
            this.okText = okText;
            return this;
        }

        public Builder setCancelText(CharSequence cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setData(Serializable data) {
            this.data = data;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public AlertDialogFragment build() {
            return newInstance(id, title, message, okText, cancelText, data, theme);
        }

    }


}
