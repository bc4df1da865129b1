/*
 * Saves QPM parameters through a new SaveRestore each time send runs, picking the QPMs from the
 * inherited check boxes: both houses, the current QPM's house, the current QPM alone, or single
 * boxes. Each check is acted on separately, so overlapping checks save the same QPM more than
 * once.
 */
package gov.velvetro.controls.applications.lbqpm;

/**
 * Saves the parameters of the checked QPMs to a file.
 */
class FileSaver extends ResetBox{  
    private static final long serialVersionUID = 1L;
    SaveRestore save;

    public FileSaver(int house, int circuit){
        super(house, circuit, "Save File");
    }

    @Override
	public void send(){
        save = new SaveRestore(true);
        if(all.isSelected()){
		    save.saveParams(0);//Store B0 house QPMs
		    save.addText( " BA, BB, BC and BD ");
		    save.saveParams(1);//Store D0 house QPMs
		    save.addText("\n DA, DB, DC and DD ");
        }
        if(thisHouse.isSelected()){
		    save.saveParams( Qpm.lowbetaQpm.getHouse() );
		    if( Qpm.lowbetaQpm.getHouse() == 0 ) save.addText( " BA, BB, BC, and BD " );
		    if( Qpm.lowbetaQpm.getHouse() == 1 ) save.addText( " DA, DB, DC and DD " );
        }
        if(current.isSelected()){
		    save.saveParams( Qpm.lowbetaQpm.getHouse(), Qpm.lowbetaQpm.getCircuit());
        }
        for(int i=0; i < box.length; i++){
		    if(box[i].isSelected()){
			   // Boxes run four to a house, so box 5 gives house 1, circuit 1.
			   save.saveParams( i/4, i%4 );
			   save.addText( " " + boxNames[i] + " " );
		    }
        }
    }
}
