/*
 * Gives a client a local object that implements both the ACNET client and the data scheduler
 * interfaces by turning each call into a RemoteRef.invoke on the reference held by the RemoteStub
 * superclass. The static initializer runs first. It looks up one reflective Method per remote
 * operation from the two interfaces and caches the Class objects it needs along the way. Every
 * public method then hands its Method, its boxed arguments and a fixed hash to invoke. Results
 * come back as Object and are cast to the declared return type. Exceptions are filtered so callers
 * see only runtime exceptions, RemoteException, or the checked types each method declares.
 */
package gov.velvetro.controls.daq.schedulers;

/**
 * RMI client stub that forwards ACNET client and data scheduler calls
 * to the remote object. Each call passes the method's RMI hash.
 */
final public class AcnetClientScheduler_Stub
        extends java.rmi.server.RemoteStub
        implements AcnetClientInterface, DataSchedulerInterface {

    /**
     * The superclass keeps this reference in its protected field ref, which every forwarding
     * method below uses; the stub holds no other instance state.
     */
    public AcnetClientScheduler_Stub(java.rmi.server.RemoteRef ref) {
        super(ref);
    }

    /**
     * Boxes the id into an Integer because invoke takes an Object array. The array order must
     * match the parameter types registered for acnetCancelRequestMethod in the static initializer,
     * and the long is the hash the remote side uses to select this method.
     */
    public void acnetCancelRequest(int requestId) throws gov.velvetro.controls.daq.util.AcnetException, java.rmi.RemoteException {
        try {
            ref.invoke(this, acnetCancelRequestMethod,
                    new java.lang.Object[]{new java.lang.Integer(requestId)},
                    -7607668850140415782L);
        } catch (java.lang.RuntimeException e) {
            // Unchecked exceptions, including a ClassCastException or any other runtime failure
            // raised inside invoke, pass through untouched.
            throw e;
        } catch (java.rmi.RemoteException e) {
            // RemoteException must be caught before the general Exception clause, so that it is
            // rethrown as is rather than wrapped.
            throw e;
        } catch (gov.velvetro.controls.daq.util.AcnetException e) {
            // AcnetException is the one checked application exception this method declares, so it
            // is the only one besides RemoteException let out unchanged.
            throw e;
        } catch (java.lang.Exception e) {
            // Any other checked exception from invoke cannot leave through this method's throws
            // clause. It is therefore wrapped in UnexpectedException, itself a RemoteException,
            // keeping the original as the cause.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The eight arguments go in declaration order, with the ints boxed as Integer and the three
     * flags boxed as Boolean via valueOf. Swapping two arguments of the same type here would still
     * compile and would pass them in the wrong slots to the remote method.
     */
    public void acnetSendRequest(java.lang.String task, java.lang.String node, gov.velvetro.controls.acnet.AcnetMessage message, int value0, boolean flag0, boolean flag1, boolean flag2, int value1) throws gov.velvetro.controls.daq.util.AcnetException, java.rmi.RemoteException {
        try {
            ref.invoke(this, acnetSendRequestMethod,
                    new java.lang.Object[]{
                task, node, message, new java.lang.Integer(value0), java.lang.Boolean.valueOf(flag0), java.lang.Boolean.valueOf(flag1), java.lang.Boolean.valueOf(flag2), new java.lang.Integer(value1)
            },
                    1389061200194402019L);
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
     * Forwards the two strings and the message without boxing; a null argument is simply carried
     * as a null element of the array.
     */
    public void acnetSendUSM(java.lang.String task, java.lang.String node, gov.velvetro.controls.acnet.AcnetMessage message) throws gov.velvetro.controls.daq.util.AcnetException, java.rmi.RemoteException {
        try {
            ref.invoke(this, acnetSendUSMMethod,
                    new java.lang.Object[]{task, node, message},
                    6657361793289570882L);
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
     * Passes null rather than an empty array as the argument list for a method with no parameters.
     * This no-argument overload has its own Method object and hash, separate from the int version
     * below.
     */
    public void cancelDataCollection() throws java.rmi.RemoteException {
        try {
            ref.invoke(this, cancelDataCollectionMethod,
                    null,
                    4878496339294722083L);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The int parameter type is what lets the static initializer resolve a different Method for
     * this overload, and its hash differs from the no-argument version.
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
     * Turns ClassNotFoundException into NoClassDefFoundError, so the lookup can be used inside
     * expressions in the static initializer, which may not throw checked exceptions. A missing
     * class therefore aborts loading of this stub instead of producing a null Class.
     */
    static java.lang.Class classForName(String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Like the other no-argument calls, this sends a null argument list and declares no
     * application exception, so any checked exception other than RemoteException is wrapped.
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
     * Separate operation from dispositionComplete, with its own Method and hash, although the call
     * shape is identical.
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
     * The result of invoke is an Object and is cast to int[]. A null reply yields null, and a
     * reply of another type raises ClassCastException, which the RuntimeException clause passes
     * through.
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
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends no arguments and returns whatever invoke hands back, cast to SaveStatistics.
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
     * The id is boxed and sent together with the message, and the value returned is whatever
     * invoke produces, cast to Message.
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
     * Sends both arrays in one call. The stub does not compare their lengths, so any pairing of
     * ids with settings is left to the remote side.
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
     * Fixes the serialization identity of the stub, which is itself serialized whenever the remote
     * reference is passed. A peer whose copy of this class has a different value cannot
     * deserialize it.
     */
    final private static long serialVersionUID = 2L;
    /**
     * One Method per remote operation, each set once in the static initializer and passed to
     * invoke together with the matching hash.
     */
    final private static java.lang.reflect.Method acnetCancelRequestMethod;
    final private static java.lang.reflect.Method acnetSendRequestMethod;
    final private static java.lang.reflect.Method acnetSendUSMMethod;
    final private static java.lang.reflect.Method cancelDataCollectionMethod;
    final private static java.lang.reflect.Method cancelDataCollectionIntMethod;
    final private static java.lang.reflect.Method dispositionCompleteMethod;
    final private static java.lang.reflect.Method dispositionRepetitiveCompleteMethod;
    final private static java.lang.reflect.Method getIdsMethod;
    final private static java.lang.reflect.Method getSaveStatisticsMethod;
    final private static java.lang.reflect.Method postClientMessageMethod;
    final private static java.lang.reflect.Method processSettingsMethod;

    // Lazily resolved classes used to look up the remote interface methods
    static java.lang.Class acnetClientInterfaceClass;
    /**
     * Loaded once and reused for both String parameters of acnetSendRequest and of acnetSendUSM.
     */
    static java.lang.Class stringClass;
    static java.lang.Class acnetMessageClass;
    static java.lang.Class dataSchedulerInterfaceClass;
    static java.lang.Class whatDaqArrayClass;
    static java.lang.Class messageClass;
    static java.lang.Class intArrayClass;
    static java.lang.Class settingArrayClass;

    static {
        try {
            // Each lookup uses the cached Class if an earlier line already set it, or loads and
            // caches it on first use; this first lookup is where acnetClientInterfaceClass gets
            // loaded.
            acnetCancelRequestMethod = ((acnetClientInterfaceClass != null) ? acnetClientInterfaceClass
                    : (acnetClientInterfaceClass = classForName("gov.velvetro.controls.daq.schedulers.AcnetClientInterface")))
                    .getMethod("acnetCancelRequest",
                    new java.lang.Class[]{int.class}
                    );
            // getMethod matches the exact parameter type list, so these eight types must stay in
            // step with the interface signature and with the argument array built in
            // acnetSendRequest.
            acnetSendRequestMethod = ((acnetClientInterfaceClass != null) ? acnetClientInterfaceClass
                    : (acnetClientInterfaceClass = classForName("gov.velvetro.controls.daq.schedulers.AcnetClientInterface")))
                    .getMethod("acnetSendRequest",
                    new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
                        (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
                        (acnetMessageClass != null) ? acnetMessageClass : (acnetMessageClass = classForName("gov.velvetro.controls.acnet.AcnetMessage")),
                        int.class, boolean.class, boolean.class, boolean.class, int.class}
                    );
            acnetSendUSMMethod = ((acnetClientInterfaceClass != null) ? acnetClientInterfaceClass
                    : (acnetClientInterfaceClass = classForName("gov.velvetro.controls.daq.schedulers.AcnetClientInterface")))
                    .getMethod("acnetSendUSM",
                    new java.lang.Class[]{(stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
                        (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
                        (acnetMessageClass != null) ? acnetMessageClass : (acnetMessageClass = classForName("gov.velvetro.controls.acnet.AcnetMessage"))}
                    );
            // The first data scheduler lookup loads dataSchedulerInterfaceClass, and every later
            // lookup below reuses it.
            cancelDataCollectionMethod = ((dataSchedulerInterfaceClass != null) ? dataSchedulerInterfaceClass
                    : (dataSchedulerInterfaceClass = classForName("gov.velvetro.controls.daq.schedulers.DataSchedulerInterface")))
                    .getMethod("cancelDataCollection",
                    new java.lang.Class[]{}
                    );
            // Same name as the previous lookup; the int parameter type selects the other overload.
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
            // The name uses the JVM binary form for arrays, where a leading [L and a trailing
            // semicolon denote an array of the named class, so this resolves WhatDaq[].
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
            // A missing method becomes an Error that leaves the static initializer and makes class
            // initialization fail. The stub then cannot be used at all, rather than failing later
            // on a single call.
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }
}
