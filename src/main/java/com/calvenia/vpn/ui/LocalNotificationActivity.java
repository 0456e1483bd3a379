/*
 * Acts as a pass-through screen: each time it resumes, it opens the main screen if InitManager
 * reports that initialization has finished, and then it always closes itself.
 */
package com.calvenia.vpn.ui;

import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.service.RouterImpl;

public class LocalNotificationActivity extends BaseActivity {

     @Override
     public final void onResume() {
          super.onResume();

          if (InitManager.getInstance().finished) {
               RouterImpl.getInstance().openMain();
          }

          finish();
     }

}
