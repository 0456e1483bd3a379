package com.calvenia.vpn.constants;

/**
 * Has no members and is final, so nothing can extend it.
 */
public final class MigrationConstants {
}
