/*
 * Serves RequestHandler calls against the auto-text command content URI through the context's
 * ContentResolver, with ShortWordCursorMapper for query results. A request that requires network
 * is skipped and its callback never runs. Unlike the other repositories' inserts, handleInsert
 * here passes no list: it reports 1 for a non-null row URI and 0 otherwise, without re-querying.
 */
package keyboard.resolver;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.request.model.BulkRequest;
import app.request.model.DeleteRequest;
import app.request.model.GetRequest;
import app.request.model.PostRequest;
import app.request.model.PutRequest;
import com.prideria.keyboard.provider.contract.AutoTextCommandUri;
import com.prideria.keyboard.provider.cursor.ShortWordCursorMapper;

public class WordsRepository implements RequestHandler {

    private final ContentResolver resolver;
    private final ShortWordCursorMapper mapper;

    public WordsRepository(Context context) {
        resolver = context.getContentResolver();
        mapper = new ShortWordCursorMapper();
    }

    @Override
    public void handleBulkInsert(BulkRequest request, ResultCallback callback) {
        if (!request.isRequiresNetwork()) {
            int result = resolver.bulkInsert(AutoTextCommandUri.AUTO_TEXT_COMMAND_URI, request.getValues());
            // Inserting 4 rows gives 1 and inserting none gives 0, so callers learn only whether
            // something was written.
            callback.onResult(result == 0 ? 0 : 1, null);
        }
    }

    @Override
    public void handleDelete(DeleteRequest request, ResultCallback callback) {
        if (!request.isRequiresNetwork()) {
            int result = resolver.delete(AutoTextCommandUri.AUTO_TEXT_COMMAND_URI, request.getSelection(), request.getSelectionArgs());
            callback.onResult(result == 0 ? 0 : 1, null);
        }
    }

    @Override
    public void handleQuery(GetRequest request, ResultCallback callback) {
        if (!request.isRequiresNetwork()) {
            Cursor resultCursor = resolver.query(AutoTextCommandUri.AUTO_TEXT_COMMAND_URI, request.getColumns(),
                    request.getWhere(), request.getSelectionArgs(), request.getSortOrder());
            // Code 1 is sent regardless of how many rows match.
            callback.onResult(1, mapper.readList(resultCursor));
        }
    }

    @Override
    public void handleInsert(PostRequest request, ResultCallback resultCallback) {
        if (!request.isRequiresNetwork()) {
            Uri result = resolver.insert(AutoTextCommandUri.AUTO_TEXT_COMMAND_URI, request.getValues());
            // Only the outcome is reported; the new row's URI is not passed on, so callers must
            // query again to see the stored row.
            resultCallback.onResult(result == null ? 0 : 1, null);
        }
    }

    @Override
    public void handleUpdate(PutRequest request, ResultCallback callback) {
        if (!request.isRequiresNetwork()) {
            int result = resolver.update(AutoTextCommandUri.AUTO_TEXT_COMMAND_URI, request.getValues(),
                    request.getWhere(), request.getWhereArgs());
            callback.onResult(result == 0 ? 0 : 1, null);
        }
    }
}
