/*
 * Declares an empty public class with no fields, methods or declared constructors.
 */
package com.calvenia.datacenter.http.modules.base.hall;

public class Api {
}
