/*
 * Runs the content library screen: one child slot tagged "fragmentTag" holds either the library
 * home page or a filtered, searchable element list, and a floating button opens an upload menu.
 * Showing a category swaps in a new ElementListFragment and calls loadItems, which fetches filter
 * settings; onFiltersLoaded stores the filter groups and values, rebuilds the label chips and
 * requests the first page of elements. Element results return through onPairChosen, where the tag
 * "first" replaces the list and any other tag appends to it. Upload counts come back through
 * onCodeChosen and go to the child when it is an OnBlocksListener. Permission-gated actions keep
 * their pending state in fields so onRequestPermissionsResult can resume them after a grant.
 */
package core.schoox.content_library;

import static android.view.animation.Animation.RELATIVE_TO_SELF;
import static core.schoox.utils.AnalyticsLogger2.trackAssetEvent;
import static core.schoox.utils.PermissionHelper.requestPermission;
import static core.schoox.utils.SchooxUtils.downloadFile;
import static core.schoox.utils.SchooxUtils.getBrandIndex;
import static core.schoox.utils.SchooxUtils.logDebug;
import static core.schoox.utils.SchooxUtils.logError;
import static core.schoox.utils.SchooxUtils.mobileApiUrl;
import static core.schoox.utils.SchooxUtils.showNetworkError;
import static core.schoox.utils.SchooxUtils.showSnackbar;
import static core.schoox.utils.SchooxUtils.trackEvent;
import static core.schoox.utils.SchooxUtils.translate;
import static core.schoox.utils.StringUtils.isNullOrEmpty;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.Academy;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.browse.LibraryHomeFragment;
import core.schoox.filters.FilterGroup;
import core.schoox.filters.FilterOption;
import core.schoox.filters.FiltersLoadListener;
import core.schoox.filters.FiltersResponse;
import core.schoox.filters.FiltersSettingsTask;
import core.schoox.filters.LabelAdapter;
import core.schoox.filters.SearchFilter;
import core.schoox.filters.SortingFilterDialog;
import core.schoox.utils.ApiParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.RecentSearches;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.UploadManager;
import core.schoox.utils.UploadsDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hosts the element list and also receives the replies of the request tasks it creates; the
 * strings "first" and "loadmore" given to LoadPreparedTask are the tags that onPairChosen and
 * onTagChosen compare against.
 */
public class LibraryPagerFragment extends CategoryFragment implements ContentCategoryFragment.CategoryListener,
		ElementListFragment.ContentLibraryHost, ContentActionListener, FiltersLoadListener,
		SortingFilterDialog.OnFiltersSubmitListener {

	/**
	 * These keys are used both by newInstance for the arguments and by onSaveInstanceState, so
	 * readState can read either bundle the same way.
	 */
	private static final String PRESELECTED_BLOCK = "preselectedBlock";
	private static final String PRESELECTED_CATEGORY = "preselectedCategory";
	private static final String SEARCH_QUERY = "searchQuery";
	private static final String ACADEMY_ID = "academyId";
	private static final String IS_CONTENT_HOME = "isContentHome";

	/**
	 * Permission request codes, matched in onRequestPermissionsResult to resume the action that
	 * asked for the permission.
	 */
	private static final int PERM_REQUEST_DOWNLOAD = 1;
	private static final int PERM_REQUEST_READ_FILE = 4;
	private static final int PERM_REQUEST_TAKE_VIDEO = 5;
	private static final int PERM_REQUEST_READ_VIDEO = 6;

	/**
	 * Activity request codes; the intents are started on the host activity, not on this fragment,
	 * and they travel a separate channel from the permission codes above.
	 */
	private static final int REQUEST_COURSE_FILE = 2;
	private static final int REQUEST_VIDEO_CAPTURE = 3;
	private static final int REQUEST_VIDEO_FILE = 4;

	// id of the synthetic "Starting Page" category
	private static final int START_PAGE = -1000;

	private Application_Schoox app;
	private Handler handler;

	/**
	 * A value above 0 selects the group library: request URLs then carry group parameters instead
	 * of academy ones, and the upload button is always shown.
	 */
	private int groupId;
	/**
	 * Taken from the "search" argument; in search mode categories are hidden and "1" is sent as
	 * the search flag to the filter task and the filter dialog.
	 */
	private boolean isSearch;

	private RecyclerView recyclerView;
	private RelativeLayout contentContainer;
	private LinearLayout searchBar;
	private TextView searchLabel, searchText;
	private ImageView clearSearchButton, filterButton;
	private LabelAdapter labelAdapter;

	private Category preselectedCategory;
	private ContentItem preselectedBlock;
	private int academyId;
	private boolean isContentHome;
	/**
	 * Keyword sent as "q" with every element request; it is set from recent searches, then from
	 * the bundle, then by showContent.
	 */
	private String searchQuery = "";
	/**
	 * Its attributes become extra URL parameters of every element request; onFiltersLoaded
	 * replaces it with the server's values and onFiltersSubmitted with the dialog's result.
	 */
	private SearchFilter searchFilter = new SearchFilter();
	private ArrayList<FilterOption> filterOptions;


	/**
	 * Null until the first filter response arrives; until then the filter button does nothing.
	 */
	private ArrayList<FilterGroup> filterGroups;
	private View rootView;
	private LibraryPagerFragment self;
	/**
	 * Name and id of the last category passed to showContent, kept so buildFilterOptions can put
	 * that category in front of the filter chips.
	 */
	private String categoryName;
	private int categoryId;

	/**
	 * Set only when the child list calls onElementListReady, so right after showContent it can
	 * still point at the list that was replaced.
	 */
	private ElementListFragment elementList;
	private AsyncTask<String, Void, String> loadTask;
	/**
	 * Item waiting for the download permission, so the permission result can download it.
	 */
	private ContentItem2 pendingResource;

	private ScaleAnimation fabOpenGrowAnim, fabOpenShrinkAnim, fabCloseShrinkAnim, fabCloseGrowAnim, showAddUrlAnim,
			showUploadFileAnim, showTakeVideoAnim, showUploadVideoAnim, hideAddUrlAnim, hideUploadFileAnim,
			hideTakeVideoAnim, hideUploadVideoAnim;
	private FloatingActionButton addUrlButton, uploadFileButton, takeVideoButton, uploadVideoButton;
	private TextView addUrlLabel, uploadFileLabel, takeVideoLabel, uploadVideoLabel;
	private FloatingActionButton mainFab;
	private View menuOverlay;

	/**
	 * Tint given back to the main button each time the menu closes.
	 */
	private int accentColor;

	/**
	 * Each menu action clears "openUpload" so a later setupFabMenu does not open the menu by
	 * itself; performing a click on the overlay closes the menu through the main button's toggle.
	 */
	private OnClickListener addUrlClickListener = new OnClickListener() {
		public void onClick(View v) {
			getArguments().putBoolean("openUpload", false);
			trackEvent(app, "content", "upload", "add url");
			menuOverlay.performClick();
			DialogFragment dialog = FetchUrlDialog.newInstance(groupId);
			dialog.show(getChildFragmentManager(), FetchUrlDialog.TAG);
			dialog.setCancelable(false);
		}
	};

	private OnClickListener uploadFileClickListener = new OnClickListener() {
		public void onClick(View v) {
			getArguments().putBoolean("openUpload", false);
			trackEvent(app, "content", "upload", "upload file");
			logDebug("upload file called");
			menuOverlay.performClick();
			// When WRITE_EXTERNAL_STORAGE is already granted the picker opens at once; otherwise
			// the PERM_REQUEST_READ_FILE result opens it after a grant.
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				logDebug("permission granted");
				pickFile();
			} else {
				logDebug("permission NOT granted");
				requestPermission((SchooxActivity) getActivity(), PERM_REQUEST_READ_FILE);
			}
		}
	};

	/**
	 * The menu closes only on devices with a camera; when requestPermission returns true the
	 * capture starts now, otherwise the PERM_REQUEST_TAKE_VIDEO result starts it.
	 */
	private OnClickListener takeVideoClickListener = new OnClickListener() {
		public void onClick(View v) {
			getArguments().putBoolean("openUpload", false);
			trackEvent(app, "content", "upload", "take video");
			logDebug("take video called");
			if (SchooxUtils.hasCamera(getActivity())) {
				menuOverlay.performClick();
				if (requestPermission((SchooxActivity) getActivity(), PERM_REQUEST_TAKE_VIDEO)) {
					startVideoCapture();
				}
			} else {
				showSnackbar(getActivity(), translate("This requires device with camera"));
			}
		}
	};

	/**
	 * Same flow as the file upload, but it opens the video picker and resumes through
	 * PERM_REQUEST_READ_VIDEO.
	 */
	private OnClickListener uploadVideoClickListener = new OnClickListener() {
		public void onClick(View v) {
			getArguments().putBoolean("openUpload", false);
			trackEvent(app, "content", "upload", "upload file");
			logDebug("upload video called");
			menuOverlay.performClick();
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				logDebug("permission granted");
				pickVideo();
			} else {
				logDebug("permission NOT granted");
				requestPermission((SchooxActivity) getActivity(), PERM_REQUEST_READ_VIDEO);
			}
		}
	};

	/**
	 * Nothing happens when no installed app can handle video capture, because resolveActivity
	 * returns null.
	 */
	private void startVideoCapture() {
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			getActivity().startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
		}
	}

	private void pickVideo() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("video/*");
		getActivity().startActivityForResult(photoPickerIntent, REQUEST_VIDEO_FILE);
	}

	/**
	 * Rebuilds the chips from the selected attributes, leaving the old list when filters or groups
	 * are missing. Example: category "Sales" with id 12 puts a "Sales" chip at index 0, before the
	 * attribute chips; an empty name or id 0 adds no chip.
	 */
	private void buildFilterOptions(String categoryName, int categoryId) {
		if (searchFilter != null && filterGroups != null) {
			filterOptions = FilterGroup.buildSelectedOptions(searchFilter.getAttributes(), filterGroups);
			if (!isNullOrEmpty(categoryName) && categoryId != 0) {
				FilterOption filterOption = new FilterOption();
				filterOption.setName(categoryName);
				filterOptions.add(0, filterOption);
			}
		}

	}

	/**
	 * The item is stored before the permission check so that, if the permission must be asked,
	 * onRequestPermissionsResult can call this again with it; a null item downloads nothing. The
	 * file is fetched from the item's thumbnail URL under its title and extension.
	 */
	private void downloadItem(ContentItem2 item) {
		pendingResource = item;
		if (item != null &&
				requestPermission((SchooxActivity) getActivity(), PERM_REQUEST_DOWNLOAD)) {
			trackAssetEvent("resource_download", item,
					getLibraryCategory() != null ? getLibraryCategory().getName() : "");
			downloadFile(getContext(), item.getThumbnailUrl(), item.getTitle(),
					item.getFileExtension(), true);
		}
	}

	/** Downloads a resource picked on the library home page. */
	public void onResourceDownload(ContentItem2 resource) {
		downloadItem(resource);
	}

	/** Opens the library's search: every element, in search mode. */
	public void openSearch() {
		// A null block and category with an empty query and showSearch true skips the filter fetch
		// and loads the first page right away.
		showContent(null, null, "", true);
	}

	/** Shows or hides the library's actions (upload button and filters) while the home page loads. */
	public void setActionsVisible(boolean visible) {
		setFabVisible(visible);
		if (filterButton != null) {
			filterButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Opens the library's filters from the filter entry of the library home page (blockIndex is
	 * that entry's block); with a category, the list of that category is shown first.
	 */
	public void showFilter(int blockIndex, Category category) {
		// The category list is replaced first; the click then opens the dialog with the filter
		// groups already loaded, because the new category's filters arrive later and
		// asynchronously.
		if (category != null) {
			showContent(null, category, "", false);
		}
		if (filterButton != null) {
			filterButton.performClick();
		}
	}

	private void refreshUploadStatus() {
		// Example: groupId 7 adds "&groupId=7"; with no group a non-default academy adds its
		// acadId and the default academy adds nothing. The reply goes to onCodeChosen.
		String uri = mobileApiUrl + "mobile/library.php?action=getUploadStatus";
		if(groupId > 0) {
			uri += "&groupId=" + groupId;
		} else {
			uri += app.getAcademy().isDefaultAcademy() ? "" : "&acadId=" + app.getAcademy().getAcademyId();
		}
		ContentFetchTask fetchTask = new ContentFetchTask(this);
		fetchTask.execute(uri);
		UploadManager.getInstance().cleanupCanceledUploads();
	}

	@Override
	public void loadPage(int start) {
		// Fetches a further page from offset start; the "loadmore" tag makes onPairChosen append
		// the result instead of replacing the list.
		updateFilterList();
		SharedPreferences settings = SchooxUtils.getAuthPrefs(getContext());
		String userId = settings.getString("userid", "0");
		String apiUrl = mobileApiUrl + "library/ajax/v2/get_elements.php?user_id=" + userId + "&start=" + start+ "&q=" + Uri.encode(searchQuery);

		if (getLibraryCategory() != null)
			apiUrl += "&category_id=" + getLibraryCategory().getId();
		if (groupId > 0) {
			apiUrl += "&type=groups&group_id=" + groupId;
		} else {
				// For the default academy acad_id is sent empty.
				apiUrl += "&acad_id=" + (app.getAcademy().isDefaultAcademy() ? "" :
						app.getAcademy().getAcademyId());
		}
		HashMap<String, String> map = new HashMap<>();
		map.putAll(searchFilter.getAttributes());
		// Sorting is pulled out of the attributes into one JSON-like parameter. Example: sortBy
		// "title", sort "asc" and type "video" give "&sorting={"title":1}&type=video"; any sort
		// value other than asc, in any letter case, gives 2.
		if(map.containsKey("sortBy") || map.containsKey("sort")) {
			apiUrl += "&sorting={\"" + map.get("sortBy") + "\":" + ("asc".equalsIgnoreCase(map.get("sort")) ? "1" : "2") + "}";
			map.remove("sortBy");
			map.remove("sort");
		}
		for (Map.Entry<String, String> entry : map.entrySet()) {
			apiUrl += "&" + entry.getKey() + "=" + entry.getValue();
		}
		LoadPreparedTask loadRequest = new LoadPreparedTask("loadmore", this);
		loadTask = loadRequest.execute(apiUrl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = this.rootView = inflater.inflate(LayoutIds.fragment_library_v2, null);
		self = this;
		app = (Application_Schoox) getActivity().getApplication();
		groupId = getArguments().getInt("groupId");
		isSearch = getArguments().getBoolean("search");
		// Replaces the shared static apiHelper that onPairChosen and onNameChosen use to parse
		// element replies.
		SchooxUtils.apiHelper = new ApiParser(getActivity());
		// The recent-search keyword is used once and then cleared, so later screens don't pick it
		// up; readState overrides it with a non-empty saved or argument query.
		searchQuery = RecentSearches.getSearchKeyword();
		RecentSearches.clearSearchKeyword();

		// A saved state wins over the creation arguments, so after re-creation the saved query and
		// category are restored.
		Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
		readState(bundle);
		setLibraryCategory(preselectedCategory);
		setCategoryBlock(preselectedBlock);
		handler = new Handler();

		recyclerView = (RecyclerView) v.findViewById(ViewIds.list_options);
		contentContainer = (RelativeLayout) v.findViewById(ViewIds.content_container);
		searchBar = (LinearLayout) v.findViewById(ViewIds.view_search);
		searchLabel = (TextView) v.findViewById(ViewIds.label_search);
		searchLabel.setText(translate("Search Keyword:"));
		searchText = (TextView) v.findViewById(ViewIds.text_search);
		searchText.setText(searchQuery);
		clearSearchButton = (ImageView) v.findViewById(ViewIds.button_clear_search);
		// Clearing the keyword runs loadItems, which fetches the filters again and then the first
		// page without "q".
		clearSearchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchQuery = "";
				if (elementList.getActivity() != null) {
					elementList.setSearchText(searchQuery);
				}
				loadItems();
				searchBar.setVisibility(View.GONE);
			}
		});
		searchBar.setVisibility(isNullOrEmpty(searchQuery) ? View.GONE : View.VISIBLE);
		if (getLibraryCategory() != null) {
			categoryName = getLibraryCategory().getName();
			categoryId = getLibraryCategory().getId();
			buildFilterOptions(categoryName, categoryId);
		}

		setupFabMenu(v);

		// The dialog gets a copy of the filter and a new list of groups, so what it edits reaches
		// this fragment only through onFiltersSubmitted.
		filterButton = (ImageView) v.findViewById(ViewIds.image_filter);
		SchooxUtils.setTint(filterButton,
				Application_Schoox.getInstance().getAcademy().getOtherSkinColor());
		if (filterButton != null) {
			filterButton.setSelected(true);
			filterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (searchFilter != null && filterGroups != null) {
						showDialog(SortingFilterDialog.newInstanceWithSearch(searchFilter.copy(), new ArrayList<>(filterGroups),
								"library", getLibraryCategory() != null ? String.valueOf(getLibraryCategory().getId()) :
								"", isSearch ? "1" : "", searchQuery));
					}
				}
			});
		}

		// The home page and the category list share the same child slot; only one is shown.
		if (isContentHome) {
			showHomeFragment(academyId, null);
		} else {
			showCategory(getCategoryBlock(), getLibraryCategory());
		}

		return v;
	}

	/**
	 * setAction replaces ACTION_PICK with ACTION_GET_CONTENT, so the system chooser offers content
	 * of any MIME type.
	 */
	private void pickFile() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("*/*");
		photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
		getActivity().startActivityForResult(photoPickerIntent, REQUEST_COURSE_FILE);
	}

	/**
	 * Packs the block, category, query, academy id and home-page flag under the keys that
	 * readState reads back.
	 */
	public static LibraryPagerFragment newInstance(ContentItem block, Category category, String search,
												   int academyId, boolean isContentHome) {
		LibraryPagerFragment frag = new LibraryPagerFragment();

		Bundle args = new Bundle();
		args.putSerializable(PRESELECTED_BLOCK, block);
		args.putSerializable(PRESELECTED_CATEGORY, category);
		args.putString(SEARCH_QUERY, search);
		args.putInt(ACADEMY_ID, academyId);
		args.putBoolean(IS_CONTENT_HOME, isContentHome);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * The query is taken only when non-empty, so an empty saved query keeps the keyword from
	 * recent searches.
	 */
	private void readState(Bundle bundle) {
		preselectedCategory = (Category) bundle.getSerializable(PRESELECTED_CATEGORY);
		preselectedBlock = (ContentItem) bundle.getSerializable(PRESELECTED_BLOCK);
		academyId = bundle.getInt(ACADEMY_ID);
		isContentHome = bundle.getBoolean(IS_CONTENT_HOME);
		String query = bundle.getString(SEARCH_QUERY);
		if (!isNullOrEmpty(query)) {
			searchQuery = query;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to
		// onCreate if the process is
		// killed and restarted.
		super.onSaveInstanceState(outState);
		// The preselected block and category are the ones read at creation; showContent does not
		// update them.
		outState.putSerializable(PRESELECTED_BLOCK, preselectedBlock);
		outState.putSerializable(PRESELECTED_CATEGORY, preselectedCategory);
		outState.putString(SEARCH_QUERY, searchQuery);
		outState.putInt(ACADEMY_ID, academyId);
		outState.putBoolean(IS_CONTENT_HOME, isContentHome);
	}

	/**
	 * The category fragment is looked up in the parent's fragment manager, not this fragment's
	 * child manager; when it is absent nothing is reloaded.
	 */
	private void loadLanguage(String langCodeSearch) {
		ContentCategoryFragment fragment = (ContentCategoryFragment) getFragmentManager().findFragmentByTag(ContentCategoryFragment.TAG);
		if(fragment != null) {
			fragment.setSelectedCategory(getLibraryCategory());
			fragment.loadLibraryLanguage(langCodeSearch, this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refreshes the upload counts every time the fragment becomes visible again.
		refreshUploadStatus();
	}


	/**
	 * Hides the chip row when there are no options; otherwise it installs a new horizontal
	 * LabelAdapter with the current options.
	 */
	private void updateFilterList() {
		if (filterOptions == null || filterOptions.isEmpty()) {
			recyclerView.setVisibility(View.GONE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			labelAdapter = new LabelAdapter();
			RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

			recyclerView.setNestedScrollingEnabled(false);
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setAdapter(labelAdapter);
			labelAdapter.setItems(filterOptions);
		}

	}

	@Override
	public void onCategorySearch(ContentItem block, Category category, String query) {
		// showSearch is true, so the filter fetch is skipped and the search bar stays hidden.
		showContent(block, category, query.isEmpty() ? "" : query, true);
	}

	@Override
	public boolean hasSelectedCategory() {
		// True only outside search mode with a category whose id is positive.
		return !isSearch && getLibraryCategory() != null && getLibraryCategory().getId() > 0;
	}

	/**
	 * Swaps in a new element list for the category; a null category keeps the previous name and id
	 * for the chips. With showSearch the first page loads with the current filters; without it
	 * loadItems fetches the filters first. The search bar shows only when the query is non-empty
	 * and showSearch is false.
	 */
	public void showContent(ContentItem block, Category category, String searchQuery, boolean showSearch) {
		if (category != null) {
			categoryName = category.getName();
			categoryId = category.getId();
			buildFilterOptions(categoryName, categoryId);
		}

		setCategoryBlock(block);
		setLibraryCategory(category);
		this.searchQuery = searchQuery;
		FragmentManager fm = getChildFragmentManager();
		contentContainer.setVisibility(View.VISIBLE);
		ElementListFragment rf = ElementListFragment.newInstance(category);
		rf.setCategory(block, category);
		rf.setSearchText(searchQuery);
		rf.setGroupId(groupId);
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(ViewIds.fragment_container, rf, "fragmentTag");
		ft.commit();

		searchBar.setVisibility(isNullOrEmpty(searchQuery) || showSearch ? View.GONE : View.VISIBLE);
		if (!isNullOrEmpty(searchQuery) && !showSearch) {
			searchText.setText(searchQuery);
		}

		if (showSearch) {
			loadFirstPage();
		} else {
			loadItems();
		}
	}

	/**
	 * Keeps the current keyword and goes through the filter fetch.
	 */
	public void showCategory(ContentItem block, Category category) {
		showContent(block, category, searchQuery, false);
	}

	@Override
	public void loadItems() {
		AsyncTask<String, Void, String> task = new FiltersSettingsTask(groupId > 0 ? "groups" : "library", this, isSearch ? "1" : "",
				getLibraryCategory() != null ? String.valueOf(getLibraryCategory().getId()) : "", searchFilter != null ?
				searchFilter.getAttributes() : null, searchQuery.contains("tag:") ? "" : searchQuery);
		task.execute();
	}

	/**
	 * Same URL building as loadPage, fixed at start=0; the "first" tag makes onPairChosen replace
	 * the list and onTagChosen show loading.
	 */
	private void loadFirstPage() {
		updateFilterList();
		SharedPreferences settings = SchooxUtils.getAuthPrefs(getContext());
		String userId = settings.getString("userid", "0");
		String apiUrl = mobileApiUrl + "library/ajax/v2/get_elements.php?user_id=" + userId + "&start=0&q=" + Uri.encode(searchQuery);
		if (getLibraryCategory() != null)
			apiUrl += "&category_id=" + getLibraryCategory().getId();
		if (groupId > 0) {
			apiUrl += "&type=groups&group_id=" + groupId;
		} else {
				apiUrl += "&acad_id=" + (app.getAcademy().isDefaultAcademy() ? "" :
						app.getAcademy().getAcademyId());
		}
		HashMap<String, String> map = new HashMap<>();
		map.putAll(searchFilter.getAttributes());
		if(map.containsKey("sortBy") || map.containsKey("sort")) {
			apiUrl += "&sorting={\"" + map.get("sortBy") + "\":" + ("asc".equalsIgnoreCase(map.get("sort")) ? "1" : "2") + "}";
			map.remove("sortBy");
			map.remove("sort");
		}
		for(Map.Entry<String, String> entry: map.entrySet()) {
			apiUrl += "&" + entry.getKey() + "=" + entry.getValue();
		}
		LoadPreparedTask loadRequest = new LoadPreparedTask("first", this);
		loadTask = loadRequest.execute(apiUrl);
	}

	@Override
	public void loadItemAt(int position) {
		if (getLibraryCategory() != null && (getLibraryCategory().getId() == -5
				|| getLibraryCategory().getId() == -4)) {
			loadFirstPage();
		} else {
			SharedPreferences settings = SchooxUtils.getAuthPrefs(getContext());
			String userId = settings.getString("userid", "0");
			String apiUrl = mobileApiUrl + "library/ajax/v2/get_elements.php?user_id=" + userId + "&start=" + position + "&limit=1" + "&q=" + Uri.encode(searchQuery);
			if (groupId > 0) {
				apiUrl += "&type=groups&group_id=" + groupId;
			} else {
				apiUrl += "&acad_id=" + (app.getAcademy().isDefaultAcademy() ? "" :
						app.getAcademy().getAcademyId());
			}
			if (getLibraryCategory() != null)
				apiUrl += "&category_id=" + getLibraryCategory().getId();
			HashMap<String, String> map = new HashMap<>();
			map.putAll(searchFilter.getAttributes());
			if(map.containsKey("sortBy") || map.containsKey("sort")) {
				apiUrl += "&sorting={\"" + map.get("sortBy") + "\":" + ("asc".equalsIgnoreCase(map.get("sort")) ? "1" : "2") + "}";
				map.remove("sortBy");
				map.remove("sort");
			}
			for(Map.Entry<String, String> entry: map.entrySet()) {
				apiUrl += "&" + entry.getKey() + "=" + entry.getValue();
			}
			LoadTextTask loadRequest = new LoadTextTask(this);
			loadRequest.execute(apiUrl);
		}
	}

	@Override
	public void deleteElement(ContentItem2 element, int position, boolean deleteCourseFiles) {
		String apiUrl = mobileApiUrl + "library/ajax/v2/delete_elements.php?element_ids[]="
				+ element.getItemId() + "&deleteCourseFiles=" + deleteCourseFiles;
		if (getLibraryCategory() != null)
			apiUrl += "&category_id=" + getLibraryCategory().getId();
		LoadContentTask loadRequest = new LoadContentTask(element, position, this);
		loadRequest.execute(apiUrl);
	}

	@Override
	public void onBlockCategoryChanged(ContentItem block, Category category,
	                                   int academyId) {
		Academy academy = getSchooxActivity().getApp().getAcademy();
		if (category.getId() == START_PAGE && academy.getHasContentHomePage()) {
			LibraryHomeFragment.FragmentState state = new LibraryHomeFragment.FragmentState();
			state.setContentId(academyId);
			state.setFilter(block);
			showHomeFragment(academyId, block);
		} else {
			setCategoryBlock(block);
			setLibraryCategory(category);
			if (isNullOrEmpty(categoryName)) {
				showCategory(block, category);
			} else {
				showContent(block, category, searchQuery, true);
			}
		}
	}

	@Override
	public void onBlocksUpdated(List<ContentItem> blocks) {
		if(getSchooxActivity() == null) {
			return;
		}

		if (groupId <= 0 && !getSchooxActivity().getApp().getAcademy().isDefaultAcademy()) {
			if (getSchooxActivity().getApp().getAcademy().getHasContentHomePage()) {
				Category startPage = new Category();
				startPage.setId(START_PAGE);
				startPage.setParentId(-1);
				int brandId = getBrandIndex(Application_Schoox.getInstance());
				String name = "Starting Page";
				if (brandId == 6) {
					name = "Resource Home";
				}
				startPage.setName(translate(name));
				for (ContentItem block : blocks) {
					for (Category c : block.getCategories()) {
						if (c.getId() == 0) {
							block.getCategories().add(0, startPage);
							// Leaving the loop right after the insert keeps the for-each from
							// going on over the list it just changed.
							break;
						}
					}
				}
			}
			Fragment fragment = getChildFragmentManager().findFragmentByTag("fragmentTag");
			if (fragment instanceof OnBlocksListener) {
				((OnBlocksListener) fragment).onBlocksLoaded(blocks);
			}
		}
	}

	/**
	 * Shows the home page in the child slot and hides the list container and search bar; groupId
	 * is passed through setSortOrder, and a block, when given, becomes the home page's filter.
	 */
	public void showHomeFragment(int academyId, ContentItem block) {
		FragmentManager fm = getChildFragmentManager();
		contentContainer.setVisibility(View.GONE);
		searchBar.setVisibility(View.GONE);
		LibraryHomeFragment.FragmentState state = new LibraryHomeFragment.FragmentState();
		state.setContentId(academyId);
		state.setSortOrder(groupId);
		if (block != null) {
			state.setFilter(block);
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(ViewIds.fragment_container, LibraryHomeFragment.newInstance(state), "fragmentTag");
		ft.commit();
		refreshUploadStatus();
	}

	@Override
	public ArrayList<Category> getFirstBlockCategories() {
		ContentCategoryFragment fragment = (ContentCategoryFragment) getFragmentManager().findFragmentByTag(ContentCategoryFragment.TAG);
		if (fragment != null) {
			return fragment.getFirstBlockCategories();
		}
		return null;
	}

	@SuppressLint("RestrictedApi")
	private void setupFabMenu(View v) {
		mainFab = v.findViewById(ViewIds.fab_main);

		// A group library always shows the button; an academy library shows it only when uploads
		// are allowed or it is the default academy.
		if(groupId > 0) {
			mainFab.setVisibility(View.VISIBLE);
		} else {
			mainFab.setVisibility(app.getAcademy().getCanUpload() || app.getAcademy().isDefaultAcademy() ?
					View.VISIBLE : View.GONE);
		}

		addUrlButton = v.findViewById(ViewIds.fab_1);
		addUrlButton.setOnClickListener(addUrlClickListener);
		uploadFileButton = v.findViewById(ViewIds.fab_2);
		uploadFileButton.setOnClickListener(uploadFileClickListener);
		takeVideoButton = v.findViewById(ViewIds.fab_3);
		takeVideoButton.setOnClickListener(takeVideoClickListener);
		uploadVideoButton = v.findViewById(ViewIds.fab_4);
		uploadVideoButton.setOnClickListener(uploadVideoClickListener);

		addUrlLabel = v.findViewById(ViewIds.label_1);
		addUrlLabel.setText(translate("Add URL"));
		uploadFileLabel = v.findViewById(ViewIds.label_2);
		uploadFileLabel.setText(translate("Upload file"));
		takeVideoLabel = v.findViewById(ViewIds.label_3);
		takeVideoLabel.setText(translate("Take video"));
		uploadVideoLabel = v.findViewById(ViewIds.label_4);
		uploadVideoLabel.setText(translate("Upload video"));

		addUrlButton.setVisibility(View.GONE);
		uploadFileButton.setVisibility(View.GONE);
		takeVideoButton.setVisibility(View.GONE);
		uploadVideoButton.setVisibility(View.GONE);

		addUrlLabel.setVisibility(View.GONE);
		uploadFileLabel.setVisibility(View.GONE);
		takeVideoLabel.setVisibility(View.GONE);
		uploadVideoLabel.setVisibility(View.GONE);

		mainFab.setTag("closed");

		menuOverlay = v.findViewById(ViewIds.menu_dim_overlay);
		menuOverlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mainFab.performClick();
			}
		});

		// Buttons scale up from their bottom center; each becomes visible when its animation
		// starts and its label appears after it ends. Start offsets of 0, 20, 20 and 60 ms stagger
		// the four.
		showAddUrlAnim = new ScaleAnimation(0, 1, 0, 1, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 1.0f);
		showAddUrlAnim.setFillAfter(false);
		// setFillBefore keeps the button at scale 0 during its start offset, so it does not flash
		// at full size first.
		showAddUrlAnim.setFillBefore(true);
		showAddUrlAnim.setDuration(80);
		showAddUrlAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				addUrlLabel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				addUrlButton.setVisibility(View.VISIBLE);
			}
		});

		showUploadFileAnim = new ScaleAnimation(0, 1, 0, 1, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 1.0f);
		showUploadFileAnim.setFillAfter(false);
		showUploadFileAnim.setFillBefore(true);
		showUploadFileAnim.setDuration(80);
		showUploadFileAnim.setStartOffset(20);
		showUploadFileAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				uploadFileLabel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				uploadFileButton.setVisibility(View.VISIBLE);
			}
		});

		showTakeVideoAnim = new ScaleAnimation(0, 1, 0, 1, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 1.0f);
		showTakeVideoAnim.setFillAfter(false);
		showTakeVideoAnim.setFillBefore(true);
		showTakeVideoAnim.setDuration(80);
		showTakeVideoAnim.setStartOffset(20);
		showTakeVideoAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				takeVideoLabel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				takeVideoButton.setVisibility(View.VISIBLE);
			}
		});

		showUploadVideoAnim = new ScaleAnimation(0, 1, 0, 1, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 1.0f);
		showUploadVideoAnim.setFillAfter(false);
		showUploadVideoAnim.setFillBefore(true);
		showUploadVideoAnim.setDuration(80);
		showUploadVideoAnim.setStartOffset(60);
		showUploadVideoAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				uploadVideoLabel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				uploadVideoButton.setVisibility(View.VISIBLE);
			}
		});

		// The hide offsets run 60, 40, 20 and 0 ms, roughly the reverse of showing; each label is
		// hidden as its animation starts and its button when the animation ends.
		hideAddUrlAnim = new ScaleAnimation(1, 0, 1, 0, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 1.0f);
		hideAddUrlAnim.setDuration(80);
		hideAddUrlAnim.setFillAfter(false);
		hideAddUrlAnim.setStartOffset(60);
		hideAddUrlAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				addUrlButton.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				addUrlLabel.setVisibility(View.GONE);
			}
		});

		hideUploadFileAnim = new ScaleAnimation(1, 0, 1, 0, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 1.0f);
		hideUploadFileAnim.setDuration(80);
		hideUploadFileAnim.setFillAfter(false);
		hideUploadFileAnim.setStartOffset(40);
		hideUploadFileAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				uploadFileButton.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				uploadFileLabel.setVisibility(View.GONE);
			}
		});

		hideTakeVideoAnim = new ScaleAnimation(1, 0, 1, 0, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 1.0f);
		hideTakeVideoAnim.setDuration(80);
		hideTakeVideoAnim.setStartOffset(20);
		hideTakeVideoAnim.setFillAfter(false);
		hideTakeVideoAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				takeVideoButton.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				takeVideoLabel.setVisibility(View.GONE);
			}
		});

		hideUploadVideoAnim = new ScaleAnimation(1, 0, 1, 0, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 1.0f);
		hideUploadVideoAnim.setDuration(80);
		hideUploadVideoAnim.setFillAfter(false);
		hideUploadVideoAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				uploadVideoButton.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				uploadVideoLabel.setVisibility(View.GONE);
			}
		});

		// The main button shrinks to 40 percent in 40 ms, then grows back after its icon and tint
		// are swapped.
		fabOpenShrinkAnim = new ScaleAnimation(1f, 0.4f, 1f, 0.4f, RELATIVE_TO_SELF, .5f, RELATIVE_TO_SELF, .5f);
		fabOpenShrinkAnim.setFillAfter(true);
		fabOpenShrinkAnim.setDuration(40);

		fabOpenGrowAnim = new ScaleAnimation(0.4f, 1f, 0.4f, 1f, RELATIVE_TO_SELF, .5f, RELATIVE_TO_SELF, .5f);
		fabOpenGrowAnim.setFillAfter(true);
		fabOpenGrowAnim.setDuration(40);

		fabCloseShrinkAnim = new ScaleAnimation(1f, 0.4f, 1f, 0.4f, RELATIVE_TO_SELF, .5f, RELATIVE_TO_SELF, .5f);
		fabCloseShrinkAnim.setDuration(40);

		fabCloseGrowAnim = new ScaleAnimation(0.4f, 1f, 0.4f, 1f, RELATIVE_TO_SELF, .5f, RELATIVE_TO_SELF, .5f);
		fabCloseGrowAnim.setFillAfter(true);
		fabCloseGrowAnim.setDuration(40);

		accentColor = Color.parseColor("#169BE6");

		// Each toggle posts the icon, tint and overlay change after the shrink duration, so the
		// swap happens while the button is small; opening sets a white tint and closing sets
		// accentColor.
		mainFab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (v.getTag().equals("closed")) {
					addUrlButton.startAnimation(showAddUrlAnim);
					uploadFileButton.startAnimation(showUploadFileAnim);
					takeVideoButton.startAnimation(showTakeVideoAnim);
					uploadVideoButton.startAnimation(showUploadVideoAnim);

					mainFab.startAnimation(fabOpenShrinkAnim);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mainFab.setImageResource(DrawableIds.fab_icon_open);
							mainFab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
							menuOverlay.setVisibility(View.VISIBLE);
							mainFab.startAnimation(fabOpenGrowAnim);
						}
					}, fabOpenShrinkAnim.getDuration());

					v.setTag("open");
				} else {
					addUrlButton.startAnimation(hideAddUrlAnim);
					uploadFileButton.startAnimation(hideUploadFileAnim);
					takeVideoButton.startAnimation(hideTakeVideoAnim);
					uploadVideoButton.startAnimation(hideUploadVideoAnim);

					mainFab.startAnimation(fabCloseShrinkAnim);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mainFab.setImageResource(DrawableIds.fab_icon_closed);
							mainFab.setBackgroundTintList(ColorStateList.valueOf(accentColor));
							menuOverlay.setVisibility(View.GONE);
							mainFab.startAnimation(fabCloseGrowAnim);
						}
					}, fabCloseShrinkAnim.getDuration());

					v.setTag("closed");
				}
			}
		});

		// The "openUpload" argument opens the menu as soon as it is built; the menu actions reset
		// that flag.
		if (getArguments().getBoolean("openUpload", false)) {
			mainFab.performClick();
		}
	}

	@SuppressLint("RestrictedApi")
	@Override
	public void setFabVisible(boolean visible) {
		if(groupId > 0) {
			mainFab.setVisibility(visible ? View.VISIBLE : View.GONE);
		} else {
			mainFab.setVisibility(visible && (app.getAcademy().getCanUpload() ||
					app.getAcademy().isDefaultAcademy()) ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public String getDialogTitle() {
		return groupId > 0 ? "group_library" : "library";
	}

	@Override
	public void onFiltersLoaded(String response) {
		FiltersResponse filtersResponse = FiltersResponse.parseFiltersResponse(response);
		if (filtersResponse != null) {
			filterButton.setClickable(true);
			filterGroups = filtersResponse.getFilters();
			searchFilter = filtersResponse.getValues() != null ? filtersResponse.getValues() : new SearchFilter();
			buildFilterOptions(categoryName, categoryId);
			if (searchFilter.getAttributes() != null && !isNullOrEmpty(searchFilter.getAttributes().get("lang"))) {
				loadLanguage(searchFilter.getAttributes().get("lang"));
			}
			loadFirstPage();
		} else {
			showNetworkError(getActivity());
			searchFilter = new SearchFilter();
			filterButton.setClickable(false);
			if(elementList.getActivity() != null) {
				elementList.showElements(new ArrayList<>(), false);
			}
		}
		refreshUploadStatus();
	}

	@Override
	public void openProcessingFiles() {
		Intent intent = new Intent(getActivity(), Activity_FilesInProcess.class);
		Bundle bundle = new Bundle();
		bundle.putInt("groupId", groupId);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	@Override
	public void onFiltersSubmitted(SearchFilter groupsObj, ArrayList<FilterGroup> data) {
		filterGroups = data;
		searchFilter = groupsObj;
		filterButton.setSelected(true);
		for (FilterGroup filter : filterGroups) {
			if (filter.isRefreshCategories()) {
				loadLanguage(searchFilter.getAttributes().get(filter.getId()));
				break;
			}
		}
		buildFilterOptions(categoryName, categoryId);
		loadFirstPage();
	}

	@Override
	public boolean canShowCategories() {
		if (isSearch) {
			return false;
		}
		ContentCategoryFragment contentCategoryFragment = (ContentCategoryFragment)
				getFragmentManager().findFragmentByTag(ContentCategoryFragment.TAG);
		return groupId < 1 || contentCategoryFragment != null &&
				contentCategoryFragment.getFirstBlockCategories().size() > 1;
	}

	@Override
	public void onPairChosen(String response, String tag) {
		try {
			JSONObject obj = new JSONObject(response);
			ArrayList<ContentItem2> elements = SchooxUtils.apiHelper.parseContentItems(obj);
			if (obj.has("restrict")) {
				JSONObject restriction = obj.optJSONObject("restrict");
				elementList.showSearchNotice(true, restriction.optString("message"),
						restriction.optString("link"));
			} else {
				if (elements != null) {
					if(tag.equals("first")) {
						if(elementList.getActivity() != null) {
							elementList.showElements(elements, false);
						}
					} else {
						if(elementList.getActivity() != null) {
							elementList.appendElements(elements);
						}
					}
				} else {
					showNetworkError(getActivity());
				}
			}
		} catch (Exception e) {
			logError(e);
			showNetworkError(getActivity());
		}
	}



	@Override
	public void onTagChosen(String tag) {
		if(tag.equals("first") && elementList != null) {
			elementList.showLoading();
		}
	}

	@Override
	public void onNameChosen(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			ArrayList<ContentItem2> elements = SchooxUtils.apiHelper.parseContentItems(obj);
			if (elements != null) {
				elementList.updateElementAt(0, elements.get(0));
			} else {
				showNetworkError(getActivity());
			}
		} catch (Exception e) {
			logError(e);
			showNetworkError(getActivity());
		}
	}

	@Override
	public void onCodeChosen(String response) {
		try {
			if (response != null) {
				int completed = new JSONObject(response).getInt("completed");
				int pending = new JSONObject(response).getInt("pending");
				int failed = UploadsDao.countUploads(getActivity(), app.getAcademy().getAcademyId(), groupId);
				FragmentManager fm = getChildFragmentManager();
				Fragment fragment = fm.findFragmentByTag("fragmentTag");
				if (fragment instanceof OnBlocksListener) {
					((OnBlocksListener) fragment).onSelectionChanged(completed, pending, failed);
				}
			} else {
				showNetworkError(getActivity());
			}
		} catch (Exception e) {
			logError(e);
			showNetworkError(getActivity());
		}
	}

	@Override
	public void onItemChosen(String response, int position, ContentItem2 element) {
		try {
			if (response != null && response.contains("error")) {
				showNetworkError(getActivity());
			} else if(response == null) {
				showSnackbar(getActivity(), translate("The deletion process has started"));
			} else {
				JSONObject obj = new JSONObject(response);
				showSnackbar(getActivity(), obj.optString("message",
						translate("The deletion process has started")));
				if (groupId > 0) {
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast((new Intent("updateGroupCard")));
				}
			}
		} catch (Exception e) {
			logError(e);
			showSnackbar(getActivity(), translate("The deletion process has started"));
		}
	}

	@Override
	public void onElementListReady(ElementListFragment elementList) {
		this.elementList = elementList;
		if (searchFilter != null && searchFilter.getAttributes() != null &&
				!isNullOrEmpty(searchFilter.getAttributes().get("lang"))) {
			loadLanguage(searchFilter.getAttributes().get("lang"));
		} else {
			refreshCategories();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(elementList != null) {
			elementList.onActivityResult(requestCode, resultCode, data);
		}
		refreshUploadStatus();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				case PERM_REQUEST_DOWNLOAD:
					downloadItem(pendingResource);
					break;
				case PERM_REQUEST_READ_FILE:
					pickFile();
					break;
				case PERM_REQUEST_TAKE_VIDEO:
					startVideoCapture();
					break;
				case PERM_REQUEST_READ_VIDEO:
					pickVideo();
					break;
			}
		}
	}

	/**
	 * Lets a caller pick the item that a later PERM_REQUEST_DOWNLOAD grant will download.
	 */
	public void setPendingResource(ContentItem2 pendingResource) {
		this.pendingResource = pendingResource;
	}

}
