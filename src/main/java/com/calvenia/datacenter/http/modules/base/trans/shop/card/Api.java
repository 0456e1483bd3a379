/*
 * Declares an empty public class with no fields or methods.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.card;

public class Api {
}
