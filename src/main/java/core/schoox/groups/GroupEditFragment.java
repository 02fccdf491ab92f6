/*
 * Edits the title, description and public flag of a group, either creating a new group or changing
 * an existing one. newInstance stores isCreate and groupId as arguments, and onCreate reads them
 * back. For an existing group, onCreateView starts a GroupCardTask and onGroupUpdated fills the
 * form from the reply. The save button checks the title, disables itself and runs SaveGroupTask,
 * which posts the fields and parses the reply into a GroupCard. That card goes to the host's
 * GroupListener, which onAttach requires and onDetach clears.
 */
package core.schoox.groups;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The form of a new group or of an existing one (title, description, public or private). An
 * existing group is loaded first; the saved group goes back to the host through GroupListener.
 */
public class GroupEditFragment extends Fragment implements GroupFetchListener {

    /**
     * Implemented by the hosting activity, which receives the created or edited group.
     */
    public interface GroupListener {
        void onGroupSaved(GroupCard group);
    }

    private GroupListener listener;
    private boolean isCreate;
    private int groupId;
    private EditText titleInput;
    private EditText descriptionInput;
    private SwitchCompat publicSwitch;
    private Button saveButton;
    private ProgressBar progressBar;

    public static GroupEditFragment newInstance(boolean isCreate, int groupId) {
        GroupEditFragment fragment = new GroupEditFragment();
        Bundle args = new Bundle();
        args.putBoolean("isCreate", isCreate);
        args.putInt("groupId", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement GroupListener fails at attach time with a
        // RuntimeException, not later at save time.
        if (context instanceof GroupListener)
            listener = (GroupListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement GroupEditFragment.GroupListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a save finishing after detach does not call the old host; onPostExecute
        // checks for null.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument defaults to create mode.
        isCreate = getArguments().getBoolean("isCreate", true);
        groupId = getArguments().getInt("groupId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_group_edit, container, false);
        titleInput = (EditText) v.findViewById(ViewIds.groupTitleInput);
        titleInput.setTypeface(SchooxUtils.typeface);
        titleInput.setHint(SchooxUtils.translate("Title"));
        descriptionInput = (EditText) v.findViewById(ViewIds.groupDescriptionInput);
        descriptionInput.setTypeface(SchooxUtils.typeface);
        descriptionInput.setHint(SchooxUtils.translate("Description"));
        publicSwitch = (SwitchCompat) v.findViewById(ViewIds.publicSwitch);
        publicSwitch.setTypeface(SchooxUtils.typeface);
        publicSwitch.setText(SchooxUtils.translate("Public Group"));
        progressBar = (ProgressBar) v.findViewById(ViewIds.progressBar);
        saveButton = (Button) v.findViewById(ViewIds.saveButton);
        saveButton.setTypeface(SchooxUtils.typeface);
        saveButton.setText(SchooxUtils.translate(isCreate ? "Create" : "Save"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only titles are rejected before any request; for example "   " trims
                // to empty and only shows the snackbar.
                if (titleInput.getText().toString().trim().isEmpty()) {
                    SchooxUtils.showSnackbar(getActivity(), SchooxUtils.translate("Please add a title"));
                    return;
                }
                // Disabled so a second tap cannot start a second save; onPostExecute enables it
                // again whatever the outcome, if the fragment is still added.
                saveButton.setEnabled(false);
                new SaveGroupTask().execute();
            }
        });

        // The group is loaded only when editing a real group on a fresh start. After recreation
        // the load is skipped, so onGroupUpdated never overwrites what the form holds.
        if (!isCreate && groupId > 0 && savedInstanceState == null) {
            progressBar.setVisibility(View.VISIBLE);
            new GroupCardTask(getActivity(), this, groupId).execute();
        } else {
            progressBar.setVisibility(View.GONE);
        }
        return v;
    }

    /** The existing group, to fill the form. */
    @Override
    public void onGroupUpdated(GroupCard group) {
        // The load may finish after the fragment was removed; its views are then left alone.
        if (!isAdded())
            return;
        progressBar.setVisibility(View.GONE);
        titleInput.setText(group.getGroupInfo().getTitle());
        descriptionInput.setText(group.getGroupInfo().getDescription());
        publicSwitch.setChecked(group.getGroupInfo().isPublic());
    }

    @Override
    public void onGroupDetails(boolean success, int joinedState, GroupInfo groupData) {
    }

    private class SaveGroupTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            // Create sends the academy id and edit sends the group id, never both.
            params.put("action", isCreate ? "create_group" : "edit_group");
            if (!isCreate)
                params.put("groupId", String.valueOf(groupId));
            else
                params.put("acad_id", String.valueOf(Application_Schoox.getInstance().getAcademy().getId()));
            params.put("title", titleInput.getText().toString());
            params.put("description", descriptionInput.getText().toString());
            // The switch goes over the wire as "1" for public and "0" for private.
            params.put("isPublic", publicSwitch.isChecked() ? "1" : "0");
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),
                    SchooxUtils.mobileApiUrl + "mobile/groups.php", 1, params, null, true);
        }

        @Override
        protected void onPostExecute(String result) {
            // A reply arriving after the fragment left its activity is ignored.
            if (!isAdded())
                return;
            progressBar.setVisibility(View.GONE);
            saveButton.setEnabled(true);
            try {
                // A reply that gives no GroupCard, a parse failure, or a missing listener all fall
                // through to the network error below.
                GroupCard group = GroupCard.fromJson(new JSONObject(result), new ApiParser(getActivity()));
                if (group != null && listener != null) {
                    listener.onGroupSaved(group);
                    return;
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            SchooxUtils.showNetworkError(getActivity());
        }
    }
}
