/*
 * Function with two modes chosen by type. Type 0 ignores its input and returns the source Single,
 * observed on the main thread and mapped through a type-1 copy, so it fits flatMap. Type 1 removes
 * the source from the helper's pendingSingles and passes the Boolean through.
 */
package com.calvenia.common.services;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.List;

public final class InstallStatusFunction implements Function {
    public final int type;
    public final InstallHelperImpl installHelper;
    public final Single source;

    public InstallStatusFunction(InstallHelperImpl installHelper, Single single, int type) {
        this.type = type;
        this.installHelper = installHelper;
        this.source = single;
    }

    @Override
    public final Object apply(Object obj) {
        if (type != 0) {
            Boolean aBoolean = (Boolean) obj;
            List<Single<Boolean>> singles = installHelper.pendingSingles;
            // Runs only when the source emits a value, so an error skips this removal.
            singles.remove(source);
            return aBoolean;
        }
        Boolean aBoolean = (Boolean) obj;
        Single<Boolean> single = source.observeOn(AndroidSchedulers.mainThread());
        return new SingleMap<>(single, new InstallStatusFunction(installHelper, source, 1));
    }
}
