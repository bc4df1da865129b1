/*
 * Turns the inherited functor factories of one private builder instance into static methods, so
 * callers get osdaPhysicsCall and storePhysicsCall functors without creating a builder. Each
 * overload passes its arguments unchanged to the inherited method of the same shape. Any state
 * those methods keep therefore sits in that single instance and is shared by all callers until
 * clearSharedInstances empties it.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.tools.functors.Functor;

/**
 * One TableBuilder, never run, whose reflection functors (osdaPhysicsCall, storePhysicsCall) and
 * instance cache the sda_algorithms builders share through CommonFunctors.
 */
public class SharedTableBuilder extends TableBuilder {

	/**
	 * Built once when the class is initialized; every static method here works through this
	 * object.
	 */
	private static final SharedTableBuilder shared = new SharedTableBuilder();

	/**
	 * Does nothing, since this builder is never run and only lends out its functor factories.
	 */
	public void run() {}

	public static Functor sharedOsdaPhysicsCall(String className, Comparable[] params, String method) { return shared.osdaPhysicsCall(className, params, method); }

	public static Functor sharedOsdaPhysicsCall(String className, Comparable[] params, String method, Integer t) { return shared.osdaPhysicsCall(className, params, method, t); }

	/**
	 * The overload is chosen at compile time: an Integer argument, or a bare null, binds to the
	 * Integer overload above, since Integer is more specific than Object.
	 */
	public static Functor sharedOsdaPhysicsCall(String className, Comparable[] params, String method, Object t) { return shared.osdaPhysicsCall(className, params, method, t); }

	public static Functor sharedOsdaPhysicsCall(String className, Comparable[] params, String method, Integer t, Integer t1) { return shared.osdaPhysicsCall(className, params, method, t, t1); }

	public static Functor sharedOsdaPhysicsCall(String className, Comparable[] params, String method, Functor t, Integer t1) { return shared.osdaPhysicsCall(className, params, method, t, t1); }

	public static Functor sharedStorePhysicsCall(String clsName, Comparable[] params, String method) { return shared.storePhysicsCall(clsName, params, method); }

	public static Functor sharedStorePhysicsCall(String clsName, Comparable[] params, String method, Integer t) { return shared.storePhysicsCall(clsName, params, method, t); }

	public static Functor sharedStorePhysicsCall(String clsName, Comparable[] params, String method, Object t) { return shared.storePhysicsCall(clsName, params, method, t); }

	public static Functor sharedStorePhysicsCall(String clsName, Comparable[] params, String method, Integer t, Integer t1) { return shared.storePhysicsCall(clsName, params, method, t, t1); }

	public static Functor sharedStorePhysicsCall(String clsName, Comparable[] params, String method, Functor t, Integer t1) { return shared.storePhysicsCall(clsName, params, method, t, t1); }

	/** Drops the cached reflection instances and tuple values. */
	public static void clearSharedInstances() { shared.clearInstances(); }
}
