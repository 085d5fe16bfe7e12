/*
 * Sets out the binder contract between the app and the booster service: a Stub that the service
 * extends and a Proxy that callers get for a remote binder. A call on the Proxy writes an
 * interface token and its arguments into a Parcel and sends them under a numbered transaction
 * code. The Stub's onTransact checks the token, reads the arguments in the same order, calls the
 * implementation, and writes back a no-exception header and any result. asInterface picks either
 * the local object or a Proxy, so callers use one type either way. Both ends must agree on the
 * descriptor, the codes and the argument order.
 */
package com.zenlelix.rocket.brirorex.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface (as aidl generates it, with the members that are called) of the booster
 * service: the app starts, stops and tunes the boost through it and reads the booster's state.
 */
public interface IBoosterService extends IInterface {
    /**
     * The methods are declared in the same order as the transaction codes in Stub, from getGameId
     * at offset 0 to unregisterCallback at offset 33, which makes it easy to check that each
     * method has its code.
     */
    long getGameId() throws RemoteException;
    String getNodeId() throws RemoteException;
    void setNodeId(String nodeId) throws RemoteException;
    String getNodeList() throws RemoteException;
    String getPackageName() throws RemoteException;
    long getBoosterUserId() throws RemoteException;
    int getBoosterState() throws RemoteException;
    int getLogLevel() throws RemoteException;
    void setLogLevel(int level) throws RemoteException;
    int getBoosterMode() throws RemoteException;
    void setBoosterMode(int mode) throws RemoteException;
    boolean isTapBoxBooster() throws RemoteException;
    boolean isCellularAvailability() throws RemoteException;
    boolean isWifiAvailability() throws RemoteException;
    boolean isSupportDoubleChannel() throws RemoteException;
    void setSupportDoubleChannel(boolean isSupport) throws RemoteException;
    boolean isAiBooster(long gameId) throws RemoteException;
    void setAiBooster(boolean aiBooster) throws RemoteException;
    void startGameById(long gameId) throws RemoteException;
    void startTapBoxGameById(long gameId) throws RemoteException;
    void startGameByPkg(String packageName) throws RemoteException;
    void stopBooster() throws RemoteException;
    void restart() throws RemoteException;
    void boosterTimeOut() throws RemoteException;
    void setACLMode(int mode) throws RemoteException;
    void setProxyMode(int mode) throws RemoteException;
    void setPingAlive(boolean enable) throws RemoteException;
    void setLocal(String language, String country, String variant) throws RemoteException;
    void setApiLanguage(String language) throws RemoteException;
    void setAutoStopAfterScreenOff(long time) throws RemoteException;
    void clearCache() throws RemoteException;
    void updateGameList() throws RemoteException;
    /**
     * The callback crosses as a binder, so the service can call back into the caller's process
     * through it.
     */
    void registerCallback(IBoosterCallback callback) throws RemoteException;
    void unregisterCallback(IBoosterCallback callback) throws RemoteException;
    /**
     * Server-side base class: being a Binder, it can be handed across processes, and it routes
     * each incoming transaction to the abstract methods above.
     */
    abstract class Stub extends Binder implements IBoosterService {
        /**
         * Interface token written ahead of every call's arguments and checked on receipt; Proxy
         * and Stub share this one value, so changing it changes what every peer must send.
         */
        private static final String DESCRIPTOR = "com.zenlelix.rocket.brirorex.service.IBoosterService";
        /**
         * FIRST_CALL_TRANSACTION is 1, so the codes run from 1 here to 34 for unregisterCallback
         * with no gaps. The range check in onTransact depends on that, and inserting or reordering
         * a code shifts every later one, so a peer using the old numbering would invoke the wrong
         * method.
         */
        static final int TRANSACTION_getGameId = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getNodeId = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setNodeId = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getNodeList = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getPackageName = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getBoosterUserId = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getBoosterState = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getLogLevel = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setLogLevel = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getBoosterMode = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setBoosterMode = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_isTapBoxBooster = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_isCellularAvailability = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_isWifiAvailability = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_isSupportDoubleChannel = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_setSupportDoubleChannel = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_isAiBooster = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_setAiBooster = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_startGameById = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_startTapBoxGameById = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_startGameByPkg = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_stopBooster = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_restart = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_boosterTimeOut = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_setACLMode = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_setProxyMode = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_setPingAlive = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_setLocal = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_setApiLanguage = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_setAutoStopAfterScreenOff = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_clearCache = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_updateGameList = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 33;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is
            // how asInterface tells that the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IBoosterService asInterface(IBinder obj) {
            // A null binder gives null rather than a Proxy around nothing.
            if (obj == null) return null;
            // In the service's own process this returns the Stub itself, so calls are plain Java
            // calls with no parcelling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBoosterService) return (IBoosterService) local;
            // Any other binder, such as one from another process, is wrapped; each call then
            // crosses the process boundary and can throw RemoteException.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, whereas Proxy returns the remote binder it wraps.
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside 1..34 do not belong to this interface, for example the interface-query
            // and dump transactions that Binder answers itself, so they go to the default
            // handling.
            if (code < TRANSACTION_getGameId || code > TRANSACTION_unregisterCallback) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token is not DESCRIPTOR, so a parcel
            // meant for another interface never reaches the switch.
            data.enforceInterface(DESCRIPTOR);
            // Each case reads arguments in the order the Proxy wrote them, calls the
            // implementation, then writes the no-exception header before any result. The Proxy
            // reads that header first, so this write order in reply must stay as it is.
            switch (code) {
                // For example, if getGameId returns 42, the reply holds the no-exception header
                // followed by the long 42.
                case TRANSACTION_getGameId: { long result = getGameId(); reply.writeNoException(); reply.writeLong(result); break; }
                case TRANSACTION_getNodeId: { String result = getNodeId(); reply.writeNoException(); reply.writeString(result); break; }
                case TRANSACTION_setNodeId: setNodeId(data.readString()); reply.writeNoException(); break;
                case TRANSACTION_getNodeList: { String result = getNodeList(); reply.writeNoException(); reply.writeString(result); break; }
                case TRANSACTION_getPackageName: { String result = getPackageName(); reply.writeNoException(); reply.writeString(result); break; }
                case TRANSACTION_getBoosterUserId: { long result = getBoosterUserId(); reply.writeNoException(); reply.writeLong(result); break; }
                case TRANSACTION_getBoosterState: { int result = getBoosterState(); reply.writeNoException(); reply.writeInt(result); break; }
                case TRANSACTION_getLogLevel: { int result = getLogLevel(); reply.writeNoException(); reply.writeInt(result); break; }
                case TRANSACTION_setLogLevel: setLogLevel(data.readInt()); reply.writeNoException(); break;
                case TRANSACTION_getBoosterMode: { int result = getBoosterMode(); reply.writeNoException(); reply.writeInt(result); break; }
                case TRANSACTION_setBoosterMode: setBoosterMode(data.readInt()); reply.writeNoException(); break;
                // Booleans cross as ints: true as 1, false as 0.
                case TRANSACTION_isTapBoxBooster: { boolean result = isTapBoxBooster(); reply.writeNoException(); reply.writeInt(result ? 1 : 0); break; }
                case TRANSACTION_isCellularAvailability: { boolean result = isCellularAvailability(); reply.writeNoException(); reply.writeInt(result ? 1 : 0); break; }
                case TRANSACTION_isWifiAvailability: { boolean result = isWifiAvailability(); reply.writeNoException(); reply.writeInt(result ? 1 : 0); break; }
                case TRANSACTION_isSupportDoubleChannel: { boolean result = isSupportDoubleChannel(); reply.writeNoException(); reply.writeInt(result ? 1 : 0); break; }
                // Any nonzero int is read as true, which matches the Proxy writing 1 for true.
                case TRANSACTION_setSupportDoubleChannel: setSupportDoubleChannel(data.readInt() != 0); reply.writeNoException(); break;
                case TRANSACTION_isAiBooster: { boolean result = isAiBooster(data.readLong()); reply.writeNoException(); reply.writeInt(result ? 1 : 0); break; }
                case TRANSACTION_setAiBooster: setAiBooster(data.readInt() != 0); reply.writeNoException(); break;
                case TRANSACTION_startGameById: startGameById(data.readLong()); reply.writeNoException(); break;
                case TRANSACTION_startTapBoxGameById: startTapBoxGameById(data.readLong()); reply.writeNoException(); break;
                case TRANSACTION_startGameByPkg: startGameByPkg(data.readString()); reply.writeNoException(); break;
                case TRANSACTION_stopBooster: stopBooster(); reply.writeNoException(); break;
                case TRANSACTION_restart: restart(); reply.writeNoException(); break;
                case TRANSACTION_boosterTimeOut: boosterTimeOut(); reply.writeNoException(); break;
                case TRANSACTION_setACLMode: setACLMode(data.readInt()); reply.writeNoException(); break;
                case TRANSACTION_setProxyMode: setProxyMode(data.readInt()); reply.writeNoException(); break;
                case TRANSACTION_setPingAlive: setPingAlive(data.readInt() != 0); reply.writeNoException(); break;
                // Three strings are read in sequence, so language, country and variant must be
                // written in exactly that order.
                case TRANSACTION_setLocal: setLocal(data.readString(), data.readString(), data.readString()); reply.writeNoException(); break;
                case TRANSACTION_setApiLanguage: setApiLanguage(data.readString()); reply.writeNoException(); break;
                case TRANSACTION_setAutoStopAfterScreenOff: setAutoStopAfterScreenOff(data.readLong()); reply.writeNoException(); break;
                case TRANSACTION_clearCache: clearCache(); reply.writeNoException(); break;
                case TRANSACTION_updateGameList: updateGameList(); reply.writeNoException(); break;
                // The callback arrives as a raw binder and is turned back into an IBoosterCallback
                // through its Stub's asInterface before the implementation gets it.
                case TRANSACTION_registerCallback: registerCallback(IBoosterCallback.Stub.asInterface(data.readStrongBinder())); reply.writeNoException(); break;
                case TRANSACTION_unregisterCallback: unregisterCallback(IBoosterCallback.Stub.asInterface(data.readStrongBinder())); reply.writeNoException(); break;
            }
            // Every code in the checked range has a case in the switch, so any code reaching this
            // point was handled.
            return true;
        }

        /**
         * Client side for binders from other processes; it holds nothing but the binder, and each
         * call obtains its own parcels.
         */
        private static class Proxy implements IBoosterService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Reads the one result from the reply once the exception header has been consumed.
             */
            private interface Reader<T> {
                T read(Parcel reply);
            }

            /** Writes the arguments in order (String, Boolean, Integer, Long or an interface's binder), calls, reads the result. */
            private <T> T call(int code, Reader<T> reader, Object... args) throws RemoteException {
                // Both parcels come from the pool and go back in the finally block, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because onTransact checks it before reading any
                    // argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Primitive arguments arrive boxed, so an int becomes Integer and a long
                    // becomes Long; the branch taken picks writeInt or writeLong, and the stub
                    // must match it with readInt or readLong. For setLocal("en", "US", "") this
                    // writes the token and then three strings.
                    for (Object arg : args) {
                        // Anything that is not a Boolean, Integer, Long or IInterface is cast to
                        // String; any other type throws ClassCastException before the call is
                        // sent.
                        if (arg instanceof Boolean) data.writeInt((Boolean) arg ? 1 : 0);
                        else if (arg instanceof Integer) data.writeInt((Integer) arg);
                        else if (arg instanceof Long) data.writeLong((Long) arg);
                        else if (arg instanceof IInterface) data.writeStrongBinder(((IInterface) arg).asBinder());
                        else data.writeString((String) arg);
                    }
                    // Flag 0 makes this a blocking two-way call: the thread waits until the
                    // service's onTransact returns.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception the service side recorded in the reply; on success it
                    // just consumes the header, so the reader starts at the result.
                    reply.readException();
                    // Void methods pass a null reader and ignore the null this returns.
                    return reader == null ? null : reader.read(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getGameId() throws RemoteException {
                // The Long read from the reply is unboxed into the long return value.
                return call(TRANSACTION_getGameId, Parcel::readLong);
            }

            @Override
            public String getNodeId() throws RemoteException {
                return call(TRANSACTION_getNodeId, Parcel::readString);
            }

            @Override
            public void setNodeId(String nodeId) throws RemoteException {
                call(TRANSACTION_setNodeId, null, nodeId);
            }

            @Override
            public String getNodeList() throws RemoteException {
                return call(TRANSACTION_getNodeList, Parcel::readString);
            }

            @Override
            public String getPackageName() throws RemoteException {
                return call(TRANSACTION_getPackageName, Parcel::readString);
            }

            @Override
            public long getBoosterUserId() throws RemoteException {
                return call(TRANSACTION_getBoosterUserId, Parcel::readLong);
            }

            @Override
            public int getBoosterState() throws RemoteException {
                return call(TRANSACTION_getBoosterState, Parcel::readInt);
            }

            @Override
            public int getLogLevel() throws RemoteException {
                return call(TRANSACTION_getLogLevel, Parcel::readInt);
            }

            @Override
            public void setLogLevel(int level) throws RemoteException {
                call(TRANSACTION_setLogLevel, null, level);
            }

            @Override
            public int getBoosterMode() throws RemoteException {
                return call(TRANSACTION_getBoosterMode, Parcel::readInt);
            }

            @Override
            public void setBoosterMode(int mode) throws RemoteException {
                call(TRANSACTION_setBoosterMode, null, mode);
            }

            @Override
            public boolean isTapBoxBooster() throws RemoteException {
                // Nonzero means true, mirroring the stub's 1 or 0.
                return call(TRANSACTION_isTapBoxBooster, p -> p.readInt() != 0);
            }

            @Override
            public boolean isCellularAvailability() throws RemoteException {
                return call(TRANSACTION_isCellularAvailability, p -> p.readInt() != 0);
            }

            @Override
            public boolean isWifiAvailability() throws RemoteException {
                return call(TRANSACTION_isWifiAvailability, p -> p.readInt() != 0);
            }

            @Override
            public boolean isSupportDoubleChannel() throws RemoteException {
                return call(TRANSACTION_isSupportDoubleChannel, p -> p.readInt() != 0);
            }

            @Override
            public void setSupportDoubleChannel(boolean isSupport) throws RemoteException {
                call(TRANSACTION_setSupportDoubleChannel, null, isSupport);
            }

            @Override
            public boolean isAiBooster(long gameId) throws RemoteException {
                // The gameId is boxed as a Long and so written with writeLong, matching the stub's
                // readLong for this code.
                return call(TRANSACTION_isAiBooster, p -> p.readInt() != 0, gameId);
            }

            @Override
            public void setAiBooster(boolean aiBooster) throws RemoteException {
                call(TRANSACTION_setAiBooster, null, aiBooster);
            }

            @Override
            public void startGameById(long gameId) throws RemoteException {
                call(TRANSACTION_startGameById, null, gameId);
            }

            @Override
            public void startTapBoxGameById(long gameId) throws RemoteException {
                call(TRANSACTION_startTapBoxGameById, null, gameId);
            }

            @Override
            public void startGameByPkg(String packageName) throws RemoteException {
                call(TRANSACTION_startGameByPkg, null, packageName);
            }

            @Override
            public void stopBooster() throws RemoteException {
                // With no arguments, the parcel carries only the interface token.
                call(TRANSACTION_stopBooster, null);
            }

            @Override
            public void restart() throws RemoteException {
                call(TRANSACTION_restart, null);
            }

            @Override
            public void boosterTimeOut() throws RemoteException {
                call(TRANSACTION_boosterTimeOut, null);
            }

            @Override
            public void setACLMode(int mode) throws RemoteException {
                call(TRANSACTION_setACLMode, null, mode);
            }

            @Override
            public void setProxyMode(int mode) throws RemoteException {
                call(TRANSACTION_setProxyMode, null, mode);
            }

            @Override
            public void setPingAlive(boolean enable) throws RemoteException {
                call(TRANSACTION_setPingAlive, null, enable);
            }

            @Override
            public void setLocal(String language, String country, String variant) throws RemoteException {
                // The order of these arguments fixes the read order in onTransact.
                call(TRANSACTION_setLocal, null, language, country, variant);
            }

            @Override
            public void setApiLanguage(String language) throws RemoteException {
                call(TRANSACTION_setApiLanguage, null, language);
            }

            @Override
            public void setAutoStopAfterScreenOff(long time) throws RemoteException {
                call(TRANSACTION_setAutoStopAfterScreenOff, null, time);
            }

            @Override
            public void clearCache() throws RemoteException {
                call(TRANSACTION_clearCache, null);
            }

            @Override
            public void updateGameList() throws RemoteException {
                call(TRANSACTION_updateGameList, null);
            }

            @Override
            public void registerCallback(IBoosterCallback callback) throws RemoteException {
                // The callback is an IInterface, so call writes its binder rather than a string.
                call(TRANSACTION_registerCallback, null, callback);
            }

            @Override
            public void unregisterCallback(IBoosterCallback callback) throws RemoteException {
                call(TRANSACTION_unregisterCallback, null, callback);
            }
        }
    }
}
