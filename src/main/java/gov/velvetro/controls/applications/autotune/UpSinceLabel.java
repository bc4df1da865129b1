/*
 * Label that shows the servlet's start time from each update, formatted with a pattern taken from
 * the autotune.dateFormat system property.
 */
package gov.velvetro.controls.applications.autotune;

import java.text.Format;
import java.text.SimpleDateFormat;

public class UpSinceLabel extends UpdatingLabel
{
	static final long serialVersionUID = 535264047686859387L;
	
	private static final Format dateFormat;
	
	static
	{
		// The property must be set before this class loads: SimpleDateFormat throws
		// NullPointerException on a null pattern, which fails class initialization.
		dateFormat = new SimpleDateFormat(
			System.getProperty("autotune.dateFormat"));
	}
	
	public UpSinceLabel(Servlet servlet)
	{
		super(servlet);
		
		this.setHorizontalAlignment(RIGHT);
		this.setToolTipText("Time the tomcat servlet was started");
	}
	
	protected void update(MessageServletEvent se)
	{
		this.setText("Servlet Up Since: " + 
			dateFormat.format(se.getUpSince()));
	}
}
