package e6

/** Result handler of app.handler.MethodHandler. */
interface j_2
