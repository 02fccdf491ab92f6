/*
 * Binds a list of ContentItem2 objects into content rows, with an optional header row on top when
 * the host ContentListener reports new or processing files. getCount and getItemViewType ask the
 * listener for those counts, and getView shifts the position down by one past the header before
 * indexing items. Each row reuses a ViewHolder built once per inflated view. Click handlers
 * forward actions on the bound item back to the listener, and ratings from RatingDialog come back
 * through onRatingSubmitted, which updates the item and redraws the list. Without a listener the
 * list is a plain one row per item.
 */
package core.schoox.content_library;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.wall.Activity_Comments;

import java.util.ArrayList;
import java.util.List;

public class ContentListAdapter extends ArrayAdapter<ContentItem2> implements RatingDialog.RatingListener{
	
	private LayoutInflater inflater;
	private Activity activity;
	private List<ContentItem2> items;
	private ContentListener listener;
	/**
	 * Reference to this adapter for use inside anonymous click listeners, where this names the
	 * listener; it is handed to RatingDialog as the rating callback and used to refresh after a
	 * rating.
	 */
	private ContentListAdapter self;
	private Application_Schoox app;
	/**
	 * Tag currently used as the list filter; chips whose text matches it start checked.
	 */
	private String filterTag;
	/**
	 * autoOpen asks for the first bound content row's menu to be clicked once; autoOpened records
	 * that this has happened so later bindings skip it.
	 */
	private boolean autoOpen = false, autoOpened = false;
	/**
	 * Read once at construction from the academy's access level and passed along with every item
	 * action.
	 */
	private boolean restricted;
	/**
	 * When true, tag chips, rating and comment controls, the bookmark star and the target row are
	 * hidden.
	 */
	private boolean hideActions;
	
	public ContentListAdapter(Activity activity, int resource, List<ContentItem2> items, boolean hideActions, ContentListener listener){
		
		super(activity, resource, items);
		
		this.activity=activity;		
		this.items=items;
		inflater=LayoutInflater.from(activity);
		app=(Application_Schoox) activity.getApplication();
		this.listener=listener;
		self=this;
		restricted=!app.getAcademy().hasFullAccess();
		this.hideActions = hideActions;		
	}
	
	/**
	 * Looks up every child view of a freshly inflated row once and wires the listener that does
	 * not depend on the item, so recycled rows skip these lookups. The menuRow listener reads the
	 * position from the holder stored as its tag in getView, so this one listener keeps reporting
	 * whichever item the row currently shows.
	 */
	private ViewHolder createViewHolder(View convertView) {
		final ViewHolder holder = new ViewHolder();
		
		holder.thumbnail=(ImageView) convertView.findViewById(ViewIds.thumbnail);
		holder.title=(TextView) convertView.findViewById(ViewIds.title);
		holder.menuRow=(View) convertView.findViewById(ViewIds.menuRow);
		holder.menuRow.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				SchooxUtils.logDebug("first target pressed");
				if (listener!=null)
					listener.onItemTargetPressed(((ViewHolder) v.getTag()).position);				
			}});		
		holder.targetIcon=(ImageView) convertView.findViewById(ViewIds.targetIcon);
		// Initial state only; getView may set targetIcon again when actions are shown.
		holder.targetIcon.setVisibility(listener!=null && !hideActions ? View.VISIBLE : View.INVISIBLE);
		holder.targetRow=convertView.findViewById(ViewIds.targetRow);
		holder.divider=convertView.findViewById(ViewIds.divider);
		holder.byline=(TextView) convertView.findViewById(ViewIds.byline);		
		holder.description=(TextView) convertView.findViewById(ViewIds.description);
		holder.infoPanel=(RelativeLayout) convertView.findViewById(ViewIds.infoPanel);
		holder.typeIcon=(ImageView) convertView.findViewById(ViewIds.typeIcon);
		holder.typeLabel=(TextView) convertView.findViewById(ViewIds.typeLabel);
		holder.providerIcon=(ImageView) convertView.findViewById(ViewIds.providerIcon);
		holder.providerName=(TextView) convertView.findViewById(ViewIds.providerName);
		holder.durationIcon=(ImageView) convertView.findViewById(ViewIds.durationIcon);
		holder.durationText=(TextView) convertView.findViewById(ViewIds.durationText);
		holder.extensionText=(TextView) convertView.findViewById(ViewIds.extensionText);
		holder.progressText=(TextView) convertView.findViewById(ViewIds.progressText);
		holder.progressIcon=(ImageView) convertView.findViewById(ViewIds.progressIcon);
		holder.tagRow=(LinearLayout) convertView.findViewById(ViewIds.tagRow);		
		holder.progressBar=(ProgressBar) convertView.findViewById(ViewIds.progressBar);
		// The rate button layout is kept as commentRow; getView makes it open a RatingDialog.
		holder.commentRow=(RelativeLayout) convertView.findViewById(ViewIds.rateButton);
		holder.commentButton=(RelativeLayout) convertView.findViewById(ViewIds.commentButton);
		
		holder.ratingText=(TextView) convertView.findViewById(ViewIds.ratingText);
		holder.ratingText.setTypeface(SchooxUtils.typeface);
		holder.ratingText.setText(SchooxUtils.translate("Rate"));
		holder.commentText=(TextView) convertView.findViewById(ViewIds.commentText);
		holder.commentText.setTypeface(SchooxUtils.typeface);
		holder.commentContainer=(LinearLayout) convertView.findViewById(ViewIds.commentContainer);
		holder.progressRow=(RelativeLayout) convertView.findViewById(ViewIds.progressRow);
		holder.starIcon=(ImageView) convertView.findViewById(ViewIds.starIcon);
		holder.starRow=(RelativeLayout) convertView.findViewById(ViewIds.starRow);
		holder.approvalRow=(LinearLayout) convertView.findViewById(ViewIds.approvalRow);
		holder.categoryRow=(LinearLayout) convertView.findViewById(ViewIds.categoryRow);		
		holder.approveRow=(RelativeLayout) convertView.findViewById(ViewIds.approveRow);
		holder.approveText=(TextView) convertView.findViewById(ViewIds.approveText);		
		holder.rejectRow=(RelativeLayout) convertView.findViewById(ViewIds.rejectRow);
		holder.rejectText=(TextView) convertView.findViewById(ViewIds.rejectText);
		holder.moveRow=(RelativeLayout) convertView.findViewById(ViewIds.moveRow);
		holder.moveText=(TextView) convertView.findViewById(ViewIds.moveText);
		holder.deleteRow=(RelativeLayout) convertView.findViewById(ViewIds.deleteRow);
		holder.deleteText=(TextView) convertView.findViewById(ViewIds.deleteText);
		holder.commentDivider=convertView.findViewById(ViewIds.commentDivider);
		holder.partRow=(LinearLayout) convertView.findViewById(ViewIds.partRow);
		holder.partText=(TextView) convertView.findViewById(ViewIds.partText);
		holder.partIcon=(ImageView) convertView.findViewById(ViewIds.partIcon);		
		holder.partDivider=convertView.findViewById(ViewIds.partDivider);
		holder.chipGroup=(ChipGroup) convertView.findViewById(ViewIds.chipGroup);
		
		return holder;
	}
	
	/**
	 * Formats seconds as [h:]m:ss, zero-padding only the seconds. For 3725, hours is 1 leaving
	 * 125, minutes is 2 leaving 5, giving 1:2:05; for 65 it gives 1:05 and for 9 it gives 0:09.
	 */
	private String formatDuration(int durationInSeconds) {
		
		String output="";		
		int hours, minutes, seconds;		
		
		hours=durationInSeconds/60/60;
		durationInSeconds-=hours*60*60;
		
		minutes=durationInSeconds/60;
		durationInSeconds-=minutes*60;
		
		seconds=durationInSeconds;
		
		if (hours>0)
			output+=hours+":";
		if (seconds<10)
			output+=minutes+":0"+seconds;
		else output+=minutes+":"+seconds;
		
		return output;
	}

	/**
	 * Resetting autoOpened to false lets the next content row bound in getView click its menu
	 * again.
	 */
	public void setAutoFlags(boolean autoOpen,boolean autoOpened) { this.autoOpen = autoOpen; this.autoOpened = autoOpened; }

	/**
	 * Without a listener the count is just the item count, 0 for a null list. With one, the header
	 * is added when either count is positive: 3 items and 2 new files give 4 rows, no items and 1
	 * processing file give 1.
	 */
	public int getCount() {
		
		if (listener == null) {
			
			if (items==null)
				return 0;
			else
				return items.size();
		}
		else {
			
			// one extra row for the new / processing files header
			if (items.size() == 0 && (listener.getNewFileCount() > 0 || listener.getProcessCount() > 0))
				return 1;
			else if (listener.getNewFileCount() > 0 || listener.getProcessCount() > 0)
				return items.size() + 1;
			else
				return items.size();
		}
	}
	
	/**
	 * Type 0 is a content row and type 1 the header, letting the list keep recycled views of each
	 * kind apart.
	 */
	public int getViewTypeCount() {

		return 2;
	}
	
	/**
	 * Only position 0 can be the header, and only when the listener reports new or processing
	 * files, matching the extra row counted in getCount.
	 */
	public int getItemViewType(int position) {
		
		if (listener == null)
			return 0;
		else if (position == 0) {
			
			if (listener.getNewFileCount() > 0 || listener.getProcessCount() > 0)
				return 1;
			else
				return 0;
		}
		else
			return 0;		
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Both counts stay 0 without a listener, which keeps the position unshifted below.
		int newFiles = 0, process = 0;

		if (listener!=null){
			
			newFiles = listener.getNewFileCount();
			process = listener.getProcessCount();
		}			
				
		int viewType = getItemViewType(position);
		
		if (viewType== 1) {
			
			// The header is inflated fresh on every call rather than taken from convertView. One
			// of three layouts is chosen: both counts positive shows both figures, otherwise the
			// layout for whichever count is positive.
			View header = null;
			
			if (newFiles > 0 && process > 0) {
				
				header = inflater.inflate(LayoutIds.headerNewAndProcessing, null);
				((TextView) header.findViewById(ViewIds.headerCount)).setText(Integer.toString(process));
				((TextView) header.findViewById(ViewIds.newFilesCount)).setText(Integer.toString(newFiles));
				
				TextView tv = (TextView) header.findViewById(ViewIds.headerLabel);
				tv.setTypeface(SchooxUtils.typeface);
				tv.setText(SchooxUtils.translate("new file(s) are"));
				tv = (TextView) header.findViewById(ViewIds.processLabel);
				tv.setTypeface(SchooxUtils.typeface);
				tv.setText(SchooxUtils.translate("file(s) are in"));
				tv = (TextView) header.findViewById(ViewIds.processStatusLabel);
				tv.setTypeface(SchooxUtils.typeface);
				tv.setText(SchooxUtils.translate("process mode"));
				tv = (TextView) header.findViewById(ViewIds.headerStatusLabel);
				tv.setTypeface(SchooxUtils.typeface);
				tv.setText(SchooxUtils.translate("ready"));
			}
			else if (newFiles > 0) {
				
				header = inflater.inflate(LayoutIds.headerNewFiles, null);
				((TextView) header.findViewById(ViewIds.headerCount)).setText(Integer.toString(newFiles));
				
				TextView tv = (TextView) header.findViewById(ViewIds.headerLabel);
				tv.setTypeface(SchooxUtils.typeface);
				tv.setText(SchooxUtils.translate("new file(s) are"));
				tv = (TextView) header.findViewById(ViewIds.headerStatusLabel);
				tv.setTypeface(SchooxUtils.typeface);
				tv.setText(SchooxUtils.translate("ready"));
			}
			else if (process > 0) {
				
				header = inflater.inflate(LayoutIds.headerProcessing, null);
				((TextView) header.findViewById(ViewIds.headerCount)).setText(Integer.toString(process));
				
				TextView tv = (TextView) header.findViewById(ViewIds.headerLabel);
				tv.setTypeface(SchooxUtils.typeface);
				tv.setText(SchooxUtils.translate("new file(s) are in"));
				tv = (TextView) header.findViewById(ViewIds.headerStatusLabel);
				tv.setTypeface(SchooxUtils.typeface);
				tv.setText(SchooxUtils.translate("process mode"));
			}			
				
			// Tapping any of the header layouts hands off to the listener's onNewFilesClicked.
			header.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (listener != null)
						listener.onNewFilesClicked();
				}});
			
			return header;
		}
		else {
			
			final View v;
			final ViewHolder holder;		
			
			// skip the header row
			if (newFiles > 0 || process > 0) 
				position--;
				
			// A recycled row already carries its ViewHolder as its tag, so only new rows pay for
			// inflation and view lookups.
			if (convertView==null){					
			
				convertView=inflater.inflate(LayoutIds.contentListItem, null);			
				holder=createViewHolder(convertView);
				convertView.setTag(holder);
				v=convertView;
			}
			else {
				v=convertView;
				holder=(ViewHolder) v.getTag();
			}
			
			// The stored position is the index into items after the header shift, which the
			// menuRow listener reports.
			holder.position=position;			
			final ContentItem2 item=items.get(position);
						
			// Picasso shows the default thumbnail until the image has loaded.
			com.squareup.picasso.Picasso.get().load(item.getImageUrl()).placeholder(DrawableIds.defaultThumbnail).into(holder.thumbnail);
			holder.title.setText(item.getTitle());
			
			// A null or empty description hides the view; otherwise the text is rendered as HTML
			// with links.
			if (TextUtils.isEmpty(item.getDescription())) 
				holder.description.setVisibility(View.GONE);
			else {
				
				holder.description.setVisibility(View.VISIBLE);
				SchooxUtils.setHtmlTextLinked(holder.description, item.getDescription());
			}
			
			// A positive user id shows "by" plus first and last name; otherwise the text is
			// cleared so a recycled row does not keep an old byline.
			if (item.getUserId()>0) {
				
				String creator=item.getUserFirstname()+" "+item.getUserLastname();
				String text=SchooxUtils.translate("by")+" "+creator;
				
				holder.byline.setText(text);
			}
			else holder.byline.setText("");

			// The info panel is hidden for every row here, and the brand check below hides it
			// again.
			holder.infoPanel.setVisibility(View.GONE);			
			
			SchooxUtils.logDebug("provider:"+item.getProviderName()+",viewClass:"+item.getViewClass()+",providerCode:"+item.getProviderCode()+
					",viewTarget:"+item.getPreviewUrl()+",sprites:"+item.getMimeType()+",fileExtension:"+item.getFileExtension());
			
			// The file size, when present, is shown in extensionText.
			if (item.getFileSize()!=null){
				
				holder.extensionText.setVisibility(View.VISIBLE);				
				holder.extensionText.setText(item.getFileSize());
			}
			else holder.extensionText.setVisibility(View.GONE);
			
			// Visible items show their version number in the progress text.
			if (item.isVisible()){
				
				holder.progressIcon.setVisibility(View.VISIBLE);
				holder.progressText.setVisibility(View.VISIBLE);
				holder.progressText.setText(String.valueOf(item.getVersion()));
			}
			else{
				
				holder.progressIcon.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
			}
			
			// Tag row content is chosen in order: a provider icon URL first, then a file
			// extension, then the featured flag; with none of these the row is hidden.
			if (item.getProviderIconUrl()!=null){
				
				holder.tagRow.setVisibility(View.VISIBLE);
				holder.providerIcon.setVisibility(View.VISIBLE);
				holder.providerName.setVisibility(View.VISIBLE);
				
				com.squareup.picasso.Picasso.get().load(item.getProviderIconUrl()).into(holder.providerIcon);
				holder.providerName.setText(item.getProviderName());
			}
			else if (item.getFileExtension()!=null){					
				
				holder.tagRow.setVisibility(View.VISIBLE);				
				holder.providerName.setVisibility(View.VISIBLE);
				
				// Zip files show only the upper-cased extension with no icon; other extensions use
				// the item's file icon.
				if (item.getFileExtension().equalsIgnoreCase("zip"))
					holder.providerIcon.setVisibility(View.GONE);
				else {
					
					holder.providerIcon.setVisibility(View.VISIBLE);
					holder.providerIcon.setImageResource(item.getFileIcon());
				}
				
				holder.providerName.setText(item.getFileExtension().toUpperCase());
			}
			else if (item.isFeatured()) {
				
				// Featured items keep an empty tag row; the duration views hidden here are set
				// again by the duration check further down.
				holder.tagRow.setVisibility(View.VISIBLE);				
				holder.providerIcon.setVisibility(View.GONE);
				holder.providerName.setVisibility(View.GONE);
				holder.extensionText.setVisibility(View.GONE);
				holder.durationIcon.setVisibility(View.GONE);
				holder.durationText.setVisibility(View.GONE);
			}
			else holder.tagRow.setVisibility(View.GONE);

			ArrayList<String>tags = item.getTags();
			
			// Chips are rebuilt from scratch on each binding so a recycled row never keeps another
			// item's tags.
			if (!hideActions && !tags.isEmpty() && item.isEnabled()) {
				
				holder.chipGroup.removeAllViews();				
				holder.chipGroup.setVisibility(View.VISIBLE);

				for (String myTag:tags) {

					Chip chip = (Chip) inflater.inflate(LayoutIds.tagChip, holder.chipGroup, false);
					chip.setChipIcon(null);
					chip.setCheckedIcon(null);
					chip.setCheckable(true);
					chip.setText(myTag);
					
					// the filter may carry a "tag:" prefix
					if (myTag.equalsIgnoreCase(filterTag.contains("tag:") ? filterTag.replace("tag:","") : filterTag)){
						
						chip.setChecked(true);
						chip.setTextColor(ContextCompat.getColor(activity, ColorIds.selectedTag));
					}			

					// The listener is attached after setChecked, so pre-checking the filter tag
					// does not fire onTagSelected. Checking a chip sends tag: plus its text;
					// unchecking sends an empty string.
					chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							
							if (listener!=null) listener.onTagSelected(isChecked ? "tag:"+buttonView.getText().toString() : "");
						}});

					holder.chipGroup.addView(chip);
				}
			}
			else holder.chipGroup.setVisibility(View.GONE);
			
			// The rating bar appears for featured items while the academy rating mode is above 0;
			// a rating of 4.5 becomes progress 90.
			if (item.isFeatured() && app.getAcademy().getRatingMode()>0){
				
				holder.progressRow.setVisibility(View.VISIBLE);				
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress((int)(item.getRating()*20.0));
			}
			else {
				
				holder.progressRow.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
			}
			
			// Comment and rate controls need the same conditions as the rating bar, plus actions
			// not being hidden.
			if (!hideActions && item.isFeatured() && app.getAcademy().getRatingMode() > 0){
				
				holder.commentContainer.setVisibility(View.VISIBLE);
				holder.commentDivider.setVisibility(View.VISIBLE);
				// A nonzero view count is appended in brackets, so a count of 3 gives Comment (3).
				holder.commentText.setText(SchooxUtils.translate("Comment")+(item.getViewCount()!=0 ? " ("+item.getViewCount()+")" : ""));
				// The click handler reads the item back from this tag rather than from the bound
				// variable.
				holder.commentButton.setTag(item);
				holder.commentButton.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						
						ContentItem2 it=(ContentItem2) v.getTag();
					
						Intent intent=new Intent(getContext(),Activity_Comments.class);
						intent.putExtra("fromElement",true);
						intent.putExtra("comments", it.getComments());
						intent.putExtra("elementId", it.getItemId());
						// Started through the activity with request code 5, so the result is
						// delivered to that activity.
						activity.startActivityForResult(intent, 5);					
					}});
				
				holder.commentRow.setTag(Integer.valueOf(item.getItemId()));				
				holder.commentRow.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						
						// The item id from the tag goes to RatingDialog along with this adapter as
						// its RatingListener.
						new RatingDialog(getContext()).setRatingTarget(self, (Integer) v.getTag()).show();						
					}});
			}
			else {
				
				holder.commentContainer.setVisibility(View.GONE);
				holder.commentDivider.setVisibility(View.GONE);
			}
			
			// Only a positive duration is shown, formatted by formatDuration.
			if (item.getDuration()>0){
				
				holder.durationIcon.setVisibility(View.VISIBLE);
				holder.durationText.setVisibility(View.VISIBLE);
				holder.durationText.setText(formatDuration(item.getDuration()));
			}
			else {
				
				holder.durationIcon.setVisibility(View.GONE);				
				holder.durationText.setVisibility(View.GONE);
			}
			
			// Both tags are refreshed on every bind: targetRow keeps the item index used by
			// onItemAction, and menuRow keeps the holder whose position field its listener reads.
			holder.targetRow.setTag(Integer.valueOf(position));			
			holder.menuRow.setTag(holder);
			
			// Bookmarkable items show the star in its on or off state; otherwise the row is
			// INVISIBLE and keeps its space.
			if (!hideActions && item.isBookmarkable()) {
				
				holder.starRow.setVisibility(View.VISIBLE);
				holder.starIcon.setBackground(ContextCompat.getDrawable(activity, item.isBookmarked()?DrawableIds.bookmarkOn:DrawableIds.bookmarkOff));
			}
			else holder.starRow.setVisibility(View.INVISIBLE);
			
			// This is set even while starRow is invisible, and it does nothing without a
			// listener.
			holder.starRow.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					if (listener!=null) listener.onItemFlagged(item);
				}});
			
			// Starred or certified items, which show approval or category rows below, hide the
			// target row.
			holder.targetRow.setVisibility((listener!=null && !hideActions && !item.isStarred() && !item.isCertified()) ? View.VISIBLE : View.INVISIBLE);			
			holder.targetRow.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					if (listener!=null){
			
						// The item is looked up by the index on the tag at click time and sent
						// with the restricted flag.
						listener.onItemAction(restricted,items.get((Integer)v.getTag()));					
					}					
				}});			

			// With actions shown, this block decides targetRow and targetIcon from the starred and
			// certified flags alone, replacing the listener check above.
			if (!hideActions) {

				if (item.isStarred() || item.isCertified()) {

					holder.targetRow.setVisibility(View.INVISIBLE);
					holder.targetIcon.setVisibility(View.INVISIBLE);
				}
				else {

					holder.targetRow.setVisibility(View.VISIBLE);
					holder.targetIcon.setVisibility(View.VISIBLE);
				}
			}

			// The part row picks its text from the lecture and locked flags: locked only means
			// supplemental, lecture only means lecture, and both means lecture and supplemental.
			if (item.isLecture() || item.isLocked()) {

				holder.partRow.setVisibility(View.VISIBLE);
				holder.partDivider.setVisibility(View.VISIBLE);

				if (item.isLocked() && !item.isLecture()) {

					holder.partIcon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.supplementalIcon));
					holder.partText.setText(SchooxUtils.translate("Part of course as supplemental material"));
				}
				else if (item.isLecture() && !item.isLocked()) {

					holder.partIcon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.lectureIcon));
					holder.partText.setText(SchooxUtils.translate("Part of course as lecture"));
				}
				else {

					holder.partIcon.setImageDrawable(ContextCompat.getDrawable(activity, DrawableIds.supplementalIcon));
					holder.partText.setText(SchooxUtils.translate("Part of course as lecture & supplemental material"));
				}
			}
			else {

				holder.partRow.setVisibility(View.GONE);
				holder.partDivider.setVisibility(View.GONE);
			}

			// Runs after all other visibility settings, so for brand index 6 the info panel, tag
			// row and divider stay hidden whatever the item.
			if (SchooxUtils.getBrandIndex(app)==6) {
				
				holder.infoPanel.setVisibility(View.GONE);
				holder.tagRow.setVisibility(View.GONE);
				holder.divider.setVisibility(View.GONE);
			}

			// Reset before the starred check because the row may be recycled from a starred item.
			holder.approvalRow.setVisibility(View.GONE);
			
			if (item.isStarred()) {

				holder.approvalRow.setVisibility(View.VISIBLE);
				holder.approveText.setText(SchooxUtils.translate("Approve"));
				holder.rejectText.setText(SchooxUtils.translate("Reject & Delete"));
			}

			// Reset before the certified check for the same recycling reason.
			holder.categoryRow.setVisibility(View.GONE);

			if (item.isCertified()) {

				holder.categoryRow.setVisibility(View.VISIBLE);
				holder.moveText.setText(SchooxUtils.translate("Move to Category"));
				holder.deleteText.setText(SchooxUtils.translate("Delete Permanently"));
			}

			// These four handlers are bound on every row even when their rows are hidden; each
			// passes the bound item to the listener.
			holder.approveRow.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					if (listener!=null) listener.onApprovalChanged(item, true);
				}});

			holder.rejectRow.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					if (listener!=null) listener.onApprovalChanged(item, false);
				}});

			holder.moveRow.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					if (listener!=null) listener.onMoveToCategory(item);
				}});

			holder.deleteRow.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					if (listener!=null) listener.onDeletePermanently(item);
				}});

			// Fires once, on the first content row bound, until setAutoFlags resets it; the click
			// reaches onItemTargetPressed because menuRow's tag was set above.
			if (autoOpen && !autoOpened) {

				autoOpened = true;
				holder.menuRow.performClick();
			}

			return v;
		}		
	}

	/**
	 * Caches the child views of one content row; position is the item index after the header
	 * shift.
	 */
	protected class ViewHolder {
		
		int position;
		ImageView thumbnail;
		TextView title;
		View menuRow;
		ImageView targetIcon;
		View targetRow;
		View divider;
		TextView byline;
		TextView description;
		RelativeLayout infoPanel;
		ImageView typeIcon;
		TextView typeLabel;
		ImageView providerIcon;
		TextView providerName;
		ImageView durationIcon;
		TextView durationText;
		TextView extensionText;
		TextView progressText;
		ImageView progressIcon;
		LinearLayout tagRow;
		ProgressBar progressBar;
		TextView ratingText;
		TextView commentText;
		LinearLayout commentContainer;
		RelativeLayout commentButton;
		RelativeLayout commentRow;
		RelativeLayout progressRow;
		ImageView starIcon;
		RelativeLayout starRow;
		LinearLayout approvalRow;
		RelativeLayout approveRow;
		TextView approveText;
		RelativeLayout rejectRow;
		TextView rejectText;	
		LinearLayout categoryRow;
		RelativeLayout moveRow;
		TextView moveText;
		RelativeLayout deleteRow;
		TextView deleteText;
		View commentDivider;
		LinearLayout partRow;
		TextView partText;
		ImageView partIcon;
		View partDivider;
		ChipGroup chipGroup;
	}
	
	/**
	 * Needs to be set before rows with tags are bound, since getView compares each chip's text
	 * against it.
	 */
	public void setFilterTag(String tag) { 
		
		filterTag = tag;
	}	
	
	/**
	 * Updates the first item whose id matches, then refreshes the list so the rating bar redraws;
	 * an id with no match changes nothing.
	 */
	@Override
	public void onRatingSubmitted(int elementId, double rating) {
		
		for (ContentItem2 it:items) {
			
			if (it.getItemId()==elementId){
				
				it.setRating(rating);
				self.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Implemented by the host screen: the two counts shape the header row and the row count, and
	 * the other methods receive row actions.
	 */
	public interface ContentListener{
			
		public void onItemAction(boolean restricted, ContentItem2 item);
		public void onItemTargetPressed(int position);
		public void onItemFlagged(ContentItem2 item);
		public void onNewFilesClicked();
		public void onTagSelected(String tag);
		public void onApprovalChanged(ContentItem2 item, boolean approve);
		public void onMoveToCategory(ContentItem2 item);
		public void onDeletePermanently(ContentItem2 item);
		public int getNewFileCount();
		public int getProcessCount();
	}
}
