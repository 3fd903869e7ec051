/*
 * Reports the end of a sync across processes through Binder. Stub is the receiving side:
 * onTransact checks the interface token and runs onSyncCompleted or onSyncFailed for the matching
 * transaction code. Proxy is the sending side: it writes the token, calls transact synchronously
 * and rethrows any exception the receiver reported. asInterface picks the side, returning the
 * local object when the binder lives in this process and a Proxy otherwise. A process-wide
 * fallback, set once through setDefaultImpl, runs in place of the remote call when the receiver
 * does not recognize the code.
 */
package crystal.mobile.wallet.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder callback that SynchronizerService calls once when the sync it was handed to ends.
 */
public interface ISyncCallback extends IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements ISyncCallback {
        /**
         * Proxy writes this string as the interface token, and onTransact checks it with
         * enforceInterface, which throws SecurityException on a mismatch, so both processes must
         * use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "crystal.mobile.wallet.core.ISyncCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it again, so in-process callers call it directly instead of going
            // through transact.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ISyncCallback interface,
         * generating a proxy if needed.
         */
        public static ISyncCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder belongs to this process, so no marshalling is
            // needed.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISyncCallback))) {
                return ((ISyncCallback) iin);
            }
            // The binder belongs to another process, so each call is turned into a transact on it.
            return new ISyncCallback.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        /**
         * The codes are offsets from FIRST_CALL_TRANSACTION in declaration order, so
         * onSyncCompleted is 1 and onSyncFailed is 2; a peer that numbers them differently would
         * run the wrong method.
         */
        static final int TRANSACTION_onSyncCompleted = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onSyncFailed = (IBinder.FIRST_CALL_TRANSACTION + 1);

        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // This answers the system query for the descriptor without checking a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onSyncCompleted:{
                    // The token is the first value Proxy writes, so it must be read and checked
                    // before anything else.
                    data.enforceInterface(descriptor);
                    this.onSyncCompleted();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSyncFailed:{
                    data.enforceInterface(descriptor);
                    this.onSyncFailed();
                    reply.writeNoException();
                    return true;
                }
                // Binder itself handles system codes and returns false for unknown ones, which
                // lets the Proxy fall back to the default implementation.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISyncCallback {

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

            @Override public void onSyncCompleted() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call block until the receiver's onTransact returns and the
                    // reply is filled.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSyncCompleted, _data, _reply, 0);
                    // transact returns false only when the receiver did not handle the code; then
                    // the local fallback runs if one is set.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onSyncCompleted();
                        return;
                    }
                    // This returns normally after writeNoException on the other side, and
                    // otherwise rethrows the exception written into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels come from a shared pool, so they go back to it even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public void onSyncFailed() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSyncFailed, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onSyncFailed();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * This field is static, so every Proxy of this interface in the process shares one
             * fallback.
             */
            public static ISyncCallback sDefaultImpl;
        }

        public static boolean setDefaultImpl(ISyncCallback impl) {
            // Only the first non-null implementation is kept; later calls and null both return
            // false and leave it unchanged.
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISyncCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    void onSyncCompleted() throws android.os.RemoteException;
    void onSyncFailed() throws android.os.RemoteException;

    /**
     * Does nothing, and asBinder returns null.
     */
    class Default implements ISyncCallback {
        @Override public void onSyncCompleted() throws android.os.RemoteException {
        }
        @Override public void onSyncFailed() throws android.os.RemoteException {
        }
        /**
         * When a Default is passed as the startSync callback, Proxy writes a null binder, so the
         * service receives a null callback.
         */
        @Override public IBinder asBinder() {
            return null;
        }
    }
}
