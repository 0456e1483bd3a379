/*
 * Holds only a nested Redirect annotation that is kept at source level.
 */
package com.calvenia.datacenter.http.modules.base.user.passport;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Api {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Redirect {
    }
}
