/*
 * Room maps each TRecord to one row of the record table, with one column for each of its six
 * fields. Room reaches the private fields through the getters and setters below. sha256 is the
 * only field marked nullable.
 */
package com.calvenia.datacenter.services.download.db.entity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room entity of the table record; an id of 0 lets the database assign the next id on insert.
 */
@Keep
@Entity(tableName = "record")
public class TRecord {

    /**
     * Room reads and writes this private key through getId and setId.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo
    private long id;

    @ColumnInfo
    private int contentType;

    @ColumnInfo
    private String url;

    /**
     * A record may be stored without a hash, so this column accepts null.
     */
    @Nullable
    @ColumnInfo
    private String sha256;

    @ColumnInfo
    private String path;

    @ColumnInfo
    private long time;

    public int getContentType() {
        return contentType;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    @Nullable
    public String getSha256() {
        return sha256;
    }

    public long getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSha256(@Nullable String sha256) {
        this.sha256 = sha256;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    @NonNull
    public String toString() {
        // Lists every column, and prints null for any string field that was never set.
        return "TRecord{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", sha256='" + sha256 + '\'' +
                ", path='" + path + '\'' +
                ", time=" + time +
                ", contentType=" + contentType +
                '}';
    }
}
