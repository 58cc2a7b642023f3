/*
 * Defines a Binder IPC contract for reading, writing and removing string tickets held by another
 * process. Tickets are addressed by an app name and, for some calls, a key, and each call returns
 * a Map. Stub is the serving side, and asInterface hands callers either the local object or a
 * Proxy. Proxy writes the interface token and string arguments into a Parcel and calls transact
 * with a per-method code. onTransact reads the same arguments in the same order, calls the
 * implementation and writes the Map back. Default returns null everywhere.
 */
package com.solvoria.android.sdk.common.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Every method returns a raw Map read from the reply Parcel, so its key and value types are
 * whatever the serving side wrote, and callers have to cast.
 */
public interface IRemoteAuthService extends IInterface {
    Map getCurrentTicket(String solvoriaAppName) throws RemoteException;
    Map getSsoTicket(String solvoriaAppName) throws RemoteException;
    Map getTicket(String solvoriaAppName, String key) throws RemoteException;
    Map removeCurrentTicket(String solvoriaAppName) throws RemoteException;
    Map removeTicket(String solvoriaAppName, String key) throws RemoteException;
    Map setSsoTicket(String solvoriaAppName, String ssoTicket) throws RemoteException;
    Map setTicket(String solvoriaAppName, String key, String ticket) throws RemoteException;
    /**
     * Stub is subclassed in the serving process. Its onTransact dispatches each incoming code to
     * the abstract methods that subclass implements.
     */
    abstract class Stub extends Binder implements IRemoteAuthService {
        /**
         * Each Proxy call writes this string and onTransact checks it with enforceInterface, so
         * both sides need the same value. It is also the key used by attachInterface and
         * queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.solvoria.android.sdk.common.core.IRemoteAuthService";
        /**
         * These numbers, not declaration order, link a Proxy method to its onTransact case. They
         * run from 1 to 7 with no repeats, and changing one on only one side would route calls to
         * a different method.
         */
        static final int TRANSACTION_getCurrentTicket = 2;
        static final int TRANSACTION_getSsoTicket = 1;
        static final int TRANSACTION_getTicket = 3;
        static final int TRANSACTION_removeCurrentTicket = 7;
        static final int TRANSACTION_removeTicket = 6;
        static final int TRANSACTION_setSsoTicket = 4;
        static final int TRANSACTION_setTicket = 5;
        /**
         * Proxy runs in the calling process and wraps the remote IBinder. asInterface creates one
         * only when the binder is not local.
         */
        private static class Proxy implements com.solvoria.android.sdk.common.core.IRemoteAuthService {
            private IBinder mRemote;
            Proxy(IBinder remote) {
                mRemote = remote;
            }
            @Override public IBinder asBinder() {
                return mRemote;
            }
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            /**
             * Each Proxy method obtains two pooled Parcels, writes the token and arguments, and
             * transacts synchronously with flags 0. It then rethrows any exception the service
             * reported and reads the Map. Both Parcels are recycled in finally, even on the early
             * default-implementation return.
             */
            @Override public Map getSsoTicket(String solvoriaAppName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Map _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(solvoriaAppName);
                    // transact returns false when the remote did not handle the code. Only then,
                    // and only if a default implementation has been registered, is the call
                    // answered locally instead.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getSsoTicket, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getSsoTicket(solvoriaAppName);
                    }
                    // readException must come before the result, because onTransact writes the
                    // no-exception header ahead of the map.
                    _reply.readException();
                    // The map is read with this class's class loader, which is used to resolve any
                    // Parcelable or Serializable values inside it.
                    _result = _reply.readHashMap(getClass().getClassLoader());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Map getCurrentTicket(String solvoriaAppName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Map _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(solvoriaAppName);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getCurrentTicket, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getCurrentTicket(solvoriaAppName);
                    }
                    _reply.readException();
                    _result = _reply.readHashMap(getClass().getClassLoader());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Arguments are written in parameter order and read back in that same order, since a
             * Parcel carries no field names. Swapping appName and key on one side would silently
             * swap their values.
             */
            @Override public Map getTicket(String solvoriaAppName, String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Map _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(solvoriaAppName);
                    _data.writeString(key);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getTicket, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getTicket(solvoriaAppName, key);
                    }
                    _reply.readException();
                    _result = _reply.readHashMap(getClass().getClassLoader());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Map setSsoTicket(String solvoriaAppName, String ssoTicket) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Map _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(solvoriaAppName);
                    _data.writeString(ssoTicket);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setSsoTicket, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().setSsoTicket(solvoriaAppName, ssoTicket);
                    }
                    _reply.readException();
                    _result = _reply.readHashMap(getClass().getClassLoader());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Map setTicket(String solvoriaAppName, String key, String ticket) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Map _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(solvoriaAppName);
                    _data.writeString(key);
                    // setTicket sends three strings, and its onTransact case reads exactly three.
                    // Adding a parameter therefore means changing the interface method, this Proxy
                    // method and that case together.
                    _data.writeString(ticket);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setTicket, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().setTicket(solvoriaAppName, key, ticket);
                    }
                    _reply.readException();
                    _result = _reply.readHashMap(getClass().getClassLoader());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public Map removeTicket(String solvoriaAppName, String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Map _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(solvoriaAppName);
                    _data.writeString(key);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_removeTicket, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().removeTicket(solvoriaAppName, key);
                    }
                    _reply.readException();
                    _result = _reply.readHashMap(getClass().getClassLoader());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * This uses the same single-string layout as getCurrentTicket and getSsoTicket,
             * differing only in the transaction code.
             */
            @Override public Map removeCurrentTicket(String solvoriaAppName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Map _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(solvoriaAppName);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_removeCurrentTicket, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().removeCurrentTicket(solvoriaAppName);
                    }
                    _reply.readException();
                    _result = _reply.readHashMap(getClass().getClassLoader());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * This is a process-wide fallback shared by every Proxy, which reads it through
             * getDefaultImpl whenever transact returns false.
             */
            public static com.solvoria.android.sdk.common.core.IRemoteAuthService sDefaultImpl;
        }
        public Stub() {
            // attachInterface records this object under DESCRIPTOR so that queryLocalInterface
            // returns it. Callers in the same process then call it directly without Parcels.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Returns null for a null binder, and the object itself when it is local and implements
         * this interface. Otherwise it returns a new Proxy, created on each call and holding only
         * the binder.
         */
        public static com.solvoria.android.sdk.common.core.IRemoteAuthService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.solvoria.android.sdk.common.core.IRemoteAuthService))) {
                return ((com.solvoria.android.sdk.common.core.IRemoteAuthService) iin);
            }
            return new Proxy(obj);
        }
        @Override public IBinder asBinder() {
            return this;
        }
        /**
         * Runs in the serving process for each incoming call. Each case must read arguments in the
         * order its Proxy method wrote them and reply in the order the Proxy reads.
         */
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // INTERFACE_TRANSACTION is Binder's built-in descriptor query. It is answered with
                // the descriptor alone, with no exception header.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getSsoTicket: {
                    // enforceInterface throws if the incoming token does not match DESCRIPTOR, so
                    // Parcels written for another interface are rejected before any argument is
                    // read.
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    Map _result = this.getSsoTicket(_arg0);
                    // writeNoException goes before the map so that the Proxy's readException finds
                    // the header it expects.
                    reply.writeNoException();
                    // writeMap accepts null, so an implementation that returns null reaches the
                    // caller as a null Map.
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_getCurrentTicket: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    Map _result = this.getCurrentTicket(_arg0);
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_getTicket: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    Map _result = this.getTicket(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_setSsoTicket: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    Map _result = this.setSsoTicket(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_setTicket: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    Map _result = this.setTicket(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_removeTicket: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    Map _result = this.removeTicket(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_removeCurrentTicket: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    Map _result = this.removeCurrentTicket(_arg0);
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                // Unknown codes go to Binder.onTransact, which handles system codes and returns
                // false for others. That false result is what triggers the Proxy's
                // default-implementation fallback.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        /**
         * Only the first non-null implementation is kept. Later calls, and calls with null, return
         * false and leave the stored one unchanged.
         */
        public static boolean setDefaultImpl(com.solvoria.android.sdk.common.core.IRemoteAuthService impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        /**
         * Returns null until setDefaultImpl has succeeded, and until then Proxy methods have no
         * local fallback.
         */
        public static com.solvoria.android.sdk.common.core.IRemoteAuthService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
    /**
     * Each method returns null without any Binder traffic, and asBinder is null as well, so this
     * object is not tied to any process.
     */
    class Default implements com.solvoria.android.sdk.common.core.IRemoteAuthService {
        @Override public Map getSsoTicket(String solvoriaAppName) throws RemoteException {
            return null;
        }
        @Override public Map getCurrentTicket(String solvoriaAppName) throws RemoteException {
            return null;
        }
        @Override public Map getTicket(String solvoriaAppName, String key) throws RemoteException {
            return null;
        }
        @Override public Map setSsoTicket(String solvoriaAppName, String ssoTicket) throws RemoteException {
            return null;
        }
        @Override public Map setTicket(String solvoriaAppName, String key, String ticket) throws RemoteException {
            return null;
        }
        @Override public Map removeTicket(String solvoriaAppName, String key) throws RemoteException {
            return null;
        }
        @Override public Map removeCurrentTicket(String solvoriaAppName) throws RemoteException {
            return null;
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
