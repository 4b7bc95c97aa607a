/*
 * Defines a Binder interface with a single call that passes a crash log's url, id and file path
 * between processes. Stub is the receiving side: onTransact checks the interface token, reads the
 * three strings and calls the subclass's uploadCrashLog. Proxy is the calling side and writes the
 * same strings in the same order before it transacts. asInterface chooses between the two. The
 * descriptor string and the url, id, filePath order must match on both sides, or enforceInterface
 * throws or the arguments arrive shifted.
 */
package com.tortalix.envrionment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LogUploadAidlInterface extends IInterface {
    void uploadCrashLog(String url, String id, String filePath) throws RemoteException;

    public static abstract class Stub extends Binder implements LogUploadAidlInterface {
        /**
         * The transaction code both sides use. It equals IBinder.FIRST_CALL_TRANSACTION, the first
         * code open to user-defined calls.
         */
        static final int TRANSACTION_uploadCrashLog = 1;

        public Stub() {
            this.attachInterface(this, "com.tortalix.envrionment.LogUploadAidlInterface");
        }

        public static LogUploadAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.tortalix.envrionment.LogUploadAidlInterface");
                // queryLocalInterface returns the object registered by attachInterface only when
                // obj lives in this process, so same-process callers skip parceling. Otherwise a
                // Proxy wraps the remote binder.
                return iin != null && iin instanceof LogUploadAidlInterface ? (LogUploadAidlInterface) iin : new Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_uploadCrashLog:
                    data.enforceInterface("com.tortalix.envrionment.LogUploadAidlInterface");
                    String url = data.readString();
                    String id = data.readString();
                    String filePath = data.readString();
                    this.uploadCrashLog(url, id, filePath);
                    // The no-exception marker written here is what Proxy's readException expects
                    // to find.
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.tortalix.envrionment.LogUploadAidlInterface");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static final class Proxy implements LogUploadAidlInterface {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void uploadCrashLog(String url, String id, String filePath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.tortalix.envrionment.LogUploadAidlInterface");
                    _data.writeString(url);
                    _data.writeString(id);
                    _data.writeString(filePath);
                    // Flags 0 make this a blocking call that waits for the reply. readException
                    // then rethrows any exception the remote side wrote. The finally block
                    // recycles both parcels even when transact throws.
                    this.remote.transact(TRANSACTION_uploadCrashLog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
