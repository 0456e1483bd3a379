/*
 * Removes all trace of a download by URL: it cancels each wrapper for that URL, deletes the saved
 * file named by the URL's database record, then deletes that record. subscribe does this work as a
 * Single source that emits true. accept is the error handler: it drops the URL's in-flight task
 * and passes the error to each of the task's completion listeners. Both methods touch the
 * downloader's shared wrappers and tasks maps while holding a lock on the map itself.
 */
package com.calvenia.datacenter.services.download;

import androidx.room.RoomDatabase;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.datacenter.db.BaseDatabaseHelper;
import com.calvenia.datacenter.db.DatabaseException;
import com.calvenia.datacenter.services.download.db.DownloadDatabase;
import com.calvenia.datacenter.services.download.db.DownloadDatabaseHelper;
import com.calvenia.datacenter.services.download.db.entity.TRecord;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadDeleter implements SingleOnSubscribe<Boolean>, Consumer<Throwable> {
    public final String url;
    public final DownloaderImpl downloader;

    /**
     * 删除任务行为
     *
     * @param downloader 下载器
     * @param url        url
     */
    public DownloadDeleter(DownloaderImpl downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    @Override
    public void accept(Throwable error) {
        String url = this.url;
        DownloadingTask taskInfo;
        // Because the task is removed under the lock, only one caller gets it, so its listeners
        // are told the error once from here.
        synchronized (downloader.tasks) {
            taskInfo = downloader.tasks.remove(url);
        }
        if (taskInfo != null) {
            // 分发事件
            for (IDownloader.CompletionListener listener : taskInfo.getCompletionListeners()) {
                listener.onError(error);
            }
        }
    }

    @Override
    public void subscribe(@NonNull SingleEmitter<Boolean> emitter) throws DatabaseException {
        // 取消所有相关的wrapper任务
        synchronized (downloader.wrappers) {
            // Ids go into a separate list and are cancelled only after the values() scan ends, so
            // the iteration is complete before any cancel runs; the lock is reentrant if cancel
            // locks wrappers again.
            List<Long> idList = new LinkedList<>();
            for (DownloaderImpl.DownloadWrapper wrapper : downloader.wrappers.values()) {
                if (wrapper.url.equals(url)) idList.add(wrapper.id);
            }
            for (Long id : idList) {
                downloader.cancel(id);
            }
        }
        // 查询下载记录
        BaseDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
        // openCount is raised just before each DAO call and lowered just after, counting the
        // queries in progress on the helper.
        AtomicInteger workingCount = helper.openCount;
        RoomDatabase database = helper.database;
        // If the database is closed, the Single fails with DatabaseException before any file or
        // record is touched, but the cancels above have already run.
        if (database == null) {
            throw new DatabaseException("DB not open!");
        }
        workingCount.getAndIncrement();
        TRecord record = ((DownloadDatabase) database).getRecordDao().findByUrl(url);
        workingCount.getAndDecrement();
        // With no record, there is nothing saved to remove, and the Single still succeeds with
        // true.
        if (record != null) {
            // 删除下载的文件
            final String FILE_ROOT = downloader.downloadDir;
            String filename = record.getPath();
            // The record's path is relative and is joined to downloadDir, so a record with path
            // "a.bin" deletes downloadDir/a.bin.
            FileUtils.delete(FileUtils.getFileByPath(PathUtils.join(FILE_ROOT, filename)));
            // 删除数据库记录
            BaseDatabaseHelper deleteHelper = DownloadDatabaseHelper.getInstance();
            AtomicInteger deleteCount = deleteHelper.openCount;
            RoomDatabase deleteDatabase = deleteHelper.database;
            if (deleteDatabase == null) {
                throw new DatabaseException("DB not open!");
            }
            deleteCount.getAndIncrement();
            ((DownloadDatabase) deleteDatabase).getRecordDao().deleteById(record.getId());
            deleteCount.getAndDecrement();
        }
        emitter.onSuccess(true);
    }
}
