/*
 * Declares an empty final class: no members, and it cannot be subclassed.
 */
package com.calvenia.vpn.util;

final public class RichTextUtil {
}
