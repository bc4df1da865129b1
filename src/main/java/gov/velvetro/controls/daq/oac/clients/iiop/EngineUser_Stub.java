/*
 * Client-side proxy for EngineUserInterface that forwards each call through the RemoteRef given to
 * its constructor. The call passes the Method object cached at class load and the arguments as an
 * Object array. Runtime and remote exceptions pass through unchanged, while any other checked
 * exception is wrapped in UnexpectedException, so callers only see what the interface declares.
 * The static block must resolve both methods before any call can be made.
 */
package gov.velvetro.controls.daq.oac.clients.iiop;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class EngineUser_Stub extends RemoteStub implements EngineUserInterface {
    private static final long serialVersionUID = 2L;
    
    public EngineUser_Stub(RemoteRef ref) {
        super(ref);
    }

	/* (non-Javadoc)
	 * @see EngineUserInterface#userEcho(java.lang.String)
	 */
    public void userEcho(String $param_String_1) throws RemoteException {
        try {
            ref.invoke(this, $method_userEcho_0, new Object[] {$param_String_1}, -4627331330497062745L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
	/* (non-Javadoc)
	 * @see EngineUserInterface#userPing()
	 */
    public void userPing() throws RemoteException {
        try {
            // userPing takes no arguments, so null stands in for the argument array.
            ref.invoke(this, $method_userPing_1, null, -1895194830689736216L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    // Remote methods
    private static Method $method_userEcho_0;
    private static Method $method_userPing_1;
    
    static {
        try {
            // Each cached Class field is filled by classForName on first use and reused
            // afterwards, so the userPing lookup on the next line reuses the interface class found
            // here. A missing method stops class initialization with NoSuchMethodError.
            $method_userEcho_0 = (EngineUser_Stub.engineUserInterfaceClass != null ? EngineUser_Stub.engineUserInterfaceClass : (engineUserInterfaceClass = classForName("gov.velvetro.controls.daq.oac.clients.iiop.EngineUserInterface"))).getMethod("userEcho", new Class[] {EngineUser_Stub.stringClass != null ? EngineUser_Stub.stringClass : (stringClass = classForName("java.lang.String"))});
            $method_userPing_1 = (EngineUser_Stub.engineUserInterfaceClass != null ? EngineUser_Stub.engineUserInterfaceClass : (engineUserInterfaceClass = classForName("gov.velvetro.controls.daq.oac.clients.iiop.EngineUserInterface"))).getMethod("userPing", new Class[] {});
        } catch (java.lang.NoSuchMethodException e) {
            throw new java.lang.NoSuchMethodError(
                "stub class initialization failed");
        }
    }

    static Class engineUserInterfaceClass;
    static Class stringClass;    
    
    
    static Class classForName(String string) {
        try {
            return Class.forName(string);
        } 
        catch (ClassNotFoundException e) {
            // Turning ClassNotFoundException into an Error lets it escape the
            // NoSuchMethodException handler in the static block and fail class initialization.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
