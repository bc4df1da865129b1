/*
 * Provides an abstract Swing window for choosing among 24 house boxes named A1 to F4, with option
 * boxes and an action button whose click runs the subclass's send(), which reads the selection
 * fields directly. The (circuit, type) constructor builds a flow layout through init(false) and,
 * for four file types, adds source radio buttons. The type-only constructor builds a sector and
 * QPU grid for "Fire Heaters" and "Test Heaters" and otherwise calls init(true). Listeners keep
 * choices consistent: a house clears the group boxes, "current" clears the houses, and a sector
 * box toggles its four houses.
 */
package gov.velvetro.controls.applications.TevQpm;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public abstract  class ResetBox extends JFrame {

	JCheckBox current = new JCheckBox ("current QPM only");
	JCheckBox all =		new JCheckBox ("All HFUs");
	/**
	 * houseName and checkBox are parallel: checkBox[i] is labeled houseName[i], so indices group
	 * by fours into sectors, e.g. 8 to 11 are C1 to C4, and subclasses use the same index when
	 * acting on a house.
	 */
	String [] houseName = {"A1","A2","A3","A4","B1","B2","B3","B4","C1","C2","C3","C4","D1","D2","D3","D4",
	                       "E1","E2","E3","E4","F1","F2","F3","F4"};
	/**
	 * Elements stay null until a constructor fills them from houseName; every constructor path
	 * does so before any layout or listener touches them.
	 */
	JCheckBox [] checkBox = new JCheckBox[24];
        JCheckBox aSector = new JCheckBox ("A Sector");
        JCheckBox bSector = new JCheckBox ("B Sector");
        JCheckBox cSector = new JCheckBox ("C Sector");
        JCheckBox dSector = new JCheckBox ("D Sector");
        JCheckBox eSector = new JCheckBox ("E Sector");
        JCheckBox fSector = new JCheckBox ("F Sector");
        /**
         * Filled with boxes labeled QPU0 to QPU4 only in the "Fire Heaters"/"Test Heaters" branch;
         * on other paths the elements stay null, and the code that reaches them, setSector(6, ...)
         * and setAll, is wired only in that branch.
         */
        JCheckBox [] qpu  = new JCheckBox[5];
        JCheckBox allQpus =  new JCheckBox ("All QPUs");
	JCheckBox tev =		new JCheckBox ("All Tev");
	JButton test = 		new JButton("FIRE");
	JLabel spacer = 	new JLabel ("    ");
	JLabel spacer2 = 	new JLabel ("    ");
	JRadioButton source1 = 	new JRadioButton ("A2 PS File");
	JRadioButton source2 = 	new JRadioButton ("A3 PS File");
        JRadioButton source3 =  new JRadioButton ("TCPs");
        JRadioButton source4 =  new JRadioButton ("Space-Time_Comps");
	/**
	 * Both constructors set its label to the type string, and init adds it to the pane and binds
	 * it to send().
	 */
	JButton reset = 	new JButton();
	SaveRestore file;
	int selectedHouse;
	int selectedCircuit;
	String resetType;

   /**
    * Builds the flow window through init(false), which adds the tev box rather than all; the size
    * set here is replaced when the file-type branch adds radio buttons.
    */
   public ResetBox (int circuit, String type) {
      for (int i = 0; i < 24; i++ )
         checkBox[i] = new JCheckBox (houseName[i]);
      reset.setText (type);
      setDefaultCloseOperation (JFrame.HIDE_ON_CLOSE);
      selectedCircuit = circuit;
      setTitle (type);
      resetType = type;
      init (false);
      setSize(220,300);
      // The four file types get the A2 and A3 source buttons, and "List Parameters" also swaps tev
      // for the TCPs and Space-Time_Comps buttons. The sources share no ButtonGroup, so their
      // exclusivity comes only from the listeners below, each clearing whichever other sources are
      // selected when one is clicked.
      if ( resetType.equals("List Parameters") || resetType.equals("Save File") 
                    || resetType.equals("Compare Parameters") || resetType.equals("Restore File") ) {
         getContentPane().remove(all);
         getContentPane().add (source1);
         getContentPane().add (source2);
         setSize(220,330);
         if ( resetType.equals("List Parameters") ) {
            getContentPane().remove(tev);
            getContentPane().add (source3);
            getContentPane().add (source4);
            setSize(200,330);
         }
      // if the Tevatron button is selected, clear the house and current selections;
      // the source buttons behave as a mutually exclusive group
         tev.addActionListener(new ActionListener () {
	     public void actionPerformed (ActionEvent evt) {
	        clearAll (); 
  	     }});
    
         source1.addActionListener(new ActionListener () {
	     public void actionPerformed (ActionEvent evt) {
	        if ( (source2.isSelected () == true) )
	           clearSource2 ();
                if ( (source3.isSelected () == true) )
                   clearSource3 ();
                if ( (source4.isSelected () == true) )
                   clearSource4 ();
  	     }});
         source2.addActionListener(new ActionListener () {
	     public void actionPerformed (ActionEvent evt) {
	        if ( (source1.isSelected () == true) )
	           clearSource1 ();
                if ( (source3.isSelected () == true) )
                   clearSource3 ();
                if ( (source4.isSelected () == true) )
                   clearSource4 ();
  	     }});
         source4.addActionListener(new ActionListener () {
	     public void actionPerformed (ActionEvent evt) {
	        if ( (source1.isSelected () == true) )
	           clearSource1 ();
	        if ( (source2.isSelected () == true) )
	           clearSource2 ();
                if ( (source3.isSelected () == true) )
                   clearSource3 ();
  	     }});
         source3.addActionListener(new ActionListener () {
	     public void actionPerformed (ActionEvent evt) {
	        if ( (source1.isSelected () == true) )
	           clearSource1 ();
	        if ( (source2.isSelected () == true) )
	           clearSource2 ();
                if ( (source4.isSelected () == true) )
                   clearSource4 ();
  	     }});
     }
    
      // setVisible comes last, so the window first shows with its final components and size.
      setVisible (true);
     
  }
   
   
   	
		/**
		 * Builds the selection box by type; "Fire Heaters" and "Test Heaters" get a
		 * grid of houses, sectors and QPUs, all other types the plain house list.
		 */
		
	public ResetBox(String type){

                // Type matching ignores case here, unlike the exact equals checks in the other
                // constructor.
                if ( type.equalsIgnoreCase("Fire Heaters") || type.equalsIgnoreCase("Test Heaters") ) { 
                    for (int i = 0; i < 24; i++ )
                      checkBox[i] = new JCheckBox (houseName[i]);
                    for (int j = 0; j < 5; j++ )
                      qpu[j] = new JCheckBox ("QPU"+j);
                    // Eight rows of five: six rows of four houses plus their sector box fill 30
                    // cells, the five QPU boxes make row seven, and allQpus, spacer, all and test
                    // fill four of row eight's cells, 39 components in all; GridLayout fills row
                    // by row, so the add order sets the grid.
                    getContentPane().setLayout(new GridLayout (8, 5));
                    for (int i = 0; i < 4; i++ )
                        getContentPane().add (checkBox[i]);
                    getContentPane().add (aSector);
                    for (int i = 4; i < 8; i++ )
                        getContentPane().add (checkBox[i]);
                    getContentPane().add (bSector);
                    for (int i = 8; i < 12; i++ )
                        getContentPane().add (checkBox[i]);
                    getContentPane().add (cSector);
                    for (int i = 12; i < 16; i++ )
                        getContentPane().add (checkBox[i]);
                    getContentPane().add (dSector); 
                    for (int i = 16; i < 20; i++ )
                        getContentPane().add (checkBox[i]); 
                    getContentPane().add (eSector);
                    for (int i = 20; i < 24; i++ )
                        getContentPane().add (checkBox[i]); 
                    getContentPane().add (fSector);
                    for (int j = 0; j < 5; j++ )
                        getContentPane().add (qpu[j]); 
                    getContentPane().add (allQpus);
                    getContentPane().add (spacer); 
                    getContentPane().add (all); 
                    getContentPane().add (test);
                    setSize (new Dimension (420, 400));
        // if the all button is checked, select all houses and QPUs
        // when deselected, simply clear any selections
                 all.addActionListener(new ActionListener () {
	            public void actionPerformed (ActionEvent evt) {
	               if ( (all.isSelected () == true) )
		          setAll ();
                       else if	( (all.isSelected () == false) )
		          { clearAll (); setSector (6, false); allQpus.setSelected (false); }
  	            }});
                 // The FIRE button is this layout's action button; reset is not added on this
                 // path, so send() runs only from here.
                 test.addActionListener(new ActionListener () {
	            public void actionPerformed (ActionEvent evt) {
	               send();
                      }});
                // Each sector box passes its index, A to F as 0 to 5, to setSector; checking or
                // unchecking sets all four of its houses to that state, overwriting any individual
                // picks.
                aSector.addActionListener(new ActionListener () {
	            public void actionPerformed (ActionEvent evt) {
	               if ( (aSector.isSelected () == true) )
		          setSector (0, true);
                       else if  ( (aSector.isSelected () == false) )
		          setSector (0, false);
  	           }});
                bSector.addActionListener(new ActionListener () {
	            public void actionPerformed (ActionEvent evt) {
	               if ( (bSector.isSelected () == true) )
		          setSector (1, true);
                       else if  ( (bSector.isSelected () == false) )
		          setSector (1, false);
  	           }});
                cSector.addActionListener(new ActionListener () {
	            public void actionPerformed (ActionEvent evt) {
	               if ( (cSector.isSelected () == true) )
		          setSector (2, true);
                       else if  ( (cSector.isSelected () == false) )
		          setSector (2, false);
  	           }});
                dSector.addActionListener(new ActionListener () {
	            public void actionPerformed (ActionEvent evt) {
	               if ( (dSector.isSelected () == true) )
		          setSector (3, true);
                       else if  ( (dSector.isSelected () == false) )
		          setSector (3, false);
  	           }});
                eSector.addActionListener(new ActionListener () {
	            public void actionPerformed (ActionEvent evt) {
	               if ( (eSector.isSelected () == true) )
		          setSector (4, true);
                       else if  ( (eSector.isSelected () == false) )
		          setSector (4, false);
  	           }});
                fSector.addActionListener(new ActionListener () {
	            public void actionPerformed (ActionEvent evt) {
	               if ( (fSector.isSelected () == true) )
		          setSector (5, true);
                       else if  ( (fSector.isSelected () == false) )
		          setSector (5, false);
  	           }});
               // allQpus uses index 6, which setSector maps to the five QPU boxes rather than to
               // houses.
               allQpus.addActionListener(new ActionListener () {
	           public void actionPerformed (ActionEvent evt) {
	              if ( (allQpus.isSelected () == true) )
		         setSector (6, true);
                      else if  ( (allQpus.isSelected () == false) )
		         setSector (6, false);
  	          }});


             }
       else {  // all others
                  // Other types take the flow layout with the all box, since init(true) adds all
                  // instead of tev.
                  for (int i = 0; i < 24; i++ )
                      checkBox[i] = new JCheckBox (houseName[i]);
                  init (true);
             }
       reset.setText (type);
       setTitle (type);
       resetType = type;
       setDefaultCloseOperation (JFrame.HIDE_ON_CLOSE);
       setVisible (true);

       }

       // sectors 0-5 are the house groups A-F, 6 is the QPU group
       private void setSector (int sector, boolean check) {
         // Sector s covers checkBox[4s] to checkBox[4s+3]: sector 3 sets indices 12 to 15, D1 to
         // D4. An index outside 0 to 6 matches no case and changes nothing.
         switch (sector) {
             case 0: for (int i = 0; i < 4; i++ )
                          checkBox[i].setSelected (check);
               break;
             case 1: for (int i = 4; i < 8; i++ )
                          checkBox[i].setSelected (check);
               break;
             case 2: for (int i = 8; i < 12; i++ )
                          checkBox[i].setSelected (check);
               break;
             case 3: for (int i = 12; i < 16; i++ )
                          checkBox[i].setSelected (check);
               break;
             case 4: for (int i = 16; i < 20; i++ )
                          checkBox[i].setSelected (check);
               break;
             case 5: for (int i = 20; i < 24; i++ )
                          checkBox[i].setSelected (check);
               break;
             case 6: for (int j = 0; j < 5; j++)
                          qpu[j].setSelected (check);
               break;
	     }
       }
         
	/**
	 * The boolean picks which group box joins the pane: true adds all, false adds tev; the
	 * listeners registered here are added on every call.
	 */
	public void init(boolean isStatus){
        // flow layout with the current box, the all or tev box, the house boxes and the action button
	    getContentPane().setLayout(new FlowLayout());
	    reset.addActionListener(new ActionListener () {
	       public void actionPerformed (ActionEvent evt) {
	          send();
  	       }});
      // the all button clears the house and current selections
      all.addActionListener(new ActionListener () {
	   public void actionPerformed (ActionEvent evt) {
	          clearAll ();
  	   }});
   // if the current button is checked, deselect all other checkboxes
      current.addActionListener(new ActionListener () {
	 public void actionPerformed (ActionEvent evt) {
	    clearOthers ();
	  }});
      // Every house box gets clearGroup, so ticking one house unticks all, tev and current,
      // keeping an explicit house list from mixing with a group choice.
      for (int i = 0; i < 24; i++ ){
          checkBox[i].addActionListener(new ActionListener () {
	        public void actionPerformed (ActionEvent evt) {
	          clearGroup ();
   	       }});}
      // Add order sets the flow order: current first, then the group box, the 24 houses from A1 to
      // F4, and the action button last.
      getContentPane().add (current);
      if ( isStatus )
         getContentPane().add(all);
      else
         getContentPane().add(tev);
      for (int i = 0; i < 24; i++ )
          getContentPane().add (checkBox[i]);
      getContentPane().add (reset);
    }	
 		// if the current button is selected, deselect all others
 	public void clearOthers ()
 	{
 		for (int i = 0; i < 24; i++ )
 		   checkBox[i].setSelected(false);
 		tev.setSelected(false);
 		all.setSelected (false);
 	}
 		// if any of the check boxes are selected, deselect all / tevatron / current
	public void clearGroup ()
	{
		all.setSelected(false);
     		tev.setSelected(false);
		current.setSelected(false);
	}
 		// select all house checkboxes and all QPUs
 	public void setAll ()
 	{
           for (int i = 0; i < 24; i++ )
               checkBox[i].setSelected(true);
           allQpus.setSelected (true);
           for (int j = 0; j < 5; j++)
               qpu[j].setSelected (true);
 	}

		// deselect all house checkboxes and the current button
	public void clearAll ()
   	{
	   for (int i = 0; i < 24; i++ )
               checkBox[i].setSelected(false);
           current.setSelected (false);
        }
  public void clearHouse ()
  {
	  // Differs from clearAll by also unticking all.
	  current.setSelected (false);
	  all.setSelected (false);
	for (int i = 0; i < 24; i++ )
	   checkBox[i].setSelected (false);
 	}

	/**
	 * Abstract void, extending class must decide what action to take when the Reset button is pressed
	 */
	public abstract void send();


 //  Returns 1 if the first source is selected, 2 if the second one is, otherwise 0.
 
 	public int getFile () 
 	{ 		
 		// source1 is tested first, so if both were selected the result is 1; source3 and source4
 		// are not reported, giving 0 when only they are selected.
 		if(source1.isSelected())
 			return 1;
 		if(source2.isSelected())
 			return 2;
 	return 0;		// neither is selected
 	}

  
  public void clearSource1 ()
  {
    source1.setSelected (false);
  }

  public void clearSource2 ()
  {
    source2.setSelected (false);
  }

  public void clearSource3 ()
  {
    source3.setSelected (false);
  }

  public void clearSource4 ()
  {
    source4.setSelected (false);
  }


 }
