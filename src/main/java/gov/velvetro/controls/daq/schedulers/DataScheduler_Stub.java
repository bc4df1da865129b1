/*
 * Gives a client a local DataSchedulerInterface whose every method forwards through
 * RemoteRef.invoke on the reference held by the RemoteStub superclass. The static initializer
 * resolves one reflective Method per operation from DataSchedulerInterface before any instance
 * exists. Each method then sends its Method, boxed arguments and a fixed hash, and casts any
 * result. It lets out runtime exceptions, RemoteException and, where declared, AcnetException, and
 * wraps any other checked exception. AcnetClientScheduler_Stub passes the same hashes for these
 * eight operations.
 */
package gov.velvetro.controls.daq.schedulers;

/**
 * RMI client stub that forwards data scheduler calls to the remote object.
 * Each call passes the method's RMI hash.
 */
final public class DataScheduler_Stub extends java.rmi.server.RemoteStub implements DataSchedulerInterface {

    /**
     * The superclass stores this reference in the protected field ref that every method below
     * invokes on.
     */
    public DataScheduler_Stub(java.rmi.server.RemoteRef ref) {
        super(ref);
    }

    /**
     * A null argument list stands for no parameters. This overload has its own Method object and
     * hash, distinct from cancelDataCollection(int).
     */
    public void cancelDataCollection() throws java.rmi.RemoteException {
        try {
            ref.invoke(this, cancelDataCollectionMethod,
                    null,
                    4878496339294722083L);
        } catch (java.lang.RuntimeException e) {
            // Runtime exceptions, including any raised inside invoke, are rethrown without change.
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // Checked exceptions outside the throws clause are wrapped in UnexpectedException, a
            // RemoteException subclass, with the original kept as its cause.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The id is boxed into an Integer for the argument array. The int parameter type is what the
     * static initializer used to pick this overload's Method.
     */
    public void cancelDataCollection(int id) throws java.rmi.RemoteException {
        try {
            ref.invoke(this, cancelDataCollectionIntMethod,
                    new java.lang.Object[]{new java.lang.Integer(id)},
                    -1372135547517758075L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError, so the lookup fits inside
     * expressions in the static initializer, which cannot throw checked exceptions.
     */
    static java.lang.Class classForName(String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Sends no arguments and declares no application exception.
     */
    public void dispositionComplete() throws java.rmi.RemoteException {
        try {
            ref.invoke(this, dispositionCompleteMethod,
                    null,
                    3136994893310248966L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Separate remote operation from dispositionComplete, with its own Method and hash despite the
     * identical call shape.
     */
    public void dispositionRepetitiveComplete() throws java.rmi.RemoteException {
        try {
            ref.invoke(this, dispositionRepetitiveCompleteMethod,
                    null,
                    4959193285000195407L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The Object from invoke is cast to int[]. A null reply gives null, and a wrong type throws
     * ClassCastException, which passes through as a runtime exception.
     */
    public int[] getIds(gov.velvetro.controls.daq.items.WhatDaq[] daqs) throws gov.velvetro.controls.daq.util.AcnetException, java.rmi.RemoteException {
        try {
            return (int[]) ref.invoke(this, getIdsMethod,
                    new java.lang.Object[]{daqs},
                    -3864070169043268386L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (gov.velvetro.controls.daq.util.AcnetException e) {
            // Declared by getIds, so it reaches the caller unchanged instead of being wrapped.
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No arguments are sent, and the result is cast to SaveStatistics.
     */
    public gov.velvetro.controls.daq.items.SaveStatistics getSaveStatistics() throws java.rmi.RemoteException {
        try {
            return (gov.velvetro.controls.daq.items.SaveStatistics) ref.invoke(this, getSaveStatisticsMethod,
                    null,
                    -8160220533266448700L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The id is boxed and paired with the message in parameter order; the returned Message is
     * whatever invoke produces, cast to that type.
     */
    public gov.velvetro.controls.daq.acquire.Message postClientMessage(int id, gov.velvetro.controls.daq.acquire.Message message) throws gov.velvetro.controls.daq.util.AcnetException, java.rmi.RemoteException {
        try {
            return (gov.velvetro.controls.daq.acquire.Message) ref.invoke(this, postClientMessageMethod,
                    new java.lang.Object[]{new java.lang.Integer(id), message},
                    4611607081402806731L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (gov.velvetro.controls.daq.util.AcnetException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Both arrays go in one call. Their lengths are not checked here, so matching ids to settings
     * is up to the remote side.
     */
    public void processSettings(int[] ids, gov.velvetro.controls.daq.schedulers.Setting[] settings) throws gov.velvetro.controls.daq.util.AcnetException, java.rmi.RemoteException {
        try {
            ref.invoke(this, processSettingsMethod,
                    new java.lang.Object[]{ids, settings},
                    -6336048256337729285L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (gov.velvetro.controls.daq.util.AcnetException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Serialization identity of this stub class, which travels whenever the remote reference is
     * passed; peers must agree on it to deserialize the stub.
     */
    final private static long serialVersionUID = 2L;
    /**
     * Set once in the static initializer and passed to invoke with the matching hash in the
     * corresponding method.
     */
    final private static java.lang.reflect.Method cancelDataCollectionMethod;
    final private static java.lang.reflect.Method cancelDataCollectionIntMethod;
    final private static java.lang.reflect.Method dispositionCompleteMethod;
    final private static java.lang.reflect.Method dispositionRepetitiveCompleteMethod;
    final private static java.lang.reflect.Method getIdsMethod;
    final private static java.lang.reflect.Method getSaveStatisticsMethod;
    final private static java.lang.reflect.Method postClientMessageMethod;
    final private static java.lang.reflect.Method processSettingsMethod;

    // Lazily resolved classes used to look up the remote interface methods
    static java.lang.Class dataSchedulerInterfaceClass;
    static java.lang.Class whatDaqArrayClass;
    static java.lang.Class messageClass;
    static java.lang.Class intArrayClass;
    static java.lang.Class settingArrayClass;

    static {
        try {
            // The first lookup loads and caches dataSchedulerInterfaceClass; each later ternary
            // finds it non-null and reuses it.
            cancelDataCollectionMethod = ((dataSchedulerInterfaceClass != null) ? dataSchedulerInterfaceClass
                    : (dataSchedulerInterfaceClass = classForName("gov.velvetro.controls.daq.schedulers.DataSchedulerInterface")))
                    .getMethod("cancelDataCollection",
                    new java.lang.Class[]{}
                    );
            // The int parameter type distinguishes this lookup from the no-argument
            // cancelDataCollection above.
            cancelDataCollectionIntMethod = ((dataSchedulerInterfaceClass != null) ? dataSchedulerInterfaceClass
                    : (dataSchedulerInterfaceClass = classForName("gov.velvetro.controls.daq.schedulers.DataSchedulerInterface")))
                    .getMethod("cancelDataCollection",
                    new java.lang.Class[]{int.class}
                    );
            dispositionCompleteMethod = ((dataSchedulerInterfaceClass != null) ? dataSchedulerInterfaceClass
                    : (dataSchedulerInterfaceClass = classForName("gov.velvetro.controls.daq.schedulers.DataSchedulerInterface")))
                    .getMethod("dispositionComplete",
                    new java.lang.Class[]{}
                    );
            dispositionRepetitiveCompleteMethod = ((dataSchedulerInterfaceClass != null) ? dataSchedulerInterfaceClass
                    : (dataSchedulerInterfaceClass = classForName("gov.velvetro.controls.daq.schedulers.DataSchedulerInterface")))
                    .getMethod("dispositionRepetitiveComplete",
                    new java.lang.Class[]{}
                    );
            // [Lgov.velvetro.controls.daq.items.WhatDaq; is the JVM binary name for WhatDaq[],
            // which is how Class.forName expects array types.
            getIdsMethod = ((dataSchedulerInterfaceClass != null) ? dataSchedulerInterfaceClass
                    : (dataSchedulerInterfaceClass = classForName("gov.velvetro.controls.daq.schedulers.DataSchedulerInterface")))
                    .getMethod("getIds",
                    new java.lang.Class[]{
                        (whatDaqArrayClass != null) ? whatDaqArrayClass : (whatDaqArrayClass = classForName("[Lgov.velvetro.controls.daq.items.WhatDaq;"))
                    }
                    );
            getSaveStatisticsMethod = ((dataSchedulerInterfaceClass != null) ? dataSchedulerInterfaceClass
                    : (dataSchedulerInterfaceClass = classForName("gov.velvetro.controls.daq.schedulers.DataSchedulerInterface")))
                    .getMethod("getSaveStatistics",
                    new java.lang.Class[]{}
                    );
            postClientMessageMethod = ((dataSchedulerInterfaceClass != null) ? dataSchedulerInterfaceClass
                    : (dataSchedulerInterfaceClass = classForName("gov.velvetro.controls.daq.schedulers.DataSchedulerInterface")))
                    .getMethod("postClientMessage",
                    new java.lang.Class[]{int.class,
                        (messageClass != null) ? messageClass : (messageClass = classForName("gov.velvetro.controls.daq.acquire.Message"))}
                    );
            processSettingsMethod = ((dataSchedulerInterfaceClass != null) ? dataSchedulerInterfaceClass
                    : (dataSchedulerInterfaceClass = classForName("gov.velvetro.controls.daq.schedulers.DataSchedulerInterface")))
                    .getMethod("processSettings",
                    new java.lang.Class[]{
                        (intArrayClass != null) ? intArrayClass : (intArrayClass = classForName("[I")),
                        (settingArrayClass != null) ? settingArrayClass : (settingArrayClass = classForName("[Lgov.velvetro.controls.daq.schedulers.Setting;"))}
                    );
        } catch (java.lang.NoSuchMethodException e) {
            // Converting the lookup failure to an Error aborts class initialization, so the stub
            // becomes unusable as a whole rather than failing on one call.
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }
}
