/*
 * Returns a value chosen by an integer case when invoked as a Kotlin Function0: reflective handles
 * for InputMethodManager and SQLiteDatabase internals, a random integer, kotlinx serializers for
 * the clash model enums and lists, a directionality lookup map, or a kotlin.Unit object
 * descriptor. Cases 17 to 19 act through side effects on Remote's shared static crash counters and
 * service state and return Unit. The case number is fixed at construction, so an instance always
 * takes the same branch. This class stores nothing between calls, so each invoke builds or looks
 * up its value again.
 */
package androidx.activity;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.inputmethod.InputMethodManager;

import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ICrashReport;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.uikit.util.ActivityUtil;
import com.calvenia.vpn.manager.ServiceExceptionDialogConsumer;
import com.calvenia.vpn.manager.ServiceExceptionManager;
import com.github.kr328.clash.core.model.FetchStatus;
import com.github.kr328.clash.core.model.LogMessage;
import com.github.kr328.clash.core.model.Provider;
import com.github.kr328.clash.core.model.Proxy;
import com.github.kr328.clash.core.model.TunnelState;
import com.github.kr328.clash.remote.Remote;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.enums.EnumEntries;
import kotlin.jvm.functions.Function0;
import kotlin.random.Random;
import kotlin.text.CharDirectionality;
import kotlin.text.StringsKt;

import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorImpl;
import kotlinx.serialization.descriptors.StructureKind;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.EnumSerializer;
import kotlinx.serialization.internal.EnumsKt;
import kotlinx.serialization.internal.StringSerializer;

public final class SwitchSupplier implements Function0 {
  /**
   * Selects the branch in invoke; any value without its own case falls through to the default
   * descriptor branch.
   */
  public final int caseId;

  public SwitchSupplier(int i) {
    this.caseId = i;
  }

  @Override
  public final Object invoke() {
    switch (this.caseId) {
      case 0: {
        // Looks up the InputMethodManager fields needed to clear leaked view references
        ImmLeaksCleaner.Cleaner cleaner;
        try {
          Field servedViewField = InputMethodManager.class.getDeclaredField("mServedView");
          servedViewField.setAccessible(true);
          Field nextServedViewField = InputMethodManager.class.getDeclaredField("mNextServedView");
          nextServedViewField.setAccessible(true);
          Field hField = InputMethodManager.class.getDeclaredField("mH");
          hField.setAccessible(true);
          // Any missing field makes the whole lookup fall back to FailedInitialization, so a
          // ValidCleaner always has all three fields.
          cleaner = new ImmLeaksCleaner.ValidCleaner(hField, servedViewField, nextServedViewField);
        } catch (NoSuchFieldException e) {
          cleaner = ImmLeaksCleaner.FailedInitialization.INSTANCE;
        }
        return cleaner;
      }
      case 1:
        // nextInt(2147418112) yields 0 to 2147418111, so adding 65536 gives 65536 to 2147483647,
        // which is Integer.MAX_VALUE exactly with no overflow.
        return Integer.valueOf(Random.a.a().nextInt(2147418112) + 65536);
      case 2:
        return Unit.INSTANCE;
      case 3:
        return Unit.INSTANCE;
      case 4:
        return Boolean.TRUE;
      case 5:
        try {
          // Any Throwable, not just a missing method, makes this case return null, so callers must
          // handle null.
          Method declaredMethod = SQLiteDatabase.class.getDeclaredMethod("getThreadSession", new Class[0]);
          declaredMethod.setAccessible(true);
          return declaredMethod;
        } catch (Throwable e) {
          return null;
        }
      case 6:
        try {
          // Reads the Method held by that lazy value and looks for a four-argument
          // beginTransaction on its return type; a null Method, a null return type or a failed
          // lookup all give null.
          Method method = (Method) ((Lazy) FrameworkSQLiteDatabase.c).getValue();
          if (method != null) {
            Class<?> returnType = method.getReturnType();
            if (returnType != null) {
              return returnType.getDeclaredMethod("beginTransaction", Integer.TYPE, SQLiteTransactionListener.class, Integer.TYPE, CancellationSignal.class);
            }
          }
          return null;
        } catch (Throwable e) {
          return null;
        }
      case 7:
        return new SparseIntArray();
      case 8:
        // Pairs the serial name with the constants in values() order.
        return new EnumSerializer("com.github.kr328.clash.core.model.FetchStatus.Action", FetchStatus.Action.values());
      case 9:
        return new ArrayListSerializer(StringSerializer.INSTANCE);
      case 10:
        return LogMessage.Level.Companion.serializer();
      case 11:
        // Passes six names and six null annotation entries, listed in the order of the
        // LogMessage.Level constants.
        return EnumsKt.a("com.github.kr328.clash.core.model.LogMessage.Level", LogMessage.Level.values(),
            new String[]{"debug", "info", "warning", "error", "silent", "unknown"},
            new Annotation[][]{null, null, null, null, null, null});
      case 12:
        return new EnumSerializer("com.github.kr328.clash.core.model.Provider.Type", Provider.Type.values());
      case 13:
        return new EnumSerializer("com.github.kr328.clash.core.model.Provider.VehicleType", Provider.VehicleType.values());
      case 14:
        return new ArrayListSerializer(Proxy.$serializer.INSTANCE);
      case 15:
        return TunnelState.Mode.Companion.serializer();
      case 16:
        return EnumsKt.a("com.github.kr328.clash.core.model.TunnelState.Mode", TunnelState.Mode.values(),
            new String[]{"direct", "global", "rule", "script"}, new Annotation[][]{null, null, null, null});
      case 17:
        // The recent crash counter resets once a day; after 10 recent crashes the service is not restarted again
        if (SystemClock.elapsedRealtime() - Remote.crashWindowStart >= 86400000) {
          Remote.crashWindowStart = SystemClock.elapsedRealtime();
          Remote.recentCrashCount = 0;
        }
        // crashCount is never reset here, so it grows for every crash; only recentCrashCount
        // restarts with each window.
        Remote.crashCount++;
        Remote.recentCrashCount++;
        CentralHub.getInstance(ILogger.class).debug(Remote.TAG, "RemoteService crashed: " + Remote.crashCount);
        CentralHub.getInstance(ICrashReport.class).setCustomKey("RemoteServiceCrashCount", String.valueOf(Remote.crashCount));
        // The message uses the same threshold as the branch below: on the tenth crash in a window
        // recentCrashCount becomes 10, so it reports "too many" and shows the dialog instead of
        // restarting.
        CentralHub.getInstance(ICrashReport.class).recordException(new Exception(Remote.recentCrashCount < 10 ? "RemoteService crashed" : "RemoteService crashed too many"));
        if (Remote.recentCrashCount < 10) {
          CentralHub.getInstance(ILogger.class).info(Remote.TAG, "Try restart remote service");
          Remote.restartService();
        } else {
          // The manager is created on first use and then reused for later dialogs.
          if (ServiceExceptionManager.instance == null) {
            ServiceExceptionManager.instance = new ServiceExceptionManager();
          }
          ServiceExceptionManager manager = ServiceExceptionManager.instance;
          ActivityUtil.runWhenActivityReady(new ServiceExceptionDialogConsumer(manager));
        }
        return Unit.INSTANCE;
      case 18:
        Remote.setServiceActive(true);
        return Unit.INSTANCE;
      case 19:
        Remote.setServiceActive(false);
        return Unit.INSTANCE;
      case 20: {
        // Maps each directionality's value to its entry
        EnumEntries entries = CharDirectionality.d;
        // The capacity is padded for the load factor and then raised to at least 16; for example,
        // 9 entries give a mapCapacity of 12, which becomes 16.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries, 10));
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (Object charDirectionality : entries) {
          // Entries are keyed by their a field; if two share a key, the later one replaces the
          // value but keeps the first insertion position.
          linkedHashMap.put(((CharDirectionality) charDirectionality).a, charDirectionality);
        }
        return linkedHashMap;
      }
      // Covers every caseId not listed above, including negatives and values above 20.
      default: {
        SerialDescriptor[] serialDescriptorArr = new SerialDescriptor[0];
        // The literal name is not blank, so this check passes.
        if (StringsKt.isBlank("kotlin.Unit")) {
          throw new IllegalArgumentException("Blank serial names are prohibited");
        }
        StructureKind.CLASS classKind = StructureKind.CLASS.INSTANCE;
        StructureKind.OBJECT objectKind = StructureKind.OBJECT.INSTANCE;
        // OBJECT and CLASS are different singletons, so this check passes and the descriptor is
        // built as an object kind.
        if (objectKind.equals(classKind)) {
          throw new IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
        }
        ClassSerialDescriptorBuilder classSerialDescriptorBuilder = new ClassSerialDescriptorBuilder("kotlin.Unit");
        // The element count comes from the builder's b size, and the empty array gives an empty
        // type-parameter list.
        return new SerialDescriptorImpl("kotlin.Unit", objectKind, classSerialDescriptorBuilder.b.size(), ArraysKt.toList(serialDescriptorArr), classSerialDescriptorBuilder);
      }
    }
  }

  /**
   * The Object argument is ignored; only the case number is kept.
   */
  public SwitchSupplier(Object o, int i) {
    this.caseId = i;
  }
}
