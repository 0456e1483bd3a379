package com.calvenia.centralhub.services.permission;

import io.reactivex.Single;

/**
 * Asks the user for one runtime permission. The rationale dialog is shown when the system says
 * so, the setting dialog when the permission stays denied; either info may be null.
 */
public interface IPermissionApplyManager {
    Single requestPermission(String permission, PermissionDialogInfo rationale, PermissionDialogInfo setting);

    /**
     * Texts of a permission dialog.
     */
    class PermissionDialogInfo {
        public final String content;
        public final String cancelText;
        public final String confirmText;

        public PermissionDialogInfo(String content, String cancelText, String confirmText) {
            this.content = content;
            this.cancelText = cancelText;
            this.confirmText = confirmText;
        }
    }
}
