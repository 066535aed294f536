package g4;

import java.io.Closeable;

public final class fc {
    /** Closes after a failure, keeping the close error as suppressed. */
    public static void a(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }
}
