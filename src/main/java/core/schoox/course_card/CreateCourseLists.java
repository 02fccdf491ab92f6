/*
 * Turns a JSON payload into the option lists a course-creation form needs: levels, languages, and
 * marketplace and academy categories, each as ItemSpinnerAdapter.SpinnerItem entries, plus an
 * optional CourseInfo. parse fills the lists created by the constructor through their getters, and
 * the getters return those same lists. Category lists are flat: each top-level category is
 * followed directly by its subcategories, and the third SpinnerItem argument tells the two apart.
 */
package core.schoox.course_card;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.schoox.skillsManualAssessment.ItemSpinnerAdapter;

public class CreateCourseLists {
    private List<ItemSpinnerAdapter.SpinnerItem> academyCategories;
    private CourseInfo courseInfo;
    private List<ItemSpinnerAdapter.SpinnerItem> languages;
    private List<ItemSpinnerAdapter.SpinnerItem> levels;
    private ArrayList<ItemSpinnerAdapter.SpinnerItem> marketplaceCategories;

    /**
     * All four lists start empty so parse can append through the getters, and courseInfo stays
     * null unless the payload has it.
     */
    public CreateCourseLists() {
        levels = new ArrayList<>();
        marketplaceCategories = new ArrayList<>();
        academyCategories = new ArrayList<>();
        languages = new ArrayList<>();
    }

    /**
     * Any missing required key makes the whole result null. That covers each of the four arrays,
     * an id or name on any entry, and the subCategories array on any top-level category; only
     * courseInfo may be absent.
     */
    public static CreateCourseLists parse(String jsonString) {

        if (jsonString == null) {
            return null;
        }

        try {
            CreateCourseLists response = new CreateCourseLists();
            JSONObject jsonObj = new JSONObject(jsonString);

            JSONArray levelsJSONArray = jsonObj.getJSONArray("levels");

            for (int i = 0; i < levelsJSONArray.length(); i++) {
                JSONObject level = levelsJSONArray.getJSONObject(i);
                // Levels and languages have no nesting, so every entry is built with true.
                response.getLevels().add(new ItemSpinnerAdapter.SpinnerItem(level.getString("id"), level.getString("name"), true));
            }

            JSONArray languagesJSONArray = jsonObj.getJSONArray("languages");

            for (int i = 0; i < languagesJSONArray.length(); i++) {
                JSONObject language = languagesJSONArray.getJSONObject(i);
                response.getLanguages().add(new ItemSpinnerAdapter.SpinnerItem(language.getString("id"), language.getString("name"), true));
            }


            JSONArray marketplaceCategoriesJSONArray = jsonObj.getJSONArray("marketplaceCategories");

            // Categories A (subCategories A1, A2) and B (an empty subCategories array) yield A
            // true, A1 false, A2 false, B true. Each parent sits just before its children.
            for (int i = 0; i < marketplaceCategoriesJSONArray.length(); i++) {
                JSONObject marketplaceCategory = marketplaceCategoriesJSONArray.getJSONObject(i);
                response.getMarketplaceCategories().add(new ItemSpinnerAdapter.SpinnerItem(marketplaceCategory.getString("id"), marketplaceCategory.getString("name"), true));

                // getJSONArray throws when the key is missing, so every top-level category needs
                // at least an empty subCategories array.
                JSONArray subCategoriesJSONArray = marketplaceCategory.getJSONArray("subCategories");

                for (int k = 0; k < subCategoriesJSONArray.length(); k++) {
                    JSONObject subCategory = subCategoriesJSONArray.getJSONObject(k);
                    response.getMarketplaceCategories().add(new ItemSpinnerAdapter.SpinnerItem(subCategory.getString("id"), subCategory.getString("name"), false));
                }
            }


            JSONArray academyCategoriesJSONArray = jsonObj.getJSONArray("academyCategories");

            for (int n = 0; n < academyCategoriesJSONArray.length(); n++) {
                JSONObject academyCategory = academyCategoriesJSONArray.getJSONObject(n);
                response.getAcademyCategories().add(new ItemSpinnerAdapter.SpinnerItem(academyCategory.getString("id"), academyCategory.getString("name"), true));

                // Same flattening and the same subCategories requirement as the marketplace loop.
                JSONArray subCategoriesArray = academyCategory.getJSONArray("subCategories");
                for (int m = 0; m < subCategoriesArray.length(); m++) {
                    JSONObject subCategory = subCategoriesArray.getJSONObject(m);
                    response.getAcademyCategories().add(new ItemSpinnerAdapter.SpinnerItem(subCategory.getString("id"), subCategory.getString("name"), false));
                }
            }

            // optJSONObject returns null for a missing or non-object value, which leaves
            // courseInfo null. A null returned by CourseInfo.parse is stored as it is.
            JSONObject courseInfoJSONObject = jsonObj.optJSONObject("courseInfo");
            if (courseInfoJSONObject != null) {
                response.setCourseInfo(CourseInfo.parse(courseInfoJSONObject.toString()));
            }


            return response;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<ItemSpinnerAdapter.SpinnerItem> getAcademyCategories() {
        return academyCategories;
    }

    public CourseInfo getCourseInfo() {
        return courseInfo;
    }

    public List<ItemSpinnerAdapter.SpinnerItem> getLanguages() {
        return languages;
    }

    public List<ItemSpinnerAdapter.SpinnerItem> getLevels() {
        return levels;
    }

    public ArrayList<ItemSpinnerAdapter.SpinnerItem> getMarketplaceCategories() {
        return marketplaceCategories;
    }

    public void setCourseInfo(CourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    /**
     * Leaves out courseInfo, and each list prints through the SpinnerItem toString.
     */
    @Override
    public String toString() {
        return "S_CreateCourseLists{" +
                "academyCategories=" + academyCategories +
                ", marketplaceCategories=" + marketplaceCategories +
                ", languages=" + languages +
                ", levels=" + levels +
                '}';
    }
}
