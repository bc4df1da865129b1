/*
 * Client-side proxy for a PingNotify callback object. Its single method packs a Date and a Ping
 * array into an Object array and sends them through the inherited RemoteRef. The static
 * initializer resolves that method by reflection before any call, loading the interface and
 * parameter classes through loadClass.
 */
package gov.velvetro.controls.acnet.ping;

import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class PingEstablishCallback_Stub
    extends RemoteStub
    implements PingNotify
{
    private static final long serialVersionUID = 2;
    
    private static java.lang.reflect.Method $method_pingSendPing_0;

    // Lazily resolved parameter and interface classes
    static Class pingNotifyClass;
    static Class dateClass;
    static Class pingArrayClass;
    
    static {
	try {
	    // The array parameter is loaded by its JVM binary name, because Class.forName takes the
	    // "[L...;" form rather than "Ping[]".
	    $method_pingSendPing_0 = (pingNotifyClass != null?pingNotifyClass:(pingNotifyClass = loadClass("gov.velvetro.controls.acnet.ping.PingNotify"))).getMethod("pingSendPing", new java.lang.Class[] {(dateClass != null?dateClass:(dateClass = loadClass("java.util.Date"))), (pingArrayClass != null?pingArrayClass:(pingArrayClass = loadClass("[Lgov.velvetro.controls.acnet.ping.Ping;")))});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new java.lang.NoSuchMethodError(
						  "stub class initialization failed");
	}
    }
    
    public PingEstablishCallback_Stub(RemoteRef ref) {
	super(ref);
    }
    
    static Class loadClass(String name) {
	try {
	    return java.lang.Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
    public void pingSendPing(java.util.Date arg1, Ping[] arg2)
	throws java.rmi.RemoteException
    {
	try {
	    ref.invoke(this, $method_pingSendPing_0,
		       new java.lang.Object[] {arg1, arg2},
		       943502467677022518L);
	    return;
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    // Only checked exceptions other than RemoteException get here; they are wrapped because
	    // pingSendPing declares none of them.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
}
