/*
 * Builds one page of the feature tour from the "index" argument. It picks the screenshot and
 * action-button drawables in one of three sizes, chosen by screen width in pixels. The action
 * image is laid over the page image's top-left corner, with padding scaled to the same size tier.
 * Tapping it marks the tour as seen in shared preferences and asks the hosting Activity_QuickTour
 * to move on.
 */
package core.schoox.quick_tour;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;

public class TourPageFragment extends Fragment {

    /**
     * Writes the same seen flag as the activity's back handler, then calls openNextScreen; the
     * cast requires the host to be an Activity_QuickTour.
     */
    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences prefs = getActivity().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("HasSeenTour", true);
            editor.apply();
            ((Activity_QuickTour) getActivity()).openNextScreen();
        }
    };
    int pageIndex;
    ImageView imageView;
    ImageView actionImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragmentTourPage, container, false);
        // Expected range is 0 to 4; any other value leaves the page image without a resource,
        // because the switch below has no default.
        pageIndex = getArguments().getInt("index");

        imageView = (ImageView) rootView.findViewById(ViewIds.tourPageImage);
        actionImage = (ImageView) rootView.findViewById(ViewIds.tourActionImage);

        BitmapFactory.Options imageOptions = new BitmapFactory.Options();
        imageOptions.inScaled = false;

        int horizontalPadding, verticalPadding, actionButtonImageRef, pageIndexImageRef0, pageIndexImageRef1, pageIndexImageRef2, pageIndexImageRef3, pageIndexImageRef4;

        // Display.getSize reports the screen size in pixels, so the tiers below compare raw pixel
        // width, not density-independent units.
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // A width of 1080 or more gets the large set, 640 to 1079 the medium set, and under 640
        // the small set. For example, a 720-pixel-wide screen lands in the medium tier with
        // paddings 42 and 35.
        if (width >= 1080) {
            pageIndexImageRef0 = DrawableIds.tourPage0Large;
            pageIndexImageRef1 = DrawableIds.tourPage1Large;
            pageIndexImageRef2 = DrawableIds.tourPage2Large;
            pageIndexImageRef3 = DrawableIds.tourPage3Large;
            pageIndexImageRef4 = DrawableIds.tourPage4Large;
            actionButtonImageRef = DrawableIds.tourActionLarge;
            horizontalPadding = 73;
            verticalPadding = 51;
        } else if (width >= 640) {
            pageIndexImageRef0 = DrawableIds.tourPage0Medium;
            pageIndexImageRef1 = DrawableIds.tourPage1Medium;
            pageIndexImageRef2 = DrawableIds.tourPage2Medium;
            pageIndexImageRef3 = DrawableIds.tourPage3Medium;
            pageIndexImageRef4 = DrawableIds.tourPage4Medium;
            actionButtonImageRef = DrawableIds.tourActionMedium;
            horizontalPadding = 42;
            verticalPadding = 35;
        } else {
            pageIndexImageRef0 = DrawableIds.tourPage0Small;
            pageIndexImageRef1 = DrawableIds.tourPage1Small;
            pageIndexImageRef2 = DrawableIds.tourPage2Small;
            pageIndexImageRef3 = DrawableIds.tourPage3Small;
            pageIndexImageRef4 = DrawableIds.tourPage4Small;
            actionButtonImageRef = DrawableIds.tourActionSmall;
            horizontalPadding = 21;
            verticalPadding = 17;
        }

        actionImage.setImageResource(actionButtonImageRef);

        switch (pageIndex) {
            case 0:
                imageView.setImageResource(pageIndexImageRef0);
                break;
            case 1:
                imageView.setImageResource(pageIndexImageRef1);
                break;
            case 2:
                imageView.setImageResource(pageIndexImageRef2);
                break;
            case 3:
                imageView.setImageResource(pageIndexImageRef3);
                break;
            case 4:
                imageView.setImageResource(pageIndexImageRef4);
                break;
        }
        // Anchoring both left and top to the page image puts the action button on that image's
        // top-left corner, so the padding below offsets it within the screenshot.
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        l.addRule(RelativeLayout.ALIGN_LEFT, ViewIds.tourPageImage);
        l.addRule(RelativeLayout.ALIGN_TOP, ViewIds.tourPageImage);
        actionImage.setLayoutParams(l);
        // Right and bottom padding are double the left and top: in the medium tier that is 42, 35,
        // 84 and 70 pixels. Because padding belongs to the view, this also enlarges the clickable
        // area around the button image.
        actionImage.setPadding(horizontalPadding, verticalPadding, horizontalPadding * 2, verticalPadding * 2);
        actionImage.setOnClickListener(finishListener);
        return rootView;
    }
}
