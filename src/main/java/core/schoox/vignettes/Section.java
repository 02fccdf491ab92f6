/*
 * Holds one section of a vignette attempt: its name, index, the list of answer options shared by
 * the section, and its questions. The constructor fills each list from its JSON array in array
 * order. It leaves a list null when the array is absent, so callers must check before iterating.
 * Question also carries a selected answer that setAnswer can change after parsing.
 */
package core.schoox.vignettes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Section extends ApiModel {
    private String name;
    private List<Answer> answers;
    private List<Question> questions;
    private int index;

    public List<Answer> getAnswers() {
        return answers;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public Section(JSONObject json) {
        super(json);
        name = json.optString("name", "");
        JSONArray jsonArray = json.optJSONArray("answers");
        if (null != jsonArray) {
            answers = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element must be a JSON object: optJSONObject gives null otherwise, and the
                // Answer constructor then throws on its first read.
                answers.add(new Answer(jsonArray.optJSONObject(i)));
            }
        }
        jsonArray = json.optJSONArray("questions");
        if (null != jsonArray) {
            questions = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                questions.add(new Question(jsonArray.optJSONObject(i)));
            }
        }
        index = json.optInt("index", 0);
    }

    public Section() {
    }

    public static class Answer extends ApiModel {
        /**
         * id falls back to 0 and name to an empty string when missing.
         */
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Answer(JSONObject json) {
            super(json);
            this.id = json.optInt("id", 0);
            this.name = json.optString("name", "");
        }

        public Answer() {
        }
    }

    public static class Question extends ApiModel {
        private int id;
        private String name;
        private int answer;

        public int getAnswer() {
            return answer;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setAnswer(int answer) {
            this.answer = answer;
        }

        public Question(JSONObject json) {
            super(json);
            this.id = json.optInt("id", 0);
            this.name = json.optString("name", "");
            // Falls back to -1 when the key is absent, unlike id, which falls back to 0; the
            // adapter passes this value on as the current selection.
            this.answer = json.optInt("answer", -1);
        }

        public Question() {
        }
    }
}
