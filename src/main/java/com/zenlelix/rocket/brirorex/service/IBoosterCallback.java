/*
 * Carries callbacks over a binder, either across processes or within one. A caller holding a Proxy
 * writes each method's arguments after the interface token, then makes a blocking transact with
 * that method's code. The implementer extends Stub, whose onTransact checks the token, reads the
 * arguments back in the same order and calls the matching method. asInterface returns the
 * implementer directly when it is in the caller's process, and otherwise wraps the binder in a
 * Proxy.
 */
package com.zenlelix.rocket.brirorex.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface (as aidl generates it) through which the booster service reports to the app:
 * state changes and time updates as JSON, tips, network changes, token requests and retries.
 */
public interface IBoosterCallback extends IInterface {

    void onBoosterStateChanged(String infoJson) throws RemoteException;

    void onNetworkChanged(boolean wifiAvailable, boolean cellularAvailable) throws RemoteException;

    void onBoosterTips(int code) throws RemoteException;

    void onBoosterTimeUpdate(String infoJson) throws RemoteException;

    void userTokenProvider(boolean isForceUpdate, UserTokenCallback callback) throws RemoteException;

    void onBoosterRetryMoreTimes() throws RemoteException;

    abstract class Stub extends Binder implements IBoosterCallback {
        /**
         * Both ends must use the same value. The proxy writes it as the token, and
         * enforceInterface rejects any parcel whose token differs.
         */
        private static final String DESCRIPTOR = "com.zenlelix.rocket.brirorex.service.IBoosterCallback";
        /**
         * FIRST_CALL_TRANSACTION is 1, so these six codes are 1 through 6. The range check and the
         * default branch in onTransact depend on this contiguous order.
         */
        static final int TRANSACTION_onBoosterStateChanged = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onNetworkChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onBoosterTips = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onBoosterTimeUpdate = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_userTokenProvider = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onBoosterRetryMoreTimes = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBoosterCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            // In-process this returns the Stub itself, so calls skip parceling. Across processes
            // it is null, and a Proxy is built instead.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBoosterCallback) return (IBoosterCallback) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside 1 to 6, such as 7, go to Binder's own handling.
            if (code < TRANSACTION_onBoosterStateChanged || code > TRANSACTION_onBoosterRetryMoreTimes) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onBoosterStateChanged: onBoosterStateChanged(data.readString()); break;
                // Arguments are read in the proxy's write order, wifi before cellular. Each
                // boolean arrives as an int, and only 0 reads as false.
                case TRANSACTION_onNetworkChanged: onNetworkChanged(data.readInt() != 0, data.readInt() != 0); break;
                case TRANSACTION_onBoosterTips: onBoosterTips(data.readInt()); break;
                case TRANSACTION_onBoosterTimeUpdate: onBoosterTimeUpdate(data.readString()); break;
                case TRANSACTION_userTokenProvider:
                    // The callback arrives as a raw binder. asInterface wraps it, giving a Proxy
                    // when it lives in another process.
                    userTokenProvider(data.readInt() != 0, UserTokenCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                // After the range check, only code 6 can reach this branch.
                default: onBoosterRetryMoreTimes();
            }
            // Marks success in the reply, which the proxy's readException checks.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IBoosterCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Writes the arguments in order (String, Boolean, Integer or an interface's binder) and calls. */
            private void call(int code, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // This is written first so the stub can verify it before reading any
                    // arguments.
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object arg : args) {
                        // Arguments must be a boxed Boolean, Integer, IInterface or String.
                        // Anything else fails the String cast, and booleans are written as 1 or 0.
                        if (arg instanceof Boolean) data.writeInt((Boolean) arg ? 1 : 0);
                        else if (arg instanceof Integer) data.writeInt((Integer) arg);
                        else if (arg instanceof IInterface) data.writeStrongBinder(((IInterface) arg).asBinder());
                        else data.writeString((String) arg);
                    }
                    // Flag 0 makes the call synchronous: it blocks until the stub's onTransact has
                    // filled reply.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are pooled and are returned even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onBoosterStateChanged(String infoJson) throws RemoteException {
                call(TRANSACTION_onBoosterStateChanged, infoJson);
            }

            @Override
            public void onNetworkChanged(boolean wifiAvailable, boolean cellularAvailable) throws RemoteException {
                call(TRANSACTION_onNetworkChanged, wifiAvailable, cellularAvailable);
            }

            @Override
            public void onBoosterTips(int code) throws RemoteException {
                call(TRANSACTION_onBoosterTips, code);
            }

            @Override
            public void onBoosterTimeUpdate(String infoJson) throws RemoteException {
                call(TRANSACTION_onBoosterTimeUpdate, infoJson);
            }

            @Override
            public void userTokenProvider(boolean isForceUpdate, UserTokenCallback callback) throws RemoteException {
                call(TRANSACTION_userTokenProvider, isForceUpdate, callback);
            }

            @Override
            public void onBoosterRetryMoreTimes() throws RemoteException {
                call(TRANSACTION_onBoosterRetryMoreTimes);
            }
        }
    }
}
