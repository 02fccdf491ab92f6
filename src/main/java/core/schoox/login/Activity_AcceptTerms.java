/*
 * Walks the user through a queue of terms, one at a time, before login continues. The queue comes
 * from the "terms" array of the "termsText" extra on first launch, or from saved state after
 * recreation, and the head of the list is the term on screen. Accepting runs an AcceptTermsTask
 * for the head term. Its onSuccess callback drops that term and shows the next one, or forwards to
 * the logging-in screen with "light" set once none remain. onFailure, and an empty or unreadable
 * queue, forward there too, while Up clears user data and goes home.
 */
package core.schoox.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import core.schoox.HomeNavigator;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_AcceptTerms extends SchooxActivity implements TermsAcceptListener{
    private ArrayList<TermsRule> terms;
    private TextView termTextView;
    /**
     * One-based position of the shown term, used only for the button label; termCount holds the
     * queue size at the time onCreate ran.
     */
    private int termIndex;
    private int termCount;
    private Button acceptButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.acceptTerms);
        super.setToolbarTitle("Terms of Use");
        super.enableHomeAsUp();

        if (savedInstanceState == null) {
            Intent receivedIntent = getIntent();
            String termsText = receivedIntent.getStringExtra("termsText");
            try {
                JSONObject termsObject = new JSONObject(termsText);
                terms = TermsRule.listFromJson(termsObject.optJSONArray("terms"));
            } catch (JSONException jsone) {
                // On a parse failure user data is cleared and terms stays null, so the empty check
                // below forwards the user on.
                SchooxUtils.clearUserData(this);
            }
        } else {
            terms = (ArrayList<TermsRule>) savedInstanceState.getSerializable("terms");
        }

        // Covers both a null and an empty queue; the return stops onCreate before any view is
        // looked up.
        if (terms == null || terms.size() == 0) {
            Intent intent = new Intent(Activity_AcceptTerms.this, Activity_LoggingIn.class);
            intent.putExtra("light", true);
            startActivity(intent);
            finish();
            return;
        }

        termCount = terms.size();
        termIndex = 1;
        termTextView = (TextView) findViewById(ViewIds.termText);
        SchooxUtils.setHtmlTextLinked(termTextView, terms.get(0).getText());
        acceptButton = (Button) findViewById(ViewIds.acceptButton);
        acceptButton.setText(SchooxUtils.translate("Accept Term") + progressSuffix());
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled while the task runs, so the same head term can't be
                // sent twice; only onSuccess turns it back on.
                acceptButton.setEnabled(false);
                // Index 0 is always the term being shown, because onSuccess removes accepted terms
                // from the front.
                int ruleId = terms.get(0).getRuleId();
                int academyId = terms.get(0).getAcademyId();
                AcceptTermsTask acceptTermsTask = new AcceptTermsTask(Activity_AcceptTerms.this, academyId, ruleId);
                acceptTermsTask.execute();
            }
        });
    }

    @Override
    public void onSuccess(int academyId, int ruleId) {
        // Removing the accepted head makes the next term index 0, which matches what the click
        // handler reads.
        terms.remove(0);
        if (terms.size() > 0) {
            termIndex++;
            SchooxUtils.setHtmlTextLinked(termTextView, terms.get(0).getText());
            acceptButton.setEnabled(true);
            acceptButton.setText(SchooxUtils.translate("Accept Term") +
                    progressSuffix());
        } else {
            Intent intent = new Intent(Activity_AcceptTerms.this, Activity_LoggingIn.class);
            intent.putExtra("light", true);
            startActivity(intent);
            finish();
        }
    }

    String progressSuffix(){
        // With termCount 1 the label gets no suffix; with termCount 3 and termIndex 2 it gets "
        // 2/3", giving "Accept Term 2/3".
        return termCount == 1? "" : " " + termIndex + "/" + termCount;
    }

    @Override
    public void onFailure() {
        Intent intent = new Intent(Activity_AcceptTerms.this, Activity_LoggingIn.class);
        intent.putExtra("light", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only unaccepted terms are still in the list, so a recreated activity resumes at the
        // first term not yet accepted.
        bundle.putSerializable("terms", terms);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == android.R.id.home) {
            SchooxUtils.clearUserData(this);
            startActivity(HomeNavigator.intentProvider.createActivityIntent(this));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
