/*
 * Requests camera, storage and fine location permissions by private request code. Each code maps
 * to a permission name and a dialog message; only the location code also has a dialog title.
 * requestPermission and requestPermissionFromFragment return true at once when the permission is
 * granted. Otherwise they either show a non-cancelable explanation dialog, when the system says a
 * rationale should be shown, or ask the system directly, and they return false in both cases. The
 * fragment variant sends both the dialog and the request through the fragment.
 */
package core.schoox.utils;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

public class PermissionHelper {

    /**
     * Request codes come back with the permission result, so each value must stay distinct; codes
     * 1 through 9 are all in use.
     */
    private static final int PERMISSIONS_EXTERNAL_STORAGE_DOC_LIST_2 = 4;
    private static final int PERMISSIONS_CAMERA_PHOTO_2 = 8;
    private static final int PERMISSIONS_EXTERNAL_STORAGE_DOC_LIST = 6;
    private static final int PERMISSIONS_EXTERNAL_STORAGE_PROFILE_IMAGES = 7;
    private static final int PERMISSIONS_EXTERNAL_STORAGE_COURSE_IMAGES = 9;
    private static final int PERMISSIONS_ACCESS_FINE_LOCATION = 3;


    private static final int PERMISSIONS_CAMERA_VIDEO = 5;
    private static final int PERMISSIONS_EXTERNAL_STORAGE_DOCUMENTS = 1;
    private static final int PERMISSIONS_CAMERA_PHOTO_COURSE = 2;

    /**
     * Codes with no case here, such as PERMISSIONS_CAMERA_PHOTO_COURSE, give an empty message.
     */
    private static String getRationale(int requestCode) {
        String message = "";
        switch (requestCode) {

            case PERMISSIONS_ACCESS_FINE_LOCATION:
                message =  SchooxUtils.translate("Course Location Restriction");
                break;

            case PERMISSIONS_EXTERNAL_STORAGE_DOC_LIST_2:
            case PERMISSIONS_EXTERNAL_STORAGE_DOC_LIST:
            case PERMISSIONS_EXTERNAL_STORAGE_COURSE_IMAGES:
                message = SchooxUtils.translate("Provide access to external memory to upload this item");
                break;

            case PERMISSIONS_CAMERA_PHOTO_2:
                message = SchooxUtils.translate("Provide access to camera to take a new photo");
                break;

            case PERMISSIONS_EXTERNAL_STORAGE_DOCUMENTS:
                message = SchooxUtils.translate("Provide access to external memory to download this item");
                break;
            case PERMISSIONS_CAMERA_VIDEO:
                message = SchooxUtils.translate("Provide access to camera to take a new video");
                break;
            case PERMISSIONS_EXTERNAL_STORAGE_PROFILE_IMAGES:
                message = SchooxUtils.translate("Provide access to select images.");
                break;
        }
        return message;
    }

    /**
     * Only the location code has a title; every other code gets an empty title.
     */
    private static String getLocationRationale(int requestCode) {
        switch (requestCode) {

            case PERMISSIONS_ACCESS_FINE_LOCATION:
                return SchooxUtils.translate("Schoox needs to enable access to location services");
            default:
                return "";
        }
    }

    public static boolean requestPermission(SchooxActivity activity, int requestCode) {
        // A code with no mapping gives a null permission name.
        String permission = getPermissionName(requestCode);

        int permissionInt = ContextCompat.checkSelfPermission(activity, permission);
        if (permissionInt == PackageManager.PERMISSION_GRANTED)
            return true;
        else {
            SchooxUtils.logDebug("permission NOT granted");
            // True after an earlier denial that the user did not make permanent. In that case the
            // dialog explains first, and its PermissionRequest carries the permission and code for
            // the follow-up request.
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if (shouldShowRationale) {
                PermissionDialogFragment.PermissionDialogBuilder dialogUtils = new PermissionDialogFragment.PermissionDialogBuilder();
                dialogUtils.setTitle(getLocationRationale(requestCode))
                        .setMessage(getRationale(requestCode))
                        .setOkText(SchooxUtils.translate("OK"))
                        .setCancelText(SchooxUtils.translate("Cancel"))
                        .setPermissionRequest(new PermissionDialogFragment.PermissionRequest(permission, requestCode));
                DialogFragment retryDialog = dialogUtils.build();
                // The request code, as a string, is used as the dialog's fragment tag.
                retryDialog.show(activity.getSupportFragmentManager(), String.valueOf(requestCode));
                // Not cancelable, so a back press or a tap outside does not dismiss the dialog.
                retryDialog.setCancelable(false);
            } else
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
        // False means the answer arrives later through onRequestPermissionsResult with this
        // request code.
        return false;
    }

    /**
     * The same as requestPermission, for the storage request codes.
     */
    public static boolean requestStoragePermission(SchooxActivity activity, int requestCode) {
        return requestPermission(activity, requestCode);
    }

    public static boolean requestPermissionFromFragment(CategoryFragment fragment, int requestCode) {
        String permission = getPermissionName(requestCode);
        // The permission state is checked against the fragment's activity.
        SchooxActivity activity = fragment.getSchooxActivity();
        int permissionInt = ContextCompat.checkSelfPermission(activity, permission);
        if (permissionInt == PackageManager.PERMISSION_GRANTED)
            return true;
        else {
            SchooxUtils.logDebug("permission NOT granted");
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if (shouldShowRationale) {
                PermissionDialogFragment.PermissionDialogBuilder dialogUtils = new PermissionDialogFragment.PermissionDialogBuilder();
                // setFromFragment(true) marks that the dialog was started from a fragment.
                dialogUtils.setTitle(getLocationRationale(requestCode))
                        .setMessage(getRationale(requestCode))
                        .setOkText(SchooxUtils.translate("OK"))
                        .setCancelText(SchooxUtils.translate("Cancel"))
                        .setFromFragment(true)
                        .setPermissionRequest(new PermissionDialogFragment.PermissionRequest(permission, requestCode));
                DialogFragment retryDialog = dialogUtils.build();
                // The child fragment manager ties the dialog to this fragment, and the fragment's
                // own requestPermissions sends the result to the fragment's callback.
                retryDialog.show(fragment.getChildFragmentManager(), String.valueOf(requestCode));
                retryDialog.setCancelable(false);
            } else
                fragment.requestPermissions(new String[]{permission}, requestCode);
        }
        return false;
    }

    /**
     * The camera codes are 2, 5 and 8; the storage codes are 1, 4, 6, 7 and 9; the location code
     * is 3.
     */
    private static String getPermissionName(int requestCode) {
        String permission = null;
        switch (requestCode) {

            case PERMISSIONS_CAMERA_PHOTO_COURSE:
            case PERMISSIONS_CAMERA_PHOTO_2:
            case PERMISSIONS_CAMERA_VIDEO:
                permission = Manifest.permission.CAMERA;
                break;

            case PERMISSIONS_EXTERNAL_STORAGE_DOCUMENTS:
            case PERMISSIONS_EXTERNAL_STORAGE_DOC_LIST_2:
            case PERMISSIONS_EXTERNAL_STORAGE_DOC_LIST:
            case PERMISSIONS_EXTERNAL_STORAGE_PROFILE_IMAGES:
            case PERMISSIONS_EXTERNAL_STORAGE_COURSE_IMAGES:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case PERMISSIONS_ACCESS_FINE_LOCATION:
                permission = Manifest.permission.ACCESS_FINE_LOCATION;
                break;
        }
        return permission;

    }
}
