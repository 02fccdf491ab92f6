/*
 * Binds a certificates screen layout to a certificate view model. It maps the inflated view tree
 * into typed view references, keeps one LiveData observer on the model's loading flag, and on each
 * rebind writes fixed translated labels and sets visibility. Setters and the LiveData callback
 * only set bits in mDirtyFlags and request a rebind. executeBindings later copies and clears those
 * bits under the instance lock and reapplies only the parts they cover. Bit 0x4 comes from
 * invalidateAll and is the only trigger for the fixed labels; any of the three bits re-reads the
 * loading value and updates the loading bar, header and actions layout together.
 */
package core.schoox.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import core.schoox.BindingIds;
import core.schoox.ViewIds;

public class CertificatesBindingImpl extends CertificateDetailBindingBase {
  /**
   * The layout has no included sub-layouts, so mapBindings receives null for them.
   */
  @Nullable
  
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Views found by id go to binding slots 21 to 48, and slots 0 to 20 are filled from the
    // layout's binding tags, which is why mapBindings is asked for 49 slots.
    sViewsWithIds.put(ViewIds.headerImage, 21);
    sViewsWithIds.put(ViewIds.headerTitle, 22);
    sViewsWithIds.put(ViewIds.courseSection, 23);
    sViewsWithIds.put(ViewIds.courseSectionHeader, 24);
    sViewsWithIds.put(ViewIds.courseSectionIcon, 25);
    sViewsWithIds.put(ViewIds.courseList, 26);
    sViewsWithIds.put(ViewIds.courseDivider, 27);
    sViewsWithIds.put(ViewIds.curriculaSection, 28);
    sViewsWithIds.put(ViewIds.curriculaSectionHeader, 29);
    sViewsWithIds.put(ViewIds.curriculaSectionIcon, 30);
    sViewsWithIds.put(ViewIds.curriculaList, 31);
    sViewsWithIds.put(ViewIds.curriculaDivider, 32);
    sViewsWithIds.put(ViewIds.eventSection, 33);
    sViewsWithIds.put(ViewIds.eventSectionHeader, 34);
    sViewsWithIds.put(ViewIds.eventSectionIcon, 35);
    sViewsWithIds.put(ViewIds.eventList, 36);
    sViewsWithIds.put(ViewIds.eventDivider, 37);
    sViewsWithIds.put(ViewIds.externalSection, 38);
    sViewsWithIds.put(ViewIds.externalSectionHeader, 39);
    sViewsWithIds.put(ViewIds.externalSectionIcon, 40);
    sViewsWithIds.put(ViewIds.externalList, 41);
    sViewsWithIds.put(ViewIds.externalListContainer, 42);
    sViewsWithIds.put(ViewIds.externalDivider, 43);
    sViewsWithIds.put(ViewIds.externalCourseSection, 44);
    sViewsWithIds.put(ViewIds.externalCourseSectionHeader, 45);
    sViewsWithIds.put(ViewIds.externalCourseSectionIcon, 46);
    sViewsWithIds.put(ViewIds.externalCourseList, 47);
    sViewsWithIds.put(ViewIds.externalCourseDivider, 48);
  }
  /**
   * This is the only view this class reads that the base class does not hold; it comes from slot
   * 2.
   */
  @NonNull
  private final RelativeLayout headerContainer;

  public CertificatesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the root once and returns the 49-slot array that the private constructor
    // casts into typed view fields.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 49, sIncludes, sViewsWithIds));
  }
  private CertificatesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 is the count of observed local fields; slot 0 is the loading LiveData registered in
    // executeBindings.
    super(bindingComponent, root, 1
      , (android.widget.Button) bindings[14]
      , (android.view.View) bindings[27]
      , (android.view.View) bindings[32]
      , (android.view.View) bindings[43]
      , (android.view.View) bindings[48]
      , (android.view.View) bindings[37]
      , (android.widget.Button) bindings[5]
      , (android.widget.Button) bindings[8]
      , (android.widget.Button) bindings[11]
      , (android.widget.Button) bindings[15]
      , (android.widget.Button) bindings[18]
      , (androidx.recyclerview.widget.RecyclerView) bindings[26]
      , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
      , (androidx.recyclerview.widget.RecyclerView) bindings[31]
      , (android.widget.Button) bindings[19]
      , (androidx.recyclerview.widget.RecyclerView) bindings[36]
      , (androidx.recyclerview.widget.RecyclerView) bindings[41]
      , (androidx.recyclerview.widget.RecyclerView) bindings[47]
      , (android.widget.ImageView) bindings[25]
      , (android.widget.ImageView) bindings[40]
      , (android.widget.ImageView) bindings[46]
      , (android.widget.ImageView) bindings[30]
      , (android.widget.ImageView) bindings[35]
      , (android.widget.ProgressBar) bindings[20]
      , (android.widget.FrameLayout) bindings[42]
      , (android.widget.RelativeLayout) bindings[23]
      , (android.widget.RelativeLayout) bindings[28]
      , (android.widget.RelativeLayout) bindings[33]
      , (android.widget.RelativeLayout) bindings[38]
      , (android.widget.RelativeLayout) bindings[44]
      , (android.widget.RelativeLayout) bindings[24]
      , (android.widget.RelativeLayout) bindings[29]
      , (android.widget.RelativeLayout) bindings[34]
      , (android.widget.RelativeLayout) bindings[39]
      , (android.widget.RelativeLayout) bindings[45]
      , (android.widget.TextView) bindings[3]
      , (android.widget.TextView) bindings[6]
      , (android.widget.TextView) bindings[9]
      , (android.widget.TextView) bindings[12]
      , (android.widget.TextView) bindings[16]
      , (android.widget.TextView) bindings[4]
      , (android.widget.TextView) bindings[13]
      , (android.widget.TextView) bindings[17]
      , (android.widget.TextView) bindings[7]
      , (android.widget.TextView) bindings[10]
      , (android.widget.LinearLayout) bindings[1]
      , (android.widget.TextView) bindings[22]
      , (core.schoox.utils.RoundedImageView12) bindings[21]
      );
    // These views were located through their layout tags; the tags are cleared once the references
    // are held.
    this.backButton.setTag(null);
    this.primaryButton.setTag(null);
    this.secondaryButton.setTag(null);
    this.tertiaryButton.setTag(null);
    this.extraButtonOne.setTag(null);
    this.extraButtonTwo.setTag(null);
    this.listView.setTag(null);
    this.submitButton.setTag(null);
    this.loadingBar.setTag(null);
    // Assigned only after super() returns, because this final field belongs to this class and not
    // to the base.
    this.headerContainer = (android.widget.RelativeLayout) bindings[2];
    this.headerContainer.setTag(null);
    this.titleText.setTag(null);
    this.subtitleText.setTag(null);
    this.dateText.setTag(null);
    this.nameText.setTag(null);
    this.statusText.setTag(null);
    this.countText.setTag(null);
    this.scoreText.setTag(null);
    this.typeText.setTag(null);
    this.descriptionText.setTag(null);
    this.linkText.setTag(null);
    this.actionsLayout.setTag(null);
    // The root is tagged before invalidateAll so the binding can be looked up from its view;
    // invalidateAll then schedules the first full bind with bit 0x4.
    setRootTag(root);
    invalidateAll();
  }

  /**
   * The flags are replaced with 0x4 rather than ORed, because a full bind covers every other bit;
   * requestRebind then schedules executeBindings.
   */
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Routes a variable id to its typed setter and returns false for ids this layout does not
   * declare; a value of the wrong type fails in the cast with ClassCastException.
   */
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (BindingIds.viewModel == variableId) {
      setCertificateModel((core.schoox.my_certificates.CertificateViewModel) variable);
    }
    else if (BindingIds.listener == variableId) {
      setListener((core.schoox.my_certificates.CertificatesFragment) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * No expression reads the listener, so it is only stored.
   */
  @Override
  public void setListener(@Nullable core.schoox.my_certificates.CertificatesFragment Listener) {
    this.mListener = Listener;
  }

  @Override
  public void setCertificateModel(@Nullable core.schoox.my_certificates.CertificateViewModel CertificateModel) {
    this.certificateModel = CertificateModel;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BindingIds.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeLoadingStatus((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }
  /**
   * Only a change reported with BindingIds.all marks bit 0x1 and returns true; other field ids
   * return false and leave the flags unchanged.
   */
  private boolean onChangeLoadingStatus(androidx.lifecycle.MutableLiveData<java.lang.Boolean> CertificateModelLoading, int fieldId) {
    if (fieldId == BindingIds.all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // The flags are copied and zeroed under the lock, so a change that arrives during the bind
    // sets a fresh bit for the next pass instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.Boolean certificateModelLoadingGetValue = null;
    boolean viewVisibleSameAsViewGoneViewVisibleIntViewGone = false;
    core.schoox.my_certificates.CertificateViewModel certificateModel = this.certificateModel;

    // The 0x7 mask covers all three bits: a new model, a new loading value and a full invalidate
    // all require reading the loading LiveData again.
    if ((dirtyFlags & 0x7L) != 0) {



    LiveData<java.lang.Boolean> certificateModelLoading = null;
        // With a null model the LiveData stays null and slot 0 is registered against null.
        if (certificateModel != null) {
          // read certificateModel.loading
          certificateModelLoading = certificateModel.getLoading();
        }
        updateLiveDataRegistration(0, certificateModelLoading);


        // Without a LiveData, or before it has a value, the Boolean stays null; safeUnbox below
        // turns null into false, so the negation becomes true.
        if (certificateModelLoading != null) {
          // read certificateModel.loading.getValue()
          certificateModelLoadingGetValue = certificateModelLoading.getValue();
        }

        // read !(certificateModel.loading.getValue())
        viewVisibleSameAsViewGoneViewVisibleIntViewGone = !ViewDataBinding.safeUnbox(certificateModelLoadingGetValue);
    }
    // The fixed labels are written only on a full invalidate, so a model or loading change never
    // rewrites them.
    if ((dirtyFlags & 0x4L) != 0) {

      core.schoox.utils.ViewHelper.setTranslatedText(this.backButton, "Add Certificate");
      core.schoox.utils.ViewHelper.setTranslatedText(this.primaryButton, "View More");
      core.schoox.utils.ViewHelper.setTranslatedText(this.secondaryButton, "View More");
      core.schoox.utils.ViewHelper.setTranslatedText(this.tertiaryButton, "View More");
      core.schoox.utils.ViewHelper.setTranslatedText(this.extraButtonOne, "View More");
      core.schoox.utils.ViewHelper.setTranslatedText(this.extraButtonTwo, "View More");
      core.schoox.utils.ViewHelper.setButtonText(this.submitButton, "No Certificates available");
      core.schoox.utils.ViewHelper.setTranslatedText(this.titleText, "Course Certifications");
      core.schoox.utils.ViewHelper.setTranslatedText(this.subtitleText, "Curricula Certifications");
      core.schoox.utils.ViewHelper.setTranslatedText(this.dateText, "Event Certifications");
      core.schoox.utils.ViewHelper.setTranslatedText(this.nameText, "External Certifications");
      core.schoox.utils.ViewHelper.setTranslatedText(this.statusText, "External Course Certifications");
      core.schoox.utils.ViewHelper.setTranslatedText(this.countText, "No Certifications to show");
      core.schoox.utils.ViewHelper.setTranslatedText(this.scoreText, "No Certifications to show");
      core.schoox.utils.ViewHelper.setTranslatedText(this.typeText, "No Certifications to show");
      core.schoox.utils.ViewHelper.setTranslatedText(this.descriptionText, "No Certifications to show");
      core.schoox.utils.ViewHelper.setTranslatedText(this.linkText, "No Certifications to show");
    }
    // The loading bar receives the raw Boolean, which can be null, while header and actions
    // receive its negation: loading = true passes true to the bar and false to both layouts, and
    // loading = false does the reverse.
    if ((dirtyFlags & 0x7L) != 0) {

      core.schoox.utils.ViewHelper.setVisibleOrGone(this.loadingBar, certificateModelLoadingGetValue);
      core.schoox.utils.ViewHelper.setVisibleOrGone(this.headerContainer, viewVisibleSameAsViewGoneViewVisibleIntViewGone);
      core.schoox.utils.ViewHelper.setVisibleOrGone(this.actionsLayout, viewVisibleSameAsViewGoneViewVisibleIntViewGone);
    }
  }
  // dirty flag
  private  long mDirtyFlags = -1L;
  /* flag mapping
      flag 0 (0x1L): certificateModel.loading
      flag 1 (0x2L): certificateModel
      flag 2 (0x4L): invalidateAll
    flag mapping end*/
}
