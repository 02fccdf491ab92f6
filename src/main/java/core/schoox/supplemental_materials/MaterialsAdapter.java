/*
 * Shows supplemental materials as rows with a thumbnail, title, subtitle, description and an
 * action icon, optionally followed by one loading footer row. Owners replace the whole list with
 * setItems and switch the footer on or off with setShowFooter, and both refresh every row. A tap
 * on the row and a tap on the icon go to separate MaterialClickListener methods, and each finds
 * its material through the view's tag.
 */
package core.schoox.supplemental_materials;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.ArrayList;

public class MaterialsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by reference in setItems and must be non-null, since getItemCount reads its size.
     */
    private ArrayList<SupplementalMaterial> items = new ArrayList<>();
    private MaterialClickListener listener;
    /**
     * When true, one extra row is appended after the last material.
     */
    private boolean showFooter    = false;

    public MaterialsAdapter(MaterialClickListener listener) {
        this.listener    = listener;
    }

    public boolean getShowFooter() {
        return showFooter;
    }

    /**
     * The list is not copied, so later changes made by the caller show on the next notify.
     */
    public void setItems(ArrayList<SupplementalMaterial> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 5 materials and the footer on, this returns 6.
        return items.size() + (showFooter ? 1 : 0);
    }

    // Type 1 is the footer row shown after the last material
    @Override
    public int getItemViewType(int position) {
        // With 5 materials and the footer on, position 5 gives type 1 and positions 0 to 4 give
        // type 0. With the footer off, every position gives 0.
        return !showFooter || position != getItemCount()-1 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are skipped because they have nothing to bind.
        if(holder instanceof MaterialViewHolder) {
            MaterialViewHolder h = (MaterialViewHolder) holder;
            Context context = h.itemView.getContext();

            SupplementalMaterial item = items.get(position);

            // A null or empty thumbnail URL shows the placeholder directly, without starting a
            // Picasso request.
            if(item.getThumb() == null || StringUtils.isNullOrEmpty(item.getThumb()))
                h.thumbnail.setImageDrawable( ContextCompat.getDrawable(context, DrawableIds.materialPlaceholder) );
            else
                Picasso.get().load(item.getThumb()).placeholder(DrawableIds.materialPlaceholder).into(h.thumbnail);

            h.titleText.setText(item.getTitle());

            // The lecture name comes before the course name; when both are empty the subtitle
            // is cleared.
            if(item.getLectureName() != null && !StringUtils.isNullOrEmpty(item.getLectureName()))
                h.subtitleText.setText( SchooxUtils.translate( "Lecture" ) + ": " + item.getLectureName() );
            else if(item.getCourseName() != null && !StringUtils.isNullOrEmpty(item.getCourseName()))
                h.subtitleText.setText( SchooxUtils.translate( "Course" ) + ": " + item.getCourseName() );
            else
                h.subtitleText.setText( "" );

            // A row with no description collapses its description view entirely.
            h.descriptionText.setText( !StringUtils.isNullOrEmpty( item.getDescription() ) ? item.getDescription() : "" );
            h.descriptionText.setVisibility( !StringUtils.isNullOrEmpty( item.getDescription() ) ? View.VISIBLE : View.GONE );
            // The icon is hidden but keeps its space when the download value is empty or the text
            // "false" in any case; any other value shows it.
            h.actionIcon.setVisibility( StringUtils.isNullOrEmpty( item.getDownload() ) || item.getDownload().equalsIgnoreCase( "false" ) ? View.INVISIBLE : View.VISIBLE );

            // Tags are refreshed on every bind so that recycled rows report their current
            // material.
            h.actionIcon.setTag(item);
            h.actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onActionClick((SupplementalMaterial) v.getTag());
                }
            });

            h.itemView.setTag(item);
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMaterialClick((SupplementalMaterial) v.getTag());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates a material row and type 1 the loading footer, each with a null parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds.materialListItem : LayoutIds.loadingFooter, null);
        return viewType == 0 ? new MaterialViewHolder(view)
                : new FooterViewHolder(view);
    }

    /**
     * Holds the views of one material row, looked up once when the row is inflated.
     */
    public class MaterialViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView thumbnail;
        private TextView    titleText, subtitleText, descriptionText;
        private ImageView actionIcon;

        public MaterialViewHolder(View itemView) {
            super(itemView);

            thumbnail = (RoundedImageView) itemView.findViewById(ViewIds.materialThumbnail);
            titleText     = (TextView) itemView.findViewById(ViewIds.materialTitle);
            subtitleText = (TextView) itemView.findViewById(ViewIds.materialSubtitle);
            descriptionText = (TextView) itemView.findViewById(ViewIds.materialDescription);
            actionIcon = (ImageView) itemView.findViewById(ViewIds.materialAction);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * onMaterialClick handles taps on the row, and onActionClick handles taps on the action icon
     * only.
     */
    public interface MaterialClickListener{
        void onMaterialClick(SupplementalMaterial item);
        void onActionClick(SupplementalMaterial item);
    }
}
