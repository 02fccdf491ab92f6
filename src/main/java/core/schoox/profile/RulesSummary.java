/*
 * Parses a rules reply into a request count, a list of credit rules and a list of request types; a
 * PointsEvent type is parsed the same way. Each nested type has its own fromJson that reads keys
 * through org.json's opt getters, so missing keys give defaults rather than exceptions. The outer
 * fromJson walks the "rules" and "types" arrays and appends each parsed item to lists that start
 * empty.
 */
package core.schoox.profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RulesSummary implements Serializable{

    /**
     * Every field is kept as a string, points included, and fromJson turns each missing key into
     * an empty string.
     */
    public static class PointsEvent implements Serializable{

        public static PointsEvent fromJson(JSONObject json){
            PointsEvent event = new PointsEvent();
            event.setId(json.optString("id", ""));
            event.setSource(json.optString("source", ""));
            event.setType(json.optString("type", ""));
            event.setDate(json.optString("date", ""));
            event.setPoints(json.optString("points", ""));
            event.setDownload(json.optString("download", ""));
            event.setKey(json.optString("key", ""));
            return event;
        }
        private String id;
        private String source;
        private String type;
        private String date;
        private String points;
        private String download;
        private String key;


        public String getDate() {
            return date;
        }

        public String getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getPoints() {
            return points;
        }

        public String getSource() {
            return source;
        }

        public String getType() {
            return type;
        }

        /**
         * Only an explicit "false", in any letter case, turns downloading off. "FALSE" gives
         * false, while "0", "no" or a missing key (stored as an empty string) all give true.
         */
        public boolean isDownloadable(){
            return !"false".equalsIgnoreCase(download);
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setDownload(String download) {
            this.download = download;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setPoints(String points) {
            this.points = points;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public static class RequestType implements Serializable{

        /**
         * A missing "id" or "name" becomes an empty string.
         */
        public static RequestType fromJson(JSONObject json){
            RequestType requestType = new RequestType();
            requestType.setId(json.optString("id", ""));
            requestType.setName(json.optString("name", ""));
            return requestType;
        }

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class Rule implements Serializable {

        /**
         * id defaults to 0, and credits defaults to an empty string through the one-argument
         * optString. The above, category, job, period and completion objects are each optional.
         * When one is absent its fields keep Java defaults: 0 for ids and null for strings.
         */
        public static Rule fromJson(JSONObject json){
            Rule rule = new Rule();
            rule.setId(json.optInt("id", 0));
            rule.setCredits(json.optString("credits"));

            JSONObject above = json.optJSONObject("above");
            if(above != null){
                rule.setAboveId(above.optInt("id", 0));
                rule.setAboveName(above.optString("name", ""));
            }

            JSONObject category = json.optJSONObject("category");
            if(category != null){
                rule.setCategoryId(category.optInt("id", 0));
                rule.setCategoryName(category.optString("name", ""));
            }

            JSONObject job = json.optJSONObject("job");
            if(job != null){
                rule.setJobId(job.optInt("id", 0));
                rule.setJobName(job.optString("name", ""));
            }

            JSONObject period = json.optJSONObject("period");
            if(period != null){
                rule.setPeriodId(period.optInt("id", 0));
                rule.setPeriodName(period.optString("name", ""));
                rule.setPeriodCycle(period.optString("cycle", ""));
            }

            JSONObject completion = json.optJSONObject("completion");
            if(completion != null){
                rule.setCompletion(completion.optString("value", ""));
            }

            return rule;
        }

        private int id;
        private String credits;
        private int categoryId;
        private String categoryName;
        private int jobId;
        private String jobName;
        private int aboveId;
        private String aboveName;
        private String completion;
        private int periodId;
        private String periodName;
        private String periodCycle;

        public String getAboveName() {
            return aboveName;
        }

        public String getCompletion() {
            return completion;
        }

        public String getCredits() {
            return credits;
        }

        /**
         * Built from the job and category names: job "Cashier" in category "Retail" gives "Cashier
         * (Retail)". An absent job or category object leaves its name null, which prints as
         * "null".
         */
        public String getTitle(){
            return jobName + " (" + categoryName + ")";
        }

        /**
         * Turns a literal "null" text into an empty string. It also returns an empty string if the
         * period object was missing, because periodCycle is then null.
         */
        public String getPeriodCycle() {
            return periodCycle == null || periodCycle.equalsIgnoreCase("null") ? "" : periodCycle;
        }

        public String getPeriodName() {
            return periodName;
        }

        public void setAboveId(int aboveId) {
            this.aboveId = aboveId;
        }

        public void setAboveName(String aboveName) {
            this.aboveName = aboveName;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public void setCompletion(String completion) {
            this.completion = completion;
        }

        public void setCredits(String credits) {
            this.credits = credits;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setJobId(int jobId) {
            this.jobId = jobId;
        }

        public void setJobName(String jobName) {
            this.jobName = jobName;
        }

        public void setPeriodCycle(String periodCycle) {
            this.periodCycle = periodCycle;
        }

        public void setPeriodId(int periodId) {
            this.periodId = periodId;
        }

        public void setPeriodName(String periodName) {
            this.periodName = periodName;
        }
    }

    /**
     * Each array is optional. When an array is present, every element must be a JSON object,
     * because optJSONObject gives null for anything else and the item parsers call methods on
     * their argument without a check. Items are added through the getters, which return the live
     * lists.
     */
    public static RulesSummary fromJson(JSONObject json){
        RulesSummary summary = new RulesSummary();
        summary.setRequestsCount(json.optInt("requestsCount", 0));

        JSONArray rulesArr = json.optJSONArray("rules");
        if(rulesArr != null)
            for(int i = 0; i < rulesArr.length(); i++)
                summary.getRules().add(Rule.fromJson(rulesArr.optJSONObject(i)));

        JSONArray typesArr = json.optJSONArray("types");
        if(typesArr != null)
            for(int i = 0; i < typesArr.length(); i++)
                summary.getTypes().add(RequestType.fromJson(typesArr.optJSONObject(i)));

        return summary;
    }

    private int requestsCount;
    /**
     * Initialised here so that fromJson can add to them and callers never see null.
     */
    private List<Rule> rules = new ArrayList<>();
    private List<RequestType> types = new ArrayList<>();

    public int getRequestsCount() {
        return requestsCount;
    }

    public List<Rule> getRules() {
        return rules;
    }

    public List<RequestType> getTypes() {
        return types;
    }

    public void setRequestsCount(int requestsCount) {
        this.requestsCount = requestsCount;
    }
}
