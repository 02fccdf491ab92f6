/*
 * Abstract holder for a list layout made of a RecyclerView, an empty-state text and a container,
 * plus the OnboardingActivity item it shows.
 */
package core.schoox.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.dashboard.onboarding.model.OnboardingActivity;

public abstract class OnboardingItemListBinding extends ViewDataBinding {
  public final LinearLayout container;

  public final TextView emptyText;

  public final RecyclerView itemList;

  protected OnboardingActivity item;

  /**
   * The RecyclerView comes first and fills itemList, then the TextView fills emptyText and the
   * LinearLayout fills container.
   */
  protected OnboardingItemListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, TextView textView, LinearLayout linearLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemList = recyclerView;
    this.emptyText = textView;
    this.container = linearLayout;
  }

  public abstract void setItem(OnboardingActivity item);

  /**
   * Returns the protected item field, which stays null until a subclass assigns it.
   */
  public OnboardingActivity getItem() {
    return item;
  }
}
