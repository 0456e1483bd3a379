/*
 * Opens input and output streams for a path string or a File, using java.nio.file.Files on API
 * level 26 and above and the classic FileInputStream or FileOutputStream below it. Both branches
 * open the same file. On newer devices a missing input file is reported as NoSuchFileException,
 * and on older ones as FileNotFoundException; both are IOExceptions.
 */
package com.calvenia.core.compat;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileStreamCompat {

    /**
     * 由于 Android 8 才提供 Files 类，低版本需要兼容处理。
     *
     * InputStream
     */
    public static InputStream openInputStream(String path) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Paths.get can also throw the unchecked InvalidPathException when given a malformed
            // path string.
            return Files.newInputStream(Paths.get(path));
        } else {
            return new FileInputStream(path);
        }
    }

    public static InputStream openInputStream(File file) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Files.newInputStream(file.toPath());
        } else {
            return new FileInputStream(file);
        }
    }

    /**
     * OutputStream
     */
    public static OutputStream openOutputStream(String path) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 注意：没有使用参数，框架会默认允许覆盖文件
            return Files.newOutputStream(Paths.get(path));
        } else {
            // FileOutputStream without an append flag also truncates an existing file, so both
            // branches overwrite.
            return new FileOutputStream(path);
        }
    }

    public static OutputStream openOutputStream(File file) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 注意：没有使用参数，框架会默认允许覆盖文件
            return Files.newOutputStream(file.toPath());
        } else {
            return new FileOutputStream(file);
        }
    }
}
