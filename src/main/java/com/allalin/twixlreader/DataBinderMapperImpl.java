/*
 * Answers data-binding lookups for this module: tag checks on inflated views, layout tags to
 * layout ids, and property ids to names, plus the two mappers it depends on. Both layout tables
 * are empty and both getDataBinder overloads return null, so this mapper itself produces no
 * binding objects. Only the property-name table has content, mirroring BR.
 */
package com.allalin.twixlreader;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The table is empty, so get yields its default 0 for any layout id and the tag checks below do
   * not throw.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && view.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checks for null and empty before reading views[0]; only the first view's tag is inspected.
    if (views != null && views.length != 0 && INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // A tag missing from the table maps to 0, the same as a null tag.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0 to 15 give the BR field name; any other id yields null from SparseArray.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.allalin.articlelibrary.DataBinderMapperImpl());
    return result;
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(16);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "analyticsEnabled");
      sKeys.put(2, "copyrightInfo");
      sKeys.put(3, "debug");
      sKeys.put(4, "entitlementsDescription");
      sKeys.put(5, "entitlementsTitle");
      sKeys.put(6, "hasAdvancedFilterLog");
      sKeys.put(7, "notificationEnabled");
      sKeys.put(8, "onPurchaseOptionsClicked");
      sKeys.put(9, "privacyPolicyTitle");
      sKeys.put(10, "purchaseOption");
      sKeys.put(11, "reviewer");
      sKeys.put(12, "shouldSimulateAppPurchases");
      sKeys.put(13, "twixlVersion");
      sKeys.put(14, "versionInfo");
      sKeys.put(15, "vm");
    }
  }
}
