/*
 * Implements zzf by sending each call through zza. Each method builds a request with I(), sends it
 * through O0() with its own transaction code (1, 6 or 2), reads the result from the reply and then
 * recycles the reply. Only n0 adds an argument, written into the request by zzc.a before sending.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzd extends zza implements zzf {
    zzd(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override // com.google.android.gms.internal.ads_identifier.zzf
    public final String c() throws RemoteException {
        Parcel reply = O0(1, I());
        String string = reply.readString();
        // The string is read before recycling, because the reply Parcel must not be used after
        // recycle.
        reply.recycle();
        return string;
    }

    @Override // com.google.android.gms.internal.ads_identifier.zzf
    public final boolean f() throws RemoteException {
        Parcel reply = O0(6, I());
        boolean result = zzc.b(reply);
        reply.recycle();
        return result;
    }

    @Override // com.google.android.gms.internal.ads_identifier.zzf
    public final boolean n0(boolean enabled) throws RemoteException {
        Parcel data = I();
        // The flag is written after the interface token that I() already put in the request.
        zzc.a(data, enabled);
        Parcel reply = O0(2, data);
        boolean result = zzc.b(reply);
        reply.recycle();
        return result;
    }
}
