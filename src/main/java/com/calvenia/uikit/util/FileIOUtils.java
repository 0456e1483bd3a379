/*
 * Reads a whole asset of the application into memory and returns its bytes, or null when the asset
 * can't be opened or a read fails.
 */
package com.calvenia.uikit.util;

import android.util.Log;

import com.blankj.utilcode.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileIOUtils {
    public static byte[] readAssetBytes(String fileName) {
        try {
            InputStream ins = Utils.getApp().getAssets().open(fileName);
            if(ins == null) {
                return null;
            } else {
                ByteArrayOutputStream baos = null;
                try {
                    baos = new ByteArrayOutputStream();
                    // Reading loops in 8192-byte chunks until read returns -1; a 20000-byte asset
                    // takes reads of 8192, 8192 and 3616.
                    byte[] buffer = new byte[8192];

                    int len;
                    while((len = ins.read(buffer, 0, 8192)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Nulling the buffer on a read error makes the method return null instead of a
                    // truncated array.
                    baos = null;
                } finally {
                    try {
                        ins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return baos == null ? null : baos.toByteArray();
            }

        } catch (IOException ioex) {
            Log.e(FileIOUtils.class.getName(), ioex.getLocalizedMessage(), ioex);
            return null;
        }
    }
}
