/*
 * Holds a static API descriptor named ClientTelemetry.API, built once in the static block from a
 * new key and builder. sendTelemetryRequest wraps its data in a g, fills a call builder with that
 * and e4.d_2.a, then passes the built call with 2 to the inherited b.
 */
package app.telemetry;

import android.content.Context;

import m4.n_2;

import o6.d_2;

import s3.b_2;
import s3.e_2;
import s3.f_2;

import u3.k_2;

import v5.g;

public final class TelemetryClient extends f_2 {
    public static final q0.a_2 API;
    static {
        d_2 clientKey = new d_2();
        k4.b_2 clientBuilder = new k4.b_2(2);
        API = new q0.a_2("ClientTelemetry.API", clientBuilder, clientKey);
    }
    public final n_2 sendTelemetryRequest(k_2 data) {
        d2.a_2 callBuilder = new d2.a_2();
        callBuilder.b = 0;
        callBuilder.e = new r3.c_2[]{e4.d_2.a};
        callBuilder.c = false;
        callBuilder.d = new g(data);
        return b(2, callBuilder.a());
    }

    public TelemetryClient(Context context, q0.a_2 api, b_2 options, e_2 settings) {
        super(context, api, options, settings);
    }
}
