/*
 * Composes a message about a goal to one chosen user from a list passed in by the caller. The user
 * list comes from the intent or saved state, the first user is preselected, and UserSelectAdapter
 * reports later picks through onUserSelected. Submitting calls the view model's sendMessage, whose
 * result arrives through getNewMessage: on success it returns RESULT_OK and closes, on failure it
 * shows a network error. The sending flag and the submit button's enabled state together keep a
 * second send from starting while one is in flight.
 */
package core.schoox.goalCard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import core.schoox.R;
import core.schoox.binding.GoalCardBinding2;
import core.schoox.goalListing.GoalUser;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

public class Activity_ChatNewMessage extends SchooxActivity implements UserSelectAdapter.UserSelectListener {

    private ArrayList<GoalUser> users;
    private UserSelectAdapter adapter;

    private GoalCardViewModel goalViewModel;
    private GoalCardBinding2 binding;

    private long goalId;
    private GoalUser selectedUser;
    /**
     * True from submit until the view model answers; while set, typing cannot re-enable the submit
     * button.
     */
    private boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_chat_new_message);
        goalViewModel = ViewModelProviders.of(this).get(GoalCardViewModel.class);

        setToolbarTitle(SchooxUtils.translate("New Message"));
        enableBackNavigation();

        users = new ArrayList<>();

        if (savedInstanceState == null) {
            users = (ArrayList<GoalUser>) getIntent().getSerializableExtra("users");
            goalId = getIntent().getExtras().getLong("goal_id", 0l);
        } else {
            users = (ArrayList<GoalUser>) savedInstanceState.getSerializable("users");
            goalId = savedInstanceState.getLong("goal_id", 0l);
        }

        binding.setLifecycleOwner(this);
        // Lets the layout's bindings read from the same view model this screen observes.
        binding.setViewModel(goalViewModel);

        goalViewModel.getNewMessage().observe(this, new Observer<ChatMessage>() {
            @Override
            public void onChanged(ChatMessage chatMessage) {
                // Cleared before checking the result, so after a failure the user can edit and
                // submit again.
                sending = false;
                binding.submitButton.setEnabled(true);
                if (chatMessage != null) {
                    // The result carries an empty bundle; RESULT_OK alone signals the send.
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    data.putExtras(bundle);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    SchooxUtils.showNetworkError(Activity_ChatNewMessage.this);
                }
            }
        });

        setupViews();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("users", users);
        outState.putLong("goal_id", goalId);
        super.onSaveInstanceState(outState);
    }

    private void setupViews() {

        adapter = new UserSelectAdapter(this);
        // Disabled until the text watcher sees input.
        binding.submitButton.setEnabled(false);

        binding.inputText.setHint(SchooxUtils.translate("Type Message here..."));

        binding.itemList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        binding.itemList.setLayoutManager(layoutManager);

        // The first user is preselected so selectedUser is set before sending. With an empty list
        // nothing is selected, and nothing is sent.
        if (!users.isEmpty()) {
            selectedUser = users.get(0);
            adapter.setSelectedUser(selectedUser);
            adapter.setUsers(users);
        }

        binding.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = binding.inputText.getText().toString();
                // An empty text or no chosen user ends the click with nothing sent.
                if (!"".equalsIgnoreCase(text) && selectedUser != null) {
                    sending = true;
                    binding.submitButton.setEnabled(false);
                    // Sends the message to the chosen user's id; the reply comes back through the
                    // getNewMessage observer.
                    goalViewModel.sendMessage(goalId, text, selectedUser.getId());
                }
            }
        });

        binding.inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // For example, typing "a" with no send in flight enables the button; clearing the
                // field, or typing during a send, disables it.
                if (charSequence.length() > 0 && !sending) {
                    binding.submitButton.setEnabled(true);
                } else {
                    binding.submitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    public void onUserSelected(GoalUser user) {
        // Replaces the preselected first user; the next submit goes to this user.
        selectedUser = user;
    }

}
