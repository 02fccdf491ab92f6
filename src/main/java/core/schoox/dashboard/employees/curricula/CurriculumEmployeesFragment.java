/*
 * Shows a paged list of the employees enrolled in one curriculum and opens per-employee screens
 * from it. The fragment does not load data itself: it asks an EmployeeActionHost for a header
 * load, a refresh or the next page, and the host answers through setLoading, showError and
 * showEmployees. showEmployees either replaces or extends selectedEmployees and hands the list to
 * CurriculumMembersAdapter. A footer flag on the adapter, together with hasMorePages, keeps more
 * than one next-page request from being in flight at a time. Tapping a row opens the steps screen.
 * The tools action opens a screen whose result code 200 triggers a reload and a local broadcast.
 */
package core.schoox.dashboard.employees.curricula;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.Activity_DashboardCurriculumTools;
import core.schoox.dashboard.employees.course.Member;
import core.schoox.dashboard.employees.curricula_steps.Activity_CurriculaSteps;
import core.schoox.dashboard.employees.member.curriculum.CurriculumActionViewModel;
import core.schoox.dashboard.employees.member.curriculum.CurriculumItem;
import core.schoox.dashboard.employees.member.curriculum.ProgressResponse;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CurriculumEmployeesFragment
	extends Fragment
	implements CurriculumMembersAdapter.MemberActionListener {
	/**
	 * Set by newInstance, or by onAttach when the parent fragment implements the interface, and
	 * cleared in onDetach. Only the onAttach path survives recreation, because newInstance stores
	 * it in a field and not in the arguments.
	 */
	private EmployeeActionHost host;
	private RecyclerView employeeRecyclerView;
	private ProgressBar loadingBar;
	private Button emptyButton;
	private CurriculumMembersAdapter employeeAdapter;
	/**
	 * Rows shown by the adapter. Page 0 replaces this reference with the list the host passed in,
	 * and later pages addAll into that same list.
	 */
	private List<Member> selectedEmployees;
	private int columnCount = 1;
	private RelativeLayout headerLayout;
	private TextView titleLabel;
	private ImageView unitIconView;
	private ImageButton backButton;
	private Context appContext;
	/**
	 * Taken from showEmployees' shouldSetRemote flag. It is forced to false on a failed or empty
	 * page, which stops further scroll-triggered loads.
	 */
	private boolean hasMorePages;
	private CurriculumActionViewModel curriculumViewModel;
	private int curriculumId;
	private String curriculumName;

	/**
	 * The footer flag doubles as the in-flight guard. While it is shown, no second request is
	 * sent. showEmployees clears it when the page arrives, or when a later page comes back failed
	 * or empty.
	 */
	private void loadMoreEmployees(int lastPosition) {
		if (!employeeAdapter.isShowFooter() && hasMorePages) {
			employeeAdapter.setShowFooter(true);
			employeeAdapter.notifyDataSetChanged();
			host.onLoadMore(this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), lastPosition);
		}
	}

	/**
	 * The listener and the initial list go into fields, and everything else goes into the
	 * arguments bundle so it survives recreation. The newInstance parameters include a column
	 * count, and onCreate reads it back into columnCount.
	 */
	public static CurriculumEmployeesFragment newInstance(int columnCount, boolean hasHeader, TrainingOption trainingOption, int type, List<Member> allEmployees, boolean singleSelection, EmployeeActionHost listener, int curriculumId, String curriculumTitle, boolean tabletDevice, int academyId) {
		CurriculumEmployeesFragment fragment = new CurriculumEmployeesFragment();
		fragment.selectedEmployees = allEmployees;
		fragment.host = listener;
		Bundle arguments = new Bundle();
		arguments.putInt("column-count", columnCount);
		arguments.putInt("type", type);
		arguments.putBoolean("showHeader", hasHeader);
		arguments.putSerializable("unit", trainingOption);
		arguments.putBoolean("singleSelection", singleSelection);
		arguments.putInt("curriculumId", curriculumId);
		arguments.putString("curriculumName", curriculumTitle);
		arguments.putBoolean("tabletMode", tabletDevice);
		arguments.putInt("acadId", academyId);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * With a header, the host loads for the header's unit and type; otherwise it is asked for a
	 * plain refresh. Either way the reply arrives later through showEmployees.
	 */
	private void loadEmployees() {
		if (getArguments().getBoolean("showHeader")) {
			host.onHeaderRequested(this, (TrainingOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
		} else {
			host.onRefreshRequested(this);
		}
	}

	@Override
	public void onMemberSelected(Member item) {
		SchooxUtils.logDebug("onEmployeeSelected");
		Intent intent = new Intent(getActivity(), Activity_CurriculaSteps.class);
		Bundle data = new Bundle();
		data.putLong("memberId", item.getId());
		data.putString("memberName", item.getName());
		data.putString("memberLastName", item.getSurname());
		data.putString("memberPhoto", item.getPhoto());
		data.putBoolean("past", false);
		data.putBoolean("fromMember", false);
		data.putInt("memberType", 3);
		data.putInt("onlyUserRegisteredEvents", 2);
		data.putInt("curriculumId", this.curriculumId);
		data.putString("curriculumTitle", this.curriculumName);
		intent.putExtras(data);
		startActivity(intent);
	}

	/**
	 * Builds a CurriculumItem from the member's progress fields for the tools screen. The
	 * curriculum name is read from the hosting SchooxActivity's action-bar title, so that title
	 * must be set. A completed date of "N/A" and a due date of the literal text "null" (either
	 * letter case) both become empty strings.
	 */
	@Override
	public void onMemberToolsClick(Member item, int idx) {
		CurriculumItem item1 = new CurriculumItem();
		item1.setId(String.valueOf(curriculumId));
		item1.setName(((SchooxActivity) getActivity()).getSupportActionBar().getTitle().toString());
		item1.setProgress(item.getProgress());
		item1.setCompletedDate(item.getDateCompleted().equalsIgnoreCase("N/A") ? "" : item.getDateCompleted());
		item1.setCompletedTimestamp(item.getDateCompletedTimestamp());
		item1.setCompleteByAdmin(item.isCompleteByAdmin());
		item1.setEnrollmentDate(item.getEnrolmentDate());
		item1.setEnrollmentTimestamp(item.getEnrolmentDateTimestamp());
		item1.setDueDate(!item.getDueDate().equalsIgnoreCase("null") ? item.getDueDate() : "");
		item1.setDueTimestamp(item.getDueDateTimestamp());
		item1.setTimeProgress(item.getTime());
		item1.setExpirationDate(item.getExpirationDate());
		item1.setExpirationTimestamp(item.getExpirationDateTimestamp());
		item1.setCompletionsCount(item.getCompletionsCount());
		item1.setUrl(item.getUrl());
		Intent toolsIntent = new Intent(getActivity(), Activity_DashboardCurriculumTools.class);
		Bundle data = new Bundle();
		data.putSerializable("curriculum", item1);
		data.putLong("memberId", item.getId());
		data.putString("memberName", item.getName());
		data.putString("memberSurname", item.getSurname());
		toolsIntent.putExtras(data);
		// Request code 100 is matched in onActivityResult.
		startActivityForResult(toolsIntent, 100);
	}

	/**
	 * Each query of the visibility hint also redraws the current rows. Any exception from the cast
	 * or the redraw is logged and does not stop the super result from being returned.
	 */
	@Override
	public boolean getUserVisibleHint() {
		try {
			if (employeeRecyclerView != null && employeeRecyclerView.getAdapter() != null)
				((CurriculumMembersAdapter) employeeRecyclerView.getAdapter()).notifyDataSetChanged();
		} catch (Exception e) {
			SchooxUtils.logError(e);
		}
		return super.getUserVisibleHint();
	}

	public void refreshAdapter() {
		if (employeeRecyclerView != null && employeeRecyclerView.getAdapter() != null)
			((CurriculumMembersAdapter) employeeRecyclerView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * A commit can throw once the state has been saved; such errors are only logged.
	 */
	public void dismissFragment() {
		try {
			getFragmentManager().beginTransaction().remove(this).commit();
		} catch (Exception e) {
			SchooxUtils.logError(e);
		}
	}

	/**
	 * Passing false only hides the spinner. The list or the empty button become visible again when
	 * showEmployees runs.
	 */
	public void setLoading(boolean loadingState) {
		if (loadingState) {
			employeeRecyclerView.setVisibility(View.GONE);
			emptyButton.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
		} else {
			loadingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Its callers mean the loading state: the load task's start (sent on the failure channel)
	 * passes true, its reply false.
	 */
	public void showError(boolean error) {
		setLoading(error);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads on every start. After recreation the saved list from onCreate is replaced by the
		// first page.
		loadEmployees();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 200 from the tools screen reloads this list and tells other listeners, through
		// the "updateCurriculumListing" broadcast, to reload too.
		if (requestCode == 100 && resultCode == 200) {
			host.onRefreshRequested(this);
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("updateCurriculumListing"));
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		SchooxUtils.logDebug("onAttach");
		appContext = context;
		if (getParentFragment() instanceof EmployeeActionHost)
			host = (EmployeeActionHost) getParentFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SchooxUtils.logDebug("onCreate");
		// Restores the rows kept by onSaveInstanceState; onActivityCreated's load replaces them
		// with the first page.
		if (savedInstanceState != null)
			selectedEmployees = (ArrayList<Member>) savedInstanceState.getSerializable("selected");
		if (getArguments() != null) {
			columnCount = getArguments().getInt("column-count");
			curriculumId = getArguments().getInt("curriculumId", 0);
			curriculumName = getArguments().getString("curriculumName", "");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SchooxUtils.logDebug("onCreateView");
		View rootView = inflater.inflate(LayoutIds.curriculumEmployeesFragment, container, false);
		// The ViewModel is scoped to this fragment, and its observers are bound to the view
		// lifecycle, so they stop delivering once the view is destroyed.
		curriculumViewModel = ViewModelProviders.of(this).get(CurriculumActionViewModel.class);
		headerLayout = (RelativeLayout) rootView.findViewById(ViewIds.headerLayout);
		if (getArguments().getBoolean("showHeader")) {
			headerLayout.setVisibility(View.VISIBLE);
			backButton = (ImageButton) rootView.findViewById(ViewIds.backButton);
			titleLabel = (TextView) rootView.findViewById(ViewIds.titleLabel);
			titleLabel.setTypeface(SchooxUtils.typeface);
			titleLabel.setText(((TrainingOption) getArguments().getSerializable("unit")).getLabel());
			unitIconView = (ImageView) rootView.findViewById(ViewIds.unitIconView);
			// Type 2 picks the alternate header icon; every other type uses the default one.
			if (getArguments().getInt("type") == 2) {
				unitIconView.setImageResource(DrawableIds.headerIconTypeTwo);
			} else {
				unitIconView.setImageResource(DrawableIds.headerIconDefault);
			}
		} else {
			headerLayout.setVisibility(View.GONE);
		}
		loadingBar = (ProgressBar) rootView.findViewById(ViewIds.loadingBar);
		emptyButton = (Button) rootView.findViewById(ViewIds.emptyButton);
		emptyButton.setVisibility(View.GONE);
		// The spinner starts visible until the host's first reply arrives.
		loadingBar.setVisibility(View.VISIBLE);
		employeeRecyclerView = (RecyclerView) rootView.findViewById(ViewIds.employeeRecyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), 1, false);
		employeeRecyclerView.setLayoutManager(layoutManager);
		employeeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// This holds the item count, not a position. Example: 20 rows with position 15
				// last visible gives 20 <= 15 + 5, so the next page is requested with 20 as the
				// position.
				int lastVisibleItem = layoutManager.getItemCount();
				// request the next page when within five items of the end
				if (lastVisibleItem <= layoutManager.findLastVisibleItemPosition() + 5 && !employeeAdapter.isShowFooter())
					loadMoreEmployees(lastVisibleItem);
			}
		});
		curriculumViewModel.errorCode.observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer value) {
				// Every emitted error code gets the same generic network error, whatever its
				// value.
				SchooxUtils.showNetworkError(getActivity());
			}
		});
		curriculumViewModel.progressAlert.observe(getViewLifecycleOwner(), new Observer<ProgressResponse>() {
			@Override
			public void onChanged(ProgressResponse value) {
				// Statuses 0 and 1 reload the list, but only once the first page has created the
				// adapter. Any other status, or no adapter yet, shows a network error.
				if (employeeAdapter != null && (value.getStatus() == 0 || value.getStatus() == 1)) {
					loadEmployees();
				} else {
					SchooxUtils.showNetworkError(getActivity());
				}
			}
		});
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		host = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the options bottom sheet, found by tag in the activity's fragment manager, so
		// it is not left open over a paused screen.
		if (getActivity().getSupportFragmentManager().findFragmentByTag("Dialog_MemberDashboardCurriculumOptions") != null)
			((BottomSheetDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("Dialog_MemberDashboardCurriculumOptions")).dismiss();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list must be serializable. In onCreate it is read back as an ArrayList.
		outState.putSerializable("selected", (Serializable) selectedEmployees);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The listeners are attached again on every start. backButton is only found in header
		// mode, so without a header only the header layout gets a listener.
		if (headerLayout != null) {
			headerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SchooxUtils.logDebug("pressed");
					host.onOpenOptions(CurriculumEmployeesFragment.this, getArguments().getInt("type"));
				}
			});
		}
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SchooxUtils.logDebug("pressed");
					host.onOpenOptions(CurriculumEmployeesFragment.this, getArguments().getInt("type"));
				}
			});
		}
	}

	/**
	 * Null means the load failed. Paging then stops; page 0 swaps the list for the empty button
	 * with its current text, and a later page just drops the footer. An empty page also stops
	 * paging, and on page 0 the message depends on isRefresh. A non-empty page takes hasMorePages
	 * from shouldSetRemote, replaces or extends selectedEmployees, and rebinds the adapter.
	 */
	public void showEmployees(List<Member> benefitPlans, boolean shouldSetRemote, boolean isRefresh, int page) {
		if (benefitPlans == null) {
			SchooxUtils.showNetworkError(getActivity());
			hasMorePages = false;
			if (page == 0) {
				emptyButton.setVisibility(View.VISIBLE);
				employeeRecyclerView.setVisibility(View.GONE);
			} else if (employeeAdapter != null) {
				employeeAdapter.setShowFooter(false);
				employeeAdapter.notifyDataSetChanged();
			}
			return;
		}
		hasMorePages = shouldSetRemote;
		// The adapter is created lazily on the first reply. Until then, code elsewhere that uses
		// employeeAdapter must check it for null.
		if (employeeAdapter == null) {
			employeeAdapter = new CurriculumMembersAdapter();
			employeeRecyclerView.setAdapter(employeeAdapter);
		}
		if (!benefitPlans.isEmpty()) {
			emptyButton.setVisibility(View.GONE);
			employeeRecyclerView.setVisibility(View.VISIBLE);
			employeeAdapter.setShowFooter(false);
			if (page == 0) {
				selectedEmployees = benefitPlans;
			} else {
				selectedEmployees.addAll(benefitPlans);
			}
			employeeAdapter.setData(getActivity(), selectedEmployees, this);
		} else {
			hasMorePages = false;
			if (page == 0) {
				emptyButton.setVisibility(View.VISIBLE);
				employeeRecyclerView.setVisibility(View.GONE);
				if (!isRefresh) {
					String message = SchooxUtils.translate("No employees found");
					emptyButton.setText(message);
				} else {
					emptyButton.setText(SchooxUtils.translate("Please choose the organization filters or the search field to find members of your Academy."));
				}
			} else {
				employeeAdapter.setShowFooter(false);
				employeeAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Serializable so that an implementation can be stored in a bundle. The fragment calls back
	 * into it for every load and options request.
	 */
	public interface EmployeeActionHost
		extends Serializable {
		void onRefreshRequested(CurriculumEmployeesFragment fragment);

		void onHeaderRequested(CurriculumEmployeesFragment fragment, TrainingOption unit, int type);

		void onLoadMore(CurriculumEmployeesFragment fragment, TrainingOption unit, int type, int position);

		void onOpenOptions(CurriculumEmployeesFragment fragment, int type);
	}
}
