/*
 * Shows supplemental materials for a lecture, either across a curriculum or within a single
 * course. onCreate restores the lecture, course id and curriculum id from the intent or the saved
 * bundle, attaches an empty SupplementalMaterialsFragment, and starts a MaterialsLoadTask with
 * this activity as its callback. onMaterialsLoaded parses the response into materials and a
 * section title, then pushes them into the fragment through registerFragment. The fragment can
 * also call registerFragment itself to pull whatever the activity holds at that moment.
 */
package core.schoox.supplemental_materials;

import android.os.Bundle;
import android.view.MenuItem;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.course_card.LessonDetails;
import core.schoox.utils.ApiParser;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class Activity_Supplemental extends SchooxActivity implements SupplementalMaterialsFragment.FragmentInteractor, MaterialsCallback {
    /**
     * The fragment is added under this tag.
     */
    String tag = "Supplemental";
    private ArrayList<SupplementalMaterial> materials;
    private LessonDetails lecture;
    private SupplementalMaterialsFragment fragment;
    
    private ApiParser loader;
    /**
     * Each key is shared by the intent extras and the saved bundle, so save and restore stay in
     * step.
     */
    private String lectureKey = "lecture",
            courseIdKey = "course_id",
            curriculumIdKey = "curriculum_id",
            materialsUrl = SchooxUtils.mobileApiUrl + "mobile/course_card.php?action=get_supplamental_materials",
            sectionTitle = "";
    
    private int courseId, curriculumId;
    
    @Override
    public void    onMaterialsLoaded( final String result ){
        
        try {
            // A null or empty response shows an error and leaves materials unset.
            if( result == null || "".equalsIgnoreCase( result ) ){
                SchooxUtils.showNetworkError( this );
                return;
            }
            
            JSONObject json = new JSONObject( result );
            
            // The second argument is true only when there is no curriculum.
            materials = SupplementalMaterial.fromJsonArray( json.getJSONArray( "materials" ), curriculumId == -1 );
            
            // The title is the first material's course name, but only with a curriculum and a
            // non-empty list; otherwise it is empty.
            sectionTitle = curriculumId == -1 || materials == null || materials.isEmpty() ? "" : materials.get( 0 ).getCourseName();
            
            // The field set by showFragment is used first. The newInstance fallback only receives
            // the data and is not added to the screen here.
            registerFragment( fragment == null ? SupplementalMaterialsFragment.newInstance() : fragment );
            
        } catch( Exception e ) {
            
            SchooxUtils.logError( e );
            SchooxUtils.showNetworkError( this );
        }
    }
    
    @Override
    public void    onFiltersLoaded( final String result ) {
    }
    
    /**
     * A null fragment is ignored. If the load has not finished yet, the fragment receives null
     * materials.
     */
    @Override
    public void    registerFragment( SupplementalMaterialsFragment fragment ) {
        
        if( fragment != null )
            fragment.setMaterials( materials, lecture, sectionTitle );
        
    }
    
    /**
     * Keeping a reference lets onMaterialsLoaded push data into the very fragment that is on
     * screen.
     */
    public void showFragment() {
        fragment = new SupplementalMaterialsFragment();
        getSupportFragmentManager().beginTransaction().replace( ViewIds.fragmentContainer, fragment, tag ).commit();
        
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activitySupplemental);
        setToolbarTitle(SchooxUtils.translate("Supplemental Materials"));
        
        loader = new ApiParser( this );
        lecture = (LessonDetails) (savedInstanceState == null
                ? getIntent().getSerializableExtra( lectureKey )
                : savedInstanceState.getSerializable( lectureKey ));
        courseId = savedInstanceState == null
                ? getIntent().getIntExtra( courseIdKey, -1 )
                : savedInstanceState.getInt( courseIdKey, -1 );
        // -1 means no curriculum; then the lecture's lesson count and the course id are required to
        // load.
        curriculumId = savedInstanceState == null
                ? getIntent().getIntExtra( curriculumIdKey, -1 )
                : savedInstanceState.getInt( curriculumIdKey, -1 );
        
        // Materials are never restored, so every create loads them again.
        materials    = null;
        
        // The fragment is attached before the load starts, so the callback has a target.
        showFragment();
        
        if( curriculumId == -1 ) {
            // The lecture must be non-null here. The course task passes -1 in the curriculum
            // position together with the lesson count, and the curriculum task passes -1 in place
            // of the lesson count.
            if (lecture.getLessonCount() == -1 || courseId == -1)
                SchooxUtils.showNetworkError( this );
            else
                new MaterialsLoadTask(this, courseId, -1, lecture.getLessonCount(), 0, "").execute();
        }
        else {
            new MaterialsLoadTask(this, courseId, curriculumId, -1, 0, "").execute();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable(lectureKey, lecture);
        savedInstanceState.putInt(courseIdKey, courseId);
        savedInstanceState.putInt(curriculumIdKey, curriculumId);
    }
}
