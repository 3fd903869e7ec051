/*
 * Defines a binder contract through which a process reads and sets a wallet service's base URL and
 * user code, reads its session info and login state, and starts an automatic login with a callback
 * listener. Stub is the receiving side: onTransact reads each incoming Parcel, checks the
 * interface token and passes the arguments to the implementation. Proxy is the calling side: it
 * writes the token and arguments into a Parcel, calls transact on the remote IBinder and reads
 * back the reply. asInterface decides which side a caller gets. Both sides must agree on the
 * transaction codes, the token, and the order and types of values written. A default
 * implementation can be set once for the whole process; proxies use it whenever transact returns
 * false.
 */
package crystal.mobile.wallet.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IWalletHRService extends IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IWalletHRService {
        /**
         * The token that every Proxy call writes first and that enforceInterface checks. It is
         * also the key for attachInterface and queryLocalInterface, so changing it on only one
         * side makes every call fail the check.
         */
        private static final java.lang.String DESCRIPTOR = "crystal.mobile.wallet.core.IWalletHRService";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR. queryLocalInterface in the same process then
            // returns the object itself, and asInterface skips the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IWalletHRService interface,
         * generating a proxy if needed.
         */
        public static IWalletHRService asInterface(IBinder obj) {
            // A null binder gives a null interface, not a Proxy around null.
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the implementation lives in this process, so calls become
            // plain Java calls with no Parcel. Any other binder is wrapped in a Proxy that
            // marshals each call.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IWalletHRService))) {
                return ((IWalletHRService) iin);
            }
            return new IWalletHRService.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order; for example
         * setUserCode is FIRST_CALL_TRANSACTION + 6. Inserting or reordering entries shifts every
         * later code, and both processes must use the same numbering.
         */
        static final int TRANSACTION_getBaseUrl = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setBaseUrl = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getSessionInfo = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_autoLogin = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_isLoggedIn = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getUserCode = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setUserCode = (IBinder.FIRST_CALL_TRANSACTION + 6);

        /**
         * Runs in the receiving process. Each case checks the token, reads arguments in the order
         * Proxy wrote them and calls the implementation. It writes the no-exception header before
         * any result, because Proxy's readException consumes that header first. Codes it does not
         * know go to Binder.onTransact.
         */
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // A descriptor query is answered with DESCRIPTOR without a token check, since the
                // caller may not yet know which interface it reached.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getBaseUrl:{
                    // enforceInterface throws SecurityException when the token in the Parcel is
                    // not DESCRIPTOR, so a Parcel built for another interface never reaches the
                    // implementation.
                    data.enforceInterface(descriptor);
                    java.lang.String _result = this.getBaseUrl();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setBaseUrl:{
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.setBaseUrl(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSessionInfo:{
                    data.enforceInterface(descriptor);
                    java.lang.String _result = this.getSessionInfo();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_autoLogin:{
                    data.enforceInterface(descriptor);
                    AIDLLoginListener _arg0_1;
                    // The listener arrives as a binder and is turned back into an
                    // AIDLLoginListener. When the caller is in another process, that is a proxy
                    // through which the implementation can call back. A null binder gives a null
                    // listener.
                    _arg0_1 = AIDLLoginListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result_1 = this.autoLogin(_arg0_1);
                    reply.writeNoException();
                    // Booleans travel as an int, 1 or 0; the Proxy treats any nonzero value as
                    // true.
                    reply.writeInt(((_result_1)?(1):(0)));
                    return true;
                }
                case TRANSACTION_isLoggedIn:{
                    data.enforceInterface(descriptor);
                    boolean _result = this.isLoggedIn();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_getUserCode:{
                    data.enforceInterface(descriptor);
                    java.lang.String _result = this.getUserCode();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setUserCode:{
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.setUserCode(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Holds the remote binder. Each method takes two Parcels from the pool and recycles them
         * in finally, so they are returned even when transact throws RemoteException.
         */
        private static class Proxy implements IWalletHRService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override public IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override public java.lang.String getBaseUrl() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getBaseUrl, _data, _reply, 0);
                    // When transact returns false and a default implementation is set, the call
                    // and its result come from that implementation instead of the reply Parcel.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getBaseUrl();
                    }
                    // readException rethrows an exception that the remote side wrote in place of
                    // the no-exception header; only after that check is the result read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override public void setBaseUrl(java.lang.String baseUrl) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(baseUrl);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setBaseUrl, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setBaseUrl(baseUrl);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public java.lang.String getSessionInfo() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getSessionInfo, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getSessionInfo();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override public boolean autoLogin(AIDLLoginListener aidlLoginListener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which the receiving side turns
                    // back into a null listener.
                    _data.writeStrongBinder((((aidlLoginListener != null)) ? (aidlLoginListener.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_autoLogin, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().autoLogin(aidlLoginListener);
                    }
                    _reply.readException();
                    // Any nonzero int reads as true, matching the 1 or 0 that onTransact writes.
                    _result = (0!=_reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override public boolean isLoggedIn() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isLoggedIn, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isLoggedIn();
                    }
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override public java.lang.String getUserCode() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getUserCode, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getUserCode();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override public void setUserCode(java.lang.String userCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(userCode);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setUserCode, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setUserCode(userCode);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Shared by all proxies in the process. It is written through setDefaultImpl and read
             * through getDefaultImpl.
             */
            public static IWalletHRService sDefaultImpl;
        }

        /** @param impl
         * Only one impl can be set!
         */
        public static boolean setDefaultImpl(IWalletHRService impl) {
            // Accepts only the first non-null implementation. For example, setDefaultImpl(a)
            // returns true, a later setDefaultImpl(b) returns false, and getDefaultImpl() still
            // returns a.
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IWalletHRService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    java.lang.String getBaseUrl() throws android.os.RemoteException;

    void setBaseUrl(java.lang.String baseUrl) throws android.os.RemoteException;

    java.lang.String getSessionInfo() throws android.os.RemoteException;

    /**
     * The listener is passed as a binder so that the implementation can report the login outcome
     * later, across processes.
     */
    boolean autoLogin(AIDLLoginListener aidlLoginListener) throws android.os.RemoteException;

    boolean isLoggedIn() throws android.os.RemoteException;

    java.lang.String getUserCode() throws android.os.RemoteException;

    void setUserCode(java.lang.String userCode) throws android.os.RemoteException;

    /**
     * A do-nothing implementation that returns null or false from every getter and null from
     * asBinder. Because it has no binder, it cannot itself be sent over IPC; it can be passed to
     * setDefaultImpl.
     */
    class Default implements IWalletHRService {

        @Override public java.lang.String getBaseUrl() throws android.os.RemoteException {
            return null;
        }

        @Override public void setBaseUrl(java.lang.String baseUrl) throws android.os.RemoteException {
        }

        @Override public java.lang.String getSessionInfo() throws android.os.RemoteException {
            return null;
        }

        @Override public boolean autoLogin(AIDLLoginListener aidlLoginListener) throws android.os.RemoteException {
            return false;
        }

        @Override public boolean isLoggedIn() throws android.os.RemoteException {
            return false;
        }

        @Override public java.lang.String getUserCode() throws android.os.RemoteException {
            return null;
        }

        @Override public void setUserCode(java.lang.String userCode) throws android.os.RemoteException {
        }

        @Override public IBinder asBinder() {
            return null;
        }
    }
}
