/*
 * Acts as a data binding mapper for the single layout account_dialog_web_wechat. getDataBinder
 * turns the layout resource id into local constant 1 through layoutIds, then checks the root
 * view's tag against "layout/account_dialog_web_wechat_0" before it builds
 * AccountDialogWebWechatBindingImpl. getLayoutId maps that tag back to the resource id, and other
 * layouts are left to the mappers from collectDependencies.
 */
package com.taptap.compat.third_part.wechat;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.taptap.compat.third_part.wechat.databinding.AccountDialogWebWechatBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACCOUNTDIALOGWEBWECHAT = 1;

  private static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    // Only this resource id has an entry; SparseIntArray.get returns 0 for any other, and the
    // binder methods treat 0 as not handled.
    layoutIds.put(R.layout.account_dialog_web_wechat, LAYOUT_ACCOUNTDIALOGWEBWECHAT);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The dependencies are the library base adapters plus the account base and account ui mappers.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.taptap.compat.account.base.DataBinderMapperImpl());
    result.add(new com.taptap.compat.account.ui.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0 and 1 resolve to "_all" and "viewModel", and any other id gives null.
    String tmpBrId = BrIdHolder.brIdNames.get(localId);
    return tmpBrId;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    // A null tag fails first with RuntimeException, then a tag that does not match fails with
    // IllegalArgumentException; only the exact tag string produces a binding.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACCOUNTDIALOGWEBWECHAT: {
          if ("layout/account_dialog_web_wechat_0".equals(tag)) {
            return new AccountDialogWebWechatBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for account_dialog_web_wechat is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdHolder.layoutIdMap.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The array form only checks that the first view has a tag, and it returns null even for the
      // known layout.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  private static class BrIdHolder {
    static final SparseArray<String> brIdNames = new SparseArray<String>(2);

    static {
      brIdNames.put(0, "_all");
      brIdNames.put(1, "viewModel");
    };
  }

  private static class LayoutIdHolder {
    static final HashMap<String, Integer> layoutIdMap = new HashMap<String, Integer>(1);

    static {
      layoutIdMap.put("layout/account_dialog_web_wechat_0", R.layout.account_dialog_web_wechat);
    };
  }
}
