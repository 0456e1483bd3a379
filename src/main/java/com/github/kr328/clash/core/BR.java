/*
 * Empty binding-id holder for this module; it declares no ids.
 */
package com.github.kr328.clash.core;

public class BR {
}
