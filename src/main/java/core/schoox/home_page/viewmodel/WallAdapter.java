/*
 * Shows wall posts as cards of a horizontal list, each with a user photo, user name, HTML header,
 * optional title and description, and a thumbnail. onBindViewHolder resets every view of a
 * recycled holder from the post at its position, including text, images and visibility, so nothing
 * from a previous post stays behind. The post is stored as the row's tag. One shared click
 * listener reads it back and passes it to the OnWallPostClickListener given to the constructor.
 */
package core.schoox.home_page.viewmodel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class WallAdapter extends RecyclerView.Adapter<WallAdapter.WallViewHolder> {

    private Context context;

    private OnWallPostClickListener listener;
    private List<WallPost> posts;
    /**
     * Shared by all rows. The post is found through the tag set in onBindViewHolder, and a row
     * with no tag is ignored when clicked.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WallPost wallPost = (WallPost) v.getTag();
            if (wallPost != null) {
                listener.onWallPostClick(wallPost);
            }
        }
    };

    interface OnWallPostClickListener {
        void onWallPostClick(WallPost wallPost);
    }

    public WallAdapter(Context context, List<WallPost> posts, OnWallPostClickListener listener) {
        this.context = context;
        // The list is kept by reference, and getItemCount and binding read it directly.
        this.posts = posts;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(WallViewHolder holder, int position) {
        WallPost wallPost = posts.get(position);
        // The default avatar is shown until the user's photo has loaded.
        Picasso.get().load(wallPost.getUserPhoto()).placeholder(DrawableIds.default_avatar).into(holder.avatar);
        // The typeface is applied on every bind, together with the text.
        holder.user.setTypeface(SchooxUtils.typeface);
        holder.user.setText(wallPost.getUser());

        holder.header.setTypeface(SchooxUtils.typeface);
        SchooxUtils.setHtmlTextLinked(holder.header, wallPost.getHeader());

        holder.title.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        // WallPost.fromJson leaves the title null when the JSON value is null. Setting "" then
        // clears any text a recycled holder still shows from its previous post.
        if (wallPost.getTitle() != null) {
            SchooxUtils.setHtmlTextLinked(holder.title, wallPost.getTitle());
        } else {
            holder.title.setText("");
        }

        holder.description.setTypeface(SchooxUtils.typeface);
        // The description follows the same rule: a null value clears the view instead of keeping
        // old text.
        if (wallPost.getDescription() != null) {
            SchooxUtils.setHtmlTextLinked(holder.description, wallPost.getDescription());
        } else {
            holder.description.setText("");
        }

        // getThumb must be non-null here; WallPost.fromJson always sets it, to "" when missing.
        // When it is empty, no load is started and the image view is cleared.
        if (!wallPost.getThumb().isEmpty()) {
            // If the thumbnail fails to load, the image placeholder is shown in its place.
            Picasso.get().load(wallPost.getThumb()).error(DrawableIds.image_placeholder).into(holder.thumb);
        } else {
            // Cancelling first stops a load started for the holder's previous post from filling
            // the view after it has been cleared here.
            Picasso.get().cancelRequest(holder.thumb);
            holder.thumb.setImageDrawable(null);
        }

        // Both flags are applied in both directions on every bind, so a holder that hid its image
        // or title for one post shows them again for the next. The thumbnail load above still runs
        // when the image is hidden.
        holder.thumb.setVisibility(wallPost.isHideImage() ? View.GONE : View.VISIBLE);
        holder.title.setVisibility(wallPost.isHideTitle() ? View.GONE : View.VISIBLE);

        // Tag and listener together let the shared clickListener report this row's current post.
        holder.itemView.setTag(wallPost);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public WallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies the layout params, and the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context)
                .inflate(LayoutIds.wall_post_item, parent, false);
        return new WallViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public class WallViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        ImageView thumb;
        TextView user;
        TextView header;
        TextView title;
        TextView description;

        /**
         * Child views are looked up once per holder rather than on each bind.
         */
        public WallViewHolder(View itemView) {
            super(itemView);
            this.avatar = (ImageView) itemView.findViewById(ViewIds.post_user_photo);
            this.user = (TextView) itemView.findViewById(ViewIds.post_user);
            this.header = (TextView) itemView.findViewById(ViewIds.post_header);
            this.thumb = (ImageView) itemView.findViewById(ViewIds.post_thumb);
            this.title = (TextView) itemView.findViewById(ViewIds.post_title);
            this.description = (TextView) itemView.findViewById(ViewIds.post_description);
        }

    }
}
