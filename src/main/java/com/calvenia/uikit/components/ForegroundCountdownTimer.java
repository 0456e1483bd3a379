/*
 * Declares an empty abstract type with no members.
 */
package com.calvenia.uikit.components;

public abstract class ForegroundCountdownTimer {
}
