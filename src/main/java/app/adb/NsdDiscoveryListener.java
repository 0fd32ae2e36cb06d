/*
 * Drives AdbDnsDiscovery through network service discovery. Each found service is added to
 * foundServices, the shared pendingResolves flag is raised, and the service gets its own
 * NsdResolveListener. The stop and failure callbacks clear discovering and pass any queued service
 * type to restartDiscovery.
 */
package app.adb;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;
import kotlin.jvm.internal.Intrinsics;

/**
 * NsdManager discovery callbacks. Each found service is recorded and resolved. Both stop paths and
 * a failed start restart discovery when pendingServiceType was set in the meantime.
 */
public final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
    public final AdbDnsDiscovery discovery;

    public NsdDiscoveryListener(AdbDnsDiscovery discovery) {
        this.discovery = discovery;
    }

    public void onDiscoveryStarted(String regType) {
        Intrinsics.checkNotNullParameter(regType, "regType");
        Log.d("DNS", "Service discovery started");
    }

    /**
     * pendingServiceType is cleared before restartDiscovery is called, so each queued request
     * triggers at most one restart from here.
     */
    public void onDiscoveryStopped(String serviceType) {
        Intrinsics.checkNotNullParameter(serviceType, "serviceType");
        Log.i("DNS", "Discovery stopped: " + serviceType);
        this.discovery.discovering=false;
        String pending = this.discovery.pendingServiceType;
        if (pending != null) {
            this.discovery.pendingServiceType=null;
            this.discovery.restartDiscovery(pending);
        }

    }

    public void onServiceFound(NsdServiceInfo service) {
        Intrinsics.checkNotNullParameter(service, "service");
        Log.d("DNS", "Service discovery: " + service);
        Log.d("DNS", "Port: " + service.getPort());
        // foundServices grows with every report, including repeat reports of the same service, and
        // is not trimmed here. The logged pending count is its size.
        this.discovery.foundServices.add(service);
        AdbDnsDiscovery.pendingResolves.set(true);
        String message = "Service found, pending: " + this.discovery.foundServices.size();
        Log.d("DNS", message);
        // A new listener is made for each service because the platform rejects a resolve listener
        // that is still in use.
        NsdResolveListener resolveListener = new NsdResolveListener(this.discovery);
        this.discovery.nsdManager.resolveService(service, (NsdManager.ResolveListener)resolveListener);
    }

    /**
     * Lost services are only logged; they stay in foundServices.
     */
    public void onServiceLost(NsdServiceInfo service) {
        Intrinsics.checkNotNullParameter(service, "service");
        String message = "Service lost: " + service;
        Log.e("DNS", message);
    }

    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Intrinsics.checkNotNullParameter(serviceType, "serviceType");
        String message = "Discovery failed: Error code:" + errorCode;
        Log.e("DNS", message);
        // The platform has already dropped the listener, so it is not stopped again.
        this.onDiscoveryStopped(serviceType);
    }

    /**
     * Handled like a completed stop: discovering is cleared and any queued type is restarted, even
     * though the platform reported the stop as failed.
     */
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        Intrinsics.checkNotNullParameter(serviceType, "serviceType");
        String message = "Discovery failed: Error code:" + errorCode;
        Log.e("DNS", message);
        this.discovery.discovering=false;
        String pending = this.discovery.pendingServiceType;
        if (pending != null) {
            this.discovery.pendingServiceType=null;
            this.discovery.restartDiscovery(pending);
        }

    }
}
