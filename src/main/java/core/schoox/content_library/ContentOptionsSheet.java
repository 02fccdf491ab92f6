/*
 * Shows a bottom sheet of actions for one content item. newInstance stores the listener, the item
 * and the visibility flags in fields. onCreateView inflates the layout and calls bindViews, which
 * looks up every row and applies the save, group-share and share visibility. onCreateView then
 * sets the translated labels, attaches click listeners that send an action string and the item to
 * the listener, and applies the other visibility rules in order, with later rules overriding
 * earlier ones. The action strings include those ContentActionHandler.handleAction switches on.
 */
package core.schoox.content_library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.Academy;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

public class ContentOptionsSheet extends BottomSheetDialogFragment {
    /**
     * Read from the application singleton when the sheet is constructed; bindViews uses it only to
     * decide whether the share-with-group row is shown.
     */
    private Academy settings = Application_Schoox.getInstance().getAcademy();

    private ImageView favoriteIcon, descriptionIcon, permanentLinkIcon,
            historyIcon, editIcon, deleteIcon, shareIcon, copyIcon, moveIcon, downloadIcon, shareGroupIcon,
            categoryIcon, saveIcon;
    private TextView rateLabel, commentLabel, descriptionLabel, permanentLinkLabel,
            historyLabel, editLabel, deleteLabel, shareLabel, favoriteLabel, copyLabel,
            moveLabel, downloadLabel, shareGroupLabel, categoryLabel, saveLabel, expirationLabel;
    private RelativeLayout rateRow, commentRow, descriptionRow, permanentLinkRow,
            historyRow, copyRow, moveRow, editRow, deleteRow, shareRow, downloadRow, shareGroupRow,
            categoryRow, saveRow, expirationRow;
    private RelativeLayout favoriteRow;
    private String categoryName;
    private OptionSelectedListener listener;
    private ContentOptionsSheet sheet;
    private ContentItem2 item;
    /**
     * These flags are set only by newInstance and otherwise default to false, which hides the rows
     * they control.
     */
    private boolean canMoveCategory, showDownload, canManage, canShare,
            showRate, showFavorite, showSave, showExpiration, showCopy;
    private boolean canShareAdvanced;

    public interface OptionSelectedListener {

        void onOptionSelected(String action, ContentItem2 item);
    }

    /**
     * Must run before the rest of onCreateView, because the label, listener and visibility code
     * there uses the view fields it fills.
     */
    private void bindViews(View v) {
        favoriteLabel = (TextView) v.findViewById(ViewIds.favorite_label);
        favoriteIcon = (ImageView) v.findViewById(ViewIds.favorite_icon);
        favoriteRow = (RelativeLayout) v.findViewById(ViewIds.favorite_row);
        rateLabel = (TextView) v.findViewById(ViewIds.rate_label);
        rateRow = (RelativeLayout) v.findViewById(ViewIds.rate_row);
        commentLabel = (TextView) v.findViewById(ViewIds.comment_label);
        commentRow = (RelativeLayout) v.findViewById(ViewIds.comment_row);
        descriptionLabel = (TextView) v.findViewById(ViewIds.description_label);
        descriptionIcon = (ImageView) v.findViewById(ViewIds.description_icon);
        descriptionRow = (RelativeLayout) v.findViewById(ViewIds.description_row);
        saveLabel = v.findViewById(ViewIds.save_label);
        saveIcon = v.findViewById(ViewIds.save_icon);
        saveRow = v.findViewById(ViewIds.save_row);
        saveRow.setVisibility(showSave ? View.VISIBLE : View.GONE);
        permanentLinkLabel = (TextView) v.findViewById(ViewIds.permanent_link_label);
        permanentLinkIcon = (ImageView) v.findViewById(ViewIds.permanent_link_icon);
        permanentLinkRow = (RelativeLayout) v.findViewById(ViewIds.permanent_link_row);
        historyLabel = (TextView) v.findViewById(ViewIds.history_label);
        historyIcon = (ImageView) v.findViewById(ViewIds.history_icon);
        historyRow = (RelativeLayout) v.findViewById(ViewIds.history_row);
        expirationLabel = (TextView) v.findViewById(ViewIds.expiration_label);
        expirationRow = (RelativeLayout) v.findViewById(ViewIds.expiration_row);
        shareGroupLabel = (TextView) v.findViewById(ViewIds.share_group_label);
        shareGroupIcon = (ImageView) v.findViewById(ViewIds.share_group_icon);
        shareGroupRow = (RelativeLayout) v.findViewById(ViewIds.share_group_row);
        // This only ever shows the row; without groups the row keeps whatever visibility the
        // layout gives it.
        if (settings.getHasGroups()) {
            shareGroupRow.setVisibility(View.VISIBLE);
        }
        downloadLabel = (TextView) v.findViewById(ViewIds.download_label);
        downloadIcon = (ImageView) v.findViewById(ViewIds.download_icon);
        downloadRow = (RelativeLayout) v.findViewById(ViewIds.download_row);

        categoryLabel = (TextView) v.findViewById(ViewIds.category_label);
        categoryIcon = (ImageView) v.findViewById(ViewIds.category_icon);
        categoryRow = (RelativeLayout) v.findViewById(ViewIds.category_row);

        editLabel = (TextView) v.findViewById(ViewIds.edit_label);
        editIcon = (ImageView) v.findViewById(ViewIds.edit_icon);
        editRow = (RelativeLayout) v.findViewById(ViewIds.edit_row);
        deleteLabel = (TextView) v.findViewById(ViewIds.delete_label);
        deleteIcon = (ImageView) v.findViewById(ViewIds.delete_icon);
        deleteRow = (RelativeLayout) v.findViewById(ViewIds.delete_row);
        shareLabel = (TextView) v.findViewById(ViewIds.share_label);
        shareIcon = (ImageView) v.findViewById(ViewIds.share_icon);
        shareRow = (RelativeLayout) v.findViewById(ViewIds.share_row);

        // This line sets share visibility from either canShare or canShareAdvanced, so advanced
        // sharing shows the row even when canShare is false.
        shareRow.setVisibility(canShare || canShareAdvanced ? View.VISIBLE : View.GONE);


        moveLabel = (TextView) v.findViewById(ViewIds.move_label);
        moveIcon = (ImageView) v.findViewById(ViewIds.move_icon);
        moveRow = (RelativeLayout) v.findViewById(ViewIds.move_row);
        copyLabel = (TextView) v.findViewById(ViewIds.copy_label);
        copyIcon = (ImageView) v.findViewById(ViewIds.copy_icon);
        copyRow = (RelativeLayout) v.findViewById(ViewIds.copy_row);
    }

    /**
     * Each row gets a listener that captures its action string and reads listener and item at
     * click time; with no listener the click is only logged.
     */
    private View.OnClickListener makeClickListener(final String option) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchooxUtils.logDebug("click pressed");
                if (listener != null) {
                    listener.onOptionSelected(option, item);
                } else {
                    if (listener == null) {
                        SchooxUtils.logDebug("null listener");
                    } else if (!(listener instanceof OptionSelectedListener)) {
                        SchooxUtils.logDebug("listener is not OnOptionSelectedListener");
                    }
                }
            }
        };
    }

    /**
     * The booleans are positional, so callers must keep this order: canMoveCategory, showDownload,
     * canManage, canShare, canShareAdvanced, showSave, showCopy, showRate, showFavorite,
     * showExpiration.
     */
    public static ContentOptionsSheet newInstance(OptionSelectedListener listener, ContentItem2 item,
                                                  boolean canMoveCategory, boolean showDownload,
                                                  boolean canManage, boolean canShare, boolean canShareAdvanced,
                                                  boolean showSave, boolean showCopy, boolean showRate, boolean showFavorite,
                                                  boolean showExpiration, String categoryName) {
        ContentOptionsSheet sheet = new ContentOptionsSheet();
        sheet.listener = listener;
        sheet.item = item;
        sheet.sheet = sheet;
        sheet.canMoveCategory = canMoveCategory;
        sheet.showDownload = showDownload;
        sheet.showSave = showSave;
        sheet.canManage = canManage;
        sheet.canShare = canShare;
        sheet.canShareAdvanced = canShareAdvanced;
        sheet.showCopy = showCopy;
        sheet.showRate = showRate;
        sheet.showFavorite = showFavorite;
        sheet.showExpiration = showExpiration;
        sheet.categoryName = categoryName;

        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.content_options_sheet, container, false);

        bindViews(v);

        favoriteLabel.setText(SchooxUtils.translate("Favorite"));
        rateLabel.setText(SchooxUtils.translate("Rate"));
        // A non-zero comment count is appended in parentheses, so 3 comments show as "Comment
        // (3)"; a null item is tolerated here.
        commentLabel.setText(SchooxUtils.translate("Comment") + ((item != null && item.getCommentCount() != 0) ? (" (" + item.getCommentCount() + ")") : ""));
        descriptionLabel.setText(SchooxUtils.translate("Description"));
        permanentLinkLabel.setText(SchooxUtils.translate("Private Share Link"));
        historyLabel.setText(SchooxUtils.translate("History"));
        expirationLabel.setText(SchooxUtils.translate("Edit Expiration Date"));
        editLabel.setText(SchooxUtils.translate("Edit"));
        deleteLabel.setText(SchooxUtils.translate("Delete"));
        shareLabel.setText(SchooxUtils.translate("Share"));
        moveLabel.setText(SchooxUtils.translate("Move to category"));
        copyLabel.setText(SchooxUtils.translate("Copy to category"));
        shareGroupLabel.setText(SchooxUtils.translate("Share with Group"));
        downloadLabel.setText(SchooxUtils.translate("Download"));
        saveLabel.setText(SchooxUtils.translate("Save in personal library"));
        // A null or empty category name hides the row. Otherwise the row shows the name itself,
        // and tapping it sends "categories".
        if (categoryName == null || categoryName.isEmpty()) {
            categoryRow.setVisibility(View.GONE);
        } else {
            categoryLabel.setText(this.categoryName);
            categoryRow.setOnClickListener(makeClickListener("categories"));
        }
        downloadRow.setOnClickListener(makeClickListener("download"));
        descriptionRow.setOnClickListener(makeClickListener("description"));
        permanentLinkRow.setOnClickListener(makeClickListener("permanent"));
        historyRow.setOnClickListener(makeClickListener("history"));
        editRow.setOnClickListener(makeClickListener("edit"));
        deleteRow.setOnClickListener(makeClickListener("delete"));
        saveRow.setOnClickListener(makeClickListener("save"));
        // Advanced sharing wins when both flags are true; with neither, bindViews has hidden the
        // row and no listener is attached.
        if (canShareAdvanced) {

            shareRow.setOnClickListener(makeClickListener("share_advanced"));

        } else if (canShare) {

            shareRow.setOnClickListener(makeClickListener("share"));
        }

        shareGroupRow.setOnClickListener(makeClickListener("share_with_group"));
        moveRow.setOnClickListener(makeClickListener("move_to_category"));
        copyRow.setOnClickListener(makeClickListener("copy_to_category"));
        // Copy is shown here first, then the canManage block and the showCopy check below may hide
        // it again.
        copyRow.setVisibility(View.VISIBLE);


        // Edit, delete, history, copy, move and expiration follow canManage first; the checks
        // below can still change expiration, copy and move.
        if (!canManage) {
            editRow.setVisibility(View.GONE);
            deleteRow.setVisibility(View.GONE);
            historyRow.setVisibility(View.GONE);
            copyRow.setVisibility(View.GONE);
            moveRow.setVisibility(View.GONE);
            expirationRow.setVisibility(View.GONE);
        } else {
            editRow.setVisibility(View.VISIBLE);
            deleteRow.setVisibility(View.VISIBLE);
            historyRow.setVisibility(View.VISIBLE);
            copyRow.setVisibility(View.VISIBLE);
            moveRow.setVisibility(View.VISIBLE);
            expirationRow.setVisibility(View.VISIBLE);
        }

        // showExpiration alone decides the final state of this row, overriding canManage. For
        // example, canManage false with showExpiration true still shows it, and the listener is
        // attached only when shown.
        if (showExpiration) {
            expirationRow.setVisibility(View.VISIBLE);
            expirationRow.setOnClickListener(makeClickListener("expiration_date"));
        } else {
            expirationRow.setVisibility(View.GONE);
        }

        // showCopy and canMoveCategory can only hide their rows, so canManage true with showCopy
        // false leaves copy hidden.
        if (!showCopy) {
            copyRow.setVisibility(View.GONE);
        }

        if (!canMoveCategory) {
            moveRow.setVisibility(View.GONE);
        }

        downloadRow.setVisibility(showDownload ? View.VISIBLE : View.GONE);

        // Rate and comment are always shown or hidden together.
        if (showRate) {
            rateRow.setVisibility(View.VISIBLE);
            commentRow.setVisibility(View.VISIBLE);
            rateRow.setOnClickListener(makeClickListener("rate"));
            commentRow.setOnClickListener(makeClickListener("comment"));
        } else {
            rateRow.setVisibility(View.GONE);
            commentRow.setVisibility(View.GONE);
        }
        if (showFavorite) {
            favoriteRow.setVisibility(View.VISIBLE);
            favoriteRow.setOnClickListener(makeClickListener("favorite"));
            // The icon is filled when item.isBookmarked() is true and outlined otherwise; unlike
            // the comment label, this needs a non-null item.
            favoriteIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), (item.isBookmarked() ? DrawableIds.favorite_filled : DrawableIds.favorite_outline)));
        } else {
            favoriteRow.setVisibility(View.GONE);
        }

        return v;
    }
}
