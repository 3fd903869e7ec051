/*
 * Lets a client in this or another process start and stop a sync, read its progress and pass on
 * delete and push messages. A client obtains the interface through asInterface, which returns the
 * service object itself in-process and a Proxy otherwise. Each Proxy method writes the interface
 * token and its arguments into a parcel and calls transact with flags 0, so the call blocks until
 * the service answers. Stub.onTransact reads the values in the same sequence, calls the abstract
 * method and writes any result after the no-exception header. startSync carries an ISyncCallback
 * binder, which the service side turns back into an ISyncCallback through that interface's
 * asInterface so it can report the outcome.
 */
package crystal.mobile.wallet.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder contract of SynchronizerService, which other signed apps with the package prefix also bind.
 * Transaction codes follow the order of the methods below; both sides must agree on them, on
 * DESCRIPTOR and on the order of values in each parcel.
 */
public interface ISynchronizerService extends IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements ISynchronizerService {
        /**
         * This is the token the Proxy writes first and enforceInterface checks; a peer with
         * another string fails with SecurityException.
         */
        private static final java.lang.String DESCRIPTOR = "crystal.mobile.wallet.core.ISynchronizerService";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Attaching the interface lets queryLocalInterface return this object, so callers in
            // the same process skip parcels entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ISynchronizerService interface,
         * generating a proxy if needed.
         */
        public static ISynchronizerService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the service object lives in this process.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISynchronizerService))) {
                return ((ISynchronizerService) iin);
            }
            // A remote service is reached through a Proxy that marshals every call.
            return new ISynchronizerService.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        /**
         * With FIRST_CALL_TRANSACTION equal to 1, startSync is 1, isSynchronizing 2, stopSync 3,
         * getTotalTasks 4, getCompletedTasks 5, processSyncDelete 6 and processGcm 7.
         */
        static final int TRANSACTION_startSync = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isSynchronizing = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_stopSync = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getTotalTasks = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getCompletedTasks = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_processSyncDelete = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_processGcm = (IBinder.FIRST_CALL_TRANSACTION + 6);

        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // The descriptor query from the system is answered without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_startSync:{
                    data.enforceInterface(descriptor);
                    // A boolean travels as an int; the Proxy writes 1 or 0, and any nonzero value
                    // reads as true.
                    boolean _arg0 = (0 != data.readInt());
                    // A null binder yields a null callback, since asInterface returns null for
                    // null. A callback from another process becomes an ISyncCallback Proxy, and
                    // one from this process is the caller's own Stub.
                    ISyncCallback _arg1 = ISyncCallback.Stub.asInterface(data.readStrongBinder());
                    this.startSync(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isSynchronizing:{
                    data.enforceInterface(descriptor);
                    // The reply carries the no-exception header before the value, which is the
                    // order Proxy reads them in.
                    boolean _result = this.isSynchronizing();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_stopSync:{
                    data.enforceInterface(descriptor);
                    this.stopSync();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getTotalTasks:{
                    data.enforceInterface(descriptor);
                    int _result = this.getTotalTasks();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCompletedTasks:{
                    data.enforceInterface(descriptor);
                    int _result = this.getCompletedTasks();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_processSyncDelete:{
                    data.enforceInterface(descriptor);
                    // The five values come in the order Proxy.processSyncDelete writes them: int,
                    // int, string, int, string; reading one out of place shifts every later value.
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    java.lang.String _arg2 = data.readString();
                    int _arg3 = data.readInt();
                    java.lang.String _arg4 = data.readString();
                    this.processSyncDelete(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_processGcm:{
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0 = data.readString();
                    Bundle _arg1;
                    // A leading int marks whether a Bundle follows, so a null details argument
                    // arrives as null instead of an empty Bundle.
                    if ((0 != data.readInt())) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.processGcm(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // Binder handles the system codes here and returns false for any other code.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISynchronizerService {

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

            @Override public void startSync(boolean forceSync, ISyncCallback callback) throws android.os.RemoteException {
                // Both parcels come from a shared pool and are recycled in the finally block
                // below.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((forceSync)?(1):(0)));
                    // The callback goes over as its binder; for a local ISyncCallback.Stub that is
                    // the Stub itself, and the service calls back through it.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flags 0 make this a blocking call, so startSync returns only after the
                    // service's startSync has returned.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_startSync, _data, _reply, 0);
                    // A false result means the service did not recognize the code, so the local
                    // fallback handles the call when one is set.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().startSync(forceSync, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public boolean isSynchronizing() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isSynchronizing, _data, _reply, 0);
                    // Returning inside the try still runs the finally block, so the parcels are
                    // recycled on this path too.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isSynchronizing();
                    }
                    // readException must come before readInt because the Stub writes the header
                    // first; it rethrows an exception the service reported.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override public void stopSync() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_stopSync, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().stopSync();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public int getTotalTasks() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getTotalTasks, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getTotalTasks();
                    }
                    _reply.readException();
                    // The count is read after the header, matching the Stub's writeInt after
                    // writeNoException.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override public int getCompletedTasks() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getCompletedTasks, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getCompletedTasks();
                    }
                    _reply.readException();
                    // The count is read after the header, matching the Stub's writeInt after
                    // writeNoException.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override public void processSyncDelete(int companyId, int associateId, java.lang.String uniqueId, int intId, java.lang.String tableName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The argument order here must match the reads in onTransact: companyId,
                    // associateId, uniqueId, intId, tableName.
                    _data.writeInt(companyId);
                    _data.writeInt(associateId);
                    _data.writeString(uniqueId);
                    _data.writeInt(intId);
                    _data.writeString(tableName);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_processSyncDelete, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().processSyncDelete(companyId, associateId, uniqueId, intId, tableName);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override public void processGcm(java.lang.String message, Bundle details) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(message);
                    // The presence flag lets the Stub tell a null Bundle from a present one: 1
                    // followed by the Bundle, or 0 alone.
                    if ((details != null)) {
                        _data.writeInt(1);
                        // writeToParcel with flags 0 writes the Bundle's contents straight after
                        // the flag, where Bundle.CREATOR reads them on the other side.
                        details.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_processGcm, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().processGcm(message, details);
                        return;
                    }
                    // This rethrows an exception the service wrote into the reply and otherwise
                    // returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * This field is static, so all Proxy instances of this interface in the process share
             * one fallback.
             */
            public static ISynchronizerService sDefaultImpl;
        }

        public static boolean setDefaultImpl(ISynchronizerService impl) {
            // Only the first non-null implementation is stored; a second call or null returns
            // false and keeps the stored one.
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISynchronizerService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    void startSync(boolean forceSync, ISyncCallback callback) throws android.os.RemoteException;
    boolean isSynchronizing() throws android.os.RemoteException;
    void stopSync() throws android.os.RemoteException;
    int getTotalTasks() throws android.os.RemoteException;
    int getCompletedTasks() throws android.os.RemoteException;
    void processSyncDelete(int companyId, int associateId, java.lang.String uniqueId, int intId, java.lang.String tableName) throws android.os.RemoteException;
    void processGcm(java.lang.String message, Bundle details) throws android.os.RemoteException;

    /**
     * Does nothing: isSynchronizing returns false, counts return 0, and asBinder returns null.
     */
    class Default implements ISynchronizerService {
        @Override public void startSync(boolean forceSync, ISyncCallback callback) throws android.os.RemoteException {
        }
        @Override public boolean isSynchronizing() throws android.os.RemoteException {
            return false;
        }
        @Override public void stopSync() throws android.os.RemoteException {
        }
        @Override public int getTotalTasks() throws android.os.RemoteException {
            return 0;
        }
        @Override public int getCompletedTasks() throws android.os.RemoteException {
            return 0;
        }
        @Override public void processSyncDelete(int companyId, int associateId, java.lang.String uniqueId, int intId, java.lang.String tableName) throws android.os.RemoteException {
        }
        @Override public void processGcm(java.lang.String message, Bundle details) throws android.os.RemoteException {
        }
        /**
         * A Default has no binder, so it cannot be sent to another process as a service reference.
         */
        @Override public IBinder asBinder() {
            return null;
        }
    }
}
