/*
 * Sets up logging when the provider is created. Once the base crash-lock check passes, it
 * initializes LoggerImpl, registers it with CentralHub as the ILogger service, and then routes Log
 * output into that service. The order matters because the adapter looks up the logger on every
 * call.
 */
package com.calvenia.vpn;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.vpn.service.LoggerImpl;
import com.github.kr328.clash.common.log.Log;

public class VPNBackgroundProvider extends InitProvider {

  @Override
  public final boolean onCreate() {
    // If the base check fails, nothing else is set up and false is passed on.
    if (super.onCreate() == false) {
      return false;
    }
    // init must come before getInstance, and registration must come before any log call, because
    // the adapter below fetches ILogger from CentralHub each time.
    LoggerImpl.init();
    CentralHub.registerInstance(ILogger.class, LoggerImpl.getInstance());
    // The adapter maps d to info, c to warn, b to errorWithException (keeping the throwable) and a
    // to verbose; all except a pass the tag "ClashForAndroid".
    Log.a = new Log.Logger() {
      @Override
      public final void d(String info) {
        CentralHub.getInstance(ILogger.class).info("ClashForAndroid", info);
      }

      @Override
      public final void c(String info) {
        CentralHub.getInstance(ILogger.class).warn("ClashForAndroid", info);
      }

      @Override
      public final void b(String info, Throwable t) {
        CentralHub.getInstance(ILogger.class).errorWithException("ClashForAndroid", info, t);
      }

      @Override
      public final void a(String info) {
        CentralHub.getInstance(ILogger.class).verbose(info);
      }
    };
    return true;
  }

}
