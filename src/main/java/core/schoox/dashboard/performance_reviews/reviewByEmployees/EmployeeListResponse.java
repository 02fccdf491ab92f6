/*
 * Parses one page of the employee list response. The users object nested under data supplies a
 * list array, with each entry turned into an Employee, and an optional more flag saying whether
 * further pages exist. Any parse error is logged and parse returns null, which the fragment treats
 * as a failed load.
 */
package core.schoox.dashboard.performance_reviews.reviewByEmployees;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeeListResponse {
    private boolean hasMore;
    private ArrayList<Employee> employees = new ArrayList<>();

    public static EmployeeListResponse parse(String response) {
        EmployeeListResponse result = new EmployeeListResponse();
        try {
            // Expects the shape data → users → {more, list}. A missing data, users or list key
            // throws and nulls the whole result, while a missing more reads as false.
            JSONObject json = new JSONObject(response).getJSONObject("data").getJSONObject("users");
            result.setMore(json.optBoolean("more", false));
            JSONArray ja = json.getJSONArray("list");
            ArrayList<Employee> list = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                list.add(Employee.fromJson(ja.getJSONObject(i)));
            }
            result.setEmployees(list);
        } catch (Exception ex) {
            SchooxUtils.logError(ex);
            result = null;
        }
        return result;
    }

    public ArrayList<Employee> getEmployees() {
        return employees;
    }

    public boolean isMore() {
        return hasMore;
    }

    public void setMore(boolean more) {
        this.hasMore = more;
    }

    public void setEmployees(ArrayList<Employee> employees) {
        this.employees = employees;
    }
}
