/*
 * Serves as the app module's data binding mapper, though it binds no layout itself: both
 * getDataBinder overloads return null, getLayoutId yields 0 for every tag, and the mappers listed
 * in collectDependencies are handed back for the framework to consult. The only names it can
 * report are those of binding ids 0 and 1.
 */
package com.zenlelix.rocket;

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
   * Maps layout id to required tag id. It is created empty and never filled, so get answers its
   * default 0 for any layout.
   */
  private static final SparseIntArray tagRequiredIds;

  static {
    tagRequiredIds = new SparseIntArray(0);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(8);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.taptap.compat.account.base.DataBinderMapperImpl());
    result.add(new com.taptap.compat.account.ui.DataBinderMapperImpl());
    result.add(new com.taptap.compat.download.DataBinderMapperImpl());
    result.add(new com.zenlelix.rocket.component.tapbox.DataBinderMapperImpl());
    result.add(new com.zenlelix.rocket.moudle.user.DataBinderMapperImpl());
    result.add(new com.zenlelix.rocket.mygame.DataBinderMapperImpl());
    result.add(new com.zenlelix.rocket.tap.common.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int tagId = tagRequiredIds.get(layoutId);
    // tagId is 0 for every layout here, so the tag check never throws and the method reaches
    // return null.
    if(tagId > 0) {
      if(view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // Returns before views[0] is read, which would throw on an empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int tagId = tagRequiredIds.get(layoutId);
    if(tagId > 0) {
      if(views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdHolder.layoutIds.get(tag);
    // Turns a missing entry into 0 explicitly, because unboxing the null straight into an int
    // would throw NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids other than 0 and 1 give null.
    return BrIdHolder.brIds.get(localId);
  }

  /**
   * The JVM initializes a nested holder class on first use, so each table is built only when its
   * lookup method first runs.
   */
  private static class LayoutIdHolder {
    static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }

  private static class BrIdHolder {
    static final SparseArray<String> brIds = new SparseArray<String>(2);
    static {
      brIds.put(0, "_all");
      brIds.put(1, "viewModel");
    }
  }
}
