/*
 * Parses one semicolon-separated device description into fields. Name, node, units, line type and
 * optional limit have getters; filterPts is parsed and stored only.
 */
package gov.velvetro.controls.applications.ComfortPlotApp;

public class Device 
{
	private String name = null;
	private String node = null;
	private String units = null;
	private int lineType = 1;
	private int filterPts = 0;
	private boolean hasLimit = false;
	private double limitValue = 0.0;

	Device (String data)
	{
		// Needs at least five fields. Fewer throws ArrayIndexOutOfBoundsException, and a
		// non-integer fourth or fifth field throws NumberFormatException.
		String[] dfields = data.split(";");			// Fields: xxx(t)>.Y;node;units;lineType;filterPts 
		String[] dnames = dfields[0].split(">");	// Split 1st field into: xxx(t) and .Y
		if (dnames.length > 1)
		{
			// Node name is in the dfields[1]
			name = dnames[0]+"["+dnames[1]+"]";
		}
		else
		{
			name = dnames[0];
		}
		node = dfields[1];
		units = dfields[2];
		lineType = Integer.parseInt(dfields[3]);
		filterPts = Integer.parseInt(dfields[4]);
		// A sixth field turns the limit on, and any fields after it are ignored.
		if (dfields.length > 5)
		{
			// Limit value exist
			hasLimit = true;
			limitValue = Double.parseDouble(dfields[5]);
		}
	}

	public int getType ()
	{
		return lineType;
	}

	public String getName ()
	{
		return name;
	}

	public String getNode ()
	{
		return node;
	}

	public String getUnits ()
	{
		return units;
	}

	public Boolean hasLimit ()
	{
		return hasLimit;
	}

	public double getLimit ()
	{
		return limitValue;
	}
}
