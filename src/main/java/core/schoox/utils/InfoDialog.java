/*
 * A dialog that shows an icon, a title, a message and a close button. setContent stores the
 * values; onCreate then inflates the layout and populateViews copies the values into the views.
 * setContent must therefore be called before the dialog is first shown, because later calls do not
 * reach views that were already filled.
 */
package core.schoox.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;

public class InfoDialog extends androidx.appcompat.app.AppCompatDialog {

    private String title;
    private String message;
    private int iconType;
    private boolean visible = false;
    private ImageView icon;
    private TextView titleView;
    private TextView messageView;
    private LinearLayout closeButton;

    public InfoDialog(Context c) {
        super(c);
    }

    private void populateViews() {
        // Any failure while binding, such as a view missing from the layout, is logged and leaves
        // the remaining views unbound; the dialog still shows.
        try {
            icon = (ImageView) findViewById(ViewIds.dialogIcon);
            // Type 0 shows the default icon, type 1 the alternate one, and any other value hides
            // the icon.
            switch (iconType) {
                case 0:
                    icon.setImageResource(DrawableIds.dialogIconDefault);
                    break;
                case 1:
                    icon.setImageResource(DrawableIds.dialogIconAlternate);
                    break;
                default:
                    icon.setVisibility(View.GONE);
            }

            titleView = (TextView) findViewById(ViewIds.dialogTitle);
            titleView.setTypeface(SchooxUtils.typeface);
            titleView.setText(title);

            messageView = (TextView) findViewById(ViewIds.dialogMessage);
            messageView.setTypeface(SchooxUtils.typeface);
            messageView.setText(message);

            closeButton = (LinearLayout) findViewById(ViewIds.dialogCloseButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InfoDialog.this != null) {
                        InfoDialog.this.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    /**
     * Returns this so the call can be chained, for example with show().
     */
    public InfoDialog setContent(int type, String content, String title) {
        this.iconType = type;
        this.title = title;
        this.message = content;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.infoDialog);

        try {
            // A transparent window background means only the layout's own background is drawn.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ignored) {
        }

        populateViews();
    }
}
