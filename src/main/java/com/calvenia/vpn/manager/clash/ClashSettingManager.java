/*
 * Holds a ServiceStore created from the application context whenever this manager is instantiated.
 */
package com.calvenia.vpn.manager.clash;

import com.blankj.utilcode.util.Utils;
import com.github.kr328.clash.service.store.ServiceStore;

public class ClashSettingManager {
  public static ClashSettingManager instance;

  public final ServiceStore serviceStore = new ServiceStore(Utils.getApp());
}
