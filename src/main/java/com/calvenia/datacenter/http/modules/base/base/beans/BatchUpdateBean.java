/*
 * Declares an empty class that @Keep protects from removal or renaming by code shrinking.
 */
package com.calvenia.datacenter.http.modules.base.base.beans;

import androidx.annotation.Keep;

@Keep
public class BatchUpdateBean {
}
