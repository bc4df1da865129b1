/*
 * Client-side proxy for the RemoteReturnDataInterface remote interface, forwarding its two calls
 * through the RemoteRef given to the constructor. The static initializer looks up both interface
 * Method objects once, loading the Date and array parameter classes by their JVM names. Each call
 * packs its arguments into an Object array and invokes the remote method with a fixed long.
 * Neither call returns a value. Runtime and remote failures pass through, and other checked
 * exceptions are wrapped in UnexpectedException.
 */
package gov.velvetro.controls.daq.fe;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Date;

public final class RemoteReturnData_Stub extends RemoteStub implements RemoteReturnDataInterface, Remote {
    private static final long serialVersionUID = 2;
    private static Method $_dataReply_0 = null;
    private static Method $_terminateConfirm_1 = null;
    /**
     * These fields cache each looked-up class, so each name is loaded at most once while the
     * initializer runs.
     */
    static Class class$gov$fnal$controls$daq$fe$RemoteReturnDataInterface = null;
    static Class class$java$util$Date = null;
    static Class array$I = null;
    static Class array$$B = null;

    public RemoteReturnData_Stub(RemoteRef ref) {
        super(ref);
    }

    // Resolve the remote interface methods once; the looked-up classes are cached in the class$/array$ fields.
    static {
        try {
            // "[I" is the JVM name for int[], and "[[B" is the JVM name for byte[][]; together
            // with int and Date they must match the dataReply signature exactly.
            $_dataReply_0 = (class$gov$fnal$controls$daq$fe$RemoteReturnDataInterface != null ? class$gov$fnal$controls$daq$fe$RemoteReturnDataInterface : (class$gov$fnal$controls$daq$fe$RemoteReturnDataInterface = class$("gov.velvetro.controls.daq.fe.RemoteReturnDataInterface"))).getMethod("dataReply", new Class[]{Integer.TYPE, class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date")), array$I != null ? array$I : (array$I = class$("[I")), array$$B != null ? array$$B : (array$$B = class$("[[B"))});
            $_terminateConfirm_1 = (class$gov$fnal$controls$daq$fe$RemoteReturnDataInterface != null ? class$gov$fnal$controls$daq$fe$RemoteReturnDataInterface : (class$gov$fnal$controls$daq$fe$RemoteReturnDataInterface = class$("gov.velvetro.controls.daq.fe.RemoteReturnDataInterface"))).getMethod("terminateConfirm", new Class[]{Integer.TYPE});
        } catch (NoSuchMethodException e) {
            // A missing method becomes an Error, so class initialization fails and no stub can be
            // created.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, keeping only the message, so the
     * static initializer needs no checked exception.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    @Override // gov.velvetro.controls.daq.fe.RemoteReturnDataInterface
    public void dataReply(int scanTag, Date time, int[] scanIndex, byte[][] _data) throws RemoteException {
        try {
            // Only the scan tag is boxed. The Date and both arrays go into the parameter array as
            // they are.
            this.ref.invoke(this, $_dataReply_0, new Object[]{new Integer(scanTag), time, scanIndex, _data}, 2993140278381846123L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override // gov.velvetro.controls.daq.fe.RemoteReturnDataInterface
    public void terminateConfirm(int scanTag) throws RemoteException {
        try {
            // The scan tag is boxed because RemoteRef.invoke takes an Object array of parameters.
            this.ref.invoke(this, $_terminateConfirm_1, new Object[]{new Integer(scanTag)}, -3434607749216803009L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
