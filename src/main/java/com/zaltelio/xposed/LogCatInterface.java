/*
 * Binder interface with a single call, log(String), that carries one string from a client to the
 * process that implements it. Stub is the receiving side: onTransact checks the interface token,
 * reads the string and calls log. asInterface hands a client the local object when both share a
 * process, or otherwise a Proxy that writes the string into a Parcel and makes a blocking
 * transact. If transact returns false, the Proxy passes the call to an implementation registered
 * once with setDefaultImpl. Default is a stand-alone implementation of the interface whose log
 * does nothing and whose asBinder returns null.
 */
package com.zaltelio.xposed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 交互
 */
public interface LogCatInterface extends IInterface {
    abstract class Stub extends Binder implements LogCatInterface {
        /**
         * The token both sides must share: the proxy writes it, enforceInterface checks it and
         * queryLocalInterface looks it up.
         */
        private static final String DESCRIPTOR = "com.zaltelio.xposed.LogCatInterface";
        /**
         * The only transaction code besides the system's interface query.
         */
        static final int TRANSACTION_log = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under the descriptor so asInterface in the same process gets
            // it back directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static LogCatInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local match means a direct method call with no Parcel marshalling.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof LogCatInterface) {
                return (LogCatInterface) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the system's descriptor query with the token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_log:
                    // Throws SecurityException if the caller wrote a different token.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    log(_arg0);
                    // Pairs with readException on the proxy, telling it the call succeeded.
                    reply.writeNoException();
                    return true;
            }
            // Codes other than these two go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements LogCatInterface {
            public static LogCatInterface sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            //写入日志
            @Override
            public void log(String str) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(str);
                    // Flags 0 makes a blocking call that waits for the reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_log, _data, _reply, 0);
                    // A false result means the call was not handled; if a default implementation
                    // is set, the string goes to it and the reply is not read.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().log(str);
                        return;
                    }
                    // Rethrows any exception the receiving side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool on every path, including exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The first non-null implementation is kept; a later call throws once one is set, and null
         * returns false without storing anything.
         */
        public static boolean setDefaultImpl(LogCatInterface impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static LogCatInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    class Default implements LogCatInterface {

        //写入日志
        @Override
        public void log(String str) throws RemoteException {
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    //写入日志
    void log(String str) throws RemoteException;
}
