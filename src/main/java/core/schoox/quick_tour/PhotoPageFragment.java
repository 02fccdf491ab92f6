/*
 * Shows one photo in a zoomable image view, loaded with Picasso from a web URL, a content URI or a
 * local file path. The source comes from the fragment arguments or from saved state.
 * PhotoViewAttacher adds pinch-zoom to the image view and is refreshed once a load succeeds. A tap
 * on the photo or on the surrounding layout dismisses the viewer. When opened with fromWall it
 * finishes the hosting activity with a fade; otherwise it removes only this fragment from its
 * activity's fragment manager.
 */
package core.schoox.quick_tour;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiParser;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPageFragment extends CategoryFragment {

	String url;
	private PhotoViewAttacher photoAttacher;

    protected TextView titleView;

    private RelativeLayout rootLayout;

    /**
     * When true, a successful load paints a white background behind the image; otherwise the
     * background is transparent.
     */
    boolean background;

    private ImageView photoView;

    private ProgressBar progressBar;

    /**
     * Refers to this fragment itself; it is assigned at the end of onCreateView, and the dismiss
     * listeners use it to reach the activity and to remove the fragment.
     */
    private PhotoPageFragment hostFragment;
    private boolean fromWall;

    private ApiParser helper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(LayoutIds.fragmentPhoto, container, false);
		titleView = (TextView) rootView .findViewById(ViewIds.photoTitle);
        titleView.setTypeface(SchooxUtils.typeface);

        helper = new ApiParser(getActivity());

        progressBar = (ProgressBar) rootView.findViewById(ViewIds.photoProgress);

        rootLayout = (RelativeLayout) rootView.findViewById(ViewIds.photoRoot);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromWall) {
                    hostFragment.getActivity().finish();
                    hostFragment.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    // Detaching the listener first keeps a second tap from queuing another remove
                    // transaction for the same fragment.
                    rootLayout.setOnClickListener(null);
                    FragmentTransaction transaction = hostFragment.getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.remove(hostFragment);
                    transaction.commit();
                }
            }
        });

	    if (savedInstanceState == null) {
            url = getArguments().getString("url");
            // A missing key counts as false, so callers that omit fromWall get the remove-fragment
            // behaviour.
            fromWall = getArguments().containsKey("fromWall") && getArguments().getBoolean("fromWall");
            background = getArguments().getBoolean("background", false);
        } else {
            url = savedInstanceState.getString("url");
            fromWall = savedInstanceState.containsKey("fromWall") && savedInstanceState.getBoolean("fromWall");
            background = savedInstanceState.getBoolean("background", false);
        }
        SchooxUtils.logDebug(url);
	    if (fromWall) {
		    titleView.setVisibility(View.INVISIBLE);
	    }
        photoView = (ImageView) rootView.findViewById(ViewIds.photoImage);
        photoAttacher = new PhotoViewAttacher(photoView);

		// A string without "http" is treated as local. One containing "content" goes through
		// Uri.parse, and anything else is opened as a file, so "/sdcard/a.jpg" loads via new File.
		// A string containing "http" is passed to Picasso as is.
		if (!url.contains("http")) {
			if (url.contains("content")) {
				//attachment from somewhere else
				Picasso.get().load(Uri.parse(url)).into(photoView, loadCallback);
			} else {
                //local image
                Picasso.get().load(new File(url)).into(photoView, loadCallback);
			}

		} else {
			//online image
			Picasso.get().load(url).into(photoView, loadCallback);
		}

        photoAttacher.setOnViewTapListener(tapListener);

        hostFragment = this;

		return rootView;

	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putBoolean("background", background);
        outState.putBoolean("fromWall", fromWall);
    }

    /**
     * Same dismiss logic as the root layout's click listener, for taps on the image, which are
     * reported through the attacher rather than through the layout's click listener.
     */
    private PhotoViewAttacher.OnViewTapListener tapListener = new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float v, float v1) {
            if (fromWall) {
                hostFragment.getActivity().finish();
                hostFragment.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                rootLayout.setOnClickListener(null);
                FragmentTransaction transaction = hostFragment.getActivity().getSupportFragmentManager().beginTransaction();
                transaction.remove(hostFragment);
                transaction.commit();
            }
        }
    };

    /**
     * Created with the fragment, before onCreateView runs. It only touches progressBar, photoView
     * and photoAttacher when Picasso reports back, and onCreateView has assigned them before
     * starting any load.
     */
    private Callback loadCallback = new Callback() {
        @Override
        public void onSuccess() {
            progressBar.setVisibility(View.GONE);
            photoView.setBackgroundColor(background ? Color.WHITE : Color.TRANSPARENT);
            // Lets the attacher recompute its zoom bounds for the newly set drawable.
            photoAttacher.update();
        }

        @Override
        public void onError(Exception e) {
            // On failure the spinner is still hidden and only the URL is logged; the image view is
            // left as it was.
            progressBar.setVisibility(View.GONE);
            SchooxUtils.logDebug("Photo load failed: " + url);
        }
    };

}
