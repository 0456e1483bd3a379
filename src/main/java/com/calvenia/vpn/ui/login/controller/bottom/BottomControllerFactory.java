/*
 * Declares an empty factory class with no fields or methods.
 */
package com.calvenia.vpn.ui.login.controller.bottom;

public class BottomControllerFactory {}
