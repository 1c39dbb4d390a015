/*
 * Wraps an IBinder to make synchronous Binder calls. I() obtains a Parcel headed by the interface
 * token held in o. O0() sends that Parcel with transact, turns a remote exception in the reply
 * into a thrown one through readException, and returns the reply, which the caller must recycle.
 * The request Parcel is recycled in finally whether the call succeeds or not.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zza implements IInterface {

    private final IBinder n;
    private final String o;

    protected zza(IBinder iBinder, String descriptor) {
        this.n = iBinder;
        // This name is what I() writes as the token at the head of every request.
        this.o = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return this.n;
    }

    protected final Parcel I() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.o);
        return obtain;
    }

    protected final Parcel O0(int code, Parcel parcel) throws RemoteException {
        Parcel parcel2 = Parcel.obtain();
        try {
            this.n.transact(code, parcel, parcel2, 0);
            parcel2.readException();
            return parcel2;
        } catch (RuntimeException e) {
            // On a RuntimeException the reply is recycled here, since no caller will receive it.
            parcel2.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }
}
