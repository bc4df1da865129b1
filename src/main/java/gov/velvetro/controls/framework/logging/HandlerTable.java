/*
 * Table model of the properties that belong to one selected handler, found by key prefix. When
 * that handler is named in "protected.logging.handlers", every key is read-only.
 */
package gov.velvetro.controls.framework.logging;

import gov.velvetro.controls.framework.dialogs.FilteredTable;

import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * <b>Handler properties data model</b>
 */

public class HandlerTable extends FilteredTable {
	private String handler = null;
	private ArrayList protectedHandlers 
	= new ArrayList();
	private boolean isHandlerProtected;
	
	public HandlerTable(Properties properties) {
		super(properties);
		
		String hands = properties.getProperty("protected.logging.handlers");
		
		if (hands != null) {
			// Protected names are separated by spaces or commas.
			StringTokenizer st = new StringTokenizer(hands, " ,", false);
			
			while (st.hasMoreTokens())
				protectedHandlers.add(st.nextToken());
		}
	}
	
	public void setHandler(String handler) {
		this.handler = handler;
		applyFilter();
		// The protection flag is recomputed on every selection and compared by exact name.
		isHandlerProtected = protectedHandlers.contains(this.handler);
	}

	public String getHandler() {
		return handler;
	}

	protected boolean isAccepted(String key) {
		// With no handler selected, no key is shown; otherwise any key beginning with the handler
		// name matches.
		return handler == null ? false : key.startsWith(handler);
	}
	
	protected boolean isKeyEditable(String key) {
		return !isHandlerProtected;
	}
	
	public boolean isHandlerProtected() {
		return isHandlerProtected;
	}
}
