/*
 * Appends one path segment to a base path after trimming separators from both ends of the segment.
 */
package com.github.kr328.clash.core.util;

import android.text.TextUtils;

import java.io.File;

public class PathUtils {
  
  public static final char separator = File.separatorChar;
  
  // 拼接路径 — 安全地将两个路径部分连接
  public static String joinPath(final String source, final String target) {
    if (TextUtils.isEmpty(target)) {
      return source;
    }
    String builder = source == null ? "" : source;
    final char[] chars = target.toCharArray();
    // begin and end mark the first and last non-separator characters, and inner separators are
    // kept. With '/', source "/data" and target "/logs/a/" give "/data/logs/a".
    int begin = -1;
    int end = -1;
    for (int i = 0; i < chars.length; ++i) {
      if (chars[i] == separator) {
        continue;
      }
      if (begin == -1) {
        begin = i;
      }
      end = i;
    }
    // A target made only of separators, such as "//", leaves begin at -1 and is rejected.
    if (begin < 0 || end < begin) {
      throw new IllegalArgumentException("segment of <" + target + "> is illegal");
    }
    String part = target.substring(begin, end + 1);
    // A null or empty source gives a separator-prefixed result, such as "/logs".
    if (builder.length() == 0) {
      return separator + part;
    } else {
      if (builder.charAt(builder.length() - 1) == separator) {
        return builder + part;
      }
      return builder + separator + part;
    }
  }
}
