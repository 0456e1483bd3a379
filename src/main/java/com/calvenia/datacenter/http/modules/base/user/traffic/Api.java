/*
 * Declares an empty class with no fields or methods.
 */
package com.calvenia.datacenter.http.modules.base.user.traffic;

public class Api {
}
