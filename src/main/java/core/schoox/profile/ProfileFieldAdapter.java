/*
 * Renders a list of ProfileInfo fields as form rows, choosing one of five editors by the field's
 * getCountry value: text, number, dropdown, date or dateTime. Every edit is written into the
 * field's bio and reported through FieldChangeListener.onFieldUpdated. Date rows open
 * DatePickerFragment, which calls back onDateChosen. DateTime rows open a DatePickerDialog whose
 * DateSetListener opens a time dialog and whose TimeSetListener finishes, and both paths end in
 * applyDate. Because those callbacks carry no row, the click handler must set currentField and
 * currentHolder before a picker opens.
 */
package core.schoox.profile;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ProfileFieldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DatePickerFragment.DateSetListener {

    /**
     * Replaced as a whole by setFields; rows keep positions into this list in their view tags.
     */
    private List<ProfileInfo> fields = new ArrayList<>();
    private List<CustomFieldValue> options = new ArrayList<>();
    private FieldChangeListener listener;
    /**
     * Shared across all rows: the last bound row, or the row whose input last gained focus or was
     * clicked. Date callbacks write into whatever this points at when they fire.
     */
    private ProfileInfo currentField;
    /**
     * Last bound holder, or the holder whose date view was last clicked; applyDate writes the
     * picked date into this holder's views.
     */
    private FieldViewHolder currentHolder;
    /**
     * Value of the most recently bound dropdown row, updated on user selection;
     * findSelectedOptionIndex matches against it.
     */
    private String selectedValue;
    /**
     * Shows DatePickerFragment for date rows.
     */
    private androidx.fragment.app.FragmentManager fragmentManager;

    /**
     * The listener receives every field write, and the fragment manager hosts the date picker.
     */
    public ProfileFieldAdapter(androidx.fragment.app.FragmentManager fragmentManager, FieldChangeListener listener) {
        this.listener = listener;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Formats the picked instant in the SchooxUtils time zone, as a date only for type 1 or as a
     * 12-hour date-time for any other type, and shows it in the current holder's matching view.
     * The bio is updated, the listener told and the row redrawn only when the current field's kind
     * is date or dateTime, compared ignoring case.
     */
    final void applyDate(long selectedDate, long type) {
        SimpleDateFormat outputFormatter;

        if (type == 1) {
            outputFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            outputFormatter.setTimeZone(SchooxUtils.getTimeZone());
            currentHolder.dateView.setText(outputFormatter.format(selectedDate));
        } else {
            outputFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.US);
            outputFormatter.setTimeZone(SchooxUtils.getTimeZone());
            currentHolder.dateTimeView.setText(outputFormatter.format(selectedDate));
        }

        if (currentField.getCountry().equalsIgnoreCase("date") || currentField.getCountry().equalsIgnoreCase("dateTime")) {
            currentField.setBio(outputFormatter.format(selectedDate));
            listener.onFieldUpdated(currentField);
            // A field not found by id yields index 0, so in that case the first row is the one
            // redrawn.
            int index = findFieldIndex(currentField);
            notifyItemChanged(index);
        }
    }

    /**
     * Case-insensitive match of selectedValue against the option values. Returns -1 when nothing
     * matches, and the result is passed straight to setSelection. A null selectedValue matches
     * nothing.
     */
    private int findSelectedOptionIndex() {
        for (int i = 0; i < options.size(); i++) {
            if (selectedValue != null && selectedValue.equalsIgnoreCase(options.get(i).getValue())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Looks a field up by id rather than by reference, and returns 0, not -1, when no id matches.
     */
    private int findFieldIndex(ProfileInfo field) {
        for (int i = 0; i < fields.size(); i++) {
            if (field.getId() == fields.get(i).getId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Parses the stored text in the same pattern applyDate writes, so a value saved by this
     * adapter reads back. The result is in whole seconds because the division drops the
     * milliseconds: 1,500,999 ms gives 1500. An empty input, or one that fails to parse, leaves
     * -1, and a parse failure is logged.
     */
    private void showDatePicker(String inputDate, long type) {
        SimpleDateFormat parser;
        if (type == 1) {
            parser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        } else {
            parser = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.US);
        }
        parser.setTimeZone(SchooxUtils.getTimeZone());

        long initialDate = -1;
        try {
            if (!StringUtils.isNullOrEmpty(inputDate)) {
                initialDate = parser.parse(inputDate).getTime() / 1000;
            }
        } catch (ParseException e) {
            SchooxUtils.logError(e);
        }
        // The adapter is passed as the DatePickerFragment.DateSetListener that onDateChosen
        // implements.
        DatePickerFragment pickerFragment = DatePickerFragment.newInstanceWithMin(
                this, initialDate, 0, type);
        pickerFragment.show(fragmentManager, "datePicker");
    }

    @Override
    public void onDateChosen(long timestampSeconds, long type) {
        applyDate(timestampSeconds * 1000, type);
    }

    /**
     * Takes the caller's list as it is and redraws every row.
     */
    public void setFields(List<ProfileInfo> list) {
        fields = list;
        notifyDataSetChanged();
    }

    /**
     * Parses the stored text in the 12-hour pattern applyDate writes for type 2; if the text is
     * empty or fails to parse, selected keeps the current time. selected seeds the date dialog
     * and, through DateSetListener, the time dialog's hour and minute. reference starts as a fresh
     * Calendar that receives the picks and is then passed to applyDate.
     */
    public void showDateTimePicker(String dateString, Context context) {
        final SimpleDateFormat displayFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.US);
        displayFormatter.setTimeZone(SchooxUtils.getTimeZone());
        final Calendar selected = Calendar.getInstance();
        selected.setTimeZone(SchooxUtils.getTimeZone());
        try {
            if (!TextUtils.isEmpty(dateString)) {
                selected.setTimeInMillis(displayFormatter.parse(dateString).getTime());
            }
        } catch (ParseException e) {
            SchooxUtils.logError(e);
        }
        final Calendar reference = Calendar.getInstance();
        // The month passed is Calendar's zero-based month, which DatePickerDialog also uses.
        new DatePickerDialog(context, new DateSetListener(this, reference, context, selected), selected.get(Calendar.YEAR),
                selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public int getItemCount() {
        return fields.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FieldViewHolder) {
            Context context = holder.itemView.getContext();
            currentHolder = (FieldViewHolder) holder;
            currentField = fields.get(position);

            // Each case shows its own editor and hides the other four. The switch compares kinds
            // case-sensitively, and a kind matching none of the five leaves the holder's views as
            // its previous bind left them.
            switch (currentField.getCountry()) {
                case "text":
                    currentHolder.textInput.setVisibility(View.VISIBLE);
                    currentHolder.numberInput.setVisibility(View.GONE);
                    currentHolder.dateView.setVisibility(View.GONE);
                    currentHolder.dateTimeView.setVisibility(View.GONE);
                    currentHolder.dropdownContainer.setVisibility(View.GONE);
                    currentHolder.textInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The tag is set and the previous watcher removed before focus is cleared
                    // and setText runs, so neither reaches the previous row's field.
                    currentHolder.textInput.setTag(position);
                    if (currentHolder.textWatcher != null) {
                        currentHolder.textInput.removeTextChangedListener(currentHolder.textWatcher);
                    }
                    currentHolder.textInput.clearFocus();
                    currentHolder.textInput.setText(currentField.getBio());
                    currentHolder.textInput.setEnabled(currentField.isEditable());

                    // Gaining or losing focus points currentField at the row named by the tag.
                    currentHolder.textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            int idx = (int) v.getTag();
                            currentField = fields.get(idx);
                        }
                    });
                    // The holder keeps its single watcher so the next bind can remove it. The
                    // watcher resolves its own row from the view tag before writing.
                    final EditText boundInput = currentHolder.textInput;
                    currentHolder.textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The row is read from the tag at each keystroke. Only a field still
                            // of kind text, ignoring case, is written, so the watcher cannot
                            // overwrite the bio of a field of another kind.
                            currentField = fields.get((int) boundInput.getTag());
                            if (currentField.getCountry().equalsIgnoreCase("text")) {
                                currentField.setBio(s.toString());
                                listener.onFieldUpdated(currentField);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    };
                    currentHolder.textInput.addTextChangedListener(currentHolder.textWatcher);
                    break;

                case "number":
                    currentHolder.numberInput.setVisibility(View.VISIBLE);
                    currentHolder.textInput.setVisibility(View.GONE);
                    currentHolder.dateView.setVisibility(View.GONE);
                    currentHolder.dateTimeView.setVisibility(View.GONE);
                    currentHolder.dropdownContainer.setVisibility(View.GONE);
                    currentHolder.numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Follows the text case: the tag is set and the old watcher removed before
                    // focus is cleared and the text set, so loading the value reports no edit.
                    currentHolder.numberInput.setTag(position);
                    if (currentHolder.numberWatcher != null) {
                        currentHolder.numberInput.removeTextChangedListener(currentHolder.numberWatcher);
                    }
                    currentHolder.numberInput.clearFocus();
                    currentHolder.numberInput.setText(currentField.getBio());
                    currentHolder.numberInput.setEnabled(currentField.isEditable());
                    currentHolder.numberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            int idx = (int) v.getTag();
                            currentField = fields.get(idx);
                        }
                    });
                    final EditText boundNumber = currentHolder.numberInput;
                    currentHolder.numberWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            currentField = fields.get((int) boundNumber.getTag());
                            // Only a number-kind field is written, and the text is stored as
                            // typed, with no numeric parsing.
                            if (currentField.getCountry().equalsIgnoreCase("number")) {
                                currentField.setBio(s.toString());
                                listener.onFieldUpdated(currentField);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    };
                    currentHolder.numberInput.addTextChangedListener(currentHolder.numberWatcher);
                    break;

                case "dropdown":
                    currentHolder.dropdownContainer.setVisibility(View.VISIBLE);
                    currentHolder.numberInput.setVisibility(View.GONE);
                    currentHolder.dateView.setVisibility(View.GONE);
                    currentHolder.dateTimeView.setVisibility(View.GONE);
                    currentHolder.textInput.setVisibility(View.GONE);
                    // options and selectedValue are shared adapter state that the most recent
                    // dropdown bind overwrites. The selection listener keeps this bind's option
                    // list.
                    options = currentField.getSkills() != null ? currentField.getSkills() : new ArrayList<>();
                    selectedValue = currentField.getBio();
                    currentHolder.dropdownSpinner.setEnabled(currentField.isEditable());
                    ListSpinnerAdapter adapter = new ListSpinnerAdapter(options, context);
                    currentHolder.dropdownSpinner.setAdapter(adapter);
                    currentHolder.dropdownSpinner.setSelection(findSelectedOptionIndex());
                    currentHolder.dropdownSpinner.setTag(position);
                    final List<CustomFieldValue> rowOptions = options;
                    // A new listener is built on each bind, so its initialSelection flag starts
                    // true again after every rebind.
                    currentHolder.dropdownSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        private boolean initialSelection = true;

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int optionIndex, long id) {
                            // The first selection callback this listener receives comes from the
                            // programmatic selection of this bind and is swallowed.
                            if (!initialSelection) {
                                // Both selectedValue and the field's bio take the chosen option's
                                // value, and the field at the spinner's tag position is the one
                                // reported.
                                selectedValue = rowOptions.get(optionIndex).getValue();
                                int fieldIndex = (int) parent.getTag();
                                fields.get(fieldIndex).setBio(rowOptions.get(optionIndex).getValue());
                                listener.onFieldUpdated(fields.get(fieldIndex));
                            }
                            initialSelection = false;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });


                    break;

                case "date":
                    currentHolder.dateView.setVisibility(View.VISIBLE);
                    currentHolder.numberInput.setVisibility(View.GONE);
                    currentHolder.textInput.setVisibility(View.GONE);
                    currentHolder.dropdownContainer.setVisibility(View.GONE);
                    currentHolder.dateTimeView.setVisibility(View.GONE);

                    // Shows the stored text as it is; the picker later parses it as yyyy-MM-dd.
                    currentHolder.dateView.setText(currentField.getBio());
                    currentHolder.dateView.setEnabled(currentField.isEditable());
                    currentHolder.dateView.setTag(position);
                    currentHolder.dateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Picks the row at click time, since currentField and currentHolder
                            // may point at a row bound later. Type 1 makes applyDate fill the
                            // date-only view.
                            int idx = (int) v.getTag();
                            currentField = fields.get(idx);
                            currentHolder = (FieldViewHolder) holder;
                            showDatePicker(currentField.getBio(), 1);
                        }
                    });

                    break;

                case "dateTime":
                    currentHolder.dateTimeView.setVisibility(View.VISIBLE);
                    currentHolder.numberInput.setVisibility(View.GONE);
                    currentHolder.textInput.setVisibility(View.GONE);
                    currentHolder.dropdownContainer.setVisibility(View.GONE);
                    currentHolder.dateView.setVisibility(View.GONE);

                    currentHolder.dateTimeView.setText(currentField.getBio());
                    currentHolder.dateTimeView.setEnabled(currentField.isEditable());
                    currentHolder.dateTimeView.setTag(position);
                    currentHolder.dateTimeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Points currentField and currentHolder at this row the same way as
                            // the date row, then starts the two-dialog date-time flow, which
                            // finishes in applyDate with type 2.
                            int idx = (int) v.getTag();
                            currentField = fields.get(idx);
                            currentHolder = (FieldViewHolder) holder;
                            showDateTimePicker(currentField.getBio(), context);
                        }
                    });

                    break;
            }

            // The hint layout is shown only for fields that cannot be edited.
            currentHolder.titleView.setText(currentField.getName());
            currentHolder.hintLayout.setVisibility(currentField.isEditable() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.profile_field_item, null);

        return new FieldViewHolder(itemView);
    }

    /**
     * Holds one row's five editors, of which a bind shows one, plus the title and hint. The two
     * watchers are stored so the next bind can detach them.
     */
    public class FieldViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView dateView;
        private TextView dateTimeView;
        private EditText textInput;
        private EditText numberInput;
        private TextWatcher textWatcher;
        private TextWatcher numberWatcher;
        private FrameLayout dropdownContainer;
        private AppCompatSpinner dropdownSpinner;
        private android.widget.RelativeLayout hintLayout;

        /**
         * Looks up each view once per holder; no listeners are attached here, since each bind sets
         * its own.
         */
        public FieldViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(ViewIds.field_title);
            dropdownContainer = (FrameLayout) view.findViewById(ViewIds.field_dropdown_container);
            dropdownSpinner = (AppCompatSpinner) view.findViewById(ViewIds.field_dropdown_spinner);
            dateView = (TextView) view.findViewById(ViewIds.field_date);
            dateTimeView = (TextView) view.findViewById(ViewIds.field_date_time);
            textInput = (EditText) view.findViewById(ViewIds.field_text_input);
            numberInput = (EditText) view.findViewById(ViewIds.field_number_input);
            hintLayout = (android.widget.RelativeLayout) view.findViewById(ViewIds.field_hint_layout);

        }

    }

    /**
     * Called after each write to a field's bio, with the field object itself.
     */
    public interface FieldChangeListener {
        void onFieldUpdated(ProfileInfo field);
    }
}
