/*
 * Builds the form for a content library item: image choice, title, description, expiration, tags
 * and language. Each part reports its changes to a FormListener as they happen, and the fragment
 * holds no finished result for a caller to read. onCreateView takes title, description, image
 * paths and group mode from saved state or from the arguments, then setupViews wires every widget.
 * Several expiration and personal-library rows depend on the current academy and on group mode,
 * and the language row waits for a request to the mobile API to finish. Date picking, language
 * choice and image choice come back through the DateSetListener, LanguageSelectionListener and
 * FileTypeAdapter.ItemListener callbacks, and validateExpiration is public so a caller can check
 * the expiration fields.
 */
package core.schoox.content_library;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import core.schoox.Academy;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.DateUtils;
import core.schoox.utils.ImageLoader;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LibraryItemFormFragment extends CategoryFragment implements FileTypeAdapter.ItemListener, DatePickerFragment.DateSetListener, LanguageDialog.LanguageSelectionListener {
    private String title, description;
    private ArrayList<String> images;
    private ImageLoader imageLoader;
    private ImageView imageView;
    private boolean isGroup;
    private LayoutInflater inflater;
    private TextView tagsLabel, tagsHint;
    private ChipGroup tagGroup;
    private EditText tagInput;
    private int tagCount = 0;
    /**
     * Tags accepted so far, in the order they were typed; this same list object is passed on each
     * onTagsChanged call.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private TextView languageLabel;
    private TextView languageValue;
    /**
     * Stays null until languages load and either the default id matches an entry or no default is
     * given, or until the user picks one in the dialog.
     */
    private Language selectedLanguage;
    private ArrayList<Language> languages;
    private TextView expirationInput;
    private TextView expirationError;
    private SwitchCompat deleteFilesSwitch;
    private FormListener formListener;
    private LinearLayout expirationContainer;
    private SwitchCompat expirationSwitch;
    private ScrollView scrollView;

    /**
     * Text values and image paths go into the arguments bundle, but formListener is kept only as a
     * field, and every use of it checks for null.
     */
    public static LibraryItemFormFragment newInstance(String title, String description, ArrayList<String> images, FormListener formListener, boolean isGroup) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("description", description);
        args.putSerializable("images", images);
        args.putBoolean("isGroup",isGroup);
        LibraryItemFormFragment libraryItemFormFragment = new LibraryItemFormFragment();
        libraryItemFormFragment.setArguments(args);
        libraryItemFormFragment.formListener = formListener;
        return libraryItemFormFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_library_item_form, null);
        // Saved state takes precedence over the arguments, so a re-created fragment uses what
        // onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            images = (ArrayList<String>) savedInstanceState.getSerializable("images");
            isGroup = savedInstanceState.getBoolean("isGroup", false);
            title = savedInstanceState.getString("title");
            description = savedInstanceState.getString("description");
        } else {
            images = (ArrayList<String>) getArguments().getSerializable("images");
            isGroup = getArguments().getBoolean("isGroup", false);
            title = getArguments().getString("title");
            description = getArguments().getString("description");
        }
        setupViews(view);
        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The title and description saved here are the values read at creation; the text watchers
        // send edits to formListener and never write these fields.
        outState.putSerializable("images", images);
        outState.putBoolean("isGroup", isGroup);
        outState.putString("title", title);
        outState.putString("description", description);
        super.onSaveInstanceState(outState);
    }

    private void setupViews(View v) {
        scrollView = v.findViewById(ViewIds.scroll_view);
        ((TextView) v.findViewById(ViewIds.choose_image_label)).setText(SchooxUtils.translate("Choose an image"));
        imageLoader = new ImageLoader(getActivity(), false);
        imageView = v.findViewById(ViewIds.image_preview);
        // The first image is previewed and reported with isDefaultSelected false, so the listener
        // has an image before the user touches the picker.
        if (images.size() > 0) {
            imageLoader.displayImage(images.get(0), imageView);
            if (formListener != null) formListener.onImageSelected(false, images.get(0));
        }
        RecyclerView imageSelectRecyclerView = v.findViewById(ViewIds.recycler_view);
        imageSelectRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        imageSelectRecyclerView.setAdapter(new FileTypeAdapter(getActivity(), images, this));

        ((TextView) v.findViewById(ViewIds.title_label)).setText(SchooxUtils.translate("Title"));
        EditText title = v.findViewById(ViewIds.title_input);
        title.setText(this.title);
        title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The full current text is sent on every change, not just the edited part.
                if (formListener != null) {
                    formListener.onTitleChanged(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        ((TextView) v.findViewById(ViewIds.description_label)).setText(SchooxUtils.translate("Description"));
        ((TextView) v.findViewById(ViewIds.optional_label)).setText(SchooxUtils.translate("(Optional)"));
        EditText description = v.findViewById(ViewIds.description_input);
        description.setText(this.description);
        description.setHint("Max 200 characters");
        description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (formListener != null) {
                    formListener.onDescriptionChanged(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        TextView expiryTitle = v.findViewById(ViewIds.expiration_label);
        expirationInput = v.findViewById(ViewIds.expiration_input);
        // The date field appears only for an academy id above zero outside group mode; tapping it
        // opens a date picker seeded with the field's current text, and the picked date returns
        // through onDateChosen.
        if (Application_Schoox.getInstance().getAcademy().getAcademyId() > 0 && !isGroup) {
            expiryTitle.setText(SchooxUtils.translate("Expiration Date"));
            expirationInput.setHint(SchooxUtils.translate("eg.2020-07-06"));
            expirationInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String exp = expirationInput.getText().toString();
                    DateUtils.showDatePickerToday(exp, LibraryItemFormFragment.this, getFragmentManager());
                }
            });
            expiryTitle.setVisibility(View.VISIBLE);
            expirationInput.setVisibility(View.VISIBLE);
        } else {
            expiryTitle.setVisibility(View.GONE);
            expirationInput.setVisibility(View.GONE);
        }
        expirationError = v.findViewById(ViewIds.expiration_error);
        expirationError.setText(SchooxUtils.translate("Insert Date"));

        RelativeLayout expirationLayout = v.findViewById(ViewIds.expiration_layout);
        Academy academy_ = Application_Schoox.getInstance().getAcademy();
        // The expiration block needs a community academy that is not the default one and no group
        // mode; the personal library row uses INVISIBLE rather than GONE when hidden, so it still
        // takes up layout space.
        expirationLayout.setVisibility(academy_.getCommunity() && !academy_.isDefaultAcademy() && !isGroup ? View.VISIBLE : View.GONE);
        RelativeLayout perSwitch = v.findViewById(ViewIds.personal_library_layout);

        perSwitch.setVisibility(!academy_.isDefaultAcademy() && !isGroup ? View.VISIBLE : View.INVISIBLE);
        final TextView savePersonalLib = v.findViewById(ViewIds.personal_library_label);

        savePersonalLib.setText(SchooxUtils.translate("Save in your Personal Library"));
        expirationContainer = v.findViewById(ViewIds.expiration_container);
        // The date container starts hidden and is shown only while the expiry switch is on.
        expirationContainer.setVisibility(View.GONE);


        ((ImageView) v.findViewById(ViewIds.clear_expiration_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearExpiration();
            }
        });

        TextView itemExpirationTitle = v.findViewById(ViewIds.item_expire_label);
        itemExpirationTitle.setText(SchooxUtils.translate("Item will Expire"));
        expirationSwitch = v.findViewById(ViewIds.item_expire_switch);
        // Turning the switch on reveals the container and scrolls to its bottom inside a posted
        // runnable, so the scroll runs after layout has placed the container. Turning it off
        // clears the date and unchecks delete-files, which fires that switch's listener only if it
        // was checked. deleteFilesSwitch is assigned further down but is only read when this
        // switch is toggled later.
        expirationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (formListener != null) {
                    formListener.onExpiryToggled(b);
                }
                if (b) {
                    expirationContainer.setVisibility(View.VISIBLE);
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.scrollTo(0, expirationContainer.getBottom());
                        }
                    });
                } else {
                    expirationContainer.setVisibility(View.GONE);
                    clearExpiration();
                    deleteFilesSwitch.setChecked(false);
                }
            }
        });
        savePersonalLib.performClick();

        TextView deleteFilesTitle = v.findViewById(ViewIds.delete_files_label);
        deleteFilesTitle.setText(SchooxUtils.translate("Delete files upon expiration"));
        deleteFilesSwitch = v.findViewById(ViewIds.delete_files_switch);
        // Delete-files changes go straight to the listener; the expiry switch also forces this off
        // when it is turned off.
        deleteFilesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (formListener != null) formListener.onDeleteFilesToggled(b);
            }
        });
        languageLabel = v.findViewById(ViewIds.language_label);
        languageLabel.setText(SchooxUtils.translate("Language"));
        languageValue = v.findViewById(ViewIds.language_value);
        languageValue.setText(SchooxUtils.translate("Select Language"));
        languages = new ArrayList<>();
        // A successful response goes to applyLanguages; any error passes null, which hides the
        // language label and value.
        LanguagesLoadTask languagesLoadTask = new LanguagesLoadTask(new ApiClient.RequestCallback() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                applyLanguages(response);
            }

            @Override
            public void onError(String error) {
                applyLanguages(null);
            }

            @Override
            public void onFinished() {

            }
        });
        languagesLoadTask.execute();


        tagGroup = v.findViewById(ViewIds.tag_group);
        tagsLabel = v.findViewById(ViewIds.tags_label);
        tagsLabel.setText(SchooxUtils.translate("Tags"));
        tagsHint = v.findViewById(ViewIds.tags_hint);
        tagsHint.setText(SchooxUtils.translate("Type a new tag and press enter to add it.\nTags cannot have spaces"));
        tagInput = v.findViewById(ViewIds.tag_input);
        tagInput.setHint(SchooxUtils.translate("Tags"));
        tagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A trailing space or newline completes the tag
                if (!StringUtils.isNullOrEmpty(s.toString()) &&
                        (s.toString().substring(s.length() - 1).equalsIgnoreCase(" ")
                                || s.toString().substring(s.length() - 1).equalsIgnoreCase("\n"))) {
                    // Reached only for non-empty text ending in a space or newline. The emptiness
                    // check matters because addTag resets the field to "", which calls this
                    // watcher again, and substring(length - 1) on empty text would throw.
                    addTag(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tagsLabel.setVisibility(View.VISIBLE);
        tagsHint.setVisibility(View.VISIBLE);
        tagInput.setVisibility(View.VISIBLE);
    }

    /**
     * A null response hides the language row and stops. Otherwise defaultLanguageId is read from
     * the "data" object, and a parse error is logged and treated as no default. With a default id,
     * the first language whose id matches it, ignoring case, is selected; if none matches,
     * selectedLanguage keeps its earlier value and the text still reads "Select Language". Without
     * a default id, the first parsed language is taken.
     */
    private void applyLanguages(JSONObject response) {
        String defaultLanguage = "";
        if (response == null) {
            languageLabel.setVisibility(View.GONE);
            languageValue.setVisibility(View.GONE);
            return;
        }
        try {
            JSONObject data = response.getJSONObject("data");
            defaultLanguage = data.optString("defaultLanguageId", "");
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }

        languageLabel.setVisibility(View.VISIBLE);
        languageValue.setVisibility(View.VISIBLE);
        languages.addAll(Language.parseLanguages(response));
        if (!StringUtils.isNullOrEmpty(defaultLanguage)) {
            for (Language language : languages) {
                if (defaultLanguage.equalsIgnoreCase(language.getId())) {
                    selectedLanguage = language;
                    languageValue.setText(selectedLanguage.getName());
                    break;
                }
            }
        } else {
            selectedLanguage = languages.get(0);
            languageValue.setText(selectedLanguage.getName());
        }
        // The click listener is attached only after a successful load, so the dialog gets the
        // parsed list together with the current choice, which can still be null.
        languageValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(LanguageDialog.newInstance(LibraryItemFormFragment.this, selectedLanguage, languages));
            }
        });
    }

    @Override
    public void onItemChosen(boolean selected, String path) {
        if (this.formListener != null) this.formListener.onImageSelected(selected, path);
        if (selected) {
            imageView.setImageResource(DrawableIds.default_image);
        } else {
            imageLoader.displayImage(path, imageView);
        }
    }

    /**
     * Empties the date, restores the example hint and reports "" as the new expiration to the
     * listener.
     */
    private void clearExpiration() {
        expirationInput.setText("");
        expirationInput.setHint("eg.2020-07-06");
        if (formListener != null) formListener.onExpirationChanged("");
    }

    /**
     * Returns true when the fields are in error: expiry on, no date entered and delete-files on.
     * For example, expiry on, delete-files on and an empty date give the error background, show
     * the message and return true; the same empty date with delete-files off returns false and
     * resets the normal background.
     */
    public boolean validateExpiration() {
        if (expirationSwitch.isChecked() && expirationInput.getText().toString().isEmpty() && deleteFilesSwitch.isChecked()) {
            expirationInput.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableIds.input_error_background));
            expirationError.setVisibility(View.VISIBLE);
            return true;
        } else {
            expirationInput.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableIds.input_background));
            expirationError.setVisibility(View.GONE);
            return false;
        }
    }

    @Override
    public void onDateChosen(long start, long end) {
        expirationInput.setText(DateUtils.formatTimestamp(start * 1000, "yyyy-MM-dd"));
        expirationInput.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableIds.input_background));
        expirationError.setVisibility(View.GONE);
        if (formListener != null) formListener.onExpirationChanged(expirationInput.getText().toString());
    }

    /**
     * The last character is always a space or newline, and every occurrence of it is removed
     * before all remaining spaces are stripped, so "sales " gives "sales". A duplicate tag adds no
     * chip, but the input is still cleared.
     */
    private void addTag(CharSequence text) {
        tagGroup.setVisibility(View.VISIBLE);
        String tagText = text.toString().replace(text.toString().substring(text.length() - 1), "").replace(" ", "");
        if (!tags.contains(tagText)) {
            tags.add(tagText);
            // Each chip is made non-checkable with no chip or check icon; its close icon removes
            // both the chip and its tag.
            inflater = LayoutInflater.from(getContext());
            final Chip chip = (Chip) inflater.inflate(LayoutIds.item_tag_chip, tagGroup, false);
            chip.setChipIcon(null);
            chip.setCheckedIcon(null);
            chip.setCheckable(false);
            chip.setText(tagText);
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chip's text identifies the tag to drop, which works because the contains
                    // check in addTag keeps tags unique.
                    tagGroup.removeView(view);
                    removeTag(((Chip) view).getText().toString());
                }
            });
            tagGroup.addView(chip);
            if (formListener != null) formListener.onTagsChanged(tags);
        }
        tagInput.setText("");
    }

    /**
     * Hides the chip group once the last tag is gone and reports the shorter list; a call while
     * the list is empty does nothing.
     */
    private void removeTag(String tag) {
        if (tags != null && !tags.isEmpty()) {
            tags.remove(tag);
            if (tags.isEmpty()) {
                tagGroup.setVisibility(View.GONE);
            }
            if (formListener != null) formListener.onTagsChanged(tags);
        }
    }

    @Override
    public void onLanguageSelected(Language language) {
        selectedLanguage = language;
        languageValue.setText(language.getName());
        if (formListener != null) formListener.onLanguageSelected(selectedLanguage);
    }

    /**
     * Posts to the languages endpoint of the mobile API, sending academyId only when it is
     * positive and always sending prependSelect as true. A NullPointerException while building or
     * sending the request is logged, and the task returns null.
     */
    private class LanguagesLoadTask extends ApiClient.RequestTask {

        LanguagesLoadTask(ApiClient.RequestCallback callback) {
            super(callback);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                String url = SchooxUtils.mobileApiUrl + "ajax/language/languages.php?";
                int academyId = Application_Schoox.getInstance().getAcademy().getAcademyId();
                HashMap<String, String> params = new HashMap<>();
                if (academyId > 0) {
                    params.put("academyId", String.valueOf(academyId));
                }

                params.put("prependSelect", "true");
                return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
            } catch (NullPointerException e) {
                SchooxUtils.logError(e);
            }
            return null;
        }
    }


    /**
     * The host receives the form's values only through these calls. isDefaultSelected carries the
     * flag from onItemChosen, and exp is "" whenever the date is cleared.
     */
    protected interface FormListener {

        void onImageSelected(boolean isDefaultSelected, String path);

        void onExpiryToggled(boolean toggled);

        void onDeleteFilesToggled(boolean isSelected);

        void onExpirationChanged(String exp);

        void onTagsChanged(ArrayList<String> tags);

        void onTitleChanged(String title);

        void onLanguageSelected(Language language);

        void onDescriptionChanged(String description);
    }
}
