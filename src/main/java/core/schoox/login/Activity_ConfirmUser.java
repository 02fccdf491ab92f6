/*
 * Shows a fixed, translated "Success!" title and "email confirmed" message, with an Up button and
 * no other actions.
 */
package core.schoox.login;

import android.os.Bundle;
import android.widget.TextView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_ConfirmUser extends SchooxActivity{
    private TextView titleText;
    private TextView messageText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.confirmUser);

        setToolbarTitle(SchooxUtils.translate("Email Confirmation"));
        enableHomeAsUp();

        messageText = (TextView) findViewById(ViewIds.messageText);
        messageText.setText(SchooxUtils.translate("Your email has been confirmed"));

        titleText = (TextView) findViewById(ViewIds.titleText);
        titleText.setText(SchooxUtils.translate("Success!"));

    }
}
