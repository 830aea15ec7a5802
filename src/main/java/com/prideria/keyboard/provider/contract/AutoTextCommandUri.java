package com.prideria.keyboard.provider.contract;

import android.net.Uri;

/**
 * Callers address the auto text command table through this single content URI.
 */
public interface AutoTextCommandUri {
    /**
     * The content:// style URL for this Provider
     */
    Uri AUTO_TEXT_COMMAND_URI = Uri.parse(
        "content://com.prideria.keyboard.provider.AutoTextCommandProvider/auto_text_command");

}
