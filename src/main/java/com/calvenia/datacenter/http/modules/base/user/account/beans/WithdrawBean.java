package com.calvenia.datacenter.http.modules.base.user.account.beans;

import androidx.annotation.Keep;

/**
 * No field of the reply is read; the call only needs to succeed.
 */
@Keep
public class WithdrawBean {
}
