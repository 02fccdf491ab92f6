/*
 * Lets the user pick images from the device's media store. onCreate loads every image into albums
 * grouped by folder name, then shows the album grid. An album click swaps in a photo grid for that
 * album, and back returns to the albums. The GalleryImage objects in albums are reused by every
 * adapter built, so marks made in one album persist when another is opened, and Done gathers them
 * from all albums. Single picks and Done both end through finishWithPaths.
 */
package core.schoox.profile;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Picks photos from the device: first its albums, then the photos of one album. One photo is
 * returned at once; with "multiSelect" the photos are marked and returned with Done. The paths go
 * back under "paths"; a long press opens a photo in full.
 */
public class Activity_GalleryPreview extends SchooxActivity implements GalleryAdapter.GalleryListener {

    /**
     * Passed to GalleryAdapter as its mode: album grid or photo grid.
     */
    private static final byte MODE_ALBUMS = 1, MODE_PHOTOS = -1;
    private static final int MENU_DONE = 1;

    private boolean multiSelect;
    private final ArrayList<ItemGroup> albums = new ArrayList<>();
    /**
     * The album whose photos are shown, or null while the album grid is shown; onBackPressed uses
     * it to decide between returning to the albums and leaving.
     */
    private ItemGroup openAlbum;
    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multiSelect = getIntent().getBooleanExtra("multiSelect", false);
        setContentView(LayoutIds.activity_gallery_preview);
        setActionBarTitle(SchooxUtils.translate("Gallery"));
        grid = (GridView) findViewById(ViewIds.galleryGrid);
        loadAlbums();
        showAlbums();
    }

    /** The device's images, grouped by their folder, newest first. */
    private void loadAlbums() {
        // Insertion order is kept and rows arrive newest first, so albums are ordered by their
        // newest image and each album's photos stay newest first.
        LinkedHashMap<String, ItemGroup> byBucket = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // With no cursor the album list is left as it was, which is empty on the first load.
        if (cursor == null)
            return;
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Images with no folder name are grouped together under an empty name.
                String bucket = cursor.getString(1) != null ? cursor.getString(1) : "";
                ItemGroup album = byBucket.get(bucket);
                if (album == null) {
                    album = new ItemGroup(bucket);
                    byBucket.put(bucket, album);
                }
                album.addItem(new GalleryImage(path));
            }
        } finally {
            cursor.close();
        }
        albums.clear();
        albums.addAll(byBucket.values());
    }

    private void showAlbums() {
        openAlbum = null;
        grid.setNumColumns(2);
        grid.setAdapter(new GalleryAdapter(this, MODE_ALBUMS, albums, null, multiSelect));
        // Rebuilds the menu, which adds Done only in multi-select mode.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onAlbumClick(ItemGroup album, int pos) {
        openAlbum = album;
        grid.setNumColumns(3);
        grid.setAdapter(new GalleryAdapter(this, MODE_PHOTOS, albums, album, multiSelect));
        invalidateOptionsMenu();
        return true;
    }

    @Override
    public boolean onPhotoSelect(ItemGroup album, int pos, boolean multiSelect) {
        GalleryImage image = album.getItem(pos);
        if (!multiSelect) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(image.getPath());
            finishWithPaths(paths);
            return true;
        }
        // In multi-select mode a tap toggles the mark and redraws the grid; the returned value is
        // the photo's new marked state.
        image.setSelected(!image.isSelected());
        ((GalleryAdapter) grid.getAdapter()).notifyDataSetChanged();
        return image.isSelected();
    }

    @Override
    public void onPhotoLongClick(String path) {
        Intent intent = new Intent(this, Activity_ImageViewing.class);
        // The viewer gets a file URL built from the local path.
        intent.putExtra("url", "file://" + path);
        startActivity(intent);
    }

    private void finishWithPaths(ArrayList<String> paths) {
        Intent result = new Intent();
        result.putExtra("paths", paths);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (multiSelect)
            menu.add(Menu.NONE, MENU_DONE, Menu.NONE, SchooxUtils.translate("Done")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DONE) {
            ArrayList<String> paths = new ArrayList<>();
            // Walks every album, not just the open one, so marks from earlier albums are returned
            // too; with nothing marked, an empty list still comes back with RESULT_OK.
            for (ItemGroup album : albums) {
                for (GalleryImage image : album.getItems()) {
                    if (image.isSelected())
                        paths.add(image.getPath());
                }
            }
            finishWithPaths(paths);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (openAlbum != null)
            showAlbums();
        else
            super.onBackPressed();
    }
}
