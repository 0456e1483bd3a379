/*
 * Maps layout resource ids and view tags to generated view bindings for three layouts.
 * getDataBinder turns a resource id into a local code through INTERNAL_LAYOUT_ID_LOOKUP, checks
 * the root view's tag string and builds the matching binding class. getLayoutId goes the other
 * way, from a tag string to a resource id, and convertBrIdToString names binding variable ids.
 * collectDependencies lists the mappers of other modules so their layouts are resolved too. All
 * lookup tables are static and filled once, when their classes load.
 */
package com.calvenia.vpn;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvenia.vpn.databinding.AdapterLogMessageBindingImpl;
import com.calvenia.vpn.databinding.DesignLogcatBindingImpl;
import com.calvenia.vpn.databinding.DialogFetchStatusBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 has to
   * mean "not one of these layouts".
   */
  private static final int LAYOUT_ADAPTERLOGMESSAGE = 1;

  private static final int LAYOUT_DESIGNLOGCAT = 2;

  private static final int LAYOUT_DIALOGFETCHSTATUS = 3;

  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    // Keys are resource ids from the com.aerofleck.odyssey R class; values are the local codes the
    // switch in getDataBinder tests.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.aerofleck.odyssey.R.layout.adapter_log_message, LAYOUT_ADAPTERLOGMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.aerofleck.odyssey.R.layout.design_logcat, LAYOUT_DESIGNLOGCAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.aerofleck.odyssey.R.layout.dialog_fetch_status, LAYOUT_DIALOGFETCHSTATUS);
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // The capacity of 4 is only a size hint; three mappers are added, each covering another
    // module's layouts.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.github.kr328.clash.common.DataBinderMapperImpl());
    result.add(new com.github.kr328.clash.core.DataBinderMapperImpl());
    return result;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Unknown resource ids come back as 0 and skip straight to the null return; design_logcat's
    // id, for example, yields 2 and selects the second case.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag names the layout file and variant, such as "layout/design_logcat_0". It must match
      // exactly, or an IllegalArgumentException reports the tag that was received.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ADAPTERLOGMESSAGE: {
          if ("layout/adapter_log_message_0".equals(tag)) {
            return new AdapterLogMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_log_message is invalid. Received: " + tag);
        }
        case  LAYOUT_DESIGNLOGCAT: {
          if ("layout/design_logcat_0".equals(tag)) {
            return new DesignLogcatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for design_logcat is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFETCHSTATUS: {
          if ("layout/dialog_fetch_status_0".equals(tag)) {
            // The LinearLayout root is the only view the binding clears; the progress indicator
            // and the status text are only id-mapped.
            DialogFetchStatusBindingImpl binding = new DialogFetchStatusBindingImpl(component, 0, view);
            binding.mDirtyFlags = -1L;
            // The view's plain tag is cleared and the binding is kept on the view under the
            // dataBinding id key before its first rebind.
            view.setTag(null);
            view.setTag(com.aerofleck.odyssey.R.id.dataBinding, binding);
            // Mark all bindings dirty and schedule the first rebind.
            synchronized (binding) {
              binding.mDirtyFlags = 1L;
            }
            // The pending bindings run here, before the binding is handed back to the caller.
            binding.executePendingBindings();
            return binding;
          }
          throw new IllegalArgumentException("The tag for dialog_fetch_status is invalid. Received: " + tag);
        }
      }
    }
    // Reached when the layout id is not one of this module's three layouts.
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // None of the three layouts has a merge root, so there is never more than one root view.
    return null;
  }

  @Override
  public final String convertBrIdToString(int localId) {
    // Returns null for ids without an entry; id 2, for instance, yields "message" and 0 yields
    // "_all".
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public final int getLayoutId(String tag) {
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check matters because unboxing a missing entry would throw NullPointerException;
    // unknown tags map to 0 instead, and "layout/dialog_fetch_status_0" yields the
    // dialog_fetch_status resource id.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Tag-to-resource table read by getLayoutId; its keys are the same tag strings that
   * getDataBinder compares against.
   */
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/adapter_log_message_0", com.aerofleck.odyssey.R.layout.adapter_log_message);
      sKeys.put("layout/design_logcat_0", com.aerofleck.odyssey.R.layout.design_logcat);
      sKeys.put("layout/dialog_fetch_status_0", com.aerofleck.odyssey.R.layout.dialog_fetch_status);
    }
  }

  /**
   * Binding variable names by id, from 0 for "_all" to 4 for "streaming".
   */
  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "insets");
      sKeys.put(2, "message");
      sKeys.put(3, "self");
      sKeys.put(4, "streaming");
    }
  }
}
