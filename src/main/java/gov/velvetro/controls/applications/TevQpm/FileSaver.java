/*
 * Saves parameters for the chosen circuits into the file number returned by getFile, and lists
 * each circuit name in a SaveRestore window. The all, current and per-circuit checks are
 * independent, so one circuit can be saved more than once.
 */
package gov.velvetro.controls.applications.TevQpm;

class FileSaver extends ResetBox
{
	private static final long serialVersionUID = 1L;
	
	SaveRestore save;
	int fileNumber;
	
	public FileSaver(int circuit)
	{	
		super(circuit, "Save File");
		// Resizes after the base dialog has been built, then revalidates so the layout uses the
		// new size.
		super.setSize(220, 300);
		this.validate();
	}
	
	public void send()
	{	 	
		if(save == null)
			save = new SaveRestore(true);
		else
			save.validate();
		fileNumber =super.getFile();
	
		if(all.isSelected())
		{	for(int i=0;i < 24; i++)
			{	save.saveParams(i, fileNumber);
				save.addText(" " + TevQpm.circuitNames[i]);
			}
		}
		if(current.isSelected())
		{	save.saveParams(Qpm.tevQpm.getHouse(), fileNumber);                  
			save.addText(TevQpm.circuitNames[Qpm.tevQpm.getHouse()]);
	    }
		for(int i=0;i < 24; i++)
		{	if(checkBox[i].isSelected() )
			{	save.saveParams(i, fileNumber);
				save.addText(" " + TevQpm.circuitNames[i] );
			}
		}
	}
};
