/*
 * Defines a Binder callback that a remote side uses to report a package install (a name plus a
 * data string) or a status change (a name plus an int code). Stub receives these transactions and
 * unpacks each one into one of the two abstract methods that a subclass implements.
 */
package com.zenlelix.rocket.g;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TapBoxInstallListener extends IInterface {
    void onPackageInstalled(String packageName, String data) throws RemoteException;

    void onStatusChanged(String packageName, int status) throws RemoteException;

    public static abstract class Stub extends Binder implements TapBoxInstallListener {
        public Stub() {
            // Attaching under this descriptor lets queryLocalInterface return this object directly
            // to callers in the same process.
            attachInterface(this, "com.zenlelix.rocket.tapbox.ITapBoxInstallListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // INTERFACE_TRANSACTION
            if (i == 1598968902) {
                parcel2.writeString("com.zenlelix.rocket.tapbox.ITapBoxInstallListener");
                return true;
            }
            switch (i) {
                case 1:
                    // The arguments are read in the order the sender wrote them. enforceInterface
                    // rejects a parcel whose interface token differs from this descriptor.
                    parcel.enforceInterface("com.zenlelix.rocket.tapbox.ITapBoxInstallListener");
                    onPackageInstalled(parcel.readString(), parcel.readString());
                    // Writes the no-exception marker that the caller's readException expects
                    // before any result.
                    parcel2.writeNoException();
                    return true;
                case 2:
                    parcel.enforceInterface("com.zenlelix.rocket.tapbox.ITapBoxInstallListener");
                    onStatusChanged(parcel.readString(), parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }
}
