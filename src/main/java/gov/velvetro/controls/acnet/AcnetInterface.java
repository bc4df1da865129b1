package gov.velvetro.controls.acnet;

import gov.velvetro.controls.acnet.impl.AcnetInterfaceImpl;

/**
 * The one ACNET transport of a program. initialize chooses it; without initialize, the first use
 * takes the setting dae.acnetimpl ("java", the default, or "localdaemon") with dae.vnode as the
 * virtual node, as the engine startup does.
 */
public class AcnetInterface
{
    private static AcnetInterfaceImpl impl = null;
    private static AcnetInterfaceType type = null;

    /**
     * The pure Java transport is loaded by name: it rests on the data acquisition classes, which
     * themselves use this one.
     */
    private static AcnetInterfaceImpl newImpl(AcnetInterfaceType t) throws Exception
    {
        switch (t) {
        case LOCAL_ACNET_DAEMON:
            return new gov.velvetro.controls.acnet.impl.daemon.AcnetInterfaceImpl();
        case REMOTE_ACNET_DAEMON:
            return new gov.velvetro.controls.acnet.impl.daemon.RemoteAcnetInterfaceImpl();
        default:
            return (AcnetInterfaceImpl) Class.forName("gov.velvetro.controls.acnet.impl.java.AcnetInterfaceImpl")
                .getDeclaredConstructor().newInstance();
        }
    }

    public static synchronized void initialize(AcnetInterfaceType t, String vNode) throws Exception
    {
        initialize(t, "", vNode);
    }

    /**
     * A second call keeps the transport of the first.
     */
    public static synchronized void initialize(AcnetInterfaceType t, String host, String vNode) throws Exception
    {
        if (impl != null)
            return;
        AcnetInterfaceImpl i = newImpl(t);
        i.initialize(host, vNode);
        impl = i;
        type = t;
    }

    private static synchronized AcnetInterfaceImpl get()
    {
        if (impl == null) {
            try {
                if (System.getProperty("dae.acnetimpl", "java").equalsIgnoreCase("localdaemon"))
                    initialize(AcnetInterfaceType.LOCAL_ACNET_DAEMON, System.getProperty("dae.vnode", ""));
                else
                    initialize(AcnetInterfaceType.JAVA, "");
            }
            catch (Exception e) {
                System.out.println("AcnetInterface, cannot initialize: " + e);
            }
        }
        return impl;
    }

    public static synchronized AcnetInterfaceType getType()
    {
        return type;
    }

    public static boolean isAvailable()
    {
        AcnetInterfaceImpl i = get();
        return i != null && i.isAvailable();
    }

    public static boolean isUp()
    {
        AcnetInterfaceImpl i = get();
        return i != null && i.isUp();
    }

    public static int getLocalNode()
    {
        AcnetInterfaceImpl i = get();
        return i == null ? 0 : i.getLocalNode();
    }

    /** A connection with no task name, or null when ACNET cannot be had. */
    public static AcnetConnection connect()
    {
        AcnetInterfaceImpl i = get();
        return i == null ? null : i.connect();
    }

    public static AcnetConnection connect(String taskName)
    {
        AcnetInterfaceImpl i = get();
        return i == null ? null : i.connect(taskName);
    }

    public static synchronized void shutdown()
    {
        if (impl != null)
            impl.shutdown();
    }

    public static String dumpPools(boolean a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g, boolean h)
    {
        AcnetInterfaceImpl i = get();
        return i == null ? "" : i.dumpPools(a, b, c, d, e, f, g, h);
    }

    public static void clearStatistics()
    {
        AcnetInterfaceImpl i = get();
        if (i != null)
            i.clearStatistics();
    }

    /**
     * Interrupts a thread other than the caller's own.
     */
    public static void safeThreadInterrupt(Thread t)
    {
        if (t != null && t != Thread.currentThread() && t.isAlive())
            t.interrupt();
    }
}
