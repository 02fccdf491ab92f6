/*
 * Shows a progress dialog whose title, message and indeterminate flag travel in the arguments
 * Bundle set by the builder. On attach it looks for a listener in the parent fragment or, without
 * one, in the hosting activity. In onCreate it falls back to the target fragment. The listener
 * interface declares no methods, so these lookups only check type.
 */
package core.schoox.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class ProgressDialogFragment extends AppCompatDialogFragment {
  /**
   * Keys use AlertDialogFragment's class name as their prefix, not this class's.
   */
  private static final String TAG = AlertDialogFragment.class.getSimpleName();
  private static final String ID_KEY = TAG + ".id";
  private static final String TITLE_KEY = TAG + ".title";
  private static final String MESSAGE_KEY = TAG + ".message";
  private static final String INDETERMINATE_KEY = TAG + ".Indeterminate";
  /**
   * Set at most once: onAttach returns early when it already holds a value.
   */
  private ProgressDialogListener listener;
  private String dialogId;

  /**
   * Unlike the permission dialog, values are stored as given, nulls included.
   */
  private static ProgressDialogFragment newInstance(
      String id,
      CharSequence title,
      CharSequence message,
      boolean indeterminate
  )
  {
    final ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
    final Bundle args = new Bundle();
    args.putString(ID_KEY, id);
    args.putCharSequence(TITLE_KEY, title);
    args.putCharSequence(MESSAGE_KEY, message);
    args.putBoolean(INDETERMINATE_KEY, indeterminate);
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  @Override
  public void onAttach(Context activity)
  {
    super.onAttach(activity);
    if (listener != null)
    {
      return;
    }
    final Fragment parentFragment = getParentFragment();
    if (parentFragment != null)
    {
      try
      {
        // A failed cast is swallowed unless dialogId is non-empty. dialogId is assigned only in
        // onCreateDialog.
        listener = (ProgressDialogListener) parentFragment;
      }
      catch (ClassCastException e)
      {
        if (!TextUtils.isEmpty(dialogId))
        {
          throw new ClassCastException(parentFragment.toString() + " must implement SchooxAlertDialogFragment.OnClickListener");
        }
      }
    }
    else
    {
      // Without a parent fragment the hosting activity is tried instead.
      final FragmentActivity isListener = getActivity();
      try
      {
        listener = (ProgressDialogListener) isListener;
      }
      catch (ClassCastException e)
      {
        if (!TextUtils.isEmpty(dialogId))
        {
          throw new ClassCastException(isListener.toString() + " must implement SchooxAlertDialogFragment.OnClickListener");
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Runs only when neither the parent fragment nor the activity supplied a listener.
    if (listener == null)
    {
      Fragment fragment = getTargetFragment();
      try
      {
        listener = (ProgressDialogListener) fragment;
      }
      catch (ClassCastException e)
      {
        if (!TextUtils.isEmpty(dialogId))
        {
          throw new ClassCastException(fragment.toString() + " must implement SchooxAlertDialogFragment.OnClickListener");
        }
      }
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    dialogId = getArguments().getString(ID_KEY);
    // getTheme returns the style configured on this fragment, passed straight to ProgressDialog.
    final ProgressDialog dialog = new ProgressDialog(getActivity(), getTheme());
    dialog.setTitle(getArguments().getCharSequence(TITLE_KEY));
    dialog.setMessage(getArguments().getCharSequence(MESSAGE_KEY));
    // Defaults to false when the builder's setter was never called.
    dialog.setIndeterminate(getArguments().getBoolean(INDETERMINATE_KEY));
    return dialog;
  }

  public interface ProgressDialogListener
  {

  }

  /**
   * Collects the values for newInstance. Fields left unset stay null or false.
   */
  public static class ProgressDialogBuilder
  {
    private String id;
    private CharSequence title;
    private CharSequence message;
    private boolean indeterminate;

    public ProgressDialogFragment build()
    {
      return ProgressDialogFragment.newInstance(id, title, message, indeterminate);
    }

    public ProgressDialogBuilder setId(String id)
    {
      this.id = id;
      return this;
    }

    public ProgressDialogBuilder setIndeterminate(boolean indeterminate)
    {

      this.indeterminate = indeterminate;
      return this;
    }

    public ProgressDialogBuilder setMessage(CharSequence message)
    {
      this.message = message;
      return this;
    }

    public ProgressDialogBuilder setTitle(CharSequence title)
    {
      this.title = title;
      return this;
    }
  }

}
