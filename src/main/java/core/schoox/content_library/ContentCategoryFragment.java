/*
 * Drives a category picker. It loads blocks, each holding categories, from the server, shows the
 * blocks in a collapsible list under a header and one block's categories below it, and reports the
 * user's choice to two CategoryListener callbacks. Loading starts in loadSection or
 * loadLibraryLanguage; the BlockListLoader result goes through onBlocksLoaded into populateView. A
 * search phrase, or a scroll near the end of a skills block, fetches more through BlockListLoader
 * in refresh mode or through CategoryPageLoader. Browsing changes only pendingBlock and the
 * checked list, while a single pick or OK commits selectedBlock and selectedCategory and closes
 * the drawer's end side.
 */
package core.schoox.content_library;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.AnimationIds;
import core.schoox.ColorIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves ContentSelectionAdapter's callbacks for single picks and checks, and
 * ContentThumbAdapter's callback for choosing a block. newInstance takes no arguments, so all
 * state arrives through the setters and the load calls.
 */
public class ContentCategoryFragment extends Fragment implements ContentSelectionAdapter.SelectionListener, ContentThumbAdapter.FolderListener {

    public static final String TAG = ContentCategoryFragment.class.getSimpleName();

    private ProgressBar progressBar;
    private RecyclerView categoryList;
    private RecyclerView blockList;
    private RelativeLayout blockHeader;
    private TextView blockTitle;
    private TextView categoriesLabel;
    private TextView okButton;
    private TextView clearButton;
    private View categoriesDivider;

    private ImageView arrowIcon;
    /**
     * Blocks from the last full load. Once the list exists, onBlocksLoaded refills this same
     * object in place, and refreshBlockAdapter swaps the categories of its entries.
     */
    private ArrayList<ContentItem> blocks;
    /**
     * Block currently shown in the category list. It becomes the selected block only when OK is
     * pressed; it is null until the list is first drawn.
     */
    private ContentItem pendingBlock;
    /**
     * The committed block. populateView swaps it for the freshly loaded instance with the same id
     * and permanent link, and falls back to the first block when none is set.
     */
    private ContentItem selectedBlock;
    /**
     * The committed category: either a real one or, after OK with several checks, a synthetic one
     * with id -100.
     */
    private Category selectedCategory;
    /**
     * Categories checked in the block being viewed. setOkEnabled is called after every change, so
     * OK is enabled exactly while this list is non-empty.
     */
    private ArrayList<Category> selectedCategories = new ArrayList<>();
    /**
     * The checks last committed with OK. onFolderSelected restores them when the user goes back to
     * the committed block, and Clear leaves them untouched.
     */
    private ArrayList<Category> preselectedCategories = new ArrayList<>();
    private ContentSelectionAdapter adapter;
    private ContentThumbAdapter blockAdapter;
    /**
     * listener also receives each full block list. When it is set, parentListener is called beside
     * it on every commit, so both must be set before the user picks.
     */
    private CategoryListener listener;
    private CategoryListener parentListener;
    private DrawerLayout drawerLayout;

    private EditText searchBox;
    private Handler handler;
    /**
     * Time of the latest edit in the search box. A delayed search runs only if no later edit has
     * moved this time.
     */
    private long lastSearchTime;
    /**
     * Whether the pending block has another page of categories. It gates the scroll loader and is
     * kept in step with the block's isPublic flag.
     */
    private boolean hasMore = false;
    /**
     * The last type passed explicitly to buildCategoriesUrl, reused by calls that pass null.
     */
    private String currentType;
    /**
     * Adds mine=1 to block requests and sends mine as "1" or "" in page requests.
     */
    private boolean mineOnly;
    private LinearLayoutManager categoryLayoutManager;

    private LinearLayout filterContainer;

    /** Search categories by phrase */
    private void searchCategories(String text) {
        // The phrase is kept on the block through setImage. The page loader reads it back with
        // getImage as its key, and afterTextChanged checks it to decide whether clearing the box
        // reloads.
        pendingBlock.setImage(text);
        // In refresh mode the result only replaces the pending block's categories. A two-character
        // phrase reaches here too, but buildCategoriesUrl leaves it out, so that search returns
        // unfiltered categories.
        BlockListLoader loader = new BlockListLoader(true);
        loader.execute(buildCategoriesUrl(null, text));
    }

    /** Builds the URL for loading categories */
    private String buildCategoriesUrl(String type, String phrase) {
        // An academy id above 1 sends acad_id. Otherwise the request names the user from the
        // stored auth preferences, with "0" if none is stored.
        int academyId = Application_Schoox.getInstance().getAcademy().getId();
        String url;

        // A given type is remembered; null reuses the remembered one, as searches do.
        if (type != null) {
            currentType = type;
        } else {
            type = currentType;
        }

        // These three goals types ask for pillars from a separate endpoint, with no phrase, block
        // or mine parameter.
        if (isGoalsType(type)) {
            url = SchooxUtils.mobileApiUrl + "mobile/goals.php"
                    + "?action=getPillars"
                    + "&acadId=" + academyId;
        } else {
            url = SchooxUtils.mobileApiUrl + "categorization/ajax/get_categories.php";
            if (academyId > 1) {
                url += "?acad_id=" + academyId;
            } else {
                url += "?user_id=" + SchooxUtils.getAuthPrefs(getActivity()).getString("userid", "0");
            }

            // Example: the phrase "sal" on block 12 adds &key=sal&block_id=12. A phrase of one or
            // two characters adds neither. Uri.encode escapes spaces and reserved characters.
            if (phrase != null && phrase.length() > 2) {
                url += "&key=" + Uri.encode(phrase);
                url += "&block_id=" + pendingBlock.getId();
            }
            if (mineOnly) {
                url += "&mine=1";
            }
            url += "&type=" + type;
            url += "&page=" + type;
        }

        return url;
    }

    /** Khi user bấm vào block header → mở/đóng danh sách block */
    private View.OnClickListener arrowToggleListener = view -> {
        // Collapsing turns the arrow from 180 to 360 degrees and expanding turns it from 0 to 180.
        // setFillAfter holds the arrow at its end angle after the 200 ms turn. Visibility changes
        // as soon as the slide starts.
        if (blockList.getVisibility() == View.VISIBLE) {
            RotateAnimation r = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            r.setDuration(200);
            r.setFillAfter(true);
            Animation slide = AnimationUtils.loadAnimation(getContext(), AnimationIds.slideOut);
            arrowIcon.startAnimation(r);
            blockList.startAnimation(slide);
            blockList.setVisibility(View.GONE);
        } else {
            RotateAnimation r = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            r.setDuration(200);
            r.setFillAfter(true);
            Animation slide = AnimationUtils.loadAnimation(getContext(), AnimationIds.slideIn);
            arrowIcon.startAnimation(r);
            blockList.startAnimation(slide);
            blockList.setVisibility(View.VISIBLE);
        }
    };

    /** Hiển thị UI chính của fragment */
    private void populateView() {
        // Also runs from onResume before any load has finished. Without blocks it returns early,
        // so the progress bar set in onCreateView keeps showing.
        if (blocks == null || blocks.size() == 0) return;

        // Nếu chưa có block nào được chọn → mặc định lấy block đầu tiên
        if (selectedBlock == null) {
            selectedBlock = blocks.get(0);
        } else {
            // The loop keeps the last match. Matching on both the id and the permanent link
            // (ignoring case) lets the committed choice survive a reload as the new object.
            for (ContentItem b : blocks) {
                if (selectedBlock.getId() == b.getId() &&
                        b.getPermanentLink().equalsIgnoreCase(selectedBlock.getPermanentLink())) {
                    selectedBlock = b;
                }
            }
        }

        // Any uncommitted browsing is dropped here, and the list shows the committed block again.
        pendingBlock = selectedBlock;

        // With no category set yet, the committed block's first category becomes the default.
        if (selectedCategory == null) {
            selectedCategory = selectedBlock.getCategories().get(0);
        }

        // Cập nhật tiêu đề và danh sách category
        blockTitle.setText(selectedBlock.getTitle());
        categoryLayoutManager = new LinearLayoutManager(getContext());
        categoryList.setLayoutManager(categoryLayoutManager);
        adapter = new ContentSelectionAdapter(getContext(), selectedBlock, this, selectedCategory, selectedBlock.getId(), preselectedCategories);
        categoryList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Xử lý phân trang (pagination)
        categoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // first holds the item count, not a position. A page is asked for when the count
                // is at most five beyond the last visible position. With 40 items and position 36
                // visible, 40 ≤ 41, so the next page is requested from offset 40.
                int first = categoryLayoutManager.getItemCount();
                int last = categoryLayoutManager.findLastVisibleItemPosition() + 5;

                // Khi scroll gần cuối → load thêm
                if (!hasMore || first > last || adapter.isFooterShown() || pendingBlock == null) {
                    return;
                }
                // Only skills and grouped_skills blocks page. The footer flag blocks further
                // requests until CategoryPageLoader clears it.
                if ("skills".equalsIgnoreCase(pendingBlock.getPermanentLink()) || "grouped_skills".equalsIgnoreCase(pendingBlock.getPermanentLink())) {
                    adapter.setFooterShown(true);
                    adapter.notifyDataSetChanged();
                    new CategoryPageLoader(first, currentType, "skillsMore", pendingBlock.getImage()).execute();
                }
            }
        });

        blockList.setLayoutManager(new LinearLayoutManager(getContext()));
        blockAdapter = new ContentThumbAdapter(getContext(), blocks, selectedBlock, this);
        blockList.setAdapter(blockAdapter);
        blockAdapter.notifyDataSetChanged();

        // The block list starts collapsed every time the view is drawn.
        categoryList.setVisibility(View.VISIBLE);
        blockList.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // Cập nhật icon và label (My Goals, Categories, ...)
        ImageButton finishBtn = getActivity().findViewById(ViewIds.finishButton);
        // The activity's finish button shows the text icon or the accent icon. For goals types it
        // depends on whether the category id is -2. Otherwise it depends on whether the category
        // id is 0 and the block's description, which OK fills from the checks, is empty.
        if (currentType != null && isGoalsType(currentType)) {
            categoriesLabel.setVisibility(View.GONE);
            categoriesDivider.setVisibility(View.GONE);
            finishBtn.setImageDrawable(selectedCategory.getId() == -2 ? SchooxUtils.getTextIcon() : SchooxUtils.getAccentIcon());
        } else {
            categoriesLabel.setVisibility(View.VISIBLE);
            categoriesDivider.setVisibility(View.VISIBLE);
            finishBtn.setImageDrawable((selectedCategory.getId() == 0 && selectedBlock.getDescription().equalsIgnoreCase("")) ?
                    SchooxUtils.getTextIcon() : SchooxUtils.getAccentIcon());
        }

        // Ẩn mũi tên nếu chỉ có 1 block
        if (blocks.size() == 1) {
            blockHeader.setOnClickListener(null);
            // Alpha 0 hides the arrow while it keeps its space in the header.
            arrowIcon.setImageAlpha(0);
        } else {
            arrowIcon.setImageAlpha(255);
            blockHeader.setOnClickListener(arrowToggleListener);
        }

        // The block's isPublic flag is read as the more-pages flag; CategoryPageLoader writes it
        // back through setPublic.
        hasMore = selectedBlock.isPublic();

        // isShared shows the filter row and isDownloadable shows the search box.
        filterContainer.setVisibility(selectedBlock.isShared() ? View.VISIBLE : View.GONE);
        searchBox.setVisibility(selectedBlock.isDownloadable() ? View.VISIBLE : View.GONE);
    }

    private boolean isGoalsType(String type) {
        // Only these three types take the goals endpoint and the goals icon rule.
        return type.equalsIgnoreCase("my-goals") ||
                type.equalsIgnoreCase("teams-goals") ||
                type.equalsIgnoreCase("organizational-goals");
    }

    public static ContentCategoryFragment newInstance() {
        return new ContentCategoryFragment();
    }

    /** Refresh categories of the pending block from search results */
    private void refreshBlockAdapter(ArrayList<ContentItem> blocks) {
        // Takes the categories of the result block whose id equals the pending block's id, with
        // the last match winning. A result without that block changes nothing, not even hasMore.
        int blockId = pendingBlock.getId();
        ContentItem newBlock = null;

        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).getId() == blockId) {
                newBlock = blocks.get(i);
            }
        }

        if (newBlock == null) {
            return;
        }
        hasMore = newBlock.isPublic();

        // Writes into the matching entry of this.blocks and rebuilds the category adapter with the
        // current checks. If the pending block has no category list, the entry gets an empty list
        // instead of the results.
        for (int i = 0; i < this.blocks.size(); i++) {
            if (this.blocks.get(i).getId() == blockId) {
                if (pendingBlock.getCategories() != null) {
                    this.blocks.get(i).setCategories(newBlock.getCategories());
                    adapter = new ContentSelectionAdapter(getActivity(), this.blocks.get(i), this, selectedCategory, selectedBlock.getId(), selectedCategories);
                    categoryList.setAdapter(adapter);
                } else {
                    this.blocks.get(i).setCategories(new ArrayList<>());
                    adapter = new ContentSelectionAdapter(getActivity(), this.blocks.get(i), this, selectedCategory, selectedBlock.getId(), selectedCategories);
                    categoryList.setAdapter(adapter);
                }
            }
        }
    }

    private void setOkEnabled(boolean enabled) {
        // Enabled, OK is tinted with the academy's primary colour string; disabled, it uses the
        // disabledButton colour. setClickable keeps taps in step with the look.
        if (enabled) {
            okButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Application_Schoox.getInstance().getAcademy().getPrimaryColor())));
        } else {
            okButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.disabledButton)));
        }

        okButton.setClickable(enabled);
    }

    /** Mở section tương ứng */
    public void loadSection(String type, boolean mineOnly, CategoryListener listener) {
        // mineOnly and listener are set even for a type the switch does not list; such a type
        // loads nothing.
        this.mineOnly = mineOnly;
        this.listener = listener;
        switch (type) {
            case "groups":
                // The groups section is requested with the type groupsList.
                new BlockListLoader(false).execute(buildCategoriesUrl("groupsList", null));
                break;
            case "courses":
                new BlockListLoader(false).execute(buildCategoriesUrl("courses", null));
                break;
            case "events":
                new BlockListLoader(false).execute(buildCategoriesUrl("events", null));
                break;
            case "external_courses":
                new BlockListLoader(false).execute(buildCategoriesUrl("external_courses", null));
                break;
            case "ojt":
                new BlockListLoader(false).execute(buildCategoriesUrl("ojt", null));
                break;
            case "library":
                new BlockListLoader(false).execute(buildCategoriesUrl("library", null));
                break;
            case "curricula":
                new BlockListLoader(false).execute(buildCategoriesUrl("curricula", null));
                break;
            case "my-goals":
                new BlockListLoader(false).execute(buildCategoriesUrl("my-goals", null));
                break;
            case "teams-goals":
                new BlockListLoader(false).execute(buildCategoriesUrl("teams-goals", null));
                break;
            case "organizational-goals":
                new BlockListLoader(false).execute(buildCategoriesUrl("organizational-goals", null));
                break;
        }
    }

    public void loadLibraryLanguage(String language, CategoryListener listener) {
        // The library type never takes the goals URL, so the URL already has a query string and
        // &lang= appends to it.
        String url = buildCategoriesUrl("library", null);
        url += "&lang=" + language;
        this.listener = listener;
        new BlockListLoader(false).execute(url);
    }

    public void onBlocksLoaded(ArrayList<ContentItem> blocks) {
        // The listener sees the new list before it is stored and drawn.
        listener.onBlocksUpdated(blocks);
        if (this.blocks != null) {
            this.blocks.clear();
            this.blocks.addAll(blocks);
        } else {
            this.blocks = blocks;
        }

        populateView();
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    @Override
    public void onItemSelected(Category category, int academyId, ContentItem block) {
        // A single pick commits at once. The block and category become the committed ones, and all
        // checks, current and committed, are dropped.
        selectedCategory = category;
        selectedBlock = block;
        selectedCategories.clear();
        preselectedCategories.clear();
        if (listener != null) {
            listener.onBlockCategoryChanged(selectedBlock, selectedCategory, academyId);
            parentListener.onBlockCategoryChanged(selectedBlock, selectedCategory, academyId);
        }

        if (drawerLayout != null) {
            // The picker sits in the drawer's end side, which closes after each commit.
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    public void setParentListener(CategoryListener parentListener) {
        this.parentListener = parentListener;
    }

    public void setSelectedBlock(ContentItem selectedBlock) {
        this.selectedBlock = selectedBlock;
    }

    public void setSelectedCategory(Category selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    @Override
    public void onItemChecked(Category category, int academyId, ContentItem block, boolean checked) {
        // A check also moves pendingBlock to the block that owns the category. ArrayList.remove
        // drops the first equal entry, and a repeated add keeps a duplicate.
        pendingBlock = block;
        if (selectedCategories == null) {
            selectedCategories = new ArrayList<>();
        }

        if (checked) {
            selectedCategories.add(category);
        } else {
            selectedCategories.remove(category);
        }

        if (selectedCategories.isEmpty()) {
            setOkEnabled(false);
        } else {
            setOkEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent passed, the root gets no layout params from the container.
        View view = inflater.inflate(LayoutIds.categoryFragment, null);

        categoriesLabel = view.findViewById(ViewIds.categoriesLabel);
        categoriesLabel.setTypeface(SchooxUtils.typeface);
        categoriesLabel.setText(SchooxUtils.translate("Categories"));

        categoriesDivider = view.findViewById(ViewIds.categoriesDivider);

        blockTitle = view.findViewById(ViewIds.blockTitle);
        blockTitle.setTypeface(SchooxUtils.typeface);
        arrowIcon = view.findViewById(ViewIds.arrowIcon);

        blockHeader = view.findViewById(ViewIds.blockHeader);
        blockHeader.setBackgroundColor(Color.parseColor(Application_Schoox.getInstance().getAcademy().getPrimaryColor()));
        blockHeader.setOnClickListener(null);

        categoryList = view.findViewById(ViewIds.categoryList);
        blockList = view.findViewById(ViewIds.blockList);

        progressBar = view.findViewById(ViewIds.progressBar);
        // Both lists stay hidden behind the progress bar until populateView has blocks to show.
        categoryList.setVisibility(View.GONE);
        blockList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        handler = new Handler();
        searchBox = view.findViewById(ViewIds.searchBox);
        // Hidden until populateView or onFolderSelected shows it for a downloadable block.
        searchBox.setVisibility(View.GONE);
        searchBox.setHint(SchooxUtils.translate("Search"));

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // One-character edits are ignored; clearing a searched phrase reloads the
                // unfiltered list. An empty phrase set on picking a folder reloads nothing.
                if (s.length() == 1 || (s.length() == 0 && (pendingBlock == null || StringUtils.isNullOrEmpty(pendingBlock.getImage())))) {
                    return;
                }

                if (s.length() == 0) {
                    // Clearing a searched phrase reloads the whole list for the current type. This
                    // replaces the blocks and redraws them through populateView.
                    BlockListLoader loader = new BlockListLoader(false);
                    loader.execute(buildCategoriesUrl(currentType, null));
                    lastSearchTime = System.currentTimeMillis();
                } else {
                    // Each edit stamps the time and posts its own check two seconds later, and
                    // only a check that sees no newer edit searches. For edits at 0 ms and 1500
                    // ms, the first check at 2000 ms sees 2000 < 3500 and stops; the second check,
                    // at 3500 ms, searches.
                    lastSearchTime = System.currentTimeMillis();
                    final String text = s.toString();
                    handler.postDelayed(() -> {
                        if (System.currentTimeMillis() >= lastSearchTime + 2000) {
                            searchCategories(text);
                        }
                    }, 2000l);
                }
            }
        });

        // Restores only the committed state and the blocks. pendingBlock is not saved;
        // populateView in onResume sets it again from selectedBlock.
        if (savedInstanceState != null) {
            blocks = (ArrayList<ContentItem>) savedInstanceState.getSerializable("blocks");
            selectedBlock = (ContentItem) savedInstanceState.getSerializable("selectedBlock");
            selectedCategory = (Category) savedInstanceState.getSerializable("selectedCategory");
            selectedCategories = (ArrayList<Category>) savedInstanceState.getSerializable("selectedCategories");
            preselectedCategories = (ArrayList<Category>) savedInstanceState.getSerializable("preselectedCategories");
        }

        filterContainer = view.findViewById(ViewIds.filterContainer);
        filterContainer.setVisibility(View.GONE);

        okButton = view.findViewById(ViewIds.okButton);
        okButton.setText(SchooxUtils.translate("OK"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commits the block being viewed. OK is enabled only once an item is checked.
                selectedBlock = pendingBlock;
                preselectedCategories.clear();
                preselectedCategories.addAll(selectedCategories);

                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(Gravity.END);
                }

                // Block 7 with checks 3 and 9 gives "7-3_7-9". With no checks the description is
                // empty.
                String description = "";
                for (Category category : selectedCategories) {
                    if (description.equalsIgnoreCase("")) {
                        description = selectedBlock.getId() + "-" + category.getId();
                    } else {
                        description += "_" + selectedBlock.getId() + "-" + category.getId();
                    }
                }
                selectedBlock.setDescription(description);

                if (listener != null) {

                    String text = SchooxUtils.translate("Multiple Categories");
                    if (selectedBlock.getPermanentLink().equalsIgnoreCase("skills")) {
                        text = SchooxUtils.translate("Multiple Metrics");
                    } else if (selectedBlock.getPermanentLink().equalsIgnoreCase("grouped_skills")) {
                        text = SchooxUtils.translate("Multiple Group Metrics");
                    }

                    // The synthetic category with id -100 carries a translated label chosen by the
                    // block's permanent link.
                    Category allCat = new Category();
                    allCat.setId(-100);
                    allCat.setName(text);
                    // A single check reports that category itself; several checks report the
                    // synthetic one.
                    selectedCategory = selectedCategories.size() == 1 ? selectedCategories.get(0) : allCat;
                    listener.onBlockCategoryChanged(selectedBlock, selectedCategory, Application_Schoox.getInstance().getAcademy().getId());
                    parentListener.onBlockCategoryChanged(selectedBlock, selectedCategory, Application_Schoox.getInstance().getAcademy().getId());
                }
            }
        });
        // OK stays disabled until the first check.
        setOkEnabled(false);

        clearButton = view.findViewById(ViewIds.clearButton);
        clearButton.setText(SchooxUtils.translate("Clear"));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops only the current checks; the committed ones stay until the next OK. The
                // list is rebuilt so that no row shows as checked.
                selectedCategories.clear();
                adapter = new ContentSelectionAdapter(getContext(), pendingBlock, ContentCategoryFragment.this, selectedCategory, selectedBlock.getId(), selectedCategories);
                categoryList.setAdapter(adapter);
                setOkEnabled(false);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume, which also resets pendingBlock to the committed block.
        populateView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // pendingBlock and the search state are not saved, so after a restore the picker shows the
        // committed block.
        outState.putSerializable("blocks", blocks);
        outState.putSerializable("selectedBlock", selectedBlock);
        outState.putSerializable("selectedCategory", selectedCategory);
        outState.putSerializable("selectedCategories", selectedCategories);
        outState.putSerializable("preselectedCategories", preselectedCategories);
        super.onSaveInstanceState(outState);
    }

    /**
     * trả về danh sách category của block đầu tiên
     */
    public ArrayList<Category> getFirstBlockCategories() {
        // Returns null before the first load has stored blocks.
        if (blocks != null) {
            return blocks.get(0).getCategories();
        } else {
            return null;
        }
    }

    @Override
    public void onFolderSelected(ContentItem block) {
        // Picking a block only changes the view; nothing is committed until a single pick or OK.
        pendingBlock = block;
        blockTitle.setText(block.getTitle());
        hasMore = block.isPublic();
        // Going back to the committed block (permanent link compared ignoring case) restores its
        // committed checks, while any other block starts with none.
        if (pendingBlock.getPermanentLink().equalsIgnoreCase(selectedBlock.getPermanentLink())) {
            selectedCategories.clear();
            selectedCategories.addAll(preselectedCategories);
        } else {
            selectedCategories = new ArrayList<>();
        }

        setOkEnabled(!selectedCategories.isEmpty());
        adapter = new ContentSelectionAdapter(getContext(), block, this, selectedCategory, selectedBlock.getId(), selectedCategories);
        categoryList.setAdapter(adapter);
        // The header click runs arrowToggleListener and collapses the block list the user picked
        // from. With one block the header has no listener, so the click does nothing.
        blockHeader.performClick();

        if (block.isDownloadable()) {
            searchBox.setVisibility(View.VISIBLE);
            // setText fires the watcher. A stored phrase of two or more characters schedules a
            // search, while an empty one reloads nothing.
            searchBox.setText(block.getImage());
        } else {
            searchBox.setVisibility(View.GONE);
        }

        filterContainer.setVisibility(pendingBlock.isShared() ? View.VISIBLE : View.GONE);
        // A paged block with no categories loaded yet and more to fetch gets its first page, from
        // offset 0.
        if (hasMore && block.getCategories().isEmpty() && (pendingBlock.getPermanentLink().equalsIgnoreCase("skills") ||
                pendingBlock.getPermanentLink().equalsIgnoreCase("grouped_skills"))) {
            progressBar.setVisibility(View.VISIBLE);
            new CategoryPageLoader(0, currentType, "skillsMore", pendingBlock.getImage()).execute();
        }
    }

    /**
     * Interface báo hiệu khi block hoặc category thay đổi
     */
    public interface CategoryListener {
        void onBlockCategoryChanged(ContentItem block, Category category, int academyId);

        void onBlocksUpdated(List<ContentItem> blockList);
    }

    private class BlockListLoader extends AsyncTask<String, Void, ArrayList<ContentItem>> {
        /**
         * True sends the result to refreshBlockAdapter; false replaces every block through
         * onBlocksLoaded.
         */
        private final boolean isRefresh;

        BlockListLoader(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected ArrayList<ContentItem> doInBackground(String... params) {
            try {
                // A null or empty body, or a NullPointerException while fetching or parsing,
                // yields null, which onPostExecute reports as a network error.
                String json = ApiClient.INSTANCE.executeGet(getActivity(), params[0], true);

                if (json == null || StringUtils.isNullOrEmpty(json)) {
                    return null;
                }
                return ContentBlockParser.parseBlocks(json);
            } catch (NullPointerException e) {
                SchooxUtils.logError(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ContentItem> result) {
            try {
                if (result != null) {
                    if (isRefresh) {
                        refreshBlockAdapter(result);
                    } else {
                        onBlocksLoaded(result);
                    }
                } else {
                    SchooxUtils.showNetworkError(getActivity());
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(getActivity());
            }
        }
    }

    // Load paging categories
    private class CategoryPageLoader extends AsyncTask<String, Void, String> {
        private int offset;
        private String type;
        private String key;
        private String page;

        /**
         * The argument order differs from the field order: both callers pass currentType as page
         * and "skillsMore" as type.
         */
        CategoryPageLoader(int offset, String page, String type, String key) {
            this.offset = offset;
            this.type = type;
            this.key = key;
            this.page = page;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String url = SchooxUtils.mobileApiUrl + "categorization/ajax/get_categories.php";
                int academyId = Application_Schoox.getInstance().getAcademy().getId();
                HashMap<String, String> map = new HashMap<>();
                if (academyId > 1) {
                    map.put("acad_id", String.valueOf(academyId));
                } else {
                    map.put("user_id", SchooxUtils.getAuthPrefs(getActivity()).getString("userid", "0"));
                }

                // The key is sent only when it has more than two characters, as buildCategoriesUrl
                // does.
                if (key != null && key.length() > 2)
                    map.put("key", key);

                map.put("block_id", String.valueOf(pendingBlock.getId()));
                map.put("mine", mineOnly ? "1" : "");
                map.put("type", type);
                map.put("page", page);
                map.put("offset", String.valueOf(offset));

                // Page requests go out as a form POST, unlike the GET that BlockListLoader makes.
                String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, map, null, true);
                if (response == null || StringUtils.isNullOrEmpty(response)) {
                    return null;
                }
                return response;
            } catch (NullPointerException e) {
                SchooxUtils.logError(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String json) {
            try {
                if (json != null && !StringUtils.isNullOrEmpty(json)) {
                    ArrayList<Category> allBlocks = new ArrayList<>();
                    JSONObject block = new JSONObject(json);
                    JSONObject topCategories = block.getJSONObject("data");
                    JSONObject childCategories = topCategories.getJSONObject("categories");
                    // A more flag under data wins over one under data.categories, since it is read
                    // second. Without either flag, hasMore keeps its old value.
                    if (childCategories.has("more")) {
                        hasMore = childCategories.optBoolean("more", false);

                    }

                    if (topCategories.has("more")) {
                        hasMore = topCategories.optBoolean("more", false);
                    }

                    // Storing the flag on the block keeps later isPublic reads in agreement with
                    // it.
                    pendingBlock.setPublic(hasMore);

                    JSONArray topCategoriesArray = childCategories.getJSONArray("data");
                    // Flattens the tree: each top category is followed by its sub-categories. Top
                    // categories are parsed with an empty parent name and -1; sub-categories get
                    // their parent's name and id.
                    for (int i = 0; i < topCategoriesArray.length(); i++) {
                        JSONObject topCategory = topCategoriesArray.getJSONObject(i);
                        Category category = ContentBlockParser.parseCategory(topCategory, "", -1);
                        allBlocks.add(category);
                        if (topCategory.has("subCategories")) {
                            JSONArray subCategoriesArray = topCategoriesArray.getJSONObject(i).getJSONArray("subCategories");
                            for (int j = 0; j < subCategoriesArray.length(); j++) {
                                JSONObject subCategory = subCategoriesArray.getJSONObject(j);
                                Category subCatItem = ContentBlockParser.parseCategory(subCategory, category.getName(), category.getId());
                                allBlocks.add(subCatItem);
                            }
                        }
                    }
                    // New categories are appended, so the offset of the next page equals the count
                    // already loaded.
                    pendingBlock.getCategories().addAll(allBlocks);
                    // The first page builds a new adapter with the committed checks; later pages
                    // go through updateLibrary on the existing adapter.
                    if (offset == 0) {
                        progressBar.setVisibility(View.GONE);
                        adapter = new ContentSelectionAdapter(getContext(), pendingBlock, ContentCategoryFragment.this, selectedCategory, pendingBlock.getId(), preselectedCategories);
                        categoryList.setAdapter(adapter);
                    } else {
                        adapter.updateLibrary(pendingBlock);
                    }
                } else {
                    SchooxUtils.showNetworkError(getActivity());
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(getActivity());
            }
            // This runs after success and failure alike, so the scroll listener's footer guard
            // always releases.
            adapter.setFooterShown(false);
            adapter.notifyDataSetChanged();
        }
    }
}
