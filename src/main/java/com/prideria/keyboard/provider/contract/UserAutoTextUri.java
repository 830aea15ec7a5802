package com.prideria.keyboard.provider.contract;

import android.net.Uri;

/**
 * Callers address the user auto text table through this single content URI.
 */
public interface UserAutoTextUri {
    /**
     * The content:// style URL for this Provider
     */
    Uri USER_AUTO_TEXT_URI = Uri.parse(
        "content://com.prideria.keyboard.provider.UserAutoTextProvider/user_auto_text");

}
