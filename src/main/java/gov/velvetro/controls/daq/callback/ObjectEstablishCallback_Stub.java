/*
 * Client-side proxy for the ObjectRMI remote interface: each of its three calls is forwarded to
 * the remote object through the RemoteRef given to the constructor. The static initializer looks
 * up the interface's Method objects once. Each call then passes its Method, its arguments and a
 * fixed long to RemoteRef.invoke. Remote and runtime failures reach the caller unchanged, and any
 * other checked exception is wrapped in UnexpectedException.
 */
package gov.velvetro.controls.daq.callback;

import java.lang.reflect.Method;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class ObjectEstablishCallback_Stub extends RemoteStub implements ObjectRMI {
    private static final long serialVersionUID = 2;
    /**
     * These three fields are set only by the static initializer. All instances share them, and
     * each call below reads its own one.
     */
    private static Method $_jobComplete_0 = null;
    private static Method $_objectCallbackRMI_1 = null;
    private static Method $_ping_2 = null;
    /**
     * Holds the loaded interface class after its first lookup, so later lookups in the static
     * initializer reuse it instead of calling class$ again.
     */
    static Class class$gov$fnal$controls$daq$callback$ObjectRMI = null;
    static Class class$gov$fnal$controls$daq$callback$ObjectRMIObject = null;

    public ObjectEstablishCallback_Stub(RemoteRef ref) {
        super(ref);
    }

    // Resolve the remote interface methods once; the looked-up classes are cached in the class$ fields.
    static {
        try {
            $_jobComplete_0 = (class$gov$fnal$controls$daq$callback$ObjectRMI != null ? class$gov$fnal$controls$daq$callback$ObjectRMI : (class$gov$fnal$controls$daq$callback$ObjectRMI = class$("gov.velvetro.controls.daq.callback.ObjectRMI"))).getMethod("jobComplete", new Class[0]);
            $_objectCallbackRMI_1 = (class$gov$fnal$controls$daq$callback$ObjectRMI != null ? class$gov$fnal$controls$daq$callback$ObjectRMI : (class$gov$fnal$controls$daq$callback$ObjectRMI = class$("gov.velvetro.controls.daq.callback.ObjectRMI"))).getMethod("objectCallbackRMI", new Class[]{class$gov$fnal$controls$daq$callback$ObjectRMIObject != null ? class$gov$fnal$controls$daq$callback$ObjectRMIObject : (class$gov$fnal$controls$daq$callback$ObjectRMIObject = class$("gov.velvetro.controls.daq.callback.ObjectRMIObject"))});
            $_ping_2 = (class$gov$fnal$controls$daq$callback$ObjectRMI != null ? class$gov$fnal$controls$daq$callback$ObjectRMI : (class$gov$fnal$controls$daq$callback$ObjectRMI = class$("gov.velvetro.controls.daq.callback.ObjectRMI"))).getMethod("ping", new Class[0]);
        } catch (NoSuchMethodException e) {
            // A missing method becomes an Error, so class initialization fails and no stub of this
            // class can be created.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Loads a class by name. A ClassNotFoundException is turned into NoClassDefFoundError, keeping
     * only its message, because a static initializer cannot throw checked exceptions.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    @Override // gov.velvetro.controls.daq.callback.ObjectRMI
    public void jobComplete() throws ConnectException, RemoteException {
        try {
            // With no arguments, null is passed instead of a parameter array. The long is the
            // fixed value that tells RemoteRef.invoke which remote method this call targets.
            this.ref.invoke(this, $_jobComplete_0, null, 3719425721859398820L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override // gov.velvetro.controls.daq.callback.ObjectRMI
    public void objectCallbackRMI(ObjectRMIObject objdata) throws ConnectException, RemoteException {
        try {
            // The single argument goes in a one-element Object array, which is the parameter form
            // RemoteRef.invoke takes.
            this.ref.invoke(this, $_objectCallbackRMI_1, new Object[]{objdata}, 3728099356209395845L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override // gov.velvetro.controls.daq.callback.ObjectRMI
    public void ping() throws ConnectException, RemoteException {
        try {
            this.ref.invoke(this, $_ping_2, null, 5866401369815527589L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
