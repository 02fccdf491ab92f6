/*
 * Receives ChangeLanguageTask's verdict on the server-side language change.
 */
package core.schoox.login;

interface LanguageChangeListener {
    void onFailure();

    void onSuccess();
}
