/*
 * Gets the advertising id by binding to the Play services service, waiting up to 10 s for its
 * binder, and making one raw binder transaction. The reply is checked for a remote exception and
 * then read as the id string. Any missing service, failed connection or remote error is thrown to
 * the caller. Once the bind has succeeded, the connection is always unbound on the way out.
 */
package com.caldaza.ads.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Asks Google Play services on the device for the advertising id, through its advertising-id
 * service's binder. Blocks: call it off the main thread.
 */
public class AdvertisingIdClient {
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;
    private static final long TIMEOUT_SECONDS = 10;

    public static class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // A one-element array, because the anonymous connection cannot assign a captured local.
        // The latch's countDown and await make the write visible to the waiting thread.
        final IBinder[] binder = new IBinder[1];
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
                connected.countDown();
            }

            @Override
            public void onNullBinding(ComponentName name) {
                // A null binding releases the waiter right away instead of leaving it until the
                // timeout; binder[0] stays null.
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // The connection is told on a pool thread, so a caller waiting on the main thread still hears it.
        if (!context.bindService(intent, Context.BIND_AUTO_CREATE, AsyncTask.THREAD_POOL_EXECUTOR, connection)) {
            throw new IllegalStateException("Google Play services is not available");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The result of await is ignored. After a timeout, the null check below reports the
            // failure.
            connected.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder[0] == null) {
                throw new IllegalStateException("Advertising id service did not connect");
            }
            // The interface token has to match the service's descriptor, or the remote call is
            // refused.
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            binder[0].transact(TRANSACTION_GET_ID, data, reply, 0);
            // Rethrows any exception the service wrote into the reply, before the string is read.
            reply.readException();
            return new AdInfo(reply.readString());
        } finally {
            data.recycle();
            reply.recycle();
            // Reached whether the call succeeds, times out or throws. A failed bindService throws
            // before this try and never gets here.
            context.unbindService(connection);
        }
    }
}
