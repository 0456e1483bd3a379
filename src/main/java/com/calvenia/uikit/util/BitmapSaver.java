/*
 * Saves a bitmap as an image in the device gallery and reports the result to an RxJava Single.
 * When the Single is subscribed, the method builds a unique file name from a timestamp, a random
 * number and a shared counter. Before Android Q it writes the compressed bitmap to a File under
 * DCIM, or to an app-private album path when external storage is not mounted. From Q on it inserts
 * a MediaStore row and writes into it instead. The emitter then gets onSuccess with the resulting
 * Uri, or onError with a localized failure message.
 */
package com.calvenia.uikit.util;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.core.compat.FileStreamCompat;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.core.utils.PathUtil;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.IOException;

/**
 * <p>将位图保存到系统相册</p>
 */
public final class BitmapSaver implements SingleOnSubscribe<Uri> {

    /**
     * Chooses the file suffix, the MIME type and the compression codec; it is read only when
     * subscribe runs.
     */
    public final Bitmap.CompressFormat format;

    public final Bitmap bitmap;

    public BitmapSaver(final Bitmap.CompressFormat format, final Bitmap bitmap) {
        this.format = format;
        this.bitmap = bitmap;
    }

    @Override
    public final void subscribe(final SingleEmitter<Uri> emitter) {
        // Maps the format to an extension; any other format yields null, and fullName then has no
        // extension.
        final String suffix = switch (format) {
            case JPEG -> ".jpg";
            case PNG -> ".png";
            case WEBP_LOSSY, WEBP_LOSSLESS, WEBP -> ".webp";
            default -> null;
        };
        // Produces a name such as "<millis>-0042-7". The zero-padded random part and the shared
        // AlbumUtil counter keep two saves in the same millisecond from colliding.
        final var name = new StringBuilder()
                .append(System.currentTimeMillis())
                .append("-")
                .append(I18nUtil.format("%04d", (int) (Math.random() * 10000)))
                .append("-")
                .append(AlbumUtil.counter.getAndIncrement())
                .toString();
        // TextUtils.isEmpty also covers the null suffix from the default branch.
        final var fullName = new StringBuilder()
                .append(name)
                .append(TextUtils.isEmpty(suffix)
                        ? "" : suffix)
                .toString();

        Uri uri = null;
        // Below Q the image is written straight to a File path, then the media scanner is told
        // about it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            final File dictionary;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dictionary = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            } else {
                // 外部存储不可用时，使用应用私有目录
                if (TextUtils.isEmpty(PathUtil.albumPath)) {
                    // The private album path is computed once and cached in the static
                    // PathUtil.albumPath for later saves.
                    final File filesDir = Utils.getApp().getFilesDir();
                    PathUtil.albumPath = PathUtils.join(filesDir == null ? "" : filesDir.getAbsolutePath(), "app/album");
                }
                dictionary = new File(PathUtil.albumPath);
            }
            // The album folder name comes from the config provider, so both branches save into the
            // same DCIM subfolder.
            final var albumFolder = CentralHub.getInstance(IConfigProvider.class).getAlbumFolderName();

            // The final path is <DCIM or album>/<album folder>/<fullName>.
            final var file = new File(dictionary, PathUtils.join(albumFolder, fullName));
            // Any existing file with the same name is replaced before writing.
            FileUtils.createFileByDeleteOldFile(file);

            try {
                final Uri fileUri;
                try (final var fileOutputStream = FileStreamCompat.openOutputStream(file)) {
                    // Quality 100 is the highest; PNG is lossless and ignores this value.
                    final boolean compressed = bitmap.compress(format, 100, fileOutputStream);
                    // The scan broadcast is sent only if compression succeeded and the file
                    // exists, so the gallery never gets pointed at a missing or broken file.
                    if (compressed && file.exists()) {
                        final var intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        final var path = new StringBuilder()
                                .append("file://").append(file.getAbsolutePath())
                                .toString();
                        intent.setData(Uri.parse(path));
                        final var context = Utils.getApp();
                        context.sendBroadcast(intent);
                    }
                    fileUri = compressed ? Uri.fromFile(file) : null;
                }
                // If opening or closing the stream throws IOException, this line is skipped and
                // uri stays null.
                uri = fileUri;
            } catch (final IOException ignored) {
                // the failure is reported below through the emitter
            }
        } else {
            // From Q on, the image goes through a MediaStore row, so no direct file path is
            // needed.
            final var values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fullName);
            // PNG maps to image/png and JPEG to image/jpeg; every other format is labelled
            // image/webp.
            values.put(MediaStore.MediaColumns.MIME_TYPE, format == Bitmap.CompressFormat.PNG ? "image/png"
                    : format == Bitmap.CompressFormat.JPEG ? "image/jpeg" : "image/webp");

            // Uses the external images collection when storage is mounted, otherwise the internal
            // one.
            final var collection = Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.INTERNAL_CONTENT_URI;

            final var albumFolder = CentralHub.getInstance(IConfigProvider.class).getAlbumFolderName();
            // RELATIVE_PATH DCIM/<album folder> places the entry in the same folder that the pre-Q
            // branch uses.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, PathUtils.join(Environment.DIRECTORY_DCIM, albumFolder));

            final var resolver = Utils.getApp().getContentResolver();
            // insert can return null; uri then stays null and the error path reports failure.
            final var insertUri = resolver.insert(collection, values);
            if (insertUri != null) {
                try {
                    final boolean saved;
                    try (final var outputStream = Utils.getApp().getContentResolver().openOutputStream(insertUri)) {
                        // A null stream short-circuits, so compress is never called on it.
                        saved = outputStream != null && bitmap.compress(format, 100, outputStream);
                    }
                    if (saved) {
                        uri = insertUri;
                    }
                } catch (final IOException e) {
                    Log.e("com.calvenia.uikit.util.AlbumUtil", e.getLocalizedMessage(), e);
                }
                // Deletes the inserted row when writing failed, so the gallery keeps no empty
                // entry.
                if (uri == null) {
                    resolver.delete(insertUri, null, null);
                }
            }
        }

        // Exactly one emitter call is made per subscription, either error or success.
        if (uri == null) {
            final var text = Utils.getApp().getString(R.string.uikit_save_file_failed);
            emitter.onError(new Exception(text));
        } else {
            emitter.onSuccess(uri);
        }
    }
}
