/*
 * Runs one Petri-net load, save, parse, delete, rename or compute job on its own thread. The job
 * is chosen by the operation code given to the constructor, and it reads its inputs from and
 * writes its results back into the shared objects array. run calls the action with where 0 before
 * the work, with stage 1 or 2 during some jobs, and with -1 after it, then sets isCompleted.
 * Failures are caught and kept in status rather than thrown. Data comes either from
 * FsmEmulator.serverInterface through keyed request strings or from paired .txt net text and .dsp
 * layout files. The static helpers load the state machines behind places and transitions and keep
 * a PetriNetModelDisplay's counts and per-transition displays in step with the net.
 */
package gov.velvetro.controls.tools.PetriNetEmulator;

import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.FsmAction;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JTextPane;

/**
 * Callers poll isCompleted or react to the action's where value, then read getStatus and
 * getObjects for the outcome.
 */
public class PetriNetComputeThread extends Thread {

  /**
   * Operation codes for run's switch; any other value, including the default 0, does no work but
   * still fires the start and end callbacks and marks completion.
   */
  public static final int READ_DATABASE=1;
  public static final int SAVE_DATABASE=2;
  public static final int READ_FILE=3;
  public static final int SAVE_FILE=4;
  public static final int PARSE_PETRINET=5;
  public static final int PARSE_XMLPETRINET=6;

  public static final int LAUNCH_DATABASE=7;
  public static final int LAUNCH_FILE=8;
  public static final int DELETE_DATABASE=9;
  public static final int RENAME_DATABASE=10;
  public static final int COMPUTE_FUNCTION=11;

  /**
   * run calls action.actionPerformed, so the three-argument constructor must be used before start;
   * the no-argument one leaves action null.
   */
  private int operation=0;
  private AbstractAction action=null;
  /**
  * array containing information that varies depending on the operation
  */


  private Object objects[]=null;
  /**
   * Exception caught by the job, or null when it succeeded; it is only meaningful once isCompleted
   * is true.
   */
  private Exception status=null;
  /**
   * Stage reported to the action: 0 at start, 1 or 2 at intermediate steps, -1 at the end, then
   * reset to 0.
   */
  private int where=0;
  /**
   * Set only after the final callback, so a listener running at where -1 still sees false.
   */
  protected boolean isCompleted=false;

  public PetriNetComputeThread(){
    super();
  }

  public PetriNetComputeThread(int operation,AbstractAction action,Object objects[]){
    this.operation=operation;
    this.action=action;
    this.objects=objects;
  }


  public int getOperation(){ return operation; };
  public int getWhere(){ return where; }
  public Object[] getObjects(){ return objects; };
  public Exception getStatus(){ return status; }
  public boolean isCompleted(){ return isCompleted; };

  /**
   * The start and end callbacks fire even when the job failed, so a listener must check getStatus
   * rather than assume success at -1.
   */
  public void run(){
    fireAction(0);
    switch(operation){
      case READ_DATABASE:
        readDataBaseTable();
        break;
      case SAVE_DATABASE:
        saveDataBaseTable();
        break;
      case READ_FILE:
        readFile();
        break;
      case SAVE_FILE:
        saveFile();
        break;
      case PARSE_PETRINET:
          parsePn();
        break;
      case PARSE_XMLPETRINET:
          parseXmlPn();
        break;
      case LAUNCH_DATABASE:
          launchDataBaseTable();
        break;
      case LAUNCH_FILE:
        launchFile();
        break;
      case DELETE_DATABASE:
        deleteDataBaseTable();
        break;
      case RENAME_DATABASE:
        renameDataBaseTable();
        break;
      case COMPUTE_FUNCTION:
        computeFunction();
        break;
    }
    fireAction(-1);
    where=0;
    isCompleted=true;
  }

  /**
   * where is set before the call so the listener can read it through getWhere; the listener runs
   * on this worker thread, not on the Swing event thread, and receives a null event.
   */
  private void fireAction(int where){
    this.where=where;
    action.actionPerformed(null);
  }

  private void computeFunction(){
    try{
      // Layout: [0] text pane, [1] FsmAction, [2] Integer argument; the result is stored into [3].
      objects[3]=ComputeThread.computeFunction((JTextPane)objects[0],(FsmAction)objects[1],((Integer)objects[2]).intValue());
    }
    catch(Exception e){ status=e; }
  }

  private void readDataBaseTable(){

        PetriNetEmulator pn;
      PetriNetModelDisplay display;
      double data[][];
      int nItems[];
      String[] byteInfo;

    // Input [0] is the net name; outputs are [1] net, [2] display and [3] the extended string
    // array, which is keyed by the numeric index while data and display are keyed by name.
    String name=(String)objects[0];

    try{
        pn=new PetriNetEmulator();
        display=new PetriNetModelDisplay();
        byteInfo=(String[])FsmEmulator.serverInterface.getFsmData("PetriNet:Extended:"+
          FsmEmulator.serverInterface.mapNameToIndex("PetriNet",name));
        data=new double[][]{
          (double[])FsmEmulator.serverInterface.getFsmData("PetriNet:Data:"+name),
          (double[])FsmEmulator.serverInterface.getFsmData("PetriNet:Display:"+name)

        };
        // Stage 1 follows the fetch and precedes decoding; stage 2 follows the mapping, just
        // before the outputs are stored.
        fireAction(1);
        // Both numeric arrays are decoded from offset 0 into the fresh net and display.
        nItems=new int[]{pn.expand(data[0],0),display.expand(data[1],0) };
        pn.setId(FsmEmulator.serverInterface.mapNameToIndex("PetriNet",name));
        // The display must be decoded first, because each transition display it holds is pushed
        // onto that transition's state machine.
        mapDisplayToPn(pn,display);
        fireAction(2);
        objects[1]=pn;
        objects[2]=display;
        objects[3]=byteInfo;
    }
    catch(Exception e){ status=e; }
  }

  private void saveDataBaseTable(){
    // Inputs: [0] name, [1] comment, [2] net, [3] raw layout numbers, [4] extended strings or
    // null, [5] Boolean. The stored entry is keyed by the comment text.
    String name=(String)objects[0];
    String comment=(String)objects[1];
    PetriNetEmulator pn=(PetriNetEmulator)objects[2];
    double display[]=(double[])objects[3];
    String[] byteInfo=(String[])objects[4];
    boolean isSave=((Boolean)objects[5]).booleanValue();
    Object[] data;

    try{
      // Pairs the compressed net with the layout array as given; the Write: prefix is used when
      // isSave is true, otherwise OverWrite:.
      data=new Object[]{pn.compress(),display};
      fireAction(1);
      if(isSave){
        FsmEmulator.serverInterface.setFsmData("Write:PetriNet:"+comment,data);
      }
      else{
        FsmEmulator.serverInterface.setFsmData("OverWrite:PetriNet:"+comment,data);
      }
      // The id is looked up after the write so it matches the stored entry; extended data is
      // written under that id only when present.
      int id=FsmEmulator.serverInterface.mapNameToIndex("PetriNet",comment);
      pn.setId(id);
      if(byteInfo!=null) FsmEmulator.serverInterface.setFsmData("SetExtended:PetriNet:"+id,byteInfo);
    }
    catch(Exception e){ status=e; }
  }


  private void readFile(){
      File file;
      PetriNetEmulator pn;
      PetriNetModelDisplay display;

    // Input [0] is the chosen file; outputs are [1] net and [2] display, both rebuilt from disk.
    file=(File)objects[0];pn=(PetriNetEmulator)objects[1];display=(PetriNetModelDisplay)objects[2];
      try {
      // A picked layout file is redirected to its text partner, e.g. net.dsp becomes net.txt, so
      // the net is parsed first and the layout is then found from that same path.
      File mainFile = (file.getPath().endsWith(".dsp"))?new File(file.getPath().replaceAll(".dsp",".txt")):file;
      pn = getTxtFile(mainFile);
      display = getDspFile(mainFile.getPath(),pn);
      mapDisplayToPn(pn,display);
      objects[1]=pn;
      objects[2]=display;
    }
    catch(Exception e){ status=e; }
  }

  private void saveFile(){
        File file;
      PetriNetEmulator pn;
        double display[];

    // Inputs: [0] target file, [1] net or null, [2] layout numbers.
    file=(File)objects[0];
      pn=(PetriNetEmulator)objects[1];
      display=(double[])objects[2];

      try{
      // An .xml name skips both writes, leaving nothing written.
      if (!file.getName().endsWith(".xml")) {
        if (pn != null) {
          // With a net the text goes to the .txt partner, truncating any old file. Example:
          // model.dsp writes net text to model.txt and the layout to model.dsp; a bare name model
          // writes text to model and the layout to model.dsp.
          file = (file.getPath().endsWith(".dsp"))?new File(file.getPath().replaceAll(".dsp",".txt")):file;
          String fileData = PnParseDialog.getDisplay(pn);
          FileOutputStream fos = new FileOutputStream(file, false);
          PrintStream ps = new PrintStream(fos);
          ps.println(fileData);
        }
        // A .txt path is turned into its .dsp partner; a path that just took the net text gets
        // .dsp appended; any other path is written as given.
        File outFile = (file.getPath().endsWith(".txt")) ?
            new File(file.getPath().replaceAll(".txt", ".dsp")) :
            (pn != null) ? new File(file.getPath() + ".dsp") :
            file;
        // Each layout number is followed by one space on a single line, e.g. {1.0, 2.5} gives "1.0
        // 2.5 ", which getDspFile reads back through ComputeThread.getFileData.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < display.length; i++) {
          buf.append("" + display[i] + " ");
        }
        FileOutputStream fos = new FileOutputStream(outFile, false);
        PrintStream ps = new PrintStream(fos);
        ps.println(buf.toString());
      }
    }
    catch(Exception e){ status=e; }
  }

  /**
   * Parses from the dialog in [0] and resizes the existing display in [2] in place, so its
   * surviving place and transition layouts are kept; [1] is replaced by the parsed net.
   */
  private void parseXmlPn(){
        PnParseDialog parseDlg;
      PetriNetEmulator pn;
      PetriNetModelDisplay display;
      PetriNetModelDisplay newDisplay=new PetriNetModelDisplay();

    parseDlg=(PnParseDialog)objects[0];
        pn=(PetriNetEmulator)objects[1];
      display=(PetriNetModelDisplay)objects[2];

      try{
          pn=parseDlg.parsePn();
          // newDisplay only supplies target counts. Example: display with 5 places and a net with
          // 3 gives dPlace -2 and items {3,4}, dropping the last two; a net with 7 adds 2.
          newDisplay.init(pn.getNplaces(),pn.getNtransitions());
          int dPlace=newDisplay.getNplaces()-display.getNplaces();
          int dTran=newDisplay.getNtransitions()-display.getNtransitions();
          if(dPlace>0){ display.addPlaces(dPlace); }
          else if(dPlace<0){
            int items[]=new int[-dPlace];
            for(int index=0;index<-dPlace;index++){ items[index]=newDisplay.getNplaces()+index; }
            display.deletePlaces(items);
          }
          if(dTran>0){ display.addTransitions(dTran); }
          else if(dTran<0){
            int items[]=new int[-dTran];
            for(int index=0;index<-dTran;index++){ items[index]=newDisplay.getNtransitions()+index; }
            display.deleteTransitions(items);
          }
          // Transition displays are rebuilt only where they are missing or their state count no
          // longer matches.
          mapPnToDisplay(pn,display);
          // Stage 1 fires only after a successful parse, and before the outputs are stored.
          fireAction(1);
          objects[1]=pn;
          objects[2]=display;
      }
      catch(Exception e){ status=e; }
  }


  /**
   * Same steps as parseXmlPn; both use the dialog's no-argument parsePn.
   */
  private void parsePn(){
        PnParseDialog parseDlg;
      PetriNetEmulator pn;
      PetriNetModelDisplay display;
      PetriNetModelDisplay newDisplay=new PetriNetModelDisplay();

    parseDlg=(PnParseDialog)objects[0];
        pn=(PetriNetEmulator)objects[1];
      display=(PetriNetModelDisplay)objects[2];

      try{
          pn=parseDlg.parsePn();
          newDisplay.init(pn.getNplaces(),pn.getNtransitions());
          int dPlace=newDisplay.getNplaces()-display.getNplaces();
          int dTran=newDisplay.getNtransitions()-display.getNtransitions();
          if(dPlace>0){ display.addPlaces(dPlace); }
          else if(dPlace<0){
            int items[]=new int[-dPlace];
            for(int index=0;index<-dPlace;index++){ items[index]=newDisplay.getNplaces()+index; }
            display.deletePlaces(items);
          }
          if(dTran>0){ display.addTransitions(dTran); }
          else if(dTran<0){
            int items[]=new int[-dTran];
            for(int index=0;index<-dTran;index++){ items[index]=newDisplay.getNtransitions()+index; }
            display.deleteTransitions(items);
          }
          mapPnToDisplay(pn,display);
          fireAction(1);
          objects[1]=pn;
          objects[2]=display;
      }
      catch(Exception e){ status=e; }
  }

  /**
   * Like readDataBaseTable but without the extended data or stage 2; outputs are [1] Integer id,
   * [2] net and [3] display, and the id is set after mapping.
   */
  private void launchDataBaseTable(){
    String name=(String)objects[0];
    PetriNetEmulator pn;
    PetriNetModelDisplay display;
    double data[][];
    int nItems[];

    try{
        pn=new PetriNetEmulator();
        display=new PetriNetModelDisplay();
        data=new double[][]{
          (double[])FsmEmulator.serverInterface.getFsmData("PetriNet:Data:"+name),
          (double[])FsmEmulator.serverInterface.getFsmData("PetriNet:Display:"+name)

        };
        fireAction(1);
        nItems=new int[]{pn.expand(data[0],0),display.expand(data[1],0) };
        int id=FsmEmulator.serverInterface.mapNameToIndex("PetriNet",name);
        mapDisplayToPn(pn,display);
        pn.setId(id);
        objects[1]=new Integer(id);
        objects[2]=pn;
        objects[3]=display;
    }
    catch(Exception e){ status=e; }
  }

  /**
   * Same loading as readFile, with no intermediate stage callback.
   */
  private void launchFile(){
        File file;
      PetriNetEmulator pn;
      PetriNetModelDisplay display;

    file=(File)objects[0];pn=(PetriNetEmulator)objects[1];display=(PetriNetModelDisplay)objects[2];
    try {
      File mainFile = (file.getPath().endsWith(".dsp")) ?
          new File(file.getPath().replaceAll(".dsp", ".txt")) :
          file;
      pn = getTxtFile(mainFile);
      display = getDspFile(mainFile.getPath(),pn);
      mapDisplayToPn(pn,display);
      objects[1] = pn;
      objects[2] = display;
    }
    catch(Exception e) {
      status = e;
    }
  }

  /**
   * Inputs: [0] Integer id, [1] name.
   */
  private void deleteDataBaseTable(){
    int id=((Integer)objects[0]).intValue();
    String name=(String)objects[1];

    try{
      // The index is looked up before the Delete request, so the extended entry is removed under
      // the index the name had.
      int index=FsmEmulator.serverInterface.mapNameToIndex("PetriNet",name);
      FsmEmulator.serverInterface.setFsmData("Delete:PetriNet:"+name,null);
      FsmEmulator.serverInterface.setFsmData("DeleteExtended:PetriNet:"+index,null);
    }
    catch(Exception e){ status=e; }
  }


  /**
   * Sends one request with both names joined by colons, e.g. reName:PetriNet:a:b.
   */
  private void renameDataBaseTable(){
    int id=((Integer)objects[0]).intValue();
    String oldName=(String)objects[1];
    String newName=(String)objects[2];

    try{ FsmEmulator.serverInterface.setFsmData("reName:PetriNet:"+
      oldName+":"+newName,null); }
    catch(Exception e){ status=e; }
  }


  /**
   * Fetches by numeric id rather than by name; the display is built only to carry layouts while
   * getAll loads the state machines, and only the net is returned.
   */
  public static PetriNetEmulator getPn(int id) throws Exception {
    PetriNetEmulator pn = new PetriNetEmulator();
    PetriNetModelDisplay display = new PetriNetModelDisplay();
    try {
      double[][] infoArray = new double[][] {
          (double[]) FsmEmulator.serverInterface.getFsmData("PetriNet:Data:" + id),
          (double[]) FsmEmulator.serverInterface.getFsmData("PetriNet:Display:" + id)};
      int[] nItems = new int [] {pn.expand(infoArray[0],0),display.expand(infoArray[1],0)};
      pn.setId(id);
      getAll(pn,display);
    }
    catch (Exception e) {
      throw e;
    }
    return pn;
  }

  /**
   * Places are grouped by their id when it is positive, otherwise by file name, and each group
   * shares one FsmEmulator and FsmDisplay instance. Example: places with ids 4 and 4 and a place
   * with id 0 and file a.txt cause two loads.
   */
  public static void getAll(PetriNetEmulator pn,PetriNetModelDisplay display) throws
      Exception {
    try {
      HashMap linkMap = new HashMap();
      for (int index = 0; index < pn.getNplaces(); index++) {
        String key = (pn.getPlace(index).getId() > 0) ?
            "" + pn.getPlace(index).getId() :
            pn.getPlace(index).getFileName();
        if (linkMap.containsKey(key)) {
          Object[] links = (Object[]) linkMap.get(key);
          pn.getPlace(index).setFsm((FsmEmulator) links[0]);
          display.getPlaceDisplay(index).setDisplay((FsmDisplay) links[1]);
        }
        else {
          Object[] info = getFsmDsp(pn, index);
          pn.getPlace(index).setFsm( (FsmEmulator) info[0]);
          display.getPlaceDisplay(index).setDisplay( (FsmDisplay) info[1]);
          linkMap.put(key, info);
        }
      }
      for (int index = 0; index < pn.getNtransitions(); index++) {
        // Transitions are not shared; each uses its own state machine, and a display is created
        // when none exists.
        Object[] info = getFsmDsp(pn, display, index);
        display.getTransitionDisplay(index).setDisplay( (FsmDisplay) info[1]);
      }
    }
    catch (Exception e) {
      throw e;
    }
  }


  /**
   * An .xml name returns an empty net without reading; a .dsp name is redirected to .txt.
   * Otherwise the whole file is read in 16-byte chunks, parsed, and each place's machine is loaded
   * from its file.
   */
  public static PetriNetEmulator getTxtFile(File file) throws Exception {
        PetriNetEmulator pn = new PetriNetEmulator();
      try {
      File mainFile = (file.getName().endsWith(".xml"))?null:
                      (file.getName().endsWith(".dsp"))?new File(file.getPath().replaceAll(".dsp",".txt")):file;
      if(mainFile!=null){
        FileInputStream fis = new FileInputStream(mainFile);
        PnParseDialog parseDlg = new PnParseDialog();
        String fileData;
        int valb;
        byte[] bbuf = new byte[16];
        StringBuffer buf = new StringBuffer();
        while ( (valb = fis.read(bbuf)) != -1) {
          buf.append(new String(bbuf, 0, valb));
        }
        fileData = buf.toString();
        fis.close();
        pn = parseDlg.parsePn(fileData);
        getLocalFiles(pn);
      }
    }
    catch (Exception e) {
      throw e;
    }
    return pn;
  }

  /**
   * Places whose file name is blank after trimming keep no loaded machine; the untrimmed name is
   * passed to the loader.
   */
  public static void getLocalFiles(PetriNetEmulator pn) throws Exception {
    try {
      for (int index = 0; index < pn.getNplaces(); index++) {
        String fileName = pn.getPlace(index).getFileName().trim();
        if ("".equals(fileName)) {

          continue;
        }
        pn.getPlace(index).setFsm(ComputeThread.getTxtFile(pn.getPlace(index).getFileName()));
      }
    }
    catch (Exception e) {
      throw e;
    }
  }


  /**
   * Never throws: a missing or unreadable file, or an empty layout, yields a default layout sized
   * to the net.
   */
  public static PetriNetModelDisplay getDspFile(String path,PetriNetEmulator pn){
    PetriNetModelDisplay display=new PetriNetModelDisplay();
    try{
      // saveFile writes the layout of a path without a .txt or .dsp ending to path + ".dsp".
      double[] data=ComputeThread.getFileData((path.endsWith(".txt")||path.endsWith(".dsp"))?path:path+".dsp",".dsp");
      // an empty expansion divides by zero and falls back to a default layout
      int dummy=1/display.expand(data,0);
    }
    catch(Exception e){
      // Default layout built from the net's place and transition counts.
      display.init(pn.getNplaces(),pn.getNtransitions());
    }
    return display;
  }

  /**
   * Needs each named place's state machine already loaded, since it is passed along to build that
   * place's layout.
   */
  public static void getLocalFiles(PetriNetEmulator pn,PetriNetModelDisplay display) throws Exception {
   try {
     for (int index = 0; index < pn.getNplaces(); index++) {
       String fileName = pn.getPlace(index).getFileName().trim();
       if ("".equals(fileName)) {
         continue;
       }
       else{
         FsmDisplay fsmDisplay=ComputeThread.getDspFile(pn.getPlace(index).getFileName(),pn.getPlace(index).getFsm());
         display.getPlaceDisplay(index).setDisplay(fsmDisplay);
       }
     }
   }
   catch (Exception e) {
     throw e;
   }
 }


  /**
   * Three cases: a place with a machine already keeps it; id 0 loads machine and layout from the
   * place's file; otherwise "Fsm:All:" for the id's name returns two arrays, machine data then
   * layout data. On failure the trace is printed and a fresh empty pair is returned.
   */
  public static Object[] getFsmDsp(PetriNetEmulator pn,int index){

    FsmEmulator fsm=new FsmEmulator();
    FsmDisplay display=new FsmDisplay();
    Object[] rc={fsm,display};

    try {
      fsm=pn.getPlace(index).getFsm();
      boolean useTempDb=(fsm==null);
      int id=pn.getPlace(index).getId();
      String fileName=pn.getPlace(index).getFileName();
      boolean useTempFile=(id==0);
      // The file case uses two empty arrays so the indexing below still works.
      double[][] infoArray = (useTempFile)?new double[2][0]:(double[][])
            FsmEmulator.serverInterface.getFsmData("Fsm:All:"+
            FsmEmulator.serverInterface.mapIndexToName("Fsm",id));
      fsm=(!useTempDb)?fsm:(useTempFile)?ComputeThread.getTxtFile(fileName):(FsmEmulator)rc[0];
      display=(useTempFile)?ComputeThread.getDspFile(fileName,fsm):(FsmDisplay)rc[1];
      // The machine is decoded only when it came from the server and the place had none; the
      // layout is decoded for every server case.
      int[] nItems = new int[] {
                      (useTempDb && !useTempFile)?fsm.expand(infoArray[0],0):0,
                      (useTempFile)?0:display.expand(infoArray[1],0)
                  };
      // Slot 0 is reused to hold the position data fetched by the layout's name; it is null in the
      // file case.
      infoArray[0]=(useTempFile)?null:(double[])
           FsmEmulator.serverInterface.getFsmData("Fsm:Position:"+display.getName());
      ComputeThread.mapDspToFsm(fsm,display);
      ComputeThread.mapDBToXML(fsm,display,infoArray[0]);
      rc[0]=fsm;
      rc[1]=display;
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    return rc;
  }

  /**
   * Uses the transition's existing machine. A missing display is built from its state count and
   * stored back into petriNetDisplay, otherwise the display is pushed onto the machine. Both then
   * take the transition's name; on failure a fresh empty pair is returned.
   */
  public static Object[] getFsmDsp(PetriNetEmulator pn,PetriNetModelDisplay petriNetDisplay,int index){

    FsmEmulator fsm=new FsmEmulator();
    FsmDisplay display=new FsmDisplay();
    Object[] rc={fsm,display};

    try {
      fsm=pn.getTransition(index).getFsm();
      display=petriNetDisplay.getTransitionDisplay(index).getDisplay();
      if(display==null) {
        display=new FsmDisplay();
        display.init(fsm.getNstates());
        ComputeThread.mapFsmToDsp(fsm,display);
        petriNetDisplay.getTransitionDisplay(index).setDisplay(display);
      }
      else ComputeThread.mapDspToFsm(fsm,display);
      fsm.setName(pn.getTransition(index).getName());
      display.setName(pn.getTransition(index).getName());
      rc[0]=fsm;
      rc[1]=display;
    }
    catch(Exception e){
      e.printStackTrace();
    }
    return rc;
  }

  /**
   * The returned pairs are ignored; the call relies on getFsmDsp storing new transition displays
   * and updating machines as a side effect.
   */
  public static void mapDisplayToPn(PetriNetEmulator pn,PetriNetModelDisplay display){
    try {
      for (int index = 0; index < pn.getNtransitions(); index++) {
        Object[] info = getFsmDsp(pn, display, index);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Example: a transition machine with 4 states and a display with 3 gets a new 4-state display
   * prepared by setupFsmSave; matching displays are left untouched.
   */
  public static void mapPnToDisplay(PetriNetEmulator pn,PetriNetModelDisplay display){

    FsmEmulator fsm;
    FsmDisplay fsmDisplay;

    try{
      for(int index=0;index<pn.getNtransitions();index++){
        fsmDisplay=display.getTransitionDisplay(index).getDisplay();
        fsm=pn.getTransition(index).getFsm();
        if(fsmDisplay==null || fsmDisplay.getNstates()!=fsm.getNstates()){
          fsmDisplay=new FsmDisplay();
          fsmDisplay.init(fsm.getNstates());
          ComputeThread.setupFsmSave(fsm,fsmDisplay);
          display.getTransitionDisplay(index).setDisplay(fsmDisplay);
        }
      }
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Same place and transition resizing as the parse jobs, for a net that is already parsed; errors
   * are printed, not thrown.
   */
  public static void setupPnToDisplay(PetriNetEmulator pn,PetriNetModelDisplay display){

          try{
              PetriNetModelDisplay newDisplay=new PetriNetModelDisplay();
              newDisplay.init(pn.getNplaces(),pn.getNtransitions());
              int dPlace=newDisplay.getNplaces()-display.getNplaces();
              int dTran=newDisplay.getNtransitions()-display.getNtransitions();
              if(dPlace>0){ display.addPlaces(dPlace); }
              else if(dPlace<0){
                int items[]=new int[-dPlace];
                for(int index=0;index<-dPlace;index++){ items[index]=newDisplay.getNplaces()+index; }
                display.deletePlaces(items);
              }
              if(dTran>0){ display.addTransitions(dTran); }
              else if(dTran<0){
                int items[]=new int[-dTran];
                for(int index=0;index<-dTran;index++){ items[index]=newDisplay.getNtransitions()+index; }
                display.deleteTransitions(items);
              }
              mapPnToDisplay(pn,display);
          }
          catch(Exception e){
            e.printStackTrace();
          }
  }

  /**
   * Collects names and machines of either transitions or places, loading missing machines and
   * storing them and their displays back. A failed load leaves a null entry; FsmDefinitions
   * receives the inverted isTransition flag.
   */
  public static void setNestedIndices(PetriNetEmulator pn, PetriNetModelDisplay display,
      boolean isTransition, int id, String name, FsmEmulator fsm) {
    FsmEmulator[] nestedFsms = new FsmEmulator[
        (isTransition) ? pn.getNtransitions() : pn.getNplaces()];
    String[] nestedNames = new String[
        (isTransition) ? pn.getNtransitions() : pn.getNplaces()];

    for (int index = 0; index < nestedFsms.length; index++) {
      nestedNames[index] = (isTransition) ? pn.getTransition(index).getName() :
          pn.getPlace(index).getName();
      nestedFsms[index] = (isTransition) ? pn.getTransition(index).getFsm() :
          pn.getPlace(index).getFsm();

      if (nestedFsms[index] == null) {
        try {
          Object[] info = (isTransition) ?
              getFsmDsp(pn, display,index) : getFsmDsp(pn, index);
          nestedFsms[index] = (FsmEmulator) info[0];
          if (isTransition) pn.getTransition(index).setFsm(nestedFsms[index]);
          else pn.getPlace(index).setFsm(nestedFsms[index]);
          if (isTransition) display.getTransitionDisplay(index).setDisplay((FsmDisplay)info[1]);
          else display.getPlaceDisplay(index).setDisplay((FsmDisplay)info[1]);
        }
        catch (Exception e) {
          ;
        }
      }
    }

    FsmDefinitions.setNestedIndices(!isTransition, id, name, fsm, nestedNames,
                                    nestedFsms);
  }



  /**
   * Fills missing machines the same way as setNestedIndices, then returns
   * FsmDefinitions.getIndices for the given id and maxDepth.
   */
  public static Object[][] getNestedIndices(PetriNetEmulator pn,
      PetriNetModelDisplay display,boolean isTransition,int id,int maxDepth) {

    FsmEmulator[] nestedFsms = new FsmEmulator[
        (isTransition) ? pn.getNtransitions() : pn.getNplaces()];
    String[] nestedNames = new String[
        (isTransition) ? pn.getNtransitions() : pn.getNplaces()];

    for (int index = 0; index < nestedFsms.length; index++) {
      nestedNames[index] = (isTransition) ? pn.getTransition(index).getName() :
          pn.getPlace(index).getName();
      nestedFsms[index] = (isTransition) ? pn.getTransition(index).getFsm() :
          pn.getPlace(index).getFsm();

      if (nestedFsms[index] == null) {
        try {
          Object[] info = (isTransition) ?
              getFsmDsp(pn, display,index) : getFsmDsp(pn, index);
          nestedFsms[index] = (FsmEmulator) info[0];
          if (isTransition) pn.getTransition(index).setFsm(nestedFsms[index]);
          else pn.getPlace(index).setFsm(nestedFsms[index]);
          if (isTransition) display.getTransitionDisplay(index).setDisplay((FsmDisplay)info[1]);
          else display.getPlaceDisplay(index).setDisplay((FsmDisplay)info[1]);
        }
        catch (Exception e) {
          ;
        }
      }
    }

    return FsmDefinitions.getIndices(id, maxDepth,nestedNames,nestedFsms);
  }


}
