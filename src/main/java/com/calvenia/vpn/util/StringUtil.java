/*
 * Turns a byte count into a localized size string, using the largest binary unit the count reaches
 * and that unit's string resource.
 */
package com.calvenia.vpn.util;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.core.utils.I18nUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// 字符串工具类
public class StringUtil {
  
  // 格式化字节数
  public static String formatBytes(long bytes) {
    // The thresholds are powers of 1024, from 2^50 down to 2^10, and they are checked largest
    // first. For 1536 bytes the upper checks fail and 1536 / 1024 = 1.5 goes to the KB string.
    if (bytes >= 1125899906842624L) {
      return I18nUtil.format(Utils.getApp().getString(R.string.app_bytes_pb), ((double) bytes) / 1.0D / 1.125899906842624E15D);
    }
    if (bytes >= 1099511627776L) {
      return I18nUtil.format(Utils.getApp().getString(R.string.app_bytes_tb), ((double) bytes) / 1.0D / 1.099511627776E12D);
    }
    if (bytes >= 1073741824) {
      return I18nUtil.format(Utils.getApp().getString(R.string.app_bytes_gb), ((double) bytes) / 1.0D / 1.073741824E9D);
    } else if (bytes >= 1048576) {
      return I18nUtil.format(Utils.getApp().getString(R.string.app_bytes_mb), ((double) bytes) / 1.0D / 1.048576E6D);
    } else if (bytes >= 1024) {
      return I18nUtil.format(Utils.getApp().getString(R.string.app_bytes_kb), ((double) bytes) / 1.0D / 1024.0D);
    } else {
      // Counts under 1024, including zero and negatives, pass through unscaled.
      return I18nUtil.format(Utils.getApp().getString(R.string.app_bytes_b), (double) bytes);
    }
  }
  
  public static class ExpireTime {
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
  }
}
