/*
 * Holds one search or filter setup for a list screen, which can be serialized and passed between
 * screens. The setup has sort fields, a keyword, a category, a free attribute map and four
 * organisation filter codes: type, above unit, unit and job. Each code is paired with a display
 * title. `fromJson` builds an instance from a server object, and `initOrganizeFilters` turns empty
 * codes into the unset code "0". `fillDefaultsFromProfile` then fills any code that is still "0"
 * from the academy's profile filter. `bindLabels` turns the codes that are set into chip labels
 * and tints the filter icon, while `copy` and `getSorting` give the sort dialog a separate
 * instance to edit.
 */
package core.schoox.filters;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import core.schoox.ColorIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field defaults come from the constructor, and most setters store their argument as given. Codes
 * set to null through a setter will make `bindLabels` and `fillDefaultsFromProfile` throw, because
 * those methods call `equalsIgnoreCase` on the codes.
 */
public class SearchFilter implements Serializable {

    private String key;
    private String type;
    private String sort;
    private String sortBy;
    private String keyword;
    private String category;
    /**
     * Starts at 0 in the constructor, but `fromJson` stores -1 when the object has no "filter"
     * key, so the two ways of building an instance do not agree on this default.
     */
    private int filter;
    /**
     * Never null after construction. `copy` depends on that, because it wraps this map in a new
     * HashMap.
     */
    private HashMap<String, String> attributes;
    private String language;
    /**
     * Organisation type code. The value "0" means no type is chosen, and `bindLabels` then shows
     * no label for it even if a title is present.
     */
    private String sType;
    private String sAboveUnit;
    private String sJob;
    private String sUnit;
    private String city;
    private String subType;
    /**
     * Display title shown next to `sType` in the filter label. An empty title also suppresses the
     * label, even when the code is set.
     */
    private String sTypeValue;
    private String sAboveUnitValue;
    private String sUnitValue;
    private String sJobValue;
    private String sortOrder;
    private String status;

    public SearchFilter() {
        sortBy = "";
        attributes = new HashMap<>();
        sType = "0";
        sAboveUnit = "0";
        sUnit = "0";
        sJob = "0";
        sTypeValue = "";
        sAboveUnitValue = "";
        sUnitValue = "";
        sJobValue = "";
        category = "";
        filter = 0;
        language = "";
        sortOrder = "";
        city = "";
        subType = "";
        keyword = "";
        status = "";
    }
    /**
     * Flattens one level of a JSON object into string values. Nested arrays and objects are first
     * converted to a List or HashMap and then stringified with Java's `toString`, not as JSON. For
     * example, {"a":1,"b":[2,3],"c":{"d":4}} gives a="1", b="[2, 3]" and c="{d=4}". A JSON null is
     * stored as the text "null".
     */
    public static HashMap<String, String> jsonObjectToMap(JSONObject json) throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keysItr = json.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = json.get(key);

            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            }
            // Every value is stored as a String, so nested structure survives only as text and
            // cannot be read back as a map or list.
            map.put(key, value.toString());
        }
        return map;
    }
    /**
     * Converts an array element by element and keeps scalars as their original objects. Nested
     * objects become `HashMap<String,String>` through `jsonObjectToMap`, so only their first level
     * keeps real keys.
     */
    public static List<Object> jsonArrayToList(JSONArray jsonArray) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);

            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }
    /**
     * Reads each known key with `optString`/`optInt`, so a missing key yields "" (or -1 for
     * "filter") rather than failing. The four organisation codes therefore come out as "" when
     * absent, not "0". `keyword`, `sortOrder` and the four title fields are not read and keep
     * their constructor defaults. Any exception is logged and the method returns null, so callers
     * must handle a null result.
     */
    public static SearchFilter fromJson(JSONObject jsonObject) {
        SearchFilter searchFilter = new SearchFilter();
        try {
            searchFilter.setKey(jsonObject.optString("key", ""));
            searchFilter.setType(jsonObject.optString("type", ""));
            searchFilter.setSort(jsonObject.optString("sort", ""));
            searchFilter.setSortBy(jsonObject.optString("sortBy", ""));
            searchFilter.setCategory(jsonObject.optString("category", ""));
            searchFilter.setFilter(jsonObject.optInt("filter", -1));
            searchFilter.setSType(jsonObject.optString("sType", ""));
            searchFilter.setSAboveUnit(jsonObject.optString("sAboveUnit", ""));
            searchFilter.setSUnit(jsonObject.optString("sUnit", ""));
            searchFilter.setSJob(jsonObject.optString("sJob", ""));
            searchFilter.setLanguage(jsonObject.optString("language", ""));
            searchFilter.setCity(jsonObject.optString("city", ""));
            searchFilter.setSubType(jsonObject.optString("subType", ""));
            searchFilter.setStatus(jsonObject.optString("status", ""));

            // Handling nested map (attributes)
            HashMap<String, String> attributes = jsonObjectToMap(jsonObject);
            searchFilter.setAttributes(attributes);
            return searchFilter;
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return null;
    }

    public void setCategory(String category) {
        this.category = category;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public void setKeyword(String keyword) { this.keyword =  keyword; }

    /**
     * Appends one label per organisation code that is set, in the order type, above unit, unit,
     * job. The caller's list is not cleared first, so calling this twice duplicates the labels.
     * For example, sType="5" with sTypeValue="Store" adds the translated "Type:" followed by "
     * Store". sType="0", or an empty title, adds nothing for that group.
     */
    public void bindLabels(ArrayList<FilterOption> optionsList, ImageView imgFilter) {
        boolean isSelected = false;
        if (!sType.equalsIgnoreCase("0") && !StringUtils.isNullOrEmpty(sTypeValue)) {
            FilterOption option = new FilterOption();
            option.setName(SchooxUtils.translate("Type:") + " " + sTypeValue);
            optionsList.add(option);
            isSelected = true;
        }
        if (!sAboveUnit.equalsIgnoreCase("0") && !StringUtils.isNullOrEmpty(sAboveUnitValue)) {
            FilterOption option = new FilterOption();
            option.setName(SchooxUtils.translate("Above Unit:") + " " +  sAboveUnitValue);
            optionsList.add(option);
            isSelected = true;
        }
        if (!sUnit.equalsIgnoreCase("0") && !StringUtils.isNullOrEmpty(sUnitValue)) {
            FilterOption option = new FilterOption();
            option.setName(SchooxUtils.translate("Unit:") + " " +  sUnitValue);
            optionsList.add(option);
            isSelected = true;
        }
        if (!sJob.equalsIgnoreCase("0") && !StringUtils.isNullOrEmpty(sJobValue)) {
            FilterOption option = new FilterOption();
            option.setName(SchooxUtils.translate("Job:") + " " + sJobValue);
            optionsList.add(option);
            isSelected = true;
        }
        // When any label was added, the icon is marked selected and tinted with the academy theme
        // colour. Otherwise it is unselected and its background tint is reset to the inactive
        // colour, so a previous selected look does not stay on the icon.
        if (isSelected) {
            imgFilter.setSelected(true);
            SchooxUtils.setTint(imgFilter, Application_Schoox.getInstance().getAcademy().getThemeColor());
        } else {
            imgFilter.setSelected(false);
            imgFilter.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(Application_Schoox.getInstance(), ColorIds.inactiveTint)));
        }
    }
    public void setFilter(int filter) {
        this.filter = filter;
    }

    public void setSJobValue(String sJobValue) {
        this.sJobValue = sJobValue;
    }

    public void setKey(String key) {
        this.key = key;
    }
    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setAttributes(HashMap<String, String> attributes) {
        this.attributes = attributes;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSTypeValue(String sTypeValue) {
        this.sTypeValue = sTypeValue;
    }

    public void setSUnitValue(String sUnitValue) {
        this.sUnitValue = sUnitValue;
    }

    public void setSAboveUnit(String sAboveUnit) {
        this.sAboveUnit = sAboveUnit;
    }

    public void setSJob(String sJob) {
        this.sJob = sJob;
    }

    public void setSType(String sType) {
        this.sType = sType;
    }

    public void setSUnit(String sUnit) {
        this.sUnit = sUnit;
    }

    /**
     * Copies every field except `keyword` and `sortOrder`, which stay at "" in the copy.
     * `getSorting` adds those two back. The attributes map is duplicated, so putting entries into
     * the copy does not change this instance. The String values themselves are shared, which is
     * harmless because strings are immutable.
     */
    public SearchFilter copy() {
        SearchFilter copy = new SearchFilter();
        copy.setKey(this.key);
        copy.setType(this.type);
        copy.setSort(this.sort);
        copy.setSortBy(this.sortBy);
        copy.setCategory(this.category);
        copy.setFilter(this.filter);
        copy.setSType(this.sType);
        copy.setSAboveUnit(this.sAboveUnit);
        copy.setSUnit(this.sUnit);
        copy.setSJob(this.sJob);
        copy.setLanguage(this.language);
        copy.setCity(this.city);
        copy.setSubType(this.subType);
        copy.setStatus(this.status);
        copy.setAttributes(new HashMap<>(this.attributes));
        copy.setSTypeValue(this.sTypeValue);
        copy.setSAboveUnitValue(this.sAboveUnitValue);
        copy.setSUnitValue(this.sUnitValue);
        copy.setSJobValue(this.sJobValue);
        return copy;
    }

    /**
     * Only codes equal to "0" are replaced. An empty code is left as it is, so an instance from
     * `fromJson` needs `initOrganizeFilters` first if its missing codes should take the profile
     * defaults. Each replaced code brings its title with it, so code and title stay paired. This
     * method requires the academy's profile filter to be non-null.
     */
    public void fillDefaultsFromProfile() {
        SearchFilter searchFilter = Application_Schoox.getInstance().getAcademy().getProfileFilter();
        if (sType.equalsIgnoreCase("0")) {
            setSType(searchFilter.getSType());
            setSTypeValue(searchFilter.getSTypeValue());
        }
        if (sAboveUnit.equalsIgnoreCase("0")) {
            setSAboveUnit(searchFilter.getSAboveUnit());
            setSAboveUnitValue(searchFilter.getSAboveUnitValue());
        }
        if (sUnit.equalsIgnoreCase("0")){
            setSUnit(searchFilter.getSUnit());
            setSUnitValue(searchFilter.getSUnitValue());
        }
        if (sJob.equalsIgnoreCase("0")) {
            setSJob(searchFilter.getSJob());
            setSJobValue(searchFilter.getSJobValue());
        }
    }

    public String getSAboveUnitValue() {
        return sAboveUnitValue;
    }

    public String getCategory() {
        return category;
    }

    public String getKeyword() {return keyword;}
    public int getFilter() {
        return filter;
    }

    public String getSJobValue() {
        return sJobValue;
    }

    public String getKey() {
        return key;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    public String getSort() {
        return sort;
    }

    public String getSortBy() {
        return sortBy;
    }

    public String getStatus() {
        return status;
    }

    public String getSTypeValue() {
        return sTypeValue;
    }

    public String getSUnitValue() {
        return sUnitValue;
    }

    public String getSAboveUnit() {
        return sAboveUnit;
    }

    public String getSJob() {
        return sJob;
    }

    public String getSType() {
        return sType;
    }

    public String getSUnit() {
        return sUnit;
    }

    public void setSAboveUnitValue(String sAboveUnitValue) {
        this.sAboveUnitValue = sAboveUnitValue;
    }

    // The organisation filter of the screen: type, above unit, unit and job codes with their titles
    public String getOrgFilterTypeId() {
        return sType;
    }

    public String getOrgFilterAboveUnitId() {
        return sAboveUnit;
    }

    public String getOrgFilterUnitId() {
        return sUnit;
    }

    public String getOrgFilterJobId() {
        return sJob;
    }

    public void setOrgFilterTypeId(String id) {
        setSType(id);
    }

    public void setOrgFilterAboveUnitId(String id) {
        setSAboveUnit(id);
    }

    public void setOrgFilterUnitId(String id) {
        setSUnit(id);
    }

    public void setOrgFilterJobId(String id) {
        setSJob(id);
    }

    public void setOrgFilterTypeTitle(String title) {
        setSTypeValue(title);
    }

    public void setOrgFilterAboveUnitTitle(String title) {
        setSAboveUnitValue(title);
    }

    public void setOrgFilterUnitTitle(String title) {
        setSUnitValue(title);
    }

    public void setOrgFilterJobTitle(String title) {
        setSJobValue(title);
    }

    /**
     * Same effect as the matching `setOrgFilter*Title` and `setS*Value` methods: all three write
     * the same title field.
     */
    public void setSTypeTitle(String title) {
        setSTypeValue(title);
    }

    public void setSAboveUnitTitle(String title) {
        setSAboveUnitValue(title);
    }

    public void setSUnitTitle(String title) {
        setSUnitValue(title);
    }

    public void setSJobTitle(String title) {
        setSJobValue(title);
    }

    /**
     * Codes the response left empty count as unset: they become "0" with no title, so the
     * all-"0" check reads them as no organisation filter.
     */
    public void initOrganizeFilters() {
        // Resetting the title together with the code keeps a stale title from being shown for a
        // code that is now unset.
        if (StringUtils.isNullOrEmpty(sType)) {
            sType = "0";
            sTypeValue = "";
        }
        if (StringUtils.isNullOrEmpty(sAboveUnit)) {
            sAboveUnit = "0";
            sAboveUnitValue = "";
        }
        if (StringUtils.isNullOrEmpty(sUnit)) {
            sUnit = "0";
            sUnitValue = "";
        }
        if (StringUtils.isNullOrEmpty(sJob)) {
            sJob = "0";
            sJobValue = "";
        }
    }

    // The state the sort dialog edits; the screen takes it back only when the dialog submits
    public SearchFilter getSorting() {
        // Builds on `copy` and then restores `keyword` and `sortOrder`, so the result carries
        // every field. The result is a separate instance from this one, so edits made in the
        // dialog do not reach this filter until it is taken back.
        SearchFilter sorting = copy();
        sorting.setKeyword(keyword);
        sorting.setSortOrder(sortOrder);
        return sorting;
    }

    public void setCategoryId(int categoryId) {
        // Stores the number as decimal text, for example 42 becomes "42".
        setCategory(String.valueOf(categoryId));
    }

    // The chosen value of each filter group, keyed by group id, with "sortBy" and "sort"
    public HashMap<String, String> getSelectedValues() {
        // Returns the attributes field itself, not a copy, so changes the caller makes to the map
        // change this filter.
        return attributes;
    }

    // Adds the organisation filter labels and marks the filter icon when one is set
    public void updateFilterIcon(ArrayList<FilterOption> optionsList, ImageView imgFilter) {
        bindLabels(optionsList, imgFilter);
    }
}
