/*
 * Adds no members; every repository inherits getEventBus from EventDispatcher through this class.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.base.EventDispatcher;

public class BaseRepository extends EventDispatcher {
}
