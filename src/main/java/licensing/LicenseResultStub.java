/*
 * Binder stub for the license result listener interface, which hands back itself as its binder. It
 * answers the descriptor transaction with the interface name, and on transaction 1 checks the
 * interface token and reads an int and two strings. Every other code goes to Binder's default
 * handling.
 */
package licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.github.javiersantos.licensing.LibraryChecker;

public abstract class LicenseResultStub extends Binder implements IInterface {
    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            // 1598968902 is the interface descriptor transaction
            if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.android.vending.licensing.ILicenseResultListener");
            return true;
        }
        data.enforceInterface("com.android.vending.licensing.ILicenseResultListener");
        data.readInt();
        data.readString();
        data.readString();
        int flag = LibraryChecker.b;
        throw null;
    }
}
