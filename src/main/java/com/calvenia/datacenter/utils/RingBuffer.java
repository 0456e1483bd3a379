/*
 * Holds only WriteStrategy, a source-retained annotation with no members.
 */
package com.calvenia.datacenter.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RingBuffer {

    @Retention(RetentionPolicy.SOURCE)
    public @interface WriteStrategy {}

}
