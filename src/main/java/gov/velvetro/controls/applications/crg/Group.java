package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.applications.tevmtn.JFloatField;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.UserInterface.PackedGridLayout.PackedGridLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
   Abstract Base Class describing a 'group' object
   <p> A group has an ID, database file number and a name.
*/
public abstract class Group implements CrgConstants{

    /**
     * Column order here is the order readers of this select list must use. nFields must stay equal
     * to the number of columns listed, which is currently four.
     */
    public static final String selectString="CRG_FILE_NUMBER, CRG_GROUP_ID, CRG_GROUP_NAME, CRG_CH_CALC_SAVED";
    public static final int nFields=4;
    public static boolean debug=true;

    /** File number containing this group */
    protected int fileNumber;
    
    /** unique integer identifier of this group.*/
    protected int id;
    
    /** name of this group.*/
    protected String name;

    /** Number of charge calculation input parameters */
    protected int NUM_CH_CALC_PARAMS=0;

    /** List of parameters used by charge calculation for this group. */
    protected ArrayList<Double> chCalcList =new ArrayList<Double>(NUM_CH_CALC_PARAMS);

    /** 1 if Ch Calc parms have been saved in the db, otherwise 0. */
    protected int chCalcSaved;
    
    /** true if this object has a F(t)-->g(I) copy element*/
    protected boolean hasCopyFtoG=false;

    /**
     * Resolved from fileNumber in the constructor. readDb, calcGroup and listRampsInGroup use it
     * to reach ramps, so it must be set before any of them run.
     */
    private File parentFile;
    
    /** Number of ramps in this group */
    protected int numRamps;
    
    /** List of ramp ids for this group  */
    protected ArrayList<Integer> rampIdList =new ArrayList<Integer>();

    /** Hashtable of physics objects for this group keyed by id number. */
    protected Hashtable<Integer,Physics> physicsTable=new Hashtable<Integer,Physics>();
    
    /** List of physics objects */
    protected ArrayList <Physics>physicsList=new ArrayList<Physics>();

    /** Hashtable of output card objects for this group, keyed by name. */
    protected Hashtable<String,Card> cardTable=new Hashtable<String,Card>();
    
    /** List of output card objects for this group. */
    protected ArrayList <Card>cardList=new ArrayList<Card>();

    /**
     * Static, so it is shared by every group. It holds the last SQLException from any group's
     * database read and is never cleared when a later read succeeds.
     */
    protected static Exception collectionException;
    protected CalcParamPanel calcParamP;
    protected CalculatePanel calculateP;

    /**
       Use factory method createGroup to get a group object.
    */
    public Group(){}

    /**
     * Fields and parentFile are assigned before initGroup, so an override can use them. initGroup
     * runs inside this superclass constructor, before the subclass's own field initializers. Any
     * subclass field with an initializer is reset after initGroup returns.
     */
    public Group(int fileNumber, int id,String name){
	if (debug) Util.pln("Instantiating Group "+name);
	this.fileNumber=fileNumber;
	this.id=id;
	this.name=name;
	parentFile=File.getFile(fileNumber);
	Util.pln("\n");
	initGroup();
    }
    
    /** Can override this method in subclass.*/    
    protected void initGroup(){}

    /**
       Factory method to get the correct group object. 
       @param fileNumber File number
       @param id Group id
       @param name Group name	
       @return group object as requested 
    */
    protected static Group createGroup(int fileNumber, int id, String name){
	// The id alone picks the subclass. Ids with no case (for example 11 or 27) return null after
	// logging, so callers must check for null.
	Group g;
 	switch(id){
	    case 3: g=new Tune(fileNumber,id,name);	break;

	    case 4: g=new Chrom(fileNumber,id,name);	break;

	    case 5: g=new Skew(fileNumber,id,name);	break;

	    case 6: g=new B0LowBeta(fileNumber,id,name); break;

	    case 7: g=new D0LowBeta(fileNumber,id,name);	break;

	    case 8: g=new HorzSeps(fileNumber,id,name); break;

	    case 9: g=new VertSeps(fileNumber,id,name); break;

	    case 10: g=new Feeddown(fileNumber,id,name);	break;

	    case 12: g=new Polarity(fileNumber,id,name); break;

	    case 13: g=new Inject(fileNumber,id,name); break;

	    case 14: g=new Abort(fileNumber,id,name); break;

	    case 15: g=new B0HorzDfg(fileNumber,id,name); break;

	    case 16: g=new B0VertDfg(fileNumber,id,name); break;

	    case 17: g=new D0HorzDfg(fileNumber,id,name); break;

	    case 18: g=new D0VertDfg(fileNumber,id,name); break;

	    case 19: g=new Extract(fileNumber,id,name); break;

	    case 20: g=new F0HorzDfg(fileNumber,id,name); break;

	    case 21: g=new F0VertDfg(fileNumber,id,name); break;

	    case 22: g=new ArcHorzDfg(fileNumber,id,name); break;

	    case 23: g=new ArcVertDfg(fileNumber,id,name); break;

	    case 24: g=new Lbcon(fileNumber,id,name); break;

	    case 25: g=new A0HorzDfg(fileNumber,id,name); break;

	    case 26: g=new A0VertDfg(fileNumber,id,name); break;

	    case 30: g=new C0Shunt(fileNumber,id,name); break;

	    default: g=null; 
		Util.pln("Invalid Group id = "+id);
	}
	return g;
    }


    protected void readCalcDb(){
	if (debug) Util.pln("In Group.readCalcDb()...NUM_CH_CALC_PARAMS = "+getNumCalcParams());
	// Groups with no calc parameters never touch the database. chCalcList and chCalcSaved then
	// keep their defaults.
	if (getNumCalcParams() == 0) return;
	if (chCalcList == null) return;
	if (debug) Util.pln("Fetching Ch Calc constants from db");
	String query = "SELECT crg_value FROM appdb.appuser.crg_ch_calc"+
	    " WHERE crg_file_number = "+fileNumber+
	    " AND crg_group_id = "+id+
	    " ORDER BY crg_parm_id";
	try {
	    // Rows are appended in crg_parm_id order, so list index i holds the i-th parameter. The
	    // list is emptied first, so it holds only this read.
	    CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
	    chCalcList.clear();
	    while (rset.next()) chCalcList.add(new Double(rset.getDouble(1)));
	    rset.close();
	} catch (SQLException ex) {
	    collectionException=ex;
	    Util.pln("In Group.readDb(), error reading ch_calc"+
		     " data from db for group = "+id+"\n"+ex);
	    Util.pln("query = "+query);
	}
	query= "SELECT crg_ch_calc_saved FROM appdb.appuser.crg_group"+
	    " WHERE crg_file_number = "+fileNumber+
	    " AND crg_group_id = "+id;
	// Runs even if the first query failed. Each query's failure is logged and stored separately.
	try {
	    CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
	    while (rset.next()) chCalcSaved=rset.getInt(1);
	    rset.close();
	} catch (SQLException ex) {
	    collectionException=ex;
	    Util.pln("In Group.readDb(), error reading ch_calc"+
		     " data from db for group = "+id+"\n"+ex);
	    Util.pln("query = "+query);
	}
    }

    /**
     * The order matters. The ramp ids must be read before physics ramp data and card output data
     * are created, because both are built from rampIdList. If the query fails, they are still
     * created, but from an empty or partial list.
     */
    protected void readDb(){
	Util.pln("Reading Database for Group " + name);
	String query="SELECT crg_ramp_id "+
	    "FROM appdb.appuser.crg_group_ramp"+
	    " WHERE crg_file_number = "+parentFile.getFileNumber()+
	    " AND crg_group_id = "+id +
	    " ORDER BY crg_ramp_id";
	try {
	    CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
	    // Taken from the result set size, so it equals the number of rows even if adding some of
	    // them fails.
	    numRamps=rset.size();
	    while (rset.next()) {
		rampIdList.add(new Integer(rset.getInt(1)));
	    }
	    rset.close();
	} catch (SQLException ex) {
	    collectionException=ex;
	    Util.pln("In Group.readDb(), error reading ramp id list from db for ramp = "
		     +id+"\n"+ex);
	    Util.pln("query = "+query);
	}
	/*
	  Tell physics objects to instantiate PhysicsRampData objects now
	  that we have list of the ramps.
	*/
	Iterator<Physics> j=physicsList.iterator();
	while (j.hasNext()) {
	    Physics p=j.next();
	    p.createRampData(parentFile,rampIdList);
	}
	Util.pln("Here is where I instantiate the cards' output data...");
	/*
	  Tell card objects to instantiate their output data now
	  that we have list of the ramps.
	*/
	Iterator<Card> j1=cardList.iterator();
	while (j1.hasNext()) {
	    Card c=j1.next();
	    c.createOutputData();
	}

	/* Read charge calculation constants */
	readCalcDb();
    }



    
    /**
       Insert a CRG Ramp data value into the appropriate Physics group.
       @param s CRG function data for 1 physics value in a sequence
    */
    public void fillData(SQLphysics s) {
	// Data for a parameter id with no Physics object in this group is logged and dropped.
	Physics p=physicsTable.get(new Integer(s.paramId));
	if (p == null){
	    Util.pln("Group "+name+
		     " has no object for physics "+"param = "+s.paramId+
		     ", ramp = "+s.rampId);
	}else{
	    p.fillData(s);
	}
    }
    
    /**
     * Offsets chain across the ramps of the current sequence, per physics. For a plain ramp, every
     * slot shows input + offset. The offset then grows by the last slot only when hasCopyFtoG is
     * true. Example with the copy flag: ramp A's last slot is 2.0 and ramp B's slot holds 1.0, so
     * B shows 3.0. Without the flag, B shows 1.0.
     */
    public void buildOffsets(){
	/*
	  Iterate over physics elements, in order of
	  appearance of ramps in current sequence, and
	  build up display data by adding the previous offset
	  to each slot's data, 
	  and adding this physics' final value to the sum 
	  to get the new offset value.
	*/
	Iterator<Physics> j=physicsList.iterator();
	while (j.hasNext()) {
	    Physics p=j.next();
	    Util.pln("Physics id = "+p.getName());
	    // Reset for each physics, so offsets never carry from one physics to another.
	    double totalOffset=0;
	    Iterator<Integer> k=CRG.getCurrentSequence().getRampIdList().iterator();
	    while (k.hasNext()) {
		Ramp r=CRG.getCurrentFile().getRamp(k.next());
		PhysicsRampData prd=p.getRampData(r.getId());
		// Stops at the first ramp in the sequence with no data for this physics. Later ramps keep
		// their previous display data.
		if (prd == null){
		    break;
		}
		// Type 1 is the cap-dep case. Only the injection slot is shifted by the offset; other
		// slots show raw input.
		if ( r.getType() == 1){
		    /* Special case for Capdep ramps
		       Display data in injection slot = injection data +
		       sum of previous cap-dep final slot data.
		    */
		    int injSlot=r.getInjSlot();
		    prd.setOffset(totalOffset);

		    int lastSlot=r.getCapdepSlot();
		    for (int slot=0;slot<r.getNumSlots(); slot++){
			if (slot == injSlot){
			    prd.setDisplayData(slot,prd.getInputData(injSlot)+
					       totalOffset);
			}else{
			    prd.setDisplayData(slot,
					       prd.getInputData(slot));
			}
		    }
		    // For cap-dep ramps the offset grows by the cap-dep slot, whatever hasCopyFtoG says.
		    totalOffset+=prd.getInputData(lastSlot);

		}else{
		    prd.setOffset(totalOffset);
		    // offset all slots
		    for (int slot=0; slot<r.getNumSlots(); slot++){
			prd.setDisplayData(slot,prd.getInputData(slot) +
					   totalOffset);
		    }
		    // offset = previous + this final slot
		    if (hasCopyFtoG()) {
			totalOffset += 
			    prd.getInputData(r.getNumSlots()-1);
		    }
		    
		}

	    }
	}
    }
	/**
	   Print data for this Group
	*/
	public String toString(){
	    String reply="";
	    reply+="\n File Number = "+fileNumber;
	    reply+="\n Group Id = "+id;
	    reply+="\n Group Name = "+name;
	    reply+="\n Ch Calc Saved = "+chCalcSaved;
	    reply+="\n # ramps = "+numRamps;
	    return reply;
	}
	    


	/**
	   Return group's unique integer id .
	   @return int Group Id
	*/
	public int getId(){
	    return id;
	}

	/**
	   Return group's name.
	   @return name
	*/
	public String getName(){
	    return name;
	}
	
	/**
	   Return the File containing this Group.
	   @return the File object holding this group
	*/
	public gov.velvetro.controls.applications.crg.File getFile(){
	    // Looked up through File.getFile on every call, rather than taken from parentFile.
	    return File.getFile(fileNumber);
	}
	
	/**
	   Return number of ramps in this group .
	   @return int number of ramps in this group
	*/
	public int getNumRamps(){
	    return numRamps;
	}
	
	/**
	   Return list of ramp Ids in this group.
	   @return rampIdList
	*/
	public ArrayList<Integer> getRampIdList(){
	    // Returns the live list. Changes made by a caller alter this group's state.
	    return rampIdList;
	}

	/**
	   Return list of physics objects for this Group.
	   @return list of physics object in this group
	*/
	public ArrayList<Physics> getPhysicsList(){
	    return physicsList;
	}

	/**
	   Return table of physics objects for this Group, 
	   keyed by physicsId.
	   @return Hashtable of physics objects keyed by id.
	*/
	public Hashtable<Integer,Physics> getPhysicsTable(){
	    return physicsTable;
	}
	/**
	   Get the PhysicsRampData object for a Group, physics param, and ramp.
	   @param physicsId Physics Param id
	   @param rampId Ramp id
	   @return the PhysicsRampData object for this Group, physics param, and ramp
	*/
	public PhysicsRampData getPhysicsRampData(int physicsId, int rampId){
	    // physicsId must be in physicsTable. Otherwise p is null and the next line throws
	    // NullPointerException.
	    Physics p=physicsTable.get(new Integer(physicsId));
	    return p.getRampData(rampId);
	}

	/**
	   Return the number of Physics objects in this Group.
	   @return number of physics params in this group
	*/
	public int getNumPhysics(){
	    return physicsList.size();
	}


	/**
	   Return list of Card objects in this group.
	   @return list of cards in this group
	*/
	public ArrayList<Card> getCardList(){
	    return cardList;
	}

	public int getNumCards(){return cardList.size();}

	/**
	   Return true if this group has a copy ramp element.
	   @return true=has copy f(t)-->g(I), false=no copy f(t)-->g(I)
	*/
	public boolean hasCopyFtoG(){
	    return hasCopyFtoG;
	}

	/**
	   Add String array of card objects to internal List and Table.
	*/
	protected void addToCards(String[] cardNames){
	    for (int j=0;j<cardNames.length; j++){
		Card c;
		// The list keeps every card. The table is keyed by name, so with duplicate names it keeps
		// only the last card.
		cardList.add(c=new Card(cardNames[j],this));
		cardTable.put(c.getName(),c);
	    }
	}

	/**
	   Add a single card object to internal List and Table.
	*/
	protected void addToCards(String cardName){
		Card c;
		cardList.add(c=new Card(cardName,this));
		cardTable.put(c.getName(),c);
	}

	/**
	   Add Physics objects to internal List and Table.
	*/
	protected void addToPhysics(int physId, String physName){
		Physics p;
		// Each Physics is given this group's id. A repeated physId leaves two entries in the list
		// but only the last one in the table.
		physicsList.add(p=new Physics(id,physId,physName));
		physicsTable.put(new Integer(p.getId()),p);
	}


	/**
	   Add Physics objects to internal List and Table.
	*/
	protected void addToPhysics(Object[][] paramInfoArray){
	    for (int j=0;j<paramInfoArray.length; j++){
		Object[] paramInfo=paramInfoArray[j];

		// Each row must be {Integer id, String name}. Any other element type throws
		// ClassCastException.
		int physId=((Integer)paramInfo[0]).intValue();

		String physName=(String)paramInfo[1];

		Physics p;
		physicsList.add(p=new Physics(id,physId,physName));
		physicsTable.put(new Integer(p.getId()),p);
	    }
	}

    /**
       Calculate all ramps in this group.
       @return true for success
    */
    public boolean calcGroup(){
	// status is true only if every ramp's calculate succeeds. The loop does not stop on failure,
	// and the group-level calculate result is not folded into status.
	boolean status=true;
	Iterator<Integer> j=rampIdList.iterator();
	while (j.hasNext()) {
	    int rid=j.next().intValue();
	    status &= parentFile.getRamp(rid).calculate();
	    calculate(rid);
	}
	return status;
    }
    
    /**
       Calculate one ramp in this group.
       @return true for success
    */
    protected boolean calculate(int rampId){
	//override for groups that have calculations
	Util.pln("\ncalculate not yet implemented for group "+name);
	// Groups without a calculation report false.
	return false;
    }

    /** List ramps in this group */
    public void listRampsInGroup(){
	Util.pln("Ramps in Group "+id+"  "+name);
	Iterator<Integer> j=rampIdList.iterator();
	while (j.hasNext()) {
	    int rid=j.next().intValue();
	    String rName=parentFile.getRamp(rid).getName();
	    Util.pln("\t Ramp ID = "+rid+"\t name = "+rName);
	}
    }
    /** List cards in this group */
    public void listCardsInGroup(){
	Util.pln("\nCards in Group "+id+"  "+name);
	Iterator<Card> j=cardList.iterator();
	while (j.hasNext()) {
	    String cardName=j.next().getName();
	    Util.pln("\t Card = "+cardName);
	}
    }
    
    /** Return the number of calc parameters defined for group.*/
    public abstract int getNumCalcParams();

    public ArrayList<Double> getCalcParamList(){return chCalcList;}

    protected JPanel createGroupPanel(){

	JPanel panel1=new JPanel();
	Border blackline=BorderFactory.createLineBorder(Color.black);
	panel1.setLayout(new GridLayout(0,1));
	String title=" Sequence:  "+CRG.getCurrentSequence().getName().trim()+
	    "          Group:  "+getName().trim();
	if (hasCopyFtoG) title+="     HAS copy f(t) to g(I) ";
	else title+="     NO copy f(t) to g(I) ";
	TitledBorder titledBorder=BorderFactory.createTitledBorder(blackline, title);
	titledBorder.setTitleJustification( TitledBorder.CENTER);
	titledBorder.setTitleColor(Color.BLUE);
	panel1.setBorder(BorderFactory.createCompoundBorder(titledBorder, 
							    BorderFactory.createEmptyBorder(5,5,5,5)));

	// Sized from this group's ramps, but the loop below walks the current sequence's ramps.
	ArrayList<JPanel> rampWidgetList=new ArrayList<JPanel>(getRampIdList().size());
	JPanel panel2=new JPanel();
	panel2.setLayout(new BoxLayout(panel2,BoxLayout.Y_AXIS));
	panel2.setBorder(BorderFactory.createEmptyBorder(0,5,10,10));
	Iterator<Integer> j=CRG.getCurrentSequence().getRampIdList().iterator();
	while (j.hasNext()) {
	    Ramp r=CRG.getCurrentFile().getRamp(j.next());

	    JPanel rampPanel=new JPanel();
	    rampPanel.setLayout(new PackedGridLayout(0,1,0,5,2));
	    rampPanel.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
	    JLabel label=new JLabel("Ramp:  "+r.getName(),JLabel.LEFT);
	    rampPanel.add(label);
	    rampWidgetList.add(rampPanel);

	    RampDisplayTable table=new RampDisplayTable(this,r);

	    rampPanel.add(table.getTableHeader());
	    rampPanel.add(table);

	    panel2.add(rampPanel);
	}
	JScrollPane scrollP=new JScrollPane(panel2);
	scrollP.setPreferredSize(new Dimension(550,500));
	panel1.add(scrollP);
	return panel1;
    }

    /** 
	Return the panel showing this group's calculation parameters,
	rebuilt with the default layout.
	@return JPanel
    */
    protected CalcParamPanel getCalcParamPanel() {
	// The panel is created once and reused. Earlier components are removed before
	// buildDefaultPanel adds them again.
	if (calcParamP == null) calcParamP= new CalcParamPanel();
	calcParamP.removeAll();
	calcParamP.buildDefaultPanel();
	return calcParamP;
    }


    protected class CalcParamPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	JFloatField paramF[];
     
	
	/** Create the default panel */
	protected void buildDefaultPanel(){
	    Util.pln("Class = "+this.getClass());
	    // chCalcList must hold no more entries than getNumCalcParams(). An extra value would index
	    // past the end of paramF.
	    if (getNumCalcParams() != 0 ){
		setLayout(new PackedGridLayout(0,12,10,10,1));
		paramF=new JFloatField[getNumCalcParams()];
		int index=0;
		Iterator<Double> j=chCalcList.iterator();
		while (j.hasNext()){
		    add(new JLabel("Param #"+index));
		    add(paramF[index]=GroupCalcConstantsFrame.makeFloatField());
		    paramF[index].setText(j.next().floatValue());
		    index++;
		}
	    }else{
		add(new JLabel("There are no calc parameters for this group"));
	    }
	}
	
	/** Update this panel's fields. Does nothing by default.*/
	protected void updatePanel(){

	}
    }

    /**
     * Throws IndexOutOfBoundsException when INDEX is at or beyond the list size, for example when
     * no rows were read.
     */
    protected class CalcParams {
	/** Returns one parameter from a list of calculation parameters.
	    @param list List of this object's calculation parameters
	    @param INDEX parameter number to be returned.
	    @return the parameter
	*/
	protected double getCalcParam(ArrayList<Double> list, int INDEX){
	    return list.get(INDEX).doubleValue();
	}
    }

    /**
     * Cached like the calc parameter panel. Each call replaces the panel's contents with a fresh
     * createPanel result.
     */
    protected CalculatePanel getCalculatePanel() {
	if (calculateP == null) calculateP = new CalculatePanel();
	calculateP.removeAll();
	calculateP.buildDefaultPanel();
	return calculateP;
    }

    protected class CalculatePanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Captured from CRG.getCurrentGroup() when the panel is built, not from the enclosing Group.
	 * Because the panel is cached, it keeps that group.
	 */
	private Group g=CRG.getCurrentGroup();

	CalculatePanel(){}
	
	/** Create the default panel */
	protected void buildDefaultPanel(){
	    Util.pln("Class = "+this.getClass()); 
	    setLayout(new PackedGridLayout(0,1,0,15,3));
	    add(createPanel());
	}
	
	protected JPanel createPanel(){
	    JPanel panel1=new JPanel();
	    Border blackline=BorderFactory.createLineBorder(Color.black);
	    panel1.setLayout(new GridLayout(0,1));
	    String title=" Group:  "+g.getName().trim();
	    TitledBorder titledBorder=BorderFactory.createTitledBorder(blackline, title);
	    titledBorder.setTitleJustification( TitledBorder.CENTER);
	    titledBorder.setTitleColor(Color.BLUE);
	    panel1.setBorder(BorderFactory.createCompoundBorder(titledBorder, 
								BorderFactory.createEmptyBorder(5,5,5,5)));
	    
	    ArrayList<JPanel> rampWidgetList=new ArrayList<JPanel>(g.getRampIdList().size());
	    JPanel panel2=new JPanel();
	    panel2.setLayout(new BoxLayout(panel2,BoxLayout.Y_AXIS));
	    panel2.setBorder(BorderFactory.createEmptyBorder(0,5,10,10));
	    Iterator<Integer> j=CRG.getCurrentSequence().getRampIdList().iterator();
	    while (j.hasNext()) {
		Ramp r=CRG.getCurrentFile().getRamp(j.next());
		
		JPanel rampPanel=new JPanel();
		rampPanel.setLayout(new PackedGridLayout(0,1,0,5,2));
		rampPanel.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
		JLabel label=new JLabel("Ramp:  "+r.getName(),JLabel.LEFT);
		rampPanel.add(label);
		rampWidgetList.add(rampPanel);
		
		CalcDisplayTable table=new CalcDisplayTable(g,r);
		
		rampPanel.add(table.getTableHeader());
		rampPanel.add(table);
		
		panel2.add(rampPanel);
	    }
	    JScrollPane scrollP=new JScrollPane(panel2);
	    scrollP.setPreferredSize(new Dimension(550,500));
	    panel1.add(scrollP);
	    return panel1;
	}
	
    }

}
