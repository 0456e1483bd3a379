/*
 * Declares an empty class with no fields or methods.
 */
package com.calvenia.datacenter.http.modules.base.user.invite;

public class Api {
}
