/*
 * Butter Knife binding for the tab screen: the constructor stores the pager and tab strip found in
 * the inflated view into the fragment, and unbind nulls both fields and the target, so a second
 * unbind throws.
 */
package sk.melvadex.wear.feelthewear.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sk.melvadex.wear.feelthewear.R;

public class MainTabsPagerFragment_ViewBinding implements Unbinder {
  private MainTabsPagerFragment target;

  public MainTabsPagerFragment_ViewBinding(MainTabsPagerFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type.
    target.m_Pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'm_Pager'", ViewPager.class);
    target.m_TabIndicator = Utils.findRequiredViewAsType(source, R.id.tab_indicator, "field 'm_TabIndicator'", TabLayout.class);
  }

  @Override
  public void unbind() {
    MainTabsPagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_Pager = null;
    target.m_TabIndicator = null;
  }
}
