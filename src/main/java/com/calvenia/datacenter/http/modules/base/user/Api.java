/*
 * Declares an empty final class that cannot be subclassed.
 */
package com.calvenia.datacenter.http.modules.base.user;

public final class Api {
}
