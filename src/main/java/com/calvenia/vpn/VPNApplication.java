/*
 * Application class that inherits all its behavior from MainApplication and adds nothing.
 */
package com.calvenia.vpn;

import com.github.kr328.clash.MainApplication;

public class VPNApplication extends MainApplication {

}
