// Stand-in for the Play Store's licensing service interface (LVL), which no registry serves.
// The app never binds the service; no licence is ever granted through this interface.
package com.android.vending.licensing;

import android.os.IInterface;

public interface ILicensingService extends IInterface {
}
