/*
 * Static helpers shared by the manager classes: writing a nullable long through kotlinx
 * serialization, finding the message TextView in a view, wrapping Rx Singles with a loading
 * transformer or binding them to an Android lifecycle, reading EditText input, joining strings,
 * releasing resources by their runtime type, reporting a terminal Rx error, and wiring keyboard
 * handling across a group of EditTexts. Most wrapper methods only forward to applyLoading or
 * autoDisposeOn, so a change to either of those two reaches every alias. The class stays abstract
 * and declares UploadRequestBody.Listener without implementing it here.
 */
package com.calvenia.vpn.manager;

import android.content.ContentProviderClient;
import android.content.res.TypedArray;
import android.drm.DrmManagerClient;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.sqlite.SQLiteStatement;

import com.calvenia.datacenter.http.UploadRequestBody;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ShowSoftInputRunnable;
import com.blankj.utilcode.util.KeyboardUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.concurrent.ExecutorService;

import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.LongSerializer;

import org.reactivestreams.Subscriber;

public abstract class CommonUtils implements UploadRequestBody.Listener {

    /**
     * A null value is written with encodeNull; anything else gets a not-null mark followed by the
     * value through LongSerializer, so a non-Long value fails the cast with ClassCastException.
     */
    public static void encodeNullableLong(Encoder encoder, Object value) {
        LongSerializer serializer = LongSerializer.INSTANCE;
        LongSerializer longSerializer = LongSerializer.INSTANCE;
        if (value == null) {
            encoder.encodeNull();
        } else {
            encoder.encodeNotNullMark();
            encoder.encodeSerializableValue(longSerializer, (Long) value);
        }
    }

    /**
     * Accepts either the TextView itself or a container holding one. A TextView with no id (-1) is
     * given android.R.id.message so later lookups find it, while a TextView with some other id is
     * rejected rather than renamed.
     */
    public static TextView getMessageTextView(View view) {
        if (view instanceof TextView) {
            if (view.getId() == -1) {
                view.setId(android.R.id.message);
            } else if (view.getId() != android.R.id.message) {
                throw new IllegalArgumentException("You must set the ID value of TextView to android.R.id.message");
            }
            return (TextView) view;
        }
        // Here view is not a TextView, so a match must be a descendant; a missing view gives null,
        // which fails the instanceof check and throws.
        View child = view.findViewById(android.R.id.message);
        if (!(child instanceof TextView)) {
            throw new IllegalArgumentException("You must include a TextView with an ID value of message (xml code: android:id=\"@android:id/message\", java code: view.setId(android.R.id.message))");
        }
        return (TextView) child;
    }

    /**
     * Obtains the CommonRepository instance first, then returns the ApiConfigProxy singleton.
     */
    public static ApiConfigProxy getApiConfig() {
        CommonRepository repository = CommonRepository.getInstance();
        return ApiConfigProxy.getInstance();
    }

    /**
     * Each call builds a fresh LoadingSingleTransformer; the result is a doFinally wrapper, so its
     * final action runs on success, on error and on disposal alike.
     */
    public static SingleDoFinally applyLoading(Single single) {
        return (new LoadingSingleTransformer()).apply(single);
    }

    /**
     * Only forwards to applyLoading; neither this nor the aliases below add subscribeOn or
     * observeOn, which is why PayOrderHandler adds observeOn itself.
     */
    public static SingleDoFinally applyLoadingOn(Single single) {
        return applyLoading(single);
    }

    /** Names the callers use for applyLoading. */
    public static SingleDoFinally applySchedulers(Single single) {
        return applyLoading(single);
    }

    public static SingleDoFinally withSchedulers(Single single) {
        return applyLoading(single);
    }

    public static SingleDoFinally withLoading(Single single) {
        return applyLoading(single);
    }

    public static SingleDoFinally subscribeOnIo(Single single) {
        return applyLoading(single);
    }

    public static SingleDoFinally wrapApi(Single single) {
        return applyLoading(single);
    }

    /**
     * The Single is disposed when the lifecycle reaches the given event.
     */
    public static <T> SingleSubscribeProxy<T> autoDisposeOn(Lifecycle lifecycle, Lifecycle.Event event, Single<T> single) {
        // The Single itself is not changed; the disposal binding holds only for subscriptions made
        // through the returned proxy.
        return single.as(AutoDispose.<T>autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle, event)));
    }

    /**
     * Overload that reads the lifecycle from its owner and uses the same binding.
     */
    public static <T> SingleSubscribeProxy<T> autoDisposeOn(LifecycleOwner owner, Lifecycle.Event event, Single<T> single) {
        return autoDisposeOn(owner.getLifecycle(), event, single);
    }

    /** Names the callers use for autoDisposeOn. */
    public static <T> SingleSubscribeProxy<T> autoDispose(Lifecycle lifecycle, Lifecycle.Event event, Single<T> single) {
        return autoDisposeOn(lifecycle, event, single);
    }

    public static <T> SingleSubscribeProxy<T> bindLifecycle(Lifecycle lifecycle, Lifecycle.Event event, Single<T> single) {
        return autoDisposeOn(lifecycle, event, single);
    }

    public static <T> SingleSubscribeProxy<T> bindToLifecycle(Lifecycle lifecycle, Lifecycle.Event event, Single<T> single) {
        return autoDisposeOn(lifecycle, event, single);
    }

    public static String joinWithInt(int value, String str1, String str2, String str3, String str4) {
        // The number goes fourth: ("a", "b", "c", 5, "d") gives "abc5d". A null str1 throws
        // NullPointerException from the StringBuilder constructor, while a null later argument is
        // appended as "null".
        return (new StringBuilder(str1)).append(str2).append(str3).append(value).append(str4).toString();
    }

    /**
     * trim removes leading and trailing whitespace only, so "  a b " becomes "a b".
     */
    public static String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static String getText(EditText editText) {
        return getTrimmedText(editText);
    }

    public static String concatStrings(String str1, String str2, String str3, String str4, String str5) {
        // Parts are joined in argument order; as with joinWithInt, a null str1 throws and later
        // nulls appear as "null".
        return (new StringBuilder(str1)).append(str2).append(str3).append(str4).append(str5).toString();
    }

    /**
     * Picks the release call by runtime type, checking AutoCloseable first, then ExecutorService,
     * and only otherwise calling release.
     */
    public static void closeClient(ContentProviderClient client) throws Exception {
        if (client instanceof AutoCloseable) {
            ((AutoCloseable) client).close();
        } else if (client instanceof ExecutorService) {
            androidx.activity.ExecutorShutdownUtil.shutdownExecutorService((ExecutorService) client);
        } else {
            client.release();
        }
    }

    /**
     * Tries the resource kinds in this order and the first match wins; a value matching none of
     * them throws IllegalArgumentException with no message.
     */
    public static void closeStatement(SQLiteStatement statement) throws Exception {
        if (statement instanceof AutoCloseable) {
            statement.close();
        } else if (statement instanceof ExecutorService) {
            androidx.activity.ExecutorShutdownUtil.shutdownExecutorService((ExecutorService) statement);
        } else if (statement instanceof TypedArray) {
            ((TypedArray) statement).recycle();
        } else if (statement instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) statement).release();
        } else if ((Object) statement instanceof MediaDrm) {
            ((MediaDrm) (Object) statement).release();
        } else if (statement instanceof DrmManagerClient) {
            ((DrmManagerClient) statement).release();
        } else if (statement instanceof ContentProviderClient) {
            ((ContentProviderClient) statement).release();
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * getClass works as a null check on throwable. ExceptionHelper.terminate swaps errors to the
     * terminated marker and returns what had been collected, which is handed to onError.
     */
    public static void emitTerminated(AtomicThrowable throwable, AtomicThrowable errors, Subscriber subscriber) {
        throwable.getClass();
        subscriber.onError(ExceptionHelper.terminate(errors));
    }

    /**
     * Whitespace-only input counts as blank: "   " trims to "" and gives true.
     */
    public static boolean isBlank(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString().trim());
    }

    /**
     * Forwards to isBlank, so whitespace-only input also counts as empty here.
     */
    public static boolean isEmpty(EditText editText) {
        return isBlank(editText);
    }

    /**
     * With no fields, nothing happens. All fields share one focus listener, which hides the
     * keyboard once none of them has focus, and the first field is passed to
     * ShowSoftInputRunnable after 100 ms.
     */
    public static void setupFocusHighlight(EditText... editTexts) {
        if (editTexts.length == 0) {
            return;
        }

        // Every field is checked on each focus change, so moving focus from one field to another
        // keeps the keyboard open; the view that lost focus is the one passed to hideSoftInput.
        View.OnFocusChangeListener listener = (view, hasFocus) -> {
            for (EditText et : editTexts) {
                if (et.hasFocus()) return;
            }
            KeyboardUtils.hideSoftInput(view);
        };
        for (EditText et : editTexts) {
            et.setOnFocusChangeListener(listener);
        }

        View first = editTexts[0];
        // Posting through the first field's own queue runs the runnable on the UI thread once the
        // 100 ms delay has passed.
        first.postDelayed(new ShowSoftInputRunnable(first, 1), 100L);
    }
}
