/*
 * Receives a result code and a list of mapped rows, which may be null.
 */
package keyboard.resolver;

import java.util.ArrayList;

public interface ResultCallback <T> {
    void onResult(int resultCode, ArrayList<T> results);
}
