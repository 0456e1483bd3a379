/*
 * Empty marker class whose only content is the BindingBuildInfo annotation.
 */
package com.calvenia.vpn;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
