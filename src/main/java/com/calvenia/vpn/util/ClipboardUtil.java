/*
 * Keeps a small JSON object with inviteCode and packageName fields in the system clipboard, using
 * Gson to read and rewrite it. Each method fetches the clipboard text through
 * ClipboardUtils.getText, parses it into ClipboardBean, and treats null, empty or non-JSON text as
 * holding no data. writePackageName keeps any inviteCode already there and replaces only
 * packageName before copying the JSON back; the readers return null rather than an empty string.
 */
package com.calvenia.vpn.util;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.calvenia.uikit.util.ClipboardUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

public class ClipboardUtil {
    public static void writePackageName(String packageName) {
        CharSequence data = ClipboardUtils.getText();
        ClipboardBean clipboardBean;
        if (data != null) {
            try {
                // Text such as "hello" throws JsonSyntaxException and "" parses to null; both
                // paths end with a fresh bean.
                clipboardBean = new Gson().fromJson(data.toString(), TypeToken.get(ClipboardBean.class));
            } catch (JsonSyntaxException ignored) {
                clipboardBean = null;
            }
        } else {
            clipboardBean = null;
        }
        if (clipboardBean == null) {
            clipboardBean = new ClipboardBean();
        }
        clipboardBean.setPackageName(packageName);
        // Overwrites the clipboard: {"inviteCode":"X"} plus packageName "p" becomes
        // {"inviteCode":"X","packageName":"p"}, and any unrelated copied text is replaced.
        ClipboardUtils.copyText(new Gson().toJson(clipboardBean));
    }

    public static String readPackageName() {
        CharSequence data = ClipboardUtils.getText();
        if (data == null) {
            return null;
        }
        try {
            ClipboardBean clipboardBean = new Gson().fromJson(data.toString(), TypeToken.get(ClipboardBean.class));
            // An empty package name counts as absent, the same as a missing field.
            if (clipboardBean != null && !TextUtils.isEmpty(clipboardBean.getPackageName())) {
                return clipboardBean.getPackageName();
            }
        } catch (JsonSyntaxException ignored) {
        }
        return null;
    }

    public static void clearPackageName() {
        CharSequence data = ClipboardUtils.getText();
        if (data == null) {
            return;
        }
        try {
            ClipboardBean clipboardBean = new Gson().fromJson(data.toString(), TypeToken.get(ClipboardBean.class));
            if (clipboardBean != null && !TextUtils.isEmpty(clipboardBean.getPackageName())) {
                // Gson omits null fields by default, so {"inviteCode":"X","packageName":"p"} is
                // written back as {"inviteCode":"X"}.
                clipboardBean.setPackageName(null);
                // Writing only after a package name was found leaves unrelated clipboard text
                // untouched.
                ClipboardUtils.copyText(new Gson().toJson(clipboardBean));
            }
        } catch (JsonSyntaxException ignored) {
        }
    }

    public static String readInviteCode() {
        CharSequence data = ClipboardUtils.getText();
        if (data == null) {
            return null;
        }
        try {
            ClipboardBean clipboardBean = new Gson().fromJson(data.toString(), TypeToken.get(ClipboardBean.class));
            if (clipboardBean != null && !TextUtils.isEmpty(clipboardBean.getInviteCode())) {
                return clipboardBean.getInviteCode();
            }
        } catch (JsonSyntaxException ignored) {
        }
        return null;
    }

    @Keep
    public static class ClipboardBean {
        @Nullable
        private String inviteCode;
        @Nullable
        private String packageName;

        private ClipboardBean() {
        }

        @Nullable
        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(@Nullable String packageName) {
            this.packageName = packageName;
        }

        @Nullable
        public String getInviteCode() {
            return inviteCode;
        }

        public void setInviteCode(@Nullable String inviteCode) {
            this.inviteCode = inviteCode;
        }
    }
}
