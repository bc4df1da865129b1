/*
 * Collects shared helpers: millisecond time constants, a sandbox that runs a task under a
 * restricted permission set read from a resource bundle, lazily cached comparators for arrays and
 * strings in either direction, and small join and map builders. setup() fills readPerms and
 * writePerms, turns them into an AccessControlContext stored in acc, and installs a security
 * manager. sandbox() calls setup() on first use and then runs each task under acc. Each comparator
 * getter keeps one instance per direction in static fields of its nested class, where dir true
 * gives mult 1 and false gives -1.
 */
package gov.velvetro.sda;

import java.io.FilePermission;
import java.net.URL;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.Permissions;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyPermission;
import java.util.ResourceBundle;
import java.util.SortedMap;
import java.util.TreeMap;

public class Utils {
	
	/**
	 * Durations are in milliseconds; WEEK is 7*24*60*60*1000 = 604800000.
	 */
	static final public long SECOND = 1000;
	static final public long MINUTE = 60*SECOND;
	static final public long HOUR = 60*MINUTE;
	static final public long DAY = 24*HOUR;
	static final public long WEEK = 7*DAY;

	/**
	 * After setup(), index 0 of readPerms is the base directory and index 1 is its recursive form,
	 * and index 0 of writePerms is that same recursive form; configured paths follow them.
	 */
	static String[] readPerms;
	static String[] writePerms;

	
	// Builds the restricted access context used by sandbox() and installs a security manager.
	static void setup(){
		ResourceBundle rs = null;;
		// A missing bundle leaves rs null, so the base directory keeps its default and both path
		// lists become empty.
		try {rs = ResourceBundle.getBundle("gov.velvetro.sda.sda");} catch (MissingResourceException e) {}
		String base_dir = "/scratch/sda";
		try {if(rs != null) base_dir = rs.getString("base_directory");} catch (MissingResourceException e) {}
		// Entries are split on either ';' or ':', so "/a;/b:/c" gives three paths; a missing key
		// yields an empty list.
		try {readPerms = rs != null ? rs.getString("sandbox_read").split(";|:") : new String[]{};} catch (MissingResourceException e) {readPerms = new String[]{};}
		try {writePerms = rs != null ? rs.getString("sandbox_write").split(";|:") : new String[]{};} catch (MissingResourceException e) {writePerms = new String[]{};}
		
		{
			String[] f = new String[readPerms.length + 2];
			if(readPerms.length > 0){
				System.arraycopy(readPerms, 0, f, 2, readPerms.length);
			}
			// Only the last slash is dropped, e.g. "/scratch/sda/" becomes "/scratch/sda".
			if(base_dir.endsWith("/")){
				f[0] = base_dir.substring(0, base_dir.lastIndexOf('/'));
				pln(f[0]);
			}
			else{
				f[0] = base_dir;
			}
			
			// In FilePermission syntax, a trailing "/-" covers every file and directory beneath
			// the path recursively.
			f[1] = f[0] + "/-";
			readPerms = f;
		}

		{
			String[] f = new String[writePerms.length + 1];
			if(writePerms.length > 0){
				System.arraycopy(writePerms, 0, f, 1, writePerms.length);
			}
			// Write access covers everything beneath the base directory but not the directory
			// entry itself, which only gets read.
			f[0] = readPerms[1];
			writePerms = f;
		}

		// These are the system properties that sandboxed code may read; scf.host.name is also made
		// writable below.
		String[] perms = new String[]{
				"user.dir",
				"line.separator", 
				"java.vendor", 
				"java.version", 
				"java.vendor.url",
				"java.class.version",
				"os.name", 
				"os.version", 
				"os.arch",  
				"file.separator", 
				"path.separator", 
				"java.specification.version", 
				"java.specification.vendor", 
				"java.specification.name", 
				"java.vm.specification.version", 
				"java.vm.specification.vendor", 
				"java.vm.specification.name", 
				"java.vm.version", 
				"java.vm.vendor", 
				"java.vm.name", 
				"scf.host.name", 
				"gov.velvetro.controls.kerberos.keytab",
				"gov.velvetro.controls.kerberos.princepal"
		};

		try {
			CodeSource src1 = new CodeSource(new URL("file:/*"), new CodeSigner[0]);
			CodeSource src2 = new CodeSource(new URL("http:"), new CodeSigner[0]);

			Permissions p = new Permissions();

			for(String f : readPerms){
				p.add(new FilePermission(f, "read"));
			}
			for(String f : writePerms){
				p.add(new FilePermission(f, "write"));
			}

			for(String f : perms){
				p.add(new PropertyPermission(f, "read"));
			}

			p.add(new PropertyPermission("scf.host.name", "write"));
			// Both domains carry the same permissions, so the resulting context grants exactly p.
			ProtectionDomain pd[] = {new ProtectionDomain(src1, p), new ProtectionDomain(src2, p)};


			acc = new AccessControlContext(pd);

			// An existing security manager is kept. Without any manager, the standard library
			// would not enforce these permission checks.
			if(System.getSecurityManager() == null){
				System.setSecurityManager(new SecurityManager());			
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * Built by setup() on the first sandbox() call and reused afterwards.
	 */
	static AccessControlContext acc = null;

	// Runs the given task with only the sandbox permissions built in setup().
	public static void sandbox(final Runnable r)
	throws Exception
	{

		if(acc == null) setup();
		// doPrivileged limits the task to the permissions of acc intersected with the caller's
		// own. Unchecked exceptions from r propagate unchanged.
		AccessController.doPrivileged(new PrivilegedExceptionAction(){

			@Override
			public Object run() {
				r.run();
				return null;
			}
		}, acc);

	}

	public static void pln(Object o){System.out.println(o);}
	
	/**
	 * Returns a shared instance that orders element by element, then by length. A null array and a
	 * shorter array both take +mult, so with dir true {1,2} sorts after {1,2,3} and null sorts
	 * last.
	 */
	public static Comparator<int[]> getReversableIntArrayComparator(boolean dir){
		if(dir){
			if(ReversableIntArrayComparator.dir == null){
				ReversableIntArrayComparator.dir = new ReversableIntArrayComparator(true);
			}
			return ReversableIntArrayComparator.dir;
		}
		else{
			if(ReversableIntArrayComparator.rev == null){
				ReversableIntArrayComparator.rev = new ReversableIntArrayComparator(false);
			}
			return ReversableIntArrayComparator.rev;
		}
	}

	private static class ReversableIntArrayComparator implements Comparator<int[]>{
		int mult;

		ReversableIntArrayComparator(){this(false);}

		ReversableIntArrayComparator(boolean dir){
			this.mult = dir ? 1 : -1;
		}

		static ReversableIntArrayComparator rev = null;
		static ReversableIntArrayComparator dir = null;

		@Override
		public int compare(int[] r1, int[] r2) {
			if(r1 == r2) return 0;
			if(r1 == null && r2 != null) return this.mult;
			if(r1 != null && r2  == null) return -this.mult;

			for(int i = 0; i < r1.length && i < r2.length; i++){
				if(r1[i] > r2[i]) return this.mult;
				else if(r1[i] < r2[i]) return -this.mult;
			}
			if(r1.length < r2.length) return this.mult;
			else if(r1.length > r2.length) return -this.mult;

			return 0;
		}
	}
	
	public static Comparator<Comparable[]> getComp2Comparator(boolean dir){
		if(dir){
			if(Comp2Comparator.dir == null){
				Comp2Comparator.dir = new Comp2Comparator(true);
			}
			return Comp2Comparator.dir;
		}
		else{
			if(Comp2Comparator.rev == null){
				Comp2Comparator.rev = new Comp2Comparator(false);
			}
			return Comp2Comparator.rev;
		}
	}

	/**
	 * Looks only at the first two elements, so arrays shorter than two throw
	 * ArrayIndexOutOfBoundsException. Slots holding the same reference, including two nulls, count
	 * as equal.
	 */
	private static class Comp2Comparator implements Comparator<Comparable[]>{
		int mult;

		Comp2Comparator(){this(false);}

		Comp2Comparator(boolean dir){
			this.mult = dir ? 1 : -1;
		}

		static Comp2Comparator rev = null;
		static Comp2Comparator dir = null;
		static final int length = 2;

		@SuppressWarnings("unchecked")
		@Override
		public int compare(Comparable[] r1, Comparable[] r2) {
			if(r1 == r2) return 0;
			for(int i = 0; i < Comp2Comparator.length; i++){
				if(r1[i] != r2[i]){
					int eq = ((Comparable<Object>) r1[i]).compareTo(r2[i]);
					if(eq > 0) return this.mult;
					else if(eq < 0) return -this.mult;
				}
			}

			return 0;
		}
	}

	public static Comparator<Comparable[]> getComparableArrayComparator(){
		return getComparableArrayComparator(true);
	}

	public static Comparator<Comparable[]> getComparableArrayComparator(boolean dir){
		if(dir){
			if(ComparableArrayComparator.dir == null){
				ComparableArrayComparator.dir = new ComparableArrayComparator(true);
			}
			return ComparableArrayComparator.dir;
		}
		else{
			if(ComparableArrayComparator.rev == null){
				ComparableArrayComparator.rev = new ComparableArrayComparator(false);
			}
			return ComparableArrayComparator.rev;
		}
	}

	private static class ComparableArrayComparator implements Comparator<Comparable[]>{
		int mult;

		ComparableArrayComparator(){this(false);}

		ComparableArrayComparator(boolean dir){
			this.mult = dir ? 1 : -1;
		}

		static ComparableArrayComparator rev = null;
		static ComparableArrayComparator dir = null;

		@SuppressWarnings("unchecked")
		@Override
		public int compare(Comparable[] r1, Comparable[] r2) {
			if(r1 == r2) return 0;

			for(int i = 0; i < r1.length && i < r2.length; i++){
				if(r1[i] != r2[i]){
					int eq = ((Comparable<Object>) r1[i]).compareTo(r2[i]);
					if(eq > 0) return this.mult;
					else if(eq < 0) return -this.mult;
				}
			}
			// Unlike the int and String array comparators, a shorter array with an equal prefix
			// takes -mult, so with dir true {"a"} sorts before {"a","b"}.
			if(r1.length < r2.length) return -this.mult;
			else if(r1.length > r2.length) return this.mult;

			return 0;
		}
	}

	public static Comparator<String[]> getStringArrayComparator(boolean dir){
		if(dir){
			if(StringArrayComparator.dir == null){
				StringArrayComparator.dir = new StringArrayComparator(true);
			}
			return StringArrayComparator.dir;
		}
		else{
			if(StringArrayComparator.rev == null){
				StringArrayComparator.rev = new StringArrayComparator(false);
			}
			return StringArrayComparator.rev;
		}
	}

	private static class StringArrayComparator implements Comparator<String[]>{
		int mult;

		StringArrayComparator(){this(false);}

		StringArrayComparator(boolean dir){
			this.mult = dir ? 1 : -1;
		}

		static StringArrayComparator rev = null;
		static StringArrayComparator dir = null;

		@Override
		public int compare(String[] r1, String[] r2) {
			if(r1 == r2) return 0;

			for(int i = 0; i < r1.length && i < r2.length; i++){
				if(r1[i] != r2[i]){
					int eq = (r1[i]).compareTo(r2[i]);
					if(eq > 0) return this.mult;
					else if(eq < 0) return -this.mult;
				}
			}
			// As in the int array comparator, a shorter array with an equal prefix takes +mult. A
			// null element reaching compareTo throws NullPointerException.
			if(r1.length < r2.length) return this.mult;
			else if(r1.length > r2.length) return -this.mult;

			return 0;
		}
	}

	public static Comparator<String> getIgnoreCaseComparator(){
		return Utils.getIgnoreCaseComparator(true);
	}

	public static Comparator<String> getIgnoreCaseComparator(boolean dir){
		if(dir){
			if(IgnoreCaseComparator.dir == null){
				IgnoreCaseComparator.dir = new IgnoreCaseComparator(true);
			}
			return IgnoreCaseComparator.dir;
		}
		else{
			if(IgnoreCaseComparator.rev == null){
				IgnoreCaseComparator.rev = new IgnoreCaseComparator(false);
			}
			return IgnoreCaseComparator.rev;
		}
	}

	private static class IgnoreCaseComparator implements Comparator<String>{
		int mult;
		
		IgnoreCaseComparator(){this(false);}
		
		IgnoreCaseComparator(boolean dir){
			this.mult = dir ? 1 : -1;
		}
		
		static IgnoreCaseComparator rev = null;
		static IgnoreCaseComparator dir = null;
		@Override
		public int compare(String first, String second) {
			// Multiplying by -1 reverses the case-insensitive order, so with dir false "b" sorts
			// before "A".
			return this.mult*first.compareToIgnoreCase(second);
		}
	}

	public static String join(List<String> list, String joiner) {
		// Null or empty input gives "". Otherwise, e.g. ["a","b","c"] with "," gives "a,b,c", with
		// no joiner before the first element.
		if(list == null || list.isEmpty()) return "";
		StringBuilder build = new StringBuilder(list.get(0));
		List<String> sl = list.subList(1, list.size());
		for(String str : sl) {
			build.append(joiner).append(str);
		}
		return build.toString();
	}
	
	public static <K, V> Map<K, V> makeMap(K[] keys, V[] vals){
		Map<K, V> res = new HashMap<K, V>();
		if(keys != null && vals != null){
			// Entries are paired only up to the shorter array, so extra keys or values are
			// dropped. A repeated key keeps its last value, and a null array gives an empty map.
			for(int i = 0; i < keys.length && i < vals.length; i++){
				res.put(keys[i], vals[i]);
			}
		}
		return res;
	}

	public static <K, V> SortedMap<K, V> makeSortedMap(K[] keys, V[] vals){
		// TreeMap uses natural ordering, so keys must be mutually Comparable and non-null, or put
		// throws.
		SortedMap<K, V> res = new TreeMap<K, V>();
		if(keys != null && vals != null){
			for(int i = 0; i < keys.length && i < vals.length; i++){
				res.put(keys[i], vals[i]);
			}
		}
		return res;
	}
}
