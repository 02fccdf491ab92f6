/*
 * Edits one entry of a copied education or experience list and then posts the whole list. onCreate
 * picks the entry by position, falls back to the "object" extra or a new empty model, and fills
 * the form from it. The date pickers write straight into the start and end arrays, and readForm
 * copies the form and those arrays back into the entry. save turns every list item into JSON, runs
 * ProfileSaveTask, and in its callback broadcasts the list and finishes. When the entry is the
 * object held in the list, readForm's changes reach the list without any set call.
 */
package core.schoox.profile;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds, edits or removes one entry of the user's education (type 24, LessonData: school, degree,
 * description, year) or experience (type 25, UserStats: company, title, description, start and end
 * dates or "present"). The whole list is saved and the profile gets it through the broadcast named
 * by the type.
 */
public class Activity_EditEducationExperience extends SchooxActivity {

    /**
     * 24 selects education; every other value takes the experience branches. The value is also the
     * broadcast action and chooses the save action and JSON key.
     */
    private int type;
    /**
     * A copy of the "list" extra, so Save's add and Delete's remove change this activity's own
     * list, which is the list that gets saved and broadcast.
     */
    private List<Serializable> list;
    /**
     * -1 for a new entry until Save appends it. After that it is the entry's index in list.
     */
    private int position;
    private Serializable entry;
    private EditText titleInput, subtitleInput, descriptionInput;
    private TextView startDateText, endDateText;
    private CheckBox currentCheck;
    /** Experience dates as year, month (1-12), day; 0 for none. */
    private int[] start = new int[3], end = new int[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        type = args.getInt("type", 24);
        // The extra is copied into a new ArrayList, so add and remove below work on a list this
        // activity owns.
        list = args.getSerializable("list") != null ? new ArrayList<>((List<Serializable>) args.getSerializable("list")) : new ArrayList<Serializable>();
        boolean add = args.getBoolean("add", false);
        // The "add" flag forces -1 even when a position is passed, so the entry counts as new and
        // Delete stays hidden.
        position = add ? -1 : args.getInt("position", -1);
        // With a list of 3, position 2 edits list.get(2), while position 5 falls back to the
        // "object" extra, which is not in the list.
        entry = position >= 0 && position < list.size() ? list.get(position) : args.getSerializable("object");
        // A new model of the right kind keeps the LessonData and UserStats casts below valid when
        // no entry was given.
        if (entry == null)
            entry = type == 24 ? new LessonData() : new UserStats();

        setContentView(LayoutIds.activity_edit_education_experience);
        setActionBarTitle(SchooxUtils.translate(type == 24 ? "Education" : "Experience"));

        titleInput = (EditText) findViewById(ViewIds.titleInput);
        subtitleInput = (EditText) findViewById(ViewIds.subtitleInput);
        descriptionInput = (EditText) findViewById(ViewIds.descriptionInput);
        startDateText = (TextView) findViewById(ViewIds.startDateText);
        endDateText = (TextView) findViewById(ViewIds.endDateText);
        currentCheck = (CheckBox) findViewById(ViewIds.currentCheck);
        Button saveButton = (Button) findViewById(ViewIds.saveButton);
        saveButton.setText(SchooxUtils.translate("Save"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title field holds the school or the company. Text made only of spaces counts
                // as empty and blocks the save.
                if (titleInput.getText().toString().trim().isEmpty()) {
                    SchooxUtils.showSnackbar(Activity_EditEducationExperience.this, SchooxUtils.translate("Please fill in the title"));
                    return;
                }
                readForm();
                // Appending sets position to the new index, so tapping Save again does not add the
                // same entry a second time.
                if (position < 0) {
                    list.add(entry);
                    position = list.size() - 1;
                }
                save();
            }
        });
        Button deleteButton = (Button) findViewById(ViewIds.deleteButton);
        deleteButton.setText(SchooxUtils.translate("Delete"));
        // Delete is shown only for an entry that already has a position.
        deleteButton.setVisibility(position >= 0 ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the entry only if that slot still holds this same object, compared by
                // reference. The remaining list is saved either way.
                if (position < list.size() && list.get(position) == entry)
                    list.remove(position);
                save();
            }
        });

        if (type == 24) {
            LessonData education = (LessonData) entry;
            titleInput.setHint(SchooxUtils.translate("School"));
            titleInput.setText(education.getImageUrl());
            subtitleInput.setHint(SchooxUtils.translate("Degree"));
            subtitleInput.setText(education.getTitle());
            descriptionInput.setText(education.getDescription());
            // Education keeps a year only.
            start = new int[]{education.getDuration(), 1, 1};
            startDateText.setHint(SchooxUtils.translate("Year"));
            showDate(startDateText, start);
            startDateText.setOnClickListener(dateClick(startDateText, start));
            endDateText.setVisibility(View.GONE);
            currentCheck.setVisibility(View.GONE);
        } else {
            UserStats experience = (UserStats) entry;
            titleInput.setHint(SchooxUtils.translate("Company"));
            titleInput.setText(experience.getName());
            subtitleInput.setHint(SchooxUtils.translate("Title"));
            subtitleInput.setText(experience.getEmail());
            descriptionInput.setText(experience.getPhone());
            // Experience dates live in rating, views and likes (start) and in followers, following
            // and posts (end), each as year, month and day.
            start = new int[]{experience.getRating(), experience.getViews(), experience.getLikes()};
            end = new int[]{experience.getFollowers(), experience.getFollowing(), experience.getPosts()};
            startDateText.setHint(SchooxUtils.translate("Start Date"));
            endDateText.setHint(SchooxUtils.translate("End Date"));
            showDate(startDateText, start);
            showDate(endDateText, end);
            startDateText.setOnClickListener(dateClick(startDateText, start));
            endDateText.setOnClickListener(dateClick(endDateText, end));
            currentCheck.setText(SchooxUtils.translate("Present"));
            currentCheck.setChecked(experience.isVerified());
            // When "Present" is checked, the end date field is hidden from the start.
            endDateText.setVisibility(experience.isVerified() ? View.GONE : View.VISIBLE);
            currentCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    endDateText.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                }
            });
        }
        descriptionInput.setHint(SchooxUtils.translate("Description"));
    }

    private void showDate(TextView view, int[] date) {
        // A year of 0 means no date and shows an empty field. Otherwise the pattern is the year
        // alone for education and day/month/year for experience.
        view.setText(date[0] == 0 ? "" : SchooxUtils.formatDate(date[0], date[1], date[2], type == 24 ? "yyyy" : "dd/MM/yyyy"));
    }

    /**
     * The listener fills the given array in place. Because start and end refer to these same
     * arrays, readForm later reads the picked values.
     */
    private View.OnClickListener dateClick(final TextView view, final int[] date) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                new DatePickerDialog(Activity_EditEducationExperience.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                        date[0] = year;
                        // DatePicker counts months from 0, and the arrays store them from 1, so
                        // picking March stores 3.
                        date[1] = month + 1;
                        date[2] = dayOfMonth;
                        showDate(view, date);
                    }
                }, date[0] == 0 ? now.get(Calendar.YEAR) : date[0], date[0] == 0 ? now.get(Calendar.MONTH) : date[1] - 1,
                        date[0] == 0 ? now.get(Calendar.DAY_OF_MONTH) : date[2]).show();
            }
        };
    }

    /**
     * Copies the untrimmed texts and the date arrays into the entry. Education keeps only the year
     * from start.
     */
    private void readForm() {
        if (type == 24) {
            LessonData education = (LessonData) entry;
            education.setImageUrl(titleInput.getText().toString());
            education.setTitle(subtitleInput.getText().toString());
            education.setDescription(descriptionInput.getText().toString());
            education.setDuration(start[0]);
        } else {
            UserStats experience = (UserStats) entry;
            experience.setName(titleInput.getText().toString());
            experience.setEmail(subtitleInput.getText().toString());
            experience.setPhone(descriptionInput.getText().toString());
            experience.setRating(start[0]);
            experience.setViews(start[1]);
            experience.setLikes(start[2]);
            experience.setFollowers(end[0]);
            experience.setFollowing(end[1]);
            experience.setPosts(end[2]);
            // The end date is still stored when "Present" is checked; save sends it as empty in
            // that case.
            experience.setVerified(currentCheck.isChecked());
        }
    }

    /**
     * The item kind comes from instanceof, and anything that is not a LessonData is cast to
     * UserStats. type only picks the JSON key and the server action.
     */
    private void save() {
        JSONObject body = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            for (Serializable item : list) {
                JSONObject o = new JSONObject();
                if (item instanceof LessonData) {
                    LessonData education = (LessonData) item;
                    // Only education items send an id.
                    o.put("id", education.getId());
                    o.put("school", education.getImageUrl());
                    o.put("degree", education.getTitle());
                    o.put("description", education.getDescription());
                    o.put("year", education.getDuration());
                } else {
                    UserStats experience = (UserStats) item;
                    o.put("company", experience.getName());
                    o.put("title", experience.getEmail());
                    o.put("description", experience.getPhone());
                    o.put("start", SchooxUtils.formatDate(experience.getRating(), experience.getViews(), experience.getLikes(), "yyyy-MM-dd").trim());
                    // A current job sends an empty end and true for current.
                    o.put("end", experience.isVerified() ? "" : SchooxUtils.formatDate(experience.getFollowers(), experience.getFollowing(), experience.getPosts(), "yyyy-MM-dd").trim());
                    o.put("current", experience.isVerified());
                }
                items.put(o);
            }
            body.put(type == 24 ? "education" : "experience", items);
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return;
        }
        // The callback broadcasts on the type number as text, such as "24", with the whole list as
        // "list", and then closes the screen.
        new ProfileSaveTask(this, type == 24 ? "save_education" : "save_experience", body, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(String.valueOf(type));
                intent.putExtra("list", (Serializable) list);
                LocalBroadcastManager.getInstance(Activity_EditEducationExperience.this).sendBroadcast(intent);
                finish();
            }
        }).execute();
    }
}
