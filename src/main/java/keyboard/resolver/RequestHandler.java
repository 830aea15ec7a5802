/*
 * Declares one method per request kind: query, update, delete, insert and bulk insert. Each method
 * delivers its outcome through a ResultCallback instead of a return value, so an implementation
 * decides whether and when the callback runs.
 */
package keyboard.resolver;

import app.request.model.BulkRequest;
import app.request.model.DeleteRequest;
import app.request.model.GetRequest;
import app.request.model.PostRequest;
import app.request.model.PutRequest;

public interface RequestHandler {

    void handleQuery(GetRequest request, ResultCallback callback);
    void handleUpdate(PutRequest request, ResultCallback callback);
    void handleDelete(DeleteRequest request,ResultCallback callback);
    void handleInsert(PostRequest request, ResultCallback resultCallback);
    void handleBulkInsert(BulkRequest request, ResultCallback resultCallback);
}
