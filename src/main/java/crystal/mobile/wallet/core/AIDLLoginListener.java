/*
 * Defines a two-method Binder interface that reports a login result across processes. Proxy turns
 * each call into a Parcel holding the interface token and the string arguments and sends it with
 * transact. Stub.onTransact on the receiving side checks the token, reads the arguments in the
 * same order and calls the local method. Both sides must agree on DESCRIPTOR and the transaction
 * codes. Default is a do-nothing implementation, and a process-wide default set through
 * setDefaultImpl takes calls the remote reports as not handled.
 */
package crystal.mobile.wallet.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AIDLLoginListener extends android.os.IInterface {
    static abstract class Stub extends android.os.Binder implements AIDLLoginListener {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact,
         * so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "crystal.mobile.wallet.core.AIDLLoginListener";
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an AIDLLoginListener interface,
         * generating a proxy if needed.
         */
        public static AIDLLoginListener asInterface(android.os.IBinder obj) {
            // A null binder yields a null listener rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the Stub itself when the binder lives in this process,
            // so local calls skip parceling; otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof AIDLLoginListener))) {
                return ((AIDLLoginListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onLoginComplete: {
                    // Throws SecurityException if the caller's interface token does not match
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String userId;
                    // The read order must match the Proxy's write order: userId first, then the
                    // second string.
                    userId = data.readString();
                    String password;
                    password = data.readString();
                    this.onLoginComplete(userId, password);
                    // Writes an empty exception header so the proxy's readException finds no
                    // error.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLoginFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    String message;
                    message = data.readString();
                    this.onLoginFailed(message);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and must be the same on both sides;
         * swapping them would route each call to the other method.
         */
        static final int TRANSACTION_onLoginComplete = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onLoginFailed = (IBinder.FIRST_CALL_TRANSACTION + 1);


        /**
         * Takes effect once: it returns false and keeps the existing default if one is already set
         * or if impl is null.
         */
        public static boolean setDefaultImpl(AIDLLoginListener impl) {
            if ((Proxy.sDefaultImpl == null) && (impl != null)) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static AIDLLoginListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Client side that packs each call into Parcels and sends them to mRemote.
         */
        private static class Proxy implements AIDLLoginListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Sends userId and the token as one synchronous transaction and waits for the reply.
             */
            @Override
            public void onLoginComplete(String userId, String token) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(userId);
                    _data.writeString(token);
                    boolean _status;
                    // transact returns false when the remote did not handle the code; the call
                    // then goes to the default implementation if one is set, and the reply is not
                    // read.
                    _status = this.mRemote.transact(Stub.TRANSACTION_onLoginComplete, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onLoginComplete(userId, token);
                        return;
                    }
                    // Rethrows an exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Parcels come from a shared pool, so both are recycled even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same flow as onLoginComplete, with a single message string.
             */
            @Override
            public void onLoginFailed(String message) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    boolean status;
                    status = this.mRemote.transact(Stub.TRANSACTION_onLoginFailed, data, reply, 0);
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onLoginFailed(message);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Shared by all proxies in the process and set only through Stub.setDefaultImpl.
             */
            public static AIDLLoginListener sDefaultImpl;
        }

    }

    public void onLoginComplete(String userId, String password) throws RemoteException;

    public void onLoginFailed(String message) throws RemoteException;

    /**
     * Do-nothing implementation; asBinder returns null, so it has no Binder to hand to another
     * process.
     */
    class Default implements AIDLLoginListener {
        @Override
        public void onLoginComplete(String userId, String password) throws RemoteException {
        }

        @Override
        public void onLoginFailed(String message) throws RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

}
