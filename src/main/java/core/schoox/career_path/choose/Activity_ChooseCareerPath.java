/*
 * Hosts the career path chooser. It reads the CareerPathData stored under "allJobs", taking it
 * from saved state when the activity is recreated and from the launching intent otherwise. It then
 * sets the translated toolbar title and installs a ChooseCareerPathFragment built from that data.
 * onSaveInstanceState writes the same object back under the same key, so a recreated activity
 * rebuilds its fragment from the jobs it last held.
 */
package core.schoox.career_path.choose;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_ChooseCareerPath extends SchooxActivity {

    private ChooseCareerPathFragment.CareerPathData jobs;
    private Application_Schoox app;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_choose_career_path);

        // Saved state wins over the intent, so after a recreation the list reflects any jobs
        // removed before it, not the list first passed in.
        if (savedInstanceState != null) {
            jobs = (ChooseCareerPathFragment.CareerPathData)savedInstanceState.getSerializable("allJobs");
        } else{
            Bundle extras = getIntent().getExtras();
            jobs = (ChooseCareerPathFragment.CareerPathData) extras.getSerializable("allJobs");
        }

        this.app = (Application_Schoox) getApplication();

        setToolbarTitle(SchooxUtils.translate("My Career Path"));
        setupToolbar();

        FragmentManager fm = getSupportFragmentManager();
        ChooseCareerPathFragment visibleFragment = ChooseCareerPathFragment.newInstance(jobs);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(ViewIds.fragment_container, visibleFragment, "allJob");
        // commitNow applies the replacement synchronously, so the fragment is in place before
        // onCreate returns.
        ft.commitNow();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("allJobs", jobs);
    }



}
