/*
 * Formats floating-point numbers as short strings. String.valueOf output is cut to a given number
 * of fraction digits, then trailing zeros and a bare point are stripped, and any exponent suffix
 * is kept. formatFloat uses two digits. formatDouble takes the count and casts to int when it is
 * zero. A static list of URL and domain patterns is compiled when the class loads.
 */
package com.calvenia.core.utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class StringUtil {

    public static final int ZERO = 0;

    // 截取到指定小数位数，并去掉末尾多余的 0 与小数点
    public static String trimTrailingZeros(int fractionDigits, String stringValue) {
        int pointIndex = stringValue.indexOf(".");
        // Strings without a point, such as "NaN" or "Infinity", come back unchanged.
        if (pointIndex == -1) {
            return stringValue;
        }
        int exponentIndex = stringValue.indexOf("E");
        String exponent = exponentIndex == -1 ? "" : stringValue.substring(exponentIndex);
        String mantissa = stringValue.substring(0, stringValue.length() - exponent.length());
        // Digits are cut, not rounded. Example with 2 digits: "3.149" gives "3.14" and "2.500"
        // gives "2.5". With "1.0E10", the exponent "E10" is set aside, the mantissa "1.0" trims to
        // "1", and the result is "1E10".
        String trimmedString = mantissa.substring(
                0,
                Math.min(mantissa.length(), pointIndex + 1 + fractionDigits)
        ).replaceAll("0+$", "");
        if (trimmedString.endsWith(".")) {
            trimmedString = trimmedString.substring(0, trimmedString.length() - 1);
        }
        return trimmedString + exponent;
    }

    public static String formatFloat(float v) {
        return trimTrailingZeros(2, String.valueOf(v));
    }

    public static String formatDouble(double v, int fractionDigits) {
        if (fractionDigits == 0) {
            // The cast truncates toward zero and saturates at the int range, so 2.9 gives "2",
            // -2.9 gives "-2" and NaN gives "0".
            return String.valueOf((int) v);
        } else {
            return trimTrailingZeros(fractionDigits, String.valueOf(v));
        }
    }

    private static final ArrayList<Pattern> PATTERNS;

    static {

        PATTERNS = new ArrayList<>();

        // Matches an http or https scheme in any letter case, plus every following character up to
        // the next whitespace.
        PATTERNS.add(
                Pattern.compile("[hH][tT][tT][pP][sS]?://[^\\s]*")
        );

        // Matches ASCII letters or digits, a dot, then one of the listed suffixes. It is
        // unanchored, so it matches inside longer text and is case-sensitive.
        PATTERNS.add(
                Pattern.compile("[a-zA-Z0-9]+\\.((com)|(cn)|(top)|(ltd)|(net)|(tech)|(shop)|(vip)|(xyz)|(中国)|(wang)|(cloud)|(online)|(网址)|(我爱你)|(在线)|(餐厅)|(site)|(love)|(art)|(xin)|(store)|(fun)|(cc)|(website)|(press)|(space)|(beer)|(luxe)|(video)|(ren)|(group)|(fit)|(yoga)|(org)|(pro)|(ink)|(biz)|(info)|(design)|(link)|(work)|(mobi)|(kim)|(pub)|(club)|(tv)|(co)|(asia)|(red)|(live)|(wiki)|(gov)|(life)|(world)|(run)|(show)|(city)|(gold)|(today)|(plus)|(cool)|(icu)|(company)|(chat)|(zone)|(fans)|(law)|(host)|(商标)|(网店)|(中文网)|(公司)|(网络)|(集团)|(商城)|(招聘)|(佛山)|(广东)|(企业)|(商店)|(游戏)|(center)|(email)|(fund)|(social)|(team)|(娱乐)|(guru))")
        );
    }
}
