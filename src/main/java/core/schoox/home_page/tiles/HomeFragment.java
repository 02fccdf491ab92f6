/*
 * Shows a grid of home-page link tiles and turns a tap on a tile into a navigation action. A
 * HomeState is passed in through newInstance and kept in the arguments or saved-instance Bundle;
 * it supplies the tiles and the academy id, and onCreate restores it before onCreateView builds
 * the views. TileAdapter reports taps back through onTileClick, which picks a handler by the
 * tile's internalUrl. Some handlers start screens directly from query parameters parsed out of the
 * tile URL, others hand off to a HomeNavigator, and unknown kinds open the URL in a browser. The
 * navigator comes either from newInstance or, in onAttach, from the parent fragment or host
 * activity.
 */
package core.schoox.home_page.tiles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.curricula.Activity_CurriculumCard;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.settings.Activity_Help;
import core.schoox.settings.Activity_HelpPathway;
import core.schoox.settings.Activity_UltiSupport;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment implements TileAdapter.OnTileClickListener {

    /**
     * Callbacks through which tiles that switch sections of the home screen are handed to the
     * host; onCategorySelected gets null when the tile asks for the user's own content rather than
     * a library category.
     */
    public interface HomeNavigator {

        void onCategorySelected(String categoryId);

        void onShowMore();

        void onMyTrainingSelected();
    }


    /**
     * Restored in onCreate and read by initViews and openCurriculum, so it has to be set before
     * onCreateView runs.
     */
    private HomeFragment.HomeState state;

    private TextView title;

    private ImageView icon;

    private RecyclerView recycler;

    private TileAdapter adapter;

    /**
     * Set to this fragment in onCreateView before initViews, so the adapter built there delivers
     * its taps to onTileClick.
     */
    private HomeFragment listener;

    /**
     * May stay null when neither newInstance nor onAttach supplies one; every navigator-based
     * handler checks for that and then does nothing.
     */
    private HomeNavigator navigator;

    /**
     * Binds the tile grid, header title and header icon from state.links. Any exception is logged
     * and ends the setup, so a failure in one step leaves the views after it unbound.
     */
    private void initViews(View v) {

        try {
            Context context = getContext();

            recycler = v.findViewById(ViewIds.tiles_recycler);
            adapter = new TileAdapter(context, state.links.getTiles(), listener);
            recycler.setAdapter(adapter);
            recycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            // Adds a 2 dp gap, converted to pixels for this context, to the right of each tile.
            recycler.addItemDecoration(new GridSpacingDecoration(SchooxUtils.dpToPxForContext(context, 2)));

            title = v.findViewById(ViewIds.links_title);
            title.setText(state.links.getTitle());
            title.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

            icon = v.findViewById(ViewIds.links_icon);
            icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.ic_links_header));

        } catch (Exception e) {
            SchooxUtils.logError(e);
        }

    }

    /**
     * Stores the state under the "state" key, the same key that restoreState reads and
     * onSaveInstanceState writes.
     */
    public static HomeFragment newInstance(HomeFragment.HomeState state, HomeNavigator navigator) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        // navigator is not kept in the arguments Bundle; after recreation it is taken from the host
        // in onAttach when the host implements HomeNavigator, else navigator-based tiles do nothing.
        fragment.navigator = navigator;

        return fragment;
    }

    /**
     * Expects a Bundle holding a HomeState under "state"; if the key is absent the cast leaves
     * state null.
     */
    private void restoreState(Bundle savedState) {
        this.state = (HomeFragment.HomeState) savedState.getSerializable("state");

    }

    /**
     * Opens the course card only when the tile URL carries both courseId and couponCode
     * parameters; otherwise the tap does nothing. For a query of courseId=12&couponCode= the
     * parsed coupon value is null, so the card gets courseId 12 and no coupon extra.
     */
    private void openCourse(TileItem item) {
        try {
            URL url = new URL(item.getUrl());

            Map<String, List<String>> params = parseQuery(url);
            if (params != null && params.containsKey("courseId") && params.containsKey("couponCode")) {
                String courseId = params.get("courseId").get(0);
                String couponCode = params.get("couponCode").get(0);

                Intent intent = new Intent(getActivity(), Activity_CourseCard.class);
                Bundle extras = new Bundle();
                // A non-numeric courseId throws NumberFormatException, which the
                // catch below handles alongside MalformedURLException.
                extras.putInt("courseId", Integer.parseInt(courseId));
                if (couponCode != null) {
                    extras.putString("coupon", couponCode);
                }

                intent.putExtras(extras);
                startActivity(intent);
            }
        } catch (MalformedURLException | NumberFormatException e) {
            SchooxUtils.showNetworkError(getActivity());
            SchooxUtils.logError(e);
        }
    }

    /**
     * Starts the curriculum card with the first tpId value as an int and the academy id from
     * state. A URL without tpId, including one with no query at all, is opened in the browser
     * instead. Any exception, such as a non-numeric tpId, shows a network error.
     */
    private void openCurriculum(TileItem item) {

        try {
            URL url = new URL(item.getUrl());
            Map<String, List<String>> params = parseQuery(url);

            if (params != null && params.containsKey("tpId")) {
                String id = params.get("tpId").get(0);

                Intent intent = new Intent(getActivity(), Activity_CurriculumCard.class);
                intent.putExtra("id", Integer.parseInt(id));
                intent.putExtra("academyId", state.academyId);
                intent.putExtra("available", true);

                startActivity(intent);
            } else {
                openInBrowser(item);
            }
        } catch (Exception e) {
            SchooxUtils.showNetworkError(getActivity());
            SchooxUtils.logError(e);
        }
    }

    /**
     * Opens the general dashboard; the tile passed in is not read.
     */
    private void openReporting(TileItem item) {

        Intent intent = new Intent(getActivity(), Activity_GeneralDashboard.class);
        startActivity(intent);
    }

    /**
     * The intent is pinned to a single browser package, so it resolves only to that app rather
     * than to any app that handles the URL.
     */
    private void openInBrowser(TileItem item) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        startActivity(intent);
    }

    /**
     * Logs a tracking event, then chooses the help screen from the login way and the brand index.
     * Login way 2 on brand 0 gets an in-app web view without authentication, brands 5 and 6 get
     * their own support screens, brand 1 gets an external link, and every other case gets the
     * generic help activity. The login-way test comes first, so brand 0 with a different login way
     * falls through to the generic help.
     */
    private void openHelp() {
        SchooxUtils.trackEvent(Application_Schoox.getInstance(), "app", "ticket send", "");
        if (SchooxUtils.getLoginWay(Application_Schoox.getInstance()) == 2 && SchooxUtils.getBrandIndex(getActivity()) == 0) {

            Bundle b = new Bundle();
            b.putBoolean("wall", true);
            b.putString("nolecture", SchooxUtils.translate("Help & Support"));
            b.putString("url","https://help.partner-brand.example/hc/en-us/categories/360000485591-Contact-Us");
            b.putBoolean("noAuth", true);
            Intent intent;
            intent = new Intent(getActivity(), WebsiteViewLollipop.class);
            intent.putExtras(b);
            getActivity().startActivity(intent);
        } else if (SchooxUtils.getBrandIndex(getActivity()) == 5) {
            Intent intent = new Intent(getActivity(), Activity_UltiSupport.class);
            startActivity(intent);
        } else if (SchooxUtils.getBrandIndex(getActivity()) == 6) {
            Intent intent = new Intent(getActivity(), Activity_HelpPathway.class);
            startActivity(intent);
        } else if (SchooxUtils.getBrandIndex(getActivity()) == 1) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.franchise-partner.example/portal/TabID/174/SSOREDIR/Default.aspx?SSOURL=%2Fportal%2Fsaml2.aspx%3Fappid%3DAPP_ID%26target%3DPROJECTID%3D42%3DDOWHAT%253DREGISTER"));
            startActivity(i);
        } else {
            Intent intent = new Intent(getActivity(), Activity_Help.class);
            startActivity(intent);
        }
    }

    /**
     * With isFromLibrary, the first category parameter is passed to the navigator, and a URL
     * without one does nothing. Without it, the navigator gets null. Nothing happens in either
     * case when no navigator is set.
     */
    private void openLibrary(TileItem item, boolean isFromLibrary) {
        if (navigator == null) {
            return;
        }
        if (isFromLibrary) {
            try {
                URL url = new URL(item.getUrl());
                Map<String, List<String>> params = parseQuery(url);

                if (params != null && params.containsKey("category")) {
                    String id = params.get("category").get(0);
                    navigator.onCategorySelected(id);
                }
            } catch (MalformedURLException e) {
                SchooxUtils.showNetworkError(getActivity());
                SchooxUtils.logError(e);
            }

        } else {
            navigator.onCategorySelected(null);
        }
    }

    private void openMyTraining() {
        if (navigator != null) {
            navigator.onMyTrainingSelected();
        }
    }

    private void openNew() {
        if (navigator != null) {
            navigator.onShowMore();
        }
    }

    /**
     * Splits the query on & into keys mapped to value lists, kept in first-seen order and
     * URL-decoded as UTF-8. For a=1&a=2&b the result is {a=[1, 2], b=[null]}. A part with no = or
     * one starting with = is kept whole and undecoded as the key, with a null value. A part
     * written as k= also gets a null value. A URL with no query, or a decoding error, yields an
     * empty map.
     */
    public static Map<String, List<String>> parseQuery(URL url) {
        Map<String, List<String>> query_pairs = new LinkedHashMap<>();

        try {

            String[] queries = url.getQuery().split("&");
            for (String query : queries) {
                int idx = query.indexOf("=");
                String key = idx > 0 ? URLDecoder.decode(query.substring(0, idx), "UTF-8") : query;
                if (!query_pairs.containsKey(key)) {
                    query_pairs.put(key, new LinkedList<String>());
                }
                String value = idx > 0 && query.length() > idx + 1 ? URLDecoder.decode(query.substring(idx + 1), "UTF-8") : null;
                query_pairs.get(key).add(value);
            }

            return query_pairs;

        } catch (Exception e) {
            SchooxUtils.logError(e);
            return new LinkedHashMap<>();
        }
    }


    /**
     * Dispatches on internalUrl. "curriculum" and "start" share a handler, "empty" tiles ignore
     * taps, and any unlisted kind opens the URL in the browser. Tiles built by TileItem.fromJson
     * always carry a non-null internalUrl, which this string switch requires.
     */
    @Override
    public void onTileClick(TileItem item) {

        switch (item.getInternalUrl()) {
            case "course":
                openCourse(item);
                break;

            case "my-training":
                openMyTraining();
                break;

            case "curriculum":
            case "start":
                openCurriculum(item);
                break;

            case "library":
                openLibrary(item, true);
                break;

            case "new":
                openNew();
                break;

            case "help":
                openHelp();
                break;

            case "my-content":
                openLibrary(item, false);
                break;

            case "reporting":
                openReporting(item);
                break;

            case "empty":
                break;

            default:
                openInBrowser(item);
                break;
        }
    }


    /**
     * Fills the navigator only when newInstance did not, as after the fragment is recreated; the
     * parent fragment is preferred over the host activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (navigator == null) {
            if (getParentFragment() instanceof HomeNavigator) {
                navigator = (HomeNavigator) getParentFragment();
            } else if (context instanceof HomeNavigator) {
                navigator = (HomeNavigator) context;
            }
        }
    }

    /**
     * Saved state takes precedence over arguments, so a recreated fragment uses the state last
     * written by onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout parameters are not resolved against a
        // container.
        View v = inflater.inflate(LayoutIds.fragment_home_links, null);

        listener = HomeFragment.this;

        initViews(v);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    /**
     * Gives every tile the same right offset and no offset on the other sides.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = spacing;
        }
    }

    /**
     * Serializable so it can travel in a Bundle; the HomeLinks it holds is serialized with it,
     * tiles included.
     */
    public static class HomeState implements Serializable {

        final long academyId;

        final long userId;

        final HomeLinks links;

        public HomeState(long academyId, long userId, HomeLinks links) {
            this.academyId = academyId;
            this.userId = userId;
            this.links = links;
        }

    }


}
