/*
 * A DataSource built with code 2 whose string form is the fixed label "DPMSource ".
 */
package gov.velvetro.controls.daq.datasource;

import java.io.Serializable;

public class DPMSource extends DataSource implements Serializable
{
  private static final long serialVersionUID = 1L;

 	public DPMSource()
 	{
 		super(2);
 	}
	
	public String toString()
	{
		return "DPMSource ";
	}
}
