/*
 * Abstract Binder base for the licensing service interface, carrying a constant status of zero.
 */
package licensing;

import android.os.Binder;

import com.android.vending.licensing.ILicensingService;

public abstract class LicensingServiceStub extends Binder implements ILicensingService {
    public static final int status = 0;
}
