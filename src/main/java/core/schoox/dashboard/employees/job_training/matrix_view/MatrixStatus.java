/*
 * Holds one matrix-status payload parsed from JSON: a list of columns, a list of user rows, and
 * two flags. The static parse method builds an instance and fills it through the setters. Columns
 * are parsed first because the user rows are parsed against that column list.
 */
package core.schoox.dashboard.employees.job_training.matrix_view;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class MatrixStatus implements  Serializable{
    private ArrayList<ColumnInfo> columns;
    private ArrayList<UserRow> users;
    private boolean more;
    private boolean showMessage;
    /**
     * Reads the "status" object, then its "columns" array and its "users" object. Both flags
     * default to false when absent. Any exception, such as invalid JSON or a missing "status" or
     * "users" object, is logged and yields null rather than a partly filled instance, so callers
     * must check for null.
     */
    public static MatrixStatus parse(String input) {
        MatrixStatus data = new MatrixStatus();
        try {
            JSONObject json = new JSONObject(input);
            JSONObject temp = json.getJSONObject("status");
            data.setColumns(ColumnInfo.listFromJson(temp.optJSONArray("columns")));
            JSONObject tempUsers = temp.getJSONObject("users");
            data.setMore(tempUsers.optBoolean("more", false));
            data.setShowMessage(tempUsers.optBoolean("showMessage", false));
            // This must follow setColumns, because each row is built using the column list read
            // just above.
            data.setUsers(UserRow.listFromJson(tempUsers.optJSONArray("data"),data.getColumns()));
            return data;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }
    public ArrayList<ColumnInfo> getColumns() {
        return columns;
    }
    public ArrayList<UserRow> getUsers() {
        return users;
    }
    public boolean isMore() {
        return more;
    }
    public boolean isShowMessage() {
        return showMessage;
    }
    public void setColumns(ArrayList<ColumnInfo> columns) {
        this.columns = columns;
    }
    public void setUsers(ArrayList<UserRow> users) {
        this.users = users;
    }
    public void setMore(boolean more) {
        this.more = more;
    }
    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
