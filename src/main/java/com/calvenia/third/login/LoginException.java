/*
 * An exception that carries a numeric code; the no-argument constructor yields the message
 * Unsupported.
 */
package com.calvenia.third.login;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LoginException extends Exception {

    public final @Code int code;

    public LoginException() {
        super("Unsupported");
        // Code for an unsupported login
        code = 3;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Code{}
}
