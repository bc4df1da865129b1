/*
 * Table model of the ".level" keys that belong to none of the given handlers, with two
 * framework-wide keys kept read-only.
 */
package gov.velvetro.controls.framework.logging;

import gov.velvetro.controls.framework.dialogs.FilteredTable;

import java.util.ArrayList;
import java.util.Properties;

/**
 * <b>Logging levels table data model</b>
 * 
 * Filters out other properties
 */

public class LevelTable extends FilteredTable {
	ArrayList handlers = null;
	
	public LevelTable(Properties properties) {
		super(properties);
	}
	
	public void setHandlers(ArrayList handlers) {
		this.handlers = handlers;
		// Refilters right away so the table reflects the new handler list.
		applyFilter();
	}

	public ArrayList getHandlers() {
		return handlers;
	}

	protected boolean isAccepted(String key) {
		// With handlers ["A"], "A.level" is rejected and "x.level" accepted; a null list accepts
		// every ".level" key.
		if (!key.endsWith(".level"))
			return false;
		
		if (handlers != null)
		{
			for (int i = 0; i < handlers.size(); i++) {
				if (key.startsWith((String)handlers.get(i)))
					return false;
			}
		}

		return true;
	}
	
	protected boolean isKeyEditable(String key) {
		// The root level ".level" and the framework package level cannot be edited.
		return !key.equals(".level") 
		&& !key.equals("gov.velvetro.controls.framework.level");
	}
}
