/*
 * Serves RequestHandler calls against the template content URI through the context's
 * ContentResolver on the calling thread, mapping returned cursors with TextCursorMapper. Each
 * handler acts only when the request does not require network; otherwise it returns without ever
 * calling the callback. Writes report code 1 when at least one row changed and 0 otherwise, with a
 * null list.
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
import com.prideria.keyboard.provider.contract.TemplateUri;
import com.prideria.keyboard.provider.cursor.TextCursorMapper;

public class PhrasesRepository implements RequestHandler {

    private final ContentResolver resolver;
    private final TextCursorMapper mapper;

    public PhrasesRepository(Context context) {
        resolver = context.getContentResolver();
        mapper = new TextCursorMapper();
    }

    @Override
    public void handleBulkInsert(BulkRequest request, ResultCallback callback) {
        if (!request.isRequiresNetwork()) {
            int result = resolver.bulkInsert(TemplateUri.TEMPLATE_URI, request.getValues());
            // The row count is reduced to a flag: inserting 3 rows gives 1 and inserting none
            // gives 0.
            callback.onResult(result == 0 ? 0 : 1, null);
        }
    }

    @Override
    public void handleDelete(DeleteRequest request, ResultCallback callback) {
        if (!request.isRequiresNetwork()) {
            int result = resolver.delete(TemplateUri.TEMPLATE_URI, request.getSelection(), request.getSelectionArgs());
            callback.onResult(result == 0 ? 0 : 1, null);
        }
    }

    @Override
    public void handleQuery(GetRequest request, ResultCallback callback) {
        if (!request.isRequiresNetwork()) {
            // Reports code 1 regardless of how many rows match, so an empty result is not
            // signalled through the code.
            Cursor resultCursor = resolver.query(TemplateUri.TEMPLATE_URI, request.getColumns(),
                    request.getWhere(), request.getSelectionArgs(), request.getSortOrder());
            callback.onResult(1, mapper.readList(resultCursor));
        }
    }

    @Override
    public void handleInsert(PostRequest request, ResultCallback callback) {
        if (!request.isRequiresNetwork()) {
            // After a successful insert, the returned row URI is queried so the callback receives
            // the stored row in mapped form rather than the submitted values. A null URI gives
            // code 0 and no list.
            Uri result = resolver.insert(TemplateUri.TEMPLATE_URI, request.getValues());
            if (result != null) {
                Cursor cursor = resolver.query(result, null, null, null, null);
                callback.onResult(1, mapper.readList(cursor));
            } else {
                callback.onResult(0, null);
            }
        }
    }

    @Override
    public void handleUpdate(PutRequest request, ResultCallback callback) {
        if (!request.isRequiresNetwork()) {
            int result = resolver.update(TemplateUri.TEMPLATE_URI, request.getValues(),
                    request.getWhere(), request.getWhereArgs());
            callback.onResult(result == 0 ? 0 : 1, null);
        }
    }
}
