/*
 * Stand-in for the VPN engine's log line model (the Clash core's LogMessage): level a, text b and
 * time c, parcelled as level name, text and epoch millis.
 */
package com.github.kr328.clash.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Annotation;
import java.util.Date;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.EnumsKt;

public final class LogMessage implements Parcelable {
    public final Level a;
    public final String b;
    public final Date c;

    public LogMessage(Level level, String message, Date time) {
        this.a = level;
        this.b = message;
        this.c = time;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(a.name());
        dest.writeString(b);
        dest.writeLong(c.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LogMessage> CREATOR = new Parcelable.Creator<LogMessage>() {
        @Override
        public LogMessage createFromParcel(Parcel source) {
            return new LogMessage(Level.valueOf(source.readString()), source.readString(), new Date(source.readLong()));
        }

        @Override
        public LogMessage[] newArray(int size) {
            return new LogMessage[size];
        }
    };

    /** In order of severity; the core drops lines below the config's log-level. */
    public enum Level {
        Debug, Info, Warning, Error, Silent, Unknown;

        public static final class Companion {
            private static final KSerializer<Level> SERIALIZER = EnumsKt.createMarkedEnumSerializer(
                    "com.github.kr328.clash.core.model.LogMessage.Level", values(),
                    new String[]{"debug", "info", "warning", "error", "silent", "unknown"}, new Annotation[6][]);

            public static KSerializer<Level> serializer() {
                return SERIALIZER;
            }
        }
    }
}
