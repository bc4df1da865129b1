package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.controlfile.ControlFileEmpty;
import gov.velvetro.controls.applications.autotune.controlfile.ControlFileEmptyImpl;
import gov.velvetro.controls.applications.autotune.controlfile.ControlFileImpl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;

/**
 * Factory for constructing ControlFile objects.
 */

public class ControlFileFactory
{
	/**
	 * Static-only class.
	 */
	private ControlFileFactory()
	{
		assert false;
	}
	
	/**
	 * A cache that is never evicted: each id maps to one ControlFile for the life of the process,
	 * and its contents are never reloaded.
	 */
	private static final Instances instances = new Instances();

	/**
	 * Returns the cached ControlFile for the specified database id, creating
	 * it on first use.
	 * 
	 * @param servlet the <tt>Servlet</tt>
	 * @param id the control file database id, zero for an empty file
	 * @return the <code>Control File</code> object
	 */
	public static synchronized ControlFile getFile(final Servlet servlet, final int id)
			throws XmlRpcException, IOException, DeviceName.CannotParseException
	{
		// Synchronized, so concurrent callers for the same id cannot build two instances.
		if (instances.containsKey(id))
			return instances.get(id);

		final ControlFile result;
		// Id 0 builds an empty file without asking the servlet.
		if (id == 0)
			result =  new ControlFileEmptyImpl(servlet, new ControlFileEmpty());
		else
			result = new ControlFileImpl(servlet.getBeamName(), ((Map) servlet.getFile(id)).get("controlFile"));
		// Reached only if construction succeeded, so a failing id is retried on the next call.
		instances.put(id, result);
		
		return result;
	}
	
	/**
	 * Get The Control File for the active control file
	 * @param servlet the <tt>Servlet</tt>
	 * @return the <code>ControlFile</code>
	 */
	public static ControlFile getActive(final Servlet servlet) throws XmlRpcException, IOException, DeviceName.CannotParseException
	{
		//get the active file id
		final int activeFile = (Integer) ((Map) servlet.getActiveFile()).get("activeFile");
		
		// get the file
		return getFile(servlet, activeFile);
	}
	
	public static double[][] invertMatrix(final double[][] matrix)
	{
		return ControlFileImpl.invertMatrix(matrix);
	}
	
	private static class Instances
	{
		private final Map<Integer, ControlFile> map = new HashMap<Integer, ControlFile>();
		
		public boolean containsKey(final int key)
		{
			return map.containsKey(key);
		}
		public ControlFile get(final int key)
		{
			return map.get(key);
		}
		
		public void put(final int key, final ControlFile controlFile)
		{
			map.put(key, controlFile);
		}
	}
	
    public static void main(final String ... args)
    {
        // Defaults autotune.user to the operating-system user.
        if (System.getProperty("autotune.user") == null)
            System.setProperty("autotune.user", System.getProperty("user.name"));
        
		try
		{
			// args[0] is required; without it the index exception is caught and printed.
			final Servlet servlet = new Servlet(args[0]);
			System.out.println(getActive(servlet));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
    }
}
