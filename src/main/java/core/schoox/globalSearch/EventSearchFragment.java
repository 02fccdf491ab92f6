/*
 * Shows event search results in a paged list backed by EventsViewModel, following the same flow as
 * content search. A page 0 load fetches the "search_events" filter settings, and onFiltersLoaded
 * stores them and requests the first page. Later pages request directly with the stored
 * attributes. Returned events become SearchItem rows appended to state.results, and a click opens
 * a bundle screen or a single event card depending on the event's bundle id.
 */
package core.schoox.globalSearch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import core.schoox.DrawableIds;
import core.schoox.StringIds;
import core.schoox.events.Activity_EventBundles;
import core.schoox.events.Activity_EventCard;
import core.schoox.events2.Event;
import core.schoox.events2.EventsViewModel;
import core.schoox.filters.FiltersLoadListener;
import core.schoox.filters.FiltersResponse;
import core.schoox.filters.FiltersSettingsTask;
import core.schoox.filters.SearchFilter;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.RecentSearches;

import java.util.ArrayList;
import java.util.List;

public class EventSearchFragment extends BaseSearchFragment implements FiltersLoadListener {

    /**
     * Latest filter values from the settings response; it starts as an empty SearchFilter from
     * setupContent, so it is non-null even when parsing fails.
     */
    private SearchFilter session;

    EventsViewModel viewModel;

    public static EventSearchFragment newInstance(SearchRequest state) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        EventSearchFragment fragment = new EventSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getPreloadThreshold() {
        return 5;
    }

    protected void showEmptyState(boolean empty) {
        // A blank term shows the search prompt followed by the app name, and any other term shows
        // "No events to show".
        retryButton.setText((TextUtils.isEmpty(state.searchTerm)) ? SchooxUtils.translate("Please use the search field to find events in ") + getString(StringIds.app_name) : SchooxUtils.translate("No events to show"));
        retryButton.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onFiltersLoaded(String data) {
        // Null, empty or unparseable data keeps the previous filters.
        if (data != null && !"".equalsIgnoreCase(data)) {
            FiltersResponse filters = FiltersResponse.parseFiltersResponse(data);
            if (filters != null && filters.getValues() != null) {
                session = filters.getValues();
            }
        }
        // A scope of 0 is passed as 0; any other scope is passed as it is, in the same argument
        // position.
        boolean withoutComptency = state.scope==0;
        // Requests page 0 only after the filter settings have arrived, so the first page always
        // uses the current filters.
        viewModel.requestEvents(state.groupId, true, 0, state.searchTerm, 0, withoutComptency ? 0 : state.scope, 0, "", session.getAttributes());

    }

    @Override
    public void loadPage(int page) {
        // Page 0 starts a fresh list so each new search appends to an empty one.
        if (page == 0) {
            state.results = new ArrayList<>();
            adapter.setItems(state.results);
        }
        // Terms shorter than three characters show the empty state without any request.
        if (!TextUtils.isEmpty(state.searchTerm) && state.searchTerm.length() >= 3) {
            if (page == 0) {
                // This fragment is the listener, so onFiltersLoaded continues the page 0 load.
                FiltersSettingsTask task = new FiltersSettingsTask("search_events", this, "", "");
                task.execute(new String[0]);
                // Shows the spinner while the filter settings load.
                viewModel.getLoadingState().postValue(true);
            } else {
                boolean withoutComptency = state.scope==0;
                viewModel.requestEvents(state.groupId, true, page, state.searchTerm, 0, withoutComptency ? 0 : state.scope, 0, "", session.getAttributes());
            }
        } else {
            showEmptyState(true);
        }
    }

    @Override
    protected void setupContent(View view) {
        retryButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, DrawableIds.search_events_empty, 0, 0);

        // The view model is scoped to this fragment.
        viewModel = ViewModelProviders.of(this).get(EventsViewModel.class);

        viewModel.getLoadingState().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (loading == null) return;
                progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
            }
        });

        viewModel.getLoadingMoreState().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (loading == null) return;
                // The footer row shows while a later page is loading.
                adapter.setFooterShown(loading);
                adapter.notifyDataSetChanged();
            }
        });

        viewModel.getEmptyState().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean empty) {
                if (empty == null) return;
                // The empty state shows only when the list holds no rows at all.
                showEmptyState(empty && adapter.getItems().size() == 0);
            }
        });

        viewModel.getErrorState().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean error) {
                if (error != null && error) {
                    SchooxUtils.showNetworkError(getSchooxActivity());
                }
            }
        });

        viewModel.getEvents().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<List<Event>>() {
            @Override
            public void onChanged(List<Event> events) {
                // Only non-empty pages are tracked and saved as recent searches; every page is
                // appended to state.results.
                if (events == null) return;
                if (!events.isEmpty()) {
                    trackSearch(state.searchTerm, events.size());
                    RecentSearches.addRecentSearch(state.searchTerm.replace("+", " "));
                }
                state.results.addAll(SearchItem.fromEventResults(events));
                adapter.setItems(state.results);
            }
        });

        session = new SearchFilter();
        viewModel.resetState();
    }

    @Override
    protected void onResultClick(SearchItem result) {
        trackSearchResultClick(state.searchTerm, state.results.indexOf(result));
        Event event = (Event) result.item;
        // A positive bundle id opens the bundle screen, passing the id as "master_id". Otherwise
        // the event card opens with "event_id". Both pass sequence index 0 and the event type.
        if (event.getBundleId() > 0) {
            // bundle
            Bundle bl = new Bundle();
            bl.putInt("master_id", event.getId());
            bl.putString("bundle_title", event.getTitle());
            bl.putInt("sequencial_index", 0);
            bl.putInt("type", event.getType());
            Intent i = new Intent(getActivity(), Activity_EventBundles.class);
            i.putExtras(bl);
            startActivity(i);
        } else {
            // event
            Bundle bl = new Bundle();
            bl.putInt("event_id", event.getId());
            bl.putString("event_title", event.getTitle());
            bl.putInt("sequencial_index", 0);
            bl.putInt("type", event.getType());
            Intent i = new Intent(getActivity(), Activity_EventCard.class);
            i.putExtras(bl);
            startActivity(i);
        }
    }
}
