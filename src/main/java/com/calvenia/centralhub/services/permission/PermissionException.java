/*
 * Checked exception carrying an int code marked with the Code annotation, which has source
 * retention and adds no check at runtime.
 */
package com.calvenia.centralhub.services.permission;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PermissionException extends Exception {
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    @Code
    public final int code;

    public PermissionException(@Code int code) {
        this.code = code;
    }
}
