/*
 * Keeps a download cache under a data directory, with one database record per downloaded file,
 * accessed through DownloadDatabaseHelper. enqueue first drops records whose files have vanished,
 * then looks up a record by lower-cased hash and then by URL, and reports a hit at once. On a miss
 * it either joins the in-flight DownloadingTask for that URL or starts a new shared HTTP download.
 * Each caller is a block with its own listeners, identified by a task id of the form
 * "url_blockId". cancelTaskBlock removes one block and disposes the shared download once none
 * remain.
 */
package com.calvenia.datacenter.services.download;

import android.text.TextUtils;

import androidx.activity.ClickAndStringHelpers;
import androidx.room.RoomDatabase;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.core.utils.ActionRunner;
import com.calvenia.core.utils.PathUtil;
import com.calvenia.datacenter.db.BaseDatabaseHelper;
import com.calvenia.datacenter.db.DatabaseException;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpRequestSingle;
import com.calvenia.datacenter.http.HttpResponseBaseBean;
import com.calvenia.datacenter.http.HttpTimeoutInterceptor;
import com.calvenia.datacenter.http.HttpWrapper;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.Api;
import com.calvenia.datacenter.repository.DispatchHandler;
import com.calvenia.datacenter.repository.ProgressForwarder;
import com.calvenia.datacenter.repository.TokenRegisterOrDownloadFunction;
import com.calvenia.datacenter.services.download.db.DownloadDatabase;
import com.calvenia.datacenter.services.download.db.DownloadDatabaseHelper;
import com.calvenia.datacenter.services.download.db.entity.TRecord;
import com.calvenia.vpn.manager.init.tasks.DispatchAdapter;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloaderImpl implements IDownloader {
	public static volatile DownloaderImpl instance;

	/**
	 * Root directory for every relative path stored in records; the absolute path is
	 * PathUtils.join(downloadDir, record path).
	 */
	public final String downloadDir;
	/**
	 * In-flight downloads keyed by URL, so concurrent requests for one URL share a single HTTP
	 * transfer. Every access is made while holding this map's lock.
	 */
	public final HashMap<String, DownloadingTask> tasks;
	/**
	 * Download wrappers keyed by download id. This map is locked both here and in
	 * DownloadCompletionListener, which removes entries when a download finishes.
	 */
	public final HashMap<Long, DownloadWrapper> wrappers;
	public final AtomicLong idCounter = new AtomicLong(1L);

	public DownloaderImpl() {
		this.tasks = new HashMap<>();
		this.wrappers = new HashMap<>();
		// The static PathUtil.dataPath is set only when empty, so later instances reuse the first
		// resolved path. If getFilesDir returns null, the join starts from an empty string.
		if (TextUtils.isEmpty(PathUtil.dataPath)) {
			File filesDir = Utils.getApp().getFilesDir();
			PathUtil.dataPath = PathUtils.join(filesDir == null ? "" : filesDir.getAbsolutePath(), "app/download");
		}
		this.downloadDir = PathUtil.dataPath;
		DownloadDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
		// The database work runs on Schedulers.single, the same single thread used by fetchUrl and
		// by enqueue's completion handling, so these steps run one after another.
		Single initSingle = new SingleCreate<>(new DispatchAdapter(helper, 11)).subscribeOn(Schedulers.single());
		// ScopeProvider.UNBOUND ties the subscription to no lifecycle, so it is never disposed
		// automatically. Its errors go to DispatchHandler(13).
		SingleSubscribeProxy proxy = AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(initSingle);
		proxy.subscribe(Functions.emptyConsumer(), new DispatchHandler(13));
	}

	@Override
	public final SingleSubscribeOn download(String url, String md5, int contentType, ProgressForwarder progressForwarder) {
		// Nothing starts until subscription; DownloadStarter's subscribe logic then runs on the
		// main thread.
		return new SingleSubscribeOn<>(new SingleCreate<>(new DownloadStarter(this, url, md5, contentType, progressForwarder)), //
			AndroidSchedulers.mainThread());
	}

	@Override
	public final SingleSubscribeOn fetchUrl(String url) {
		Single single = new SingleCreate<>(new DownloadDeleter(this, url));
		// makes sure the database helper is created
		DownloadDatabaseHelper.getInstance();
		return new SingleSubscribeOn<>(single, Schedulers.single());
	}

	@Override
	public final String getCachedPath(String url) {
		// Always resolves with content type 4, so only files stored under "file/" are found here.
		// A missing file returns null, not a path.
		String localPath = buildLocalPath(4, url);
		String cachePath = PathUtils.join(downloadDir, localPath);
		if (!FileUtils.isFileExists(cachePath)) {
			return null;
		}
		return cachePath;
	}

	public final String enqueue(String url, String hash, int contentType, ProgressListener progressListener, CompletionListener completionListener) {
		// Clears a record whose file has been deleted, so the lookups below cannot report a path
		// that no longer exists.
		try {
			removeStaleRecord(url);
		}
		catch (DatabaseException e) {
			completionListener.onError(e);
			// A null return means the outcome was already delivered synchronously to
			// completionListener and no cancellable task id exists.
			return null;
		}
		TRecord existsRecord;
		try {
			// The hash is lower-cased before lookup, so upper- and lower-case hex select the same
			// record. A record whose file is missing is treated as absent.
			if (hash != null) {
				BaseDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
				AtomicInteger useCount = helper.openCount;
				RoomDatabase database = helper.database;
				if (database == null) {
					throw new DatabaseException("DB not open!");
				}
				// openCount is raised for the duration of each DAO call and lowered afterwards.
				useCount.getAndIncrement();
				existsRecord = ((DownloadDatabase) database).getRecordDao().findBySha256(hash.toLowerCase());
				useCount.getAndDecrement();
				if (existsRecord != null && !FileUtils.isFileExists(PathUtils.join(downloadDir, existsRecord.getPath()))) {
					existsRecord = null;
				}
			}
			else {
				existsRecord = null;
			}
			// Falls back to the URL lookup when there is no hash or no live file matched the hash.
			if (existsRecord == null) {
				BaseDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
				AtomicInteger useCount = helper.openCount;
				RoomDatabase database = helper.database;
				if (database == null) {
					throw new DatabaseException("DB not open!");
				}
				useCount.getAndIncrement();
				existsRecord = ((DownloadDatabase) database).getRecordDao().findByUrl(url);
				useCount.getAndDecrement();
			}
		}
		catch (DatabaseException e) {
			completionListener.onError(e);
			return null;
		}
		// A cache hit must have the requested content type. On a match the absolute path is
		// reported immediately, without any network work.
		if (existsRecord != null) {
			if (existsRecord.getContentType() != contentType) {
				ApiException error = new ApiException(Utils.getApp().getString(R.string.datacenter_download_wrong_content_type), 0, null);
				completionListener.onError(error);
				return null;
			}
			String path = existsRecord.getPath();
			String localPath = PathUtils.join(downloadDir, path);
			completionListener.onComplete(localPath);
			return null;
		}
		// Joining an existing task: the caller gets a fresh block id from task.nextId and is
		// notified when the shared transfer ends. No second request is made.
		synchronized (tasks) {
			DownloadingTask task = tasks.get(url);
			if (task != null) {
				if (task.type != contentType) {
					ApiException error = new ApiException(Utils.getApp().getString(R.string.datacenter_download_wrong_content_type), 0, null);
					completionListener.onError(error);
					return null;
				}
				long downloadBlockId = task.nextId;
				++task.nextId;
				DownloadingTask.DownloadingTaskBlock blk = new DownloadingTask.DownloadingTaskBlock(progressListener, completionListener);
				task.blocks.put(downloadBlockId, blk);
				String taskId = url + "_" + downloadBlockId;
				return taskId;
			}
		}
		String storePath = buildLocalPath(contentType, url);
		String dstPath = PathUtils.join(downloadDir, storePath);
		// Removes any leftover file at the destination, so a partial earlier download cannot be
		// mistaken for the new one.
		FileUtils.delete(FileUtils.getFileByPath(dstPath));
		// This flag is shared by the guarded progress listener and the ActionRunner in doFinally
		// below.
		AtomicBoolean completeFlag = new AtomicBoolean(false);
		DownloadProgress.GuardedListener progressListener2 = new DownloadProgress.GuardedListener(completeFlag, new ProgressDispatcher(this, url));
		// reads Api.sequence, which loads the Api class before the request is built
		AtomicInteger apiCounter = Api.sequence;
		HttpBuilder builder = new HttpBuilder(url);
		builder.download = true;
		builder.downloadListener = progressListener2;
		builder.resolveApiV2();
		// A call timeout is attached only when the resolved builder sets one; otherwise null is
		// passed.
		Integer callTimeout = builder.timeout;
		Single requestSingle = builder.createApiService() //
			.download(callTimeout == null ? null : HttpTimeoutInterceptor.Timeout.CallTimeout.create(callTimeout.intValue()), null, null, null,
				null, null, null, builder.downloadListener, url) //
			.map(new HttpRequestSingle(builder, 3)) //
			.onErrorResumeNext(new HttpRequestSingle(builder, 0));
		Scheduler workScheduler = Schedulers.io();
		// The transfer is subscribed and observed on the io scheduler. The
		// TokenRegisterOrDownloadFunction step, given dstPath and hash, runs there before
		// doFinally.
		Single downloadSingle = HttpWrapper.wrapSubscribeOn(requestSingle.subscribeOn(workScheduler)) //
			.observeOn(workScheduler) //
			.map(new TokenRegisterOrDownloadFunction(3, dstPath, hash)) //
			.doFinally(new ActionRunner(completeFlag, 2)) //
			;
		// makes sure the database helper is created
		DownloadDatabaseHelper.getInstance();
		// Final results are delivered on Schedulers.single, so DownloadStarter and DownloadDeleter
		// run serialized with the other database work.
		downloadSingle = downloadSingle.observeOn(Schedulers.single());
		// Success goes to DownloadStarter, which is given the relative storePath and absolute
		// dstPath; failure goes to DownloadDeleter. Both are keyed by URL.
		ConsumerSingleObserver<String> downloadObserver = new ConsumerSingleObserver<String>(new DownloadStarter(this, url, contentType, storePath, dstPath), new DownloadDeleter(this, url));
		DownloadingTask task = new DownloadingTask(downloadObserver, contentType);
		long downloadBlockId = task.nextId;
		++task.nextId;
		// The first caller's block is registered before the task is published, so the task never
		// appears in the map without a block.
		DownloadingTask.DownloadingTaskBlock blk = new DownloadingTask.DownloadingTaskBlock(progressListener, completionListener);
		task.blocks.put(downloadBlockId, blk);
		// The task is published before subscribe, so an enqueue for the same URL arriving after
		// this point joins it instead of starting another transfer.
		synchronized (tasks) {
			tasks.put(url, task);
		}
		downloadSingle.subscribe(downloadObserver);
		// For example, URL "a_b" with block id 3 gives "a_b_3", which cancelTaskBlock splits at
		// the last underscore back into "a_b" and 3.
		String taskId = url + "_" + downloadBlockId;
		return taskId;
	}

	public final void cancel(long downloadId) {
		// The wrappers lock is held while cancelTaskBlock takes the tasks lock, so the lock order
		// is wrappers then tasks. An unknown id does nothing.
		synchronized (wrappers) {
			DownloadWrapper wrapper = wrappers.remove(Long.valueOf(downloadId));
			if (wrapper != null) {
				DisposableHelper.dispose(wrapper.observer);
				String taskId = wrapper.taskKey;
				// A wrapper without a task key is failed directly with the cancel code. Otherwise
				// its block's own listener receives the cancel error.
				if (taskId == null) {
					wrapper.emitter.tryOnError(new ApiException(Utils.getApp().getString(R.string.datacenter_http_canceled), HttpResponseBaseBean.RESPONSE_CODE_CANCEL, null));
				}
				else {
					cancelTaskBlock(taskId);
				}
			}
		}
	}

	/**
	 * Throws DatabaseException when the database is not open. A record is deleted only when its
	 * file is missing, and a record with an existing file is kept.
	 */
	public final void removeStaleRecord(String url) throws DatabaseException {
		BaseDatabaseHelper helper = DownloadDatabaseHelper.getInstance();
		AtomicInteger useCount = helper.openCount;
		RoomDatabase database = helper.database;
		if (database == null) {
			throw new DatabaseException("DB not open!");
		}
		useCount.getAndIncrement();
		TRecord existsRecord = ((DownloadDatabase) database).getRecordDao().findByUrl(url);
		useCount.getAndDecrement();
		if (existsRecord != null) {
			String path = existsRecord.getPath();
			String localPath = PathUtils.join(downloadDir, path);
			if (!FileUtils.isFileExists(localPath)) {
				BaseDatabaseHelper deleteHelper = DownloadDatabaseHelper.getInstance();
				AtomicInteger deleteUseCount = deleteHelper.openCount;
				RoomDatabase deleteDatabase = deleteHelper.database;
				if (deleteDatabase == null) {
					throw new DatabaseException("DB not open!");
				}
				deleteUseCount.getAndIncrement();
				((DownloadDatabase) deleteDatabase).getRecordDao().deleteById(existsRecord.getId());
				deleteUseCount.getAndDecrement();
			}
		}
	}

	public final void cancelTaskBlock(String taskId) {
		// The split uses the last underscore, so underscores inside the URL are kept. A suffix
		// that is not a number makes Long.parseLong throw NumberFormatException.
		int idx = taskId.lastIndexOf("_");
		if (idx == -1) {
			return;
		}
		String url = taskId.substring(0, idx);
		String strDownloadBlockId = taskId.substring(idx + 1);
		long downloadBlockId = Long.parseLong(strDownloadBlockId);
		synchronized (tasks) {
			DownloadingTask task = tasks.get(url);
			if (task != null) {
				DownloadingTask.DownloadingTaskBlock blk = task.blocks.remove(Long.valueOf(downloadBlockId));
				// The shared transfer is disposed and unpublished only when its last block is
				// gone, so the other callers keep receiving the download.
				if (task.blocks.size() == 0) {
					DisposableHelper.dispose(task.observer);
					tasks.remove(url);
				}
				// Only the cancelled block is notified. An id that matches no block gets no
				// callback, although an empty task is still removed.
				if (blk != null) {
					ApiException error = new ApiException(Utils.getApp().getString(R.string.datacenter_http_canceled), HttpResponseBaseBean.RESPONSE_CODE_CANCEL, null);
					blk.completionListener.onError(error);
				}
			}
		}
	}

	public static String buildLocalPath(int contentType, String url) {
		String filename;
		// Content type 5 keeps the URL's own file name. Every other type uses the hex MD5 of the
		// URL bytes plus the URL's extension; an empty or null URL gives an empty name.
		if (contentType == 5) {
			filename = FileUtils.getFileName(url);
		}
		else {
			if (url != null && url.length() != 0) {
				filename = ConvertUtils.bytes2HexString(getMd5(url.getBytes()), true);
			}
			else {
				filename = "";
			}
			final String ext = FileUtils.getFileExtension(url);
			if (!TextUtils.isEmpty(ext)) {
				filename = ClickAndStringHelpers.concat(filename, ".", ext);
			}
		}
		String subDir = null;
		String storePath;
		if (TextUtils.isEmpty(subDir)) {
			// For example, type 1 and a URL ending in "pic.png" give "image/" followed by the 32
			// hex digits of the 16-byte MD5 and ".png". Unlisted types go to "other".
			switch (contentType) {
				case 1: {
					storePath = "image";
					break;
				}
				case 2: {
					storePath = "video";
					break;
				}
				case 3: {
					storePath = "audio";
					break;
				}
				case 4: {
					storePath = "file";
					break;
				}
				case 5: {
					storePath = "system";
					break;
				}
				case 6: {
					storePath = "apk";
					break;
				}
				default: {
					storePath = "other";
					break;
				}
			}
			return PathUtils.join(storePath, filename);
		}
		switch (contentType) {
			case 1: {
				storePath = "image";
				break;
			}
			case 2: {
				storePath = "video";
				break;
			}
			case 3: {
				storePath = "audio";
				break;
			}
			case 4: {
				storePath = "file";
				break;
			}
			case 5: {
				storePath = "system";
				break;
			}
			case 6: {
				storePath = "apk";
				break;
			}
			default: {
				storePath = "other";
				break;
			}
		}
		storePath = PathUtils.join(storePath, subDir);
		return PathUtils.join(storePath, filename);
	}

	private static byte[] getMd5(byte[] input) {
		byte[] digest = null;
		// Empty or null input returns null without hashing, and so does a missing MD5 algorithm.
		if (input != null && input.length > 0) {
			MessageDigest digester;
			try {
				digester = MessageDigest.getInstance("MD5");
				digester.update(input);
				digest = digester.digest();
			}
			catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				digest = null;
			}
		}
		return digest;
	}

	/**
	 * Links one download id to its emitter and observer. taskKey, when set, is the "url_blockId"
	 * id used to cancel its block.
	 */
	public static class DownloadWrapper {
		public String url;
		public String taskKey;
		public CallbackCompletableObserver observer;
		public SingleEmitter emitter;
		public long id;
	}
}
