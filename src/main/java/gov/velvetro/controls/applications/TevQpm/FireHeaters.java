/*
 * Fires heaters from the dialog's choices: all of them, or for each checked circuit either every
 * unit or only the selected units of the five. If the dialog was built with testing true, it then
 * reads the test results.
 */
package gov.velvetro.controls.applications.TevQpm;

class FireHeaters extends ResetBox
{
	private static final long serialVersionUID = 1L;
	
	boolean showDischargeTimes;
	
	public FireHeaters(boolean testing)
	{	
		super("Fire Heaters");
		showDischargeTimes = testing;
	}
	
	public void send()
	{	
		if(all.isSelected())
			Qpm.tevQpm.fireHFU();
		else
		{	for(int i=0;i < 24; i++)
			{	
 				// With allQpus selected, a checked circuit fires as a whole, and its per-unit
 				// boxes are ignored.
 				if(checkBox[i].isSelected() && allQpus.isSelected())
   					Qpm.tevQpm.fireHFU( i );
				else if( checkBox[i].isSelected())
				{	for(int j=0;j < 5; j++)
					{	if(qpu[j].isSelected())         					
							Qpm.tevQpm.fireHFU( i, j );
					}
				}
			}
		}
		if(showDischargeTimes)
			Qpm.hfuTest.readHFUTest();
	}
};
