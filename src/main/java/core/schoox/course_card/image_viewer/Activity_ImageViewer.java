package core.schoox.course_card.image_viewer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.quick_tour.PhotoPageFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full screen viewer for a list of images that the user swipes through, opened at a given image.
 * A tap on an image closes the viewer.
 */
public class Activity_ImageViewer extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityImageViewing);
        ImageViewerState state = (ImageViewerState) getIntent().getSerializableExtra("state");
        ViewPager pager = (ViewPager) findViewById(ViewIds.imagePager);
        pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), state.items));
        if (savedInstanceState == null) {
            pager.setCurrentItem(state.position);
        }
    }

    static Fragment newPhotoFragment(String url) {
        Fragment fragment = new PhotoPageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        // Opened as its own screen, so a tap closes the whole viewer.
        args.putBoolean("fromWall", true);
        fragment.setArguments(args);
        return fragment;
    }

    private static class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final List<ImageItem> items;

        ImagePagerAdapter(FragmentManager fm, List<ImageItem> items) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.items = items;
        }

        @Override
        public Fragment getItem(int position) {
            return newPhotoFragment(items.get(position).getUrl());
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }

    /** The images to show and the one to open at. */
    public static class ImageViewerState implements Serializable {
        final ArrayList<ImageItem> items;
        final int position;

        public ImageViewerState(List<ImageItem> items, int position) {
            this.items = new ArrayList<>(items);
            this.position = position;
        }
    }
}
