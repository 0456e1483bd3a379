/*
 * Lets ServersBean.ProxyBean and its subclasses carry JSON keys they have no field for. create
 * wraps the adapter Gson would otherwise use: on read the JSON is buffered as a tree, bound by
 * that adapter, and each non-null key outside the type's serialized names is converted and stored
 * via setExtras; on write the adapter's output tree gets each extras entry added unless that key
 * is already present. Names per class are collected once and cached in a shared concurrent map.
 */
package com.calvenia.datacenter.gson;

import androidx.annotation.Keep;

import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.Streams;
import com.google.gson.internal.bind.JsonTreeReader;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.util.concurrent.ConcurrentHashMap;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

@Keep
public class ProxyBeanAdapterFactory implements TypeAdapterFactory {
    /**
     * Keyed by class, shared by every factory instance and filled lazily by computeKnownNames.
     */
    private static final Map<Class<?>, Set<String>> KNOWN_NAMES_CACHE = new ConcurrentHashMap<>(); // 缓存

    // 收集类及其父类中所有参与序列化的字段名（含 SerializedName 的别名）
    public static Set<String> getKnownNames(Class<?> cls) {
        // LinkedHashSet keeps first-seen order and drops duplicates, such as an alternate equal to
        // another field's name.
        Set<String> knownNames = new LinkedHashSet<>();
        Class<?> current = cls;
        // Walks from the class up through each superclass, stopping at Object, or at null for
        // interfaces.
        while (current != null && current != Object.class) {
            for (Field field : current.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Static and transient fields are the ones Gson's default reflective binding
                // excludes, so their names count as unknown and end up in extras.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) continue;
                SerializedName serializedName = field.getAnnotation(SerializedName.class);
                // With SerializedName the JSON keys are value plus every alternate, not the Java
                // field name.
                if (serializedName != null) {
                    knownNames.add(serializedName.value());
                    Collections.addAll(knownNames, serializedName.alternate());
                } else {
                    knownNames.add(field.getName());
                }
            }
            current = current.getSuperclass();
        }

        return knownNames;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> computeKnownNames(Class<?> targetType) {
        // Computes names at most once per class; ColorSchemeFunction case 0 forwards to
        // getKnownNames and the raw result is cast back to a set.
        return (Set<String>) KNOWN_NAMES_CACHE.computeIfAbsent(targetType, new ColorSchemeFunction(0));
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        // 判断是否为目标类的子类
        if (!ServersBean.ProxyBean.class.isAssignableFrom(rawType)) {
            // Returning null makes Gson move on to the next factory for this type.
            return null;
        }
        // Skips this factory when resolving, so the wrapped adapter never calls back into create.
        TypeAdapter<T> delegateAdapter = gson.getDelegateAdapter(this, type);
        TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(TypeToken.get(JsonElement.class));
        // Looked up once per create call, so every read by this adapter reuses the same set.
        Set<String> knownNames = computeKnownNames(rawType);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                JsonElement jsonElement;
                // Writes through the delegate into an in-memory tree first, so extras can be
                // merged before anything reaches the real output.
                try {
                    JsonTreeWriter treeWriter = new JsonTreeWriter();
                    delegateAdapter.write(treeWriter, value);
                    jsonElement = treeWriter.get();
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
                // Non-object output, such as JSON null, is written as-is with no extras.
                if (!(jsonElement instanceof JsonObject)) {
                    Streams.write(jsonElement, out);
                    return;
                }
                JsonObject jsonObject = (JsonObject) jsonElement;
                // asMap is a live view, so puts below change jsonObject itself.
                Map<String, JsonElement> extrasJson = jsonObject.asMap();
                if (value instanceof ServersBean.ProxyBean) { // 把extras中未知字段写回json
                    Map<String, Object> extras = ((ServersBean.ProxyBean) value).getExtras();
                    if (extras != null) {
                        for (Map.Entry<String, Object> entry : extras.entrySet()) {
                            // Field values win: an extras key the delegate already wrote is
                            // skipped.
                            if (!extrasJson.containsKey(entry.getKey())) {
                                Object extra = entry.getValue();
                                // A null extra becomes JSON null; otherwise it is serialized by
                                // its runtime class through the same Gson.
                                JsonElement extraJson = JsonNull.INSTANCE;
                                if (extra != null) {
                                    JsonTreeWriter extraWriter = new JsonTreeWriter();
                                    gson.toJson(extra, extra.getClass(), extraWriter);
                                    JsonElement tree = extraWriter.get();
                                    if (tree != null) {
                                        extraJson = tree;
                                    }
                                }
                                extrasJson.put(entry.getKey(), extraJson);
                            }
                        }
                    }
                }
                // Merged extras follow the delegate's keys, since they were appended to the
                // object's map.
                Streams.write(jsonObject, out);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // Buffers the whole value as a tree because it is read twice: once by the delegate
                // and once to find unknown keys.
                JsonElement jsonElement = elementAdapter.read(in);
                if (!(jsonElement instanceof JsonObject)) {
                    // 非 JsonObject 类型，直接交给委托适配器解析
                    try {
                        // Arrays, primitives and JSON null go straight to the delegate, with no
                        // extras.
                        return delegateAdapter.read(new JsonTreeReader(jsonElement));
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    }
                }
                JsonObject jsonObject = (JsonObject) jsonElement;
                // 正常解析 JSON 对象为对象实例
                T instance;
                try {
                    instance = delegateAdapter.read(new JsonTreeReader(jsonObject));
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
                if (instance instanceof ServersBean.ProxyBean) {
                    Map<String, Object> extras = new LinkedHashMap<>();
                    for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                        // For example, with known name host, {"host":"a","mtu":1400,"x":null}
                        // yields extras {mtu=1400L}; x is dropped as null.
                        if (!knownNames.contains(entry.getKey()) && !(entry.getValue() instanceof JsonNull)) {
                            JsonElement extraJson = entry.getValue();
                            // longOrDoubleGson turns integral numbers into Long rather than Gson's
                            // default Double.
                            extras.put(entry.getKey(), extraJson == null
                                    ? null
                                    : Gsons.longOrDoubleGson.fromJson(new JsonTreeReader(extraJson), TypeToken.get(Object.class)));
                        }
                    }
                    // When no unknown keys were found, setExtras is not called and the instance's
                    // extras stay as the delegate left them.
                    if (!extras.isEmpty()) {
                        ((ServersBean.ProxyBean) instance).setExtras(extras);
                    }
                }
                return instance;
            }
        };
    }
}
