package gov.velvetro.controls.applications.TevQpm;

	/**
	 * This file, "RestoreFile" has actionListeners that read from a saved file,
	 * and restore all saved information into the selected qpm(s)
	 */	
class RestoreFile extends ResetBox	{
	private static final long serialVersionUID = 1L;
	SaveRestore restore;

	/**
	 * Opens the restore selection box for the given circuit.
	 */
	 	 
	public RestoreFile(int q)
	{
	    super (q, "Restore File");
	    // This overrides the 220 by 330 size the base constructor sets for this type.
	    super.setSize(220,300);
	    validate ();
	}
	
	/**
	 * The actionListener "send" restores the selected houses from the selected PS file.
	 */
	public void send(){
		// One SaveRestore is made on the first press and kept for later ones.
		if (restore == null)
			restore = new SaveRestore ("Restoring ");
			else
			restore.validate();
		// The Tevatron, current and per-house blocks run independently, so a house chosen more
		// than one way is restored once per block.
		if (tev.isSelected()){
		        if(source1.isSelected()){
		          for (int i = 0; i < 24; i++ ){
			    System.out.println("restoring house = "+TevQpm.circuitNames[i]);
			    // The second argument picks the source: 1 is the A2 PS file and 2 the A3, matching
			    // getFile().
			    restore.restore( i , 1); }
		          restore.addText(" All Houses from A2 PS file");
			  }
		        if(source2.isSelected()){
	                  for (int i = 0; i < 24; i++ )		// All houses
			    restore.restore ( i, 2 );
			  restore.addText(" All Houses from A3 PS file");
			  }
			}
		if (current.isSelected()){
			System.out.println ("restoring current house ");
		        if(source1.isSelected()){
			  restore.restore(Qpm.tevQpm.getHouse (), 1);
			  restore.addText(" house = "+houseName[Qpm.tevQpm.getHouse ()]+" from A2 PS file");
			  }
			if(source2.isSelected()){
			  restore.restore(Qpm.tevQpm.getHouse (), 2);
			  restore.addText(houseName[Qpm.tevQpm.getHouse ()]+" from A3 PS file");
			  }
			}
		if(source1.isSelected()){                                                  // individually selected houses
		  for (int i = 0; i < 24; i++ ){
                    if ( ( checkBox[i].isSelected() == true )) {
		        restore.restore( i, 1);
   		        restore.addText(houseName[i]+" from A2 PS file");
		        }
		      }
		     }
		if(source2.isSelected()){
		  for (int i = 0; i < 24; i++ ){
                    if ( ( checkBox[i].isSelected() == true )) {
		        restore.restore( i, 2);
   		        restore.addText(houseName[i]+" from A3 PS file");
		        }
		      }
		     }
	    }
	 }
