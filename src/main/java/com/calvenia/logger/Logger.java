/*
 * Declares an empty class with no fields or methods.
 */
package com.calvenia.logger;

public class Logger {}
