package com.google.gson.internal;

import com.calvenia.core.Optional;
import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpConverter;
import com.calvenia.datacenter.http.IHttpConverter;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.uikit.lifecycle.AutoDisposeViewModel;
import com.google.gson.Gson;
import io.reactivex.functions.BiFunction;
import com.uber.autodispose.lifecycle.CorrespondingEventsFunction;
import com.uber.autodispose.lifecycle.LifecycleEndedException;

import retrofit2.Response;

/**
 * The app's holder of small roles, chosen by kind (not a Gson class):
 * <ul>
 * <li>8: IHttpConverter of the server config file: the body is a bare ServerConfigBean, with no
 * envelope; a failed HTTP status or a bad body becomes an ApiException.</li>
 * <li>9: IHttpConverter of a response whose body is not read (the log upload); a failed HTTP
 * status becomes an ApiException, success gives an empty Optional.</li>
 * <li>16: CorrespondingEventsFunction of AutoDisposeViewModel: CREATED ends at CLEARED; after
 * CLEARED the lifecycle has ended.</li>
 * <li>18: Function of the invite screen: wraps the invite-activity bean in an Optional.</li>
 * <li>19: BiFunction of the invite screen: pairs the invite info with the Optional activity bean.</li>
 * </ul>
 */
public final class SharedFunctions implements IHttpConverter, CorrespondingEventsFunction, BiFunction {
    public final int kind;

    public SharedFunctions(int kind) {
        this.kind = kind;
    }

    @Override
    public Object convert(Response response, HttpBuilder builder) throws ApiException {
        if (kind == 8) {
            if (!response.isSuccessful()) {
                throw new ApiException(response.message() + "[" + builder.buildPath() + "]", 0, null);
            }
            String body = (String) response.body();
            return HttpConverter.parseOrThrow(() -> new Gson().fromJson(body, ServerConfigBean.class), builder);
        }
        if (!response.isSuccessful()) {
            throw new ApiException(response.message(), response.code(), null);
        }
        return Optional.EMPTY;
    }

    @Override
    public Object apply(Object event) throws LifecycleEndedException {
        if (kind == 18) {
            return new Optional<>(event);
        }
        if (event == AutoDisposeViewModel.ViewModelEvent.CREATED) {
            return AutoDisposeViewModel.ViewModelEvent.CLEARED;
        }
        throw new LifecycleEndedException("Cannot bind to ViewModel lifecycle after onCleared.");
    }

    @Override
    public Object apply(Object info, Object activity) {
        return new android.util.Pair<>(info, activity);
    }
}
