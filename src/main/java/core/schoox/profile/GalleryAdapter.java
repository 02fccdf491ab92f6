/*
 * Feeds a grid with either album cells or photo cells for the gallery picker activity, which is
 * also the listener for every tap. The constructor takes the album list, the open album and a byte
 * mode, and getCount and getView each branch on that mode to choose the list and the cell kind.
 * Album cells keep a view holder in the view tag and show the album's first photo as cover. Photo
 * cells are bare ImageViews whose selection frame is redrawn on every bind and tap, and Glide
 * loads all images with a colour placeholder.
 */
package core.schoox.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

class GalleryAdapter extends BaseAdapter{
     /**
      * In single-select mode the adapter stores the return of onPhotoSelect as the photo's
      * selected flag; in multi-select mode that return is ignored.
      */
     interface GalleryListener{
        boolean onPhotoSelect(ItemGroup album, int pos, boolean multiSelect);
        boolean onAlbumClick(ItemGroup album, int pos);
        void onPhotoLongClick(String path);
    }
    /**
     * Caches the two child views of an inflated album cell so that rebinding a recycled cell skips
     * findViewById.
     */
    private class AlbumViewHolder{
        private ImageView cover;
        private TextView title;
    }
    private Activity_GalleryPreview activity;
    private ItemGroup album;
    private ArrayList<ItemGroup> albums;
    private boolean multiSelect;
    private byte mode;
    private GalleryListener listener;
    private LayoutInflater inflater;
    /**
     * Album cover height in pixels: 250dp converted once for this activity's density.
     */
    private int thumbSize;
    GalleryAdapter(Activity_GalleryPreview activity, byte mode, ArrayList<ItemGroup> albums, ItemGroup album, boolean multiSelect) {
        this.activity = activity;
        listener = activity;
        this.album = album;
        this.albums = albums;
        this.mode = mode;
        this.multiSelect = multiSelect;
        thumbSize = SchooxUtils.dpToPxForContext(activity, 250);
        inflater = activity.getLayoutInflater();
    }

    /**
     * A selected photo gets the frame drawable as background with 9px padding, so the frame shows
     * as a border around the image. The else branch clears both because a recycled cell may still
     * carry a previous photo's frame.
     */
    private void highlightSelected(int position, ImageView iv){
        if(album.getItems().get(position).isSelected())
        {
            iv.setBackgroundResource(DrawableIds.selected_photo_frame);
            iv.setPadding(9,9,9,9);
        }
        else{
            iv.setBackgroundResource(android.R.color.transparent);
            iv.setPadding(0,0,0,0);
        }
    }
    /**
     * Reads the album's item 0 for the cover, so every album shown needs at least one item. The
     * title joins name and count: an album "Camera" with 12 items reads "Camera (12)". The click
     * listener is replaced on every bind so that a recycled cell reports its current position.
     */
    private void bindAlbumView(AlbumViewHolder holder, final int position, View convertView){

        holder.cover.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(activity).load(albums.get(position).getItem(0).getPath()).placeholder(ColorIds.gallery_image_fallback).centerCrop().into(holder.cover);
        holder.title.setText(albums.get(position).getTitle() + " (" + albums.get(position).getItems().size() + ")");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAlbumClick(albums.get(position), position);
            }
        });
    }
    private View getAlbumView(final int position, View convertView){

        if (convertView == null)
        {
            // Inflated without a parent, so the cover height is forced to thumbSize directly on
            // its layout params.
            convertView = inflater.inflate(LayoutIds.item_gallery_album, null);
            AlbumViewHolder holder = new AlbumViewHolder();
            holder.cover = convertView.findViewById(ViewIds.album_cover);
            holder.cover.getLayoutParams().height = thumbSize;
            holder.title = convertView.findViewById(ViewIds.album_title);
            holder.title.setTypeface(SchooxUtils.typeface);
            convertView.setTag(holder);
        }
        bindAlbumView((AlbumViewHolder)convertView.getTag(), position, convertView);
        return convertView;
    }
    private View getPhotoView(final int position, View convertView){
        ImageView iv;
        // A fresh cell is a plain ImageView as wide as its column and a third of the screen width
        // tall. A recycled one is cast back, so any convertView here must be one of these
        // ImageViews.
        if (convertView == null){
            iv = new ImageView(activity);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // square-ish cells: three thumbnails per screen width
            iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SchooxUtils.getScreenWidth(activity) / 3));
        }
        else
        {
            iv = (ImageView) convertView;
        }
        // Copy the click listener captures so it can redraw this same cell's frame.
        ImageView finalIv = iv;
        com.bumptech.glide.Glide.with(activity).load(album.getItems().get(position).getPath()).placeholder(ColorIds.gallery_image_fallback).centerCrop().into(finalIv);
        highlightSelected(position, iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multi-select the listener owns the selection and the item's flag is left
                // untouched here. In single-select the listener's answer becomes the item's
                // selected flag and the frame is redrawn at once.
                if(multiSelect){
                    listener.onPhotoSelect(album, position, true);
                }
                else{
                    album.getItems().get(position).setSelected(listener.onPhotoSelect(album, position, multiSelect));
                    highlightSelected(position, finalIv);
                }
            }
        });
        iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onPhotoLongClick(album.getItems().get(position).getPath());
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        return iv;
    }
    public int getCount() {
        // mode 1 lists the albums, other modes list the photos of one album
        return mode == 1 ? albums.size() : album.getItems().size();

    }
    /**
     * Returns the position itself rather than a data object; getItemId does the same.
     */
    public Object getItem(int position) {
        return position;
    }
    public long getItemId(int position) {
        return position;
    }
    public View getView(final int position, View convertView, ViewGroup parent) {
        // mode -1 shows photo cells, any other mode shows album cells
        if (mode == -1)
            return getPhotoView(position, convertView);
        return getAlbumView(position, convertView);
    }
}
