/*
 * Holds the Google server client id that Login sets and that sign-in reads.
 */
package com.calvenia.third.login;

class GoogleLoginImpl {

    public static String serverClientId;

}
