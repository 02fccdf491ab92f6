/*
 * Builds and drives the course card form used when creating or editing a course. It fills spinners
 * and switches from the shared CreateCourseLists data, and in edit mode it copies the stored
 * course values into them. Each user edit is forwarded as a code or 0/1 value to the
 * CourseCardListener passed to newInstance. For the Creative Commons licence choice, the
 * commercial-use switch and the modifications spinner together pick the image, description and
 * link. The course data and the editing activity are static, set by newInstance before the view is
 * built, so every instance shares them.
 */
package core.schoox.course_card;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.skillsManualAssessment.ItemSpinnerAdapter;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.IntRangeInputFilter;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CourseCardFragment extends Fragment
{
  /**
   * Shared by every instance and set only in newInstance; onCreateView and the spinner listeners
   * read it, so it must be set before the view is created.
   */
  static CreateCourseLists courseData;
  private LinearLayout ccOptionsSection;
  private LinearLayout adminSection;
  private LinearLayout licenceSection;
  private ItemSpinnerAdapter levelAdapter;
  private ItemSpinnerAdapter languageAdapter;
  private ItemSpinnerAdapter licenceAdapter;
  private ItemSpinnerAdapter modifyAdapter;
  private AppCompatSpinner modifySpinner;

  private AppCompatSpinner categorySpinner;
  private ItemSpinnerAdapter categoryAdapter;
  private AppCompatSpinner licenceSpinner;
  private AppCompatSpinner levelSpinner;
  private AppCompatSpinner languageSpinner;

  private Switch commercialSwitch;
  private Switch modifySwitch;
  private Switch reviewSwitch;
  private Switch discussionSwitch;
  private ImageView licenceImage;
  private TextView licenceDescription;

  private NestedScrollView scrollView;
  private TextView publishingLabel;
  private TextView titleLabel;
  private TextView descriptionLabel;
  private TextView descriptionOptionalLabel;
  private TextView categoryLabel;
  private TextView licenceLinkLabel;
  private TextView levelLabel;
  private TextView languageLabel;
  private TextView expirationLabel;
  private TextView expirationOptionalLabel;
  private TextView complianceLabel;
  private TextView reviewLabel;
  private TextView discussionLabel;
  private TextView licenceLabel;
  private TextView commercialUseLabel;

  private TextView modificationsLabel;

  private EditText titleField;
  private EditText descriptionField;

  private EditText licenceUrlField;
  private EditText expirationField;

  /**
   * Read from the arguments in onCreate. When false, onCreateView copies the stored course values
   * into the form; when true, it applies only the compliance defaults.
   */
  private boolean isCreate;
  /**
   * Static context for the spinner adapters. onDestroy clears it only when it still refers to the
   * activity being torn down, so a newer activity set by another instance is kept.
   */
  private static Activity_EditCourse courseEditor;
  private int courseId;
  private Application_Schoox application;

  /**
   * Spinner position i maps to element i, so the licence listener reads the code of the selected
   * option from this list.
   */
  private List<ItemSpinnerAdapter.SpinnerItem> licenceOptions;
  /**
   * Positions 0, 1 and 2 are the share-alike, yes and no options, with codes "2", "1" and "3".
   * updateLicence switches on the position, not the code.
   */
  private List<ItemSpinnerAdapter.SpinnerItem> modificationOptions;

  /**
   * Holds the last link built by updateLicence; it starts empty until a licence combination is
   * chosen.
   */
  private String licenceUrl = "";
  /**
   * The base and versionSuffix wrap the licence short name. For example, "by-nd" yields base +
   * "by-nd" + "/3.0/".
   */
  private String creativeCommonsBaseUrl = "http://creativecommons.org/licenses/";
  private String versionSuffix = "/3.0/";

  /**
   * Set only by newInstance and never saved in the arguments, so every callback checks it for null
   * before use.
   */
  private CourseCardListener listener;

  /**
   * Position 0 (code "1") hides the Creative Commons options and position 1 (code "2") shows them.
   * The parsed code is reported before the visibility is changed.
   */
  private AdapterView.OnItemSelectedListener licenceTypeListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
      if (listener != null)
      {
        listener.onLicenceTypeChanged(Integer.parseInt(licenceOptions.get(i).code));
      }
      if (i == 0)
      {
        //copyright
        ccOptionsSection.setVisibility(View.GONE);
      }
      else if (i == 1)
      {
        //CC
        ccOptionsSection.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
  };

  /**
   * Rebuilds the licence preview from the current commercial switch and the chosen position, then
   * reports the option's code. For example, position 2 reports 3.
   */
  private AdapterView.OnItemSelectedListener modifyListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

      updateLicence(commercialSwitch.isChecked(), i);

      if (listener != null)
      {
        listener.onModifySelected(Integer.parseInt(modificationOptions.get(i).code));
      }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
  };


  /**
   * Maps the position back into the same level list given to the adapter, so that list must not be
   * reordered after setupSpinners.
   */
  private AdapterView.OnItemSelectedListener levelListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
      if (listener != null)
      {
        listener.onLevelChanged(courseData.getLevels().get(i).code);
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
  };

  private AdapterView.OnItemSelectedListener languageListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
      if (listener != null)
      {
        listener.onLanguageChanged(courseData.getLanguages().get(i).code);
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
  };

  /**
   * Reports the whole SpinnerItem rather than its code. Position 0 is the "Without Category" entry
   * with code "-1" that setupSpinners inserts.
   */
  private AdapterView.OnItemSelectedListener categoryListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
      if (listener != null)
      {
        listener.onCategoryChanged(courseData.getAcademyCategories().get(i));
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
  };

  /**
   * Reports 1 when checked and 4 when unchecked, then refreshes the licence preview using the
   * modify spinner's current position.
   */
  private CompoundButton.OnCheckedChangeListener commercialListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
      if (listener != null)
      {
        listener.onCommercialChanged(b ? 1 : 4);
      }
      updateLicence(b, modifySpinner.getSelectedItemPosition());
    }
  };

  /**
   * The compliance, review and discussion switches all report 1 when checked and 0 when unchecked.
   */
  private CompoundButton.OnCheckedChangeListener modifyCheckListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
      if (listener != null)
      {
        listener.onModifyChanged(b ? 1 : 0);
      }
    }
  };

  private CompoundButton.OnCheckedChangeListener reviewListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
      if (listener != null)
      {
        listener.onReviewChanged(b ? 1 : 0);
      }
    }
  };

  private CompoundButton.OnCheckedChangeListener discussionListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
      if (listener != null)
      {
        listener.onDiscussionChanged(b ? 1 : 0);
      }
    }
  };

  /**
   * Chooses among six licences by the two inputs. For example, commercial use with position 0
   * (share alike) gives the by-sa image, text and link, while non-commercial use with position 2
   * (no) gives by-nc-nd. A position outside 0–2, such as -1 when nothing is selected, leaves the
   * image, text and licenceUrl as they were.
   */
  private void updateLicence(boolean isCommercial, int selectedModification)
  {
    if (isCommercial)
    {
      switch (selectedModification)
      {
        //YES
        case 1:
          licenceImage.setImageResource(DrawableIds.cc_by);
          licenceDescription.setText(SchooxUtils.translate("This license lets others distribute, remix, tweak, and build upon your work, even commercially, as long as they credit you for the original creation. This is the most accommodating of licenses offered. Recommended for maximum dissemination and use of licensed materials."));
          licenceUrl = creativeCommonsBaseUrl + "by" + versionSuffix; 
          break;
        //NO
        case 2:
          licenceImage.setImageResource(DrawableIds.cc_by_nd);
          licenceDescription.setText(SchooxUtils.translate("This license allows for redistribution, commercial and non-commercial, as long as it is passed along unchanged and in whole, with credit to you."));
          licenceUrl = creativeCommonsBaseUrl + "by-nd" + versionSuffix;
          break;
        //YES, as long as they share alike
        case 0:
          licenceImage.setImageResource(DrawableIds.cc_by_sa);
          licenceDescription.setText(SchooxUtils.translate("This license lets others remix, tweak, and build upon your work even for commercial purposes, as long as they credit you and license their new creations under the identical terms. This license is often compared to \"copyleft\" free and open source software licenses. All new works based on yours will carry the same license, so any derivatives will also allow commercial use. This is the license used by Wikipedia, and is recommended for materials that would benefit from incorporating content from Wikipedia and similarly licensed projects."));
          licenceUrl = creativeCommonsBaseUrl + "by-sa" + versionSuffix;
          break;
      }
    } else
    {
      switch (selectedModification)
      {
        //YES
        case 1:
          licenceImage.setImageResource(DrawableIds.cc_by_nc);
          licenceDescription.setText(SchooxUtils.translate("This license lets others remix, tweak, and build upon your work non-commercially, and although their new works must also acknowledge you and be non-commercial, they don't have to license their derivative works on the same terms."));
          licenceUrl = creativeCommonsBaseUrl + "by-nc" + versionSuffix;
          break;
        //NO
        case 2:
          licenceImage.setImageResource(DrawableIds.cc_by_nc_nd);
          licenceDescription.setText(SchooxUtils.translate("This license is the most restrictive of our six main licenses, only allowing others to download your works and share them with others as long as they credit you, but they can't change them in any way or use them commercially."));
          licenceUrl = creativeCommonsBaseUrl + "by-nc-nd" + versionSuffix;
          break;
        //YES, as long as they share alike
        case 0:
          licenceImage.setImageResource(DrawableIds.cc_by_nc_sa);
          licenceDescription.setText(SchooxUtils.translate("This license lets others remix, tweak, and build upon your work non-commercially, as long as they credit you and license their new creations under the identical terms."));
          licenceUrl = creativeCommonsBaseUrl + "by-nc-sa" + versionSuffix;
          break;
      }
    }
    // Runs for every input, even an unmatched position. Setting the field fires its TextWatcher,
    // which passes the link to onLicenceUrlChanged.
    licenceUrlField.setText(licenceUrl);
  }

  /**
   * Builds one adapter per spinner with courseEditor as context, so newInstance must have set it.
   * This must run before populateFields, whose setSelection calls need the adapters in place.
   */
  private void setupSpinners() {
           /*
      * setup level spinner
      * */
    levelAdapter = new ItemSpinnerAdapter(courseEditor);
    levelAdapter.setItems(courseData.getLevels());
    levelSpinner.setAdapter(levelAdapter);
    levelSpinner.setOnItemSelectedListener(levelListener);

          /*
      * setup language spinner
      * */
    languageAdapter = new ItemSpinnerAdapter(courseEditor);
    languageAdapter.setItems(courseData.getLanguages());
    languageSpinner.setAdapter(languageAdapter);
    languageSpinner.setOnItemSelectedListener(languageListener);

          /*
      * setup category spinner
      * */
    categoryAdapter = new ItemSpinnerAdapter(courseEditor);
    // Inserts into the shared category list itself, so the "Without Category" entry is added at
    // position 0 only when it is not already there.
    if (courseData.getAcademyCategories().isEmpty() || !"-1".equals(courseData.getAcademyCategories().get(0).code))
      courseData.getAcademyCategories().add(0, new ItemSpinnerAdapter.SpinnerItem("-1", SchooxUtils.translate("Without Category"), true));
    // With the sentinel at index 0, category positions line up with the list that categoryListener
    // indexes.
    categoryAdapter.setItems(courseData.getAcademyCategories());
    categorySpinner.setAdapter(categoryAdapter);
    categorySpinner.setOnItemSelectedListener(categoryListener);

    /*
          * setup licence spinner
          * */
    licenceAdapter = new ItemSpinnerAdapter(courseEditor);
    // Creates new option lists on each call, which replaces the lists the listeners index into.
    licenceOptions = new ArrayList<>();
    licenceOptions.add(new ItemSpinnerAdapter.SpinnerItem("1", SchooxUtils.translate("Copyright"), true));
    licenceOptions.add(new ItemSpinnerAdapter.SpinnerItem("2", SchooxUtils.translate("Creative Commons"), true));
    licenceAdapter.setItems(licenceOptions);
    licenceSpinner.setAdapter(licenceAdapter);
    licenceSpinner.setOnItemSelectedListener(licenceTypeListener);

          /*
          * setup Change to make derivatives spinner
          * */
    modifyAdapter = new ItemSpinnerAdapter(courseEditor);
    modificationOptions = new ArrayList<>();
    modificationOptions.add(new ItemSpinnerAdapter.SpinnerItem("2", SchooxUtils.translate("Yes, as long as others share alike"), true));
    modificationOptions.add(new ItemSpinnerAdapter.SpinnerItem("1", SchooxUtils.translate("Yes"), true));
    modificationOptions.add(new ItemSpinnerAdapter.SpinnerItem("3", SchooxUtils.translate("No"), true));
    modifyAdapter.setItems(modificationOptions);
    modifySpinner.setAdapter(modifyAdapter);

    // the listener is attached after layout so the initial selection does not trigger it
    modifySpinner.post(new Runnable() {
      @Override
      public void run() {
        modifySpinner.setOnItemSelectedListener(modifyListener);
      }
    });
  }

  /**
   * Implemented by the host. Switch callbacks carry 0 or 1, the commercial callback carries 1 or
   * 4, and the licence-type and modify-selected callbacks carry the parsed option codes.
   */
  protected interface CourseCardListener {
    void onLevelChanged(String newLevel);

    void onLanguageChanged(String newLanguage);

    void onCategoryChanged(ItemSpinnerAdapter.SpinnerItem newCategory);

    void onLicenceTypeChanged(Integer newValue);

    void onCommercialChanged(Integer newValue);

    void onModifyChanged(Integer newValue);

    void onReviewChanged(Integer newValue);

    void onDiscussionChanged(Integer newValue);

    void onExpirationChanged(Integer newValue);

    void onTitleChanged(String newTitle);

    void onDescriptionChanged(String newDescription);

    void onLicenceUrlChanged(String newLicenceUrl);

    void onModifySelected(Integer modifyValue);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // With no arguments, isCreate stays false and courseId stays 0.
    if (getArguments() != null) {
      this.isCreate = getArguments().getBoolean("isCreate");
      this.courseId = getArguments().getInt("courseId");
    }
  }

  /**
   * Copies the stored course into the controls. Level and language are found by building a
   * SpinnerItem whose code and label both equal the stored value; category uses the id as text
   * plus the stored name. The result of indexOf is passed straight to setSelection.
   */
  private void populateFields() {
    titleField.setText(courseData.getCourseInfo().getTitle());
    descriptionField.setText(courseData.getCourseInfo().getDescription());

    int levelIndex = courseData.getLevels().indexOf(new ItemSpinnerAdapter.SpinnerItem(courseData.getCourseInfo().getLevel(), courseData.getCourseInfo().getLevel(), true));
    levelSpinner.setSelection(levelIndex);

    int languageIndex = courseData.getLanguages().indexOf(new ItemSpinnerAdapter.SpinnerItem(courseData.getCourseInfo().getLanguage(), courseData.getCourseInfo().getLanguage(), true));
    languageSpinner.setSelection(languageIndex);

    int categoryIndex = courseData.getAcademyCategories().indexOf(new ItemSpinnerAdapter.SpinnerItem(Integer.toString(courseData.getCourseInfo().getAcademyCategoryId()), courseData.getCourseInfo().getAcademyCategoryName(), true));
    categorySpinner.setSelection(categoryIndex);

    modifySwitch.setChecked(courseData.getCourseInfo().getComplianceCourse() == 1);
    // setChecked fires the switch listener only when the state changes. This explicit call makes
    // sure the host receives the stored value either way, and it passes the raw stored number
    // rather than 0 or 1.
    if (listener != null)
      listener.onModifyChanged(courseData.getCourseInfo().getComplianceCourse());

    reviewSwitch.setChecked(courseData.getCourseInfo().getCourseRating() == 1);
    if (listener != null)
      listener.onReviewChanged(courseData.getCourseInfo().getCourseRating());

    // Shows or hides the compliance/licence section by the stored visibility flag only; the
    // licence type does not affect it.
    licenceSection.setVisibility(courseData.getCourseInfo().isComplianceCourseVisible() ? View.VISIBLE : View.GONE);

    discussionSwitch.setChecked(courseData.getCourseInfo().getCourseDiscussions() == 1);
    if (listener != null)
      listener.onDiscussionChanged(courseData.getCourseInfo().getCourseDiscussions());

    // Formats the stored month count in the default locale. The resulting text change also reports
    // the value through the expiration TextWatcher.
    expirationField.setText(String.format(Locale.getDefault(), "%d", courseData.getCourseInfo().getExpirationMonths()));
    if (courseData.getCourseInfo().getCopyright() == 1) {
      licenceSpinner.setSelection(0);
    } else {
      licenceSpinner.setSelection(1);

      commercialSwitch.setChecked(courseData.getCourseInfo().getLicence() == 1);
      if (listener != null)
        listener.onCommercialChanged(courseData.getCourseInfo().getLicence());

      // Maps the stored code to its spinner position: "2" to 0, "1" to 1, "3" to 2, matching
      // modificationOptions. Any other value leaves the selection unchanged.
      if (Integer.toString(courseData.getCourseInfo().getLicence2()).equals("2"))
        modifySpinner.setSelection(0);
      else if (Integer.toString(courseData.getCourseInfo().getLicence2()).equals("1")) {
        modifySpinner.setSelection(1);
      } else {
        if (Integer.toString(courseData.getCourseInfo().getLicence2()).equals("3"))
          modifySpinner.setSelection(2);
      }
      // The modify spinner's listener is attached only in a posted runnable, so the selection made
      // above is not reported; this call reports the raw stored code instead.
      if (listener != null)
        listener.onModifySelected(courseData.getCourseInfo().getLicence2());

      licenceUrlField.setText(courseData.getCourseInfo().getLicenceLink());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(LayoutIds.fragment_course_card, null);
    // Cast to the app's Application subclass. It is used later for the academy membership check
    // and the academy name.
    application = (Application_Schoox) getActivity().getApplication();
    // Replaces the shared courseEditor only when hosted by an editing activity. Otherwise the one
    // set in newInstance stays.
    if (getActivity() instanceof Activity_EditCourse)
      courseEditor = (Activity_EditCourse) getActivity();

    ccOptionsSection = (LinearLayout) view.findViewById(ViewIds.cc_options_layout);
    adminSection = (LinearLayout) view.findViewById(ViewIds.admin_layout);
    scrollView = (NestedScrollView) view.findViewById(ViewIds.scroll_view);

    commercialSwitch = (Switch) view.findViewById(ViewIds.commercial_switch);
    commercialSwitch.setOnCheckedChangeListener(commercialListener);

    modifySwitch = (Switch) view.findViewById(ViewIds.modify_switch);
    // Set before the listener is attached, so these defaults do not reach the host.
    modifySwitch.setChecked(true);
    modifySwitch.setOnCheckedChangeListener(modifyCheckListener);

    reviewSwitch = (Switch) view.findViewById(ViewIds.review_switch);
    reviewSwitch.setChecked(true);
    reviewSwitch.setOnCheckedChangeListener(reviewListener);

    discussionSwitch = (Switch) view.findViewById(ViewIds.discussion_switch);
    discussionSwitch.setChecked(false);
    discussionSwitch.setOnCheckedChangeListener(discussionListener);

    licenceImage = (ImageView) view.findViewById(ViewIds.licence_image);
    licenceDescription = (TextView) view.findViewById(ViewIds.licence_description);

    titleLabel = (TextView) view.findViewById(ViewIds.title_label);
    titleLabel.setTypeface(SchooxUtils.typeface);
    titleLabel.setText(SchooxUtils.translate("Title:"));

    descriptionLabel = (TextView) view.findViewById(ViewIds.description_label);
    descriptionLabel.setTypeface(SchooxUtils.typeface);
    descriptionLabel.setText(SchooxUtils.translate("Description:"));

    descriptionOptionalLabel = (TextView) view.findViewById(ViewIds.description_optional_label);
    descriptionOptionalLabel.setTypeface(SchooxUtils.typeface);
    descriptionOptionalLabel.setText(SchooxUtils.translate("Optional"));

    licenceLinkLabel = (TextView) view.findViewById(ViewIds.licence_link_label);
    licenceLinkLabel.setTypeface(SchooxUtils.typeface);
    licenceLinkLabel.setText(SchooxUtils.translate("Change Licence Link:"));

    publishingLabel = (TextView) view.findViewById(ViewIds.publishing_label);
    publishingLabel.setTypeface(SchooxUtils.typeface);

    expirationLabel = (TextView) view.findViewById(ViewIds.expiration_label);
    expirationLabel.setTypeface(SchooxUtils.typeface);
    expirationLabel.setText(SchooxUtils.translate("Certificate Expiration Period (in months)"));

    expirationOptionalLabel = (TextView) view.findViewById(ViewIds.expiration_optional_label);
    expirationOptionalLabel.setTypeface(SchooxUtils.typeface);
    expirationOptionalLabel.setText(SchooxUtils.translate("Optional"));

    levelLabel = (TextView) view.findViewById(ViewIds.level_label);
    levelLabel.setTypeface(SchooxUtils.typeface);
    levelLabel.setText(SchooxUtils.translate("Level:"));

    languageLabel = (TextView) view.findViewById(ViewIds.language_label);
    languageLabel.setTypeface(SchooxUtils.typeface);
    languageLabel.setText(SchooxUtils.translate("Language:"));

    categoryLabel = (TextView) view.findViewById(ViewIds.category_label);
    categoryLabel.setTypeface(SchooxUtils.typeface);
    categoryLabel.setText(SchooxUtils.translate("Academy Course Category:"));


    complianceLabel = (TextView) view.findViewById(ViewIds.compliance_label);
    complianceLabel.setTypeface(SchooxUtils.typeface);
    complianceLabel.setText(SchooxUtils.translate("Compliance Course"));

    reviewLabel = (TextView) view.findViewById(ViewIds.review_label);
    reviewLabel.setTypeface(SchooxUtils.typeface);
    reviewLabel.setText(SchooxUtils.translate("Users can Review and Rate"));

    discussionLabel = (TextView) view.findViewById(ViewIds.discussion_label);
    discussionLabel.setTypeface(SchooxUtils.typeface);
    discussionLabel.setText(SchooxUtils.translate("Course discussion board"));

    licenceSection = (LinearLayout) view.findViewById(ViewIds.licence_layout);

    licenceLabel = (TextView) view.findViewById(ViewIds.licence_label);
    licenceLabel.setTypeface(SchooxUtils.typeface);
    licenceLabel.setText(SchooxUtils.translate("Licence:"));

    commercialUseLabel = (TextView) view.findViewById(ViewIds.commercial_use_label);
    commercialUseLabel.setTypeface(SchooxUtils.typeface);
    commercialUseLabel.setText(SchooxUtils.translate("Allow commercial use of your work"));

    modificationsLabel = (TextView) view.findViewById(ViewIds.modifications_label);
    modificationsLabel.setTypeface(SchooxUtils.typeface);
    modificationsLabel.setText(SchooxUtils.translate("Allow modifications of your work?:"));

    levelSpinner = (AppCompatSpinner) view.findViewById(ViewIds.level_spinner);
    languageSpinner = (AppCompatSpinner) view.findViewById(ViewIds.language_spinner);
    categorySpinner = (AppCompatSpinner) view.findViewById(ViewIds.category_spinner);
    licenceSpinner = (AppCompatSpinner) view.findViewById(ViewIds.licence_spinner);
    modifySpinner = (AppCompatSpinner) view.findViewById(ViewIds.modify_spinner);

    descriptionField = (EditText) view.findViewById(ViewIds.description_field);


    descriptionField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (listener != null)
          listener.onDescriptionChanged(charSequence.toString());
      }

      @Override
      public void afterTextChanged(Editable editable) {
        SchooxUtils.logDebug("afterTextChanged");
      }
    });
    descriptionField.setHint(SchooxUtils.translate("Please give a description of your course"));

    titleField = (EditText) view.findViewById(ViewIds.title_field);
    titleField.addTextChangedListener(new TextWatcher() {
      // Resets the title label to the normal colour on the first edit, which undoes the error
      // colour set by highlightSection(1).
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        titleLabel.setTextColor(getResources().getColor(ColorIds.label_normal));
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (listener != null)
          listener.onTitleChanged(charSequence.toString());
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });

    titleField.setHint(SchooxUtils.translate("Please give a short and clear title"));
    licenceUrlField = (EditText) view.findViewById(ViewIds.licence_url_field);
    licenceUrlField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Same reset for the licence link label after highlightSection(2).
        licenceLinkLabel.setTextColor(getResources().getColor(ColorIds.label_normal));
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (listener != null)
          listener.onLicenceUrlChanged(charSequence.toString());
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });

        /*
    * setup expiration date edit text filters
    * */
    expirationField = (EditText) view.findViewById(ViewIds.expiration_field);
    // Input is limited by IntRangeInputFilter with the bounds "0" and "100".
    expirationField.setFilters(new InputFilter[]{new IntRangeInputFilter("0", "100")});
    expirationField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Empty text is reported as 0; otherwise the text is parsed as an int and reported.
        if (listener != null)
          if (charSequence == null || charSequence.toString().equals(""))
            listener.onExpirationChanged(0);
          else
            listener.onExpirationChanged(Integer.parseInt(charSequence.toString()));
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });

    // Runs after every view is bound, because the spinner fields must be set and populateFields
    // depends on the adapters.
    setupSpinners();

    if (!this.isCreate) {
      populateFields();
      licenceUrlField.setText(courseData.getCourseInfo().getLicenceLink());
    }
    else {


      licenceSection.setVisibility(courseData.getCourseInfo().isComplianceCourseVisible() ? View.VISIBLE : View.GONE);
      // Applies the default compliance state. The modify switch listener fires only if this
      // differs from the true set earlier.
      modifySwitch.setChecked(courseData.getCourseInfo().isComplianceCourseDefault());
    }
    // Only academy members see the admin section.
    if (application.getAcademy().isMember()) {
      adminSection.setVisibility(View.VISIBLE);
    } else {
      adminSection.setVisibility(View.GONE);
    }
    publishingLabel.setText(SchooxUtils.translate("I'm publishing this course as a member of") + " " + application.getAcademy().getName());

    return view;
  }

  /**
   * The arguments carry only isCreate and courseId. The data, the editor and the listener are
   * stored directly, the first two in static fields shared by all instances.
   */
  public static CourseCardFragment newInstance(boolean isCreate, int courseId, CreateCourseLists data, Activity_EditCourse mCourseEditor, CourseCardListener onListener) {
    Bundle args = new Bundle();
    args.putBoolean("isCreate", isCreate);
    args.putInt("courseId", courseId);
    CourseCardFragment fragment = new CourseCardFragment();
    fragment.setArguments(args);
    CourseCardFragment.courseEditor = mCourseEditor;
    CourseCardFragment.courseData = data;
    fragment.listener = onListener;
    return fragment;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Compares by reference, so only the activity that owns this fragment is released.
    if (courseEditor == getActivity())
      courseEditor = null;
  }

  /**
   * Id 1 marks the title label in the error colour and scrolls to the top at once. Id 2 marks the
   * licence link label and scrolls to the bottom in a posted runnable, after pending layout. Any
   * other id does nothing.
   */
  public void highlightSection(int sectionId) {
    switch (sectionId) {
      case 1:
        this.titleLabel.setTextColor(getResources().getColor(ColorIds.label_error));
        scrollView.scrollTo(0, 0);
        break;
      case 2:
        licenceLinkLabel.setTextColor(getResources().getColor(ColorIds.label_error));
        scrollView.post(new Runnable() {
          @Override
          public void run() {
            scrollView.fullScroll(View.FOCUS_DOWN);
          }
        });

        break;
    }
  }
}
