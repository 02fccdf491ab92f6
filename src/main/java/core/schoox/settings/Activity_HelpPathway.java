/*
 * Shows a static help screen with translated texts and two contact lines that hand off to other
 * apps. Both lines highlight the same number. Tapping the first opens the dialer with that number;
 * tapping the second opens a messaging app with the body preset to "HELP".
 */
package core.schoox.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import core.schoox.ColorIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_HelpPathway extends SchooxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityHelpPathway);
        setToolbarTitle(SchooxUtils.translate("Help & Support"));

        TextView tvDescription = (TextView) findViewById(ViewIds.pathwayDescription);
        tvDescription.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        tvDescription.setText(SchooxUtils.translate("To access the initial Pathway passphrase, please search ‘Pathway’ on @Chick-fil-A, or consult your Restaurant Leader.\n\nHave feedback or questions?"));

        TextView tvContact = (TextView) findViewById(ViewIds.contactTitle);
        tvContact.setTypeface(SchooxUtils.typeface);
        tvContact.setText(SchooxUtils.translate("Contact Chick-fil-A HELP 24/6:"));

        TextView tvContactBulletOne = (TextView) findViewById(ViewIds.callOption);
        tvContactBulletOne.setTypeface(SchooxUtils.typeface);
        Spannable span = new SpannableString("-    Call 800-555-0199, or");
        // Characters 10 to 21 are coloured. After the dash and four spaces, "Call " takes indices
        // 5 to 9, so the 12-character number runs from 10 up to the exclusive end 22.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.contactHighlight)), 10, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContactBulletOne.setText(span, TextView.BufferType.SPANNABLE);
        tvContactBulletOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills in the dialer, so no call permission is needed and the
                // user still places the call.
                intent.setData(Uri.parse("tel:800-555-0199"));
                startActivity(intent);
            }
        });


        TextView tvContactBulletTwo = (TextView) findViewById(ViewIds.textOption);
        tvContactBulletTwo.setTypeface(SchooxUtils.typeface);
        Spannable spanTwo = new SpannableString("-    Text HELP to 800-555-0199");
        // Here the number follows "Text HELP to ", so it starts at index 18 and its 12 characters
        // run to the string's end at 30.
        spanTwo.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.contactHighlight)), 18, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContactBulletTwo.setText(spanTwo);
        tvContactBulletTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The smsto URI carries the digits without dashes, and the "sms_body" extra
                // pre-fills the message text.
                Uri uri = Uri.parse("smsto:8005550199");
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, uri);
                smsIntent.putExtra("sms_body", "HELP");
                startActivity(smsIntent);
            }
        });

    }
}
