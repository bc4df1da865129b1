/*
 * Helpers for a reading job. They turn comma-separated property words into a boolean flag array
 * indexed by the constants below, and event strings into DataEvent objects. They build an
 * AcceleratorDevicesItem from device names while filling two caller-owned maps, read
 * parameter-page rows from a database, and write values into XML elements with a color attribute.
 * The flag array from parseProperties is the input that parseItem and itemFromArray read to decide
 * which device entries to create. itemFromArray then hands its parallel vectors to checkAndClean
 * and adds index and description entries to the same ii map.
 */
package gov.velvetro.controls.webapps.ReadingJob;

import gov.velvetro.controls.daq.db.DeviceDescriptionNameIndex;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.TableCells.FormattedDouble;
import gov.velvetro.controls.tools.TableCells.Value;
import gov.velvetro.controls.tools.TableCells.ValueAndAcnetError;

import java.awt.Color;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

public class RJUtilities {
    /**
     * Accepts one uppercase letter, a colon and 1 to 14 name characters, with an optional index
     * written as ">n" or "[n]". For "M:OUTTMP[3]", group 1 is "M:OUTTMP", group 3 is "[" and group
     * 4 is "3".
     */
    static Pattern devPattern = Pattern.compile("^([A-Z]:[A-Z,0-9,-,_]{1,14})((>|\\[)([0-9]+)\\]?)?$");

    /**
     * Each constant is a slot in the flag array of length AMOUNT. GR, GS, GStat and AA are summary
     * slots that parseProperties derives from the other slots.
     */
    static final int RR = 0;
    static final int PR = 1;
    static final int RS = 2;
    static final int PS = 3;
    static final int RStat = 4;
    static final int Readings = 5;
    static final int Settings = 6;
    static final int Status = 7;
    static final int Min = 8;
    static final int Max = 9;
    static final int AA = 10;
    static final int Tol = 11;
    static final int Nom = 12;
    static final int RMin = 13;
    static final int RMax = 14;
    static final int RTol = 15;
    static final int RNom = 16;
    static final int RRHEX = 17;
    static final int RSHEX = 18;
    static final int PMin = 19;
    static final int PMax = 20;
    static final int PTol = 21;
    static final int PNom = 22;
    static final int AAIsBad = 23;
    static final int AAActive = 24;
    static final int GR = 25;
    static final int GS = 26;
    static final int GStat = 27;
    static final int AAAbort = 28;
    static final int AMOUNT = 29;

    /**
     * Tokens match case-insensitively and unknown tokens are ignored. For "rr,min", RR and Min are
     * set, and the derivation below then sets GR and AA as well.
     */
    static public boolean[] parseProperties(String s) {
        StringTokenizer st = new StringTokenizer(s, ",");
        boolean[] p = new boolean[AMOUNT];
        Arrays.fill(p, false);
        while (st.hasMoreTokens()) {
            String  tok = st.nextToken();
            if (tok.equalsIgnoreCase("r"))
                p[Readings] = true;
            else if (tok.equalsIgnoreCase("s"))
                p[Settings] = true;
            else if (tok.equalsIgnoreCase("stat"))
                p[Status] = true;
            else if (tok.equalsIgnoreCase("rr"))
                p[RR] = true;
            else if (tok.equalsIgnoreCase("rrhex"))
                p[RRHEX] = true;
            else if (tok.equalsIgnoreCase("pr"))
                p[PR] = true;
            else if (tok.equalsIgnoreCase("rs"))
                p[RS] = true;
            else if (tok.equalsIgnoreCase("rshex"))
                p[RSHEX] = true;
            else if (tok.equalsIgnoreCase("ps"))
                p[PS] = true;
            else if (tok.equalsIgnoreCase("rstat"))
                p[RStat] = true;
            else if (tok.equalsIgnoreCase("min"))
                p[Min] = true;
            else if (tok.equalsIgnoreCase("max"))
                p[Max] = true;
            else if (tok.equalsIgnoreCase("nom"))
                p[Nom] = true;
            else if (tok.equalsIgnoreCase("tol"))
                p[Tol] = true;
            else if (tok.equalsIgnoreCase("rmin"))
                p[RMin] = true;
            else if (tok.equalsIgnoreCase("rmax"))
                p[RMax] = true;
            else if (tok.equalsIgnoreCase("rnom"))
                p[RNom] = true;
            else if (tok.equalsIgnoreCase("rtol"))
                p[RTol] = true;
            else if  (tok.equalsIgnoreCase("pmin"))
                p[PMin] = true;
            else if (tok.equalsIgnoreCase("pmax"))
                p[PMax] = true;
            else if (tok.equalsIgnoreCase("pnom"))
                p[PNom] = true;
            else if (tok.equalsIgnoreCase("ptol"))
                p[PTol] = true;
            else if (tok.equalsIgnoreCase("aabad"))
                p[AAIsBad] = true;
            else if (tok.equalsIgnoreCase("aaactive"))
                p[AAActive] = true;
            else if (tok.equalsIgnoreCase("aaabort"))
                p[AAAbort] = true;
            else if (tok.equalsIgnoreCase("aa")){
                // "aa" switches on every alarm-related slot at once, including the AA slot itself.
                p[AAAbort] = true;
                p[AAActive] = true;
                p[AAIsBad] = true;
                p[Nom] = true;
                p[Tol] = true;
                p[AA] = true;
                p[Max] = true;
                p[Min] = true;
                p[RNom] = true;
                p[RTol] = true;
                p[RMax] = true;
                p[RMin] = true;
                p[PNom] = true;
                p[PTol] = true;
                p[PMax] = true;
                p[PMin] = true;
            }
            else if (tok.equalsIgnoreCase("all"))
                Arrays.fill(p, true);
        }
        // Summary slots are OR-ed after the loop, so any single detailed word turns on its group.
        p[AA] |= p[Min] | p[Max] | p[Nom] | p[Tol] | p[RMin] | p[RMax] | p[RNom] | p[RTol] | p[PMin] | p[PMax] | p[PNom] | p[PTol] | p[AAIsBad] | p[AAActive] | p[AAAbort];
        p[GR] |= p[RR]  | p[RRHEX] | p[PR] | p[Readings];
        p[GS] |= p[RS] | p[RSHEX] | p[PS] | p[Settings];
        p[GStat] |= p[RStat] | p[Status];
        // With no recognised word, as for an empty string, plain readings are the fallback, so at
        // least one group is always on.
        if(!p[GR] && !p[GS] && !p[GStat] && !p[AA]){
            p[Readings] = true;
            p[GR] = true;
        }

        return p;
    }

    /**
     * "once" is compared case-insensitively but the prefixes are case-sensitive. Missing tokens
     * throw NoSuchElementException, bad numbers throw NumberFormatException, and any other text
     * gives a DefaultDataEvent.
     */
    static public DataEvent parseDataEvent(String s) {
        DataEvent eve = null;

        if (s.equalsIgnoreCase("once"))
            eve = new OnceImmediateEvent();
        else if (s.startsWith("ACNET")) {

            // Layout is prefix, hex context, decimal parameter, then an optional "h" or "e"
            // suffix. For example, "…,0F,500,e" gives context 15 and parameter 500 with both flags
            // true. Without a suffix the flags are false and true.
            StringTokenizer items = new StringTokenizer(s, ",");
            items.nextToken();
            int context = Integer.parseInt(items.nextToken(), 16);
            long params = Long.parseLong(items.nextToken());
            eve = new ClockEvent(context, false, params, true);
            if (items.hasMoreElements()) {
                String enb = items.nextToken();
                if (enb.equalsIgnoreCase("h"))
                    eve = new ClockEvent(context, true, params, false);
                else if (enb.equalsIgnoreCase("e"))
                    eve = new ClockEvent(context, true, params, true);
            }
        } else if (s.startsWith("DATAEVENT")) {

            // Here the second token is skipped and the enable letter is required, coming before
            // the parameter. Any letter other than "h" or "e" gives the same flags as the
            // suffix-less form above.
            StringTokenizer items = new StringTokenizer(s, ",");
            items.nextToken();
            items.nextToken();
            int context = Integer.parseInt(items.nextToken(), 16);
            String enb = items.nextToken();
            long params = Long.parseLong(items.nextToken());
            if (enb.equalsIgnoreCase("h"))
                eve = new ClockEvent(context, true, params, false);
            else if (enb.equalsIgnoreCase("e"))
                eve = new ClockEvent(context, true, params, true);
            else
                eve = new ClockEvent(context, false, params, true);
        } else if (s.startsWith("PERIODIC")) {

            StringTokenizer items = new StringTokenizer(s, ",");
            items.nextToken();
            double freq = Double.parseDouble(items.nextToken());
            // Frequency 10 gives 100, and 15 gives 66 (66.67 truncated), which passes. Frequency
            // 16 gives 62 and is rejected, as is any negative frequency. Zero gives Infinity,
            // which the cast turns into Long.MAX_VALUE.
            long period = (long) (1000. / freq);
            if (period < 66)
                throw new RuntimeException("frequency is too big : " + freq);
            eve = new DeltaTimeEvent(period);
        } else
            eve = new DefaultDataEvent();
        return eve;
    }

    static public DataItem parseItem(String s, boolean[] p, Map mm, Map ii) {
        StringTokenizer st = new StringTokenizer(s, ",");
        // Splitting on commas means a comma never reaches devPattern. An empty string yields no
        // tokens, so itemFromArray returns null.
        String[] devs = new String[st.countTokens()];
        for (int i = 0; i < devs.length; i++)
            devs[i] = st.nextToken();
        return itemFromArray(devs, p, mm, ii);
    }

    /**
     * Creates one or more device entries per matching name, chosen from the flags and an optional
     * marker. Each entry is added to both v and sv, so their positions stay paired for
     * checkAndClean. mm maps each normalised name to its position in devs. ii receives index,
     * description and node entries.
     */
    static public DataItem itemFromArray(String[] devs, boolean[] p, Map mm, Map ii) {
        Vector v = null;
        Vector sv= null;
        if(devs==null || devs.length==0) return null;

        v = new Vector();
        sv = new Vector();

        // Filled with "" so that skipped or unmatched positions still have strings in the lookup
        // loop at the end.
        String[] adevs = new String[devs.length];
        String[] sdevs = new String[devs.length];
        Arrays.fill(adevs, "");
        Arrays.fill(sdevs, "");
        for (int i = 0; i < devs.length; i++) {
            if (devs[i] == null)
                continue;
            String dev = devs[i].toUpperCase().trim();
            if (dev.length() == 0)
                continue;
            // The marker is read at position 1, where the colon normally sits. A one-character
            // entry therefore throws StringIndexOutOfBoundsException here.
            boolean settingsOnly = (dev.charAt(1) == ';');
            boolean aaOnly = (dev.charAt(1) == '_');
            boolean statusOnly = (dev.charAt(1) == '^');
            // ';' and '^' are replaced everywhere in the name, but '_' is replaced only at
            // position 1, because underscores are valid name characters further on.
            dev = dev.replace(';', ':');
            dev = dev.replace('^', ':');
            if(dev.charAt(1) == '_')
                dev = dev.substring(0, 1) + ':' + dev.substring(2);
            Matcher m = devPattern.matcher(dev);
            // Names that don't match keep their text in adevs, but they get no device entry and no
            // mm entry, and sdevs stays "".
            if(!m.matches()) {
                adevs[i] = dev;
                continue;
            }
            sdevs[i] = m.group(1);
            boolean ext = (m.group(2) != null);
            if (ext && m.group(3).charAt(0) == '>')
                dev = dev.replaceFirst(">\\d+", "[" + m.group(4) + "]");
            adevs[i] = dev;
            if (ext) {
                int n = Integer.parseInt(m.group(4));
                // For indexed names the three-argument constructor carries element n. A
                // constructor failure for codes 13 or 4 is swallowed and simply adds nothing.
                if (p[GR] || settingsOnly){
                    v.add(new AcceleratorDevice(m.group(1), 12, n));
                    sv.add(new AcceleratorDevice(m.group(1), 12, n));
                }
                if (p[GS] || aaOnly){
                    try {
                        v.add(new AcceleratorDevice(m.group(1), 13, n));
                        sv.add(new AcceleratorDevice(m.group(1), 13, n));
                    } catch (Exception e) {
                    }
                }
                if (p[GStat] || statusOnly) {
                    try {
                        v.add(new AcceleratorDevice(m.group(1), 4, n));
                        sv.add(new AcceleratorDevice(m.group(1), 4, n));
                    } catch (Exception e) {
                    }
                }
            } else {
                // Only unmarked plain names can get the code 1 entry, and only when AA is set. A
                // marked name adds exactly one entry whatever the flags are.
                if (!aaOnly && !statusOnly && !settingsOnly) {
                    if (p[GR]){
                        v.add(new AcceleratorDevice(dev, 12, 0, 0));
                        sv.add(new AcceleratorDevice(dev, 12, 0, 0));
                    }
                    if (p[GS]){
                        v.add(new AcceleratorDevice(dev, 13, 0, 0));
                        sv.add(new AcceleratorDevice(dev, 13, 0, 0));
                    }
                    if (p[GStat]){
                        v.add(new AcceleratorDevice(dev, 4, 0,0));
                        sv.add(new AcceleratorDevice(dev, 4, 0,0));
                    }
                    if (p[AA]){
                        v.add(new AcceleratorDevice(dev, 1, 0));
                        sv.add(new AcceleratorDevice(dev, 1, 0));
                    }
                } else {
                    if (settingsOnly){
                        v.add(new AcceleratorDevice(dev, 12, 0, 0));
                        sv.add(new AcceleratorDevice(dev, 12, 0, 0));
                    } else if (aaOnly){
                        v.add(new AcceleratorDevice(dev, 13, 0, 0));
                        sv.add(new AcceleratorDevice(dev, 13, 0, 0));
                    } else if (statusOnly){
                        v.add(new AcceleratorDevice(dev, 4, 0, 0));
                        sv.add(new AcceleratorDevice(dev, 4, 0, 0));
                    }
                }
            }
            // A repeated name overwrites the earlier position with the later one.
            mm.put(dev, new Integer(i));
        }

        AcceleratorDevicesItem ret = new AcceleratorDevicesItem(v);
        // checkAndClean empties this item and sv, and returns a new item holding only the
        // survivors.
        ret = RJUtilities.checkAndClean(ret, sv, ii);

        // Both lookups take the full sdevs array, including "" entries, and their results are read
        // by the same position i below.
        String[] shortDevs = gov.velvetro.controls.daq.db.DeviceDescriptionNameIndex.getDescriptions(sdevs);
        int[] indis = gov.velvetro.controls.daq.db.DeviceNameIndex.getIndices(sdevs);

        for (int i = 0; i < adevs.length; i++) {
            // Each key is a two-element array of a name and an attribute tag. The same value is
            // stored under the base name, the normalised name and the raw input text.
            ii.put(new String[] {sdevs[i].trim().toUpperCase(), "di" }, new Integer(indis[i]));
            ii.put(new String[] {adevs[i].trim().toUpperCase(), "di" }, new Integer(indis[i]));
            if(devs[i]!=null){
                ii.put(new String[] {devs[i].trim().toUpperCase(), "di" }, new Integer(indis[i]));
            }
            // indexOf is greater than 0 for any bracketed name, since a name starts with a letter.
            // The description is then also stored under the name without its index. A missing
            // description is stored as the text "null".
            if (adevs[i].indexOf('[') > 0)
                ii.put(new String[] {adevs[i].substring(0, adevs[i].indexOf('[')).trim().toUpperCase(), "description" }, shortDevs[i] == null ? "null" : shortDevs[i]);
            ii.put(new String[] {sdevs[i].trim().toUpperCase(), "description" }, shortDevs[i] == null ? "null" : shortDevs[i]);
            ii.put(new String[] {adevs[i].trim().toUpperCase(), "description" }, shortDevs[i] == null ? "null" : shortDevs[i]);
            if(devs[i]!=null){
                ii.put(new String[] {devs[i].trim().toUpperCase(), "description" }, shortDevs[i] == null ? "null" : shortDevs[i]);
            }
        }

        return ret;
    }

    /**
     * Prints the value's toString, so a null argument throws NullPointerException.
     */
    static public void pln(Object o) {
        System.out.println(o.toString());
    }

    /**
     * Null or empty input gives "", and join(",", {"a","b"}) gives "a,b". A null element throws
     * NullPointerException.
     */
    static public String join(String del, Object[] elements){
        if(elements==null || elements.length == 0)
            return "";
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < elements.length; i++) {
            if(i!=0)
                out.append(del);
            out.append(elements[i].toString());
        }
        return out.toString();
    }

    /**
     * Pairs the i-th WhatDaq from the item with the i-th entry of sv, so both must be in the same
     * order. Entries with a null name or index -1 are dropped. For each survivor the node name, or
     * "unknown", is stored under the key {name, "node"}.
     */
    static public AcceleratorDevicesItem checkAndClean(AcceleratorDevicesItem item, Vector sv, Map ii) {
        Vector v;
        v = item.whatDaqs(0, null, null);
        // On this early return neither the item nor sv is cleared.
        if(v==null ){
            RJUtilities.pln("v == null !");
            return item;
        }
        Vector nv =  new Vector();
        for(int i=0;i<v.size();i++){
            if(((WhatDaq) v.get(i)).getDeviceName()==null)continue;
            if(((WhatDaq) v.get(i)).getDeviceIndex()==-1)continue;
            nv.add((AcceleratorDevice)sv.get(i));
            if(((WhatDaq) v.get(i)).getNodeInfo()!=null){
                ii.put(new String[]{((WhatDaq) v.get(i)).getDeviceName().trim().toUpperCase(),"node"},((WhatDaq) v.get(i)).getNodeInfo().getName());
            }else{
                ii.put(new String[]{((WhatDaq) v.get(i)).getDeviceName().trim().toUpperCase(),"node"},"unknown");
            }
        }
        item.clear();
        sv.clear();
        return new AcceleratorDevicesItem(nv);
    }

    /**
     * The input is split on '_' and ','. The first token is skipped, the second is the page name,
     * and the next three are the dimension selectors. "minusOne" counts as 0 for the first two
     * selectors only. The result has nrows+1 slots: device texts indexed by row number, with the
     * subpage title in the last slot. It stays null if a failure comes before allocation.
     */
    static public String[] parsePPItem(String dev, String username, String password) {
        StringTokenizer st = new StringTokenizer(dev, "_,");
        st.nextToken();
        String ppn = st.nextToken();
        String[] ret = null;
        StringBuffer query = new StringBuffer();

        query.append("SELECT ndim1, ndim2, ndim3, nrows FROM ppadmin.param_page_header WHERE index_page SIMILAR TO ").append(DbServer.PQLQuote(ppn));

        ResultSet resultset = null;
        try {
            resultset = gov.velvetro.controls.db.DbServer.getDbServer("adbs").executeQuery(query.toString());
            // The defaults are used when the header query finds no row. In that case all stays 0
            // and the result has a single slot, for the title.
            int ndim1 = 1;
            int ndim2 = 1;
            int pages = 0;
            int all = 0;
            if (resultset.next()) {
                ndim1 = resultset.getInt(1);
                ndim2 = resultset.getInt(2);
                // The third dimension is read but not used.
                resultset.getInt(3);
                all = resultset.getInt(4);
            }
            // Closed here so that the variable can hold the second result set, which the finally
            // block closes.
            resultset.close();
            int d1=0,d2=0,d3=0;
            String dim = st.nextToken();// d1
            if(!dim.equalsIgnoreCase("minusOne"))
                d1= Integer.parseInt(dim);
            dim = st.nextToken();// d2
            if(!dim.equalsIgnoreCase("minusOne"))
                d2 = Integer.parseInt(dim);
            dim = st.nextToken();// d3
            d3 = Integer.parseInt(dim);

            // Worked example: ndim1=3, ndim2=4, d1=1, d2=2, d3=0 gives (4+2)*3+0+1 = 19.
            pages = (d1*ndim2 + d2) * ndim1 + d3 + 1;
            StringBuffer query2 = new StringBuffer("SELECT substring(a.devtxt,1,50), a.rownum, b.sptitl, a.offsett FROM ppadmin.param_page_subdata a, ppadmin.param_page_subpage b ");
            query2.append(" WHERE b.index_page=").append(DbServer.PQLQuote(ppn)).append(" AND b.csbpag=").append(pages);
            query2.append(" AND a.csbpag_id=b.csbpag_id ORDER BY a.rownum");

            resultset = DbServer.getDbServer("adbs").executeQuery(username, password, query2.toString());
            ret = new String[all + 1];
            while (resultset.next()) {
                int idx = resultset.getInt(4);
                String str = resultset.getString(1);
                // The first 14 characters are trimmed and a nonzero offset is appended, so a text
                // starting "M:OUTTMP" with offset 2 gives "M:OUTTMP[2]". A row number above all,
                // or a text shorter than 14 characters, throws and lands in the generic catch.
                ret[resultset.getInt(2)] = str.substring(0, 14).trim() + (idx == 0 ? "" : "[" + idx + "]");
                // Every row rewrites the last slot with the title from column 3.
                ret[all] = resultset.getString(3);
            }

        } catch (SQLException ex) {
            pln(query.toString());
            printExc("ppJob: \n", ex);
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (resultset != null)
                    resultset.close();
            } catch (SQLException ex) {
                printExc("ppJob, finally block:\n", ex);
                ex.printStackTrace();
            }
        }
        return ret;
    }

    static void printExc(String msg, SQLException e) {
        // Adds a trailing newline if it is missing, then prints the message followed by the SQL
        // state and the vendor code.
        if (!msg.endsWith("\n"))
            msg += "\n";
        pln(msg);
        pln("SQLException: " + e.getMessage() + "\n" +
                            "SQLState:     " + e.getSQLState() + "\n" +
                            "VendorError:  " + e.getErrorCode());
    }

    static public void fillCell(Element cell, Object data) {
        // Uses the default display, with all three flags false.
        fillCell(cell, data, false, false, false);
    }

    /**
     * Null and plain strings are black, with null shown as "_null_". Other Value objects take
     * their color from colToString, and non-Value objects are black with their toString text.
     */
    static public void fillCell(Element cell, Object data, boolean getShortText, boolean getAsNumber, boolean getAsError) {
        if(data == null || (data instanceof String)){
            cell.setAttribute("color", "black");
            if(data == null)
                cell.setText("_null_");
            else
                cell.setText(data.toString());
            return;
        }
        if(data instanceof Value) {
            cell.setAttribute("color", colToString(((Value) data).getColor()));
            if (data instanceof ValueAndAcnetError) {
                // When several flags are set, getShortText wins over getAsError. Here it selects
                // getNumericText, while the default branch calls getShortText.
                if (getShortText)
                    cell.setText(((ValueAndAcnetError) data).getNumericText());
                else if(getAsError)
                    cell.setText(Integer.toString(((ValueAndAcnetError) data).getError()));
                else {
                    cell.setText(((ValueAndAcnetError) data).getShortText());
                }
            } else {
                // getAsNumber matters only for FormattedDouble. It prints the raw double instead
                // of the formatted text.
                if(getAsNumber && data instanceof FormattedDouble) {
                    cell.setText(Double.toString(((FormattedDouble) data).doubleValue()));
                } else {
                    cell.setText(data.toString());
                }
            }
        } else {
            cell.setAttribute("color", "black");
            cell.setText(data.toString());
        }

    }

    /**
     * Only the ' ' character is removed, so "A B  C" becomes "ABC". An empty or all-space input
     * throws NoSuchElementException.
     */
    static public String removeSpaces(String input){
        StringTokenizer st = new StringTokenizer(input, " ");
        String ret = st.nextToken();
        while(st.hasMoreTokens())
            ret += st.nextToken();
        return ret;
    }

    /**
     * null and seven standard colors map to names. Any other color becomes lowercase "#rrggbb"
     * with each channel padded to two digits, so (255, 8, 0) gives "#ff0800".
     */
    static public String colToString(Color col){
        if(col == null)
            return "black";
        if (col.equals(Color.black))
            return "black";
        if (col.equals(Color.blue))
            return "blue";
        if (col.equals(Color.gray))
            return "gray";
        if (col.equals(Color.green))
            return "green";
        if (col.equals(Color.red))
            return "red";
        if (col.equals(Color.white))
            return "white";
        if (col.equals(Color.yellow))
            return "yellow";
        String hexcol = "#";
        int i = col.getRed();
        String s = Integer.toHexString(i);
        if (s.length() == 1)
            hexcol = hexcol + '0';
        hexcol = hexcol + s;
        i = col.getGreen();
        s = Integer.toHexString(i);
        if (s.length() == 1)
            hexcol = hexcol + '0';
        hexcol = hexcol + s;
        i = col.getBlue();
        s = Integer.toHexString(i);
        if (s.length() == 1)
            hexcol = hexcol + '0';
        hexcol = hexcol + s;
        return hexcol;
    }

}
