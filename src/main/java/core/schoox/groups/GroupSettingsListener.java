/*
 * Declares three callbacks: two boolean state changes and one file path string.
 */
package core.schoox.groups;

interface GroupSettingsListener {
    void onJoinStateChanged(boolean joined);

    void onAdminStateChanged(boolean isOwner);

    void onFileUrlReceived(String filePath);
}
