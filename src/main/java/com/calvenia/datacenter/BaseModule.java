/*
 * Base data module; DataCenter.initialize adds its EventBus index to indexes.
 */
package com.calvenia.datacenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseModule {
    public final ArrayList indexes = new ArrayList();
    public volatile EventBus eventBus;
    public final Object lock = new Object();
}
