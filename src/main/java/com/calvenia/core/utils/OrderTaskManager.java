/*
 * Declares an OrderTaskManager class holding an empty ITask interface.
 */
package com.calvenia.core.utils;

public class OrderTaskManager {

    public interface ITask {
    }
}
