/*
 * Forwards every DataAcquisitionInterface call made on the client to a remote object over Java
 * RMI. A static initializer runs once, when the class is initialized, and resolves one reflective
 * Method per remote operation, caching the parameter Class objects it needs along the way. Each
 * operation method packs its arguments into an Object array, boxing primitives, and hands it to
 * the RemoteRef inherited from RemoteStub together with the cached Method and a per-method hash.
 * It then casts the returned Object to the declared return type. Unchecked exceptions,
 * RemoteException and each method's declared checked type come back unchanged, and any other
 * checked exception is wrapped in UnexpectedException.
 */
package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.util.AcnetException;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.HashMap;
import java.util.List;

/**
 * Client-side RMI stub for DataAcquisitionInterface. Each call is forwarded
 * through the remote reference.
 */
public final class DataAcquisitionSupport_Stub extends RemoteStub implements gov.velvetro.controls.daq.acquire.DataAcquisitionInterface, Remote {
   /**
    * A fixed serialVersionUID means a stub serialized in one JVM, for example when it is passed as
    * an RMI argument or result, deserializes in another JVM only against a class carrying the same
    * value; changing it breaks exchange with peers that still hold the old value.
    */
   private static final long serialVersionUID = 2L;

   /**
    * Each of these thirty Method fields is set exactly once by the static initializer below and
    * then read only by the stub method of the same operation; the numeric suffix just keeps the
    * names distinct. They are shared by all stub instances, and because the initializer aborts on
    * any failed lookup, none of them is null once the class can be used.
    */
   private static Method $method_cancelDataCollection_0;
   private static Method $method_clearPoolStatistics_1;
   private static Method $method_connectUser_2;
   private static Method $method_disconnectUser_3;
   private static Method $method_dumpOneShotPoolStatistics_4;
   private static Method $method_establishResponsibility_5;
   private static Method $method_fileEnginePools_6;
   private static Method $method_getAccountPrivilege_7;
   private static Method $method_getActiveSchedulers_8;
   private static Method $method_getCachedDaqWho_9;
   private static Method $method_getClearCache_10;
   private static Method $method_getCurrentSettingsState_11;
   private static Method $method_getDaeId_12;
   private static Method $method_getDaqWho_13;
   private static Method $method_getDebugClient_14;
   private static Method $method_getDumpPools_15;
   private static Method $method_getNodePrivilege_16;
   private static Method $method_getPlotClassCode_17;
   private static Method $method_getReportStatistics_18;
   private static Method $method_getServicePrivilege_19;
   private static Method $method_initiateDataCollection_20;
   private static Method $method_isBugs_21;
   private static Method $method_jobExists_22;
   private static Method $method_listSchedulers_23;
   private static Method $method_listUsers_24;
   private static Method $method_modifySettingsState_25;
   private static Method $method_ping_26;
   private static Method $method_reloadPrivileges_27;
   private static Method $method_sendDatabaseStatistics_28;
   private static Method $method_setBugs_29;
   /**
    * These Class fields form a lazy cache: each starts null, is filled by the first lookup
    * expression that needs it through class$, and is then reused by every later expression in the
    * static block instead of calling Class.forName again.
    */
   static Class class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface;
   static Class class$gov$fnal$controls$daq$acquire$DaqUserInterface;
   static Class class$gov$fnal$controls$daq$schedulers$DataSchedulerInterface;
   static Class class$java$lang$String;
   static Class class$gov$fnal$controls$daq$acquire$DaqWho;
   static Class class$gov$fnal$controls$daq$acquire$Privileges;
   static Class class$java$util$List;
   static Class class$gov$fnal$controls$daq$datasource$DataSource;
   static Class class$gov$fnal$controls$daq$items$DataItem;
   static Class class$gov$fnal$controls$daq$events$DataEvent;
   static Class class$gov$fnal$controls$daq$acquire$SettingsState;
   
   static {
      // One try block covers all thirty lookups, so a single missing or changed signature in
      // DataAcquisitionInterface stops initialization of the whole stub, not just of the affected
      // method.
      try {
         // getMethod matches the name and the exact parameter Class list, in order. Integer.TYPE
         // is the class of primitive int, not java.lang.Integer, so this resolves
         // cancelDataCollection(DaqUserInterface, DataSchedulerInterface, int); passing
         // Integer.class instead would throw NoSuchMethodException. This first evaluation also
         // fills the interface, user and scheduler Class caches.
         $method_cancelDataCollection_0 = ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("cancelDataCollection", new Class[] {((class$gov$fnal$controls$daq$acquire$DaqUserInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DaqUserInterface : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))), ((class$gov$fnal$controls$daq$schedulers$DataSchedulerInterface != null)
            ? class$gov$fnal$controls$daq$schedulers$DataSchedulerInterface : (class$gov$fnal$controls$daq$schedulers$DataSchedulerInterface = class$("gov.velvetro.controls.daq.schedulers.DataSchedulerInterface"))), Integer.TYPE});
         // An empty Class array selects only the no-argument clearPoolStatistics; the same form is
         // used for every no-argument operation below.
         $method_clearPoolStatistics_1 = ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("clearPoolStatistics", new Class[] {});
         // Resolves connectUser(DaqUserInterface, String, DaqWho). This is the first use of the
         // String and DaqWho caches, so later lookups naming those types reuse the Class objects
         // loaded here.
         $method_connectUser_2 = ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("connectUser", new Class[] {((class$gov$fnal$controls$daq$acquire$DaqUserInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DaqUserInterface : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))), ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$gov$fnal$controls$daq$acquire$DaqWho != null)
            ? class$gov$fnal$controls$daq$acquire$DaqWho : (class$gov$fnal$controls$daq$acquire$DaqWho = class$("gov.velvetro.controls.daq.acquire.DaqWho")))});
         // disconnectUser takes only the user handle; its Class comes from the cache filled during
         // the cancelDataCollection lookup.
         $method_disconnectUser_3 = ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("disconnectUser", new Class[] {((class$gov$fnal$controls$daq$acquire$DaqUserInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DaqUserInterface : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface")))});
         // dumpOneShotPoolStatistics takes no arguments, like clearPoolStatistics.
         $method_dumpOneShotPoolStatistics_4 = ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("dumpOneShotPoolStatistics", new Class[] {});
         // Both parameters of establishResponsibility are Privileges: the first ternary loads and
         // stores the Class, and the second finds the field non-null and reuses it, so
         // Class.forName runs once even within one expression.
         $method_establishResponsibility_5 = ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("establishResponsibility", new Class[] {((class$gov$fnal$controls$daq$acquire$Privileges != null)
            ? class$gov$fnal$controls$daq$acquire$Privileges : (class$gov$fnal$controls$daq$acquire$Privileges = class$("gov.velvetro.controls.daq.acquire.Privileges"))), ((class$gov$fnal$controls$daq$acquire$Privileges != null)
            ? class$gov$fnal$controls$daq$acquire$Privileges : (class$gov$fnal$controls$daq$acquire$Privileges = class$("gov.velvetro.controls.daq.acquire.Privileges")))});
         // fileEnginePools, like getAccountPrivilege below, takes a single String.
         $method_fileEnginePools_6 = ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("fileEnginePools", new Class[] {((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
         $method_getAccountPrivilege_7 = ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("getAccountPrivilege", new Class[] {((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
         $method_getActiveSchedulers_8= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("getActiveSchedulers", new Class[] {});
         $method_getCachedDaqWho_9= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("getCachedDaqWho", new Class[] {});
         // getClearCache is matched as (String, String, String, int, int, String). getDebugClient
         // below has the identical parameter list, so the two are told apart only by name here and
         // by their different hashes at call time.
         $method_getClearCache_10= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("getClearCache", new Class[] {((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Integer.TYPE, Integer.TYPE, ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
         $method_getCurrentSettingsState_11= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("getCurrentSettingsState", new Class[] {((class$gov$fnal$controls$daq$acquire$DaqUserInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DaqUserInterface : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface")))});
         // The interface method is looked up under the name getDAEId, with that capitalisation.
         // The lookup is by string, so renaming the interface method without updating this literal
         // makes initialization fail with NoSuchMethodError.
         $method_getDaeId_12= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("getDAEId", new Class[] {});
         // getDaqWho takes two Strings, as does getNodePrivilege further down.
         $method_getDaqWho_13= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("getDaqWho", new Class[] {((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
         $method_getDebugClient_14= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("getDebugClient", new Class[] {((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Integer.TYPE, Integer.TYPE, ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
         // getDumpPools is matched as three Strings followed by eight primitive booleans, eleven
         // parameters in all; the stub method must box exactly eight Boolean values in the same
         // positions.
         $method_getDumpPools_15= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("getDumpPools", new Class[] {((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE});
         $method_getNodePrivilege_16= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("getNodePrivilege", new Class[] {((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
         // getPlotClassCode is matched on the java.util.List interface type itself, so the
         // interface must declare the parameter as List; a parameter declared as ArrayList or
         // another implementation would not match.
         $method_getPlotClassCode_17= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("getPlotClassCode", new Class[] {((class$java$util$List != null)
            ? class$java$util$List : (class$java$util$List = class$("java.util.List")))});
         // getReportStatistics and, further down, isBugs each take three Strings.
         $method_getReportStatistics_18= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("getReportStatistics", new Class[] {((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
         // getServicePrivilege is matched as one String followed by five primitive booleans.
         $method_getServicePrivilege_19= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("getServicePrivilege", new Class[] {((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE});
         // initiateDataCollection has six parameters. DataSource appears twice, for the primary
         // and the secondary source, and the second occurrence reads the Class already cached by
         // the first.
         $method_initiateDataCollection_20= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("initiateDataCollection", new Class[] {((class$gov$fnal$controls$daq$acquire$DaqUserInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DaqUserInterface : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))), ((class$gov$fnal$controls$daq$datasource$DataSource != null)
            ? class$gov$fnal$controls$daq$datasource$DataSource : (class$gov$fnal$controls$daq$datasource$DataSource = class$("gov.velvetro.controls.daq.datasource.DataSource"))), ((class$gov$fnal$controls$daq$datasource$DataSource != null)
            ? class$gov$fnal$controls$daq$datasource$DataSource : (class$gov$fnal$controls$daq$datasource$DataSource = class$("gov.velvetro.controls.daq.datasource.DataSource"))), ((class$gov$fnal$controls$daq$items$DataItem != null)
            ? class$gov$fnal$controls$daq$items$DataItem : (class$gov$fnal$controls$daq$items$DataItem = class$("gov.velvetro.controls.daq.items.DataItem"))), ((class$gov$fnal$controls$daq$events$DataEvent != null)
            ? class$gov$fnal$controls$daq$events$DataEvent : (class$gov$fnal$controls$daq$events$DataEvent = class$("gov.velvetro.controls.daq.events.DataEvent"))), ((class$gov$fnal$controls$daq$acquire$DaqWho != null)
            ? class$gov$fnal$controls$daq$acquire$DaqWho : (class$gov$fnal$controls$daq$acquire$DaqWho = class$("gov.velvetro.controls.daq.acquire.DaqWho")))});
         $method_isBugs_21= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("isBugs", new Class[] {((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
         // jobExists takes the same user and scheduler pair as cancelDataCollection, without the
         // trailing int.
         $method_jobExists_22= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("jobExists", new Class[] {((class$gov$fnal$controls$daq$acquire$DaqUserInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DaqUserInterface : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface"))), ((class$gov$fnal$controls$daq$schedulers$DataSchedulerInterface != null)
            ? class$gov$fnal$controls$daq$schedulers$DataSchedulerInterface : (class$gov$fnal$controls$daq$schedulers$DataSchedulerInterface = class$("gov.velvetro.controls.daq.schedulers.DataSchedulerInterface")))});
         $method_listSchedulers_23= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("listSchedulers", new Class[] {});
         $method_listUsers_24= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("listUsers", new Class[] {});
         // modifySettingsState is matched as (SettingsState, DaqWho, Privileges,
         // DaqUserInterface); it is the only lookup that loads the SettingsState Class, since
         // getCurrentSettingsState returns that type but does not take it.
         $method_modifySettingsState_25= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("modifySettingsState", new Class[] {((class$gov$fnal$controls$daq$acquire$SettingsState != null)
            ? class$gov$fnal$controls$daq$acquire$SettingsState : (class$gov$fnal$controls$daq$acquire$SettingsState = class$("gov.velvetro.controls.daq.acquire.SettingsState"))), ((class$gov$fnal$controls$daq$acquire$DaqWho != null)
            ? class$gov$fnal$controls$daq$acquire$DaqWho : (class$gov$fnal$controls$daq$acquire$DaqWho = class$("gov.velvetro.controls.daq.acquire.DaqWho"))), ((class$gov$fnal$controls$daq$acquire$Privileges != null)
            ? class$gov$fnal$controls$daq$acquire$Privileges : (class$gov$fnal$controls$daq$acquire$Privileges = class$("gov.velvetro.controls.daq.acquire.Privileges"))), ((class$gov$fnal$controls$daq$acquire$DaqUserInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DaqUserInterface : (class$gov$fnal$controls$daq$acquire$DaqUserInterface = class$("gov.velvetro.controls.daq.acquire.DaqUserInterface")))});
         // ping takes no arguments.
         $method_ping_26= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("ping", new Class[] {});
         $method_reloadPrivileges_27= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("reloadPrivileges", new Class[] {((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
         // sendDatabaseStatistics has thirteen parameters: String, DaqWho, int, then Long.TYPE for
         // a primitive long, then seven ints and two Strings. The long slot must be Long.TYPE;
         // describing it as int or as Long.class would not match the interface.
         $method_sendDatabaseStatistics_28= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("sendDatabaseStatistics", new Class[] {((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$gov$fnal$controls$daq$acquire$DaqWho != null)
            ? class$gov$fnal$controls$daq$acquire$DaqWho : (class$gov$fnal$controls$daq$acquire$DaqWho = class$("gov.velvetro.controls.daq.acquire.DaqWho"))), Integer.TYPE, Long.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")))});
         // setBugs takes three Strings and a primitive boolean. It is the last lookup, so reaching
         // the end of the try means all thirty Method fields are set.
         $method_setBugs_29= ((class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface != null)
            ? class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface : (class$gov$fnal$controls$daq$acquire$DataAcquisitionInterface = class$("gov.velvetro.controls.daq.acquire.DataAcquisitionInterface"))).getMethod("setBugs", new Class[] {((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), ((class$java$lang$String != null)
            ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String"))), Boolean.TYPE});
      } catch (NoSuchMethodException e) {
         // The error is thrown straight out of the static initializer. Because it is already an
         // Error, Java does not wrap it in ExceptionInInitializerError, and any later attempt to
         // use the class in the same loader fails with NoClassDefFoundError.
         throw new NoSuchMethodError("stub class initialization failed");
      }
   }

   /**
    * The RemoteRef passed in is kept by the RemoteStub superclass and exposed as the protected
    * field ref, which every operation method uses to make its call. The RMI runtime builds stubs
    * through a public constructor taking exactly one RemoteRef, so this signature must stay.
    */
   public DataAcquisitionSupport_Stub(RemoteRef remoteRef) {
      super(remoteRef);
   }

   /**
    * Cancels a collection job on the remote side, identified by the user and scheduler handles;
    * the int travels boxed as Integer in the argument array.
    */
   public void cancelDataCollection(DaqUserInterface daqUser, DataSchedulerInterface scheduler, int value) throws AcnetException, RemoteException {
      try {
         // invoke marshals the arguments, sends the call and waits for the reply. The long
         // argument is the operation hash the server uses to find the target method; it belongs to
         // this exact signature, and if the interface signature changes without it the server
         // cannot match the call. For a void operation the returned Object is ignored.
         this.ref.invoke(this, $method_cancelDataCollection_0, new Object[] {
            daqUser, scheduler, new Integer(value)
         }
          , 8251639969800016813L);
      } catch (RuntimeException e) {
         // RuntimeException must be caught before the catch-all Exception clause; otherwise an
         // unchecked failure, such as one thrown by the remote implementation and returned by
         // invoke, would be wrapped in UnexpectedException instead of reaching the caller as
         // itself.
         throw e;
      } catch (RemoteException e) {
         // RemoteException covers transport and marshalling failures and is already allowed by the
         // throws clause.
         throw e;
      } catch (AcnetException e) {
         // AcnetException is a declared checked exception of this operation, so it passes through
         // unchanged.
         throw e;
      } catch (Exception e) {
         // invoke is declared to throw Exception, so any checked exception that is neither
         // RemoteException nor declared here ends up in this clause. UnexpectedException is itself
         // a RemoteException, which lets it pass the throws clause while keeping the original as
         // its cause.
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Loads a class by its fully qualified name for the lazy Class caches in the static
    * initializer. Class.forName with one argument uses the loader that defined this stub class, so
    * every named type must be visible to that loader.
    */
   static Class class$(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         // ClassNotFoundException becomes an Error here, so it escapes the NoSuchMethodException
         // catch in the initializer and likewise fails class initialization; the message of the
         // original exception is carried over.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * The operation takes no arguments, so null is passed for the argument array.
    */
   public void clearPoolStatistics() throws AcnetException, RemoteException {
      try {
         this.ref.invoke(this, $method_clearPoolStatistics_1, null, 2228756129005424720L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * @return                    the Boolean true if the user connects successfully
    */
   public boolean connectUser(DaqUserInterface daqUser, String name, DaqWho who) throws AcnetException, RemoteException {
      // The reply for a primitive boolean result arrives as a Boolean object, and unboxing turns
      // it back into the declared primitive. A reply of another type fails the cast with
      // ClassCastException, which the RuntimeException clause rethrows as is.
      try {
         Object result = this.ref.invoke(this, $method_connectUser_2, new Object[] {
            daqUser, name, who
         }
          , 6975528227397649915L);
         return ((Boolean) result).booleanValue();
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends only the user handle; any value in the reply is ignored.
    */
   public void disconnectUser(DaqUserInterface daqUser) throws AcnetException, RemoteException {
      try {
         this.ref.invoke(this, $method_disconnectUser_3, new Object[] {
            daqUser
         }
          , 2925061061104663736L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Takes no arguments and returns nothing, so only the exceptions carry information back to the
    * caller.
    */
   public void dumpOneShotPoolStatistics() throws AcnetException, RemoteException {
      try {
         this.ref.invoke(this, $method_dumpOneShotPoolStatistics_4, null, 3047415660403651950L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends both Privileges objects in the order given; swapping them changes which value fills
    * which parameter on the remote side.
    */
   public Privileges[] establishResponsibility(Privileges first, Privileges second) throws AcnetException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_establishResponsibility_5, new Object[] {
            first, second
         }
          , 197312646294854648L);
         // A null reply passes the cast unchanged, so callers that index into the array need their
         // own null check.
         return ((Privileges[]) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends one String and returns the String the remote side replies with.
    */
   public String fileEnginePools(String text) throws AcnetException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_fileEnginePools_6, new Object[] {
            text
         }
          , -2061701827976328705L);
         return ((String) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Asks the remote side for the Privileges of the given account; a null reply passes the cast
    * unchanged and is returned as null.
    */
   public Privileges getAccountPrivilege(String account) throws AcnetException, RemoteException {
      try {
         Object result = this.ref.invoke(this, $method_getAccountPrivilege_7, new Object[] {
            account
         }
          , -2578231889279690169L);
         return ((Privileges) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * @return                       the array of active scheduler information.
    */
   public ActiveSchedulerInfo[] getActiveSchedulers() throws AcnetException, RemoteException {
      // Sends no arguments and casts the reply to an ActiveSchedulerInfo array.
      try {
         Object result = this.ref.invoke(this, $method_getActiveSchedulers_8, null, -6821656773864893652L);
         return ((ActiveSchedulerInfo[]) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }


   /**
    * return the hash map of DaqWho objects that constitute the cache maintained by this
    * instance of the DAE.
    *
    * @return   the hash map of cached DaqWho objects
    */
   public HashMap getCachedDaqWho() throws RemoteException {
      // Only RemoteException is declared, so there is no AcnetException clause here; a checked
      // exception of any other type coming back from invoke is wrapped. The map arrives as a raw
      // HashMap with no element types checked.
      try {
         Object result = this.ref.invoke(this, $method_getCachedDaqWho_9, null, -3330903692762795280L);
         return ((HashMap) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }


   public String getClearCache(String text1, String text2, String text3, int number1, int number2, String text4)
       throws AcnetException, RemoteException {
      try {
         // The two ints are boxed as Integer in positions four and five, matching the two
         // Integer.TYPE slots of the resolved Method; reordering the array would misalign the
         // values that invoke marshals for those slots.
         Object result = this.ref.invoke(this, $method_getClearCache_10, new Object[] {
            text1, text2, text3, new Integer(number1), new Integer(number2), text4
         }
             , -5819696309735212352L);
         return ((String) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }


   /**
    * This method allows the connected user to read the current state of the settings state in the DAE
    *
    * @param dui  the DaqUserInterface instance connected to the current connected user/DaqWho
    * @return the current SettingsState of the DAE
    * @exception RemoteException if an RMI exception occurs
    */
   public SettingsState getCurrentSettingsState(DaqUserInterface dui) throws RemoteException {
      // Only RemoteException is declared, so any other checked exception from the remote side is
      // wrapped in UnexpectedException rather than rethrown by type.
      try {
         Object result = this.ref.invoke(this, $method_getCurrentSettingsState_11, new Object[] {
            dui
         }
          , 3750947941229335811L);
         return ((SettingsState) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * This method returns the DAE id for this DAE.
    *
    * @return the string DAE id
    */
   public String getDAEId() throws RemoteException {
      try {
         // Sends no arguments and returns the reply cast to String; like ping, it declares only
         // RemoteException.
         Object result = this.ref.invoke(this, $method_getDaeId_12, null, -8628995219791025656L);
         return ((String) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }


   public DaqWho getDaqWho(String text1, String text2) throws AcnetException, RemoteException {
      try {
         // Sends the two Strings in order and returns the DaqWho from the reply.
         Object result = this.ref.invoke(this, $method_getDaqWho_13, new Object[] {
            text1, text2
         }
          , -2999394465631478645L);
         return ((DaqWho) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }


   public String getDebugClient(String text1, String text2, String text3, int number1, int number2, String text4)
       throws AcnetException, RemoteException {
      try {
         // Has the same argument layout as getClearCache, but uses its own Method and hash;
         // swapping either value would send the call to the other operation.
         Object result = this.ref.invoke(this, $method_getDebugClient_14, new Object[] {
            text1, text2, text3, new Integer(number1), new Integer(number2), text4
         }
             , -6378936121534726692L);
         return ((String) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }


   public String getDumpPools(String text1, String text2, String text3, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8)
       throws AcnetException, RemoteException {
      try {
         // Each boolean is mapped to the shared Boolean.TRUE or Boolean.FALSE constant, in the
         // order flag1 to flag8, matching the eight Boolean.TYPE slots of the resolved Method.
         Object result = this.ref.invoke(this, $method_getDumpPools_15, new Object[] {
            text1, text2, text3, flag1 ? Boolean.TRUE : Boolean.FALSE, flag2 ? Boolean.TRUE : Boolean.FALSE, flag3 ? Boolean.TRUE : Boolean.FALSE, flag4 ? Boolean.TRUE : Boolean.FALSE, flag5 ? Boolean.TRUE : Boolean.FALSE, flag6 ? Boolean.TRUE : Boolean.FALSE, flag7 ? Boolean.TRUE : Boolean.FALSE, flag8 ? Boolean.TRUE : Boolean.FALSE
         }
             , -7535795031264763779L);
         return ((String) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }


   public Privileges getNodePrivilege(String text1, String text2) throws AcnetException, RemoteException {
      try {
         // Sends the two Strings and returns the Privileges from the reply.
         Object result = this.ref.invoke(this, $method_getNodePrivilege_16, new Object[] {
            text1, text2
         }
          , 3827411550810173338L);
         return ((Privileges) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }


   public List getPlotClassCode(List list) throws AcnetException, RemoteException {
      try {
         // The list and its elements must be serializable or remote for marshalling to succeed;
         // otherwise invoke fails with a RemoteException before anything is sent.
         Object result = this.ref.invoke(this, $method_getPlotClassCode_17, new Object[] {
            list
         }
          , -3960177725446626618L);
         return ((List) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }


   public String getReportStatistics(String text1, String text2, String text3) throws AcnetException, RemoteException {
      try {
         // Sends the three Strings in order and returns the String reply.
         Object result = this.ref.invoke(this, $method_getReportStatistics_18, new Object[] {
            text1, text2, text3
         }
          , 6469044766251800055L);
         return ((String) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }


   public Privileges getServicePrivilege(String text, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5)
       throws AcnetException, RemoteException {
      try {
         // The String goes first, followed by the five booleans mapped to Boolean constants in
         // order, matching the one String and five Boolean.TYPE slots of the resolved Method.
         Object result = this.ref.invoke(this, $method_getServicePrivilege_19, new Object[] {
            text, flag1 ? Boolean.TRUE : Boolean.FALSE, flag2 ? Boolean.TRUE : Boolean.FALSE, flag3 ? Boolean.TRUE : Boolean.FALSE, flag4 ? Boolean.TRUE : Boolean.FALSE, flag5 ? Boolean.TRUE : Boolean.FALSE
         }
             , -5185501652030968717L);
         return ((Privileges) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }


   /**
    * Starts a data collection job on the remote side and returns its scheduler.
    *
    * @return                    DataSchedulerInterface instance
    */
   public DataSchedulerInterface initiateDataCollection(DaqUserInterface xDaqUserInterface, DataSource xPrimaryDataSource, DataSource xSecondaryDataSource, DataItem xStartSettings, DataEvent xDaqEvent, DaqWho xDaqWho)
       throws AcnetException, RemoteException {
      try {
         // Sends all six objects in parameter order, the primary source before the secondary. The
         // reply is cast to DataSchedulerInterface, the same type that cancelDataCollection and
         // jobExists take as their scheduler argument.
         Object result = this.ref.invoke(this, $method_initiateDataCollection_20, new Object[] {
            xDaqUserInterface, xPrimaryDataSource, xSecondaryDataSource, xStartSettings, xDaqEvent, xDaqWho
         }
          , 3682587108520449518L);
         return ((DataSchedulerInterface) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public boolean isBugs(String text1, String text2, String text3) throws AcnetException, RemoteException {
      try {
         // The Boolean reply is unboxed for the primitive result, as in connectUser.
         Object result = this.ref.invoke(this, $method_isBugs_21, new Object[] {
            text1, text2, text3
         }
          , 8269424881487759301L);
         return ((Boolean) result).booleanValue();
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }


   /**
    * @return                    the Boolean true if the user had a scheduler
    */
   public boolean jobExists(DaqUserInterface daqUser, DataSchedulerInterface scheduler) throws AcnetException, RemoteException {
      try {
         // Sends the user and scheduler handles and unboxes the Boolean reply.
         Object result = this.ref.invoke(this, $method_jobExists_22, new Object[] {
            daqUser, scheduler
         }
          , -6970138341277747038L);
         return ((Boolean) result).booleanValue();
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * @return                    a string listing the schedulers
    */
   public String listSchedulers() throws AcnetException, RemoteException {
      try {
         // Sends no arguments and returns the String reply.
         Object result = this.ref.invoke(this, $method_listSchedulers_23, null, -273666902167654905L);
         return ((String) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * @return                    the String report.
    */
   public String listUsers() throws AcnetException, RemoteException {
      try {
         // Sends no arguments and returns the String reply.
         Object result = this.ref.invoke(this, $method_listUsers_24, null, 6825469929170798915L);
         return ((String) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }


   public SettingsState modifySettingsState(SettingsState state, DaqWho who, Privileges privileges, DaqUserInterface daqUser)
       throws SettingsStateException, RemoteException {
      try {
         // The four arguments go in the order state, who, privileges, daqUser, matching the
         // resolved Method.
         Object result = this.ref.invoke(this, $method_modifySettingsState_25, new Object[] {
            state, who, privileges, daqUser
         }
          , -442698249702616031L);
         return ((SettingsState) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (SettingsStateException e) {
         // Here SettingsStateException takes the place of AcnetException as the declared checked
         // exception passed through unchanged; a checked exception of any other type falls to the
         // final clause.
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void ping() throws RemoteException {
      try {
         // Sends no arguments and expects no value. A normal return means the round trip to the
         // remote object completed, and a connection failure surfaces as RemoteException.
         this.ref.invoke(this, $method_ping_26, null, 5866401369815527589L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void reloadPrivileges(String text) throws RemoteException {
      try {
         // Sends the single String and ignores the reply; only RemoteException is declared, so
         // other checked exceptions are wrapped.
         this.ref.invoke(this, $method_reloadPrivileges_27, new Object[] {
            text
         }
          , 9125375183512823951L);
         return;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }


   public void sendDatabaseStatistics(String text1, DaqWho who, int number1, long longValue, int number2, int number3, int number4, int number5, int number6, int number7, int number8, String text2, String text3)
       throws RemoteException {
      try {
         // The ints are boxed as Integer and the long as Long, each in the position of its
         // matching primitive TYPE slot in the resolved Method; thirteen elements in total, in the
         // order the lookup lists them.
         this.ref.invoke(this, $method_sendDatabaseStatistics_28, new Object[] {
            text1, who, new Integer(number1), new Long(longValue), new Integer(number2), new Integer(number3), new Integer(number4), new Integer(number5), new Integer(number6), new Integer(number7), new Integer(number8), text2, text3
         }
          , -37915324693257419L);
         return;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public String setBugs(String text1, String text2, String text3, boolean flag) throws AcnetException, RemoteException {
      try {
         // The boolean is mapped to a shared Boolean constant and sent last, after the three
         // Strings; the String reply is returned.
         Object result = this.ref.invoke(this, $method_setBugs_29, new Object[] {
            text1, text2, text3, flag ? Boolean.TRUE : Boolean.FALSE
         }
          , 7873480540430389462L);
         return ((String) result);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (AcnetException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

}
