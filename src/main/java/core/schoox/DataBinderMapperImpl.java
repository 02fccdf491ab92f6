/*
 * Resolves Android data binding for this module's layouts. getDataBinder turns an inflated layout
 * resource id into a small index through INTERNAL_LAYOUT_ID_LOOKUP, then uses the root view's tag
 * string to choose and build the binding class; screen-width variants of a layout get different
 * classes. getLayoutId goes the other way, from a root tag to the layout resource id, and
 * convertBrIdToString gives the name of a binding variable id; both read holder classes that are
 * filled on first use. Layouts this mapper does not know give null, and collectDependencies adds
 * the base adapters mapper as a further source.
 */
package core.schoox;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import core.schoox.binding.AcceptDeclineListBinding;
import core.schoox.binding.ActionItemBinding;
import core.schoox.binding.AddCreditBinding;
import core.schoox.binding.CertificatesBindingImpl;
import core.schoox.binding.DialogButtonsBindingImpl;
import core.schoox.binding.EventCardBinding;
import core.schoox.binding.FeedbackBinding;
import core.schoox.binding.GoalCardListBinding;
import core.schoox.binding.GoalDetailBinding;
import core.schoox.binding.GoalFormBinding;
import core.schoox.binding.ListItemTextBindingImpl;
import core.schoox.binding.MessageComposeBinding;
import core.schoox.binding.OnboardingCardBinding;
import core.schoox.binding.OnboardingDashboardBinding2;
import core.schoox.binding.OnboardingDetailBinding2;
import core.schoox.binding.OnboardingEmployeesBinding;
import core.schoox.binding.OnboardingEmployeesBindingImpl;
import core.schoox.binding.OnboardingFormBinding;
import core.schoox.binding.OnboardingFragmentBinding;
import core.schoox.binding.OnboardingHeaderBinding2;
import core.schoox.binding.OnboardingItemBinding2;
import core.schoox.binding.OnboardingItemBindingImpl;
import core.schoox.binding.OnboardingListBinding;
import core.schoox.binding.OnboardingRecyclerBinding;
import core.schoox.binding.OnboardingScheduleBinding;
import core.schoox.binding.OnboardingScheduleBindingImpl;
import core.schoox.binding.OnboardingStepBinding;
import core.schoox.binding.OnboardingSummaryBinding;
import core.schoox.binding.OnboardingTrainingBinding;
import core.schoox.binding.OpenCommunityConsentBindingImpl;
import core.schoox.binding.OverlayBinding;
import core.schoox.binding.PendingRequestItemBindingImpl;
import core.schoox.binding.PendingRequestsBindingImpl;
import core.schoox.binding.ProgressListBinding;
import core.schoox.binding.ProfileDetailBinding;
import core.schoox.binding.ProfileDetailBinding2;
import core.schoox.binding.ProgressScreenBinding;
import core.schoox.binding.RadioItemDetailBinding;
import core.schoox.binding.RecyclerLayoutBindingImpl;
import core.schoox.binding.ScaledImageCardBinding;
import core.schoox.binding.SettingsDetailBinding;
import core.schoox.binding.SettingsDetailBinding2;
import core.schoox.binding.SettingsIconClickBinding;
import core.schoox.binding.SettingsRowBinding;
import core.schoox.binding.SettingsRowBinding2;
import core.schoox.binding.TasksFragmentBinding;
import core.schoox.binding.TaskFormBinding;
import core.schoox.binding.VignetteResultsBinding;
import core.schoox.binding.VignetteResultsBinding2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each layout handled here appears in several places that must agree: an index constant, a put in
 * the static block, a switch case matching its tag, and its tag strings as keys of
 * InnerLayoutIdLookup. Adding a layout or a variant means editing all of them together.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  /**
   * Lists the other mappers to consult alongside this one. The list holds exactly one entry, the
   * data binding library's base adapters mapper, which is why its capacity is 1.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Index 1, activity_accept_decline_pending_requests; its tag builds an AcceptDeclineListBinding.
   */
  private static final int LAYOUT_ACTIVITYACCEPTDECLINEPENDINGREQUESTS = 1;

  /**
   * Index 2, activity_add_external_credits_certificates; its tag builds an AddCreditBinding.
   */
  private static final int LAYOUT_ACTIVITYADDEXTERNALCREDITSCERTIFICATES = 2;

  /**
   * Index 3, activity_app_rating_feedback; its tag builds a FeedbackBinding.
   */
  private static final int LAYOUT_ACTIVITYAPPRATINGFEEDBACK = 3;

  /**
   * Index 4, activity_chat_new_message; its tag builds a GoalFormBinding, whose class name does
   * not follow the layout name.
   */
  private static final int LAYOUT_ACTIVITYCHATNEWMESSAGE = 4;

  /**
   * Index 5, activity_create_task; its tag builds a TaskFormBinding.
   */
  private static final int LAYOUT_ACTIVITYCREATETASK = 5;

  /**
   * Index 6, activity_credits_pending_requests; its tag builds a PendingRequestsBindingImpl.
   */
  private static final int LAYOUT_ACTIVITYCREDITSPENDINGREQUESTS = 6;

  /**
   * Index 7, activity_my_on_boarding_profile; its tag builds an OnboardingDetailBinding2.
   */
  private static final int LAYOUT_ACTIVITYMYONBOARDINGPROFILE = 7;

  /**
   * Index 8, activity_new_settings; its tag builds a ProgressScreenBinding.
   */
  private static final int LAYOUT_ACTIVITYNEWSETTINGS = 8;

  /**
   * Index 9, activity_vignette; it has two accepted tags, default and sw720dp, with different
   * binding classes.
   */
  private static final int LAYOUT_ACTIVITYVIGNETTE = 9;

  /**
   * Index 10, cover_layout_2; its tag builds a RecyclerLayoutBindingImpl.
   */
  private static final int LAYOUT_COVERLAYOUT2 = 10;

  /**
   * Index 11, dialog_app_rating; its tag builds a DialogButtonsBindingImpl.
   */
  private static final int LAYOUT_DIALOGAPPRATING = 11;

  /**
   * Index 12, fragment_about_goal_card; its tag builds a GoalDetailBinding.
   */
  private static final int LAYOUT_FRAGMENTABOUTGOALCARD = 12;

  /**
   * Index 13, fragment_admin; its tag builds a ProgressListBinding.
   */
  private static final int LAYOUT_FRAGMENTADMIN = 13;

  /**
   * Index 14, fragment_chat_goal_card; its tag builds a GoalCardListBinding.
   */
  private static final int LAYOUT_FRAGMENTCHATGOALCARD = 14;

  /**
   * Index 15, fragment_event_contact_instructor; its tag builds a MessageComposeBinding.
   */
  private static final int LAYOUT_FRAGMENTEVENTCONTACTINSTRUCTOR = 15;

  /**
   * Index 16, fragment_my_onboarding; it has default and sw720dp tags with different binding
   * classes.
   */
  private static final int LAYOUT_FRAGMENTMYONBOARDING = 16;

  /**
   * Index 17, fragment_my_profile; its tag builds a CertificatesBindingImpl.
   */
  private static final int LAYOUT_FRAGMENTMYPROFILE = 17;

  /**
   * Index 18, fragment_on_boarding_dashboard; it has default and sw600dp tags with different
   * binding classes.
   */
  private static final int LAYOUT_FRAGMENTONBOARDINGDASHBOARD = 18;

  /**
   * Index 19, fragment_on_boarding_dashboard_employees_listing; its tag builds an
   * OnboardingStepBinding.
   */
  private static final int LAYOUT_FRAGMENTONBOARDINGDASHBOARDEMPLOYEESLISTING = 19;

  /**
   * Index 20, fragment_on_boarding_profile; it has default and sw600dp tags with different binding
   * classes.
   */
  private static final int LAYOUT_FRAGMENTONBOARDINGPROFILE = 20;

  /**
   * Index 21, fragment_tasks_goal_card; its tag builds a TasksFragmentBinding.
   */
  private static final int LAYOUT_FRAGMENTTASKSGOALCARD = 21;

  /**
   * Index 22, my_schoox_terms; its tag builds an OpenCommunityConsentBindingImpl.
   */
  private static final int LAYOUT_MYSCHOOXTERMS = 22;

  /**
   * Index 23, row_admin_item; its tag builds an ActionItemBinding.
   */
  private static final int LAYOUT_ROWADMINITEM = 23;

  /**
   * Index 24, row_admin_section; its tag builds a ScaledImageCardBinding.
   */
  private static final int LAYOUT_ROWADMINSECTION = 24;

  /**
   * Index 25, row_credits_pending_requests; its tag builds a ProfileDetailBinding.
   */
  private static final int LAYOUT_ROWCREDITSPENDINGREQUESTS = 25;

  /**
   * Index 26, row_employee_type; its tag builds an OverlayBinding.
   */
  private static final int LAYOUT_ROWEMPLOYEETYPE = 26;

  /**
   * Index 27, row_event_contact_instructor; its tag builds an EventCardBinding.
   */
  private static final int LAYOUT_ROWEVENTCONTACTINSTRUCTOR = 27;

  /**
   * Index 28, row_obd_activity; its tag builds an OnboardingListBinding.
   */
  private static final int LAYOUT_ROWOBDACTIVITY = 28;

  /**
   * Index 29, row_obd_activity_header; its tag builds an OnboardingItemBindingImpl.
   */
  private static final int LAYOUT_ROWOBDACTIVITYHEADER = 29;

  /**
   * Index 30, row_obd_activity_sticky_header; its tag builds an OnboardingItemBinding2.
   */
  private static final int LAYOUT_ROWOBDACTIVITYSTICKYHEADER = 30;

  /**
   * Index 31, row_obd_activity_time_units; its tag builds an OnboardingCardBinding.
   */
  private static final int LAYOUT_ROWOBDACTIVITYTIMEUNITS = 31;

  /**
   * Index 32, row_obd_parent_activity; it has default and sw600dp tags with different binding
   * classes.
   */
  private static final int LAYOUT_ROWOBDPARENTACTIVITY = 32;

  /**
   * Index 33, row_obd_profile; its tag builds an OnboardingEmployeesBindingImpl.
   */
  private static final int LAYOUT_ROWOBDPROFILE = 33;

  /**
   * Index 34, row_pending_requests_with_actions; its tag builds a PendingRequestItemBindingImpl.
   */
  private static final int LAYOUT_ROWPENDINGREQUESTSWITHACTIONS = 34;

  /**
   * Index 35, row_profile_credits; its tag builds a ProfileDetailBinding2.
   */
  private static final int LAYOUT_ROWPROFILECREDITS = 35;

  /**
   * Index 36, row_settings_choice; its tag builds a SettingsRowBinding2.
   */
  private static final int LAYOUT_ROWSETTINGSCHOICE = 36;

  /**
   * Index 37, row_settings_info; its tag builds a SettingsDetailBinding.
   */
  private static final int LAYOUT_ROWSETTINGSINFO = 37;

  /**
   * Index 38, row_settings_new_page; its tag builds a SettingsIconClickBinding.
   */
  private static final int LAYOUT_ROWSETTINGSNEWPAGE = 38;

  /**
   * Index 39, row_settings_new_switch; its tag builds a SettingsRowBinding.
   */
  private static final int LAYOUT_ROWSETTINGSNEWSWITCH = 39;

  /**
   * Index 40, row_settings_section; its tag builds a SettingsDetailBinding2.
   */
  private static final int LAYOUT_ROWSETTINGSSECTION = 40;

  /**
   * Index 41, row_vignette_question_answer; its tag builds a RadioItemDetailBinding.
   */
  private static final int LAYOUT_ROWVIGNETTEQUESTIONANSWER = 41;

  /**
   * Index 42, row_vignette_section_answer; its tag builds a ListItemTextBindingImpl.
   */
  private static final int LAYOUT_ROWVIGNETTESECTIONANSWER = 42;

  /**
   * Index 43, row_vignette_section_question; its tag builds an OnboardingTrainingBinding.
   */
  private static final int LAYOUT_ROWVIGNETTESECTIONQUESTION = 43;

  /**
   * Index 44, the last one, row_vignette_section_title; its tag builds an
   * OnboardingHeaderBinding2.
   */
  private static final int LAYOUT_ROWVIGNETTESECTIONTITLE = 44;

  /**
   * Maps R.layout ids to the indexes 1 to 44, and its capacity of 44 equals the number of puts.
   * SparseIntArray.get answers 0 for a missing key, which is why no index uses 0 and getDataBinder
   * tests for a value above 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(44);

  static {
    // Each layout is put once, even when it has qualified variants, because a variant is told
    // apart later by its tag and not by its resource id.
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.activity_accept_decline_pending_requests, LAYOUT_ACTIVITYACCEPTDECLINEPENDINGREQUESTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.activity_add_external_credits_certificates, LAYOUT_ACTIVITYADDEXTERNALCREDITSCERTIFICATES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.activity_app_rating_feedback, LAYOUT_ACTIVITYAPPRATINGFEEDBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.activity_chat_new_message, LAYOUT_ACTIVITYCHATNEWMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.activity_create_task, LAYOUT_ACTIVITYCREATETASK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.activity_credits_pending_requests, LAYOUT_ACTIVITYCREDITSPENDINGREQUESTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.activity_my_on_boarding_profile, LAYOUT_ACTIVITYMYONBOARDINGPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.activity_new_settings, LAYOUT_ACTIVITYNEWSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.activity_vignette, LAYOUT_ACTIVITYVIGNETTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.cover_layout_2, LAYOUT_COVERLAYOUT2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.dialog_app_rating, LAYOUT_DIALOGAPPRATING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.fragment_about_goal_card, LAYOUT_FRAGMENTABOUTGOALCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.fragment_admin, LAYOUT_FRAGMENTADMIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.fragment_chat_goal_card, LAYOUT_FRAGMENTCHATGOALCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.fragment_event_contact_instructor, LAYOUT_FRAGMENTEVENTCONTACTINSTRUCTOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.fragment_my_onboarding, LAYOUT_FRAGMENTMYONBOARDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.fragment_my_profile, LAYOUT_FRAGMENTMYPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.fragment_on_boarding_dashboard, LAYOUT_FRAGMENTONBOARDINGDASHBOARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.fragment_on_boarding_dashboard_employees_listing, LAYOUT_FRAGMENTONBOARDINGDASHBOARDEMPLOYEESLISTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.fragment_on_boarding_profile, LAYOUT_FRAGMENTONBOARDINGPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.fragment_tasks_goal_card, LAYOUT_FRAGMENTTASKSGOALCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.my_schoox_terms, LAYOUT_MYSCHOOXTERMS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_admin_item, LAYOUT_ROWADMINITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_admin_section, LAYOUT_ROWADMINSECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_credits_pending_requests, LAYOUT_ROWCREDITSPENDINGREQUESTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_employee_type, LAYOUT_ROWEMPLOYEETYPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_event_contact_instructor, LAYOUT_ROWEVENTCONTACTINSTRUCTOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_obd_activity, LAYOUT_ROWOBDACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_obd_activity_header, LAYOUT_ROWOBDACTIVITYHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_obd_activity_sticky_header, LAYOUT_ROWOBDACTIVITYSTICKYHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_obd_activity_time_units, LAYOUT_ROWOBDACTIVITYTIMEUNITS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_obd_parent_activity, LAYOUT_ROWOBDPARENTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_obd_profile, LAYOUT_ROWOBDPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_pending_requests_with_actions, LAYOUT_ROWPENDINGREQUESTSWITHACTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_profile_credits, LAYOUT_ROWPROFILECREDITS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_settings_choice, LAYOUT_ROWSETTINGSCHOICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_settings_info, LAYOUT_ROWSETTINGSINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_settings_new_page, LAYOUT_ROWSETTINGSNEWPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_settings_new_switch, LAYOUT_ROWSETTINGSNEWSWITCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_settings_section, LAYOUT_ROWSETTINGSSECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_vignette_question_answer, LAYOUT_ROWVIGNETTEQUESTIONANSWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_vignette_section_answer, LAYOUT_ROWVIGNETTESECTIONANSWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_vignette_section_question, LAYOUT_ROWVIGNETTESECTIONQUESTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(core.schoox.R.layout.row_vignette_section_title, LAYOUT_ROWVIGNETTESECTIONTITLE);
  }

  /**
   * Builds the binding for one inflated root view. Example: layoutId R.layout.row_settings_info
   * gives index 37, and the tag "layout/row_settings_info_0" then yields a SettingsDetailBinding;
   * the same layout with any other tag throws IllegalArgumentException, and the message includes
   * the tag it received.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id that was never put here reads as 0, so the whole tag check is skipped and the
    // method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout must already have its root tag set when this runs; a null tag throws
      // RuntimeException instead of falling through to null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case compares the tag by exact string equality, so it must match character for
      // character, including the layout- qualifier prefix and the trailing _0.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYACCEPTDECLINEPENDINGREQUESTS: {
          if("layout/activity_accept_decline_pending_requests_0".equals(tag)) {
            return new AcceptDeclineListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_accept_decline_pending_requests is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYADDEXTERNALCREDITSCERTIFICATES: {
          if("layout/activity_add_external_credits_certificates_0".equals(tag)) {
            return new AddCreditBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_add_external_credits_certificates is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAPPRATINGFEEDBACK: {
          if("layout/activity_app_rating_feedback_0".equals(tag)) {
            return new FeedbackBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_app_rating_feedback is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHATNEWMESSAGE: {
          if("layout/activity_chat_new_message_0".equals(tag)) {
            return new GoalFormBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_chat_new_message is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCREATETASK: {
          if("layout/activity_create_task_0".equals(tag)) {
            return new TaskFormBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_create_task is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCREDITSPENDINGREQUESTS: {
          if("layout/activity_credits_pending_requests_0".equals(tag)) {
            return new PendingRequestsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_credits_pending_requests is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMYONBOARDINGPROFILE: {
          if("layout/activity_my_on_boarding_profile_0".equals(tag)) {
            return new OnboardingDetailBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_my_on_boarding_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNEWSETTINGS: {
          if("layout/activity_new_settings_0".equals(tag)) {
            return new ProgressScreenBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_new_settings is invalid. Received: " + tag);
        }
        // Two tags are accepted here: the sw720dp one builds VignetteResultsBinding2 and the
        // default one builds VignetteResultsBinding. The order of the two checks does not change
        // the result, since both are exact matches.
        case  LAYOUT_ACTIVITYVIGNETTE: {
          if("layout-sw720dp/activity_vignette_0".equals(tag)) {
            return new VignetteResultsBinding2(component, view);
          }
          if("layout/activity_vignette_0".equals(tag)) {
            return new VignetteResultsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_vignette is invalid. Received: " + tag);
        }
        case  LAYOUT_COVERLAYOUT2: {
          if("layout/cover_layout_2_0".equals(tag)) {
            return new RecyclerLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cover_layout_2 is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGAPPRATING: {
          if("layout/dialog_app_rating_0".equals(tag)) {
            return new DialogButtonsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_app_rating is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTABOUTGOALCARD: {
          if("layout/fragment_about_goal_card_0".equals(tag)) {
            return new GoalDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_about_goal_card is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTADMIN: {
          if("layout/fragment_admin_0".equals(tag)) {
            return new ProgressListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_admin is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCHATGOALCARD: {
          if("layout/fragment_chat_goal_card_0".equals(tag)) {
            return new GoalCardListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_chat_goal_card is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEVENTCONTACTINSTRUCTOR: {
          if("layout/fragment_event_contact_instructor_0".equals(tag)) {
            return new MessageComposeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_event_contact_instructor is invalid. Received: " + tag);
        }
        // The default tag builds OnboardingFormBinding, while the sw720dp tag builds
        // OnboardingFragmentBinding; a tag with any other qualifier is rejected.
        case  LAYOUT_FRAGMENTMYONBOARDING: {
          if("layout/fragment_my_onboarding_0".equals(tag)) {
            return new OnboardingFormBinding(component, view);
          }
          if("layout-sw720dp/fragment_my_onboarding_0".equals(tag)) {
            return new OnboardingFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_my_onboarding is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMYPROFILE: {
          if("layout/fragment_my_profile_0".equals(tag)) {
            return new CertificatesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_my_profile is invalid. Received: " + tag);
        }
        // The default tag gives OnboardingSummaryBinding and the sw600dp tag gives
        // OnboardingDashboardBinding2.
        case  LAYOUT_FRAGMENTONBOARDINGDASHBOARD: {
          if("layout/fragment_on_boarding_dashboard_0".equals(tag)) {
            return new OnboardingSummaryBinding(component, view);
          }
          if("layout-sw600dp/fragment_on_boarding_dashboard_0".equals(tag)) {
            return new OnboardingDashboardBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_on_boarding_dashboard is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDINGDASHBOARDEMPLOYEESLISTING: {
          if("layout/fragment_on_boarding_dashboard_employees_listing_0".equals(tag)) {
            return new OnboardingStepBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_on_boarding_dashboard_employees_listing is invalid. Received: " + tag);
        }
        // The sw600dp tag maps to OnboardingScheduleBindingImpl and the default tag maps to
        // OnboardingScheduleBinding.
        case  LAYOUT_FRAGMENTONBOARDINGPROFILE: {
          if("layout-sw600dp/fragment_on_boarding_profile_0".equals(tag)) {
            return new OnboardingScheduleBindingImpl(component, view);
          }
          if("layout/fragment_on_boarding_profile_0".equals(tag)) {
            return new OnboardingScheduleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_on_boarding_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTASKSGOALCARD: {
          if("layout/fragment_tasks_goal_card_0".equals(tag)) {
            return new TasksFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tasks_goal_card is invalid. Received: " + tag);
        }
        case  LAYOUT_MYSCHOOXTERMS: {
          if("layout/my_schoox_terms_0".equals(tag)) {
            return new OpenCommunityConsentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for my_schoox_terms is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWADMINITEM: {
          if("layout/row_admin_item_0".equals(tag)) {
            return new ActionItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for row_admin_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWADMINSECTION: {
          if("layout/row_admin_section_0".equals(tag)) {
            return new ScaledImageCardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for row_admin_section is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWCREDITSPENDINGREQUESTS: {
          if("layout/row_credits_pending_requests_0".equals(tag)) {
            return new ProfileDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for row_credits_pending_requests is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWEMPLOYEETYPE: {
          if("layout/row_employee_type_0".equals(tag)) {
            return new OverlayBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for row_employee_type is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWEVENTCONTACTINSTRUCTOR: {
          if("layout/row_event_contact_instructor_0".equals(tag)) {
            return new EventCardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for row_event_contact_instructor is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWOBDACTIVITY: {
          if("layout/row_obd_activity_0".equals(tag)) {
            return new OnboardingListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for row_obd_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWOBDACTIVITYHEADER: {
          if("layout/row_obd_activity_header_0".equals(tag)) {
            return new OnboardingItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_obd_activity_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWOBDACTIVITYSTICKYHEADER: {
          if("layout/row_obd_activity_sticky_header_0".equals(tag)) {
            return new OnboardingItemBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for row_obd_activity_sticky_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWOBDACTIVITYTIMEUNITS: {
          if("layout/row_obd_activity_time_units_0".equals(tag)) {
            return new OnboardingCardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for row_obd_activity_time_units is invalid. Received: " + tag);
        }
        // The default tag builds OnboardingRecyclerBinding and the sw600dp tag builds
        // OnboardingEmployeesBinding, which is a different class from the
        // OnboardingEmployeesBindingImpl used for row_obd_profile.
        case  LAYOUT_ROWOBDPARENTACTIVITY: {
          if("layout/row_obd_parent_activity_0".equals(tag)) {
            return new OnboardingRecyclerBinding(component, view);
          }
          if("layout-sw600dp/row_obd_parent_activity_0".equals(tag)) {
            return new OnboardingEmployeesBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for row_obd_parent_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWOBDPROFILE: {
          if("layout/row_obd_profile_0".equals(tag)) {
            return new OnboardingEmployeesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_obd_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWPENDINGREQUESTSWITHACTIONS: {
          if("layout/row_pending_requests_with_actions_0".equals(tag)) {
            return new PendingRequestItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_pending_requests_with_actions is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWPROFILECREDITS: {
          if("layout/row_profile_credits_0".equals(tag)) {
            return new ProfileDetailBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for row_profile_credits is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWSETTINGSCHOICE: {
          if("layout/row_settings_choice_0".equals(tag)) {
            return new SettingsRowBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for row_settings_choice is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWSETTINGSINFO: {
          if("layout/row_settings_info_0".equals(tag)) {
            return new SettingsDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for row_settings_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWSETTINGSNEWPAGE: {
          if("layout/row_settings_new_page_0".equals(tag)) {
            return new SettingsIconClickBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for row_settings_new_page is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWSETTINGSNEWSWITCH: {
          if("layout/row_settings_new_switch_0".equals(tag)) {
            return new SettingsRowBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for row_settings_new_switch is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWSETTINGSSECTION: {
          if("layout/row_settings_section_0".equals(tag)) {
            return new SettingsDetailBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for row_settings_section is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWVIGNETTEQUESTIONANSWER: {
          if("layout/row_vignette_question_answer_0".equals(tag)) {
            return new RadioItemDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for row_vignette_question_answer is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWVIGNETTESECTIONANSWER: {
          if("layout/row_vignette_section_answer_0".equals(tag)) {
            return new ListItemTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_vignette_section_answer is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWVIGNETTESECTIONQUESTION: {
          if("layout/row_vignette_section_question_0".equals(tag)) {
            return new OnboardingTrainingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for row_vignette_section_question is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWVIGNETTESECTIONTITLE: {
          if("layout/row_vignette_section_title_0".equals(tag)) {
            return new OnboardingHeaderBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for row_vignette_section_title is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP, because every
    // registered index has a case that either returns or throws.
    return null;
  }

  /**
   * Variant for a layout inflated into several root views. For a registered layout it only
   * requires that the first view carries a tag, and in every case it answers null, so this mapper
   * builds no binding through this path.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array answers null before any lookup, which also keeps views[0] from being
    // read past the end.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the other views in the array are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Gives the layout id for a root tag such as "layout/row_settings_info_0"; 0 for a tag that
   * names none of this module's layouts.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag answers 0 at once, the same result as a tag that is not in the table.
    if (tag == null) {
      return 0;
    }
    // The map gives null for a missing key, and that null becomes 0 instead of being unboxed.
    // Example: "layout-sw600dp/row_obd_parent_activity_0" and "layout/row_obd_parent_activity_0"
    // both give R.layout.row_obd_parent_activity.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Gives the name of a binding variable id (the members of BR and BindingIds share one
   * numbering; BindingIds.all is the same id as _all, the one every LiveData change reports).
   */
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for an id with no put in InnerBrLookup, so callers receive null
    // for an unknown id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Holder for the variable names. Its static block runs on first access, so the table is filled
   * only when convertBrIdToString is first called, and its capacity of 18 equals the number of
   * puts.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(18);

    static {
      // Keys come from both BR and BindingIds; if two of these constants held the same number, the
      // later put would replace the earlier name.
      sKeys.put(BindingIds._all, "_all");
      sKeys.put(BindingIds.completed, "completed");
      sKeys.put(BR.completedCount, "completedCount");
      sKeys.put(BindingIds.currentIndex, "currentIndex");
      sKeys.put(BindingIds.event, "event");
      sKeys.put(BindingIds.item, "item");
      sKeys.put(BindingIds.listener, "listener");
      sKeys.put(BR.pendingCount, "pendingCount");
      sKeys.put(BindingIds.profile, "profile");
      sKeys.put(BindingIds.rating, "rating");
      sKeys.put(BR.rowState, "rowState");
      sKeys.put(BindingIds.settings, "settings");
      sKeys.put(BR.showEmpty, "showEmpty");
      sKeys.put(BindingIds.statistics, "statistics");
      sKeys.put(BR.statsViewModel, "statsViewModel");
      sKeys.put(BindingIds.totalCount, "totalCount");
      sKeys.put(BindingIds.viewModel, "viewModel");
      sKeys.put(BindingIds.vignette, "vignette");
    }
  }

  /**
   * Holder mapping root tag strings to layout resource ids, filled on the first call to
   * getLayoutId. It holds 49 entries, one for each of the 44 layouts plus five qualified variants,
   * and its initial capacity is that count.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(49);

    static {
      sKeys.put("layout/activity_accept_decline_pending_requests_0", core.schoox.R.layout.activity_accept_decline_pending_requests);
      sKeys.put("layout/activity_add_external_credits_certificates_0", core.schoox.R.layout.activity_add_external_credits_certificates);
      sKeys.put("layout/activity_app_rating_feedback_0", core.schoox.R.layout.activity_app_rating_feedback);
      sKeys.put("layout/activity_chat_new_message_0", core.schoox.R.layout.activity_chat_new_message);
      sKeys.put("layout/activity_create_task_0", core.schoox.R.layout.activity_create_task);
      sKeys.put("layout/activity_credits_pending_requests_0", core.schoox.R.layout.activity_credits_pending_requests);
      sKeys.put("layout/activity_my_on_boarding_profile_0", core.schoox.R.layout.activity_my_on_boarding_profile);
      sKeys.put("layout/activity_new_settings_0", core.schoox.R.layout.activity_new_settings);
      // A qualified tag like this one maps to the same resource id as the default tag on the next
      // line, so getLayoutId cannot tell variants apart; only getDataBinder does, by comparing the
      // tag.
      sKeys.put("layout-sw720dp/activity_vignette_0", core.schoox.R.layout.activity_vignette);
      sKeys.put("layout/activity_vignette_0", core.schoox.R.layout.activity_vignette);
      sKeys.put("layout/cover_layout_2_0", core.schoox.R.layout.cover_layout_2);
      sKeys.put("layout/dialog_app_rating_0", core.schoox.R.layout.dialog_app_rating);
      sKeys.put("layout/fragment_about_goal_card_0", core.schoox.R.layout.fragment_about_goal_card);
      sKeys.put("layout/fragment_admin_0", core.schoox.R.layout.fragment_admin);
      sKeys.put("layout/fragment_chat_goal_card_0", core.schoox.R.layout.fragment_chat_goal_card);
      sKeys.put("layout/fragment_event_contact_instructor_0", core.schoox.R.layout.fragment_event_contact_instructor);
      sKeys.put("layout/fragment_my_onboarding_0", core.schoox.R.layout.fragment_my_onboarding);
      sKeys.put("layout-sw720dp/fragment_my_onboarding_0", core.schoox.R.layout.fragment_my_onboarding);
      sKeys.put("layout/fragment_my_profile_0", core.schoox.R.layout.fragment_my_profile);
      sKeys.put("layout/fragment_on_boarding_dashboard_0", core.schoox.R.layout.fragment_on_boarding_dashboard);
      sKeys.put("layout-sw600dp/fragment_on_boarding_dashboard_0", core.schoox.R.layout.fragment_on_boarding_dashboard);
      sKeys.put("layout/fragment_on_boarding_dashboard_employees_listing_0", core.schoox.R.layout.fragment_on_boarding_dashboard_employees_listing);
      sKeys.put("layout-sw600dp/fragment_on_boarding_profile_0", core.schoox.R.layout.fragment_on_boarding_profile);
      sKeys.put("layout/fragment_on_boarding_profile_0", core.schoox.R.layout.fragment_on_boarding_profile);
      sKeys.put("layout/fragment_tasks_goal_card_0", core.schoox.R.layout.fragment_tasks_goal_card);
      sKeys.put("layout/my_schoox_terms_0", core.schoox.R.layout.my_schoox_terms);
      sKeys.put("layout/row_admin_item_0", core.schoox.R.layout.row_admin_item);
      sKeys.put("layout/row_admin_section_0", core.schoox.R.layout.row_admin_section);
      sKeys.put("layout/row_credits_pending_requests_0", core.schoox.R.layout.row_credits_pending_requests);
      sKeys.put("layout/row_employee_type_0", core.schoox.R.layout.row_employee_type);
      sKeys.put("layout/row_event_contact_instructor_0", core.schoox.R.layout.row_event_contact_instructor);
      sKeys.put("layout/row_obd_activity_0", core.schoox.R.layout.row_obd_activity);
      sKeys.put("layout/row_obd_activity_header_0", core.schoox.R.layout.row_obd_activity_header);
      sKeys.put("layout/row_obd_activity_sticky_header_0", core.schoox.R.layout.row_obd_activity_sticky_header);
      sKeys.put("layout/row_obd_activity_time_units_0", core.schoox.R.layout.row_obd_activity_time_units);
      sKeys.put("layout/row_obd_parent_activity_0", core.schoox.R.layout.row_obd_parent_activity);
      sKeys.put("layout-sw600dp/row_obd_parent_activity_0", core.schoox.R.layout.row_obd_parent_activity);
      sKeys.put("layout/row_obd_profile_0", core.schoox.R.layout.row_obd_profile);
      sKeys.put("layout/row_pending_requests_with_actions_0", core.schoox.R.layout.row_pending_requests_with_actions);
      sKeys.put("layout/row_profile_credits_0", core.schoox.R.layout.row_profile_credits);
      sKeys.put("layout/row_settings_choice_0", core.schoox.R.layout.row_settings_choice);
      sKeys.put("layout/row_settings_info_0", core.schoox.R.layout.row_settings_info);
      sKeys.put("layout/row_settings_new_page_0", core.schoox.R.layout.row_settings_new_page);
      sKeys.put("layout/row_settings_new_switch_0", core.schoox.R.layout.row_settings_new_switch);
      sKeys.put("layout/row_settings_section_0", core.schoox.R.layout.row_settings_section);
      sKeys.put("layout/row_vignette_question_answer_0", core.schoox.R.layout.row_vignette_question_answer);
      sKeys.put("layout/row_vignette_section_answer_0", core.schoox.R.layout.row_vignette_section_answer);
      sKeys.put("layout/row_vignette_section_question_0", core.schoox.R.layout.row_vignette_section_question);
      sKeys.put("layout/row_vignette_section_title_0", core.schoox.R.layout.row_vignette_section_title);
    }
  }
}
