package com.calvenia.vpn.util;

import java.util.regex.Pattern;

/**
 * Input rules shared by the account screens (password, account name) and the Clash config writer
 * (IP literals). The email and phone rules are matched where they are used.
 */
public class ValidUtil {

    // 密码: 6-20 位, 不含空白
    public static final Pattern PASSWORD_PATTERN = Pattern.compile("^\\S{6,20}$");

    // 账户名: 4-20 位字母、数字或下划线
    public static final Pattern accountPattern = Pattern.compile("^[A-Za-z0-9_]{4,20}$");

    public static final Pattern IPV4_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public static final Pattern IPV6_PATTERN = Pattern.compile("^("
            + "([0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}"
            + "|([0-9a-fA-F]{1,4}:){1,7}:"
            + "|([0-9a-fA-F]{1,4}:){1,6}:[0-9a-fA-F]{1,4}"
            + "|([0-9a-fA-F]{1,4}:){1,5}(:[0-9a-fA-F]{1,4}){1,2}"
            + "|([0-9a-fA-F]{1,4}:){1,4}(:[0-9a-fA-F]{1,4}){1,3}"
            + "|([0-9a-fA-F]{1,4}:){1,3}(:[0-9a-fA-F]{1,4}){1,4}"
            + "|([0-9a-fA-F]{1,4}:){1,2}(:[0-9a-fA-F]{1,4}){1,5}"
            + "|[0-9a-fA-F]{1,4}:(:[0-9a-fA-F]{1,4}){1,6}"
            + "|:((:[0-9a-fA-F]{1,4}){1,7}|:))$");

    /**
     * A null password is invalid.
     */
    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD_PATTERN.matcher(password).matches();
    }
}
