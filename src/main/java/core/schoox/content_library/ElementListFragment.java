/*
 * Shows content-library items in a load-more list inside a parent fragment that implements
 * ContentLibraryHost, which supplies pages, reloads and deletions. The host pushes data in through
 * showElements, appendElements, onSelectionChanged and updateElementAt, and local changes end in
 * refreshList, which notifies the adapter and toggles the empty-state button. Row and
 * options-sheet actions go to ContentActionHandler, and onActionPerformed and onDialogAction then
 * update the list or ask for confirmation. viewedIndex links opening an item to reloading it on
 * resume, and pendingElement carries a download across the permission request with code 1.
 */
package core.schoox.content_library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.LayoutIds;
import core.schoox.StringIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.content_library.browse.FavoriteResponse;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AnalyticsLogger2;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ElementListFragment extends CategoryFragment implements ContentOptionsSheet.OptionSelectedListener, ContentListAdapter.ContentListener, ContentActionHandler.ActionCallback, TextSelectionListener, OnToggleResultListener, OnFavoriteChangeListener, AlertDialogFragment.OnDialogListener, OnBlocksListener{

	

	/**
	 * Self reference set in onCreateView so anonymous listeners can hand the fragment to adapters
	 * and the accept task.
	 */
	private ElementListFragment thisFragment;
	private LoadMoreListView contentList;
	private ProgressBar progressBar;
	private Button emptyButton;
	/**
	 * Position of the item last opened in the viewer, or -1 when none; saved across recreation and
	 * read by onResume and updateElementAt.
	 */
	private int viewedIndex;
	
	private Category argCategory;
	
	/**
	 * Set when the processing-files screen is opened so the next onStart reloads items from the
	 * host.
	 */
	private boolean refreshOnStart = false;
	
	private Application_Schoox application;
	
	private int groupId;
	
	private RelativeLayout searchPanel;
	private TextView searchLabel;
	private TextView linkView;
	
	/**
	 * Kept so onDetach can cancel a terms-acceptance request that is still running.
	 */
	private AsyncTask acceptTask;
	
	/**
	 * True while the search notice panel is showing; refreshList then leaves the empty button
	 * hidden.
	 */
	private boolean searchActive;
	
	private String searchTerm;
	private Category currentCategory;
	
	private ContentLibraryHost host;
	
	/**
	 * Backing list for the current ContentListAdapter; showElements replaces the reference, while
	 * other methods change it in place and then call refreshList.
	 */
	private ArrayList<ContentItem2> elements = new ArrayList<>();
	
	/**
	 * Position the deleted item held before removal, passed to the host with the delete request.
	 */
	private int removedIndex;
	/**
	 * Device plus pending count from onSelectionChanged; together with serverCount, a non-zero
	 * value keeps the empty-state message off even when the list is empty.
	 */
	private int totalCount;
	private int serverCount;
	private boolean resultsChanged;
	
	private ContentActionHandler actionHelper;
	

	
	

	boolean pendingFlag = false;
	private ContentItem2 pendingElement;

	private void startDownload(ContentItem2 element) {
		// Stored before the permission check so onRequestPermissionsResult can retry the same item
		// once access is granted.
		pendingElement = element;

		// Request code 1 matches the branch in onRequestPermissionsResult; when this returns false
		// the download waits for that callback.
		if (!PermissionHelper.requestPermissionFromFragment(this, 1)) {
			return;
		}

		// Analytics fall back to the "All Content" label when no category is selected.
		String categoryName = currentCategory != null ? currentCategory.getName() : "All Content";
		AnalyticsLogger2.trackAssetEvent("resource_download", element, categoryName);

		Context context = getContext();
		SchooxUtils.downloadFile(
				context,
				element.getThumbnailUrl(),
				element.getTitle(),
				element.getFileExtension(),
				true
		);
	}



	/**
	 * Only way to supply the "category" argument that onCreate reads; a fragment created otherwise
	 * has null arguments there.
	 */
	public static ElementListFragment newInstance(Category category){
		ElementListFragment fragment=new ElementListFragment();
		Bundle args=new Bundle();
		args.putSerializable("category", category);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){	
		super.onCreate(savedInstanceState);
		argCategory=(Category) getArguments().getSerializable("category");
		actionHelper = new ContentActionHandler(this, this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(LayoutIds.fragment_content_list,null);
		thisFragment=this;
		application=(Application_Schoox) getActivity().getApplication();
		// -1 on a fresh start means no item is open; after recreation the index saved in
		// onSaveInstanceState is restored.
		if (savedInstanceState==null){
			viewedIndex=-1;
		} else {
			viewedIndex=savedInstanceState.getInt("viewedElementIndex");
		}
		contentList=(LoadMoreListView) root.findViewById(android.R.id.list);
		
		emptyButton=(Button) root.findViewById(ViewIds.empty_button);
		emptyButton.setText(SchooxUtils.translate("No content to show"));
		emptyButton.setTypeface(SchooxUtils.typeface);
		progressBar=(ProgressBar) root.findViewById(ViewIds.progress_bar);
		contentList.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Integer division: fewer than 10 loaded items (e.g. 7/10 = 0) means the first
				// page came back short, so loading stops; with 25 items the host is asked for the
				// page starting at offset 25.
				if (elements.size()/10==0){
					contentList.finishLoading();
				} else {
					
				host.loadPage(elements.size());
				}
			}
		});
		searchPanel=(RelativeLayout) root.findViewById(ViewIds.notice_layout);
		searchLabel=(TextView) root.findViewById(ViewIds.notice_text);
		searchLabel.setTypeface(SchooxUtils.typeface);
		linkView=(TextView) root.findViewById(ViewIds.notice_link);
		linkView.setTypeface(SchooxUtils.typeface,Typeface.BOLD);
		linkView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The URL is stored as the view's tag by showSearchNotice; a null or empty tag
				// makes the link do nothing.
				String url=(String) v.getTag();
				if (url!=null && url.length()!=0){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}			
			}
		});
		
		Button accept=(Button) root.findViewById(ViewIds.notice_accept_button);
		accept.setTypeface(SchooxUtils.typeface);
		accept.setText(SchooxUtils.translate("Accept"));
		accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handle is kept so onDetach can cancel the task.
				acceptTask = new AcceptLibraryTermsTask(thisFragment).execute();
			}
		});
		// The notice panel starts hidden until the host calls showSearchNotice with true.
		showSearchNotice(false, null, null);
		return root; 
	}
	
	
	
	
	
	public void setGroupId(int groupId){
		this.groupId=groupId;
	}
	
	
	public void appendElements(ArrayList <ContentItem2> elements){
		// Adds to the list the adapter already holds, then tells the list view that the page
		// request has finished.
		this.elements.addAll(elements);
		refreshList();
		contentList.finishLoading();
	}
	
	
	public void showElements(ArrayList<ContentItem2> elements, boolean isSearch){
		// The new list replaces the old one; a fresh adapter is attached to it only when there is
		// something to show.
		this.elements=elements;
		// The empty state needs both counters and the list size to be zero; isSearch only chooses
		// which message is shown.
		if (totalCount==0 && serverCount==0 && this.elements.size()==0){
			if (isSearch){
				emptyButton.setText(SchooxUtils.translate("Please use the search field to find content in ")+getString(StringIds.app_name));
			} else {
				emptyButton.setText(SchooxUtils.translate("No content to show"));
			}
			emptyButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			contentList.setVisibility(View.GONE);
		} else {
			contentList.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			emptyButton.setVisibility(View.GONE);
			ContentListAdapter adapter=new ContentListAdapter(getActivity(), 0, this.elements,false,thisFragment);
			// The filter tag comes from setSearchText, so that must be called before showElements
			// for the term to apply.
			adapter.setFilterTag(searchTerm);
			contentList.setAdapter(adapter);
		}
	}
	
	
	public void setSearchText(String searchTerm){
		this.searchTerm=searchTerm;
	}
	
	

	
	


	@Override
	public void onNewFilesClicked() {
		// Makes the next onStart call host.loadItems, so the list reloads when the user comes back
		// from the processing-files screen.
		refreshOnStart=true;
		host.openProcessingFiles();
	}




	public void setCategory(ContentItem categoryBlock, Category category) {
		// Only the category is kept; it drives analytics labels, the delete confirmation text and
		// the category passed to the action handler.
		this.currentCategory=category;		
	}
	
	
	public void updateElementAt(int index, ContentItem2 element){
		// The index argument is not consulted: viewedIndex, set when the item was opened, chooses
		// the slot, and the element is swapped in only if its id matches.
		if (elements.get(viewedIndex).getItemId()==element.getItemId()){
			
			elements.set(viewedIndex, element);
			refreshList();
			// Reset so onResume stops asking the host to reload this position.
			viewedIndex=-1;
		}	
	}
	
	public void showLoading(){
		progressBar.setVisibility(View.VISIBLE);
		contentList.setVisibility(View.GONE);
		emptyButton.setVisibility(View.GONE);
		// Also hides the search notice, so a load always starts from a plain progress view.
		showSearchNotice(false, null, null);
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SchooxUtils.logDebug("on activity result fragment: request:"+requestCode+" result:"+resultCode);
		// Request 0 returns edited item details; only the matching item changes, and the redraw is
		// deferred to onResume through resultsChanged.
		if (requestCode==0 && resultCode==Activity.RESULT_OK){
			try {
				if (data.getExtras()!=null){
					SchooxUtils.logDebug("on result data not null");
					for (ContentItem2 element : elements) {
						if (element.getItemId()==data.getExtras().getInt("id")){
							SchooxUtils.logDebug("on result item found");
							element.setTitle(data.getExtras().getString("title"));
							element.setDescription(data.getExtras().getString("description"));
							element.setProvider((Language) data.getExtras().getSerializable("language"));
							element.setTags(data.getExtras().getStringArrayList("tags"));
							resultsChanged=true;
							break;
						}
					}
				} else {
					SchooxUtils.logDebug("on result data null");
				}
			} catch (Exception e) {
				SchooxUtils.logError(e);
			}
			return;
		}
		else if (requestCode==1 || requestCode==2 || requestCode==4 || requestCode ==3){
			SchooxUtils.logDebug("called fragment");
			host.loadItems();
		}
		
		else if (requestCode==1024 && resultCode==Activity.RESULT_OK){
			try {
				for (int i = 0; i < elements.size(); i++) {
					if (elements.get(i).getItemId()==data.getIntExtra("element_id", 0)){
						elements.remove(i);
						refreshList();
						return;
					}
				}
			} catch (Exception e) {
				SchooxUtils.logError(e);
			}
		}
		else if (requestCode==5){
			// The two checks are independent: a deleted comment replaces the attachments, and a
			// commentsNum other than the default -1 replaces the view count, each on the item
			// whose id equals "elementId".
			if (data.getBooleanExtra("hasDeletedComment", false)){
				for (int i = 0; i < elements.size(); i++) {
					if (elements.get(i).getItemId()==data.getIntExtra("elementId", 0)){
						elements.get(i).setAttachments((ArrayList) data.getSerializableExtra("comments"));
						refreshList();
						break;
					}
				}
			}
			if (data.getIntExtra("commentsNum", -1)!=-1){
				for (int i = 0; i < elements.size(); i++) {
					if (elements.get(i).getItemId()==data.getIntExtra("elementId", 0)){
						elements.get(i).setViewCount(data.getIntExtra("commentsNum", 0));
						refreshList();
						break;
					}
				}
			}
		} else if (requestCode == Activity_EditExpirationDate.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			try {
				if (data.getExtras()!=null){
					for (ContentItem2 element : elements) {
						if (element.getItemId()==data.getExtras().getInt(Activity_EditExpirationDate.ELEMENT_ID_EXTRA)){
							element.setSubtitle(data.getExtras().getString(Activity_EditExpirationDate.EXPIRATION_DATE_EXTRA));
							element.setPremium(data.getExtras().getBoolean(Activity_EditExpirationDate.DELETE_FILES_EXTRA));
							refreshList();
							break;
						}
					}
				}
			} catch (Exception e) {
				SchooxUtils.logError(e);
			}
		}
	}

	


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host is set only when the parent fragment implements ContentLibraryHost; onStart and
		// most handlers call it without a null check, so this fragment must be nested in such a
		// parent.
		if (getParentFragment() instanceof ContentLibraryHost){
			host=(ContentLibraryHost) getParentFragment();
		}	
	}

	


	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Cleared so later callbacks see no host; deleteElement checks for this.
			host=null;
			if (acceptTask != null) {
				// cancel(true) also interrupts the task's thread if it is running.
				acceptTask.cancel(true);
			}
		} catch (Exception e) {
			SchooxUtils.logError(e);
		}
	}




	@Override
	public void onPause() {
		try {
			// Closes the URL dialog held by the child fragment manager before the fragment pauses.
			FetchUrlDialog fud = (FetchUrlDialog) getChildFragmentManager().findFragmentByTag(FetchUrlDialog.TAG);
			if (fud!=null){
				fud.dismiss();
			}
		} catch (Exception e) {
			SchooxUtils.logError(e);
		}
		super.onPause();
	}



	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 pairs with startDownload; a denial leaves pendingElement set but starts nothing.
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Quyền vừa được cấp → tiếp tục tải file đang pending
				startDownload(pendingElement);
			}
		}
	}






	@Override
	public void onResume() {
		super.onResume();
		// Applies edits collected in onActivityResult once the fragment is visible again.
		if (resultsChanged){
			refreshList();
		}
		resultsChanged=false;
		// An item opened from the list makes the host reload that position on return.
		if (viewedIndex>-1){
			host.loadItemAt(viewedIndex);
		}
	}




	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreateView so an item open during recreation is still reloaded on resume.
		outState.putInt("viewedElementIndex", viewedIndex);
	}




	@Override
	public void onStart() {
		super.onStart();
		// Registers with the host on every start, before the optional reload below.
		host.onElementListReady(this);
		if (refreshOnStart){
			host.loadItems();
		}
	}



	@Override
	public void onItemAction(boolean allowDownload, ContentItem2 element) {
		boolean isLibrary=host.hasSelectedCategory();

		boolean canShare=host.canShowCategories();
		boolean hasThumbnail=element.getThumbnailUrl()!=null;
		boolean canRemove=element.isEditable();

		// Conversion needs a save URL, permission to download, and saving enabled for the academy.
		boolean canConvert=element.getSaveUrl()!=null && allowDownload && ((Application_Schoox)getActivity().getApplicationContext()).getAcademy().isSaveEnabled();


		// Copying is offered only outside a group (groupId 0), for editable items not yet
		// downloaded.
		boolean canCopy=groupId == 0 && !element.isDownloaded() && element.isEditable();
		ContentOptionsSheet dialog = ContentOptionsSheet.newInstance(this,element, isLibrary, hasThumbnail, canRemove, element.isExpired(), element.isDraft(), canConvert, canShare,false,false, canCopy, element.getCategory());
		// The tag "Dialog_ElementOptions" is how onOptionSelected finds this sheet to dismiss it.
		dialog.show(
				getActivity().getSupportFragmentManager(),
				"Dialog_ElementOptions");
	}



	@Override
	public void onItemTargetPressed(int position) {
		Activity activity = getActivity();
		ContentItem2 element = elements.get(position);
		// Items that disallow download are not opened; a snackbar says so instead.
		if (element.isAllowDownload()) {

			/* Track Analytic */
			if (argCategory != null) {

				// The analytics label prefers the fragment's argument category, then "Group" when
				// groupId is positive, else "All Content".
				String categoryTitle = argCategory.getName();
				AnalyticsLogger2.trackAssetEvent("resource_view", element, categoryTitle);

			} else {

				if (groupId > 0) {
					//If In Group
					AnalyticsLogger2.trackAssetEvent("resource_view", element, "Group");

				} else {
					//If In All Content
					AnalyticsLogger2.trackAssetEvent("resource_view", element, "All Content");
				}


			}

			String url =element.getUrl();
			Bundle args=new Bundle();
			// Full brightness is used for a MIME type containing "photo", or a provider name
			// containing both "procedure" and "image" regardless of case, e.g. "Procedure Image".
			boolean fullBrightness = (element.getMimeType()!=null && element.getMimeType().toLowerCase().contains("photo")) ? true : false;
			if(element.getProviderName()!=null && element.getProviderName().toLowerCase().contains("procedure") && element.getProviderName().toLowerCase().contains("image")){
				fullBrightness=true;
			}
			args.putBoolean("fullBrightness", fullBrightness);
			args.putBoolean("wall", true);
			args.putString("nolecture", SchooxUtils.translate("Content"));
			args.putString("sendGA", "content");
			// TED embed links are switched to plain http; other URLs pass through unchanged.
			url = url.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/");
			args.putString("url", url);

			Intent intent = new Intent(activity,WebsiteViewLollipop.class);
			intent.putExtras(args);
			activity.startActivity(intent);
			// Recorded so onResume asks the host to reload this item after the viewer closes.
			viewedIndex=position;
		} else {
			SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Cannot view this item"));
		}	
	}



	@Override
	public void onSelectionChanged(int serverCount, int deviceCount, int pendingCount) {
		this.serverCount=serverCount;
		// E.g. 3 items on device and 2 pending give totalCount 5, the value getProcessCount
		// reports.
		this.totalCount=deviceCount+pendingCount;

		// The first call builds the adapter; later calls only refresh it.
		if (contentList.getAdapter()!=null) {
			refreshList();
		}else { // first fill

			ContentListAdapter adapter=new ContentListAdapter(getActivity(), 0, elements,false,thisFragment);
			adapter.setFilterTag(searchTerm);
			contentList.setAdapter(adapter);

		}

		if (elements.size()>0) {
			// 12dp top padding when rows exist, 0 when the list is empty but counts are present.
			contentList.setPadding(contentList.getPaddingLeft(), SchooxUtils.dpToPxForContext(getContext(),12), contentList.getPaddingRight(), contentList.getPaddingBottom());
		} else {
			// With counts but no items, the list stays visible alongside the empty button; with no
			// counts at all, list and progress bar are both hidden.
			if (serverCount>0 || totalCount>0) {
				progressBar.setVisibility(View.GONE);
				contentList.setVisibility(View.VISIBLE);
				emptyButton.setVisibility(View.VISIBLE);

				contentList.setPadding(contentList.getPaddingLeft(), 0, contentList.getPaddingRight(), contentList.getPaddingBottom());
			} else {
				progressBar.setVisibility(View.GONE);
				contentList.setVisibility(View.GONE);
			}
		}

	}







	
	@Override
	public int getNewFileCount() { return serverCount; }



	@Override
	public void onBlocksLoaded(List<ContentItem> blocks) {

	}



	@Override
	public void onTagSelected(String tag) {
		// getCategoryBlock comes from the CategoryFragment base; the host runs the tag search.
		host.onCategorySearch(getCategoryBlock(), currentCategory, tag);
	}





	@Override
	public void onToggleResult(FavoriteResponse result) {
		// No break: every item with the resource id gets the new favorite state, and one refresh
		// then covers them all.
		for (ContentItem2 item : elements) {
			if (item.getItemId()==result.getData().getResourceId()){
				item.setBookmarked(result.getData().isFavorite());
			}
		}
		refreshList();
	}


	

	@Override
	public void onIdAdded(long id) {
		// Both adding and removing an id drop the matching item from this list.
		removeElementById(id);
	}


	@Override
	public void onIdRemoved(long id) {
		removeElementById(id);

	}
	
	
	private void removeElementById(long id){
		for (ContentItem2 item : elements) {
			// Stops at the first match, since removing inside a for-each and then continuing would
			// throw ConcurrentModificationException.
			if (item.getItemId()==id){
				elements.remove(item);
				break;
			}
		}
		// Refreshes even when no item matched.
		refreshList();
	}
	
	



	private void confirmDelete(ContentItem2 element) {
		// Category id 0 is treated as the All view, so its message warns that every copy goes; the
		// "delete_element" id routes the answer in onDialogAction.
		DialogFragment dialog = new AlertDialogFragment.Builder()
				.setTheme(StyleIds.dialog_theme)
				.setId("delete_element")
				.setMessage(currentCategory!=null && currentCategory.getId()!=0?SchooxUtils.translate("Are you sure you want to delete this item from this category?"):SchooxUtils.translate("The All category shows the entire content of your library. Are you sure you want to delete all copies of this item from every category?"))
				.setOkText(SchooxUtils.translate("Ok"))
				.setCancelText(SchooxUtils.translate("Cancel"))
				.setData(element)
				.build();

		dialog.show(getChildFragmentManager(), "delete_element");

		dialog.setCancelable(true);
	}
	private void confirmDeleteWithCourses(ContentItem2 element) {
		// OK means library and courses, cancel means library only; onDialogAction deletes in both
		// cases and passes ok as the confirmed flag.
		DialogFragment dialog = new AlertDialogFragment.Builder()
				.setTheme(StyleIds.dialog_theme)
				.setId("delete_element_and_course_files")
				.setMessage(currentCategory!=null && currentCategory.getId()!=0?SchooxUtils.translate("Are you sure you want to delete this item from this category and from all courses that it's part of?"):SchooxUtils.translate("The All category shows the entire content of your library. Are you sure you want to delete all copies of this item from every category and from all courses that it's part of?"))
				.setOkText(SchooxUtils.translate("Library & Course"))
				.setCancelText(SchooxUtils.translate("Only library"))
				.setData(element)
				.build();

		dialog.show(getChildFragmentManager(), "delete_element_and_course_files");

		dialog.setCancelable(true);
	}




	@Override
	public void onDialogAction(String dialog, boolean ok, Serializable data) {
		// For "delete_element" only OK deletes; any other dialog id deletes with ok as the course
		// flag.
		if (dialog.equalsIgnoreCase("delete_element")) {
			if (ok) {
				deleteElement((ContentItem2) data,false);
			}
		}
		else {
			deleteElement((ContentItem2) data,ok);
		}
	}



	private void deleteElement(ContentItem2 element,boolean confirmed) {
		SchooxUtils.trackEvent(application, "content", "option", "delete");
		// Index taken before removal so the host learns where the item sat; it is -1 if the
		// element is not in the list.
		removedIndex=elements.indexOf(element);
		// Removed locally before the host call, so the row disappears whether or not a host is
		// attached.
		elements.remove(element);
		refreshList();
		if (host!=null){
			host.deleteElement(element,removedIndex,confirmed);
		}	
	}

	@Override
	public void onItemFlagged(ContentItem2 element) {

		/* Track Analytic */
		if (!element.isBookmarked()) {

			// Only favoriting is tracked, because this block runs only while the item is not yet
			// bookmarked.
			if (currentCategory != null) {

				String categoryTitle = currentCategory.getName();
				AnalyticsLogger2.trackAssetEvent("resource_favorite", element, categoryTitle);

			} else {
				AnalyticsLogger2.trackAssetEvent("resource_favorite", element, "All Content");

			}
		}

		// Requests the opposite of the current state; the list changes only when onToggleResult
		// arrives.
		ToggleFavoriteTask task=new ToggleFavoriteTask(getSchooxActivity().getSchooxApplication().getAcademy().getId(), element.getItemId(),!element.isBookmarked(), this);
		task.execute();
	}




	@Override
	public int getProcessCount() {
		return totalCount;
	}











	@Override
	public void onApprovalChanged(ContentItem2 element, boolean approve) {
		ApproveItemTask task=new ApproveItemTask(getSchooxActivity().getSchooxApplication().getAcademy().getId(), element.getItemId(),approve, this);
		task.execute();
	}



	@Override
	public void onDeletePermanently(ContentItem2 element) {
		// Uses the host's first-block categories, as onOptionSelected and onMoveToCategory do.
		ArrayList<Category> categories = host.getFirstBlockCategories();
		actionHelper.handleAction("delete", element, categories, currentCategory, null);
	}



	@Override
	public void onMoveToCategory(ContentItem2 element) {
		ArrayList<Category> categories = host.getFirstBlockCategories();
		actionHelper.handleAction("move_to_category", element, categories, currentCategory, null);
	}




	//========== Dialog Listener Methods ==========//
	@Override
	public void onActionPerformed(String action, ContentItem2 element) {
		switch (action) {
			case "expiration_date":
				for (ContentItem2 i : elements) {
					if (element.getItemId() == i.getItemId()) {
						// Only the data is copied here; no refreshList call follows in this case.
						i.setSubtitle(element.getSubtitle());
						i.setPremium(element.isPremium());
						break;
					}
				}
				break;
			case "delete":
				// Locked or course-linked items get the two-choice dialog that can also remove
				// course files.
				if (element.isLocked() || element.isLinkedToCourse())
					confirmDeleteWithCourses(element);
				else
					confirmDelete(element);
				break;
			case "make_private":
			case "make_public":
				refreshList();
				break;
			case "download":
				// May stop at the permission request and resume from onRequestPermissionsResult.
				startDownload(element);
				break;
		}
	}

	//========== Basic Dialog Listener Methods ==========//
	@Override
	public void onTextSelected(String tag) {

		// A non-null tag hides the notice and reloads; a null tag, or a failure while reloading,
		// shows a network error.
		if (tag != null) {
			try {
				showSearchNotice(false, null, null);
				host.loadItems();
			} catch (Exception e) {
				SchooxUtils.showNetworkError(getActivity());
			}
		} else {
			try {
				SchooxUtils.showNetworkError(getActivity());
			} catch (Exception e) {
				SchooxUtils.showNetworkError(getActivity());
			}
		}

	}


	@Override
	public void onOptionSelected(String option, ContentItem2 element) {
		ArrayList<Category> categories = host.getFirstBlockCategories();
		// After the action is dispatched, the sheet is found by the tag set in onItemAction and
		// dismissed.
		actionHelper.handleAction(option, element, categories, currentCategory, null);
		((BottomSheetDialogFragment)getActivity().getSupportFragmentManager()
				.findFragmentByTag("Dialog_ElementOptions")).dismiss();
	}




	public void showSearchNotice(boolean showNotice,String label,String link){
		// Recorded for refreshList, which keeps the empty button hidden while the notice is up.
		searchActive=showNotice;
		if (showNotice){			
			searchLabel.setText(label);
			linkView.setTag(link);
			searchPanel.setVisibility(View.VISIBLE);
			// Showing the notice hides the FAB and the empty button; hiding it restores neither.
			host.setFabVisible(false);
			emptyButton.setVisibility(View.GONE);
		} else {
			searchPanel.setVisibility(View.GONE);
		}
	}
	
	public void refreshList(){
		// The adapter is read through a HeaderViewListAdapter wrapper; if that cast fails, the
		// catch notifies the adapter directly and leaves the empty button as it was.
		try {
			((ContentListAdapter)((HeaderViewListAdapter)contentList.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
			if (totalCount==0 && serverCount==0 && this.elements.size()==0){
				emptyButton.setText(SchooxUtils.translate("No content to show"));
				if (!searchActive){
					emptyButton.setVisibility(View.VISIBLE);
				}
			} else {
				emptyButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			if (contentList.getAdapter()!=null){
				((ContentListAdapter)contentList.getAdapter()).notifyDataSetChanged();
			}
		}
	}



	/**
	 * Contract the parent fragment must implement; loadPage receives the current item count as its
	 * offset, and deleteElement gets the index from before removal.
	 */
	public interface ContentLibraryHost {
		ArrayList<Category> getFirstBlockCategories();
		void deleteElement(ContentItem2 element, int index, boolean confirmed);
		boolean hasSelectedCategory();
		void loadPage(int startingPoint);
		void loadItems();
		void loadItemAt(int position);
		void openProcessingFiles();
		void onElementListReady(ElementListFragment elementListFragment);
		void onCategorySearch(ContentItem block, Category category, String tag);
		void setFabVisible(boolean b);
		boolean canShowCategories();
	}
}
