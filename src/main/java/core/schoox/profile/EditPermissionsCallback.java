/*
 * Receives an edit-permissions load: one method takes parsed permissions, the other an error
 * message.
 */
package core.schoox.profile;

public interface EditPermissionsCallback{
    void onPermissionsLoaded(EditPermissions permissions);
    void onPermissionsError(String message);
}
