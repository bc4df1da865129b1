package gov.velvetro.controls.tools.FsmEmulator;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Fsm Definitions
 *
 */
public abstract class FsmDefinitions implements FsmDeviceInterface {

  public static int buildStatusMapping (FsmEmulator fsm, int level, int nStatus, int[][] status) {
    int id = fsm.getId();
    Object[][] objects      = new Object[][]   {queryObject(fsm,true,0),queryObject(fsm,false,0)};
    double[][][] data       = new double[][][] {query(fsm,true,0),query(fsm,false,0)};
    int[][][] where         = new int[][][]    {queryWhere(0,fsm,true,0),queryWhere(0,fsm,false,0)};
    // Inputs (ii == 0) are numbered before outputs. status must have room for all of them; the
    // next free slot is returned.
    for (int ii=0;ii<objects.length;ii++) {
      for (int jj=0;jj<objects[ii].length;jj++) {
        boolean isDev = (data[ii][jj][0]==-2.0)||(data[ii][jj][0]==-13.0);
        int[] row = where[ii][jj];
        int[] devRow = new int[] {(isDev?row[4]:0),(isDev?row[5]:0),(isDev?row[6]:0),(isDev?row[7]:0)};
        // Row layout: id, row[1], row[0]+1, row[2], row[3], row[4], row[5], own index, then four
        // device columns. The device columns are filled only for types -2 and -13 and are 0
        // otherwise.
        int[] stat = new int[] {id,row[1],row[0]+1,row[2],row[3],row[4],row[5],nStatus,devRow[0],devRow[1],devRow[2],devRow[3]};
        status[nStatus++] = stat; // add to reference status list
        if (ii==0) ((FsmInput)objects[ii][jj]).setIdentity(id);    // set identity for input reference
        else       ((FsmOutput)objects[ii][jj]).setFrom(stat); // set identity for output reference
      }
    }
    return nStatus;
  }

  public static void setStatusIndices (FsmEmulator fsm, int[][] status) {
    Object[] inputs = queryObject(fsm,true,-15.0);
    for (int ii=0;ii<inputs.length;ii++) {
      int[] find = new int[5];
      for (int jj=0;jj<find.length;jj++) find[jj] = (int)((FsmInput)inputs[ii]).getSourceInfo(jj+4);
      ((FsmInput)inputs[ii]).setSourceInfo(3,getStatusIndex(status,find));
    }
  }

  private static int getStatusIndex (int[][] status, int[] find) {
    int index = 0;
    boolean isFound = false;
    // Fields 0..4 of find are compared with status columns 2..6. When no row matches, the result
    // is 0.
    for (;!isFound&&index<status.length;index++) {
      isFound = true;
      for (int fnd_index=0;fnd_index<find.length;fnd_index++) isFound = (isFound&&(find[fnd_index]==status[index][fnd_index+2]));
    }
    return isFound?index-1:0;
  }

  public static void setupCache (FsmEmulator fsm, boolean enable, int maxEntrySize, int maxSize, long minDuration) {
    for (int sta_index=0;sta_index<fsm.getNstates();sta_index++) {
      FsmState state = fsm.getState(sta_index);
      // The nested FSM is configured before this state's outputs.
      if (state.getFsm()!=null) setupCache(state.getFsm(),enable,maxEntrySize,maxSize,minDuration);
      for (int act_index=0;act_index<state.getNactions();act_index++) {
        FsmAction act = state.getAction(act_index);
        for (int out_index=0;out_index<act.getNoutputs();out_index++) act.getOutput(out_index).getFunction().setupCache(enable,maxEntrySize,maxSize,minDuration);
      }
    }
  }

  public static int[][] parse (String parseString, int nCols) {
    int[][] indices = new int[0][nCols];
    // A null, empty or unparsable string is swallowed here. Null or empty yields zero rows; a bad
    // token leaves its row and later rows all zero. nCols must not exceed 5.
    try {
      if (parseString==null) throw new Exception("PARSER : Null String");
      StringTokenizer tokenizer = new StringTokenizer(parseString," ");
      int index = 0; int size = tokenizer.countTokens(); indices = new int[size][nCols];
      if (size==0) throw new Exception("PARSER : Empty String");
      while (tokenizer.hasMoreTokens()) {
        String token = tokenizer.nextToken();
        long value = Long.parseLong(token, 16); long avalue = Math.abs(value); long n = (long)Math.pow(256,4);
        // Each token is read as hex and split into bytes of its absolute value: byte 0 element, 1
        // output, 2 action, 3 state. The thread index comes from the signed value divided by
        // 256^4. For example, "1020304" gives state 1, action 2, output 3, element 4, thread 0.
        int ele_index = (int)(avalue/(long)Math.pow(256,0)%(long)256); int out_index = (int)(avalue/(long)Math.pow(256,1)%(long)256); int act_index = (int)(avalue/(long)Math.pow(256,2)%(long)256); int sta_index = (int)(avalue/(long)Math.pow(256,3)%(long)256); int thd_index = (int)(value/(long)n%(long)256);
        int[] found = new int[] {sta_index,act_index,out_index,ele_index,thd_index};
        for (int ii=0;ii<nCols;ii++) indices[index][ii] = found[ii];
        index++;
      }
    }
    catch (Exception ex) {
    }
    return indices;
  }

  public static boolean isDataTransmitted (int[] type, int[][] indices) {
    boolean isTransmitted = false;
    for (int index=0;!isTransmitted&&index<indices.length;index++) {
      isTransmitted = true;
      // A 0 in a row acts as a wildcard; any other entry must equal type[k+1]. An empty indices
      // array gives false.
      for (int trn_index=0;isTransmitted&&trn_index<indices[index].length;trn_index++) isTransmitted = (indices[index][trn_index]==0)||(indices[index][trn_index]==type[trn_index+1]);
    }
    return isTransmitted;
  }

  public static void setNestedIndices (boolean isPlace, int index, String header, FsmEmulator fsm, String[] names, FsmEmulator[] fsms) {
    Object[][] inputs  = getIndices(isPlace?1:3,index,names,fsms);
    Object[][] outputs = getIndices(isPlace?2:4,index,names,fsms);
    // Passed crosswise: fsm inputs receive the collected outputs, and fsm outputs receive the
    // collected inputs.
    setNestedIndices(fsm,true,header,outputs,inputs);
  }

  public static void setNestedIndices (FsmEmulator fsm, boolean isNested, String header, Object[][] inputs, Object[][] outputs) {
    Object[] in = new Object[] {new Boolean(isNested),header,inputs};
    Object[] out = new Object[]{new Boolean(isNested),header,outputs};
    Object[] inps  = queryObject(fsm,true,0);
    Object[] outs = queryObject(fsm,false,0);
    for (int ii=0;ii<inps.length;ii++) ((FsmInput)inps[ii]).set(in);
    for (int ii=0;ii<outs.length;ii++) ((FsmOutput)outs[ii]).set(out);
  }

  public static double[][] getIndices (FsmEmulator fsm, boolean isInput) {
    double[][] query = unique(query(fsm,isInput,isInput?-16.0:-12.0));
    return query;
  }

  public static Object[][] getIndices (int type, int index, String[] names, FsmEmulator[] fsms) {
    // Types 1 and 3 select inputs; types 1 and 2 select places.
    boolean isInput = ((type==1)||(type==3));
    boolean isPlace = ((type==1)||(type==2));
    Vector<double[][]> vector = new Vector<double[][]>();
    int size = 0;
    for (int ii=0;ii<fsms.length;ii++) {
      double[][] query = getIndices(fsms[ii],isInput);
      // One row is reserved per empty FSM so that its default row below fits.
      size = size + (((query==null)||(query.length==0))?1:query.length); // if empty, need 1 row
      vector.add(query);
    }
    Object[][] indices = new Object[size][10];
    int nn = 0;
    for (int ii=0;ii<fsms.length;ii++) {
      double[][] query = (double[][])vector.get(ii);
      boolean isFound = false;
      for (int jj=0;(query!=null)&&(jj<query.length);jj++) {
        int from = (int)query[jj][5]; int to = (int)query[jj][6];
        boolean found = ((isInput&&index==from)||(!isInput&&index==to));
        if (found) {
          isFound = true;
          indices[nn][0] = new Integer(type);
          indices[nn][1] = new Integer(ii);
          indices[nn][2] = names[ii];
          for (int kk=0;kk<7;kk++) indices[nn][kk+3] = new Integer((int)query[jj][kk]);
          nn++;
        }
      }
      // if empty...
      if (!isFound) {
        // Default row used when no query row matches index. The result is trimmed to the rows
        // actually filled.
        Object[] add = new Object[] {new Integer(type),new Integer(ii),names[ii],new Integer(0),new Integer(1),new Integer(1),new Integer(0),new Integer(1*(isPlace?1:0)),new Integer(isInput?ii:0),new Integer(isInput?0:ii)};
        indices[nn++] = add;
      }
    }
    Object[][] found = new Object[nn][10];
    for (int ii=0;ii<nn;ii++) found[ii] = indices[ii];
    return found;
  }

  public static void setupNestedFsms (FsmEmulator fsm, int nestedFsmLevel, FsmDeviceInterface fsmDeviceInterface) {
    try {
      for (int sta_index=0;sta_index<fsm.getNstates();sta_index++) {
        int fsmId = fsm.getState(sta_index).getFsmId();
        // Only states with a positive id and no nested FSM yet are fetched, so repeated calls do
        // not reload. Nesting level grows by one per depth. Any failure skips the remaining
        // states.
        if ((fsmId>0)&&(fsm.getState(sta_index).getFsm()==null)) {
          double[] data = (double[])FsmEmulator.serverInterface.getFsmData("Fsm:Data:"+fsmId);
          FsmEmulator nested = new FsmEmulator(nestedFsmLevel+1);
          nested.expand(data,0);
          setupNestedFsms(nested,nestedFsmLevel+1,fsmDeviceInterface);
          fsm.getState(sta_index).setNestedFsm(nested);
        } // end if
      } // end for (sta_index)
    } // end try
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void setupDeviceInterface (FsmEmulator fsm, FsmDeviceInterface fsmDeviceInterface) {
    fsm.setDeviceInterface(fsmDeviceInterface);
    for (int sta_index=0;sta_index<fsm.getNstates();sta_index++) {
      if (fsm.getState(sta_index).getFsm()!=null) setupDeviceInterface(fsm.getState(sta_index).getFsm(),fsmDeviceInterface);
      // Also reaches FSMs held by transition and action conditions, not just by states.
      for (int trn_index=0;trn_index<fsm.getState(sta_index).getNtransitions();trn_index++) if (fsm.getState(sta_index).getTransition(trn_index).getMultipleConditions().getFsm()!=null) setupDeviceInterface(fsm.getState(sta_index).getTransition(trn_index).getMultipleConditions().getFsm(),fsmDeviceInterface);
      for (int act_index=0;act_index<fsm.getState(sta_index).getNactions();act_index++) if (fsm.getState(sta_index).getAction(act_index).getMultipleConditions().getFsm()!=null) setupDeviceInterface(fsm.getState(sta_index).getAction(act_index).getMultipleConditions().getFsm(),fsmDeviceInterface);
    }
  }

  public static void setHeader (FsmEmulator fsm, FsmEmulator header) {
    Object[] states = queryObject(fsm,2,0.0);
    for (int ii=0;ii<states.length;ii++) ((FsmState)states[ii]).setHeader(header);
  }

  public static Object[] setupObjectInputs (int type, FsmEmulator fsm, int n, int idx1, int idx2, int idx3) {
    int size = 0;
    int[] src = null;
    double[] data = null;
    int nObjects = 0;
    // 262144 = 1024 entries of 256 doubles each, matching the 1024 slots of nEntries.
    double[] objectSource = new double[262144];
    double[] nEntries     = new double[1024];
    objectSource = buildUniqueDeviceSource(fsm,type,nObjects,objectSource,nEntries,0,0);
    nObjects = getNdevices(objectSource);
    if (nObjects>0) {
      src = new int[n*nObjects];
      for (int dev_index=0;dev_index<nObjects;dev_index++) {
        // Copies idx1 values starting at column idx2 of the device's 256-wide block into its
        // n-wide slot. Columns 1 and 2 multiply to the element count.
        for (int index=0;index<idx1;index++) src[n*dev_index+index] = (int)objectSource[256*dev_index+index+idx2]; // device number
        if (idx3>0) src[n*dev_index+idx3] = (int)(objectSource[256*dev_index+1]*objectSource[256*dev_index+2]); // # elements
        size += (int)(objectSource[256*dev_index+1]*objectSource[256*dev_index+2]);
      }
      data = new double[size];
    }
    Object[] object = {new Integer(size),src,data};
    return object;
  }

  public static Object[] setupObjectInputs (int type, FsmEmulator fsm, int o_idx, int idx1, int idx2) {
    double[][] data = order(query(fsm,true,type),idx1);
    double size = 0;
    double off = 0;
    int[][] src = new int[data.length][2];
    int ii = 0;
    while ((data!=null)&&(ii<data.length)) {
      int nn = 0;
      double max = data[ii][1]*data[ii][2];
      // Rows sorted on idx1 are grouped by equal o_idx values. Each group shares one offset, and
      // the offset advances by the group's largest col1*col2. For example, sizes 3 and 5 in one
      // group, then 2 in the next, give offsets 0 and 5 and a total of 7.
      boolean isEnded = (ii==data.length-1)||(data[ii][o_idx]!=data[ii+1][o_idx]); // test for end of current local list
      for (int jj=ii+1;!isEnded&&(jj<data.length);jj++) {
        isEnded = data[ii][o_idx]!=data[jj][o_idx];
        max = isEnded?max:Math.max(data[jj][1]*data[jj][2],max);
        nn += (isEnded)?0:1;
      }
      for (int jj=0;jj<nn+1;jj++) {
        src[ii][0] = (int)data[ii][o_idx];
        src[ii][1] = (int)off;
        // The offset is written back into the queried rows as well as into src.
        data[ii][idx2] = off;
        ii++;
      }
      off += max;
      size += max;
    }
    Object[] object = {new Integer((int)size),src,new double[(int)size]};
    return object;
  }

  public static Object[] setupObjectInputs (int type, FsmEmulator fsm) {
    int[][] info = new int[1024][16];
    String[] sql = new String[1024];
    int size = 0;
    // info and sql are sized for 1024 entries; nInfo[0] is the count filled.
    int[] nInfo = buildInfo(fsm,type,0,new int[2],info,sql); // 0 - level
    int[][] objectInfo = new int[nInfo[0]][16];
    String[] objectSql = new String[nInfo[0]];
    for (int index=0;index<nInfo[0];index++) {
      objectInfo[index] = info[index];
      objectSql[index] = sql[index];
      size += info[index][1]*info[index][2];
    }
    double[] inputObjectData = new double[size];
    Object[] object = {new Integer(size),objectInfo,objectSql,inputObjectData};
    return object;
  }

  public static void updateLengths (FsmEmulator fsm) {
    try {
    Vector cache = getDeviceCache(fsm,new Vector());
    int size = cache.size();
    Vector prm = new Vector();
    for (int ii=0;ii<size;ii++) prm.add((String)cache.get(ii)+":0:0"); // offset & length
    Vector limits = (Vector)FsmEmulator.serverInterface.execute("getLimits:Device",prm);
    HashMap found = new HashMap();
    size = limits.size();
    for (int ii=0;ii<size;ii++) {
      int[] lim = (int[])limits.get(ii);
      String key = lim[0]+":"+lim[1];
      found.put(key,new Integer(ii));
    }
    // -2 appears twice, once for inputs and once for outputs. These lists must stay aligned index
    // by index with isInput and isMin.
    int[] types = {-2,-13,-17,-11,-19,-2,-7};
    boolean[] isInput = {true,true,true,true,true,false,false};
    boolean[] isMin   = {true,true,true,false,true,true,false};
    for (int ii=0;ii<types.length;ii++) {
      double[][] data = query(fsm,isInput[ii],types[ii]);
      for (int jj=0;jj<data.length;jj++) {
        String key = (int)data[jj][4]+":"+(int)data[jj][5];
        // Output -2 keeps its minimum in column 8, every other type in column 9. A key absent from
        // the limits unboxes null, and the catch then ends the whole update.
        int idx = (Integer)found.get(key); int nData = Math.max((int)(data[jj][1]*data[jj][2]),1); int midx = (ii==5)?8:9;
        int maxLen = ((int[])limits.get(idx))[3]; int defLen = ((int[])limits.get(idx))[2];
        // All flags are computed from the original length before any assignment, so the four
        // updates below see the same input. For example, with defLen 2, maxLen 8, nData 3 and
        // length 5: not a multiple, so 6; 6 > 5, so 6 again; not above 8, so the result is 6.
        boolean addLen = (data[jj][7]<=0)||((int)data[jj][7]<defLen);
        boolean addMin = isMin[ii]?(data[jj][midx]<=0)||((int)data[jj][midx]!=defLen):false;
        boolean addMlt = (data[jj][7]%defLen!=0)&&(!addLen);
        boolean addHgh = (nData*defLen>data[jj][7]);
        boolean addMax = (data[jj][7]>maxLen);
        data[jj][7] = addLen?defLen:data[jj][7];
        data[jj][7] = addMlt?Math.min(nData*defLen,maxLen):data[jj][7];
        data[jj][7] = addHgh?Math.min(nData*defLen,maxLen):data[jj][7];
        data[jj][7] = addMax?maxLen:data[jj][7];
        if (isMin[ii]) data[jj][midx] = addMin?defLen:data[jj][midx];
      }
    }
    } // end try
    catch (Exception ex) {
      ex.printStackTrace();
    } // end catch
  }

  public static Vector getDeviceCache (FsmEmulator fsm, Vector cache) {
    try {
    int[] types = {-2,-13,-17,-11,-19,-2,-7};
    boolean[] isInput = {true,true,true,true,true,false,false};
    for (int ii=0;ii<types.length;ii++) {
      double[][] data = query(fsm,isInput[ii],types[ii]);
      int size = data.length;
      for (int jj=0;jj<size;jj++) {
        String key = (int)data[jj][4]+" : "+(int)data[jj][5];
        if (!cache.contains(key)) {
          cache.add(key);
        }
      }
    }
    } // end try
    catch (Exception ex) {
      ex.printStackTrace();
    } // end catch
    return cache;
  }

  public static void setGlobal (FsmEmulator fsm, HashMap map) {
    for (int sta_index=0;sta_index<fsm.getNstates();sta_index++) {
      FsmState state = fsm.getState(sta_index);
      if (state.getFsm()!=null) setGlobal(state.getFsm(),map);
      for (int act_index=0;act_index<state.getNactions();act_index++) {
        FsmAction act = state.getAction(act_index);
        for (int out_index=0;out_index<act.getNoutputs();out_index++) act.getOutput(out_index).getFunction().setGlobal(map);
      }
    }
  }

  public static void mapGlobal (FsmEmulator fsm, HashMap map) {
    for (int sta_index=0;sta_index<fsm.getNstates();sta_index++) {
      FsmState state = fsm.getState(sta_index);
      if (state.getFsm()!=null) mapGlobal(state.getFsm(),map);
      for (int act_index=0;act_index<state.getNactions();act_index++) {
        FsmAction act = state.getAction(act_index);
        for (int out_index=0;out_index<act.getNoutputs();out_index++) {
          // Failure on one output does not stop the others.
          try {
            mapGlobal(act.getOutput(out_index).getFunction(),map);
          }
          catch (Exception ex) {
          }
        }
      }
    }
  }

  public static Object[][] mapGlobal (FsmFunction function, HashMap map) throws Exception {
    String[] expr = function.getExpression();
    String key = ""; String[] vars = null;
    boolean isStart = false; boolean isEnd = false;
    int[] line = new int[] {-1,-1};
    for (int ii=0;ii<expr.length;ii++) {
      isStart = (expr[ii].indexOf("#define")>=0); isEnd = (expr[ii].indexOf("#return")>=0);
      line[0] = isStart?ii+1:line[0];           // set start
      line[1] = isEnd?ii:line[1];               // set end
      key = isStart?getGlobalKey(expr[ii]):key;
      vars = isStart?getGlobalVar(expr[ii]):vars;
      if (isEnd&&(!map.containsKey(key))) {
        // Only the first definition of a key is kept, since the map is shared across all
        // functions. The new function binds each argument from x.1, x.2 and so on, copies the body
        // between #define and #return, then ends with "y = y". For example, #define on line 2 and
        // #return on line 5 with 2 arguments gives 2 + 2 = 4 lines plus the return line.
        FsmFunction funct = new FsmFunction(); int nLines = line[1]-line[0]+vars.length; String y = expr[ii].substring(expr[ii].indexOf("#return")+7).trim();
        String[] lines = new String[nLines+1];
        for (int jj=0;jj<vars.length;jj++) lines[jj] = new String(vars[jj]+" = x."+(jj+1));
        for (int jj=vars.length,kk=0;jj<nLines;jj++,kk++) lines[jj] = new String(expr[line[0]+kk]);
        funct.addExpressions(nLines+1);
        for (int jj=0;jj<nLines;jj++) funct.setExpression(jj,lines[jj]);
        // set return
        funct.setExpression(nLines,y+" = "+y);
        map.put(key,funct);
      }
    }
    Vector nn = new Vector();
    // The second pass marks every line from #define through #return inclusive. Those lines are
    // removed from the function and returned as index and text pairs.
    for (int ii=0;ii<expr.length;ii++) {
      isStart = (expr[ii].indexOf("#define")>=0); isEnd = (expr[ii].indexOf("#return")>=0);
      line[0] = isStart?ii:line[0];           // set start
      line[1] = isEnd?ii:line[1];               // set end
      for (int jj=0;isEnd&&(jj<=line[1]-line[0]);jj++) nn.add(new Integer(line[0]+jj));
    }
    int[] idx = new int[nn.size()]; Object[][] data = new Object[nn.size()][2];
    for (int ii=0;ii<idx.length;ii++) idx[ii] = ((Integer)nn.get(ii)).intValue();
    for (int ii=0;ii<idx.length;ii++) {
      data[ii][0] = new Integer(idx[ii]);
      data[ii][1] = new String(function.getExpression(idx[ii]));
    }
    function.deleteExpressions(idx);
    return data;
  }

  public static String getGlobalKey (String text) {
    String name = text.indexOf("#define")>=0?text.substring(text.indexOf("#define")+7):text;
    int[] ii = new int[] {name.indexOf("{"),name.indexOf("}")};
    String sub = (ii[0]!=-1)&&(ii[1]!=-1)?name.substring(ii[0],ii[1]):"";
    // The key is the text before "{" plus ":" plus the argument count, or "" when braces are
    // missing.
    int nVar = (ii[0]!=-1)&&(ii[1]!=-1)?("".equals(sub)?0:Math.max(count(sub,",")+1,1)):0;
    String key = (ii[0]!=-1)&&(ii[1]!=-1)?name.substring(0,ii[0]).trim()+":"+nVar:"";
    return key;
  }

  public static String[] getGlobalVar (String text) {
    int[] ii = new int[] {text.indexOf("{"),text.indexOf("}")};
    String sub = (ii[0]!=-1)&&(ii[1]!=-1)?text.substring(ii[0]+1,ii[1]):"";
    int nVar = (ii[0]!=-1)&&(ii[1]!=-1)?("".equals(sub)?0:Math.max(count(sub,",")+1,1)):0;
    String[] var = new String[nVar];
    // The slot index is the number of tokens already consumed, so "{a, b}" yields "a" and "b"
    // trimmed.
    for (StringTokenizer nzer=new StringTokenizer(sub,","),nn=new StringTokenizer(sub,",");nzer.hasMoreTokens();) var[nn.countTokens()-nzer.countTokens()] = nzer.nextToken().trim();
    return var;
  }

}
