/*
 * Abstract base listing what an ACNET interface backend must provide: availability and up checks,
 * one-time setup with an application name and node, shutdown, local node lookup, task connections,
 * a pool dump and a statistics reset.
 */
package gov.velvetro.controls.acnet.impl;

import gov.velvetro.controls.acnet.AcnetConnection;

public abstract class AcnetInterfaceImpl
{
    public abstract boolean isAvailable();
    public abstract void initialize(String applicationName, String node) throws Exception;
    public abstract void shutdown();
    public abstract boolean isUp();
    public abstract int getLocalNode();
    public abstract AcnetConnection connect();
    public abstract AcnetConnection connect(String taskName);
    public abstract String dumpPools(boolean a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g, boolean h);
    public abstract void clearStatistics();
}
