/*
 * Declares an empty class, kept intact by @Keep during shrinking.
 */
package com.calvenia.datacenter.http.modules.base.user.beans;

import androidx.annotation.Keep;

@Keep
public class BindAccountBean {
}
