/*
 * Binder contract with a single call that delivers a token and a user id. The Stub dispatches it
 * on the receiving side, the Proxy sends it from a remote caller, and asInterface returns the
 * local object when the binder is in-process, otherwise a Proxy.
 */
package com.zenlelix.rocket.brirorex.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface (as aidl generates it) through which the app hands the booster service a user
 * token and its user id.
 */
public interface UserTokenCallback extends IInterface {

    void onTockenCallback(String token, long userId) throws RemoteException;

    abstract class Stub extends Binder implements UserTokenCallback {
        private static final String DESCRIPTOR = "com.zenlelix.rocket.brirorex.service.UserTokenCallback";
        /**
         * The only code, equal to FIRST_CALL_TRANSACTION (1); onTransact passes every other code
         * to Binder's default handling.
         */
        static final int TRANSACTION_onTockenCallback = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static UserTokenCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof UserTokenCallback) return (UserTokenCallback) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onTockenCallback) {
                data.enforceInterface(DESCRIPTOR);
                // The string is read before the long, the same order the Proxy writes them, so
                // changing either side alone misreads the parcel.
                onTockenCallback(data.readString(), data.readLong());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements UserTokenCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onTockenCallback(String token, long userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeLong(userId);
                    // Flag 0 waits for the reply, so readException can rethrow whatever the
                    // receiving side reported.
                    remote.transact(TRANSACTION_onTockenCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
