/*
 * Starts migration as a Single whose work, created from ServiceOpener with this instance, runs on
 * the main thread once subscribed; through that instance the opener can reach the public
 * initialized flag and pending list.
 */
package com.calvenia.vpn.service;

import com.calvenia.centralhub.services.IMigration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.util.LinkedList;

public class MigrationImpl implements IMigration {
    public static MigrationImpl instance;
    public boolean initialized = false;
    public final LinkedList pending = new LinkedList<>();

    @Override
    public SingleSubscribeOn migrate() {
        return new SingleSubscribeOn<>(new SingleCreate<>(new ServiceOpener(this)), AndroidSchedulers.mainThread());
    }
}
