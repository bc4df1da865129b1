/*
 * Serves string-keyed requests from FSM and Petri-net tools. Each request is split on colons, its
 * parts are matched by case-insensitive prefix, and the work is handed to FsmDataBaseHandler,
 * DeviceNameIndex, ApplicationManager, DAQ jobs or ACNET. The instance keeps one current source
 * object, an FSM or Petri-net disposition or builder, which the AssignSource requests of execute
 * set. The inner frames' actions and the callback methods read that field only when they run, so
 * it must be assigned before a frame acts or a repository job reports. Repository jobs started by
 * execute use this instance as their callback, while demo jobs use DemoCallback or PnDemoCallback.
 * ACNET, ACL and clock or state event requests go through the inner Acnet class, which sends a
 * request and then polls a reply flag that its callbacks set.
 */
package gov.velvetro.controls.tools.FsmServer;

import gov.velvetro.controls.acnet.AcnetClientReply;
import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.applications.FsmBuilder.FsmBuilder;
import gov.velvetro.controls.applications.FsmDisposition.FsmDisposition;
import gov.velvetro.controls.applications.FsmDisposition.FsmDispositionPanel;
import gov.velvetro.controls.applications.PetriNetBuilder.PetriNetBuilder;
import gov.velvetro.controls.applications.PetriNetDisposition.PetriNetDisposition;
import gov.velvetro.controls.applications.PetriNetDisposition.PetriNetModelPanel;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.Message;
import gov.velvetro.controls.daq.acquire.MessageHolder;
import gov.velvetro.controls.daq.acquire.MessagePostInterface;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.AcnetClientConnection;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.FsmItem;
import gov.velvetro.controls.daq.items.PetriNetItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.framework.swing.JControlsProgressBar;
import gov.velvetro.controls.service.proto.AcldProtocol;
import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.Conversions;
import gov.velvetro.controls.tools.FsmEmulator.DefaultMatrixExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.ExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.FsmDataBaseHandler;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmServerInterface;
import gov.velvetro.controls.tools.FsmEmulator.OneShot;
import gov.velvetro.controls.tools.FsmEmulator.ReadDevices;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetModelDisplay;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * Acts as the server interface and also as the DAQ reading, job-status and message callback, so
 * one instance both answers requests and receives results from the repository jobs it starts.
 */
public class FsmServerInstance implements FsmServerInterface, ReadingCallback, DaqJobStatusInterface, MessagePostInterface {

  /**
   * Every character of token is a delimiter, each field is trimmed, and empty fields are skipped,
   * so later positions shift when a field is blank. "Fsm: All :Test" gives {"Fsm","All","Test"},
   * but "a::b" gives only {"a","b"}.
   */
  private String [] resolve(String key, String token) {
    StringTokenizer st = new StringTokenizer(key, token);
    String [] rv = new String [st.countTokens()];
    for (int i = 0; st.hasMoreTokens(); i++) {
      rv[i] = st.nextToken().trim();
    }
    return rv;
  }  

  /**
   * Case-insensitive prefix test used by every dispatcher in this class. A shorter keyword also
   * matches any longer keyword that begins with it, so a branch testing the longer keyword, such
   * as DeleteExtended, has to come before the branch testing the shorter one, such as Delete.
   */
  private boolean startsWith(String key, String match) {
    return key.toLowerCase().startsWith(match.toLowerCase());
  }

  private void pln(String data) {
    System.out.println(data);
  }

  /**
   * Reports an unmatched request by printing the stack trace of a new exception, then returns true
   * without throwing. The calling method therefore falls through and returns its default result:
   * null, 0, -1 or an empty string, depending on the method.
   */
  private boolean isThrown(String key) {
    new Exception(key + " : NOT FOUND").printStackTrace();
    return true;
  }

  /**
   * Expects requests of the form Kind:Operation:Key. A Kind beginning with Fsm selects TYPE[0] and
   * any other Kind selects TYPE[1]; Key is either a name or a numeric id. The catch block
   * rethrows, so a missing third field or a failing handler call reaches the caller as an
   * exception.
   */
  public Object getFsmData(String request) throws Exception {
    
    Object response = null;
    String [] tokens = resolve(request, ":");
    
    try {
   
      if (startsWith(tokens [1], "All")) { // #FsmData:All:TestName
	  // A numeric key is used as the id directly. Otherwise the name is first turned into an id
	  // with getId and then read. For "Fsm:All:12" the id is 12; for "PetriNet:All:Pump" the id is
	  // getId(TYPE[1], "Pump").
	  boolean isIndex = true;
	  int key = 0;
	  try {
	    key = Integer.parseInt(tokens [2]);
	  }
	  catch (Exception e) {
	    isIndex = false;
	  }
	  if (!isIndex) {
	    key = FsmDataBaseHandler.getId((startsWith(tokens [0], "Fsm"))? TYPE [0]:TYPE [1], tokens [2]);
	  }
	  response = FsmDataBaseHandler.read((startsWith(tokens [0], "Fsm"))? TYPE [0]:TYPE [1], key);
        }
        else if (startsWith(tokens [1], "IsNameFound")) {
	  // Returns the handler's name check wrapped in a Boolean object, not a primitive.
	  response = new Boolean(FsmDataBaseHandler.isNameFound((startsWith(tokens [0], "Fsm"))? TYPE [0]:TYPE [1], tokens[2]));
        }
        else if (startsWith(tokens [1], "Data") || startsWith(tokens [1], "Display") || startsWith(tokens [1], "Position")) {

	  // The integer probe only chooses between the id and name overloads of read; the value is
	  // parsed again in the call itself.
	  boolean isIndex = true;
	  try {
	    Integer.parseInt(tokens [2]);
	  }
	  catch (Exception e) {
	    isIndex = false;
	  }

	  // The operation picks the table string. Data gives linden.fsmData, Display gives
	  // linden.fsmDisplayData, and anything else that reached this branch (which can only be
	  // Position) gives linden.fsmPositionData.
	  response = (isIndex)?
	             FsmDataBaseHandler.read((startsWith(tokens [1], "Data"))? "linden.fsmData":(startsWith(tokens [1], "Display"))? "linden.fsmDisplayData":"linden.fsmPositionData", (startsWith(tokens [0], "Fsm"))? TYPE [0]:TYPE [1], Integer.parseInt(tokens [2])):
			     FsmDataBaseHandler.read((startsWith(tokens [1], "Data"))? "linden.fsmData":(startsWith(tokens [1], "Display"))? "linden.fsmDisplayData":"linden.fsmPositionData", (startsWith(tokens [0], "Fsm"))? TYPE [0]:TYPE [1], tokens [2]);

        }
        else if (startsWith(tokens [1], "Extended")) {
	  // Extended reads accept only a numeric key. A name makes parseInt throw, and the exception
	  // reaches the caller.
	  response = FsmDataBaseHandler.readExtended((startsWith(tokens [0], "Fsm"))? TYPE [0]:TYPE [1], Integer.parseInt(tokens [2]));
        }
	else {
	  // Unknown operations leave response null.
	  if (isThrown(request)) {;}
	}
    } catch (Exception e) {
      throw e;
    }

    return response;
  }

  /**
   * Expects Operation:Kind:Name, where Kind chooses TYPE[0] for Fsm and TYPE[1] otherwise. The
   * returned value stays 0 on every path, so a failure is visible only as a thrown exception.
   */
  public int setFsmData(String request, Object object) throws Exception {
      
    int response = 0;
    // Unlike getFsmData, the operation is the first field here and the kind is the second.
    String [] tokens = resolve(request, ":");
    
    try {
      if (startsWith(tokens [0], "Write")) { // Tokens [1] == "Fsm" || "PetriNet"
        // Write and OverWrite need object to be a two-element Object array whose entries are both
        // double arrays. The two arrays are passed to the handler in that order.
        FsmDataBaseHandler.write((startsWith(tokens [1], "Fsm"))? TYPE [0]:TYPE [1], tokens [2], (double [])(((Object [])object) [0]), (double [])(((Object [])object) [1]));
      }
      else if (startsWith(tokens [0], "OverWrite")) {
        FsmDataBaseHandler.overWrite((startsWith(tokens [1], "Fsm"))? TYPE [0]:TYPE [1], tokens [2], (double [])(((Object [])object) [0]), (double [])(((Object [])object) [1]));
      }
      else if (startsWith(tokens [0], "SetExtended")) {
	// SetExtended needs a numeric third field and a String array as object.
	FsmDataBaseHandler.setExtended((startsWith(tokens [1], "Fsm"))? TYPE [0]:TYPE [1], Integer.parseInt(tokens [2]), (String [])object);
      }
      else if (startsWith(tokens [0], "DeleteExtended")) {
	// DeleteExtended is tested before Delete because the case-insensitive prefix Delete also
	// matches it. With the order swapped, DeleteExtended requests would go to delete-by-name
	// instead.
	FsmDataBaseHandler.deleteExtended((startsWith(tokens [1], "Fsm"))? TYPE [0]:TYPE [1], Integer.parseInt(tokens [2]));
      }
      else if (startsWith(tokens [0], "Delete")) {
	FsmDataBaseHandler.delete((startsWith(tokens [1], "Fsm"))? TYPE [0]:TYPE [1], tokens [2]);
      }
      else if (startsWith(tokens [0], "Rename")) {
	// Rename takes the old name from the third field and the new name from the fourth.
	FsmDataBaseHandler.reName((startsWith(tokens [1], "Fsm"))? TYPE [0]:TYPE [1], tokens [2], tokens [3]);
      }
      else {
	if (isThrown(request)) {;}
      }
    } catch (Exception e) {
      throw e;
    }
    return response;
  }
  
  /**
   * Most branches test the whole request by prefix and take their arguments from object, usually a
   * colon-separated String that resolve splits again. Only ReadSql, Persistent and the abstraction
   * requests read fields from the request text itself. Unmatched requests return null.
   */
  public Object queryRepository(String request, Object object) throws Exception {

    Object response = null;
    String [] tokens = resolve(request, ":");
    
    try {
      if (startsWith(request, "Fsm Names")) {
	response = FsmDataBaseHandler.read(TYPE [0]);
      }
      else if (startsWith(request, "PetriNet Names")) {
	response = FsmDataBaseHandler.read(TYPE [1]);
      }
      else if (startsWith(request, "Names")) { // #getFsmRepository:Names:type
	// Here object is the type number as a String, for example "6".
	response = FsmDataBaseHandler.read(Integer.parseInt((String)object));
      }
      else if (startsWith(request, "Fsm Ids")) { // #getFsmRepository:Fsm Ids
	response = FsmDataBaseHandler.getIds(TYPE [0]);
      }
      else if (startsWith(request, "OacSetup")) { // #getFsmRepository:OacSetup
	response = FsmDataBaseHandler.getOacSetup();
      }
      else if (startsWith(request, "getOac")) { // #getFsmRepository:getOac
	response = FsmDataBaseHandler.getOac();
      }
      else if (startsWith(request, "ReadSql")) { // #getFsmRepository:ReadSql:tableName#ids
	// tokens[1] is the table name, and object must be an int array of ids.
	response = FsmDataBaseHandler.read(tokens [1], (int[])object);
      }
      else if (startsWith(request, "getUserPassword")) { // #getFsmRepository:getUserPassword#name:password
	String [] user = resolve((String)object, ":");
	// Both user lookups return the level converted to a String rather than a number. object must
	// contain name:password for this branch and a name for the next one.
	response = FsmDataBaseHandler.getUserLevel(user [0], user [1]) + "";
      }
      else if (startsWith(request, "getUserLevel")) { // #getFsmRepository:getUserLevel#name
	String [] user = resolve((String)object, ":");
	response = FsmDataBaseHandler.getUserLevel(user [0]) + "";
      }
      else if (startsWith(request, "getUsers")) {
	response = FsmDataBaseHandler.getUsers();
      }
      else if (startsWith(request, "getPasswords")) {
	response = FsmDataBaseHandler.getPasswords();
      }
      else if (startsWith(request, "getAclNames")) {
	response = FsmDataBaseHandler.getAclNames();
      }
      else if (startsWith(request, "getNewCategory")) {
	// The new category value is returned as a String, like the other numeric answers of this
	// method.
	response = FsmDataBaseHandler.getNewCategory() + "";
      }
      else if (startsWith(request, "readCategoryLabel")) { // #getFsmRepository:readCategoryLabel#id
	response = FsmDataBaseHandler.readCategoryLabel(Integer.parseInt((String)object));
      }
      else if (startsWith(request, "readCategory")) {
       response = FsmDataBaseHandler.readCategory();
      }
      else if (startsWith(request, "readSingleCategory")) {
       // readSingleCategory is not caught by the readCategory test above, because it does not
       // begin with readCategory.
       response = FsmDataBaseHandler.readCategory(Integer.parseInt((String)object)) + "";
      }
      else if (startsWith(request, "readExtendedType")) { // #getFsmRepository:readExtendedType#fsmType:id
        String [] fields = resolve((String)object, ":");
	// readExtendedType has to be tested before readExtended, whose prefix it shares. Its object
	// carries fsmType:id as two numeric fields.
	response = FsmDataBaseHandler.readExtended(Integer.parseInt(fields [0]), Integer.parseInt(fields [1]));
      }
      else if (startsWith(request, "readExtended")) { // #getFsmRepository:readExtended#id
	response = FsmDataBaseHandler.readExtended(Integer.parseInt((String)object));
      }
      else if (startsWith(request, "getTreeData")) { // #getFsmRepository:getTreeData#type
	response = FsmDataBaseHandler.getTreeData(Integer.parseInt((String)object));
      }
      else if (startsWith(request, "readHelp")) { // #getFsmRepository:readHelp#id
	// Unlike the branches around it, this one takes object as an Integer, not a String.
	response = FsmDataBaseHandler.readHelp((Integer)object);
      }
      else if (startsWith(request, "getLog")) { // #getFsmRepository:getLog#start:stop:id
	String [] fields = resolve((String)object, ":");
	response = FsmDataBaseHandler.getLog(Integer.parseInt(fields [0]), Integer.parseInt(fields [1]), fields [2]);
      }
      else if (startsWith(request, "getAllViewNames")) { // #getFsmRepository:getAllViewNames#type 
	// Only the first colon field of object is used, as the type.
	response = FsmDataBaseHandler.getViewNames(Integer.parseInt(resolve((String)object, ":") [0]));//#type
      }
      else if (startsWith(request, "getView")) { // #getFsmRepository:getView#id:type
	String [] strings = resolve((String)object, ":");
	response = FsmDataBaseHandler.getView(Integer.parseInt(strings [0]), Integer.parseInt(strings [1]));//#type
      }
      else if (startsWith(request, "getPnLock")) { // #getFsmRepository:getPnLock#pnName
	// The integer probe chooses between the id and name overloads of getLock for Petri nets; the
	// parse result is discarded and repeated in the call.
	boolean isIndex = true;
	try {
	  Integer.parseInt((String)object);
	}
	catch (Exception e) {
	  isIndex = false;
	}
	response = (isIndex)? FsmDataBaseHandler.getLock(TYPE [1], Integer.parseInt((String)object)):
                              FsmDataBaseHandler.getLock(TYPE [1], (String)object);
      }
      else if (startsWith(request, "getLock")) { // #getFsmRepository:getLock#fsmName
	boolean isIndex = true;
	try {
	  Integer.parseInt((String)object);
	}
	catch (Exception e) {
	  isIndex = false;
	}
        // Without a type argument, this is the same int overload of getLock that execute uses for
        // repository FSM demo jobs.
        response = (isIndex)? FsmDataBaseHandler.getLock(Integer.parseInt((String)object)):
		              FsmDataBaseHandler.getLock((String)object);
      }
      else if (startsWith(request, "Persistent")) { // #getFsmRepository#Persistent:Fsm:name
        // The request has the form Persistent:Kind:..., and object is the text searched for inside
        // each log entry's identity.
        String [] fields = resolve(request, ":");
	boolean isFsmType = startsWith(fields [1], "Fsm");
	// Reads log entries with the arguments 0, the current time minus 7,200,000 ms (2 * 60 * 60 *
	// 1000, two hours) and -1.
	FsmDataBaseHandler.LogClass[] log = FsmDataBaseHandler.getLog(0L, System.currentTimeMillis() - (2 * 60 * 60 * 1000), -1L);
	// Matches are gathered in arrays sized for every log entry and trimmed to the match count
	// afterwards.
	String [] fsmNames = new String [log.length];
	int [] fsmIds = new int [log.length];
	int index = 0;
	for (int i = 0; i < log.length; i++) {
	  String identity = log [i].getIdentity();
	  String name     = log [i].getName().trim();
	  int id          = log [i].getId();
	  int type        = log [i].getUnused(3); // 0 : Fsm, 1 : Petri Net
	  long started    = log [i].getStarted();
	  log [i].getUpdated();
	  // Turns the stored type into a match flag for the requested kind. An Fsm request keeps
	  // entries whose stored value is 0; any other kind keeps entries whose value is 1. For
	  // example, a PetriNet request against a stored 0 gives 0, so that entry is skipped.
	  type =  (isFsmType)? ((type == 0)? 1:0):((type == 1)? 1:0);
	  // The identity search is case-sensitive and uses indexOf, so an empty object string matches
	  // every entry of the right kind.
	  boolean isFound = identity.indexOf((String)object) >= 0 && type != 0;
	  if (isFound) {
	    // Each label is the trimmed name followed by " Started On " and the start time in Date's
	    // default text form.
	    fsmNames [index] = name + " Started On " + new Date(started);
	    fsmIds   [index] = id;
	    index++;
	  }
	}
	// Copies the first index matches into exact-length arrays. The reply is Object[]{String[]
	// names, int[] ids}, with a name and its id at the same position.
	String [] names = new String [index];
	int    [] ids   = new int    [index];
	for (int i = 0; i < index; i++) {
	  names [i] = fsmNames [i];
	  ids   [i] = fsmIds   [i];
	}
	response = new Object [] {names, ids};
      }
      else if (startsWith(request, "getAbstractionNames")) { // #getAbstractionNames
	response = FsmDataBaseHandler.getAbstractionNames();
      }
      else if (startsWith(request, "getAbstractionIds")) { // #getAbstractionIds
	response = FsmDataBaseHandler.getAbstractionIds();
      }
      else if (startsWith(request, "getAbstraction(name)")) { // #getAbstractionList:getAbstraction(name):deviceRoot
	// The name is the text after the first colon, untrimmed, and any further colon fields are
	// ignored. The id form below trims the text before parsing it.
	response = FsmDataBaseHandler.getAbstraction((request.split(":")) [1]);
      }
      else if (startsWith(request, "getAbstraction(id)")) { // #getAbstractionList:getAbstraction(id):id
	response = FsmDataBaseHandler.getAbstraction(Integer.parseInt((request.split(":")) [1].trim()));
      }
      else if (startsWith(request, "checkAbstractionName")) {
	response = FsmDataBaseHandler.checkAbstractionName((request.split(":")) [1]);
      }
      else {
	if (isThrown(request)) {;}
      }
    } catch (Exception e) {
      throw e;
    }
    return response;
  }

  /**
   * objects is object when object is an array and null otherwise. Array-style requests (SetView,
   * DeleteView, setLog, setExtended, deleteCategory, setOac, writeHelp) therefore need an Object
   * array, while the others parse a colon-separated String. Only addValidUser changes the return
   * value from 0.
   */
  public int writeRepository(String request, Object object) throws Exception {
    
    int response = 0;
    Object [] objects = (Object [])((object instanceof Object [])? object:null);
    try {
      if (startsWith(request, "SetView")) { // #setFsmRepository:setView#viewName#type#id
	           
	// For SetView, objects holds the name, type and id as Strings and the view data as a double
	// array at index 3.
	int type = Integer.parseInt((String)objects [1]);
	int id   = Integer.parseInt((String)objects [2]);
	// A negative id requests a new view. The next view id for the type is fetched first, and both
	// the name and the data are stored under it, the name before the data.
	if (id < 0) {
	  id = FsmDataBaseHandler.getNextViewID(type); 
	}
	FsmDataBaseHandler.setViewName(type, id, (String)objects [0]);
	FsmDataBaseHandler.setView(type, id, (double [])objects [3]);
      }
      else if (startsWith(request, "DeleteView")) { // #setFsmRepository:DeleteView#id:type
        FsmDataBaseHandler.deleteView(Integer.parseInt((String)objects [0]), Integer.parseInt((String)objects [1]));
      }
      else if (startsWith(request, "setLog")) { // #setFsmRepository:setLog#id#type#update#identity
	FsmDataBaseHandler.setLog(Integer.parseInt((String)objects [0]), Integer.parseInt((String)objects [1]), (String)objects [2], (String)objects [3]);
      }
      else if (startsWith(request, "deleteLog")) { // #setFsmRepository:deleteLog#id:type
	String [] fields = resolve((String)object, ":");
	FsmDataBaseHandler.deleteLog(Integer.parseInt(fields [0]), Integer.parseInt(fields [1]));
      }
      else if (startsWith(request, "setExtended")) { // #setFsmRepository:setExtended#id:fsmType#Object [] data
	FsmDataBaseHandler.setExtended(Integer.parseInt((String)objects [0]), Integer.parseInt((String)objects [1]), (String [])objects [2]);
      }
      else if (startsWith(request, "deleteCategory")) { // #setFsmRepository:deleteCategory#id
        FsmDataBaseHandler.deleteCategory(Integer.parseInt((String)objects [0]));
      }
      else if (startsWith(request, "updateCategory")) { // #setFsmRepository:updateCategory#id:name
	String [] fields = resolve((String)object, ":");
        FsmDataBaseHandler.updateCategory(Integer.parseInt(fields [0]), fields [1]);
      }
      else if (startsWith(request, "setCategory")) {
	String [] fields = resolve((String)object, ":");
        FsmDataBaseHandler.setCategory(Integer.parseInt(fields [0]), Integer.parseInt(fields [1]), fields [2]);
      }
      else if (startsWith(request, "deleteOac")) {
	String [] fields = resolve((String)object, ":");
	FsmDataBaseHandler.deleteOac(Integer.parseInt(fields [0]), Integer.parseInt(fields [1]));
      }
      else if (startsWith(request, "setOac")) { // #setFsmRepository:setOac#id#type#name#state#identity#status#error#tolerance#interval#devices#states
	// setOac converts its eleven array entries in order. Entries 0, 1, 3, 5, 6 and 8 must be
	// numeric Strings, 2, 4 and 7 plain Strings, 9 a String array and 10 an int array.
	FsmDataBaseHandler.setOac(Integer.parseInt((String)objects [0]),
      				  Integer.parseInt((String)objects [1]),
				  (String)objects [2],
				  Integer.parseInt((String)objects [3]),
				  (String)objects [4],
				  Integer.parseInt((String)objects [5]),
				  Integer.parseInt((String)objects [6]),
				  (String)objects [7],
				  Integer.parseInt((String)objects [8]),
				  (String [])objects [9],
				  (int [])objects [10]);
      }
      else if (startsWith(request, "due28Stop")) {
	// Only the first colon field of object is used, as a number, for both due28 requests.
	FsmDataBaseHandler.due28Stop(Integer.parseInt(resolve((String)object, ":") [0]));
      }
      else if (startsWith(request, "due28Start")) {
	FsmDataBaseHandler.due28Start(Integer.parseInt(resolve((String)object, ":") [0]));
      }
      else if (startsWith(request, "setPnLock")) {
	String [] fields = resolve((String)object, ":");
	// object carries two colon-separated fields, passed in order. The Petri-net form adds TYPE[1];
	// the FSM form uses the overload without a type.
	FsmDataBaseHandler.setLock(TYPE[1], fields [0], fields [1]);
      }
      else if (startsWith(request, "setLock")) {
	String [] fields = resolve((String)object, ":");
	FsmDataBaseHandler.setLock(fields [0], fields [1]);
      }
      else if (startsWith(request, "writeHelp")) { // #setFsmRepository:writeHelp#id#help[]
	FsmDataBaseHandler.writeHelp(Integer.parseInt((String)objects [0]), (String [])objects [1]);
      }
      else if (startsWith(request, "deleteHelp")) {
        FsmDataBaseHandler.deleteHelp(Integer.parseInt(resolve((String)object, ":") [0]));
      }
      else if (startsWith(request, "addValidUser")) {
        String [] user = resolve((String)object, ":");//#name:password:level
        // Returns 1 when the handler reports the user as added and 0 otherwise. object is
        // name:password:level, and the level must be numeric.
        response = (FsmDataBaseHandler.addValidUser(user [0], user [1], Integer.parseInt(user [2])))? 1 : 0;
      }
      else if (startsWith(request, "setAbstraction")) { // #setAbstractionList:request(name)#abstraction(Map)
        // The abstraction name is the text after the first colon of the request, and object must
        // be a HashMap.
        FsmDataBaseHandler.setAbstraction((request.split(":")) [1], (HashMap)object);// String abstractionName, HashMap abstractionList
      }
      else if (startsWith(request, "deleteAbstraction")) { // #deleteAbstractionList:request(name)
        FsmDataBaseHandler.deleteAbstraction((request.split(":")) [1]);
      }
      else {
	if (isThrown(request)) {;}
      }
    } catch (Exception e) {
      throw e;
    }
    return response;
  }

  /**
   * Returns -1 for an unmatched request and also whenever a lookup throws, because exceptions are
   * dropped here. A caller sees the same -1 for a missing name and for a failed lookup.
   */
  public int mapNameToIndex(String request, String name) {

    int rv = -1;

    try {

      if (startsWith(request, "Device")) { // #DeviceName:NameToIndex:deviceName
	rv = DeviceNameIndex.deviceNameToIndex(name);
      }
      else if (startsWith(request, "Fsm")) { // #FsmName:NameToIndex:fsmName
	rv = FsmDataBaseHandler.getId(TYPE [0], name);
      }
      else if (startsWith(request, "PetriNet")) { // #PetriNetName:NameToIndex:fsmName
	rv = FsmDataBaseHandler.getId(TYPE [1], name);
      }
      else {
	if (isThrown(request)) {;}
      }
    } catch (Exception e) {;}

    return rv;
  }

  /**
   * Mirrors mapNameToIndex: an empty string is returned both for unmatched requests and when any
   * lookup throws.
   */
  public String mapIndexToName(String request, int index) {

    String rv = "";

    try {
      
      if (startsWith(request, "Device")) { // #DeviceIndex:IndexToName:deviceIndex
	rv = DeviceNameIndex.deviceIndexToName(index);
      }
      else if (startsWith(request, "Fsm")) { // #FsmIndex:IndexToName:fsmIndex
	rv = FsmDataBaseHandler.getName(TYPE [0], index);
      }
      else if (startsWith(request, "PetriNet")) { // #PetriNetIndex:IndexToName:fsmIndex
	rv = FsmDataBaseHandler.getName(TYPE [1], index);
      }
      else if (startsWith(request, "Error"))  { // #ErrorIndex:IndexToName:errorCode
	// Error turns an ACNET status code into its text through AcnetError.
	rv = AcnetError.errorCodeToText(index);
      }
      else {
	if (isThrown(request)) {;}
      }
    } catch (Exception e) {;}

    return rv;
  }

  /**
   * Returns a fixed code list for each property keyword; the values come only from this table. An
   * unmatched keyword yields {0} after the stack trace is printed.
   */
  public int [] getTypes(String request) {

    int [] rv = new int [] {0};

    if (startsWith(request, "Reading")) { // #getDaqProperty:Reading
      rv = new int [] {12, 13, 4};
    }
    else if (startsWith(request, "Setting")) { // #getDaqProperty:Setting
      rv = new int [] {13, 3};
    }
    else if (startsWith(request, "Fsm") && !startsWith(request, "FsmUpdateModes")) { // #getDaqProperty:Fsm
      rv = new int [] {1, 6, 2, 3, 4, 5};
    }
    else if (startsWith(request, "Errors"))  { // #getDaqProperty:Errors
      rv = new int [] {-2034, -13502, -6128, -6143, -5106};
    }
    else if (startsWith(request, "FsmUpdateModes")) { // #getDaqProperty:FsmUpdateModes
      rv = new int [] {1, 2, 3};
    }
    else if (startsWith(request, "Update")) { // #getDaqProperty:Update
      rv = new int [] {1, 2, 3};
    }
    else if (startsWith(request, "Data")) { // #getDaqProperty:Data
      rv = new int [] {0, 1, 2};
    }
    else if (startsWith(request, "Mode")) {
      rv = new int [] {0, 1, 2, 3, 4};
    }
    else {
      if (isThrown(request)) {;}
    }

    return rv;
  }

  public void sendMessageToServer(String request, Object object) throws Exception {
    try {
      if (startsWith(request, "Server")) {
	// Server needs an Object array holding a running DaqJob and a DefaultMatrixExpressionObject
	// array. The array is posted to the job as a MessageHolder with message code 3.
	DaqJob job = (DaqJob)((Object [])object) [0];
	Object data = ((Object [])object) [1];
	job.postMessage(3, new MessageHolder((DefaultMatrixExpressionObject [])data));
      }
      else if (startsWith(request, "PersistentServer")) { // #PersistentName:persistentServer:DaqUser:Map:device:property:settings
	// PersistentServer unpacks the user, the device map, the device and property numbers as
	// Integers, and the setting values as a double array. A null map makes the request do nothing.
	DaqUser user = (DaqUser)((Object [])object) [0];
	HashMap map = (HashMap)((Object [])object) [1];
	int device = ((Integer)((Object [])object) [2]).intValue();
	int property = ((Integer)((Object [])object) [3]).intValue();
	double [] data = (double [])((Object [])object) [4];
	if (map != null) {
	  // A null user falls back to the application's DAQ user.
	  user = (user == null)? (DaqUser)ApplicationManager.getDaqUser():user;
	  // The map key joins i2h of the property, of the device's high byte (device / 0x100) and of
	  // its low byte (device % 0x100). For device 0x1234 the byte parts are i2h(0x12) and
	  // i2h(0x34).
	  String id = FsmDefinitions.i2h(property) + FsmDefinitions.i2h(device / 0x100) + FsmDefinitions.i2h(device % 0x100);
	  // A map entry holds device index, property index, max length and default length, in that
	  // order. The AcceleratorDevice constructor below takes the default length before the max
	  // length.
	  int [] array = (int [])map.get(id);
	  if (array != null) {
	    int devIndex       = array [0];
	    int propertyIndex  = array [1];
	    int maxArray       = array [2];
	    int defaultArray   = array [3];
	    // Builds a one-shot setting job with an immediate event and unscaleSettings enabled.
	    // waitForCompletion blocks, so this call does not return until the job has finished.
	    DaqJobControl  duration     = new DaqJobControl(null, null, null, true);
	    UserSettingSource source   = new UserSettingSource();
	    AcceleratorDisposition disposition = new AcceleratorDisposition();
	    OnceImmediateEvent event   = new OnceImmediateEvent();
	    AcceleratorDevicesItem aItem  = new AcceleratorDevicesItem();
	    SettingHolder setting      = new SettingHolder(data);
	    AcceleratorDevice aDevice     = new AcceleratorDevice(devIndex, propertyIndex, defaultArray, maxArray, setting);
	    aItem.unscaleSettings(true);
            aItem.addDevice(aDevice);
	    DaqJob job = new DaqJob(source, disposition, aItem, event, user, duration);
	    job.start();
	    job.waitForCompletion();
	  }
	  else {
	    // A missing key is reported with the key text, so the message shows which property and
	    // device failed to match.
	    throw new Exception("Unable To find Persistent device with parse key = " + id);
	  }
	}
      }
      else {
	if (isThrown(request)) {;}
      }
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * The first colon field selects the action and later fields refine it; object carries the
   * argument that each branch casts to its own type. The result stays null unless a branch sets
   * it, and exceptions propagate to the caller.
   */
  public Object execute(String request, Object object) throws Exception {

    Object result = null;

    String [] tokens = resolve(request, ":");

    try {
      if (startsWith(tokens [0], "ApplicationManager")) {
	if (startsWith(tokens [1], "init")) {
	  String [] args = (String [])object;
	  ApplicationManager.init(args);
	}
	else if (startsWith(tokens [1], "getDaqUserName")) {
	  // getDaqUserName has to be tested before getDaqUser, because the shorter keyword would also
	  // match it.
	  result = ApplicationManager.getUserName();
	}
	else if (startsWith(tokens [1], "getDaqUser")) { // #ApplicationManager:getDaqUser:isRandom
	  result = ApplicationManager.getDaqUser(Boolean.parseBoolean(tokens [2]));
	}
      }
      else if (startsWith(tokens [0], "FsmControlsFrame")) {
	// Each frame is an inner-class instance, so its actions later read this instance's disposition
	// or builder fields.
	result = new FsmControlsFrame();
      }
      else if (startsWith(tokens [0], "FsmBuilderFrame")) {
	result = new FsmBuilderFrame();
      }
      else if (startsWith(tokens [0], "PnControlsFrame")) {
	result = new PnControlsFrame();
      }
      else if (startsWith(tokens [0], "PnBuilderFrame")) {
	result = new PnBuilderFrame();
      }
      else if (startsWith(tokens [0], "AssignSource") && startsWith(tokens [1], "Fsm") && startsWith(tokens [2], "Disposition")) {
	// Each AssignSource variant stores its object and clears the other three, so at most one
	// source is set at a time. The callbacks below check fsmDisposition first and pnDisposition
	// second.
	fsmDisposition = (FsmDisposition)object;
	fsmBuilder     = null;
	pnDisposition  = null;
	pnBuilder      = null;
      }
      else if (startsWith(tokens [0], "AssignSource") && startsWith(tokens [1], "PetriNet") && startsWith(tokens [2], "Disposition")) {
	fsmDisposition = null;
	fsmBuilder     = null;
	pnDisposition  = (PetriNetDisposition)object;
	pnBuilder      = null;
      }
      else if (startsWith(tokens [0], "AssignSource") && startsWith(tokens [1], "Fsm") && startsWith(tokens [2], "Builder")) {
	fsmDisposition = null;
	fsmBuilder     = (FsmBuilder)object;
	pnDisposition  = null;
	pnBuilder      = null;
      }
      else if (startsWith(tokens [0], "AssignSource") && startsWith(tokens [1], "PetriNet") && startsWith(tokens [2], "Builder")) {
	fsmDisposition = null;
	fsmBuilder     = null;
	pnDisposition  = null;
	pnBuilder      = (PetriNetBuilder)object;
      }
      else if (startsWith(tokens [0], "StopJob")) {
	DaqJob job = (DaqJob)object;
	// StopJob stops the DaqJob passed in as object.
	job.stop();
      }
      // #SetWidget:TabbedPanelsAction:false
      else if (startsWith(tokens [0], "SetWidget")) { 
	JControlsFrame frame = (JControlsFrame)object;
        // Looks up the widget named by the second field and enables or disables it from the third.
        // An unknown widget name is ignored.
        ControlsWidget widget = frame.getWidget(tokens [1]);
        if (widget != null) {
          widget.setEnabled(Boolean.parseBoolean(tokens [2]));
        }
      }
      else if (startsWith(tokens [0], "SetText")) { // #SetText:widgetName:text
	JControlsFrame frame = (JControlsFrame)object;
        ControlsWidget widget = frame.getWidget(tokens [1]);
        if (widget != null) {
	  // A missing or empty text becomes a single space. Because resolve skips empty fields,
	  // "SetText:Status:" produces only two tokens and shows a space, and text containing a
	  // further colon is cut off at that colon.
	  widget.setText((tokens.length < 3 || tokens [2].equals(""))? " ":tokens [2]);
        }
      }
      else if (startsWith(tokens [0], "SetProgress")) { // #SetProgress:true
	JControlsFrame frame = (JControlsFrame)object;
        // Expects the Progress widget's first component to be a JControlsProgressBar; the second
        // field switches its indeterminate mode on or off.
        ControlsWidget progressBar = frame.getWidget("Progress");
        if (progressBar != null) {
	  ((JControlsProgressBar)progressBar.getComponents() [0]).setIndeterminate(Boolean.parseBoolean(tokens [1]));
        }
      }
      else if (startsWith(tokens [0], "getLimits") && startsWith(tokens [1], "Device")) { // #getLimits:Device
	// object is a Vector of four-field colon strings. The fourth field goes where PersistentServer
	// passes the default length and the third where it passes the max length.
	Vector result1 = new Vector();
	Vector devices = (Vector)object;
        AcceleratorDevicesItem aItem  = new AcceleratorDevicesItem();
	for (int i = 0; i < devices.size(); i++) {
	  String [] parts = resolve((String)devices.get(i), ":");
	  aItem.addDevice(new AcceleratorDevice(Integer.parseInt(parts [0]), Integer.parseInt(parts [1]), Integer.parseInt(parts [3]), Integer.parseInt(parts [2])));
	}
	// Default lengths are switched off before whatDaqs runs. Each result becomes int[]{device
	// index, property index, default length, max length, error}.
	aItem.setUseDefaultLength(false);
        Vector rv = aItem.whatDaqs(0, null, null);
	int size = rv.size();
	for (int i = 0; i < size; i++) {
	  result1.add(new int [] {((WhatDaq)rv.get(i)).getDeviceIndex(), ((WhatDaq)rv.get(i)).getPropertyIndex(), ((WhatDaq)rv.get(i)).getDefaultLength(), ((WhatDaq)rv.get(i)).getMaxLength(), ((WhatDaq)rv.get(i)).getError()});
	}
	result = result1;
      }
      else if (startsWith(tokens [0], "Oneshot") && startsWith(tokens [1], "ReadDevice")) { // #Oneshot:ReadDevice
	// object is a double array. Slots 4 to 9 hold device, mode, start, end, an X flag and an
	// averaging factor, and slots 1 and 2 multiply to give the output length.
	double [] data = (double [])object;
	OneShot reader = new OneShot((DaqUser)ApplicationManager.getDaqUser());
	int device  = (int)                data [ 4];
	int mode    = (int)                data [ 5];
	int start   = (int)                data [ 6];
	int end     = (int)                data [ 7];
	boolean isX = (data [ 8] != 0);
	int avr     = (int) Math.max (data [ 9], 1);
	int [] devs = new int [] {device};
	// Mode 12 is sent as 0 and mode 13 as 1; any other mode is sent as -1.
	int [] mods = new int [] {(mode == 12)? 0:(mode == 13)? 1:-1};
	int [] strt = new int [] {start};
	int [] nums = new int [] {end};
	// The average count is 1 when end is 0. Otherwise end is divided by the factor in integer
	// arithmetic, so end 100 and factor 3 give 33. The factor was already forced to at least 1, so
	// the division cannot be by zero.
	int [] avrs = new int [] {(end == 0)? 1:(int)Math.floor(end / avr)};
	// Operate On First Device Only
	Object [] response = (isX)? null:reader.retrieveOneShotData(devs, mods, strt, nums, avrs);
	// With the X flag set, nothing is read and the output is the ramp 0, 1, 2, and so on.
	// Otherwise the first returned wave fills the output, leftover slots are 0, and wave points
	// beyond data[1]*data[2] are dropped.
	double [] wave = (isX)? new double [1]:(double [])response [0];
	double [] origional = new double [(int)(data [1] * data [2])];
	for (int i = 0; i < origional.length; i++) {
	  origional [i] = (i < wave.length)? wave [i]:(isX)? i:0;
	}
	result = origional;
      }
      else if (startsWith(tokens [0], "Fsm") && startsWith(tokens [1], "StartJob") && startsWith(tokens [2], "Repository")) {
	// Repository FSM job: jobStartedBy 5 marks a demo run, which turns on silence. Silence or safe
	// mode is passed to FsmItem together with the lock text from verifyLock.
	FsmDisposition disposition = (FsmDisposition)object;
	boolean isDemo               = disposition.jobStartedBy == 5;
	boolean isSilence            = isDemo;
	String  lock                 = disposition.verifyLock(disposition.fsmId);
	FsmItem fsmItem                = new FsmItem(disposition.fsmId, disposition.mappingID, true, (disposition.isSafeMode || isSilence), lock);
	fsmItem.setTransmission(FsmDefinitions.getTransmit(isSilence));
        fsmItem.setUpdateMode(disposition.updateMode);
        fsmItem.setStateUpdate(disposition.updateState);
        fsmItem.setupCaching(true, 512, 1024, 512);
	AcceleratorSource acceleratorSource  = new AcceleratorSource();
	DeltaTimeEvent   timeEvent = new DeltaTimeEvent(disposition.updateRate);
	DefaultDataEvent dataEvent = new DefaultDataEvent();
	// eventType 0 updates at the disposition's updateRate through a DeltaTimeEvent; any other
	// value uses the default data event. Both events are built, but only one is used.
	DataEvent event = (disposition.eventType == 0)? (DataEvent)timeEvent:(DataEvent)dataEvent;
	DaqUser daqUser   = (DaqUser)ApplicationManager.getDaqUser();
	DaqJobControl duration = new DaqJobControl();
	// The callback wraps this instance, so readings and messages from the job come back to
	// reading, messagePost and jobBegin below. Those forward to the disposition stored by
	// AssignSource, not to the object passed to this call.
	DaqJob daqJob = new DaqJob(acceleratorSource, new DelegatingCallbackDisposition((this)), fsmItem, event, daqUser, duration);
	daqJob.start();
      }
      else if (startsWith(tokens [0], "PetriNet") && startsWith(tokens [1], "StartJob") && startsWith(tokens [2], "Repository")) {
	PetriNetDisposition disposition = (PetriNetDisposition)object;
	boolean isDemo               = disposition.jobStartedBy == 5;
	boolean isSilence            = isDemo;
	String  lock                 = disposition.verifyLock(disposition.pnId);
	// The Petri-net repository job follows the FSM one but sets both run modes and both update
	// modes from the pla and tra fields.
	PetriNetItem pnItem            = new PetriNetItem(disposition.pnId, true, (disposition.isSafeMode || isSilence), lock);
	pnItem.setTransmission(FsmDefinitions.getTransmit(isSilence));
	pnItem.setRunMode(disposition.plaRunMode, disposition.traRunMode);
        pnItem.setUpdateMode(disposition.plaUpdMode, disposition.traUpdMode);
        pnItem.setStateUpdate(disposition.stateUpdate);
        pnItem.setupCaching(true, 512, 1024, 512);
	AcceleratorSource acceleratorSource  = new AcceleratorSource();
	DeltaTimeEvent   timeEvent = new DeltaTimeEvent(disposition.updateRate);
	DefaultDataEvent dataEvent = new DefaultDataEvent();
	DataEvent event = (disposition.eventType == 0)? (DataEvent)timeEvent:(DataEvent)dataEvent;
	DaqUser daqUser   = (DaqUser)ApplicationManager.getDaqUser();
	DaqJobControl duration = new DaqJobControl();
	DaqJob daqJob = new DaqJob(acceleratorSource, new DelegatingCallbackDisposition((this)), pnItem, event, daqUser, duration);
	daqJob.start();
      }
      else if (startsWith(tokens [0], "Fsm") && startsWith(tokens [1], "StartJob") && startsWith(tokens [2], "Local")) {
	FsmDisposition disposition = (FsmDisposition)object;
	// A positive mappingID maps the local emulator through the abstraction fetched with
	// queryRepository. If the fetch or the mapping throws, the unmapped emulator is kept.
	boolean isFsmId              = disposition.mappingID > 0;
	if (isFsmId) {
	  try {
	    disposition.fsmEmulator = FsmDefinitions.mapAbstraction(disposition.fsmEmulator, (HashMap)queryRepository("getAbstraction(id):" + disposition.mappingID, null));
	  } catch (Exception e) {;}
	}
	boolean isDemo               = disposition.jobStartedBy == 5;
	boolean isSilence            = isDemo;
	disposition.verifyLock(disposition.fsmId);
	// The item is built from the in-memory emulator rather than an id, so no lock text is given to
	// it.
	FsmItem fsmItem                = new FsmItem(disposition.fsmEmulator, true, (disposition.isSafeMode || isSilence));
	fsmItem.setTransmission(FsmDefinitions.getTransmit(isSilence));
        fsmItem.setUpdateMode(disposition.updateMode);
        fsmItem.setStateUpdate(disposition.updateState);
        fsmItem.setupCaching(true, 512, 1024, 512);
	AcceleratorSource acceleratorSource  = new AcceleratorSource();
	DeltaTimeEvent   timeEvent = new DeltaTimeEvent(disposition.updateRate);
	DefaultDataEvent dataEvent = new DefaultDataEvent();
	DataEvent event = (disposition.eventType == 0)? (DataEvent)timeEvent:(DataEvent)dataEvent;
	DaqUser daqUser   = (DaqUser)ApplicationManager.getDaqUser();
	DaqJobControl duration = new DaqJobControl();
	DaqJob daqJob = new DaqJob(acceleratorSource, new DelegatingCallbackDisposition((this)), fsmItem, event, daqUser, duration);
	daqJob.start();
      }
      else if (startsWith(tokens [0], "PetriNet") && startsWith(tokens [1], "StartJob") && startsWith(tokens [2], "Local")) {
	PetriNetDisposition disposition = (PetriNetDisposition)object;
	boolean isDemo               = disposition.jobStartedBy == 5;
	boolean isSilence            = isDemo;
	disposition.verifyLock(disposition.pnId);
	// As in the local FSM case, the item is built from the in-memory emulator and receives no lock
	// text.
	PetriNetItem pnItem            = new PetriNetItem(disposition.pnEmulator, true, (disposition.isSafeMode || isSilence));
	pnItem.setTransmission(FsmDefinitions.getTransmit(isSilence));
	pnItem.setRunMode(disposition.plaRunMode, disposition.traRunMode);
        pnItem.setUpdateMode(disposition.plaUpdMode, disposition.traUpdMode);
        pnItem.setStateUpdate(disposition.stateUpdate);
        pnItem.setupCaching(true, 512, 1024, 512L);
	AcceleratorSource acceleratorSource  = new AcceleratorSource();
	DeltaTimeEvent   timeEvent = new DeltaTimeEvent(disposition.updateRate);
	DefaultDataEvent dataEvent = new DefaultDataEvent();
	DataEvent event = (disposition.eventType == 0)? (DataEvent)timeEvent:(DataEvent)dataEvent;
	DaqUser daqUser   = (DaqUser)ApplicationManager.getDaqUser();
	DaqJobControl duration = new DaqJobControl();
	DaqJob daqJob = new DaqJob(acceleratorSource, new DelegatingCallbackDisposition((this)), pnItem, event, daqUser, duration);
	daqJob.start();
      }
      else if (startsWith(tokens [0], "StartDemoJob") && object instanceof FsmBuilder) {
	FsmBuilder builder = (FsmBuilder)object;
	FsmItem fsmItem = null;
	long period = builder.demoPeriod;
        // A local file has no repository lock and uses an empty string. Otherwise the lock is read
        // by the emulator's id and trimmed.
        String lock = (builder.isLocalFile)? "" : FsmDataBaseHandler.getLock(builder.fsmEmulator.getId()).trim();
	fsmItem = (builder.isLocalFile)?
	          new FsmItem(builder.fsmEmulator, true, true):
		  new FsmItem(builder.fsmEmulator.getId(), true, true, lock);
	fsmItem.setTransmission(FsmDefinitions.getTransmit(true));
        fsmItem.setUpdateMode(1);
	// Demo items are always silent and in safe mode (both flags true), use update mode 1, and use
	// different cache sizes from repository jobs.
	fsmItem.setupCaching(true, 1024, 1024, 10);
	AcceleratorSource      acceleratorSource  = new AcceleratorSource();
	DemoCallback           demoCallback       = new DemoCallback(builder.fsmFrame, builder.fsmLaunchedPanel);
	DeltaTimeEvent         demoTimeEvent      = new DeltaTimeEvent(period);
	DaqUser daqUser   = (DaqUser)ApplicationManager.getDaqUser();
	// The DAQ user check comes after the item is built. A missing user aborts with the message
	// shown to the caller, before any job exists.
	if (daqUser == null) {
	  throw new Exception("Select Daq Server");
	}
	DaqJobControl duration = new DaqJobControl();

	// The demo callback, not this instance, receives the job's readings, so the stored
	// dispositions are not involved in demo runs.
	DaqJob daqJob = new DaqJob(acceleratorSource, new DelegatingCallbackDisposition(demoCallback), fsmItem, demoTimeEvent, daqUser, duration);
	// The job is stored on the builder so that stopDemo can stop it later.
	builder.demoJob = daqJob;
	daqJob.start();
      }
      else if (startsWith(tokens [0], "StartDemoJob") && object instanceof PetriNetBuilder) {
	PetriNetBuilder pnBuilder = (PetriNetBuilder)object;
	PetriNetItem pnItem = null;
        String lock = (pnBuilder.isLocalFile)? "" : FsmDataBaseHandler.getLock(TYPE [1], pnBuilder.pnEmulator.getId()).trim();
	pnItem = (pnBuilder.isLocalFile)? 
	         new PetriNetItem(pnBuilder.pnEmulator, true, true):
		 new PetriNetItem(pnBuilder.pnEmulator.getId(), true, true, lock);
	pnItem.setTransmission(FsmDefinitions.getTransmit(true));
        pnItem.setUpdateMode(1, 1);
	AcceleratorSource      acceleratorSource  = new AcceleratorSource();
	PnDemoCallback         demoCallback       = new PnDemoCallback(pnBuilder.pnFrame, pnBuilder.pnDisplay, pnBuilder.pnLaunchedPanel);
	// Petri-net demos do not read a period from the builder; they use a fixed 500 * 10 = 5000 for
	// the DeltaTimeEvent and set up no caching.
	DeltaTimeEvent         demoTimeEvent      = new DeltaTimeEvent(500 * 10);
	DaqUser daqUser   = (DaqUser)ApplicationManager.getDaqUser();
	if (daqUser == null) {
	  throw new Exception("Select Daq Server");
	}
	DaqJobControl duration = new DaqJobControl();

	DaqJob daqJob = new DaqJob(acceleratorSource, new DelegatingCallbackDisposition(demoCallback), pnItem, demoTimeEvent, daqUser, duration);
	pnBuilder.demoJob = daqJob;
	daqJob.start();
      }
      else if (startsWith(tokens [0], "stopDemo")) {
        // stopDemo stops the builder's stored job only when one was started; any other object is
        // ignored.
        if (object instanceof FsmBuilder && ((FsmBuilder)object).demoJob != null) {
	  ((DaqJob)((FsmBuilder)object).demoJob).stop();
        }
	else if (object instanceof PetriNetBuilder && ((PetriNetBuilder)object).demoJob != null) {
	  ((DaqJob)((PetriNetBuilder)object).demoJob).stop();
	}
      }
      else if (startsWith(tokens [0], "ReadDevices") && startsWith(tokens [1], "Start")) {
	Object [] parameters  = (Object [])object;
	// parameters holds the map, an integer String, a boolean String for graphing and, when
	// graphing, the graph number. The started ReadDevices is returned so that a later
	// ReadDevices:Stop can receive it as object.
	result = new ReadDevices((DaqUser)ApplicationManager.getDaqUser(true), (HashMap)parameters [0], Integer.parseInt((String)parameters [1]));
	if (Boolean.parseBoolean((String)parameters [2])) {
	  ((ReadDevices)result).setGraph(Integer.parseInt((String)parameters [3]));
	}
	((ReadDevices)result).start();
      }
      else if (startsWith(tokens [0], "ReadDevices") && startsWith(tokens [1], "Stop")) {
	// A null object makes Stop do nothing.
	if (object != null) {
	  ((ReadDevices)object).stop();
	}
      }
      else if (startsWith(tokens [0], "getLoghistory")) {
	// object is type:full:filter:from:to. The regex trims spaces around colons and the -1 limit
	// keeps empty fields, so an empty filter still occupies position 2: "1:false::0:100" gives
	// {"1","false","","0","100"}.
	String   [] strs = ((String)object).trim().split("\\s*:\\s*", -1);
	int      type  = Integer.parseInt(strs [0]);
	boolean  isFull = Boolean.parseBoolean(strs [1]);
	long     []   vals = new long [] {Long.parseLong(strs [3]), Long.parseLong(strs [4])};
	// started is the current time here; each entry's age is measured against it.
	long started = new Date().getTime();
	// A full listing passes 0 and -1 instead of the from and to values. A null log is treated as
	// empty.
	FsmDataBaseHandler.LogClass [] log  = FsmDataBaseHandler.getLog((isFull)? 0L:vals [0], (isFull)? -1L:vals [1]);
	int     logLen   = (log == null)? 0:log.length;
	String [][] all  = new String [logLen] [9];
	int     index = 0;
	for (int i = 0; i < logLen; i++) {
	  long updated  = log [i].getStarted(); 
	  long ended    = log [i].getUpdated();
	  long killed   = log [i].getEnded();
	  int  unused   = log [i].getUnused(3);
	  // Type 1 keeps entries whose stored value is 0 and type 6 keeps the others, matching TYPE[0]
	  // and TYPE[1]. Any other type lists nothing.
	  boolean isType = (unused == 0 && type == 1) || (unused != 0 && type == 6);
	  // A full listing skips entries whose last update is more than two hours old
	  boolean isTime = !(isFull && ended > 0 && started - ended > 7200000);
	  // isTimeout flags entries not updated for more than 7,200,000 ms (two hours) whatever isFull
	  // is, and it only changes the end column.
	  boolean isTimeout = started - ended > 7200000 && ended > 0;
	  // Fills the nine columns in order: name, Local or Repository, start, last update, end, three
	  // True/False flags, and identity.
	  for (int j = 0; isType && isTime && j < 9; j++) {
	    String data = null;
	    if (j == 0) {
	      data = log [i].getName();
	    }
	    else if (j == 1) {
	      data = (log [i].getId() == -1)? "Local" : "Repository";
	    }
	    else if (j == 2) {
	      // The start column uses date type 0, which is DateFormat.SHORT for both date and time.
	      data = date(0, new Date(updated));
	    }
	    else if (j == 3) {
	      // A positive update time is formatted; -1 shows No Updates, and any other value leaves
	      // the cell empty.
	      data = (ended > 0)? date(0, new Date(ended)):(ended == -1)? "No Updates" : "";
	    }
	    else if (j == 4) {
	      // An end of -1 shows In Progress, or the last update time when the entry has timed out;
	      // otherwise the end time is formatted.
	      data = (killed == -1)? (isTimeout)? date(0, new Date(ended)) : "In Progress" : date(0, new Date(killed)); 
	    }
	    else if (j == 5) {
	      data = (log [i].getUnused(0) == 0)? "False" : "True";
	    }
	    else if (j == 6) {
	      data = (log [i].getUnused(1) == 0)? "False" : "True";
	    }
	    else if (j == 7) {
	      data = (log [i].getUnused(2) == 0)? "False" : "True";
	    }
	    else {
	      data = log [i].getIdentity();
	    }
	    all [index] [j] = data;
 	  }
	  {
	    // A row is kept only when the filter is empty or the row's columns, joined with spaces,
	    // contain the filter (case-sensitive). A rejected row is overwritten by the next entry,
	    // because index does not advance.
	    String str = "";
	    for (int j = 0; j < all [index].length; j++) {
	      str = str.concat(all [index] [j] + " ");
	    }
	    index = (isType && isTime && ("".equals(strs [2].trim()) || str.indexOf(strs [2]) >= 0))? index + 1 : index;
	  }
	} // for (int i = 0; i < log.length; i++) {
	// Copies the kept rows into an exact-size array of nine-column String rows.
	String [][] logs = new String [index] [9];
	for (int i = 0; i < index; i++) {
	  logs [i] = all [i];
	}
	result = logs;
      }
      else if (startsWith(tokens [0],  "MarshalAcl")) { // #FsmServerProxy:MarshalAcl
	FsmDefinitions.RunAcl runAcl = (FsmDefinitions.RunAcl)object;
	// operation 1 builds an ExecuteDBFile request, 2 an ExecuteFlatFile request, and any other
	// value an ExecuteCode request. All three copy the same script settings and the fixed
	// requestor node 2515.
	boolean isDBFile = runAcl.operation == 1;
	boolean isFlatFile = runAcl.operation == 2;
	int requestorNode = 2515;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (isFlatFile) {
	  AcldProtocol.Request.ExecuteFlatFile executeFlatFile = new AcldProtocol.Request.ExecuteFlatFile();
	  executeFlatFile.header.requestorName = runAcl.taskFrom;
	  executeFlatFile.header.requestorNode = requestorNode;
	  executeFlatFile.scriptInfo.ACLCode              = runAcl.ACLCode;
	  executeFlatFile.scriptInfo.defaultDataEvent      = runAcl.defaultDataEvent;
	  executeFlatFile.scriptInfo.noStaleErrors         = runAcl.noStaleErrors;
	  executeFlatFile.scriptInfo.handleArrayDevices    = runAcl.handleArrayDevices;
	  executeFlatFile.scriptInfo.noSettings            = runAcl.noSettings;
	  executeFlatFile.scriptInfo.isPersistent          = runAcl.isPersistent;
	  executeFlatFile.scriptInfo.wantImmediateReply    = runAcl.wantImmediateReply;
	  executeFlatFile.scriptInfo.substituteDevices     = runAcl.substituteDevices;
	  executeFlatFile.scriptInfo.substituteStrings     = runAcl.substituteStrings;
	  executeFlatFile.scriptInfo.returnSymbols         = runAcl.returnSymbols;
          executeFlatFile.marshal(bos);
	}
	else if (isDBFile) {
	  AcldProtocol.Request.ExecuteDBFile executeDBFile = new AcldProtocol.Request.ExecuteDBFile();
	  executeDBFile.header.requestorName = runAcl.taskFrom;
	  executeDBFile.header.requestorNode = requestorNode;
	  executeDBFile.scriptInfo.ACLCode              = runAcl.ACLCode;
	  executeDBFile.scriptInfo.defaultDataEvent      = runAcl.defaultDataEvent;
	  executeDBFile.scriptInfo.noStaleErrors         = runAcl.noStaleErrors;
	  executeDBFile.scriptInfo.handleArrayDevices    = runAcl.handleArrayDevices;
	  executeDBFile.scriptInfo.noSettings            = runAcl.noSettings;
	  executeDBFile.scriptInfo.isPersistent          = runAcl.isPersistent;
	  executeDBFile.scriptInfo.wantImmediateReply    = runAcl.wantImmediateReply;
	  executeDBFile.scriptInfo.substituteDevices     = runAcl.substituteDevices;
	  executeDBFile.scriptInfo.substituteStrings     = runAcl.substituteStrings;
	  executeDBFile.scriptInfo.returnSymbols         = runAcl.returnSymbols;
          executeDBFile.marshal(bos);
	}
	else {
	  AcldProtocol.Request.ExecuteCode executeCode = new AcldProtocol.Request.ExecuteCode();
	  executeCode.header.requestorName = runAcl.taskFrom;
	  executeCode.header.requestorNode = requestorNode;
	  executeCode.scriptInfo.ACLCode              = runAcl.ACLCode;
	  executeCode.scriptInfo.defaultDataEvent      = runAcl.defaultDataEvent;
	  executeCode.scriptInfo.noStaleErrors         = runAcl.noStaleErrors;
	  executeCode.scriptInfo.handleArrayDevices    = runAcl.handleArrayDevices;
	  executeCode.scriptInfo.noSettings            = runAcl.noSettings;
	  executeCode.scriptInfo.isPersistent          = runAcl.isPersistent;
	  executeCode.scriptInfo.wantImmediateReply    = runAcl.wantImmediateReply;
	  executeCode.scriptInfo.substituteDevices     = runAcl.substituteDevices;
	  executeCode.scriptInfo.substituteStrings     = runAcl.substituteStrings;
	  executeCode.scriptInfo.returnSymbols         = runAcl.returnSymbols;
          executeCode.marshal(bos);
	}
        // The result is only the marshalled request bytes; nothing is sent here.
        result = bos.toByteArray();
      }
      else if (startsWith(tokens [0],  "ExecuteAcl")) { // #FsmServerProxy:ExecuteAcl
	double [] data = (double [])((Object [])object) [0];
	// Expands a RunAcl from the double array and sends it through Acnet. The result is the
	// converted ACL reply, or {0.0} when the send status is not 1 or an error occurs.
	FsmDefinitions.RunAcl runAcl = new FsmDefinitions.RunAcl(-14);
	runAcl.expand(0, data);
	Acnet acnet = new Acnet(runAcl);
	result = acnet.transmitAclAndWait();
      }
      else if (startsWith(tokens [0],  "ExecuteAcnet")) { // #FsmServerProxy:ExecuteAcnet
	double [] data = (double [])((Object [])object) [0];
	// Works like ExecuteAcl for a plain ACNET request, but waits on raw reply bytes instead of
	// decoded ACLD rows.
	FsmDefinitions.RunAcnet runAcnet = new FsmDefinitions.RunAcnet(-8);
	runAcnet.expand(0, data);
	Acnet acnet = new Acnet(runAcnet);
	result = acnet.transmitAcnetAndWait();
      }
      else if (startsWith(tokens [0],  "ExecuteEvent")) { // #FsmServerProxy:ExecuteEvent
	double [] data = (double [])((Object [])object) [0];
	// Waits for a clock or state event described by the array and returns its count or state, or
	// {0.0} if none arrives within a minute.
	Acnet acnet = new Acnet(data);
	result = acnet.waitForEvent();
      }
      else {
	if (isThrown(request)) {;}
      }
    } catch (Exception e) {
      throw e;
    }
    return result;
  }

  // ------ Local Classs Definitions ------ //


   public class FsmControlsFrame extends JControlsFrame implements Serializable
  {
    /**
     * Binds the frame's action names to the FSM disposition. Each action reads fsmDisposition when
     * it fires, so it acts on whatever the latest AssignSource stored.
     */
    protected void jbInit() {
      
      getActionMap().put("ExitAllAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmDisposition.exitAll(); 
	}
      });
      getActionMap().put("SetupFsmAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmDisposition.setupJob(); 
	}
      });
      getActionMap().put("ViewFsmAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmDisposition.viewFsms(); 
	}
      });
      getActionMap().put("ViewPersistentAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmDisposition.viewPersistent();
	}
      });
      getActionMap().put("LaunchFsmAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmDisposition.launchJob(); 
	}
      });
      getActionMap().put("LaunchXmlFsmAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmDisposition.launchFile(); 
	}
      });
      getActionMap().put("StopFsmAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmDisposition.stopAll(); 
	}
      });

      getActionMap().put("ViewOutputsAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmDisposition.viewOutputs(); 
	}
      });
      getActionMap().put("ViewErrorsAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmDisposition.viewErrors(); 
	}
      });
      getActionMap().put("ViewStatsAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmDisposition.viewStatistics(); 
	}
      });
      getActionMap().put("ViewGraphAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmDisposition.viewGraph(); 
	}
      });
      getActionMap().put("ViewCommandAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmDisposition.viewCommandLine(); 
	}
      });
      getActionMap().put("ViewParserAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmDisposition.viewParser(); 
	}
      });
      getActionMap().put("ViewLoadAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmDisposition.loadView(); 
	}
      });
      getActionMap().put("ViewSaveAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmDisposition.saveView(); 
	}
      });
      getActionMap().put("ViewDeleteAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmDisposition.deleteView(); 
	}
      });

      getActionMap().put("loginAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      // Login asks the disposition to validate a user, passing 1.
	      fsmDisposition.isValidUser(1);
	  }
      });
      getActionMap().put("logoutAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      // Logout drops the security object and blanks the status line with a single space.
	      fsmDisposition.fsmSecurity = null;
	      fsmDisposition.setStatusText(" ");
	}
      });
    } // jbInit
  } // FsmControlsFrame

  public class FsmBuilderFrame extends JControlsFrame {
    /**
     * Shows the DaeStatusButton when the frame has one, then binds builder actions that read
     * fsmBuilder when they fire.
     */
    protected void jbInit() throws Exception {
      ControlsWidget control = getWidget("DaeStatusButton");
      if (control != null) {
	control.setVisible(true);
      }

      getActionMap().put("RunDemoAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.runDemo(); 
	  }
      });
      getActionMap().put("SetupDemoAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.setupDemo(); 
	  }
      });
      // SelPerDemo and SelFilDemo share selDemo, passing true and false respectively.
      getActionMap().put("SelPerDemoAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.selDemo(true); 
	  }
      });
      getActionMap().put("SelFilDemoAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.selDemo(false); 
	  }
      });
      getActionMap().put("StopDemoAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.stopDemo(); 
	  }
      });

      getActionMap().put("NewAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.newFsm(); 
	  }
      });
      getActionMap().put("OpenAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.openFsm(); 
	  }
      });
      getActionMap().put("OpenXmlAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.openXmlFsm(); 
	  }
      });
      getActionMap().put("SaveAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.saveFsm(); 
	  }
      });
      getActionMap().put("RenameAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.renameFsm(); 
	  }
      });
      getActionMap().put("nodeAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.nodeFsm(); 
	  }
      });
      getActionMap().put("SaveXmlAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      // The XML save runs only when isParsed(2) returns true.
	      if (fsmBuilder.isParsed(2)) {
		  fsmBuilder.saveXmlFsm();
	      }
	  }
      });
      getActionMap().put("ConfigAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.configFsm(); 
	  }
      });
      getActionMap().put("DeleteAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.deleteFsm(); 
	  }
      });
      getActionMap().put("DeleteXmlAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.deleteXmlFsm(); 
	  }
      });
      getActionMap().put("TabbedAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.addTabbedPanel(); 
	  }
      });
      getActionMap().put("ParsedAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.addParsedPanel(); 
	  }
      });
      getActionMap().put("ViewDisplayAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.addLaunchedPanel(); 
	  }
      });

      getActionMap().put("ClearCacheAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
  	      // Clears the ComputeThread cache for the builder's cache before the builder clears its
  	      // own.
  	      ComputeThread.clearCache(fsmBuilder.getCache());
	      fsmBuilder.clearCache(); 
	  }
      });

      getActionMap().put("RestoreCacheAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.restoreFromCache();
	  }
      });

      getActionMap().put("SearchAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.searchFsm(); 
	  }
      });

      getActionMap().put("CompareAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.compareFsm(); 
	  }
      });

      getActionMap().put("HistoryAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.getHistory(); 
	  }
      });

      getActionMap().put("LockAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.lockFsm(); 
	  }
      });

      getActionMap().put("loginAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.loginFsm(); 
	  }
      });
      getActionMap().put("viewUsersAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.viewUsers(); 
	  }
      });
      getActionMap().put("addUserAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.addUser(); 
	  }
      });
      getActionMap().put("setupMappingAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
  	      fsmBuilder.setupMapping();
	  }
      });
      getActionMap().put("setupDeviceAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.setupDevice(); 
	  }
      });
      
      getActionMap().put("helpAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.helpFsm(); 
	  }
      });

      getActionMap().put("viewLogAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.viewLog();
	  }
      });
      getActionMap().put("viewSummaryAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.viewSummary();
	  }
      });
      getActionMap().put("searchAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      fsmBuilder.search();
	  }
      });
    }
  } // FsmBuilderFrame




  public class PnControlsFrame extends JControlsFrame implements Serializable
  {

    /**
     * Uses the same action names as FsmControlsFrame, bound to pnDisposition; here ViewFsmAction
     * shows Petri nets.
     */
    protected void jbInit() {
      
      getActionMap().put("ExitAllAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnDisposition.exitAll(); 
	}
      });
      getActionMap().put("SetupFsmAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnDisposition.setupJob(); 
	}
      });
      getActionMap().put("ViewFsmAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnDisposition.viewPns(); 
	}
      });
      getActionMap().put("ViewPersistentAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnDisposition.viewPersistent(); 
	}
      });
      getActionMap().put("LaunchFsmAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnDisposition.launchJob(); 
	}
      });
      getActionMap().put("LaunchXmlFsmAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnDisposition.launchFile(); 
	}
      });
      getActionMap().put("StopFsmAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnDisposition.stopAll(); 
	}
      });

      getActionMap().put("ViewOutputsAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnDisposition.viewOutputs(); 
	}
      });
      getActionMap().put("ViewErrorsAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnDisposition.viewErrors(); 
	}
      });
      getActionMap().put("ViewStatsAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnDisposition.viewStatistics(); 
	}
      });
      getActionMap().put("ViewGraphAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnDisposition.viewGraph(); 
	}
      });
      getActionMap().put("ViewCommandAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnDisposition.viewCommandLine(); 
	}
      });
      getActionMap().put("ViewParserAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnDisposition.viewParser(); 
	}
      });
      getActionMap().put("ViewLoadAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnDisposition.loadView(); 
	}
      });
      getActionMap().put("ViewSaveAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnDisposition.saveView(); 
	}
      });
      getActionMap().put("ViewDeleteAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnDisposition.deleteView(); 
	}
      });

      getActionMap().put("loginAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnDisposition.isValidUser(1);
	  }
      });
      getActionMap().put("logoutAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      // Unlike the FSM frame, logout here leaves the status text unchanged.
	      pnDisposition.fsmSecurity = null;
	}
      });
    } // jbInit
  } // PnControlsFrame

  public class PnBuilderFrame extends JControlsFrame {
    /**
     * Petri-net builder actions read pnBuilder when they fire, so the matching AssignSource call
     * has to come first.
     */
    protected void jbInit() throws Exception {
      ControlsWidget control = getWidget("DaeStatusButton");
      if (control != null) {
	control.setVisible(true);
      }

      getActionMap().put("RunDemoAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.runDemo(); 
	  }
      });
      getActionMap().put("StopDemoAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.stopDemo(); 
	  }
      });
      getActionMap().put("SelDemoAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.selDemo(); 
	  }
      });

      getActionMap().put("NewAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.newPn(); 
	  }
      });
      getActionMap().put("OpenAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.openPn(); 
	  }
      });
      getActionMap().put("OpenXmlAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.openXmlPn(); 
	  }
      });
      getActionMap().put("SaveAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.savePn(); 
	  }
      });
      getActionMap().put("RenameAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.renamePn(); 
	  }
      });
      getActionMap().put("nodeAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.nodePn(); 
	  }
      });
      getActionMap().put("SaveXmlAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      if (pnBuilder.isParsed(2)) {
		  pnBuilder.saveXmlPn();
	      }
	  }
      });
      getActionMap().put("DeleteAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.deletePn(); 
	  }
      });
      getActionMap().put("DeleteXmlAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.deleteXmlPn();
	  }
      });
      getActionMap().put("RunDemoAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.runDemo();
	  }
      });
      getActionMap().put("EditDisplayAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.addEditPanel(); 
	  }
      });
      getActionMap().put("ParseDisplayAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.addParsedPanel(); 
	  }
      });
      getActionMap().put("ViewDisplayAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.addLaunchedPanel(); 
	  }
      });
      getActionMap().put("SearchAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.searchPn();
	  }
      });
      getActionMap().put("HistoryAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.getHistory(); 
	  }
      });
      getActionMap().put("viewLogAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.viewLog(); 
	  }
      });
      getActionMap().put("LockAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.lockPn(); 
	  }
      });

      getActionMap().put("loginAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.loginPn();
	  }
      });
      getActionMap().put("viewUsersAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.viewUsers();
	  }
      });
      getActionMap().put("addUserAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.addUser();
	  }
      });

      getActionMap().put("setupDeviceAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.setupDevice();
	  }
      });
      getActionMap().put("searchFsmAction", new AbstractAction() {
          public void actionPerformed(ActionEvent event) {
	      pnBuilder.search();
	  }
      });
    }
  } // PnBuilderFrame

  /**
   * Static callback for FSM demo jobs. It holds the builder's frame and launched panel and
   * forwards readings and messages to FsmDisposition's static handlers instead of to the server
   * instance.
   */
  public static class DemoCallback implements ReadingCallback, DaqJobStatusInterface, MessagePostInterface {

    public transient JFrame                frame = null;
    public transient FsmDispositionPanel panel = null;

    public DemoCallback(JFrame _frame, FsmDispositionPanel _panel) {
      frame = _frame;
      panel = _panel;
    }

    /**
     * Forwards each reading with the device name taken from WhatDaq.
     */
    public void reading( WhatDaq what, int status, int dataIndex, Date timestamp, CollectionContext bunch, double value )
    {
      FsmDisposition.reading(frame, panel, what.getDeviceName(), status, dataIndex, timestamp, value);
    }

    public Message messagePost(Object expressionObject) {
      return (Message)FsmDisposition.messagePost(frame, panel, expressionObject);
    }

    /**
     * With a panel set, the job is handed to the panel and the builder's progress indicator on the
     * frame is ended; without a panel nothing happens.
     */
    public void   jobBegin(DaqJob dispositionJob) {
      if (panel != null) {
          panel.setJob(dispositionJob);
	  FsmBuilder.endProgress(frame);
      }
    }

    public void   jobEnd() {
    }
    
    /**
     * Reports to the DAQ layer that no job is attached.
     */
    public boolean isJobAttached() { return false; }
  }

  /**
   * Petri-net demo counterpart of DemoCallback: readings go to the panel, and messages go to the
   * display and the panel.
   */
  public static class PnDemoCallback implements ReadingCallback, DaqJobStatusInterface, MessagePostInterface {
    
    public transient JFrame frame = null;
    public transient PetriNetModelDisplay display = null;
    public transient PetriNetModelPanel panel     = null;
    
    public PnDemoCallback(JFrame _frame, PetriNetModelDisplay _display, PetriNetModelPanel _panel) {
      frame   = _frame;
      display = _display;
      panel   = _panel;
    }
    
    public void reading( WhatDaq what, int status, int dataIndex, Date timestamp, CollectionContext bunch, double value )
    {
      PetriNetDisposition.reading(panel, what.getDeviceName(), status, dataIndex, timestamp, value);
    }
    
    public Message messagePost(Object expressionObject) {
      return (Message)PetriNetDisposition.messagePost(display, panel, expressionObject);
    }
    
    /**
     * Unlike DemoCallback, jobBegin here ends no progress indicator.
     */
    public void   jobBegin(DaqJob dispositionJob) {
        if (panel != null) {
            panel.setJob(dispositionJob);
        }
    }
    
    public void   jobEnd() {
    }
    
    public boolean isJobAttached() { return false; }
  } 

  /* -- FsmCallback (Repository) ----- */

  public Message messagePost(Object expressionObject) {
    // Receives expression objects from repository jobs. On the FSM path, the first object's
    // compressed data is read, the message is forwarded, and a first value of 1 marks the job
    // started and ends progress; this path always returns null. Any exception is swallowed and
    // null is returned.
    try {
      if (fsmDisposition != null) {
        double [] data = ((ExpressionObject [])expressionObject) [0].compressObject();
        FsmDisposition.messagePost(fsmDisposition.fsmFrame, fsmDisposition.fsmDispositionPanel, expressionObject);
        switch ((int)data [0]) {
        case 1: 
          {
            fsmDisposition.isStarted = true;
            fsmDisposition.endProgress();
          }
          return null;
        default:
          return null;
        }   
      }
      else if (pnDisposition != null) {
	// The first Petri-net message ends the progress indicator once. Unless jobStartedBy is 3, the
	// panel's configuration is also initialized at that moment.
	if (!pnDisposition.isFirst) {
	  pnDisposition.isFirst = true;
	  pnDisposition.endProgress();
	  if (pnDisposition.jobStartedBy != 3) {
	    pnDisposition.panelThread.getPanel().initConfiguration();
	  }
	}
	// Only the Petri-net path returns the disposition's Message to the job.
	return (Message)PetriNetDisposition.messagePost(pnDisposition.pnDisplay, pnDisposition.panelThread.getPanel(), expressionObject);
      }
      else {
	return null;
      }
    } catch (Exception e) {;}
    return null;
  }

  public void reading(WhatDaq what, int status, int dataIndex, Date timestamp, CollectionContext bunch, double value) {
    // The device name is parsed before the dispatch. On the FSM path, a first field of 1 marks the
    // job started, the same signal messagePost uses.
    int [] parsed = FsmDefinitions.parseFsmDevice(what.getDeviceName());
    if (fsmDisposition != null) {
      FsmDisposition.reading(fsmDisposition.fsmFrame, fsmDisposition.fsmDispositionPanel, what.getDeviceName(), status, dataIndex, timestamp, value);
      if (parsed [0] == 1) {
        fsmDisposition.isStarted = true;
        fsmDisposition.endProgress();
      }
    }
    else if (pnDisposition != null) {
      PetriNetDisposition.reading(pnDisposition.panelThread.getPanel(), what.getDeviceName(), status, dataIndex, timestamp, value);
      // The first Petri-net reading ends progress. It shares the isFirst flag with messagePost, so
      // whichever of the two arrives first does this.
      if (!pnDisposition.isFirst) {
        pnDisposition.isFirst = true;
        pnDisposition.endProgress();
      }
    }
  }

  public boolean isJobAttached() {
    return false;
  }

  public void   jobBegin(DaqJob dispositionJob) {
    // The FSM branch needs both the disposition and its panel. Petri-net jobs are stored on the
    // disposition and also given to its panel.
    if (fsmDisposition != null && fsmDisposition.fsmDispositionPanel != null) {
      fsmDisposition.fsmDispositionPanel.setJob(dispositionJob);
    }
    else if (pnDisposition != null) {
      pnDisposition.dispositionJob = dispositionJob;
      pnDisposition.panelThread.getPanel().setJob(dispositionJob);
    }
  }

  public void   jobEnd() {
  }

  // Members 
  private FsmDisposition          fsmDisposition   = null; // Repository Callback for Fsm
  private FsmBuilder              fsmBuilder       = null; // Builder for Fsm
  private PetriNetDisposition       pnDisposition    = null; // Repository Callback for PetriNet
  private PetriNetBuilder          pnBuilder        = null; // Builder for PetriNet
  /**
   * Repository type codes: index 0 is used for every Fsm request and index 1 for Petri nets, and
   * getLoghistory tests the same values 1 and 6 directly. The array is static and shared by all
   * instances.
   */
  private static int          [] TYPE          = {1, 6};

  /**
   * Formats date and time in the same style. Types 0 to 3 choose SHORT, MEDIUM, LONG or FULL; -1
   * returns Date's own text; any other type falls outside the table and throws.
   */
  public static String date(int type, Date source) {
    int [] values = {DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL};
    return 
    (type == -1)?
    "" + source:
    DateFormat.getDateTimeInstance(values [type], values [type]).format(source);
  }

  /**
   * Each instance serves one request. The constructor used decides which of acl, acnet or src is
   * set, and only the matching call (transmitAclAndWait, transmitAcnetAndWait or waitForEvent)
   * works. Raw ACNET and event replies go into replyData and isReplyReceived; ACLD replies go into
   * aclHandler's own pair.
   */
  public class Acnet implements AcnetReply, AcnetClientReply, DataEventObserver {

    private FsmDefinitions.RunAcnet acnet = null;
    private FsmDefinitions.RunAcl acl     = null;
    private double [] src = null;
    protected AclHandler aclHandler = null;
    protected boolean isReplyReceived = false;
    protected Vector  replyData = new Vector();

    public Acnet(FsmDefinitions.RunAcl acl) {
      this.acl = acl;
    }

    public Acnet(FsmDefinitions.RunAcnet acnet) {
      this.acnet = acnet;
    }

    public Acnet(double [] src) {
      this.src = src;
    }

    /**
     * Collects decoded ACLD replies as two-String rows and sets its flag after every reply type
     * except the two help replies, which throw.
     */
    public class AclHandler implements AcldProtocol.Reply.Receiver {
      protected boolean isReplyReceived = false;
      protected Vector  replyData = new Vector();

      public AclHandler() {;}

      public void handle( AcldProtocol.Reply.KillScriptReply msg ) {
        try {
          String [] replyObject = new String [] {"Status", msg.status + ""};
          replyData.add(replyObject);
        } catch( Exception e ) { pln("AclHandler : " + e); }        
        isReplyReceived = true;
      }
	  
      public void handle( AcldProtocol.Reply.KillAllScriptsReply msg ) {
        try {
	  String [] replyObject = new String [] {msg.numKilled + "", msg.status + ""};
          replyData.add(replyObject);
        } catch( Exception e ) { pln("AclHandler : " + e); }
        isReplyReceived = true;
      }
	  
      public void handle( AcldProtocol.Reply.KillMyScriptsReply msg ) {
        try {
          String [] replyObject = new String [] {msg.numKilled + "", msg.status + ""};
          replyData.add(replyObject);
        } catch( Exception e ) { pln("AclHandler : " + e); }
        isReplyReceived = true;
      }
	  
      public void handle( AcldProtocol.Reply.GetNumScriptsReply msg ) {
        try {
          // Both script counts go into the first cell, separated by a space.
          String [] replyObject = new String [] {msg.numScripts + " " + msg.numCancelledScripts, msg.status + ""};
          replyData.add(replyObject);
        } catch( Exception e ) { pln("AclHandler : " + e); }
        isReplyReceived = true;
      }
      
      public void handle( AcldProtocol.Reply.GetAcldVersionReply msg ) {
	try {
	  String [] replyObject = new String [] {msg.version, msg.status + ""};
          replyData.add(replyObject);
        } catch( Exception e ) { pln("AclHandler : " + e); }
        isReplyReceived = true;
      }
      
      public void handle( AcldProtocol.Reply.ExecuteScriptImmediateReply msg ) {
        try {
          String [] replyObject = new String [] {msg.header.toString(), msg.status + ""};
          replyData.add(replyObject);
        } catch( Exception e ) { pln("AclHandler : " + e); }
        isReplyReceived = true;
      }
      
      public void handle( AcldProtocol.Reply.ExecuteScript msg ) {
        try {
          // Adds one row per returned symbol. A reply with no return values adds nothing but still
          // sets the flag.
          for (int i=0; msg.returnValue!=null && i<msg.returnValue.length; i++) {
            String [] replyObject = new String [] {msg.returnValue[i].name, msg.returnValue[i].value};
            replyData.add(replyObject);
          }
        } catch( Exception e ) {
          e.printStackTrace();
        }
        isReplyReceived = true;
        
      }
      
      public void handle( AcldProtocol.Reply.CommandHelpReply msg ) {
        throw new UnsupportedOperationException( "Not supported yet." );
      }
      
      public void handle( AcldProtocol.Reply.FunctionHelpReply msg ) {
        throw new UnsupportedOperationException( "Not supported yet." );
      }	  
    }
    
    /**
     * Replaces both reply stores with an error entry and sets both flags, so whichever wait loop
     * is running ends. Raw data gets the error text as bytes; the ACLD handler gets a two-String
     * error row carrying the request id.
     */
    public void clientReplyTimeout(int id) {
      String reason = "" + id;
      replyData.clear();
      replyData.add(("ERROR: clientReplyTimeout: " + reason).getBytes());
      isReplyReceived = true;
       if (aclHandler != null) {
    	String [] replyObject = new String [] {"ERROR: clientReplyTimeout", reason};
	aclHandler.replyData.clear();
	aclHandler.replyData.add(replyObject);
	aclHandler.isReplyReceived = true;
      }
    }
    
    public void clientReplyReceive(int id, AcnetHeader hdr, AcnetMessage msg, long time) {
      pln("ClientReplyReceive : " + hdr + " : " + msg.getMessageSize() + " : " + time + " --> " + Integer.toHexString(hdr.getStatus()));
      // A reply counts as ACLD only when the header text contains ACLD and an ACL request has
      // created the handler.
      boolean isAcld = hdr.toString().indexOf("ACLD") >= 0 && aclHandler != null;
      try {
        // A non-zero status becomes verbose error text; a zero status leaves the reason empty.
        String reason = (hdr.getStatus() == 0)? "" : AcnetError.errorCodeToVerboseText(hdr.getStatus());
        if (isAcld) {
          if (hdr.getStatus() != 0) {
  	    String [] replyObject = new String [] {"ERROR: clientReplyReceive", reason};
	    aclHandler.replyData.clear();
	    aclHandler.replyData.add(replyObject);
	    aclHandler.isReplyReceived = true;
          }
	  else {
            // A good ACLD reply is decoded and handed to the matching handle method, which sets
            // the handler's flag.
            AcldProtocol.Reply.unmarshal(new ByteArrayInputStream(msg.getMessage())).deliverTo(aclHandler);
	  }
        }
        else {
          if (hdr.getStatus() != 0) {
            replyData.clear();
            // Errors are stored as bytes so that transmitAcnetAndWait can read every entry as a
            // byte array.
            replyData.add(("ERROR: clientReplyReceive : " + reason).getBytes());
            isReplyReceived = true;
          }
	  else {
            replyData.clear();
            replyData.add(msg.getMessage());
            isReplyReceived = true;
	  }
        }
      }
      catch( Exception e ) {
	// Decoding or handling failures are stored in the same error shapes as bad statuses, so the
	// waiting call still wakes up.
	String reason = e.toString();
	if (isAcld) {
  	  String [] replyObject = new String [] {"ERROR: clientReplyReceive", reason};
	  aclHandler.replyData.clear();
	  aclHandler.replyData.add(replyObject);
	  aclHandler.isReplyReceived = true;
        }
	else {
          replyData.clear();
          replyData.add(("ERROR: clientReplyReceive : " + reason).getBytes());
          isReplyReceived = true;
	}
	pln("ERROR: ClientReplyReceived : " + e);
      }
    }
    
    public boolean replyReceive(AcnetHeader hdr, byte[] message, int timeout, long timeSpent) {
      // Here ACLD is decided by the header text alone. On failure only the flag is set, and any
      // reply data already stored is left in place.
      boolean isAcld = hdr.toString().indexOf("ACLD") >= 0;
      try {
        if (isAcld) {
          AcldProtocol.Reply.unmarshal(new ByteArrayInputStream(message)).deliverTo(aclHandler);
        }
	else {
          replyData.clear();
          replyData.add(message);
          isReplyReceived = true;
	}
      }
      catch( Exception e ) {
	if (isAcld && aclHandler != null) {
	  aclHandler.isReplyReceived = true;
	}
	else if (!isAcld) {
          isReplyReceived = true;
	}
	pln("ERROR: ReplyReceived : " + e);
      }
      return true;
    }
    
    /**
     * Sets both flags so whichever wait loop is running stops; the reply data is left as it is.
     */
    public boolean replyTimeout( int timeout, long timeSpent, AcnetConnection.AcnetSendRequest request ){
      isReplyReceived = true;
      if (aclHandler != null) {
        aclHandler.isReplyReceived = true;
      }
      return true;
    }

    public boolean isRequestValid( AcnetConnection.AcnetSendRequest request ){
      pln("isRequestValid : " + request);
      return true;
    }
    
    public String requestDescription() {
      pln("requestDescription");
      return "" + this;
    }
    
    /**
     * Sends the compressed RunAcnet bytes to its node and task with a one-minute timeout (1000 *
     * 60 * 1 = 60,000), then polls every 50 ms until a callback sets isReplyReceived. The loop has
     * no deadline of its own and relies on the reply or timeout callbacks. Returns {0.0} when the
     * send status is not 1 or anything throws.
     */
    public double [] transmitAcnetAndWait() {
      double [] response = new double [] {0.0};
      try {
        isReplyReceived = false;
        byte [] data = acnet.compressBytes();
	int size = data.length;
        int timeout = 1000 * 60 * 1;
        DaqUser user = (DaqUser)ApplicationManager.getDaqUser();
	AcnetClientConnection connection = new AcnetClientConnection(user);

        AcnetMessage message = new AcnetMessage(size);
        for (int i = 0; i < size; i++) {
         message.putNextByte(data [i]);
	}

	int status = connection.acnetSendRequest(acnet.nodeTo, acnet.taskTo, message, false, (AcnetClientReply)this, true, false, timeout);

	if (status == 1) {

          while (!isReplyReceived) {
            try {
              Thread.sleep(50);
            }
            catch (Exception e) {}
          } // while (!isReplyReceived) {
	  String eval = "";
	  for (int i = 0; i < replyData.size(); i++) {
	    byte [] buffer = (byte [])replyData.get(i);
	    for (int j = 0; j < buffer.length; j++) {
              // Each byte is appended as its signed decimal text, so bytes 1 and -2 give "1-2";
              // the joined text is then converted by Conversions.
              eval += buffer [j];
	    }
	  }
          response = Conversions.convertObjectToDoubles(eval);
        } // if (status == 1) {

      } catch (Exception e) { e.printStackTrace(); };
      return response;
    }

    public double [] transmitAclAndWait() {
      double [] response = new double [] {0.0};
      try {
	// A fresh handler for each call starts with an empty row list and a cleared flag, so an
	// earlier reply cannot end this wait.
	aclHandler = new AclHandler();
        byte [] data = acl.compressBytes();
	int size = data.length;
        int timeout = 1000 * 60 * 1;
        DaqUser user = (DaqUser)ApplicationManager.getDaqUser();
	AcnetClientConnection connection = new AcnetClientConnection(user);

        AcnetMessage message = new AcnetMessage(size);
        for (int i = 0; i < size; i++) {
          message.putNextByte(data [i]);
	}

	// The wait below polls aclHandler's flag, which is set by the handle methods or by the error
	// and timeout callbacks.
	int status = connection.acnetSendRequest(acl.nodeTo, acl.taskTo, message, false, (AcnetClientReply)this, true, false, timeout);

	pln("ACL : " + acl.ACLCode + " : " + acl.returnSymbols + " : EVEN = " + size);


	if (status == 1) {

          while (!aclHandler.isReplyReceived) {
            try {
              Thread.sleep(50);
            }
            catch (Exception e) {}
          } // while (!aclHandler.isReplyReceived) {
	  String eval = "";
	  for (int i = 0; i < aclHandler.replyData.size(); i++) {
	    String [] buffer = (String [])aclHandler.replyData.get(i);
            // Rows are joined as name:value with no separator between rows: {x,1} and {y,2} give
            // "x:1y:2".
            eval += (buffer [0] + ":" + buffer [1]);
	  }
          response = Conversions.convertObjectToDoubles(eval);
        } // if (status == 1) {

      } catch (Exception e) { e.printStackTrace(); };
      return response;
    }

    /**
     * src[4] up to 1 selects a clock event and larger values a state event, with src[5] as the
     * event number. Unlike the transmit calls, this wait has its own one-minute deadline, and on
     * timeout the answer stays {0.0}.
     */
    public double [] waitForEvent() {
      double [] response = new double [] {0.0};
      ClockEvent clock = null;
      StateEvent state = null;
      isReplyReceived = false;
      if (src [4] <= 1) { // Clock
        clock = new ClockEvent((int)src [5]);
	clock.addObserver((DataEventObserver)this);
      }
      else { // State
        state = new StateEvent((int)src [5], (long)0, (byte)4);
	state.addObserver(this);
      }
      try {
        long time = 1000 * 60 * 1;
        boolean timedOut = false;
        long current = System.currentTimeMillis();

        while (!(timedOut = (System.currentTimeMillis() > current + time)) &&
	       !isReplyReceived) {
          try {
            Thread.sleep(50);
          }
          catch (Exception e) {}
        } // while (!isReplyReceived) {

        if (!timedOut) {
          // Only the first received value is used; later events just append to replyData.
          response [0] = Double.parseDouble(((String)replyData.firstElement()));
        }
        if (clock != null)
          clock.deleteObserver(this);
        if (state != null)
          state.deleteObserver(this);
      }
      catch( Exception e ) {
	e.printStackTrace();
      }
      return response;
    }

    /**
     * Records a clock event's count, or casts any other event to StateEvent and records its state,
     * then wakes waitForEvent. A null event is ignored.
     */
    public void update( DataEvent stream, DataEvent event )
    {
      if (event == null) return;
      if (event instanceof ClockEvent) {
        ClockEvent clock = (ClockEvent)event;
        replyData.add(clock.count() + "");
      }
      else {
        StateEvent state  = (StateEvent)event;
        replyData.add(state.state() + "");
      }
      isReplyReceived = true;
    }

    private void pln(String log) {
      System.out.println(log);
    }
  }
}
