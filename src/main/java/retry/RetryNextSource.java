/*
 * Used as an RxJava error handler for a chain of requests over a list of addresses: whatever the
 * error, it asks Api.requestAt for the entry after index. The sequence value and the same list are
 * passed on unchanged, so a chain of these handlers walks the list one entry at a time.
 */
package retry;

import com.calvenia.datacenter.http.modules.Api;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

/**
 * On a failed request to apis[index], requests the next one of the list.
 */
public final class RetryNextSource implements Function<Throwable, SingleSource> {
    public final int index;
    public final int sequence;
    public final java.util.List apis;

    public RetryNextSource(int index, int sequence, java.util.List apis) {
        this.index = index;
        this.sequence = sequence;
        this.apis = apis;
    }

    @Override
    public SingleSource apply(Throwable error) {
        Single next = Api.requestAt(index + 1, sequence, apis);
        return next;
    }
}
