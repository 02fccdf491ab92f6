/*
 * Lists the members of a training, fetched page by page from the url argument, and opens
 * Activity_Tasks for the member tapped. TraineeLoadTask runs each request in the background and
 * merges parsed members into trainees; results of unsearched requests also go to the parent
 * TrainingTabsFragment through setData, which fills the unit and job tabs, and are copied to
 * traineesBackup. The parent drives searching through applySearch, which rewrites the search part
 * of url and reloads, and through showTrainees, which puts the backup back. setCurrentTask cancels
 * the previous request each time a new one starts. onStart starts a first-page load on every start
 * and onStop cancels it.
 */
package core.schoox.job_training;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TraineeListFragment extends Fragment {
	/**
	 * The request in flight, kept so a newer request or onStop can cancel it.
	 */
	private AsyncTask currentTask;
	private Fragment parentFragment;
	private int trainingId;
	private String trainingTitle;
	private Context context;
	private SharedPreferences prefs;
	private String url;
	private LoadMoreListView listView;
	private ProgressBar progressBar;
	private ArrayList<TrainingEvaluation> trainees;
	private ArrayList<TrainingEvaluation> traineesBackup;
	private ApiParser parser;
	private Button emptyButton;
	private View rootView;
	private boolean canSeeEvaluation;
	/**
	 * Errors from the cast or from the parent's parsing are logged instead of thrown, so the
	 * member list still shows.
	 */
	private void sendResultToParent(JSONObject result)
	{
		try {
			((TrainingTabsFragment)parentFragment).setData(result);
		}
		catch(Exception e)
		{
			SchooxUtils.logError(e);
		}
	}
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent,
								final View view, int position, long id) {
            // A tap on the position just past the last member, a row the list adds, is ignored.
            if (position==trainees.size())
                return;
            TrainingEvaluation user = trainees.get(position);

            Bundle b = new Bundle();
            // The signed-in user's id from the "schooxAuth" preferences decides traineeRole;
            // canseeevaluation is passed only when the tapped member is that user.
            if (user.getId() ==Long.parseLong(prefs.getString("userid", "")))
			{
				b.putBoolean("traineeRole",true);
				b.putBoolean("canseeevaluation",canSeeEvaluation);
			}
			else
				b.putBoolean("traineeRole",false);
			b.putInt("trainingId",trainingId);
            b.putString("trainingTitle",trainingTitle);
            b.putSerializable("member",user);
            // The current action bar title is passed on for the tasks screen.
            b.putString("action_bar_title",((AppCompatActivity)getActivity()).getSupportActionBar().getTitle().toString());
            Intent i = new Intent(getActivity(), Activity_Tasks.class);
            i.putExtras(b);
            startActivity(i);

		}

	};
	/**
	 * cancel(true) may interrupt the background request; passing null only cancels the old task.
	 */
	private void setCurrentTask(AsyncTask task)
	{
		if (currentTask != null)
			currentTask.cancel(true);
		currentTask = task;
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
		// Only these four values are saved; the member lists are not, since onStart loads them
		// again.
		if(savedInstanceState == null) {
			url = getArguments().getString("url");
			trainingId = getArguments().getInt("trainingid");
			trainingTitle = getArguments().getString("training");
			canSeeEvaluation=getArguments().getBoolean("canseeevaluation");
		}
		else
		{
			url=savedInstanceState.getString("url");
			trainingId=savedInstanceState.getInt("trainingid");
			trainingTitle=savedInstanceState.getString("training");
			canSeeEvaluation=savedInstanceState.getBoolean("canseeevaluation");
		}

        prefs = getActivity().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
		rootView=inflater.inflate(LayoutIds.mytab_noresults,container,false);
		parentFragment=getParentFragment();
		emptyButton = (Button) rootView.findViewById(ViewIds.empty_members_button);
		emptyButton.setText(SchooxUtils.translate("No members found") );
		progressBar = (ProgressBar) rootView.findViewById(ViewIds.progress_bar);

		listView=(LoadMoreListView) rootView.findViewById(android.R.id.list);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url",url);
		outState.putInt("trainingid", trainingId);
		outState.putString("training", trainingTitle);
		outState.putBoolean("canseeevaluation", canSeeEvaluation);
    }

	@Override
	public void onStop() {
		// onStart loads the first page again, so the running request is cancelled here.
		setCurrentTask(null);
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		if(listView==null)
			listView=(LoadMoreListView) rootView.findViewById(android.R.id.list);
        listView.setOnItemClickListener(onItemClickListener);
		emptyButton.setVisibility(View.GONE);
		emptyButton.setText(SchooxUtils.translate("No members found") );
		parser = new ApiParser(getActivity());
		// Each start begins a new first-page load, replacing any request still running.
		setCurrentTask(new TraineeLoadTask().setLoadType("first").execute(url));
		listView.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The "all" parameter is the offset of the next page
                String nextUrl = url.replace("&all=0", "&all=" + trainees.size());
                setCurrentTask(new TraineeLoadTask().setLoadType("loadmore").execute(nextUrl));

            }
        });
	}
	/**
	 * Restores the unsearched members saved by the last unsearched load, then applySearch("")
	 * strips the search from url and reloads the first page. Failures, for example before any
	 * backup exists, are logged.
	 */
	public void showTrainees()
	{
		try {
				if (listView.getAdapter() != null) {
				((MemberListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).clear();
				((MemberListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).addAll(traineesBackup);
			} else
				listView.setAdapter(new MemberListAdapter(getActivity(), LayoutIds.custom_individual_member, traineesBackup));
			listView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			emptyButton.setVisibility(View.GONE);
			setCurrentTask(null);
			applySearch("");
		}
		catch (Exception e)
		{
			SchooxUtils.logError(e);
		}

	}
	/**
	 * Examples: url "...&all=0&search=abc" with param "xyz" becomes "...&all=0&search=xyz"; with
	 * "" it becomes "...&all=0"; with no search present "&search=xyz" is appended. Everything
	 * after "&search=" is cut, so the search must stay the last parameter. Every call starts a
	 * first-page load, cancelling the running one.
	 */
	protected void applySearch(String param)
	{
		if (url==null)
			return;
		// Strip, replace or append the search parameter of the request URL
		if(param.length()==0)
			url=url.contains("&search=") ? url.substring(0,url.indexOf("&search=")) : url;
		else if (url !=null &&url.contains("&search"))
		{
			url=url.substring(0,url.indexOf("&search=")+8);
			url=url+param;
		}


		else
			url += "&search=" + param;
		setCurrentTask(new TraineeLoadTask().setLoadType("first").execute(url));
	}
    /**
     * "first" replaces the member list and shows the progress bar while loading; "loadmore"
     * appends to it without changing visibility first.
     */
    private class TraineeLoadTask extends AsyncTask<String, Void, String> {
        private String loadType;
		private String lastUrl;

        protected TraineeLoadTask setLoadType(String loadType) {
            this.loadType = loadType;
            return this;
        }

        @Override
        protected void onPreExecute() {
            if (!loadType.equals("loadmore")) {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                emptyButton.setVisibility(View.GONE);

            }

        }

        @Override
        protected String doInBackground(String... params) {

			// Kept so onPostExecute knows whether this was a first page and whether it carried a
			// search.
			this.lastUrl = params[0];
			return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), params[0], true);

        }

        @Override
        protected void onPostExecute(String result) {
            listView.onLoadMoreComplete();
            try {
                JSONObject json = new JSONObject(result);
                ArrayList<TrainingEvaluation> members = parser.parseJobMembers(json);
                if (members != null && members.size() > 0) {
                    if (trainees == null)
                        trainees = new ArrayList<TrainingEvaluation>();

                    // A first load clears earlier members, so a new search result replaces rather
                    // than extends the list.
                    if (loadType.equals("first")) {
                        trainees.clear();
                    }
                    trainees.addAll(members);

                    // An existing adapter is given the whole trainees list and refreshed;
                    // otherwise a new adapter is built over trainees.
                    if (listView.getAdapter() != null && ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter() != null) {
                        if (listView.getAdapter() instanceof ArrayAdapter) {

                            ((MemberListAdapter) listView.getAdapter()).addAll(members);
                        } else if (listView.getAdapter() instanceof HeaderViewListAdapter) {

                            ((MemberListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).setMembers(trainees);
                            ((MemberListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();


                        }
                    } else
                        listView.setAdapter(new MemberListAdapter(context, LayoutIds.custom_individual_member, trainees));

                    if (listView.getAdapter().getCount() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        emptyButton.setVisibility(View.GONE);
                        // A full first page of 10 means more may follow: fetch the next one
                        if (lastUrl.contains("&all=0") && trainees.size() == 10) {
                            String nextUrl = lastUrl.replace("&all=0", "&all=" + trainees.size());
                            setCurrentTask(new TraineeLoadTask().setLoadType("loadmore").execute(nextUrl));
                        }
                    }
					// Only unsearched responses reach the parent and the backup, so the unit and
					// job tabs and the restore list reflect the full membership rather than a
					// search result.
					if(!lastUrl.contains("&search="))
					{
						sendResultToParent(json);
						traineesBackup=(ArrayList<TrainingEvaluation>)trainees.clone();
					}
                } else if (members == null || members.size() == 0)
				{
					// An empty first load shows the empty button; an empty later page leaves the
					// shown list as it is.
					if (loadType.equals("first")) {
						progressBar.setVisibility(View.GONE);
						emptyButton.setVisibility(View.VISIBLE);

					}
				}
            }
            catch (JSONException e)
            {
                // A response that is not valid JSON is logged and, on a first load, treated like
                // an empty result.
                SchooxUtils.logError(e);
                if (loadType.equals("first")) {
                    progressBar.setVisibility(View.GONE);
                    emptyButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
