/*
 * Supplies this module's data-binding lookup table, which maps no layouts of its own. Every
 * binding request returns null and every layout tag resolves to 0, so bindings must come from the
 * four mappers that collectDependencies hands to the data-binding runtime. Only binding-resource
 * ids 0 and 1 have names.
 */
package com.zenlelix.rocket.component.tapbox;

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
   * Holds the layout ids whose root view must carry a tag. It is created empty, so
   * SparseIntArray.get falls back to 0 and the tag checks below never throw.
   */
  private static final SparseIntArray TAG_REQUIRED;
  static {
    final SparseIntArray tag = new SparseIntArray(0);
    TAG_REQUIRED = tag;
  }
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 4 matches the four mappers added below, which the data-binding runtime also
    // consults.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.taptap.compat.account.base.DataBinderMapperImpl());
    result.add(new com.taptap.compat.download.DataBinderMapperImpl());
    result.add(new com.zenlelix.rocket.tap.common.DataBinderMapperImpl());
    return result;
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mBindingComponent, View view,
      int layoutId) {
    if(TAG_REQUIRED.get(layoutId) > 0 && view.getTag() == null)
      throw new RuntimeException("view must have a tag");
    return null;
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mBindingComponent, View[] views,
      int layoutId) {
    // A null or empty array is answered with null before views[0] is read.
    if(views == null || views.length == 0)
      return null;
    if(TAG_REQUIRED.get(layoutId) > 0 && views[0].getTag() == null)
      throw new RuntimeException("view must have a tag");
    return null;
  }
  @Override
  public int getLayoutId(String tag) {
    if(tag == null)
      return 0;
    // LAYOUT_IDS is empty, so every non-null tag finds null here and gets 0, the same result as a
    // null tag.
    final Integer tmpVal = LayoutIdsHolder.LAYOUT_IDS.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0 and 1.
    return IdNamesHolder.ID_NAMES.get(localId);
  }
  /**
   * Each table sits in a holder class, so it is built only when the method that uses it first
   * loads that class.
   */
  private static class LayoutIdsHolder {
    static final HashMap<String, Integer> LAYOUT_IDS = new HashMap<String, Integer>(0);
  }
  private static class IdNamesHolder {
    static final SparseArray<String> ID_NAMES = new SparseArray<String>(2);
    static {
      ID_NAMES.put(0, "_all");
      ID_NAMES.put(1, "viewModel");
    }
  }
}
