/*
 * Acts as the client-side proxy for DaqUserInterface: each interface method is forwarded through
 * the RemoteRef handed to the constructor instead of running locally. When the class loads, a
 * static block looks up the reflective Method object for every forwarded operation once and keeps
 * it in a static field. Each forwarding method then follows the same path. It packs its arguments
 * into an Object array, boxing primitives, and calls ref.invoke with the cached Method and a fixed
 * long. It casts or unboxes the result and rethrows declared exceptions unchanged, while any other
 * checked exception is wrapped in UnexpectedException.
 */
package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.service.proto.Dbnews;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Being final and extending RemoteStub makes instances serializable remote references. All
 * per-call state lives in the inherited ref field, and the static Method fields below are shared,
 * read-only, by every instance once class initialization has finished.
 */
public final class DaqUser_Stub extends RemoteStub implements DaqUserInterface {
  /**
   * Each of these Method fields is assigned exactly once in the static block and then passed to
   * ref.invoke by the forwarding method of the same name. A field left unassigned is impossible
   * after successful loading, because any failed lookup aborts initialization of the whole class.
   */
  static private Method dataSchedulerCompletionMethod;
  static private Method dataSchedulerPostMethod;
  static private Method dataSchedulerSetupMethod;
  static private Method deviceDatabaseListChangeMethod;
  static private Method getClientClearCacheMethod;
  static private Method getClientDebugClientMethod;
  static private Method getClientDumpPoolsMethod;
  static private Method getClientReportStatisticsMethod;
  static private Method getUserAccountNameMethod;
  static private Method getUserNameMethod;
  static private Method getUserNodeMethod;
  static private Method getUserWhoMethod;
  static private Method identifyUserMethod;
  static private Method isClientBugsMethod;
  static private Method needsClientDbNotifyMethod;
  static private Method notifySettingDisableMethod;
  static private Method pingMethod;
  static private Method sendDatabaseStatisticsMethod;
  static private Method serverLockChangedMethod;
  static private Method setClientBugsMethod;

  /**
   * These Class fields cache types resolved by name. Each starts as null and is filled the first
   * time the static block's conditional expression needs it, so every name goes through class$ at
   * most once, however many signatures mention it.
   */
  static Class class$gov$fnal$controls$daq$acquire$DaqUserInterface;
  static Class class$gov$fnal$controls$daq$schedulers$DataSchedulerInterface;
  static Class class$gov$fnal$controls$daq$acquire$Message;
  static Class class$Lgov$fnal$controls$service$proto$Dbnews$Info;
  static Class class$java$lang$String;
  static Class class$gov$fnal$controls$daq$acquire$ServerSettingLockEvent;
  /**
   * Because stubs are serialized when passed between JVMs, sender and receiver must agree on this
   * value or deserialization of the stub fails.
   */
  static final private long serialVersionUID = 2L;
  
  static {
    // All lookups share one try, so a single missing interface method makes the whole stub
    // unusable rather than leaving one field null.
    try {
      // The conditional reuses the cached interface Class when it is already set, and otherwise
      // resolves it and stores it in the same expression. For example, on this first lookup the
      // cache is null, so class$ is called, while every later lookup in this block reads the
      // cached value. getMethod then needs the exact parameter types in declaration order, here
      // the scheduler interface followed by int.
      dataSchedulerCompletionMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                                       ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                                       : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("dataSchedulerCompletion",
            new Class[] {
            (class$gov$fnal$controls$daq$schedulers$DataSchedulerInterface != null
             ? class$gov$fnal$controls$daq$schedulers$DataSchedulerInterface
             : (class$gov$fnal$controls$daq$schedulers$DataSchedulerInterface = class$("gov.velvetro.controls.daq.schedulers.DataSchedulerInterface"))),
            int.class});
      // The three parameter types must line up with the three-element argument array built in
      // dataSchedulerPost, in the same order: the scheduler, then the int, then the Message.
      dataSchedulerPostMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                                 ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                                 : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("dataSchedulerPost",
            new Class[] {
            (class$gov$fnal$controls$daq$schedulers$DataSchedulerInterface != null
             ? class$gov$fnal$controls$daq$schedulers$DataSchedulerInterface
             : (class$gov$fnal$controls$daq$schedulers$DataSchedulerInterface = class$("gov.velvetro.controls.daq.schedulers.DataSchedulerInterface"))),
            int.class,
            (class$gov$fnal$controls$daq$acquire$Message != null
             ? class$gov$fnal$controls$daq$acquire$Message
             : (class$gov$fnal$controls$daq$acquire$Message = class$("gov.velvetro.controls.daq.acquire.Message")))});
      // This has the same signature shape as dataSchedulerCompletion, but it is a distinct Method
      // with its own hash in dataSchedulerSetup, so the two calls are never confused on the server
      // side.
      dataSchedulerSetupMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                                  ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                                  : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("dataSchedulerSetup",
            new Class[] {
            (class$gov$fnal$controls$daq$schedulers$DataSchedulerInterface != null
             ? class$gov$fnal$controls$daq$schedulers$DataSchedulerInterface
             : (class$gov$fnal$controls$daq$schedulers$DataSchedulerInterface = class$("gov.velvetro.controls.daq.schedulers.DataSchedulerInterface"))),
            int.class});
      // The name given to class$ uses the JVM array descriptor form, which Class.forName accepts,
      // so it resolves to the array-of-Info type rather than to Info itself. Using the plain class
      // name would make getMethod fail with NoSuchMethodException.
      deviceDatabaseListChangeMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                                        ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                                        : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("deviceDatabaseListChange",
            new Class[] {
            (class$Lgov$fnal$controls$service$proto$Dbnews$Info != null
             ? class$Lgov$fnal$controls$service$proto$Dbnews$Info
             : (class$Lgov$fnal$controls$service$proto$Dbnews$Info = class$("[Lgov.velvetro.controls.service.proto.Dbnews$Info;")))});
      // The parameter order is String, String, int, int, String, which is the order
      // getClientClearCache places its arguments into the invoke array.
      getClientClearCacheMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                                   ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                                   : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("getClientClearCache",
            new Class[] {
            (class$java$lang$String != null
             ? class$java$lang$String
             : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null
                                                                        ? class$java$lang$String
                                                                        : (class$java$lang$String = class$("java.lang.String"))), int.class, int.class,
            (class$java$lang$String != null
             ? class$java$lang$String
             : (class$java$lang$String = class$("java.lang.String")))});
      // This has the same five-parameter shape as getClientClearCache. Only the method name
      // distinguishes the two lookups here.
      getClientDebugClientMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                                    ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                                    : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("getClientDebugClient",
            new Class[] {
            (class$java$lang$String != null
             ? class$java$lang$String
             : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null
                                                                        ? class$java$lang$String
                                                                        : (class$java$lang$String = class$("java.lang.String"))), int.class, int.class,
            (class$java$lang$String != null
             ? class$java$lang$String
             : (class$java$lang$String = class$("java.lang.String")))});
      // Ten parameters are expected: two Strings followed by eight booleans. The primitive
      // boolean.class is required here even though getClientDumpPools sends Boolean objects,
      // because getMethod matches the declared signature.
      getClientDumpPoolsMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                                  ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                                  : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("getClientDumpPools",
            new Class[] {
            (class$java$lang$String != null
             ? class$java$lang$String
             : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null
                                                                        ? class$java$lang$String
                                                                        : (class$java$lang$String = class$("java.lang.String"))), boolean.class, boolean.class,
            boolean.class, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class});
      getClientReportStatisticsMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                                         ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                                         : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("getClientReportStatistics",
            new Class[] {
            (class$java$lang$String != null
             ? class$java$lang$String
             : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null
                                                                        ? class$java$lang$String
                                                                        : (class$java$lang$String = class$("java.lang.String")))});
      // An empty Class array selects the overload with no parameters, and the same holds for the
      // next several no-argument lookups.
      getUserAccountNameMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                                  ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                                  : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("getUserAccountName",
            new Class[] {});
      getUserNameMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                           ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                           : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("getUserName",
            new Class[] {});
      getUserNodeMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                           ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                           : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("getUserNode",
            new Class[] {});
      getUserWhoMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                          ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                          : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("getUserWho",
            new Class[] {});
      identifyUserMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                            ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                            : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("identifyUser",
            new Class[] {});
      isClientBugsMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                            ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                            : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("isClientBugs",
            new Class[] {
            (class$java$lang$String != null
             ? class$java$lang$String
             : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null
                                                                        ? class$java$lang$String
                                                                        : (class$java$lang$String = class$("java.lang.String")))});
      // This is a single int parameter, which needsClientDbNotify later boxes into an Integer
      // before sending.
      needsClientDbNotifyMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                                   ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                                   : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("needsClientDbNotify",
            new Class[] {
            int.class});
      notifySettingDisableMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                                    ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                                    : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("notifySettingDisable",
            new Class[] {
            (class$java$lang$String != null
             ? class$java$lang$String
             : (class$java$lang$String = class$("java.lang.String")))});
      pingMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                    ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                    : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("ping",
            new Class[] {});
      // The order int, long, seven ints, then two Strings must match sendDatabaseStatistics
      // exactly. In particular long.class sits in the second slot, matching the Long boxed from
      // param2 there.
      sendDatabaseStatisticsMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                                      ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                                      : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("sendDatabaseStatistics",
            new Class[] {
            int.class, long.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class, (class$java$lang$String != null
                                                                                                                 ? class$java$lang$String
                                                                                                                 : (class$java$lang$String = class$("java.lang.String"))),
            (class$java$lang$String != null
             ? class$java$lang$String
             : (class$java$lang$String = class$("java.lang.String")))});
      // The parameter type is resolved by name through class$ like the others, so the event class
      // must be loadable when this stub initializes.
      serverLockChangedMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                                 ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                                 : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("serverLockChanged",
            new Class[] {
            (class$gov$fnal$controls$daq$acquire$ServerSettingLockEvent != null
             ? class$gov$fnal$controls$daq$acquire$ServerSettingLockEvent
             : (class$gov$fnal$controls$daq$acquire$ServerSettingLockEvent = class$("gov.velvetro.controls.daq.acquire.ServerSettingLockEvent")))});
      setClientBugsMethod = (class$gov$fnal$controls$daq$acquire$DaqUserInterface != null
                             ? class$gov$fnal$controls$daq$acquire$DaqUserInterface
                             : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))).getMethod("setClientBugs",
            new Class[] {
            (class$java$lang$String != null
             ? class$java$lang$String
             : (class$java$lang$String = class$("java.lang.String"))), (class$java$lang$String != null
                                                                        ? class$java$lang$String
                                                                        : (class$java$lang$String = class$("java.lang.String"))), boolean.class});
    } catch (NoSuchMethodException e) {
      // NoSuchMethodError is an Error, so the static initializer throws it as is rather than
      // wrapping it. The class is then marked erroneous, and later attempts to use it fail with
      // NoClassDefFoundError.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  } // end of static initialization 

  // constructors
  public DaqUser_Stub(RemoteRef ref) {
    // The RemoteRef passed here is kept by the RMI superclass in the protected ref field, which
    // every forwarding method uses. The constructor does no checking of its own.
    super(ref);
  }

  //--------------------------------------------------------------------------

  static Class class$(String s) {
    // This resolves a class by fully qualified name for the static block and turns the checked
    // ClassNotFoundException into an Error. That lets it be called inside field-initializing
    // expressions without its own catch.
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      // Only the message of the original exception is carried over, so the error names the missing
      // class but not the original stack.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  //-------------------------------------------------------------------------

  public void dataSchedulerCompletion(DataSchedulerInterface param, int param2) throws RemoteException {
    // The catch clauses run from most to least specific. RuntimeException and RemoteException pass
    // through untouched, and only the final clause wraps what remains. Reordering so that
    // Exception came first would not compile, because the later clauses would become unreachable.
    try {
      // The int is boxed because invoke takes Object arguments. The long constant is the method
      // hash that RMI sends to identify this operation, and it must stay paired with
      // dataSchedulerCompletionMethod.
      ref.invoke(this, dataSchedulerCompletionMethod, new Object[] {
                 param, new Integer(param2)}, -7817294941603599961L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      // This is reached only by checked exceptions not declared by the interface method. They are
      // wrapped so that callers see a RemoteException subtype instead of an exception the
      // signature does not allow.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Besides RemoteException, this method declares AcnetException, so that exception gets its own
   * catch clause below and reaches the caller unwrapped.
   */
  public Message dataSchedulerPost(DataSchedulerInterface param, int param2, Message param3) throws AcnetException,
      RemoteException {
    try {
      // The returned object is cast to Message. A remote result of another type would surface here
      // as a ClassCastException, which the RuntimeException clause rethrows.
      return (Message) ref.invoke(this, dataSchedulerPostMethod, new Object[] {
                                  param, new Integer(param2), param3}, 8098264759299753326L);
    } catch (RuntimeException e) {
      throw e;
    } catch (AcnetException e) {
      // Without this clause an AcnetException from the server would fall through to the Exception
      // clause and arrive wrapped in UnexpectedException.
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void dataSchedulerSetup(DataSchedulerInterface param, int param2) throws RemoteException {
    try {
      // This follows the same call pattern as dataSchedulerCompletion, but with its own Method and
      // hash. The hash selects which operation runs remotely.
      ref.invoke(this, dataSchedulerSetupMethod, new Object[] {
                 param, new Integer(param2)}, 4279151270817145357L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void deviceDatabaseListChange(Dbnews.Info[] param) throws AcnetException, RemoteException {
    try {
      // The whole Info array is sent as the single element of the argument array. It is not spread
      // out, so the array itself is marshalled as one parameter.
      ref.invoke(this, deviceDatabaseListChangeMethod, new Object[] {
                 param}, -1085254401908141833L);
    } catch (RuntimeException e) {
      throw e;
    } catch (AcnetException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public String getClientClearCache(String param, String param2, int param3, int param4, String param5) throws AcnetException,
      RemoteException {
    try {
      // Both ints are boxed in position so that the five elements match the five parameter types
      // from the static lookup, and the result comes back as the String the server returns.
      return (String) ref.invoke(this, getClientClearCacheMethod, new Object[] {
                                 param, param2, new Integer(param3), new Integer(param4), param5}, -3498530139995146382L);
    } catch (RuntimeException e) {
      throw e;
    } catch (AcnetException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public String getClientDebugClient(String param, String param2, int param3, int param4, String param5) throws AcnetException,
      RemoteException {
    try {
      // The argument layout is identical to getClientClearCache. Only the Method and the hash
      // differ, so swapping either pair would call the other remote operation.
      return (String) ref.invoke(this, getClientDebugClientMethod, new Object[] {
                                 param, param2, new Integer(param3), new Integer(param4), param5}, 1407551979303435049L);
    } catch (RuntimeException e) {
      throw e;
    } catch (AcnetException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public String getClientDumpPools(String param, String param2, boolean param3, boolean param4,
                                   boolean param5, boolean param6, boolean param7, boolean param8, boolean param9,
                                   boolean param10) throws AcnetException, RemoteException {
    try {
      // Each boolean is mapped to the shared Boolean.TRUE or Boolean.FALSE constant rather than a
      // new object. For example, param3 true and param4 false produce Boolean.TRUE and
      // Boolean.FALSE in the third and fourth slots, after the two Strings.
      return (String) ref.invoke(this, getClientDumpPoolsMethod, new Object[] {
                                 param, param2, (param3 ? Boolean.TRUE : Boolean.FALSE), (param4
          ? Boolean.TRUE
          : Boolean.FALSE), (param5
                            ? Boolean.TRUE
                            : Boolean.FALSE), (param6
                                               ? Boolean.TRUE
                                               : Boolean.FALSE), (param7
                                                                  ? Boolean.TRUE
                                                                  : Boolean.FALSE), (param8
                                                                                     ? Boolean.TRUE
                                                                                     : Boolean.FALSE), (param9
          ? Boolean.TRUE
          : Boolean.FALSE), (param10
                             ? Boolean.TRUE
                             : Boolean.FALSE)}, -6181699645724246126L);
    } catch (RuntimeException e) {
      throw e;
    } catch (AcnetException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public String getClientReportStatistics(String param, String param2) throws AcnetException,
      RemoteException {
    try {
      // The two String arguments are passed directly, since no boxing is needed, and the reply is
      // cast to String.
      return (String) ref.invoke(this, getClientReportStatisticsMethod, new Object[] {
                                 param, param2}, 1556103764826457595L);
    } catch (RuntimeException e) {
      throw e;
    } catch (AcnetException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public String getUserAccountName() throws RemoteException {
    try {
      // This method takes no parameters, so null is passed for the argument array. The result is
      // cast to String, and a null reply stays null.
      return (String) ref.invoke(this, getUserAccountNameMethod, null, 6745414421713858335L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public String getUserName() throws RemoteException {
    try {
      // This has the same no-argument pattern as getUserAccountName. The fixed hash is what tells
      // these calls apart remotely.
      return (String) ref.invoke(this, getUserNameMethod, null, 483502017080265922L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public String getUserNode() throws RemoteException {
    try {
      // This is a no-argument call whose result is cast to String.
      return (String) ref.invoke(this, getUserNodeMethod, null, -860268347528625297L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public DaqWho getUserWho() throws AcnetException, RemoteException {
    try {
      // The reply is cast to DaqWho. Unlike the other no-argument getters, this one also declares
      // AcnetException, so it has an extra passthrough clause.
      return (DaqWho) ref.invoke(this, getUserWhoMethod, null, -1259458552920340957L);
    } catch (RuntimeException e) {
      throw e;
    } catch (AcnetException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public String identifyUser() throws RemoteException {
    try {
      // This is a no-argument call returning the server's String. Only RemoteException and
      // unchecked exceptions pass through unwrapped.
      return (String) ref.invoke(this, identifyUserMethod, null, -8056711101039937400L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public boolean isClientBugs(String param, String param2) throws AcnetException, RemoteException {
    try {
      // The reply is cast to Boolean and unboxed. If the server returned null, booleanValue would
      // throw NullPointerException, which the RuntimeException clause rethrows to the caller.
      return ((Boolean) ref.invoke(this, isClientBugsMethod, new Object[] {
                                   param, param2}, -4470984867143222942L)).booleanValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (AcnetException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public boolean needsClientDbNotify(int param) throws AcnetException, RemoteException {
    try {
      // The int is boxed into a one-element array, and the Boolean reply is unboxed, with the same
      // null behaviour as isClientBugs.
      return ((Boolean) ref.invoke(this, needsClientDbNotifyMethod, new Object[] {
                                   new Integer(param)}, 9193863858248620883L)).booleanValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (AcnetException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void notifySettingDisable(String param) throws AcnetException, RemoteException {
    try {
      // The result of invoke is ignored because the interface method is void. Only the declared
      // exceptions matter to the caller.
      ref.invoke(this, notifySettingDisableMethod, new Object[] {
                 param}, 1516268255127375025L);
    } catch (RuntimeException e) {
      throw e;
    } catch (AcnetException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public boolean ping() throws RemoteException {
    try {
      // The reply must be a non-null Boolean. A failed connection surfaces as RemoteException
      // rather than a false return.
      return ((Boolean) ref.invoke(this, pingMethod, null, 587447140426392889L)).booleanValue();
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void sendDatabaseStatistics(int param, long param2, int param3, int param4, int param5,
                                     int param6, int param7, int param8, int param9, String param10,
                                     String param11) throws RemoteException {
    try {
      // The long goes into the second slot as a Long, matching long.class in the lookup. The ints
      // are boxed individually and the two Strings pass through unchanged, eleven elements in all.
      ref.invoke(this, sendDatabaseStatisticsMethod, new Object[] {
                 new Integer(param), new Long(param2), new Integer(param3), new Integer(param4),
                 new Integer(param5), new Integer(param6), new Integer(param7), new Integer(param8),
                 new Integer(param9), param10, param11}, 7331578572613050066L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void serverLockChanged(ServerSettingLockEvent param) throws RemoteException {
    try {
      // The event object is sent as the single argument. This method declares only
      // RemoteException, so an AcnetException from the server would arrive wrapped in
      // UnexpectedException.
      ref.invoke(this, serverLockChangedMethod, new Object[] {
                 param}, 4210928189292563715L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public String setClientBugs(String param, String param2, boolean param3) throws AcnetException,
      RemoteException {
    try {
      // The boolean flag is mapped to a Boolean constant in the third slot, after the two Strings,
      // and the reply is cast to String.
      return (String) ref.invoke(this, setClientBugsMethod, new Object[] {
                                 param, param2, (param3 ? Boolean.TRUE : Boolean.FALSE)}, 5941282551168128297L);
    } catch (RuntimeException e) {
      throw e;
    } catch (AcnetException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}
