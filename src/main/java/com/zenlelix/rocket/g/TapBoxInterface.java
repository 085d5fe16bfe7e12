/*
 * Defines the client side of a Binder service that queries, watches and uninstalls packages by
 * name. Stub.asInterface turns a service IBinder into a TapBoxInterface: it returns the local
 * object when the binder lives in the same process and otherwise wraps it in Proxy. Each Proxy
 * method writes the interface token and its arguments into a pooled Parcel, sends a fixed
 * transaction code, then reads an exception marker and any result from the reply. When the remote
 * side does not handle a code and a default implementation has been set, the call goes to that
 * default instead.
 */
package com.zenlelix.rocket.g;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface TapBoxInterface extends IInterface {
    ApplicationInfo getApplicationInfo(String packageName, int flags) throws RemoteException;

    PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException;

    boolean isInstalled(String packageName) throws RemoteException;

    void registerListener(String packageName, TapBoxInstallListener listener) throws RemoteException;

    void registerListeners(Map map, TapBoxInstallListener callback) throws RemoteException;

    void uninstall(String packageName) throws RemoteException;

    public static abstract class Stub extends Binder implements TapBoxInterface {
        public static TapBoxInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null result means the binder is a Stub in this process, so calls go straight
            // to it without parceling.
            IInterface queryLocalInterface = binder.queryLocalInterface("com.zenlelix.rocket.tapbox.ITapBox");
            if (queryLocalInterface != null && (queryLocalInterface instanceof TapBoxInterface)) {
                return (TapBoxInterface) queryLocalInterface;
            }
            return new Proxy(binder);
        }

        public static TapBoxInterface getDefault() {
            return Proxy.defaultImpl;
        }

        private static class Proxy implements TapBoxInterface {

            /**
             * This is the service binder given to asInterface. Every transaction is sent through
             * it, and asBinder returns it.
             */
            private IBinder remote;

            // Fallback used when the remote transaction is not handled
            public static TapBoxInterface defaultImpl;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void registerListener(String packageName, TapBoxInstallListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must match the descriptor the receiver checks with
                    // enforceInterface, and the arguments must follow it in the order the receiver
                    // reads them.
                    data.writeInterfaceToken("com.zenlelix.rocket.tapbox.ITapBox");
                    data.writeString(packageName);
                    // A null callback is sent as a null binder. Otherwise the receiver gets the
                    // listener's binder and can call onPackageInstalled and onStatusChanged on it
                    // across processes.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // transact returns false when the code is not handled, and only then, with a
                    // default set, is the call redirected. In every other case readException
                    // rethrows any exception the service wrote.
                    if (this.remote.transact(1, data, reply, 0) || Stub.getDefault() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefault().registerListener(packageName, callback);
                } finally {
                    // Both parcels go back to the pool in finally, so they are released even when
                    // readException or the default call throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerListeners(Map map, TapBoxInstallListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenlelix.rocket.tapbox.ITapBox");
                    // writeMap flattens each key and value, so every entry must be a type that
                    // Parcel can write.
                    data.writeMap(map);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(2, data, reply, 0) || Stub.getDefault() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefault().registerListeners(map, callback);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isInstalled(String packageName) throws RemoteException {
                boolean installed = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenlelix.rocket.tapbox.ITapBox");
                    data.writeString(packageName);
                    if (this.remote.transact(3, data, reply, 0) || Stub.getDefault() == null) {
                        reply.readException();
                        // The service sends the boolean as an int: 0 gives false, and any other
                        // value, such as 1, gives true.
                        if (reply.readInt() != 0) {
                            installed = true;
                        }
                    } else {
                        // On the fallback path the answer comes from the default implementation
                        // rather than from the reply.
                        installed = Stub.getDefault().isInstalled(packageName);
                    }
                    return installed;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void uninstall(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenlelix.rocket.tapbox.ITapBox");
                    data.writeString(packageName);
                    if (this.remote.transact(4, data, reply, 0) || Stub.getDefault() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefault().uninstall(packageName);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException {
                PackageInfo packageInfo;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenlelix.rocket.tapbox.ITapBox");
                    data.writeString(packageName);
                    data.writeInt(flags);
                    // The code is fixed per method (here 6), so the receiving side must use the
                    // same number for the same call.
                    if (this.remote.transact(6, data, reply, 0) || Stub.getDefault() == null) {
                        reply.readException();
                        // A leading int marks whether a PackageInfo follows. A value of 0 yields
                        // null; a non-zero value means the object's fields come next, and CREATOR
                        // rebuilds it from the reply.
                        if (reply.readInt() != 0) {
                            packageInfo = PackageInfo.CREATOR.createFromParcel(reply);
                        } else {
                            packageInfo = null;
                        }
                        return packageInfo;
                    }
                    return Stub.getDefault().getPackageInfo(packageName, flags);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ApplicationInfo getApplicationInfo(String packageName, int flags) throws RemoteException {
                ApplicationInfo applicationInfo;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenlelix.rocket.tapbox.ITapBox");
                    data.writeString(packageName);
                    data.writeInt(flags);
                    if (this.remote.transact(7, data, reply, 0) || Stub.getDefault() == null) {
                        reply.readException();
                        // Uses the same null marker as getPackageInfo, followed by an
                        // ApplicationInfo when the marker is non-zero.
                        if (reply.readInt() != 0) {
                            applicationInfo = ApplicationInfo.CREATOR.createFromParcel(reply);
                        } else {
                            applicationInfo = null;
                        }
                        return applicationInfo;
                    }
                    return Stub.getDefault().getApplicationInfo(packageName, flags);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
