package androidx.webkit.internal;

import com.calvenia.common.services.DataCenterRxHandler;
import com.calvenia.common.services.InstallHelperImpl;
import com.calvenia.common.services.InstallStatusFunction;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's install-result step (not a WebKit class). Kind 4: runs the install work queued on the
 * target InstallHelperImpl one after the other; once all of it succeeded the installed version is
 * saved. Emits true when there was work to run, false when nothing was queued.
 */
public final class InstallQueueRunner implements Callable<Single<Boolean>> {
    public final InstallHelperImpl installHelper;
    public final int kind;

    public InstallQueueRunner(InstallHelperImpl installHelper, int kind) {
        this.installHelper = installHelper;
        this.kind = kind;
    }

    @Override
    public Single<Boolean> call() {
        List<Single<Boolean>> queued = new ArrayList<>(installHelper.pendingSingles);
        if (queued.isEmpty()) {
            return Single.just(false);
        }
        Single chain = Single.just(true);
        for (Single<Boolean> single : queued) {
            chain = chain.flatMap(new InstallStatusFunction(installHelper, single, 0));
        }
        return chain.map(new DataCenterRxHandler(0)).map(saved -> true);
    }
}
