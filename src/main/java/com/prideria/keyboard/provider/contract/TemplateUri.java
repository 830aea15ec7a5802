package com.prideria.keyboard.provider.contract;

import android.net.Uri;

/**
 * Callers address the template table through this single content URI constant.
 */
public interface TemplateUri {
    /**
     * The content:// style URL for this Provider
     */
    Uri TEMPLATE_URI = Uri.parse(
        "content://com.prideria.keyboard.provider.TemplateProvider/template");


}
