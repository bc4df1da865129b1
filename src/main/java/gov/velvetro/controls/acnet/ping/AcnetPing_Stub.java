/*
 * Client-side proxy for the remote DaqPing service. Each of its four methods packs its arguments
 * into an Object array and passes them to the inherited RemoteRef, which sends the call and
 * returns the reply. The static initializer must run before any call so that the reflected Method
 * objects exist; it gets the interface classes it needs through loadClass. Replies come back as
 * Object and are cast to Ping or Ping[]. Runtime, remote and declared exceptions pass through
 * unchanged, and any other checked exception is wrapped.
 */
package gov.velvetro.controls.acnet.ping;

import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class AcnetPing_Stub
    extends RemoteStub
    implements DaqPing, Remote
{
    /**
     * Stub instances are serialized between JVMs, so this value must match on both sides for
     * deserialization to accept the class.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Resolved once when the class loads and passed to RemoteRef.invoke to name the remote
     * operation being called.
     */
    private static java.lang.reflect.Method $method_pingCancel_0;
    private static java.lang.reflect.Method $method_pingCancelAll_1;
    private static java.lang.reflect.Method $method_pingList_2;
    private static java.lang.reflect.Method $method_pingRequest_3;

    // Lazily resolved interface classes
    static Class daqPingClass;
    static Class pingNotifyClass;
    
    static {
	try {
	    // Each ternary loads a class only while its cache field is still null, so DaqPing and
	    // PingNotify are looked up once and reused by the following lines; int parameters are
	    // matched through Integer.TYPE.
	    $method_pingCancel_0 = (daqPingClass != null?daqPingClass:(daqPingClass = loadClass("gov.velvetro.controls.acnet.ping.DaqPing"))).getMethod("pingCancel", new java.lang.Class[] {Integer.TYPE, (pingNotifyClass != null?pingNotifyClass:(pingNotifyClass = loadClass("gov.velvetro.controls.acnet.ping.PingNotify")))});
	    $method_pingCancelAll_1 = (daqPingClass != null?daqPingClass:(daqPingClass = loadClass("gov.velvetro.controls.acnet.ping.DaqPing"))).getMethod("pingCancelAll", new java.lang.Class[] {(pingNotifyClass != null?pingNotifyClass:(pingNotifyClass = loadClass("gov.velvetro.controls.acnet.ping.PingNotify")))});
	    $method_pingList_2 = (daqPingClass != null?daqPingClass:(daqPingClass = loadClass("gov.velvetro.controls.acnet.ping.DaqPing"))).getMethod("pingList", new java.lang.Class[] {Integer.TYPE, (pingNotifyClass != null?pingNotifyClass:(pingNotifyClass = loadClass("gov.velvetro.controls.acnet.ping.PingNotify")))});
	    $method_pingRequest_3 = (daqPingClass != null?daqPingClass:(daqPingClass = loadClass("gov.velvetro.controls.acnet.ping.DaqPing"))).getMethod("pingRequest", new java.lang.Class[] {Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, (pingNotifyClass != null?pingNotifyClass:(pingNotifyClass = loadClass("gov.velvetro.controls.acnet.ping.PingNotify")))});
	} catch (java.lang.NoSuchMethodException e) {
	    // A missing method means the interface no longer matches these signatures, so class
	    // initialization fails with an Error instead of leaving null Method fields.
	    throw new java.lang.NoSuchMethodError(
						  "stub class initialization failed");
	}
    }
    
    public AcnetPing_Stub(RemoteRef ref) {
	super(ref);
    }
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked Error so the helper can be called
     * inside the static initializer's expressions.
     */
    static Class loadClass(String name) {
	try {
	    return java.lang.Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
    public void pingCancel(int arg1, PingNotify arg2)
	throws java.rmi.RemoteException
    {
	try {
	    // Primitive arguments are boxed because invoke takes an Object array; the long is the
	    // method hash RMI uses to select the operation on the server.
	    ref.invoke(this, $method_pingCancel_0,
		       new java.lang.Object[] {new java.lang.Integer(arg1), arg2},
		       7780174059118112871L);
	    return;
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void pingCancelAll(PingNotify arg1)
	throws java.rmi.RemoteException
    {
	try {
	    ref.invoke(this, $method_pingCancelAll_1,
		       new java.lang.Object[] {arg1},
		       3308948355703883948L);
	    return;
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public Ping[] pingList(int arg1, PingNotify arg2)
	throws java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_pingList_2,
					new java.lang.Object[] {new java.lang.Integer(arg1), arg2},
					-665835813368371652L);
	    // A reply of another type fails this cast with ClassCastException, which the first catch
	    // rethrows unchanged.
	    return ((Ping[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public Ping pingRequest(int arg1, int arg2, int arg3, int arg4, int arg5, PingNotify arg6)
	throws gov.velvetro.controls.acnet.ping.PingChoiceNotFoundException, java.rmi.RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_pingRequest_3,
					new java.lang.Object[] {new java.lang.Integer(arg1), new java.lang.Integer(arg2), new java.lang.Integer(arg3), new java.lang.Integer(arg4), new java.lang.Integer(arg5), arg6},
					4168461197556200816L);
	    return ((Ping) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (gov.velvetro.controls.acnet.ping.PingChoiceNotFoundException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
}
