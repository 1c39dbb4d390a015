/*
 * Tests the zzd proxy against Service, an in-process Binder. Service checks the interface token,
 * answers each transaction code with either a fixed reply or a pending exception, and logs the
 * codes it served. The test can then compare the results, the order of the transactions and the
 * exceptions that come back.
 */
package com.google.android.gms.internal.ads_identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdProxyTest {

    /**
     * Fields stay package-private so tests can read calls and swap fail between transactions.
     */
    static class Service extends Binder {
        final List<String> calls = new ArrayList<>();
        RuntimeException fail;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // A parcel without this exact interface token makes enforceInterface throw, so each
            // call also checks that the proxy writes it.
            data.enforceInterface(
                    "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            // With fail set, the exception is written in place of any result and nothing is
            // logged.
            if (fail != null) {
                reply.writeException(fail);
                return true;
            }
            reply.writeNoException();
            if (code == 1) {
                reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
            } else if (code == 6) {
                reply.writeInt(1);
            } else {
                // Other codes read an int argument, log it as "code:hint" and reply with its
                // opposite: for code 2, hint 1 logs "2:1" and replies 0.
                int hint = data.readInt();
                calls.add(code + ":" + hint);
                reply.writeInt(hint == 0 ? 1 : 0);
                return true;
            }
            calls.add(String.valueOf(code));
            return true;
        }
    }

    @Test
    public void proxyReturnsWhatTheServiceSends() throws Exception {
        Service service = new Service();
        zzf proxy = new zzd(service);
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", proxy.c());
        assertTrue(proxy.f());
        assertFalse(proxy.n0(true));
        assertTrue(proxy.n0(false));
        assertEquals("[1, 6, 2:1, 2:0]", service.calls.toString());
        assertEquals(service, proxy.asBinder());
    }

    @Test
    public void exceptionWrittenByTheServiceIsThrown() throws Exception {
        Service service = new Service();
        service.fail = new IllegalStateException("no id");
        zzf proxy = new zzd(service);
        assertEquals("no id", assertThrows(IllegalStateException.class, proxy::c).getMessage());
        service.fail = new UnsupportedOperationException("off");
        assertThrows(UnsupportedOperationException.class, proxy::f);
        assertThrows(UnsupportedOperationException.class, () -> proxy.n0(true));
        service.fail = null;
        assertTrue(proxy.f());
    }
}
