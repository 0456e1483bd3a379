/*
 * Starts downloads and records them when they finish. As a Single source, subscribe registers a
 * new wrapper under a fresh id, schedules DownloadStartAction on the single-thread scheduler, and
 * sets a CancelDownloadAction so that disposing the Single cancels that id. As a Consumer, accept
 * takes the SHA-256 of a finished download, removes the URL's task, saves a TRecord and calls each
 * completion listener with payload. The two constructors differ in parameter order and in what
 * payload holds: a progress listener for subscribe, or a String result for accept.
 */
package com.calvenia.datacenter.services.download;

import android.util.Log;

import androidx.room.RoomDatabase;

import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.datacenter.db.BaseDatabaseHelper;
import com.calvenia.datacenter.db.DatabaseException;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.services.download.db.DownloadDatabase;
import com.calvenia.datacenter.services.download.db.DownloadDatabaseHelper;
import com.calvenia.datacenter.services.download.db.entity.TRecord;

import io.reactivex.Completable;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadStarter implements SingleOnSubscribe<String>, Consumer<String> {
    public final String url;
    public final String path;
    public final int contentType;
    public final Object payload;
    public final DownloaderImpl downloader;

    /**
     * 启动新的下载
     *
     * @param downloader  下载器
     * @param url         url
     * @param path        保存的位置
     * @param contentType 内容类型
     * @param payload     进度监听器
     */
    public DownloadStarter(DownloaderImpl downloader,
                           @NotNull String url,
                           @NotNull String path,
                           int contentType, IDownloader.ProgressListener payload) {
        this.downloader = downloader;

        this.url = url;
        this.path = path;
        this.contentType = contentType;
        // Here payload is a progress listener; subscribe casts it back to
        // IDownloader.ProgressListener.
        this.payload = payload;
    }

    /**
     * 下载完成后保存记录并分发完成事件
     *
     * @param url         url
     * @param contentType 内容类型
     * @param path        保存路径
     * @param payload     传给完成监听器的结果
     */
    public DownloadStarter(DownloaderImpl downloader,
                           @NotNull String url,
                           int contentType,
                           @NotNull String path,
                           @NotNull String payload) {
        this.downloader = downloader;
        this.url = url;
        this.contentType = contentType;
        this.path = path;
        // Here payload is the String that accept passes to onComplete, so accept needs an instance
        // made by this constructor.
        this.payload = payload;
    }

    @Override
    public void accept(String sha256) {
        String url = this.url;
        DownloadingTask taskInfo;
        synchronized (downloader.tasks) {
            taskInfo = downloader.tasks.remove(url);
        }
        // If no task is registered, for example because DownloadDeleter.accept already removed it,
        // no record is written and no listener is called.
        if (taskInfo != null) {
            // 添加db
            TRecord record = new TRecord();
            record.setUrl(url);
            record.setSha256(sha256);
            record.setContentType(contentType);
            record.setPath(path);
            // The record is stamped with server time from CommonRepository rather than the device
            // clock.
            record.setTime(CommonRepository.getServerTime());
            try {
                BaseDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
                AtomicInteger workingCount = helper.openCount;
                RoomDatabase database = helper.database;
                if (database == null) {
                    throw new DatabaseException("DB not open!");
                }
                workingCount.getAndIncrement();
                ((DownloadDatabase) database).getRecordDao().insert(record);
                workingCount.getAndDecrement();
            } catch (DatabaseException e) {
                // A closed database is only logged, and listeners are still notified, so a
                // download can report completion with no saved record.
                Log.e(DownloaderImpl.class.getName(), e.getLocalizedMessage(), e);
            }
            // 分发事件
            for (IDownloader.CompletionListener listener : taskInfo.getCompletionListeners()) {
                listener.onComplete((String) payload);
            }
        }
    }

    @Override
    public void subscribe(@NonNull SingleEmitter<String> emitter) {
        // Each subscription takes the next value of the downloader's shared counter as its wrapper
        // id, and that same id is later used by the start and cancel actions.
        long id = downloader.idCounter.getAndIncrement();
        DownloaderImpl.DownloadWrapper wrapper = new DownloaderImpl.DownloadWrapper();
        synchronized (downloader.wrappers) {
            downloader.wrappers.put(id, wrapper);
        }
        wrapper.id = id;
        wrapper.url = url;
        wrapper.emitter = emitter;
        // 开始下载事件
        DownloadDatabaseHelper.getInstance();
        // Completable.complete() observed on Schedulers.single() runs the start action on the one
        // shared single thread, off the subscriber's thread and in the order subscriptions occur.
        Completable completable = Completable.complete().observeOn(Schedulers.single());
        CallbackCompletableObserver observer = new CallbackCompletableObserver(
                new DownloadStartAction(downloader, id, url, path, contentType, (IDownloader.ProgressListener) payload));
        completable.subscribe(observer);
        // The wrapper keeps the observer of the start action. The cancellable set next ties
        // disposing this Single to cancelling the same id.
        wrapper.observer = observer;
        // 取消事件
        emitter.setCancellable(new CancelDownloadAction(downloader, id));
    }
}
