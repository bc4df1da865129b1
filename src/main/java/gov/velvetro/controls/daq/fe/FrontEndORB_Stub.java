/*
 * Client-side proxy for the FrontEndInterface remote interface, forwarding its four calls through
 * the RemoteRef given to the constructor. The static initializer looks up each interface Method
 * once, along with the parameter classes it needs. Each call boxes its int arguments, passes them
 * with the Method and a fixed long to RemoteRef.invoke, and unboxes the returned Integer. Runtime
 * and remote failures propagate unchanged, and other checked exceptions are wrapped in
 * UnexpectedException.
 */
package gov.velvetro.controls.daq.fe;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.List;

public final class FrontEndORB_Stub extends RemoteStub implements FrontEndInterface {
    private static final long serialVersionUID = 2;
    /**
     * These four fields are filled only by the static initializer. All instances share them, and
     * each call below reads its own one.
     */
    private static Method $_downloadBegin_0 = null;
    private static Method $_downloadEnd_1 = null;
    private static Method $_readingInitiate_2 = null;
    private static Method $_readingTerminate_3 = null;
    /**
     * These class$ fields cache each looked-up class after first use, so the initializer loads
     * each name at most once.
     */
    static Class class$gov$fnal$controls$daq$fe$FrontEndInterface = null;
    static Class class$java$util$List = null;
    static Class class$java$lang$String = null;
    static Class class$gov$fnal$controls$daq$fe$ReturnRawDataInterface = null;

    public FrontEndORB_Stub(RemoteRef ref) {
        super(ref);
    }

    // Resolve the remote interface methods once; the looked-up classes are cached in the class$ fields.
    static {
        try {
            // Integer.TYPE is the primitive int class, so this lookup matches downloadBegin(int)
            // and not a method taking Integer.
            $_downloadBegin_0 = (class$gov$fnal$controls$daq$fe$FrontEndInterface != null ? class$gov$fnal$controls$daq$fe$FrontEndInterface : (class$gov$fnal$controls$daq$fe$FrontEndInterface = class$("gov.velvetro.controls.daq.fe.FrontEndInterface"))).getMethod("downloadBegin", new Class[]{Integer.TYPE});
            $_downloadEnd_1 = (class$gov$fnal$controls$daq$fe$FrontEndInterface != null ? class$gov$fnal$controls$daq$fe$FrontEndInterface : (class$gov$fnal$controls$daq$fe$FrontEndInterface = class$("gov.velvetro.controls.daq.fe.FrontEndInterface"))).getMethod("downloadEnd", new Class[]{Integer.TYPE});
            // The parameter class list must match the interface signature exactly (int, List,
            // String, ReturnRawDataInterface), or getMethod throws NoSuchMethodException.
            $_readingInitiate_2 = (class$gov$fnal$controls$daq$fe$FrontEndInterface != null ? class$gov$fnal$controls$daq$fe$FrontEndInterface : (class$gov$fnal$controls$daq$fe$FrontEndInterface = class$("gov.velvetro.controls.daq.fe.FrontEndInterface"))).getMethod("readingInitiate", new Class[]{Integer.TYPE, class$java$util$List != null ? class$java$util$List : (class$java$util$List = class$("java.util.List")), class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), class$gov$fnal$controls$daq$fe$ReturnRawDataInterface != null ? class$gov$fnal$controls$daq$fe$ReturnRawDataInterface : (class$gov$fnal$controls$daq$fe$ReturnRawDataInterface = class$("gov.velvetro.controls.daq.fe.ReturnRawDataInterface"))});
            $_readingTerminate_3 = (class$gov$fnal$controls$daq$fe$FrontEndInterface != null ? class$gov$fnal$controls$daq$fe$FrontEndInterface : (class$gov$fnal$controls$daq$fe$FrontEndInterface = class$("gov.velvetro.controls.daq.fe.FrontEndInterface"))).getMethod("readingTerminate", new Class[]{Integer.TYPE, class$gov$fnal$controls$daq$fe$ReturnRawDataInterface != null ? class$gov$fnal$controls$daq$fe$ReturnRawDataInterface : (class$gov$fnal$controls$daq$fe$ReturnRawDataInterface = class$("gov.velvetro.controls.daq.fe.ReturnRawDataInterface"))});
        } catch (NoSuchMethodException e) {
            // A missing method becomes an Error, so the class cannot be initialized and no stub
            // can be created.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, keeping
     * only the message, because a static initializer cannot throw checked exceptions.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    @Override // gov.velvetro.controls.daq.fe.FrontEndInterface
    public int downloadBegin(int tag) throws RemoteException {
        try {
            // The int is boxed because RemoteRef.invoke takes its parameters as an Object array.
            Object result = this.ref.invoke(this, $_downloadBegin_0, new Object[]{new Integer(tag)}, -5140142156695013567L);
            // The remote result arrives as an Object. The cast unboxes it, so a result that is not
            // an Integer throws ClassCastException, which the RuntimeException clause passes on
            // unchanged.
            return ((Integer) result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Only undeclared checked exceptions get here, because RemoteException was handled by
            // the clause above.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override // gov.velvetro.controls.daq.fe.FrontEndInterface
    public int downloadEnd(int tag) throws RemoteException {
        try {
            Object result = this.ref.invoke(this, $_downloadEnd_1, new Object[]{new Integer(tag)}, 6900882160720333641L);
            return ((Integer) result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override // gov.velvetro.controls.daq.fe.FrontEndInterface
    public int readingInitiate(int readingtag, List channellist, String dumpfilename, ReturnRawDataInterface returnRawDataIf) throws RemoteException {
        try {
            // The four arguments are passed in declaration order. A null list, file name or
            // callback is placed in the array as null.
            Object result = this.ref.invoke(this, $_readingInitiate_2, new Object[]{new Integer(readingtag), channellist, dumpfilename, returnRawDataIf}, 3262543379156942834L);
            return ((Integer) result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override // gov.velvetro.controls.daq.fe.FrontEndInterface
    public int readingTerminate(int readingtag, ReturnRawDataInterface returnRawDataIf) throws RemoteException {
        try {
            // Same pattern as readingInitiate: the boxed tag and the callback are sent, and the
            // returned Integer is unboxed.
            Object result = this.ref.invoke(this, $_readingTerminate_3, new Object[]{new Integer(readingtag), returnRawDataIf}, 2129384104425122870L);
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
