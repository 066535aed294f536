/*
 * Handles each call together with a context and a result, while setResultHandler installs a
 * separate result handler.
 */
package app.handler;

import android.content.Context;

import e6.j_2;

import j2.d_2;

public interface MethodHandler {
    void setResultHandler(j_2 resultHandler);

    void handleCall(Context context, d_2 methodCall, j_2 result);
}
