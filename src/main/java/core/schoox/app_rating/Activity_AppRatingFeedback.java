/*
 * Runs the feedback form through data binding, with the activity_app_rating_feedback layout bound
 * to a RatingViewModel. The switch enables the e-mail field, and submit checks the inputs before
 * handing them to sendFeedback. The sent LiveData then decides the outcome. The AppRatingState
 * passed in under "state" is kept across re-creation through the saved bundle.
 */
package core.schoox.app_rating;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import core.schoox.binding.RatingFormBinding;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

/**
 * The feedback form opened when the user says he does not enjoy the app: a comment, and an
 * e-mail address when he allows being contacted. The form is sent through RatingViewModel.
 */
public class Activity_AppRatingFeedback extends SchooxActivity {

    /**
     * Serializable so it can travel in the intent extra and in the saved bundle; its name is sent
     * along with the feedback.
     */
    public static class AppRatingState implements Serializable {
        private final long userId;
        private final String name;

        public AppRatingState(long userId, String name) {
            this.userId = userId;
            this.name = name;
        }

        public long getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }
    }

    private AppRatingState state;
    private RatingFormBinding binding;
    private RatingViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is read on first start and the saved bundle afterwards; either may give null,
        // which submit turns into an empty name.
        state = (AppRatingState) (savedInstanceState == null ? getIntent().getSerializableExtra("state") : savedInstanceState.getSerializable("state"));
        binding = DataBindingUtil.setContentView(this, core.schoox.R.layout.activity_app_rating_feedback);
        viewModel = ViewModelProviders.of(this).get(RatingViewModel.class);
        // The lifecycle owner lets LiveData used in the layout update the bound views.
        binding.setLifecycleOwner(this);
        binding.setRating(viewModel);
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(SchooxUtils.translate("Feedback"));
        }
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The e-mail field starts out matching the switch, and the listener below keeps the two
        // matched.
        binding.textInput.setEnabled(binding.enableSwitch.isChecked());
        binding.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                binding.textInput.setEnabled(isChecked);
            }
        });

        binding.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        viewModel.getSent().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean sent) {
                // Null means there is no result yet. True thanks the user and closes the screen,
                // while false shows the network error and leaves the form open for another try.
                if (sent == null) {
                    return;
                }
                if (sent) {
                    Toast.makeText(Activity_AppRatingFeedback.this, SchooxUtils.translate("Thank you for your feedback"), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    SchooxUtils.showNetworkError(Activity_AppRatingFeedback.this);
                }
            }
        });
    }

    private void submit() {
        // The inputs are trimmed, so a comment of spaces only counts as empty.
        String comment = binding.commentInput.getText().toString().trim();
        String email = binding.textInput.getText().toString().trim();
        boolean contact = binding.enableSwitch.isChecked();
        if (TextUtils.isEmpty(comment)) {
            binding.commentInput.setError(SchooxUtils.translate("Please fill in this field"));
            return;
        }
        // The address is checked only when contact is on, so with it off whatever was typed, even
        // nothing, is sent as it is.
        if (contact && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.textInput.setError(SchooxUtils.translate("Please enter a valid email"));
            return;
        }
        viewModel.sendFeedback(state == null ? "" : state.getName(), comment, email, contact);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same state so the next onCreate can read it back.
        outState.putSerializable("state", state);
    }
}
