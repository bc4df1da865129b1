/*
 * A dialog that compares a saved parameter file (A2 or A3) with the Qpm values. send opens or
 * reuses a SaveRestore window, writes which file is being compared, then runs compare for the
 * whole set, for the current circuit, and for each of the 24 checked circuits.
 */
package gov.velvetro.controls.applications.TevQpm;

class Compare extends ResetBox
{
	private static final long serialVersionUID = 1L;
	
	private SaveRestore parameters;
	boolean same;
	/**
	 * Not reset between sends, so after one valid choice a later send with no source selected
	 * still uses the earlier file.
	 */
	int fileNumber;
	
	public Compare(int q)
	{	super(q, "Compare Parameters");
	}
	
	public void send()
	{	
		if(parameters == null)		
  			parameters = new SaveRestore(false);
		else
    		parameters.setVisible(true);

		if (source1.isSelected())
		{	fileNumber =1;	parameters.addText(" Comparing File A2 PS " +
															"with Qpm \n");}
		if (source2.isSelected())
		{	fileNumber = 2;	parameters.addText(" Comparing File A3 PS " +
															"with Qpm \n");}
		// Any value other than 1 or 2 means no source was ever chosen, so only a message is
		// written.
		if(fileNumber !=1 && fileNumber != 2)	
			parameters.addText("\n You must choose a file \n");	
		else
		{	                                                                  
			if(tev.isSelected())                                              
			{	same = parameters.compare(fileNumber);}                       
			if(current.isSelected())
			{	same = parameters.compare(Qpm.tevQpm.
												getCircuit(), fileNumber);
 			}
			for(int i=0;i < 24; i++)
			{	if(checkBox[i].isSelected() )
				{	same = parameters.compare( i, fileNumber);}
			}
	        // The "Differences" heading is written only for the tev option, after the comparisons
	        // have run.
	        if(tev.isSelected()) {parameters.addText("Differences: \t" );} 
		  	parameters.repaint();
		}
	}
};
