/*
 * Future that can additionally be handed an executor and a runnable through execute.
 */
package app.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ExecutingFuture extends Future {
    void execute(Executor executor, Runnable runnable);
}
