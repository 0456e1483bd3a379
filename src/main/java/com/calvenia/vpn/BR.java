/*
 * Empty class that declares no members at all.
 */
package com.calvenia.vpn;

public class BR {
}
