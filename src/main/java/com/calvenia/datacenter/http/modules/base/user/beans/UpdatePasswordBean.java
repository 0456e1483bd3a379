package com.calvenia.datacenter.http.modules.base.user.beans;

import androidx.annotation.Keep;

/**
 * No field of the reply is read; the call only needs to succeed.
 */
@Keep
public class UpdatePasswordBean {
}
