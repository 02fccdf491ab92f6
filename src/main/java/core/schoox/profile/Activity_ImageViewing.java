/*
 * Shows one image or a swipeable list of wall images full screen, and in profile mode crops the
 * picture and uploads it. onCreate reads url, profile, position and images from the launch extras
 * or the saved state, and on first creation in profile mode starts the system crop activity. The
 * crop result in onActivityResult replaces url and rebuilds the single page. The upload button
 * loads imageUri as a file and hands it to the shared UploadManager, keeping the transfer id so
 * that back and destroy can cancel it.
 */
package core.schoox.profile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.LayoutIds;
import core.schoox.StringIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.quick_tour.PhotoPageFragment;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.HackyViewPager;
import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.StringUtils;
import core.schoox.utils.UploadManager;
import core.schoox.wall.WallReply;

import java.io.File;
import java.util.ArrayList;

public class Activity_ImageViewing extends FragmentActivity {
    HackyViewPager viewPager;
    private boolean profile;
    private String url;
    private int position;
    private ArrayList<WallReply> images;
    FloatingActionButton fab;
    private UploadManager manager;
    private UploadManager.UploadCallback mediaListener;
    /**
     * Picture to upload: the crop output after a crop that returns data, the original file when it
     * returns none, or the value restored after recreation.
     */
    private Uri imageUri;
    /**
     * Id of the last upload started by the button; it stays 0 until one starts, and back and
     * destroy pass it to cancelTransfer.
     */
    private int savedId;
    /**
     * Asks the system crop activity to crop the file at url into a square 700 by 700 JPEG, written
     * to a new picture uri kept in imageUri, under request code 1. The file is shared through the
     * app's FileProvider, whose authority is the package name plus ".provider", with read
     * permission granted. Any exception, for example when no app handles the crop action, is
     * logged and shown as a snackbar.
     */
    public void cropImage() {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            File file = new File(url);
            Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(photoURI, "image/*");
            imageUri = SchooxUtils.getPictureUri(Application_Schoox.getAppContext());

            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            intent.putExtra("crop", "true");
            /**width of your image*/
            intent.putExtra("outputX", 700);

            /**height of your image*/
            intent.putExtra("outputY", 700);
            // An aspect of 1 by 1 keeps the crop frame square, matching the equal outputX and
            // outputY.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            intent.putExtra("scaleUpIfNeeded", true);

            intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());

            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            SchooxUtils.logError(e);
            SchooxUtils.showSnackbarRes(this, StringIds.cropError);

        }
    }

    public interface OnCloseListener {
        public void onClose();
    }

    TextView titleView;
private Activity_ImageViewing.OnCloseListener closeListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the crop uses request code 1. With result data the crop output becomes url and a
        // new adapter redraws the single page; without data, imageUri points back at the uncropped
        // file so the button still uploads it.
        if (requestCode == 1) {
            if (data != null) {
                url = imageUri.getPath();
                viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
            } else
                imageUri = Uri.fromFile(new File(url));

        }
    }


    @Override
    public void onBackPressed() {
        UploadManager.getInstance().cancelTransfer(savedId);
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The viewer theme is skipped only on API 26, and portrait is locked only below 26; both
        // run before super.onCreate.
        if(SchooxUtils.getSdkVersion()!=26)
            setTheme(StyleIds.imageViewerTheme);

        if(SchooxUtils.getSdkVersion() < 26)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityImageViewing);
        manager = UploadManager.getInstance();
        // First launch reads the intent extras, which must be present, and recreation reads the
        // saved bundle; a missing key gives null for url and images and -1 for position.
        url = savedInstanceState == null ? (getIntent().getExtras().containsKey("url") ?
                getIntent().getExtras().getString("url") : null) : (savedInstanceState.containsKey("url") ?
                savedInstanceState.getString("url") : null);

        // profile is true only when the key exists and holds true; in list mode no profile is
        // saved, so a recreated list viewer reads false.
        profile = (savedInstanceState == null ? !(getIntent().getExtras().containsKey("profile")) || !getIntent().getExtras().getBoolean("profile") : !(savedInstanceState.containsKey("profile")) || !savedInstanceState.getBoolean("profile")) ? false : true;
        position = savedInstanceState == null ? (getIntent().getExtras().containsKey("position") ?
                getIntent().getExtras().getInt("position") : -1) : (savedInstanceState.containsKey("position") ?
                savedInstanceState.getInt("position") : -1);

        images = savedInstanceState == null ? (getIntent().getExtras().containsKey("images") ?
                (ArrayList<WallReply>) getIntent().getExtras().getSerializable("images") : null) : (savedInstanceState.containsKey("images") ?
                (ArrayList<WallReply>) savedInstanceState.getSerializable("images") : null);



        // The crop starts only on first creation, so a rotation does not reopen it; after
        // recreation imageUri comes back from saved state.
        if(savedInstanceState == null) {
            if(profile) cropImage();
        } else
            imageUri = savedInstanceState.getParcelable("imageUri");


        viewPager = (HackyViewPager) findViewById(ViewIds.imagePager);

        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(position);

        titleView = (TextView) findViewById(ViewIds.tapHintText);
        titleView.setTypeface(SchooxUtils.typeface);
        titleView.setText(SchooxUtils.translate("Tap image to close"));

        fab = (FloatingActionButton)findViewById(ViewIds.uploadFab);

        fab.setVisibility(profile ? View.VISIBLE : View.GONE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (closeListener != null)
                    closeListener.onClose();

                // A null imageUri shows the network error instead of starting an upload.
                if(imageUri!=null){

                    new MediaFileUtils.FileLoadTask(Activity_ImageViewing.this, imageUri, new MediaFileUtils.OnFileLoadedListener() {
                        @Override
                        public void onFileLoaded(final File file) {

                            // The loaded file is handled on the main looper, so the type check,
                            // toast and upload call run on the UI thread whichever thread delivers
                            // the file.
                            new Handler(Activity_ImageViewing.this.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    final String fileName = StringUtils.generateFileName(file.getName());
                                    boolean isImage = MediaFileUtils.isImageFile(file);
                                    if(!isImage){
                                        SchooxUtils.showToast(Activity_ImageViewing.this, SchooxUtils.translate("File type not supported"));
                                        return;
                                    }
                                    // Non-image files stop with a toast; images upload under a
                                    // generated name, and the returned id is kept for
                                    // cancelTransfer.
                                    Activity_ImageViewing.this.savedId = Activity_ImageViewing.this.manager.uploadFile(file, fileName, 3, false, false, Activity_ImageViewing.this.mediaListener).getId();

                                }
                            });


                        }
                    }).execute();
                }
                else
                    SchooxUtils.showNetworkError(Activity_ImageViewing.this);
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including one caused by a rotation, so a pending upload is
        // cancelled then too.
        UploadManager.getInstance().cancelTransfer(savedId);

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);


        // Saved keys differ by mode: list mode (url null) keeps only images, single mode keeps
        // url, profile and imageUri; position is kept in both, matching what onCreate reads back.
        if(url==null){
            outState.putSerializable("images",images);
        }
        else {
            outState.putString("url",url);
            outState.putBoolean("profile",profile);
            outState.putParcelable("imageUri",imageUri);
        }
        outState.putInt("position",position);

    }



    private class ImagePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        private ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return url==null? images.size() : 1;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = new PhotoPageFragment();
            Bundle b = new Bundle();
            // In list mode a page shows its reply's text as the address, for example page 2 shows
            // images.get(2).getText(); fromWall is always true and profile is passed through.
            b.putString("url", url == null ? images.get(position).getText() : url);
            b.putBoolean("fromWall",true);
            b.putBoolean("profile",profile);
            f.setArguments(b);
            return f;
        }

    }
}
