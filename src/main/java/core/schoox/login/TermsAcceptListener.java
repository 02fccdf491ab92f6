/*
 * Outcome callback for terms acceptance; platform-wide acceptance reports ids 0, 0.
 */
package core.schoox.login;

public interface TermsAcceptListener {
    void onFailure();

    void onSuccess(int acadId, int ruleId);
}
