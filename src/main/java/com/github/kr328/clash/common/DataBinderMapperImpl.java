/*
 * Data binding mapper for a module whose layout and layout-name tables are empty, so it creates no
 * bindings itself. Both getDataBinder overloads return null, getLayoutId gives 0 for every name,
 * and the only BR name it reports is "_all" for id 0. collectDependencies hands the framework the
 * base adapters mapper so lookups can go on there.
 */
package com.github.kr328.clash.common;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 数据绑定映射实现（本模块没有绑定布局）
public class DataBinderMapperImpl extends DataBinderMapper {
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent dataBindingViewDataBindingComponent, View root, int layoutId) {
    // SparseIntArray.get yields 0 for a missing key, so with the empty table the tag check is
    // skipped and null is returned.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      Object tag = root.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] roots, int layoutId) {
    // No layout of this module has a merge root.
    return null;
  }

  @Override
  public final String convertBrIdToString(int localId) {
    // The only BR id of this module is 0, "_all".
    return localId == 0 ? "_all" : null;
  }

  @Override
  public final int getLayoutId(String string) {
    // Unknown names, which here means every name, map to 0 rather than null.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(string);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<>(0);
  }

  public static class InnerBrLookup {
    static {
      new SparseArray<String>(1).put(0, "_all");
    }
  }
}
