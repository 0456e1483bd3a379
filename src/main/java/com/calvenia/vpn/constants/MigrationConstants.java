package com.calvenia.vpn.constants;

/**
 * What the migration provider (MigrationDataProvider) and its client in another install
 * (DispatchHandler kind 24) share: the authority suffix after the package name, and the key
 * the client passes, encrypted, as the first selection argument.
 */
public final class MigrationConstants {
    public static final String AUTHORITY_SUFFIX = ".migrationdataprovider";
    public static final String KEY = "zn@9=5TPT!>X]+,n";
}
