/*
 * Asks the user, before a runtime permission request, whether to continue. The builder puts the
 * texts, permission and flags into the arguments Bundle, and onCreateDialog reads them back to
 * build an AlertDialog. The OK button passes the stored request to the listener that onAttach
 * installs. That listener then asks the system for the permission through the parent fragment or
 * the activity, depending on fromFragment. Cancel only dismisses the dialog.
 */
package core.schoox.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.io.Serializable;

public class PermissionDialogFragment extends AppCompatDialogFragment
{
  private static final String TAG = PermissionDialogFragment.class.getSimpleName();
  /**
   * Keys carry the class name as a prefix so they stay distinct within the arguments Bundle.
   */
  private static final String TITLE_KEY = TAG + ".title";
  private static final String MESSAGE_KEY = TAG + ".message";
  private static final String OK_KEY = TAG + ".ok";
  private static final String CANCEL_KEY = TAG + ".cancel";
  private static final String ID_KEY = TAG + ".id";
  private static final String DATA_KEY = TAG + ".data";
  private static final String THEME_KEY = TAG + ".theme";
  private static final String FROM_FRAGMENT_KEY = TAG + ".isFromFragment";

  /**
   * Filled from the arguments in onCreateDialog and read by the button handlers.
   */
  protected String requestId;
  protected PermissionRequest permissionRequest;
  protected PermissionDialogListener listener;
  protected boolean fromFragment;

  /**
   * Null texts become empty strings, so onCreateDialog's empty checks omit the title or the
   * button. The builder has no setter for id or theme, so built dialogs get an empty id and theme
   * 0.
   */
  private static PermissionDialogFragment newInstance(String id, CharSequence title, CharSequence message,
      CharSequence ok, CharSequence cancel, PermissionRequest data, int theme, boolean fromFragment)
  {
    PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
    Bundle args = new Bundle();

    args.putCharSequence(TITLE_KEY, title == null ? "" : title);
    args.putCharSequence(MESSAGE_KEY, message == null ? "" : message);
    args.putCharSequence(OK_KEY, ok == null ? "" : ok);
    args.putCharSequence(CANCEL_KEY, cancel == null ? "" : cancel);
    args.putString(ID_KEY, id == null ? "" : id);
    args.putSerializable(DATA_KEY, data);

    args.putInt(THEME_KEY, theme);
    args.putBoolean(FROM_FRAGMENT_KEY, fromFragment);
    dialogFragment.setArguments(args);

    return dialogFragment;
  }

  public interface PermissionDialogListener
  {
    public void onPermissionResult(String id, boolean granted, Serializable data);
  }

  @Override
  public void onAttach(Context activity)
  {
    super.onAttach(activity);
    // Replaced on every attach, so onCreate's target-fragment lookup finds it already set.
    listener = new PermissionDialogListener()
    {
      @Override
      public void onPermissionResult(String id, boolean granted, Serializable data)
      {
        if (granted)
        {
          // data is the permissionRequest the OK handler passes in, restored from the arguments.
          PermissionRequest request = (PermissionRequest) data;
          if (!fromFragment)
          {
            Fragment parentFragment = getParentFragment();
            // The activity path sends the result to that activity's onRequestPermissionsResult.
            // The parent fragment's activity is used when the dialog is nested.
            ActivityCompat.requestPermissions(parentFragment != null ? parentFragment.getActivity() : getActivity(), new String[]
            { request.permission }, request.requestCode);
          }
          else
          {
            // The fragment path sends the result to the parent fragment's own callback, so a
            // parent fragment must exist when fromFragment is true.
            getParentFragment().requestPermissions(new String[]
            { request.permission }, request.requestCode);
          }
        }
        else
        {
          dismiss();
        }
      }
    };
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (listener == null)
    {
      Fragment fragment = getTargetFragment();
      try
      {
        listener = (PermissionDialogListener) fragment;
      }
      catch (ClassCastException e)
      {
        // A failed cast is ignored unless requestId is non-empty; otherwise it is rethrown with a
        // message.
        if (!TextUtils.isEmpty(requestId))
        {
          throw new ClassCastException(fragment.toString() + " must implement SchooxPermissionDialogFragment.OnClickListener");
        }
      }
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    // Arguments are always set by newInstance, so this method relies on them being present.
    Bundle args = getArguments();
    requestId = args.getString(ID_KEY);
    permissionRequest = (PermissionRequest) args.getSerializable(DATA_KEY);
    int theme = args.getInt(THEME_KEY);
    fromFragment = args.getBoolean(FROM_FRAGMENT_KEY, false);

    AlertDialog.Builder builder;
    // Theme 0 is the builder's default theme.
    if (theme == 0)
    {
      builder = new AlertDialog.Builder(getActivity());
    }
    else
    {
      builder = new AlertDialog.Builder(getActivity(), theme);
    }

    builder.setMessage(args.getCharSequence(MESSAGE_KEY));

    CharSequence title = args.getCharSequence(TITLE_KEY);
    // An empty title leaves the dialog without a title row.
    if (!TextUtils.isEmpty(title))
    {
      builder.setTitle(title);
    }

    CharSequence ok = args.getCharSequence(OK_KEY);
    // With no OK text there is no positive button, so the permission can never be requested from
    // this dialog.
    if (!TextUtils.isEmpty(ok))
    {
      builder.setPositiveButton(ok, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
          listener.onPermissionResult(requestId, true, permissionRequest);
        }
      });
    }

    CharSequence cancel = args.getCharSequence(CANCEL_KEY);
    // The negative button exists only when cancel text was given.
    if (!TextUtils.isEmpty(cancel))
    {
      builder.setNegativeButton(cancel, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
          listener.onPermissionResult(requestId, false, permissionRequest);
        }
      });
    }
    return builder.create();
  }

  /**
   * Serializable so it can be stored in the arguments Bundle. The outer class reads its private
   * fields directly.
   */
  public static class PermissionRequest implements Serializable
  {
    private final String permission;
    private final int requestCode;

    public PermissionRequest(String permission, int requestCode)
    {
      this.permission = permission;
      this.requestCode = requestCode;
    }
  }

  /**
   * Unset fields reach newInstance as null or false and are then replaced with empty strings.
   */
  public static class PermissionDialogBuilder
  {
    private String id;
    private CharSequence title;
    private CharSequence message;
    private CharSequence okText;
    private CharSequence cancelText;
    private PermissionRequest permissionRequest;
    private boolean fromFragment;
    private int theme = 0; // get default theme

    public PermissionDialogFragment build()
    {
      return PermissionDialogFragment.newInstance(id, title, message, okText, cancelText, permissionRequest, theme, fromFragment);
    }

    public PermissionDialogBuilder setCancelText(CharSequence cancelText)
    {
      this.cancelText = cancelText;
      return this;
    }

    public PermissionDialogBuilder setPermissionRequest(PermissionRequest permissionRequest)
    {
      this.permissionRequest = permissionRequest;
      return this;
    }

    public PermissionDialogBuilder setFromFragment(boolean fromFragment)
    {
      this.fromFragment = fromFragment;
      return this;
    }

    public PermissionDialogBuilder setMessage(CharSequence message)
    {
      this.message = message;
      return this;
    }

    public PermissionDialogBuilder setOkText(CharSequence okText)
    {
      this.okText = okText;
      return this;
    }

    public PermissionDialogBuilder setTitle(CharSequence title)
    {
      this.title = title;
      return this;
    }
  }
}
