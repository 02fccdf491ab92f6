/*
 * Lists the members of a group and, for admins, the actions on each. newInstance packs the group
 * id, the first members and the role flags into arguments, and onCreate seeds the shared members
 * list from them and decides whether the invite menu shows. onCreateView shows those members at
 * once and then reloads from offset 0 with MembersTask. Its callbacks replace the list, append
 * pages or stop paging, while onLoadMore asks for the next page. Admin taps open
 * MemberOptionsDialog, whose choice is routed in onOptionSelected. A local "refreshMemberList"
 * broadcast, received between onStart and onStop, reloads from the start.
 */
package core.schoox.groups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.R;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The members page of the group screen: the members the card brought, then further pages from
 * MembersTask. Tapping a member opens MemberOptionsDialog: award a badge, make or unmake admin
 * (SetAdminTask) and remove from the group. Admins, and members of a public group, invite others
 * (Activity_Invite) from the menu; the list reloads when invitations went out.
 */
public class GroupMembersFragment extends Fragment implements MembersListener, MemberActionListener,
        MemberListAdapter.MemberClickListener, MemberOptionsDialog.OptionSelectedListener, LoadMoreListView.LoadMoreListener {

    /**
     * Id of the Invite menu item, matched in onOptionsItemSelected.
     */
    private static final int MENU_INVITE = 2;

    private int groupId;
    private boolean isAdmin;
    private boolean canInvite;
    /**
     * Passed to MemberListAdapter; onMembersLoaded and RemoveMemberTask edit it in place and then
     * notify the adapter.
     */
    private ArrayList<Member> members = new ArrayList<>();
    private MemberListAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;

    public static GroupMembersFragment newInstance(int groupId, ArrayList<Member> members, boolean isAdmin, boolean isMember, boolean canPost, boolean isPublic) {
        GroupMembersFragment fragment = new GroupMembersFragment();
        Bundle args = new Bundle();
        args.putInt("groupId", groupId);
        args.putSerializable("members", members);
        args.putBoolean("isAdmin", isAdmin);
        args.putBoolean("isMember", isMember);
        args.putBoolean("canPost", canPost);
        args.putBoolean("isPublic", isPublic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getArguments().getInt("groupId");
        isAdmin = getArguments().getBoolean("isAdmin");
        // Admins can always invite; other members can invite only in a public group. For example,
        // isMember true with isPublic false gives no menu, and non-members never get one.
        canInvite = isAdmin || (getArguments().getBoolean("isMember") && getArguments().getBoolean("isPublic"));
        setHasOptionsMenu(canInvite);
        // With no members in the arguments, the list starts empty and waits for MembersTask.
        ArrayList<Member> given = (ArrayList<Member>) getArguments().getSerializable("members");
        if (given != null)
            members.addAll(given);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grouplist, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_groupList_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.fragment_groupList_emptyLayout);
        TextView emptyText = (TextView) rootView.findViewById(R.id.fragment_groupList_emptyText);
        emptyText.setText(SchooxUtils.translate("No members to show"));

        adapter = new MemberListAdapter(recyclerView, members, this, getActivity());
        adapter.setMemberClickListener(this);
        recyclerView.setAdapter(adapter);
        // Called before the load starts, so the empty state reflects the members the card brought.
        showList();
        // The card brings the first members only; the full list is loaded from the start.
        new MembersTask(getActivity(), this, groupId, 0, false).execute();
        return rootView;
    }

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so a refresh broadcast sent while the fragment is stopped
        // is not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("refreshMemberList"));
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, pairing each registration in onStart.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, MENU_INVITE, Menu.NONE, SchooxUtils.translate("Invite"))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_INVITE) {
            Intent intent = new Intent(getActivity(), Activity_Invite.class);
            intent.putExtra("type", 0);
            intent.putExtra(Activity_Invite.GROUP_ID_EXTRA, groupId);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showList() {
        // The empty state and the list are never shown together.
        emptyLayout.setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(members.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onLoadMore() {
        // The next page starts at the number of members already held; for example, with 20 loaded
        // it asks from offset 20.
        new MembersTask(getActivity(), this, groupId, members.size(), false).execute();
    }

    @Override
    public void onLoadingChanged(boolean hasMore) {
        // The adapter is null until onCreateView, and task callbacks arriving before then are
        // dropped.
        if (adapter == null)
            return;
        adapter.finishLoading();
        // finishLoading runs on every page, and pauseLoadMore is added only when the server
        // reports no more.
        if (!hasMore)
            adapter.pauseLoadMore();
    }

    @Override
    public void onMembersLoaded(ArrayList<Member> loaded) {
        if (adapter == null)
            return;
        // The list is replaced, not merged, so a reload after a refresh or an invite does not
        // duplicate members.
        members.clear();
        members.addAll(loaded);
        adapter.notifyDataSetChanged();
        showList();
    }

    @Override
    public void onMembersAppended(ArrayList<Member> newMembers) {
        if (adapter == null)
            return;
        adapter.appendMembers(newMembers);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMemberClick(Member member) {
        // Only admins get the options dialog; taps by others, and taps on a null item, do nothing.
        if (member == null || !isAdmin)
            return;
        MemberOptionsDialog.newInstance(member).show(getChildFragmentManager(), MemberOptionsDialog.TAG);
    }

    @Override
    public void onOptionSelected(int option, Member member) {
        // Option 1 removes the member, 2 and 3 both run SetAdminTask with the member's current
        // admin flag, and 4 opens the badge screen.
        switch (option) {
            case 1:
                new RemoveMemberTask(member).execute();
                break;
            case 2:
            case 3:
                new SetAdminTask(this, member.isAdmin(), member, groupId).execute();
                break;
            case 4: {
                Intent intent = new Intent(getActivity(), Activity_GroupBadges.class);
                // The cast makes the academy id a long extra rather than an int.
                intent.putExtra("academyId", (long) Application_Schoox.getInstance().getAcademy().getId());
                intent.putExtra("member", member);
                startActivity(intent);
                break;
            }
        }
    }

    /** SetAdminTask reports a member who is no longer admin here. */
    @Override
    public void onMemberRemoved(Member member) {
        // Changes the member object held in the list, so notifying the adapter is enough to redraw
        // it.
        member.setAdmin(false);
        adapter.notifyDataSetChanged();
    }

    /** SetAdminTask reports a member who became admin here. */
    @Override
    public void onMemberPromoted(Member member) {
        member.setAdmin(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // The same request as the first load: offset 0, whose reply replaces the whole list.
        new MembersTask(getActivity(), this, groupId, 0, false).execute();
    }

    /** Removes another member from the group; the list is then loaded again. */
    private class RemoveMemberTask extends AsyncTask<String, Void, String> {
        private final Member member;

        RemoveMemberTask(Member member) {
            this.member = member;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The member's id is sent as user_id.
            String url = SchooxUtils.mobileApiUrl + "groups/actions/delete_member.php?group_id=" + groupId
                    + "&user_id=" + member.getId() + "&isMobile=1";
            return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
        }

        @Override
        protected void onPostExecute(String result) {
            if (!isAdded())
                return;
            try {
                // A null reply or any result other than "success" ends in the network error below.
                if (result != null && new JSONObject(result).optString("result", "").equals("success")) {
                    // Matches by id rather than by object and removes only the first match.
                    for (int i = 0; i < members.size(); i++) {
                        if (members.get(i).getId() == member.getId()) {
                            members.remove(i);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    showList();
                    return;
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            SchooxUtils.showNetworkError(getActivity());
        }
    }
}
