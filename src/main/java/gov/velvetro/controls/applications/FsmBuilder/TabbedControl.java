/*
 * Manages the tabs of a Swing tabbed pane that hold editor panels for parts of an FSM emulator
 * model, and turns user-typed text into input source or output destination settings. Each open tab
 * is stored in map under a colon-separated key as {key of the tab it was opened from, its own key,
 * title, panel}. The two addTab methods link each new tab to the current srcKey, and removeTab
 * closes a tab together with every tab opened from it, recursively, then resets srcKey and dstKey
 * from its parent. Callers set srcKey and dstKey before adding tabs; when the two are equal, the
 * Fsm tab is titled "FSM" and gets no custom tab component. parse uses getIndices and the private
 * helpers offset, dim, rnd, param and text to pick a type by prefix and fill numbered info slots.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmInput;
import gov.velvetro.controls.tools.FsmEmulator.FsmOutput;
import gov.velvetro.controls.tools.FsmEmulator.FsmParseDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

///////////////////////////////////////////////////////////////////////////////////
// TabbedControl
///////////////////////////////////////////////////////////////////////////////////
public class TabbedControl {

   ///////////////////////////////////////////////////////////////////////////////////
   // public TabbedControl
   ///////////////////////////////////////////////////////////////////////////////////
   public TabbedControl(JTabbedPane pane) {
      this.pane = pane;
   }

   public JTabbedPane pane              = null;
   /**
    * Open tabs by key; each value is an Object[] of {parent key, own key, title String, panel},
    * the layout every method here indexes into.
    */
   private HashMap    map     = new HashMap();
   /**
    * Separate key-object store used only by put, get and containsKey; no tab operation reads or
    * changes it.
    */
   private HashMap    copy    = new HashMap();

   ///////////////////////////////////////////////////////////////////////////////////
   // addTab
   ///////////////////////////////////////////////////////////////////////////////////
   public void addTab(String key, FsmEmulator fsm, AbstractAction action) {

      // Reopening an open key creates nothing new: it closes the panel of the tab recorded as this
      // tab's parent (data[0]) and brings the existing tab to the front.
      if (map.containsKey(key)) {
         Object[] data  = (Object[]) map.get(key);
         // The exception is swallowed when no parent entry is stored, because map.get then returns
         // null.
         try { ((GenericPanel)(((Object[])map.get(data[0]))[3])).close(); } catch (Exception ex) {}
         try { pane.setSelectedComponent((JPanel)data[3]); } catch (Exception ex) {}
      } else {
         // data[0] records the current srcKey as this tab's parent, which is what getDependants
         // and removeTab later follow.
         Object[] data  = new Object[]{getSrcKey(), key, null, null};
         // The numbers after the prefix select the model element, e.g. "Output:0:1:2" gives {0, 1,
         // 2} = state, action, output.
         int[]    idx   = getIndices(key);
         String   tip   = null;
         // Closes the panel of the tab stored under srcKey before the new one opens; a missing
         // entry throws and is ignored.
         try { ((GenericPanel)(((Object[])map.get(data[0]))[3])).close(); } catch (Exception ex) {}

         if (key.startsWith("Fsm")) {
            tip     = fsm.getName();
            // When srcKey equals dstKey the tab reads "FSM"; otherwise it takes the FSM's name,
            // which is also its tooltip.
            data[2] = srcKey.equals(dstKey) ? "FSM" : tip;
            data[3] = new FsmStatesTabbedPanel(fsm, this, action);
         } else if (key.startsWith("State")) {
            // Tooltips count from 1, so index 0 shows as "State 1".
            tip     = "State " + (idx[0]+1) + " From Fsm";
            data[2] = fsm.getState(idx[0]).getName();
            data[3] = new StateTabbedPanel(fsm, fsm.getState(idx[0]), this, action);
         } else if (key.startsWith("Output")) {
            // For "Output:0:1:2" this builds "Output 3 From State 1 : Action 2".
            tip     = "Output " + (idx[2]+1) + " From State " + (idx[0]+1) + " : Action " + (idx[1] + 1);
            data[2] = FsmParseDialog.getTabbedDesc(fsm.getState(idx[0]).getAction(idx[1]).getOutput(idx[2]));
            data[3] = new OutputTabbedPanel(fsm, fsm.getState(idx[0]).getAction(idx[1]).getOutput(idx[2]), this, action);
         } else if (key.startsWith("Destination")) {
            tip     = "Output Destination " + (idx[2]+1) + " From State " + (idx[0]+1) + " : Action " + (idx[1] + 1);
            data[2] = "Destination " + FsmParseDialog.getTabbedDesc(fsm.getState(idx[0]).getAction(idx[1]).getOutput(idx[2]));
            data[3] = new DestinationTabbedPanel(fsm, fsm.getState(idx[0]).getAction(idx[1]).getOutput(idx[2]), this, action);
         } else if (key.startsWith("Input")) {
            // For Input keys idx[0] picks the container: 1 a transition condition, 2 an action
            // condition, any other value the function of an action output; idx[1] to idx[4] are
            // state, transition or action, condition or output, and input.
            tip     = (idx[0] == 1) ? "Input " + (idx[4]+1) + " From State " + (idx[1]+1) + " : Transition " + (idx[2]+1) + " : Condition " + (idx[3]+1) :
                                 ((idx[0] == 2) ? "Input " + (idx[4]+1) + " From State " + (idx[1]+1) + " : Action " + (idx[2]+1) + " : Condition " + (idx[3]+1) :
                                                  "Input " + (idx[4]+1) + " From State " + (idx[1]+1) + " : Action " + (idx[2]+1) + " : Output " + (idx[3]+1));
            // Uses the same three-way choice as the tooltip, so both always describe the same
            // input.
            FsmInput input = (idx[0] == 1) ? fsm.getState(idx[1]).getTransition(idx[2]).getMultipleConditions().getCondition(idx[3]).getInput(idx[4]) :
                                (idx[0] == 2 ? fsm.getState(idx[1]).getAction(idx[2]).getMultipleConditions().getCondition(idx[3]).getInput(idx[4]) :
                                             fsm.getState(idx[1]).getAction(idx[2]).getOutput(idx[3]).getFunction().getInput(idx[4]));
            data[2] = FsmParseDialog.getTabbedDesc(input);
            data[3] = new InputTabbedPanel(fsm, input, this, action);
         }
         // A key with none of the five prefixes reaches this call with a null tip, title and
         // panel.
         addTab(key, tip, data, action);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////
   // addTab
   ///////////////////////////////////////////////////////////////////////////////////
   public void addTab(String key, String tip, Object[] data, AbstractAction action) {
      // Storing first means the entry exists even if the Swing calls below fail.
      map.put(key, data);
      pane.addTab((String)(data[2]), null, (JPanel)data[3], tip);
      try {
         pane.setSelectedComponent((JPanel)data[3]);
         int index = pane.indexOfComponent((JPanel)data[3]);
         // Only when srcKey differs from dstKey does the tab get an FsmTab component; index is -1
         // if the panel did not end up in the pane.
         if ((index != -1) && !srcKey.equals(dstKey)) {
            pane.setTabComponentAt(index, new FsmTab(key, (String)(data[2]), action));
         }
      } catch (Exception ex) {}
   }

   ///////////////////////////////////////////////////////////////////////////////////
   // removeTab
   ///////////////////////////////////////////////////////////////////////////////////
   public void removeTab(String key) {
      // The key must be open: a missing entry makes data null and the next line throws.
      Object[]        data   = (Object[]) map.get(key);
      // srcd is null when the parent tab is no longer open; the method then selects tab 0 and
      // skips the parent refresh.
      Object[]        srcd   = (Object[]) map.get(data[0]);
      JPanel          src    = (srcd == null) ? null : (JPanel)(srcd[3]);
      Vector          dep    = getDependants(key);

      // The parent is selected before anything is removed, so the pane ends on the parent tab
      // rather than on whichever neighbour Swing would choose.
      try { if (src == null) { pane.setSelectedIndex(0);} else { pane.setSelectedComponent(src); } } catch (Exception ex) {}
      // Every descendant is removed from the pane and the map and closed before the tab itself.
      for (int ii = 0; ii < dep.size(); ii++) {
         Object[] fnd = (Object[]) map.get(dep.get(ii));
         pane.remove((JPanel)(fnd[3]));
         map.remove((String)dep.get(ii));
         ((GenericPanel)(fnd[3])).close();
      }
      pane.remove((JPanel)(data[3]));
      map.remove(key);
      ((GenericPanel)(data[3])).close();

      // srcKey and dstKey become the parent's own pair (its parent key and its key), so later
      // addTab calls link to the parent's context.
      if (srcd != null) {
         srcKey = new String((String)srcd[0]);
         dstKey = new String((String)srcd[1]);
      }
      
      // The parent panel is told which key closed, via setupPanel, so it can update itself.
      if (src != null) {
         ((GenericPanel)src).setupPanel(key);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////
   // getDependants
   ///////////////////////////////////////////////////////////////////////////////////
   private Vector getDependants(String key) {
      // Collects, depth first, the keys of all entries whose parent key (trimmed,
      // case-insensitive) equals key, each child before its own children. If B was opened from A
      // and C from B, getDependants("A") returns [B, C]; sibling order follows HashMap iteration.
      Vector   found  = new Vector();
      Iterator iter   = map.values().iterator();
      while (iter.hasNext()) {
         Object[] data = (Object[]) iter.next();
         String   src  = (String)data[0];
         String   dst  = (String)data[1];
         if (src.trim().equalsIgnoreCase(key)) {
            Vector   pls = getDependants(dst);
            found.add(dst);
            for (int ii = 0; ii < pls.size(); ii++) {
               found.add(pls.get(ii));
            }
         }
      }
      return found;
   }
   
   ///////////////////////////////////////////////////////////////////////////////////
   // getSrcKey
   ///////////////////////////////////////////////////////////////////////////////////
   private String srcKey = "";
   /**
    * Key of the tab that new tabs are linked to as their parent; addTab reads it and removeTab
    * resets it.
    */
   public String getSrcKey() {
      return srcKey;
   }

   ///////////////////////////////////////////////////////////////////////////////////
   // setSrcKey
   ///////////////////////////////////////////////////////////////////////////////////
   public void setSrcKey(String key) {
      srcKey = key;
   }

   /**
    * Compared with srcKey to choose the "FSM" title and whether a custom tab component is set.
    */
   private String dstKey = "";
   public String getDstKey() {
      return dstKey;
   }

   ///////////////////////////////////////////////////////////////////////////////////
   // setDstKey
   ///////////////////////////////////////////////////////////////////////////////////
   public void setDstKey(String key) {
      dstKey = key;
   }

   ///////////////////////////////////////////////////////////////////////////////////
   // getPanel
   ///////////////////////////////////////////////////////////////////////////////////
   public JPanel getPanel(String dst) {
      // Throws NullPointerException when no tab is open under dst.
      return (JPanel)((Object[])map.get(dst))[3];
   }

   ///////////////////////////////////////////////////////////////////////////////////
   // getIndices
   ///////////////////////////////////////////////////////////////////////////////////
   public int[] getIndices(String key) {
      // One slot per token minus one, for the leading prefix: "Output:0:1:2" has 4 tokens and
      // yields {0, 1, 2}. A key with no colon gives an empty array, and an empty key gives a
      // negative size, which throws.
      StringTokenizer nzer = new StringTokenizer(key, ":");
      int[]           idx  = new int[nzer.countTokens() - 1];
      int             ii   = 0;
      while (nzer.hasMoreTokens()) {
         try {
            // A token that does not parse is skipped without advancing ii; any exception,
            // including writing past the end of the array, is swallowed.
            idx[ii] = Integer.parseInt(nzer.nextToken().trim());
            ii++;
         } catch (Exception ex) {}
      }
      return idx;
   }

   ///////////////////////////////////////////////////////////////////////////////////
   // parse
   ///////////////////////////////////////////////////////////////////////////////////
   public void parse(String key, String text, FsmEmulator fsm) {
      // Writes text into the input or output that key points to; Fsm and State keys change
      // nothing.
      int[]         idx   = getIndices(key);
      double        value = 0.;
      boolean       isDbl = false;
      // isDbl is true only when the whole trimmed text is a number, which makes it a constant
      // input of type 0.
      try { value   = Double.parseDouble(text.trim()); isDbl = true; } catch (Exception ex) {}

      if (!key.startsWith("Output") && !key.startsWith("Destination")) {
         if (key.startsWith("Input")) {
            FsmInput   input = (idx[0] == 1) ? fsm.getState(idx[1]).getTransition(idx[2]).getMultipleConditions().getCondition(idx[3]).getInput(idx[4]) :
                                     ((idx[0] == 2) ? fsm.getState(idx[1]).getAction(idx[2]).getMultipleConditions().getCondition(idx[3]).getInput(idx[4]) :
                                                      fsm.getState(idx[1]).getAction(idx[2]).getOutput(idx[3]).getFunction().getInput(idx[4]));
            int        type  = (int)(input.getSourceInfo(0));
            // The array index is the type code; each entry lists comma-separated prefixes, and a
            // prefix's position in its entry becomes pi. Index 0 is never matched, since the loop
            // starts at 1 and empty tokens are excluded.
            String[]   find  = new String[] {"", "r,s,b", "Event0x", "DataBase", "%Scratch%", "Time",
                            "Random", "Source Info", "User", "Persistent", "scale r,scale s,scale b", "unscale r,unscale s,unscale b", "1r,1s,1b", "Calendar", "Status", "External",
                            "nr,ns,nb", "File", "ir,is,ib", "XmlRpc", "Acl", "Acnet Message"};
            String     name  = FsmDefinitions.trim(text);
            boolean    found = isDbl;
            // Starts at 0 for a number and -1 otherwise, so a number keeps type 0 unless some
            // prefix also matches.
            int        parse = isDbl ? 0 : -1;
            boolean    isPar = (text.indexOf("(") >= 0) && (text.indexOf(")") >= 0);
            boolean    isDev = (text.indexOf(":") >= 0) || (text.indexOf(";") >= 0);
            boolean    isEql = true;
            // Reading property types from the server, indexed by pi, so r, s and b pick entries 0,
            // 1 and 2.
            int[]      pis   = FsmEmulator.serverInterface.getTypes("Reading");
            int        pi    = 0;

            // Each later match overwrites parse, pi and isEql, so the matching prefix with the
            // highest index wins: "scale r:ABC" first matches "s" (type 1, pi 1), then "scale r"
            // (type 10, pi 0).
            for (int ii = 1; ii < find.length; ii++) {
               StringTokenizer nzer = new StringTokenizer(find[ii], ",");
               int             jj   = 0;
               while (nzer.hasMoreTokens()) {
                  String token = nzer.nextToken().trim();
                  boolean fnd  = !(("".equals(token))) && text.startsWith(token);
                  boolean eql  = !(("".equals(token))) && name.equals(token);
                  parse        = fnd ? ii : parse;
                  pi           = fnd ? jj : pi;
                  found        = found || fnd;
                  // isEql tracks only whether the last matched prefix equals the trimmed name
                  // exactly.
                  isEql        = fnd ? eql : isEql;
                  jj++;
               }
            }
            // These types carry a device name or event after the prefix, so an exact match is not
            // required.
            isEql = isEql || (parse == 1) || (parse == 2)
                   || (parse == 10) || (parse == 11)
                   || (parse == 12) || (parse == 14) || (parse == 16)
                   || (parse == 18);

            // anything unrecognized falls back to a scratch input
            if (!found || !isEql                                                       // not found, doesn't match
                       || ((parse == 1) || (parse == 10) || (parse == 11) || (parse == 12)   // device types need ':' or ';'
                        || (parse == 16)|| (parse == 18)) && !isDev
                       || (parse != 6) && (parse != 7)    // only these types accept parentheses
                        && (parse != 8) && (parse != 9)
                        && (parse != 13) && (parse != 15)
                        && (parse != 19) && (parse != 20)
                        && (parse != 21) && isPar
            ) {
               // For example "r ABC", with neither ':' nor ';', becomes a scratch input, as does a
               // plain number with parentheses, since type 0 is not on the parentheses list.
               found = true;
               parse = 4;
            }

            if (found) {
               try {
                  // Scratch inputs get an offset computed from the FSM; other types use the number
                  // in parentheses, or 0.
                  double off = (parse == 4) ? FsmDefinitions.calculateScratchOffset(fsm, text) : offset(text);
                  // dim and param run before any setter, so a malformed bracket or parameter
                  // throws and leaves the input unchanged.
                  double[] dim = dim(text);
                  double[] prm = param(text);
                  // The negative code -parse - 1 selects the base source info, which replaces the
                  // whole array; slots 1 and 2 then take the rows and columns.
                  input.setSourceInfo(FsmDefinitions.getInputSource(-parse - 1));
                  input.setSourceInfo(1, dim[0]);
                  input.setSourceInfo(2, dim[1]);

                  switch (parse) {
                     case 0: input.setSourceInfo(4, value);
                             break;
                     // substring(1) drops the one-letter prefix before the device lookup;
                     // parameter letters O, L, R, M and F fill slots 6 to 10.
                     case 1: input.setSourceInfo(4, FsmEmulator.serverInterface.mapNameToIndex("Device", text(text).substring(1).trim()));
                             input.setSourceInfo(5, pis[pi]);
                             input.setSourceInfo(6, prm[0]);
                             input.setSourceInfo(7, prm[1]);
                             input.setSourceInfo(8, prm[2]);
                             input.setSourceInfo(9, prm[3]);
                             input.setSourceInfo(10,prm[6]);
                             break;
                     // "Event0x" is 7 characters long. A hex rest such as "Event0x1A" puts 26 in
                     // slot 5 and 0 in slot 4; otherwise the rest is looked up as a device name
                     // and slot 4 becomes 2.
                     case 2: boolean  isHex= false;
                             String  evt   = text.substring(7).trim();
                             try { input.setSourceInfo(5, Integer.parseInt(evt, 16));
                                   input.setSourceInfo(4, 0.); isHex = true; } catch (Exception ex) {}
                             if (!isHex) {
                                try { input.setSourceInfo(5, FsmEmulator.serverInterface.mapNameToIndex("Device", text(evt))); input.setSourceInfo(4,2.); } catch (Exception ex) {}
                             }
                             break;
                     // Slots 4 and 5 take the X and S (or U) parameter letters.
                     case 3: input.setSourceInfo(4, prm[4]);
                             input.setSourceInfo(5, prm[5]);
                             break;
                     // The scratch name is the text before any '[', '(' or ','.
                     case 4: input.setSourceInfo(3,   off);
                             input.setName(text(text));
                             break;
                     // Reads "(a_b)" as two numbers; with no parentheses both default to 1.
                     case 6: input.setSourceInfo(3,   rnd(text)[0]);
                             input.setSourceInfo(4,   rnd(text)[1]);
                             break;
                     case 7: case 8: case 9:
                             // Types 7 and 8 store the offset in slot 3, type 9 in slot 4.
                             input.setSourceInfo((parse == 9) ? 4 : 3,   off);
                             break;
                     // "scale r" is 7 characters, so substring(7) leaves the device name.
                     case 10: input.setSourceInfo(4, FsmEmulator.serverInterface.mapNameToIndex("Device", text(text).substring(7).trim()));
                             input.setSourceInfo(5, pis[pi]);
                             input.setSourceInfo(6, prm[0]);
                             input.setSourceInfo(7, prm[1]);
                             input.setSourceInfo(9, prm[5]);
                             break;
                     // "unscale r" is 9 characters.
                     case 11: input.setSourceInfo(4, FsmEmulator.serverInterface.mapNameToIndex("Device", text(text).substring(9).trim()));
                             input.setSourceInfo(5, pis[pi]);
                             input.setSourceInfo(7, prm[5]);
                             break;
                     case 12:
                             // The two-character prefixes "1r", "1s" and "1b" are dropped before
                             // the lookup.
                             input.setSourceInfo(4, FsmEmulator.serverInterface.mapNameToIndex("Device", text(text).substring(2).trim()));
                             input.setSourceInfo(5, pis[pi]);
                             input.setSourceInfo(6, prm[0]);
                             input.setSourceInfo(7, prm[1]);
                             input.setSourceInfo(8, prm[2]);
                             input.setSourceInfo(9, prm[3]);
                             input.setSourceInfo(10,prm[4]);
                             break;
                     case 13: input.setSourceInfo(3,   off);
                             break;
                     // Slot 4 is 1 when the text contains "Fsm" anywhere, else 0; slot 5 holds the
                     // offset.
                     case 15: input.setSourceInfo(4, (text.indexOf("Fsm") >= 0) ? 1. : 0.);
                              input.setSourceInfo(5, off);
                              break;
                     case 16:
                             // "nr", "ns" and "nb" are two characters; this type also stores the X
                             // letter in slot 11.
                             input.setSourceInfo(4, FsmEmulator.serverInterface.mapNameToIndex("Device", text(text).substring(2).trim()));
                             input.setSourceInfo(5, pis[pi]);
                             input.setSourceInfo(6, prm[0]);
                             input.setSourceInfo(7, prm[1]);
                             input.setSourceInfo(8, prm[2]);
                             input.setSourceInfo(9, prm[3]);
                             input.setSourceInfo(10,prm[6]);
                             input.setSourceInfo(11,prm[4]);
                             break;
                     case 18:
                             // "ir", "is" and "ib" are two characters; the slots match type 1.
                             input.setSourceInfo(4, FsmEmulator.serverInterface.mapNameToIndex("Device", text(text).substring(2).trim()));
                             input.setSourceInfo(5, pis[pi]);
                             input.setSourceInfo(6, prm[0]);
                             input.setSourceInfo(7, prm[1]);
                             input.setSourceInfo(8, prm[2]);
                             input.setSourceInfo(9, prm[3]);
                             input.setSourceInfo(10,prm[6]);
                             break;
                     case 19:
                     {
                       // The helper is built from the same negative code, sized by rows, columns
                       // and offset, reads the input's SQL text, and its compressed form replaces
                       // all source info. Types 5, 14 and 17 have no case and keep only the base
                       // info and sizes.
                       FsmDefinitions.XmlRpc xmlrpc = new FsmDefinitions.XmlRpc(-parse - 1);
                       xmlrpc.nRows                 = (int)dim[0];
                       xmlrpc.nCols                 = (int)dim[1];
                       xmlrpc.offset                = (int)off;
                       xmlrpc.parse(input.getSqlText());
                       input.setSourceInfo(xmlrpc.compress());
                       break;
                     }
                     case 20:
                     {
                       FsmDefinitions.RunAcl acl    = new FsmDefinitions.RunAcl(-parse - 1);
                       acl.nRows                    = (int)dim[0];
                       acl.nCols                    = (int)dim[1];
                       acl.offset                   = (int)off;
                       acl.parse(input.getSqlText());
                       input.setSourceInfo(acl.compress());
                       break;
                     }
                     case 21:
                     {
                       FsmDefinitions.RunAcnet acnet= new FsmDefinitions.RunAcnet(-parse - 1);
                       acnet.nRows                  = (int)dim[0];
                       acnet.nCols                  = (int)dim[1];
                       acnet.offset                 = (int)off;
                       acnet.parse(input.getSqlText());
                       input.setSourceInfo(acnet.compress());
                       break;
                     }
                  }
               } catch (Exception ex) { ex.printStackTrace(); }
            }
         }
      } else {
         // Output and Destination keys both resolve the same output: state idx[0], action idx[1],
         // output idx[2].
         FsmOutput   output = fsm.getState(idx[0]).getAction(idx[1]).getOutput(idx[2]);
         // type is read before line 417 overwrites destination info 0. The RunAcnet, RunAcl and
         // XmlRpc cases below pass -parse - 1, as the input branch does.
         int         type   = (int)(output.getDestinationInfo(0));
         // Unlike the input list, this one starts at index 0, so "Reading" is type 0.
         String[]    find   = new String[] {"Reading", "rs,rc", "Database", "%Scratch%", "Destination", "PrintOut", "s,c",
                              "Acnet Message", "Persistent", "Oac Reading", "Log ", "External", "File", "Acl", "XmlRpc"};
         String      name   = FsmDefinitions.trim(text);
         boolean     found  = false;
         boolean     isPar  = (text.indexOf("(") >= 0) && (text.indexOf(")") >= 0);
         boolean     isDev  = (text.indexOf(":") >= 0) || (text.indexOf(";") >= 0);
         boolean     isEql  = true;
         // found is false here, so parse always starts at -1.
         int         parse  = found ? 0 : -1;
         // Setting property types, indexed by pi: rs and s pick entry 0, rc and c entry 1.
         int[]       pis    = FsmEmulator.serverInterface.getTypes("Setting");
         int         pi     = 0;

         // The highest-index match wins again: "rs:ABC" gives type 1, pi 0, since it does not
         // start with "s"; "c:ABC" gives type 6, pi 1.
         for (int ii = 0; ii < find.length; ii++) {
            StringTokenizer nzer = new StringTokenizer(find[ii], ",");
            int             jj   = 0;
            while (nzer.hasMoreTokens()) {
               String token = nzer.nextToken().trim();
               boolean fnd  = !("".equals(token)) && text.startsWith(token);
               boolean eql  = !(("".equals(token))) && name.equals(token);
               parse    = fnd ? ii : parse;
               pi       = fnd ? jj : pi;
               found    = found || fnd;
               isEql    = fnd ? eql : isEql;
               jj++;
            }
         }
         // Types 1 and 6 carry a device name after the prefix, so an exact match is not required.
         isEql = isEql || (parse == 1) || (parse == 6);

         // Falls back to scratch when nothing matched, the match is not exact, a device type has
         // no ':' or ';', or parentheses appear outside types 4, 7, 8, 11, 13 and 14.
         if (!found || !isEql   || ((parse == 1) || (parse == 6)) && !isDev
                                || (parse != 4) && (parse != 7)  && (parse != 8) && (parse != 11)
                                 && (parse != 13) && (parse != 14) && isPar
         ) {
            // default setting
            found = true;
            // 3 is the "%Scratch%" entry in the list above.
            parse = 3;
         }

         if (found) {
            try {
               // As in the input branch, every helper runs before the first setter, so a parse
               // failure leaves the output untouched.
               double off = (parse == 3) ? FsmDefinitions.calculateScratchOffset(fsm, text) : offset(text);
               double[] dim = dim(text);
               double[] prm = param(text);
               // Resets the whole destination info from the negative code, then stores rows and
               // columns in slots 1 and 2.
               output.setDestinationInfo(FsmDefinitions.getOutputDestination(-parse - 1));
               output.setDestinationInfo(1, dim[0]);
               output.setDestinationInfo(2, dim[1]);

               switch (parse) {
                  // Drops the two-character "rs" or "rc" prefix; slots 6 to 8 take the O, L and M
                  // letters.
                  case 1: output.setDestinationInfo(4, FsmEmulator.serverInterface.mapNameToIndex("Device", text(text).substring(2).trim()));
                          output.setDestinationInfo(5, pis[pi]);
                          output.setDestinationInfo(6, prm[0]);
                          output.setDestinationInfo(7, prm[1]);
                          output.setDestinationInfo(8, prm[3]);
                          break;
                  // The scratch output is also renamed to the text before any '[', '(' or ','.
                  case 3: output.setDestinationInfo(3, off);
                          output.setName(text(text));
                          break;
                  case 4: output.setDestinationInfo(3, off);
                          break;
                  // Drops the one-letter "s" or "c" prefix.
                  case 6: output.setDestinationInfo(4, FsmEmulator.serverInterface.mapNameToIndex("Device", text(text).substring(1).trim()));
                          output.setDestinationInfo(5, pis[pi]);
                          output.setDestinationInfo(6, prm[0]);
                          output.setDestinationInfo(7, prm[1]);
                          break;
                  case 7:
                  {
                     FsmDefinitions.RunAcnet acnet= new FsmDefinitions.RunAcnet(-parse - 1);
                     acnet.nRows                  = (int)dim[0];
                     acnet.nCols                  = (int)dim[1];
                     acnet.offset                 = (int)off;
                     acnet.parse(output.getSqlText());
                     output.setDestinationInfo(acnet.compress());
                     break;
                  }
                  case 8: output.setDestinationInfo(3, off);
                          break;
                  // Slot 3 takes the O letter and slot 4 the F (or D) letter.
                  case 9: output.setDestinationInfo(3, prm[0]);
                          output.setDestinationInfo(4, prm[6]);
                          break;
                  // "Log " is 4 characters including the space; the looked-up index goes into slot
                  // 3.
                  case 10:output.setDestinationInfo(3,FsmEmulator.serverInterface.mapNameToIndex("Device", text(text).substring(4).trim()));
                          break;
                  // Slot 4 flags "Fsm" in the text; the offset goes into slot 6. Types 0, 2, 5 and
                  // 12 have no case and keep only the base info and sizes.
                  case 11:output.setDestinationInfo(4, (text.indexOf("Fsm") >= 0) ? 1. : 0.);
                          output.setDestinationInfo(6, off);
                          break;
                  case 13:
                  {
                     FsmDefinitions.RunAcl acl    = new FsmDefinitions.RunAcl(-parse - 1);
                     acl.nRows                    = (int)dim[0];
                     acl.nCols                    = (int)dim[1];
                     acl.offset                   = (int)off;
                     acl.parse(output.getSqlText());
                     output.setDestinationInfo(acl.compress());
                     break;
                  }
                  case 14:
                  {
                     FsmDefinitions.XmlRpc xmlrpc = new FsmDefinitions.XmlRpc(-parse - 1);
                     xmlrpc.nRows                 = (int)dim[0];
                     xmlrpc.nCols                 = (int)dim[1];
                     xmlrpc.offset                = (int)off;
                     xmlrpc.parse(output.getSqlText());
                     output.setDestinationInfo(xmlrpc.compress());
                     break;
                  }
               }
            } catch (Exception ex) { ex.printStackTrace(); }
         }
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////
   // offset
   ///////////////////////////////////////////////////////////////////////////////////
   private double offset(String text) {
      // Returns the number between the first '(' and the first ')': "Persistent(3)" gives 3.0. A
      // missing bracket, a ')' before the '(' or an unparsable value gives 0.
      int[]     idx    = new int[]{text.indexOf("("), text.indexOf(")")};
      double    offset = 0.;
      try {
         offset = (idx[0] >= 0) && (idx[1] >= 0) ? Double.parseDouble(text.substring(idx[0]+1, idx[1]).trim()) : 0.;
      } catch (Exception ex) {}
      return offset;
   }

   ///////////////////////////////////////////////////////////////////////////////////
   // dim
   ///////////////////////////////////////////////////////////////////////////////////
   private double[] dim(String text) {
      // Reads "[RxC]" with x or X as separator: "[4x2]" gives {4, 2}, and no brackets gives {1,
      // 1}. A bracket with fewer than two integers throws to the caller.
      double[]     dim    = new double[] {1., 1.};
      int[]     idx    = new int[]{text.indexOf("["), text.indexOf("]")};
      if ((idx[0] >= 0) && (idx[1] >= 0)) {
         StringTokenizer nzer = new StringTokenizer(text.substring(idx[0]+1, idx[1]).trim(), "xX");
         for (int ii = 0; ii < 2; ii++) {
            dim[ii] = Integer.parseInt(nzer.nextToken().trim());
         }
      }
      return dim;
   }

   ///////////////////////////////////////////////////////////////////////////////////
   // rnd
   ///////////////////////////////////////////////////////////////////////////////////
   private double[] rnd(String text) {
      // "(0.5_2)" gives {0.5, 2.0}; with no parentheses both stay 1, and a missing second number
      // throws.
      double[]  rnd    = new double[] {1., 1.};
      int[]     idx    = new int[]{text.indexOf("("), text.indexOf(")")};
      if ((idx[0] >= 0) && (idx[1] >= 0)) {
         StringTokenizer nzer = new StringTokenizer(text.substring(idx[0]+1, idx[1]).trim(), "_");
         for (int ii = 0; ii < 2; ii++) {
            rnd[ii] = Double.parseDouble(nzer.nextToken().trim());
         }
      }
      return rnd;
   }

   ///////////////////////////////////////////////////////////////////////////////////
   // param
   ///////////////////////////////////////////////////////////////////////////////////
   private double[] param(String text) {
      // Skips the first comma token (the name) and reads each later one as a letter plus an
      // integer: "rs:ABC,L3,M7" fills slot 1 with 3 and slot 3 with 7. Unset slots stay 0, slot 7
      // is never set, and a repeated letter keeps its last value.
      double[]  param  = new double[8];
      HashMap   found  = new HashMap();
      StringTokenizer nzer = new StringTokenizer(text, ",");
      if (nzer.hasMoreTokens()) nzer.nextToken();
      while (nzer.hasMoreTokens()) {
         String token = nzer.nextToken().trim();
         String id    = token.substring(0,1);
         // A token like "L" or "Lx" throws NumberFormatException here, which parse catches and
         // prints.
         int    value = Integer.parseInt(token.substring(1));
         found.put(id, ""+value);
      }
      // T, U and D write the same slots as R, S and F; because they come later, they win when both
      // letters appear.
      String[]  mapping  = new String[] {"O", "0", "L", "1", "R", "2", "M", "3", "X", "4", "S", "5", "F", "6", "T", "2",
                                         "U", "5", "D", "6"
      };
      for (int ii = 0; ii < mapping.length/2; ii++) {
         if (found.containsKey(mapping[2*ii])) {
            param[Integer.parseInt(mapping[2*ii+1])] = Integer.parseInt((String)found.get(mapping[2*ii]));
         }
      }
      return param;
   }

   ///////////////////////////////////////////////////////////////////////////////////
   // text
   ///////////////////////////////////////////////////////////////////////////////////
   private String text(String text) {
      // Cuts at the earliest '[', '(' or ',' found: "r:ABC[2x3],L5" gives "r:ABC"; with none, the
      // whole text is returned.
      int[]     idx    = new int[]{text.indexOf("["), text.indexOf("("), text.indexOf(",")};
      int       min    = text.length();
      for (int ii = 0; ii < idx.length; ii++) {
         min    = (idx[ii] == -1) ? min : Math.min(min, idx[ii]);
      }
      return text.substring(0, min);
   }

   ///////////////////////////////////////////////////////////////////////////////////
   // put
   ///////////////////////////////////////////////////////////////////////////////////
   public void put(String key, Object object) {
      // Stores into copy, a store that no tab operation reads or clears.
      copy.put(key, object);
   }

   ///////////////////////////////////////////////////////////////////////////////////
   // get
   ///////////////////////////////////////////////////////////////////////////////////
   public Object get(String key) {
      return copy.get(key);
   }

   ///////////////////////////////////////////////////////////////////////////////////
   // containsKey
   ///////////////////////////////////////////////////////////////////////////////////
   public boolean containsKey(Object key) {
      return copy.containsKey(key);
   }
}
