/*
 * Declares a public class ScheduleTask that has no members.
 */
package com.calvenia.core.utils;

public class ScheduleTask {
}
