/*
 * Parses a task sign-off reply into flat fields for student and trainer completion. parse reads
 * status and message at the top level, then two branches under data: data.task.completed, with
 * byStudent and byTrainer objects, and data.completed, with names and timestamps. An absent or
 * non-object level is skipped, so its fields keep their defaults of false, null or 0. Only a null
 * body or a JSON exception yields null. The trainee and trainer sign-off getters at the end read
 * back the byStudent and byTrainer values.
 */
package core.schoox.job_training_new;

import org.json.JSONObject;

class TaskDetail {

    private int status;
    /**
     * parse never sets count, so it stays 0 unless setCount is called.
     */
    private int count;
    /**
     * Copied from the parse argument before any JSON is read; it is separate from the code field,
     * which parse does not set.
     */
    private int requestCode;
    private String message;


    /**
     * Filled from data.completed.studentTimestamp and trainerTimestamp. The byStudent and
     * byTrainer branch fills the separate DoneTimestamp fields instead.
     */
    private long studentTimestamp;
    private long trainerTimestamp;
    private String student;
    private String trainer;


    /**
     * Filled from data.task.completed.byStudent: value, date and timestamp.
     */
    private boolean studentDone;
    private String studentDate;
    private long studentDoneTimestamp;

    /**
     * Filled from data.task.completed.byTrainer, which also supplies name and byOther.
     */
    private boolean trainerDone;
    private String trainerDate;
    private long trainerDoneTimestamp;
    private String trainerName;


    public TaskDetail() {
    }

    public long getStudentTimestamp() {
        return studentTimestamp;
    }

    public long getTrainerTimestamp() {
        return trainerTimestamp;
    }


    public int getRequestCode() {
        return requestCode;
    }

    public int getCount() {
        return count;
    }


    public long getStudentDoneTimestamp() {
        return studentDoneTimestamp;
    }

    public long getTrainerDoneTimestamp() {
        return trainerDoneTimestamp;
    }


    public String getTrainerName() {
        return trainerName;
    }


    /**
     * Example: a body with status 1 and data.task.completed.byStudent holding value true and
     * timestamp 1234 gives status 1, studentDone true and studentDoneTimestamp 1234. Every trainer
     * field stays at its default.
     */
    public static TaskDetail parse(String data, int requestCode) {
        if (data == null) return null;

        TaskDetail result = new TaskDetail();
        // Set first, so it is present on every result that parse returns.
        result.setRequestCode(requestCode);

        try {
            JSONObject json = new JSONObject(data);
            JSONObject elem;
            if (json.has("status")) {
                result.setStatus(json.optInt("status", 0));
            }

            if (json.has("message") && json.optString("message") != null) {
                result.setMessage(json.optString("message", ""));
            }

            // optJSONObject returns null when data exists but is not an object, so an array or a
            // string here skips both branches without throwing.
            if (json.has("data") && json.optJSONObject("data") != null) {
                elem = json.optJSONObject("data");
                if (elem.has("task") && elem.optJSONObject("task") != null) {
                    JSONObject task = elem.optJSONObject("task");

                    if (task.has("completed") && task.optJSONObject("completed") != null) {
                        JSONObject obj = task.optJSONObject("completed");

                        if (obj.has("byStudent") && obj.optJSONObject("byStudent") != null) {
                            JSONObject objByStudent = obj.optJSONObject("byStudent");

                            if (objByStudent.has("value")) {
                                // optBoolean gives false for a value that is neither a boolean nor
                                // a string reading true.
                                result.setStudentDone(objByStudent.optBoolean("value"));
                            }
                            if (objByStudent.has("date") && objByStudent.optString("date") != null) {
                                result.setStudentDate(objByStudent.optString("date"));
                            }
                            if (objByStudent.has("timestamp")) {
                                // optLong gives 0 when the timestamp is not numeric; the trainer
                                // timestamps below behave the same way.
                                result.setStudentDoneTimestamp(objByStudent.optLong("timestamp"));
                            }
                        }

                        if (obj.has("byTrainer") && obj.optJSONObject("byTrainer") != null) {
                            JSONObject objByTrainer = obj.optJSONObject("byTrainer");

                            if (objByTrainer.has("value")) {
                                result.setTrainerDone(objByTrainer.optBoolean("value"));
                            }
                            if (objByTrainer.has("byOther")) {
                                result.setByOther(objByTrainer.optBoolean("byOther"));
                            }
                            if (objByTrainer.has("date") && objByTrainer.optString("date") != null) {
                                result.setTrainerDate(objByTrainer.optString("date"));
                            }

                            if (objByTrainer.has("timestamp")) {
                                result.setTrainerDoneTimestamp(objByTrainer.optLong("timestamp"));
                            }
                            if (objByTrainer.has("name")) {
                                result.setTrainerName(objByTrainer.optString("name"));
                            }
                        }
                    }
                }
                // This is read independently of the task branch above, and both branches may fill
                // the same result.
                if (elem.has("completed") && elem.optJSONObject("completed") != null) {
                    JSONObject objCompleted = elem.optJSONObject("completed");
                    if (objCompleted.has("student") && objCompleted.optString("student") != null) {
                        result.setStudent(objCompleted.optString("student"));
                    }
                    if (objCompleted.has("trainer") && objCompleted.optString("trainer") != null) {
                        result.setTrainer(objCompleted.optString("trainer"));
                    }
                    if (objCompleted.has("studentTimestamp")) {
                        result.setStudentTimestamp(objCompleted.optLong("studentTimestamp"));
                    }
                    if (objCompleted.has("trainerTimestamp")) {
                        result.setTrainerTimestamp(objCompleted.optLong("trainerTimestamp"));
                    }
                }
            }
        } catch (Exception e) {
            // A JSON failure discards the whole object, even when some fields were already set.
            return null;
        }

        return result;
    }

    public void setTrainerName(String trainerName) {
        this.trainerName = trainerName;
    }

    /**
     * code is written only by setCode; parse records the caller's value in requestCode instead.
     */
    public void setCode(int code) {
        this.code = code;
    }
    private int code;

    public int getCode() {
        return code;
    }

    public boolean isStudentDone() {
        return studentDone;
    }

    public boolean isTrainerDone() {
        return trainerDone;
    }


    public void setStudent(String student) {
        this.student = student;
    }

    public void setStudentTimestamp(long studentTimestamp) {
        this.studentTimestamp = studentTimestamp;
    }

    public void setTrainer(String trainer) {
        this.trainer = trainer;
    }

    public void setTrainerTimestamp(long trainerTimestamp) {
        this.trainerTimestamp = trainerTimestamp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStudentDate(String studentDate) {
        this.studentDate = studentDate;
    }

    public void setStudentDoneTimestamp(long studentDoneTimestamp) {
        this.studentDoneTimestamp = studentDoneTimestamp;
    }


    public void setStudentDone(boolean studentDone) {
        this.studentDone = studentDone;
    }

    /**
     * Set from byTrainer.byOther during parse.
     */
    private boolean byOther;

    public void setByOther(boolean byOther) {
        this.byOther = byOther;
    }

    public void setTrainerDate(String trainerDate) {
        this.trainerDate = trainerDate;
    }

    public void setTrainerDoneTimestamp(long trainerDoneTimestamp) {
        this.trainerDoneTimestamp = trainerDoneTimestamp;
    }

    public void setTrainerDone(boolean trainerDone) {
        this.trainerDone = trainerDone;
    }

    public int getStatus() {
        return status;
    }

    /* The trainee screen reads the sign-off reply under these names. */
    public boolean isTraineeSignedOff() {
        return studentDone;
    }

    public long getTraineeSignOffDate() {
        return studentDoneTimestamp;
    }

    public boolean isTrainerSignedOff() {
        return trainerDone;
    }

    public long getTrainerSignOffDate() {
        return trainerDoneTimestamp;
    }
}
