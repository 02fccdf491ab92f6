/*
 * Static helpers that put values onto Android views: visibility toggles, translated text, course
 * and status labels and icons, row and status backgrounds, formatted value and count labels, and
 * week or day period labels and buttons. Text keys go through SchooxUtils.translate before
 * display. Colours and drawables are resolved with ContextCompat against the context from
 * Application_Schoox.getInstance(). Integer codes pick the content: completion types 1 to 4, 6 and
 * 7 select the course, curriculum, announcement, metrics and invitation variants, and period units
 * 2 and 3 select weeks and days.
 */
package core.schoox.utils;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.dashboard.onboarding.model.OnboardingActivity;

import java.text.DecimalFormat;

public class ViewHelper {

    // --- Public static utility methods (no instantiation needed)

    public static void setVisibleOrGone(View view, Boolean visible) {
        // A null flag does nothing and leaves the current visibility; GONE also frees the view's
        // layout space.
        if (visible == null) return;
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike setVisibleOrGone, INVISIBLE keeps the hidden view's space in the layout.
     */
    public static void setVisibleOrHidden(View view, Boolean visible) {
        if (visible == null) return;
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A null hint is ignored so the existing hint stays; otherwise the key is translated before
     * display.
     */
    public static void setHintText(TextView textView, String hint) {
        if (hint == null) return;
        textView.setHint(SchooxUtils.translate(hint));
    }

    public static void setButtonText(Button button, String buttonText) {
        if (buttonText == null) return;
        button.setText(SchooxUtils.translate(buttonText));
    }

    public static void setTranslatedText(TextView textView, String text) {
        if (text == null) return;
        textView.setText(SchooxUtils.translate(text));
    }

    /**
     * The cast requires the card to sit in a LinearLayout, and green is unboxed, so it must not be
     * null. True gives weight 1 and false weight 2, so a true card gets a third of the space
     * shared with one false sibling. Setting the params again makes the change take effect.
     */
    public static void setCardWeight(CardView card, Boolean green) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) card.getLayoutParams();
        params.weight = green ? 1f : 2f;
        card.setLayoutParams(params);
    }

    public static void setRoleText(TextView textView, String text, String textBrandIndexOne) {
        if (((text == null) || (textBrandIndexOne == null))) return;
        // Both strings are required even though only one is shown; when getBrandIndex returns 5,
        // the second string is translated instead of the first.
        if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 5)
            textView.setText(SchooxUtils.translate(textBrandIndexOne));
        else textView.setText(SchooxUtils.translate(text));
    }

    public static void setCourseLabel(TextView lblCourse, String strCourse,
                                      Integer type, Boolean bold, Boolean highlight) {
        // A null course, or the literal text "null", becomes empty so that word never appears in
        // the label.
        if (strCourse == null || strCourse.equals("null")) strCourse = "";

        String strName = "";

        // type is unboxed and must not be null; type 5 and unlisted values give an empty label.
        // Example: type 4 with course "Sales" gives translated Metrics + ": Sales", and with an
        // empty course only translated Metrics.
        switch (type) {
            case 1:
                strName = SchooxUtils.translate("Course") + ": " + strCourse;
                break;
            case 2:
                strName = SchooxUtils.translate("Curriculum") + ": " + strCourse;
                break;
            case 3:
                strName = SchooxUtils.translate("Announcement");
                break;
            case 4:
                String prefix = SchooxUtils.translate("Metrics");
                strName = strCourse.equals("") ? prefix : prefix + ": " + strCourse;
                break;
            case 6:
                strName = SchooxUtils.translate("Course") + " (" + SchooxUtils.translate("Invitation to Enroll") + ")";
                break;
            case 7:
                strName = SchooxUtils.translate("Curriculum") + " (" + SchooxUtils.translate("Invitation to Enroll") + ")";
                break;
        }

        lblCourse.setText(strName);
        if (bold) {
            lblCourse.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            lblCourse.setTextColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorIds.boldTextColor));
        } else {
            lblCourse.setTypeface(SchooxUtils.typeface);
            lblCourse.setTextColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorIds.regularTextColor));
        }
        // Runs after the bold or regular choice, so highlight overrides that colour and forces
        // bold; bold itself is unboxed and must not be null.
        if (highlight != null && highlight) {
            lblCourse.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            lblCourse.setTextColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorIds.highlightColor));
        }
    }

    public static void setStatusIcon(ImageView statusIcon, Integer completionType, Boolean fullWeight) {
        // 0 means no icon: a null or unlisted completionType leaves the image, tint and layout
        // params unchanged.
        int drawableRes = 0;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusIcon.getLayoutParams();
        if (completionType != null) {
            switch (completionType) {
                case 1:
                    drawableRes = DrawableIds.courseIcon;
                    // An anchor of 0 switches the ALIGN_PARENT_END rule off on the view's own
                    // params object.
                    params.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                    break;
                case 2:
                    drawableRes = DrawableIds.curriculumIcon;
                    params.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                    break;
                case 3:
                    drawableRes = DrawableIds.announcementIcon;
                    params.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                    break;
                case 4:
                    drawableRes = DrawableIds.metricsIcon;
                    params.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                    break;
                case 6:
                    drawableRes = DrawableIds.courseInvitationIcon;
                    params.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                    break;
                case 7:
                    drawableRes = DrawableIds.curriculumInvitationIcon;
                    params.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                    break;
            }
        }
        if (drawableRes != 0) {
            statusIcon.setImageDrawable(ContextCompat.getDrawable(Application_Schoox.getInstance().getApplicationContext(), drawableRes));
            // When fullWeight is true, the icon is tinted by multiplying with the highlight colour
            // and the params are not set again; otherwise the edited params are set back on the
            // view.
            if (fullWeight != null && fullWeight) {
                statusIcon.setColorFilter(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorIds.highlightColor), PorterDuff.Mode.MULTIPLY);
            } else {
                statusIcon.setLayoutParams(params);
            }
        }
    }

    /**
     * Types 3, 6, 7 and any other value share the default colour, so only 1, 2 and 4 get their
     * own. completionType must be non-null for the switch.
     */
    public static void setRowBackground(RelativeLayout rowBackground, Integer completionType) {
        int colorId;
        switch (completionType) {
            case 1:
                colorId = ColorIds.courseBackground;
                break;
            case 2:
                colorId = ColorIds.curriculumBackground;
                break;
            case 3:
                colorId = ColorIds.defaultBackground;
                break;
            case 4:
                colorId = ColorIds.metricsBackground;
                break;
            case 6:
                colorId = ColorIds.defaultBackground;
                break;
            case 7:
                colorId = ColorIds.defaultBackground;
                break;
            default:
                colorId = ColorIds.defaultBackground;
                break;
        }

        rowBackground.setBackgroundColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), colorId));
    }

    public static void setEmployeeStatusText(TextView statusText, Integer status) {
        String text = "";

        // When getBrandIndex returns 5, statuses 1 and 2 use the transitioned wording; status 3
        // and unlisted values set the text to empty.
        switch (status) {
            case 1:
                text = SchooxUtils.translate(SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 5
                        ? "Active transitioned employees" : "Active onboarding employees");
                break;
            case 2:
                text = SchooxUtils.translate(SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 5
                        ? "Past transitioned employees" : "Past onboarded employees");
                break;
            case 4:
                text = SchooxUtils.translate("Past employees");
                break;
        }
        statusText.setText(text);
    }

    //#region Value labels

    public static void setValueText(TextView textView, String label, String beforeValue, Double value, String afterValue) {

        if (beforeValue == null) beforeValue = "";
        if (afterValue == null) afterValue = "";

        String valueText = "";
        if (value == null) valueText = "";
        else {
            // The pattern 0.## keeps at most two decimals and drops trailing zeros: 7.0 shows as
            // 7, 12.50 as 12.5 and 3.456 as 3.46.
            DecimalFormat df = new DecimalFormat("0.##");
            valueText = df.format(value);
        }

        if (label == null) label = "";
        if (!TextUtils.isEmpty(label)) label = SchooxUtils.translate(label);

        // The space before the value is always added, even when value is null. Example: label
        // "Score", beforeValue ":", value 87.5 and afterValue "%" give translated Score + ":
        // 87.5%".
        textView.setText(label + beforeValue + " " + valueText + afterValue);
    }

    public static void setCountText(TextView textView, String label, String beforeValue, Integer value, String afterValue) {

        if (beforeValue == null) beforeValue = "";
        if (afterValue == null) afterValue = "";

        String valueText = "";
        // Same layout as setValueText, but the whole number is printed by toString with no decimal
        // pattern.
        if (value == null) valueText = "";
        else valueText = value.toString();

        if (label == null) label = "";
        if (!TextUtils.isEmpty(label)) label = SchooxUtils.translate(label);

        textView.setText(label + beforeValue + " " + valueText + afterValue);
    }

    public static void setLabelWithValue(TextView textView, String label, String beforeValue, String value, String afterValue) {

        if (beforeValue == null) beforeValue = "";
        if (afterValue == null) afterValue = "";

        String valueText = "";
        // Unlike the numeric variants, the value itself is also translated.
        if (value == null) valueText = "";
        else valueText = SchooxUtils.translate(value);

        if (label == null) label = "";
        if (!TextUtils.isEmpty(label)) label = SchooxUtils.translate(label);

        textView.setText(label + beforeValue + " " + valueText + afterValue);
    }

    public static void setCompletionStats(TextView view, OnboardingActivity activity) {

        // With no activity or no status, the text is cleared so none of its earlier content stays.
        if (activity == null || activity.getStatus() == null) {
            view.setText("");
            return;
        }

        // Example: completed 66.667, delayed 10 and 12 users give "(66.67% Completed - 10%
        // Delayed) Users: 12", with each word translated; percentages use the same 0.## pattern as
        // setValueText.
        String completionStats = "(" +
                new DecimalFormat("0.##").format(activity.getStatus().getCompleted()) + "% " +
                SchooxUtils.translate("Completed") + " - " +
                new DecimalFormat("0.##").format(activity.getStatus().getDelayed()) + "% " +
                SchooxUtils.translate("Delayed") + ") " +
                SchooxUtils.translate("Users") + ": " + activity.getStatus().getUsersCount();

        view.setText(completionStats);
    }

    //#endregion

    //#region Period Label

    public static void setPeriodStyle(TextView textView,
                                      Boolean selected, Integer value, Integer unit) {
        String strPeriod = "";
        // value and unit are unboxed and must be non-null. A non-zero value shows one period in
        // the highlight colour: unit 2 with value 3 gives translated WEEK + " 3", and any unit
        // other than 2 or 3 shows only the number.
        if (value != 0) {
            String strType = "";
            switch (unit) {
                case 2:
                    strType = SchooxUtils.translate("WEEK");
                    break;
                case 3:
                    strType = SchooxUtils.translate("DAY");
                    break;
            }
            strPeriod = strType.equals("") ? value.toString() : strType + " " + value;

            textView.setTypeface(SchooxUtils.typeface);
            textView.setTextColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorIds.highlightColor));
        } else {
            // value 0 means all periods, shown in bold with the bold colour; for units other than
            // 2 or 3 the label is empty.
            switch (unit) {
                case 2:
                    strPeriod = SchooxUtils.translate("ALL WEEKS");
                    break;
                case 3:
                    strPeriod = SchooxUtils.translate("ALL DAYS");
                    break;
            }
            textView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            textView.setTextColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorIds.boldTextColor));
        }
        textView.setText(strPeriod);

        // The same period background is applied after either branch.
        textView.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance().getApplicationContext(), DrawableIds.periodBackground));
    }

    public static void setPeriodLabel(TextView textView, Boolean forTitleCard,
                                      Integer value, Integer unit) {
        String strPeriod = "";
        // unit label only; empty when the unit is neither week nor day
        String strType = "";
        if (value != 0) {
            switch (unit) {
                case 2:
                    strType = SchooxUtils.translate("WEEK");
                    break;
                case 3:
                    strType = SchooxUtils.translate("DAY");
                    break;
            }
            strPeriod = strType.equals("") ? value.toString() : strType + " " + value;
        } else {
            // In this zero branch strType receives the ALL WEEKS or ALL DAYS text, so the styling
            // check below also treats it as a known unit.
            switch (unit) {
                case 2:
                    strType = SchooxUtils.translate("ALL WEEKS");
                    break;
                case 3:
                    strType = SchooxUtils.translate("ALL DAYS");
                    break;
            }
            strPeriod = strType;
        }
        textView.setText(strPeriod);
        // forTitleCard is unboxed; a title card always gets bold selected styling, whatever the
        // unit.
        if (forTitleCard) {
            textView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            textView.setTextColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorIds.selectedTextColor));
            textView.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance().getApplicationContext(), DrawableIds.selectedPeriodBackground));
        } else {
            // A known unit gets the period background; otherwise only typeface and colour change,
            // and the view keeps the background it already had.
            if (!strType.equals("")) {
                textView.setTypeface(SchooxUtils.typeface);
                textView.setTextColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorIds.regularTextColor));
                textView.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance().getApplicationContext(), DrawableIds.periodBackground));
            } else {
                textView.setTypeface(SchooxUtils.typeface);
                textView.setTextColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorIds.regularTextColor));
            }
        }
    }

    public static void setEmployeesButton(Button button, Integer value, Integer unit) {
        String strTitle;
        // value 0 picks the all-periods wording and background, and any unit other than 2 falls
        // back to the day wording. Example: value 4 with unit 2 gives translated View Employees
        // For Week + " 4".
        if (value == 0) {
            switch (unit) {
                case 2:
                    strTitle = SchooxUtils.translate("View Employees For All Weeks");
                    break;
                default:
                    strTitle = SchooxUtils.translate("View Employees For All Days");
                    break;
            }
            button.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance().getApplicationContext(), DrawableIds.allPeriodsButtonBackground));
        } else {
            switch (unit) {
                case 2:
                    strTitle = SchooxUtils.translate("View Employees For Week") + " " + value;
                    break;
                default:
                    strTitle = SchooxUtils.translate("View Employees For Day") + " " + value;
                    break;
            }
            button.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance().getApplicationContext(), DrawableIds.periodButtonBackground));
        }
        button.setText(strTitle);
    }

    //#endregion

    public static void setBackgroundByStatus(LinearLayout linear, Integer status) {

        // Statuses 1 and 2 get the active and past colours and every other value gets the default;
        // status must be non-null for the switch.
        switch (status) {

            case 1:
                linear.setBackgroundColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorIds.activeStatusBackground));
                break;
            case 2:
                linear.setBackgroundColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorIds.pastStatusBackground));
                break;
            default:
                linear.setBackgroundColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorIds.defaultBackground));
                break;
        }
    }
}
