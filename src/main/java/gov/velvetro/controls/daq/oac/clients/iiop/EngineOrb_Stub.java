/*
 * Client-side proxy for EngineOrbInterface that forwards each call to the remote engine through
 * its RemoteRef. A static initializer looks up the four interface Method objects once at class
 * load, and each method passes its Method, boxed arguments and a fixed long hash to ref.invoke.
 * Runtime and remote exceptions pass through unchanged, and any other checked exception is wrapped
 * in UnexpectedException.
 */
package gov.velvetro.controls.daq.oac.clients.iiop;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class EngineOrb_Stub extends RemoteStub implements EngineOrbInterface {

    /**
     * Proxies are serialized when handed between processes, so both sides need this same value.
     */
    private static final long serialVersionUID = 2;
    
    private static Method $method_connectUser_0;
    private static Method $method_disconnectUser_1;
    private static Method $method_engineEcho_2;
    private static Method $method_enginePing_3;
    /**
     * Class objects are loaded lazily and cached: each conditional below loads a class only when
     * its field is still null.
     */
    static java.lang.Class engineOrbInterfaceClass;
    static java.lang.Class engineUserInterfaceClass;
    static java.lang.Class stringClass;
    static {
	try {
	    // On this first lookup engineOrbInterfaceClass is null and gets loaded; the next three
	    // lines reuse the cached value.
	    $method_connectUser_0 = (engineOrbInterfaceClass == null ? (engineOrbInterfaceClass = loadClass("gov.velvetro.controls.daq.oac.clients.iiop.EngineOrbInterface")) : engineOrbInterfaceClass).getMethod("connectUser", new java.lang.Class[] {(engineUserInterfaceClass == null ? (engineUserInterfaceClass = loadClass("gov.velvetro.controls.daq.oac.clients.iiop.EngineUserInterface")) : engineUserInterfaceClass)});
	    $method_disconnectUser_1 = (engineOrbInterfaceClass == null ? (engineOrbInterfaceClass = loadClass("gov.velvetro.controls.daq.oac.clients.iiop.EngineOrbInterface")) : engineOrbInterfaceClass).getMethod("disconnectUser", new java.lang.Class[] {(engineUserInterfaceClass == null ? (engineUserInterfaceClass = loadClass("gov.velvetro.controls.daq.oac.clients.iiop.EngineUserInterface")) : engineUserInterfaceClass)});
	    $method_engineEcho_2 = (engineOrbInterfaceClass == null ? (engineOrbInterfaceClass = loadClass("gov.velvetro.controls.daq.oac.clients.iiop.EngineOrbInterface")) : engineOrbInterfaceClass).getMethod("engineEcho", new java.lang.Class[] {(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass)});
	    $method_enginePing_3 = (engineOrbInterfaceClass == null ? (engineOrbInterfaceClass = loadClass("gov.velvetro.controls.daq.oac.clients.iiop.EngineOrbInterface")) : engineOrbInterfaceClass).getMethod("enginePing", new java.lang.Class[] {});
	} catch (NoSuchMethodException e) {
	    // A missing method becomes an Error during class initialization, so the proxy class cannot
	    // be used at all.
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}
    }

    /**
     * The RemoteRef passed in is kept by RemoteStub and used as ref by every call below.
     */
    public EngineOrb_Stub(RemoteRef ref) {
	super(ref);
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so it can be thrown from inside the
     * static initializer's expressions.
     */
    private static Class loadClass(String className) {
    	try {
    		return Class.forName(className);
    	} catch (ClassNotFoundException e) {
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }

    public boolean connectUser(gov.velvetro.controls.daq.oac.clients.iiop.EngineUserInterface $param_EngineUserInterface_1)
	throws RemoteException
    {
	try {
	    // The long is the method hash RemoteRef.invoke takes to pick the remote method. Each
	    // method has its own, and it must agree with the server side. The result comes back boxed
	    // as a Boolean.
	    Object $result = ref.invoke(this, $method_connectUser_0, new java.lang.Object[] {$param_EngineUserInterface_1}, 7030071122301765292L);
	    return ((Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void disconnectUser(gov.velvetro.controls.daq.oac.clients.iiop.EngineUserInterface $param_EngineUserInterface_1)
	throws RemoteException
    {
	try {
	    // Void calls discard whatever invoke returns.
	    ref.invoke(this, $method_disconnectUser_1, new java.lang.Object[] {$param_EngineUserInterface_1}, 4212369763625704033L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void engineEcho(java.lang.String $param_String_1)
	throws RemoteException
    {
	try {
	    ref.invoke(this, $method_engineEcho_2, new java.lang.Object[] {$param_String_1}, 51044490562611727L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void enginePing()
	throws RemoteException
    {
	try {
	    // With no parameters, null is passed instead of an argument array.
	    ref.invoke(this, $method_enginePing_3, null, -1883495924683723146L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
