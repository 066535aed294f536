package g4;

public final class j1_2 {
    /** Rethrows the exception a failed Result carries. */
    public static void b(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }
}
