/*
 * Shows a terms acceptance screen through data binding backed by a LoadingViewModel, and sends the
 * acceptance when the user confirms. The save button starts disabled and is enabled only while the
 * checkbox is checked. AcceptPlatformTermsTask gets this activity as its TermsAcceptListener and
 * reports back through onFailure or onSuccess. Success moves on to Activity_LoggingIn and closes
 * this screen.
 */
package core.schoox.settings;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import core.schoox.LayoutIds;
import core.schoox.binding.SettingsBinding2;
import core.schoox.login.AcceptPlatformTermsTask;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.login.TermsAcceptListener;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

public class Activity_MySchooxTerms extends SchooxActivity implements TermsAcceptListener {

    /**
     * Empty serializable type, used only as the value read under the "state" key.
     */
    public static class TermsState implements Serializable {

    }


    //this is for the accept terms task
    @Override
    public void onFailure() {
        // Any failure is shown as a generic network error, and the screen stays open so the user
        // can try again.
        SchooxUtils.showNetworkError(this);
    }

    @Override
    public void onSuccess(int aid, int anotherAcademies) {

        // Both callback values are ignored: the logging-in screen always receives light=true and
        // academyId 0, and finish removes this screen from the back stack.
        Intent t = new Intent(getApplicationContext(), Activity_LoggingIn.class);
        Bundle extras = new Bundle();
        extras.putBoolean("light", true);
        extras.putInt("academyId", 0);
        t.putExtras(extras);
        startActivity(t);
        finish();
    }


    private SettingsBinding2 binding;
    private TermsState savedState;


    //ViewModel Settings class
    private LoadingViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //binding init
        binding = DataBindingUtil.setContentView(this, LayoutIds.activityMySchooxTerms);

        //view model init
        viewModel = ViewModelProviders.of(this).get(LoadingViewModel.class);

        // Setting the lifecycle owner lets observable values bound in the layout follow this
        // activity's lifecycle.
        binding.setLifecycleOwner(this);
        binding.setSettings(viewModel);
        // Starts disabled; the checkbox listener below keeps the button in step with the box.
        binding.saveButton.setEnabled(false);

        // On first creation the state comes from the starting intent's "state" extra; after
        // recreation it is read from the saved bundle. Either may be null.
        savedState = savedInstanceState == null ? (TermsState) getIntent().getSerializableExtra("state") : (TermsState) savedInstanceState.getSerializable("state");

        setToolbarTitle("My Learnhub Terms");

        // OR-ing in the flag adds the underline while keeping the view's other paint flags.
        binding.subtitleText.setPaintFlags(binding.subtitleText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.hintText.setPaintFlags(binding.hintText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        binding.subtitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.learnhub.example/privacy")
                );
                // Opens the page in whatever app handles ACTION_VIEW for that URL.
                startActivity(myIntent);
            }
        });

        binding.hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.learnhub.example/terms")
                );
                startActivity(myIntent);
            }
        });

        binding.enabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                binding.saveButton.setEnabled(isChecked);
            }
        });


        binding.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title also acts as a back control.
                onBackPressed();
            }
        });


        binding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the task gets this activity as its listener, its result arrives in
                // onSuccess or onFailure.
                AcceptPlatformTermsTask acceptTermsTask = new AcceptPlatformTermsTask(Activity_MySchooxTerms.this);
                acceptTermsTask.execute();
            }
        });

    }
}
