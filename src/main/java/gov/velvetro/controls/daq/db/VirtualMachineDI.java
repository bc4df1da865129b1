/*
 * Maps a device index to its vmdi and property mask. Every qualifying accdb.device row is loaded
 * into a static map on the first lookup, and later lookups are answered from that map. Both public
 * getters return 0 for an index with no entry, and dropVirtualMachineInfo discards the map so the
 * next lookup reloads it.
 */
package gov.velvetro.controls.daq.db;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.ConcurrentHashMap;

public class VirtualMachineDI
{
    private static class VmDiInfo
    {
        int di;
        int vmDi;
        int mask;
    }

    private static transient volatile ConcurrentHashMap<Integer, VmDiInfo> diMap = null;

	private static VmDiInfo get(int deviceIndex)
	{
        // The volatile field is read once into a local, so this call keeps using one map even if
        // it is dropped meanwhile. Two threads that both see null each run the query, and the map
        // assigned last is the one kept.
        ConcurrentHashMap<Integer, VmDiInfo> map = diMap;
        if(map == null)
        {
            map = new ConcurrentHashMap<Integer, VmDiInfo>();
            
            try
            {
                Statement statement = null;
                String query = "SELECT vmdi,di,vm_property_mask FROM accdb.device "
                    + "WHERE vmdi != 0 and (flags & 192) = 0 ORDER BY vmdi";

                ResultSet resultSet = DbServer.getDbServer("adbs").executeQuery(query);
                VmDiInfo info = null;

                while (resultSet.next())
                {
                    info = new VmDiInfo();
                    info.vmDi = resultSet.getInt(1);
                    info.di = resultSet.getInt(2);
                    info.mask = resultSet.getInt(3);

                    // a direct immediate property implies the immediate bit
                    if ((info.mask & 0x2000) != 0)
                        info.mask |= 0x1000;

                    // Keyed by di, not vmdi; if two rows share a di, the one later in vmdi order
                    // wins.
                    map.put(info.di, info);
                }
            }
            catch (Exception e)
            {
                System.out.println("VirtualMachineDI: " + e);
                e.printStackTrace();
            }
            // Published even after an exception, so a partly loaded or empty map is used until the
            // next drop.
            diMap = map;
        }

        return map.get(deviceIndex);
	}

    public static int getVirtualMachineDI(int deviceIndex)
    {
        VmDiInfo info = get(deviceIndex);
        return ((info == null) ? 0 : info.vmDi);
    }

    public static int getVirtualMachinePropertyMask(int deviceIndex)
    {
        VmDiInfo info = get(deviceIndex);
        return ((info == null) ? 0 : info.mask);
    }
    
    public static void dropVirtualMachineInfo()
    {
        diMap.clear();
        diMap = null;
    }

    public static void main(String[] args)
    {
        System.out.println(getVirtualMachineDI(171636));
    }
}
