/*
 * Class whose only member is a public static, mutable field of its own type.
 */
package com.calvenia.common;

public class Common {
    public static Common instance;
}
