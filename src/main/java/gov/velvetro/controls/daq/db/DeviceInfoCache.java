/*
 * Caches device database rows in two static maps, one keyed by device index and one keyed by short
 * name, full name and "0:" plus index. Lookups by name or by index first read the maps and gather
 * every miss, then fetch the misses with at most one query per kind and read the maps again, so a
 * device the database lacks comes back as null. cacheAllValidDevices preloads every device that is
 * neither obsolete nor deleted. notifyDeviceDatabaseListChange evicts entries so that the next
 * lookup fetches them again. Hit, miss, eviction and exception counts feed reportStatistics.
 */
package gov.velvetro.controls.daq.db;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.service.proto.Dbnews;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfoCache implements DbServer.Constants
{
	/**
	 * Both maps hold the same DeviceInfo objects, and eviction relies on this because it finds the
	 * name keys to drop through the byDi entry.
	 */
	private static transient ConcurrentHashMap<Integer, DeviceInfo> byDi   = new ConcurrentHashMap<Integer, DeviceInfo>();
	private static transient ConcurrentHashMap<String , DeviceInfo> byName = new ConcurrentHashMap<String , DeviceInfo>();

	private static transient int numCacheHits    = 0;
	private static transient int numCacheMisses  = 0;
	private static transient int numDbnewsRemove = 0;
	private static transient int numExceptions   = 0;

	public static void clear()
	{
		byDi  .clear();
		byName.clear();
		// Z:BOGUS is not in the database so manufacture a cache entry for it
		DeviceInfo zombi = new DeviceInfo();
		byDi  .put(zombi.di  , zombi);
		byName.put(zombi.name, zombi);
	}

	public static synchronized void cacheAllValidDevices()
	{
		ResultSet rs = null;
		try
		{
			long t0 = System.currentTimeMillis();
			// skip obsolete (0x40) and deleted (0x80) devices
			rs = DbServer.getDbServer("adbs").executeQuery(
				"SELECT di,name,full_name,description,flags FROM accdb.device_combined_view " +
				" WHERE (flags & 192) = 0");
			// Each row goes into byDi once and into byName under up to three keys: short name,
			// full name when present, and "0:" plus index.
			while (rs.next())
			{
				DeviceInfo info = new DeviceInfo(rs);
				byDi  .put(info.di  , info);
				byName.put(info.name, info);
				if (info.fullName != null)
					byName.put(info.fullName, info);
				byName.put("0:" +info.di, info);
			}
			long t1 = System.currentTimeMillis();
			System.out.println("DeviceInfoCache: read all devices in " + (t1 - t0) + "ms");
		} catch (Exception e)
		{
			numExceptions++;
			System.out.println("DeviceInfoCache: " + e);
			e.printStackTrace();
		}
		// If the query threw, rs is still null here, and the exception from closing it is
		// swallowed along with any real close failure.
		try { rs.close(); } catch (Exception e) { /* ignore this error */         }
	}

	private static void cacheByDi(ArrayList<Integer> dis)
	{
		// Requires a non-empty list because it reads index 0 first, and both callers check for
		// that. For example, [5, 7] produces "di in (5,7)".
		StringBuffer nbuf = new StringBuffer(
			"SELECT di,name,full_name,description,flags FROM accdb.device_combined_view WHERE ");
		nbuf.append("di in (" + dis.get(0));
		for (int i = 1; i < dis.size(); i++)
			nbuf.append("," + dis.get(i));
		nbuf.append(")");

		ResultSet rs = null;
		try
		{
			rs = DbServer.getDbServer("adbs").executeQuery(nbuf.toString());
			while (rs.next())
			{
				DeviceInfo info = new DeviceInfo(rs);
				byDi  .put(info.di  , info);
				byName.put(info.name, info);
				if (info.fullName != null)
					byName.put(info.fullName, info);
				byName.put("0:" +info.di, info);
			}
		} catch (Exception e)
		{
			numExceptions++;
			System.out.println("DeviceInfoCache: " + e);
			e.printStackTrace();
		}
		try { rs.close(); } catch (Exception e) { /* ignore this error */         }
	}

	/**
	 * Has the same non-empty precondition as cacheByDi. Each name passes through PQLQuote before
	 * it is joined into the list.
	 */
	private static void emitNameSet(StringBuffer buf, String colname, ArrayList<String> names)
	{
		buf.append(colname + " in (" + DbServer.PQLQuote(names.get(0)));
		for (int i = 1; i < names.size(); i++)
			buf.append("," + DbServer.PQLQuote(names.get(i)));
		buf.append(")");
	}

	private static void cacheByName(ArrayList<String> names)
	{
		// The union matches a request against either the short name or the long name. long_name is
		// renamed full_name so the row fits the column order DeviceInfo expects.
		String condel = "SELECT D.di,D.name,A.long_name AS full_name,D.description,D.flags FROM accdb.device D, accdb.device_aux A WHERE D.di=A.di AND ";
		StringBuffer nbuf = new StringBuffer();
		nbuf.append(condel);
		emitNameSet(nbuf, "name", names);
		nbuf.append(" UNION ");
		nbuf.append(condel);
		emitNameSet(nbuf, "long_name", names);

		ResultSet rs  = null;
		try
		{
			rs  = DbServer.getDbServer("adbs").executeQuery(nbuf.toString());
			while (rs.next())
			{
				DeviceInfo info = new DeviceInfo(rs);
				byDi.put(info.di, info);
				// byDi is updated for every row. Under a short name that is already cached, a
				// deleted row is skipped. If the deleted row arrives first, though, it is stored
				// and a later valid row with the same name overwrites it.
				if (byName.containsKey(info.name) && info.isDeleted())
					// Don't cache short name of deleted device if
					// it has already been cached by a valid device with the same name.
					continue;
				byName.put(info.name, info);
				if (info.fullName != null)
					byName.put(info.fullName, info);
			}
		} catch (Exception e)
		{
			numExceptions++;
			System.out.println("DeviceInfoCache: " + e);
			e.printStackTrace();
		}
		try { rs.close(); } catch (Exception e) { /* ignore this error */         }
	}

	private static boolean isDiName(String name)
	{
		// A name counts as an index form when it starts with '#' or '0' and is longer than two
		// characters. For example, "#:27277" has length 7 and starts with '#'.
		return name.length() > 2 && (name.charAt(0) == '#' || name.charAt(0) == '0');
	}

	private static int nameToDi(String name)
	{
		if (isDiName(name))
		{
			// The first two characters are dropped before parsing, so "#:27277" gives 27277.
			try { return Integer.parseInt(name.substring(2)); }
			catch (NumberFormatException e) { return -1; }
		}
		return -1;
	}

	public static DeviceInfo[] get(String[] names)
	{
		DeviceInfo[] dia = new DeviceInfo[names.length];

		ArrayList nmisses = new ArrayList<String >();
		ArrayList dmisses = new ArrayList<Integer>();

		// check the cache for each device's info
		// collecting device description cache misses
		boolean notInCache = false;
		for (int i = 0; i < names.length; i++)
		{
			dia[i] = null;
			if (names[i] != null)
			{
				// Names are upper-cased and trimmed both for the map key and for the database
				// query, so " m:outtmp" finds the key "M:OUTTMP".
				String name = names[i].toUpperCase().trim();
				// Index-form names are looked up in byDi, not in byName.
				if (isDiName(name))
				{
					int di = nameToDi(name);
					if ((dia[i] = byDi.get(di)) == null)
					{
						dmisses.add(di);
						numCacheMisses++;
						notInCache = true;
					}
					else
						numCacheHits++;
				}
				else
				{
					if ((dia[i] = byName.get(name)) == null)
					{
						nmisses.add(name);
						numCacheMisses++;
						notInCache = true;
					}
					else
						numCacheHits++;
				}
			}
		}

		// The database is queried only when at least one non-null name missed the cache.
		if (notInCache)
		{
			// some of the device descriptions weren't in the cache
			// so ask for them from the database
			if (!nmisses.isEmpty())
				cacheByName(nmisses);

			if (!dmisses.isEmpty())
				cacheByDi(dmisses);

			// retrieve the newly cached descriptions
			for (int i = 0; i < names.length; i++)
			{
				// Only slots that missed are read again. Null inputs stay null, and so do names
				// that the fetch did not find.
				if (names[i] != null && dia[i] == null) // previously not found
				{
					String name = names[i].toUpperCase().trim();
					if (isDiName(name))
						dia[i] = byDi.get(nameToDi(name));
					else
						dia[i] = byName.get(name);
				}
			}
		}
		return dia;
	}

	public static DeviceInfo get(String name)
	{
		return get(new String[] { name })[0];
	}

	public static DeviceInfo[] get(int[] dis)
	{
		DeviceInfo[] dia = new DeviceInfo[dis.length];
		ArrayList<Integer> dmisses = new ArrayList<Integer>();

		// Each index is looked up directly in byDi. Duplicate indexes that miss are each added to
		// the miss list again.
		for (int i = 0; i < dis.length; i++)
			if ((dia[i] = byDi.get(dis[i])) == null)
			{
				dmisses.add(dis[i]);
				numCacheMisses++;
			}
			else
				numCacheHits++;

		// An empty input array never reaches cacheByDi, which needs at least one index.
		if (!dmisses.isEmpty())
		{
			// some of the device descriptions weren't in the cache
			// so ask for them from the database
			cacheByDi(dmisses);

			// retrieve the newly cached descriptions
			for (int i = 0; i < dis.length; i++)
				if (dia[i] == null) // previously not found
					dia[i] = byDi.get(dis[i]);
		}
		return dia;
	}

	public static DeviceInfo get(int di)
	{
		return get(new int[] { di })[0];
	}

	public static void notifyDeviceDatabaseListChange(Dbnews.Info[] info)
	{
		for (int i = 0; i < info.length; i++)
		{
			// Eviction works from the cached byDi entry, so an index that is not cached leaves
			// byName untouched.
			DeviceInfo c = byDi.get(info[i].di);
			if (c != null)
			{
				// clear the cached item
				numDbnewsRemove++;
				// All three name keys written on load are removed, so the next lookup under any of
				// them misses and fetches again.
				byName.remove(c.name);
				if (c.fullName != null)
					byName.remove(c.fullName);
				byName.remove("0:" + c.di);
				byDi.remove(c.di);
			}
		}
	}

	public static String reportStatistics()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nDeviceInfoCache statistics:");
		// The size counts only byDi, one per device, not the several name keys each device may
		// have.
		sb.append("\r\n\tcache size: " + byDi.size());
		sb.append("\r\n\tnumCacheHits: " +numCacheHits);
		sb.append("\r\n\tnumCacheMisses: " +numCacheMisses);
		sb.append("\r\n\tnumDbnewsRemove: " +numDbnewsRemove);
		sb.append("\r\n\tnumExceptions: " +numExceptions);
		sb.append("\r\n");
		return sb.toString();
	}

	public static void main(String[] args)
	{
		cacheAllValidDevices();
		System.out.println(reportStatistics());
		DeviceInfo[] info = get(new String[] { });
		System.out.println("info.length = " + info.length);
		info      = get(new int[] {});
		System.out.println("info.length = " + info.length);

		DeviceInfo infoByName = get("M:OUTHUM");
		System.out.println("Single get:" + infoByName);
		DeviceInfo infoByIndex = get(26472);
		System.out.println("Single get:" + infoByIndex);

		long t0 = System.currentTimeMillis();
		String names[] = {
			"M:OUTTMP",
			"Z:CACHE",
			"T:E4TC39",
			"M:OUTDOOR_TEMPERATURE",
			"Z:Z1VITS",
			"#:27277",
		};
		for (int i = 0; i < names.length; i++)
		{
			System.out.println(get(names[i]));
		}
		long t1 = System.currentTimeMillis();
		System.out.println("Query took " + (t1 - t0) + "ms");

		int[] dis = { 227594, 26472 };
		DeviceInfo[] dia = get(dis);
		for (int i = 0; i < dia.length; i++)
			System.out.println(dia[i]);
		System.out.println("M:OUTTMP: obsolete: " + get("M:OUTTMP").isObsolete());
		System.out.println("Z:Z1VITS: obsolete: " + get("Z:Z1VITS").isObsolete());
		System.out.println("T:E4TC39 obsolete: " + get("T:E4TC39").isObsolete());
		System.out.println("Z:NEWDPM documented: " + get("Z:NEWDPM").isDocumented());
		System.out.println("Z:NEWDPM obsolete: " + get("Z:NEWDPM").isObsolete());
		System.out.println(reportStatistics());
	}
}
