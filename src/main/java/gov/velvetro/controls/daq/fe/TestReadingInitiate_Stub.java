/*
 * Client-side proxy for the ReturnRawDataInterface remote interface, forwarding its single
 * returnRawData call through the RemoteRef given to the constructor. The static initializer looks
 * up that Method once. The call boxes the two ints, passes them with the Date and the array to
 * RemoteRef.invoke, and unboxes the Integer result. Runtime and remote failures pass through, and
 * other checked exceptions are wrapped in UnexpectedException.
 */
package gov.velvetro.controls.daq.fe;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Date;

public final class TestReadingInitiate_Stub extends RemoteStub implements ReturnRawDataInterface {
    private static final long serialVersionUID = 2;
    /**
     * This field is set only by the static initializer and shared by all instances.
     */
    private static Method $_returnRawData_0 = null;
    static Class class$gov$fnal$controls$daq$fe$ReturnRawDataInterface = null;
    static Class class$java$util$Date = null;
    static Class array$Lgov$fnal$controls$daq$fe$ReturnedRawData = null;

    public TestReadingInitiate_Stub(RemoteRef ref) {
        super(ref);
    }

    // Resolve the remote interface method once; the looked-up classes are cached in the class$/array$ fields.
    static {
        try {
            // "[Lgov.velvetro.controls.daq.fe.ReturnedRawData;" is the JVM name for ReturnedRawData[].
            // That class must be loadable, or initialization fails with NoClassDefFoundError.
            $_returnRawData_0 = (class$gov$fnal$controls$daq$fe$ReturnRawDataInterface != null ? class$gov$fnal$controls$daq$fe$ReturnRawDataInterface : (class$gov$fnal$controls$daq$fe$ReturnRawDataInterface = class$("gov.velvetro.controls.daq.fe.ReturnRawDataInterface"))).getMethod("returnRawData", new Class[]{Integer.TYPE, Integer.TYPE, class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = class$("java.util.Date")), array$Lgov$fnal$controls$daq$fe$ReturnedRawData != null ? array$Lgov$fnal$controls$daq$fe$ReturnedRawData : (array$Lgov$fnal$controls$daq$fe$ReturnedRawData = class$("[Lgov.velvetro.controls.daq.fe.ReturnedRawData;"))});
        } catch (NoSuchMethodException e) {
            // A missing method becomes an Error, so the class cannot be initialized.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, keeping only the message, because a
     * static initializer cannot throw checked exceptions.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    @Override // gov.velvetro.controls.daq.fe.ReturnRawDataInterface
    public int returnRawData(int readingTag, int channel, Date time, ReturnedRawData[] rawDataInfo) throws RemoteException {
        try {
            // Reading tag and channel are boxed in that order. The Date and the array are passed
            // as they are, including null.
            Object result = this.ref.invoke(this, $_returnRawData_0, new Object[]{new Integer(readingTag), new Integer(channel), time, rawDataInfo}, -7903299213593832640L);
            // A non-Integer result throws ClassCastException, which the RuntimeException clause
            // rethrows unchanged.
            return ((Integer) result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
