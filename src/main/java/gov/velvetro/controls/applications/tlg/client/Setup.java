/*
 * Holds an edit-mode flag and the setup components, and gets those whose id starts with a header
 * plus a dot; for example, "Main" matches "Main.ok" but not "MainX.ok".
 */
package gov.velvetro.controls.applications.tlg.client;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class Setup
{
	public boolean isEditMode = false;
	
	/**
	 * The filter reads each component's id rather than its map key.
	 */
	public HashMap<String, ComponentBase> compMap = new HashMap<String, ComponentBase>(); // setup component list
	
	public ComponentBase[] getWidgits(String header)
	{
		return getWidgetList(header).toArray(new ComponentBase[0]);
	}
	
	public List<ComponentBase> getWidgetList(String header)
	{
		List<ComponentBase> list = new LinkedList<ComponentBase>();
		
		for (ComponentBase c : compMap.values())
		{
			if (c.id.startsWith(header + "."))
			{
				list.add(c);
			}
		}
		
		return list;
	}
}
