/*
 * Licensing service client that only holds a caller-assigned binder and returns it from asBinder,
 * which gives null until it is set.
 */
package licensing;

import android.os.IBinder;

import com.android.vending.licensing.ILicensingService;

public final class LicensingServiceProxy implements ILicensingService {
    public IBinder binder;

    @Override // com.android.vending.licensing.ILicensingService
    public final IBinder asBinder() {
        return this.binder;
    }
}
