/*
 * Serves RequestHandler calls against the user auto-text content URI with the context's
 * ContentResolver, turning cursors into lists through ExpandCursorMapper. A request that requires
 * network is dropped without a callback. Delete, update and bulk insert pass only 1 or 0 for
 * whether any row changed. Insert re-reads the new row and logs the URI the provider returns.
 */
package keyboard.resolver;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import app.request.model.BulkRequest;
import app.request.model.DeleteRequest;
import app.request.model.GetRequest;
import app.request.model.PostRequest;
import app.request.model.PutRequest;
import com.prideria.keyboard.provider.contract.UserAutoTextUri;
import com.prideria.keyboard.provider.cursor.ExpandCursorMapper;

public class ShortcutsRepository implements RequestHandler {

    /**
     * Log tag used by the insert trace in handleInsert.
     */
    private static final String TAG = "e";
    private final ContentResolver resolver;
    private final ExpandCursorMapper mapper;

    public ShortcutsRepository(Context context) {
        resolver = context.getContentResolver();
        mapper = new ExpandCursorMapper();
    }

    @Override
    public void handleBulkInsert(BulkRequest request, ResultCallback callback) {
        if (!request.isRequiresNetwork()) {
            int result = resolver.bulkInsert(UserAutoTextUri.USER_AUTO_TEXT_URI, request.getValues());
            callback.onResult(result == 0 ? 0 : 1, null);
        }
    }

    @Override
    public void handleDelete(DeleteRequest request, ResultCallback callback) {
        if (!request.isRequiresNetwork()) {
            // Deleting 2 rows gives 1 and deleting none gives 0; the count itself is not passed
            // on.
            int result = resolver.delete(UserAutoTextUri.USER_AUTO_TEXT_URI, request.getSelection(), request.getSelectionArgs());
            callback.onResult(result == 0 ? 0 : 1, null);
        }
    }

    @Override
    public void handleQuery(GetRequest request, ResultCallback callback) {
        if (!request.isRequiresNetwork()) {
            Cursor resultCursor = resolver.query(UserAutoTextUri.USER_AUTO_TEXT_URI, request.getColumns(),
                    request.getWhere(), request.getSelectionArgs(), request.getSortOrder());
            // The code is 1 even when the query matches nothing.
            callback.onResult(1, mapper.readList(resultCursor));
        }
    }

    @Override
    public void handleInsert(PostRequest request, ResultCallback callback) {
        if (!request.isRequiresNetwork()) {
            Uri result = resolver.insert(UserAutoTextUri.USER_AUTO_TEXT_URI, request.getValues());
            // Logs every insert outcome at error level, including a null URI, before the null
            // check.
            Log.e(TAG, "post: " + result);
            // A null URI means nothing was inserted, so the callback gets code 0 and the early
            // return skips the re-query.
            if (result == null) {
                callback.onResult(0, null);
                return;
            }
            // Re-reads the inserted row by its URI so the list holds what the provider stored.
            Cursor postResultCursor = resolver.query(result, null, null, null, null);
            callback.onResult(1, mapper.readList(postResultCursor));
        }
    }

    @Override
    public void handleUpdate(PutRequest request, ResultCallback callback) {
        if (!request.isRequiresNetwork()) {
            int result = resolver.update(UserAutoTextUri.USER_AUTO_TEXT_URI, request.getValues(),
                    request.getWhere(), request.getWhereArgs());
            callback.onResult(result == 0 ? 0 : 1, null);
        }
    }
}
