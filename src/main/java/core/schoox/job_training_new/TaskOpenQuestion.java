/*
 * Holds an open question's enabled flag and text, parsed from JSON, and reuses the text field to
 * store the answer given.
 */
package core.schoox.job_training_new;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskOpenQuestion implements Serializable {

    private boolean enabled;
    private String text;


    /**
     * Returns null for null input or text that is not a JSON object. enabled stays false when
     * absent, and text becomes "" when it is absent or equals "null" ignoring case.
     */
    public static TaskOpenQuestion parse(String json_string){

        if(json_string==null)
            return null;

        TaskOpenQuestion openQuestion=new TaskOpenQuestion();

        try
        {
            JSONObject jsonObject = new JSONObject(json_string);

            if(jsonObject.has("enabled"))
                openQuestion.setEnabled(jsonObject.optBoolean("enabled",false));

            if(jsonObject.has("text") && jsonObject.optString("text")!=null && !jsonObject.optString("text").equalsIgnoreCase("null"))
                openQuestion.setText(jsonObject.optString("text"));
            else
                openQuestion.setText("");

            return openQuestion;
        }
        catch(Exception e){
            return null;
        }

    }

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "S_TaskOpenQuestion{" +
                "enabled=" + enabled +
                ", text='" + text + '\'' +
                '}';
    }

    /* The answer given to the open question is its text. */
    public String getAnswer() {
        return text;
    }

    /**
     * Overwrites the question text, since the question and the answer share one field.
     */
    public void setAnswer(String answer) {
        this.text = answer;
    }
}
