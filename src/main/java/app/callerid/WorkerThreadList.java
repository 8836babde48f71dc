/*
 * Keeps LockWaitThread objects in a copy-on-write list and can describe them by name.
 */
package app.callerid;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class WorkerThreadList extends CopyOnWriteArrayList<LockWaitThread> {
    private static final String TAG = "WorkerThreadList";

    /**
     * Iterates a snapshot, so concurrent adds or removes cause no ConcurrentModificationException;
     * threads named a and b give "a b " with a trailing space, and an empty list gives "Empty!".
     */
    public final String describe() {
        StringBuilder stringBuilder = new StringBuilder();
        if (isEmpty()) {
            stringBuilder.append("Empty!");
        } else {
            Iterator<LockWaitThread> it = iterator();
            while (it.hasNext()) {
                stringBuilder.append(it.next().getThreadName()).append(" ");
            }
        }
        return stringBuilder.toString();
    }
}
