/*
 * asInterface turns an IBinder into an ITapVa. It returns the in-process object when the binder
 * holds one under the descriptor. Otherwise it returns an ITapVa whose only behavior is handing
 * back that binder. A null binder gives null.
 */
package com.zenlelix.rocket.va;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the game container's service (package io.busniess.va), which
 * install.TapBoxManager binds to.
 */
public interface ITapVa extends IInterface {

    abstract class Stub extends Binder implements ITapVa {
        /**
         * queryLocalInterface matches on this exact string.
         */
        private static final String DESCRIPTOR = "com.zenlelix.rocket.va.ITapVa";

        public static ITapVa asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITapVa) {
                return (ITapVa) local;
            }
            return new ITapVa() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
