/*
 * Declares an empty public class with no fields, constructors beyond the default, or methods.
 */
package com.calvenia.datacenter.http.modules.base.base;

public class Api {
}
