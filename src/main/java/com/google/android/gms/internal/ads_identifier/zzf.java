/*
 * Declares three remote calls, each of which can throw RemoteException from the Binder
 * transaction.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface zzf extends IInterface {
    String c() throws RemoteException;

    boolean f() throws RemoteException;

    boolean n0(boolean enabled) throws RemoteException;
}
