/*
 * Client-side RMI proxy for PlotReceiveInterface: a call to plotPing or plotReceive is handed to
 * the RemoteRef given at construction, together with a Method resolved once in the static
 * initializer and the operation hash that RemoteRef.invoke takes. The Class objects the
 * initializer needs are cached in static fields and loaded through loadClass, so a class or method
 * missing at load time aborts initialization with an Error rather than a checked exception. Both
 * calls pass RuntimeException and RemoteException through unchanged and wrap any other checked
 * exception in UnexpectedException.
 */
package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.daq.context.CollectionContext;

import java.lang.reflect.Method;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Date;

public final
    class PlotEstablishCallback_Stub
    extends RemoteStub
    implements PlotReceiveInterface
{
    /**
     * Cached Class for the remote interface; the initializer fills it on the first lookup and
     * reuses it for the second, so the interface is loaded once.
     */
    static Class plotReceiveInterfaceClass;

    static Class dateClass;

    static Class collectionContextClass;

    /**
     * The binary names "[J", "[S" and "[D" given to loadClass are how Class.forName names long[],
     * short[] and double[].
     */
    static Class longArrayClass;

    static Class shortArrayClass;

    static Class doubleArrayClass;
    private static final long serialVersionUID = 2;

    private static Method plotPingMethod;

    private static Method plotReceiveMethod;

    /**
     * Runs once when the class is initialized, so both Method fields are set before any instance
     * can make a call.
     */
    static
    {
        try
        {
            plotPingMethod =
                ((plotReceiveInterfaceClass != null)
                    ? plotReceiveInterfaceClass
                    : (plotReceiveInterfaceClass =
                           loadClass("gov.velvetro.controls.daq.acquire.PlotReceiveInterface"))).
                          getMethod("plotPing",
                                    new Class[] {  });
            // The parameter list must match plotReceive in order and type, or getMethod throws and
            // initialization fails.
            plotReceiveMethod =
                ((plotReceiveInterfaceClass != null)
                    ? plotReceiveInterfaceClass
                    : (plotReceiveInterfaceClass =
                           loadClass("gov.velvetro.controls.daq.acquire.PlotReceiveInterface"))).
                          getMethod("plotReceive",
                                    new Class[] {
                                        (dateClass != null) ? dateClass
                                        : (dateClass = loadClass("java.util.Date")),
                                        (collectionContextClass != null) ? collectionContextClass
                                        : (collectionContextClass = loadClass("gov.velvetro.controls.daq.context.CollectionContext")),
                                        Integer.TYPE, Integer.TYPE,
                                        (longArrayClass != null) ? longArrayClass
                                        : (longArrayClass =
                                               loadClass("[J")),
                                        (shortArrayClass != null) ? shortArrayClass
                                        : (shortArrayClass =
                                               loadClass("[S")),
                                        (doubleArrayClass != null) ? doubleArrayClass
                                        : (doubleArrayClass =
                                               loadClass("[D"))
                                    });
        }
        catch (final NoSuchMethodException e)
        {
            // A missing method aborts class initialization, so the stub cannot be used at all
            // instead of failing on each call.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * Every remote call made through this stub goes through the RemoteRef given here.
     */
    public PlotEstablishCallback_Stub(final RemoteRef ref)
    {
        super(ref);
    }

    /**
     * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError so it can be called
     * inside the initializer's expressions, where only NoSuchMethodException is caught.
     */
    static Class loadClass(final String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (final ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public void plotPing()
        throws ConnectException, RemoteException
    {
        try
        {
            // plotPing takes no arguments, so the argument array is null; the long is the
            // operation hash that identifies plotPing to the server side.
            ref.invoke(this, plotPingMethod, null, 5919989027658548497L);
        }
        catch (final RuntimeException e)
        {
            // Rethrown as is, so callers see the original runtime or remote failure, not a
            // wrapper.
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            // Other checked exceptions are not in the throws clause, so they are wrapped to keep
            // the declared contract.
            throw new UnexpectedException("undeclared checked exception",
                                          e);
        }
    }

    public void plotReceive(final Date date,
                            final CollectionContext context,
                            final int tagIndex, final int receiveCount,
                            final long[] sequenceNumbers,
                            final short[] statuses, final double[] values)
        throws ConnectException, RemoteException
    {
        try
        {
            // The two ints are boxed because invoke takes an Object array, and the element order
            // must follow the parameter order of plotReceiveMethod.
            ref.invoke(this, plotReceiveMethod, new Object[] {
                date, context, new Integer(tagIndex), new Integer(receiveCount),
                sequenceNumbers, statuses, values
            }, -8289016249785749380L);
        }
        catch (final RuntimeException e)
        {
            throw e;
        }
        catch (final RemoteException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new UnexpectedException("undeclared checked exception",
                                          e);
        }
    }
}
