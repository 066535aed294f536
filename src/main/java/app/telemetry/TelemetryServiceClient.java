/*
 * Connects to the remote service identified by the IClientTelemetryService descriptor. The base
 * class is given that descriptor and the START action string. m turns the bound IBinder into a
 * TelemetryServiceProxy, and p builds the connection Bundle from config, which is kept from
 * construction for p to read on each call.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import e4.d_2;

import u3.l_2;

public final class TelemetryServiceClient extends com.google.android.gms.common.internal.a_2 {
    public final l_2 config;

    public TelemetryServiceClient(Context context, Looper looper, f3.a_2 clientSettings, l_2 config, t3.l_2 callbacks, t3.l_2 listener) {
        super(context, looper, 270, clientSettings, callbacks, listener);
        this.config = config;
    }

    @Override
    public final int f() {
        return 203400000;
    }
    @Override
    public final IInterface m(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // queryLocalInterface returns an interface only when the binder's implementation lives in
        // this process. Otherwise a new proxy wraps the remote binder.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        return queryLocalInterface instanceof TelemetryServiceProxy ? (TelemetryServiceProxy) queryLocalInterface : new TelemetryServiceProxy(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService", 0);
    }
    @Override
    public final r3.c_2[] o() {
        return d_2.b;
    }
    @Override
    public final Bundle p() {
        l_2 options = this.config;
        Bundle bundle = new Bundle();
        String str = options.b;
        // A null config.b yields an empty Bundle rather than an "api" entry holding null.
        if (str != null) {
            bundle.putString("api", str);
        }
        return bundle;
    }
    @Override
    public final String r() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }
    @Override
    public final String s() {
        return "com.google.android.gms.common.telemetry.service.START";
    }
    @Override
    public final boolean t() {
        return true;
    }
}
