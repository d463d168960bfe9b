/*
 * Maps layout resource ids to their binding classes in two steps: a SparseIntArray turns the
 * resource id into a private case number, and a switch constructs the binding. getLayoutId goes
 * the other way, from a root view tag to a resource id, and convertBrIdToString turns a BR id into
 * its name. Both of those tables sit in nested holder classes, which are filled only the first
 * time they are used.
 */
package com.allalin.articlelibrary;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allalin.articlelibrary.databinding.LayoutPaywallBindingImpl;
import com.allalin.articlelibrary.databinding.LayoutPaywallItemBindingImpl;
import com.allalin.articlelibrary.databinding.LayoutReportAProblemBindingImpl;
import com.allalin.articlelibrary.databinding.LayoutSettingsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The article library's data-binding layouts: DataBindingUtil asks this mapper (through the app's
 * com.allalin.twixlreader.DataBinderMapperImpl) for the binding of each layout it inflates. Each
 * layout has a single form, so the layout id alone picks the binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Case numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and that 0
   * must fall through to the default branch.
   */
  private static final int LAYOUT_LAYOUTPAYWALL = 1;

  private static final int LAYOUT_LAYOUTPAYWALLITEM = 2;

  private static final int LAYOUT_LAYOUTREPORTAPROBLEM = 3;

  private static final int LAYOUT_LAYOUTSETTINGS = 4;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_paywall, LAYOUT_LAYOUTPAYWALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_paywall_item, LAYOUT_LAYOUTPAYWALLITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_report_a_problem, LAYOUT_LAYOUTREPORTAPROBLEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_settings, LAYOUT_LAYOUTSETTINGS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // R.layout.layout_settings maps to 4 and builds LayoutSettingsBindingImpl; any other layout id
    // gives 0 and so null.
    switch (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId)) {
      case LAYOUT_LAYOUTPAYWALL:
        return new LayoutPaywallBindingImpl(component, view);
      case LAYOUT_LAYOUTPAYWALLITEM:
        return new LayoutPaywallItemBindingImpl(component, view);
      case LAYOUT_LAYOUTREPORTAPROBLEM:
        return new LayoutReportAProblemBindingImpl(component, view);
      case LAYOUT_LAYOUTSETTINGS:
        return new LayoutSettingsBindingImpl(component, view);
      default:
        // Not a layout of this library: the next mapper is asked.
        return null;
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // None of these layouts has a merge root, so none binds to several views.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Tags have the form "layout/<name>_0"; a null or unknown tag gives 0, which is never a valid
    // resource id.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id that is not in the table.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A new base-adapters mapper on each call; MergedDataBinderMapper adds a collected dependency
    // only when it has no mapper of that class yet.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * A nested holder, so the map is built only when getLayoutId first touches sKeys; its capacity
   * of 4 matches the four layouts.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/layout_paywall_0", R.layout.layout_paywall);
      sKeys.put("layout/layout_paywall_item_0", R.layout.layout_paywall_item);
      sKeys.put("layout/layout_report_a_problem_0", R.layout.layout_report_a_problem);
      sKeys.put("layout/layout_settings_0", R.layout.layout_settings);
    }
  }

  /**
   * Must list every BR constant; an id left out makes convertBrIdToString return null for it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(16);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.analyticsEnabled, "analyticsEnabled");
      sKeys.put(BR.copyrightInfo, "copyrightInfo");
      sKeys.put(BR.debug, "debug");
      sKeys.put(BR.entitlementsDescription, "entitlementsDescription");
      sKeys.put(BR.entitlementsTitle, "entitlementsTitle");
      sKeys.put(BR.hasAdvancedFilterLog, "hasAdvancedFilterLog");
      sKeys.put(BR.notificationEnabled, "notificationEnabled");
      sKeys.put(BR.onPurchaseOptionsClicked, "onPurchaseOptionsClicked");
      sKeys.put(BR.privacyPolicyTitle, "privacyPolicyTitle");
      sKeys.put(BR.purchaseOption, "purchaseOption");
      sKeys.put(BR.reviewer, "reviewer");
      sKeys.put(BR.shouldSimulateAppPurchases, "shouldSimulateAppPurchases");
      sKeys.put(BR.twixlVersion, "twixlVersion");
      sKeys.put(BR.versionInfo, "versionInfo");
      sKeys.put(BR.vm, "vm");
    }
  }
}
