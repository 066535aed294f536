package j2

/** Method call handed to app.handler.MethodHandler. */
interface d_2
