/*
 * Serves the AJAX requests of an FSM web viewer through one dispatch method that picks a job from
 * whichever request parameter is present. The jobs are: build the setup page and its tree of FSMs,
 * lay out the view page, return the run statistics table, render each view as SVG, re-render one
 * resized view, or start or stop a client's jobs. A client is identified by a key made from the
 * Host header, the UniqueID parameter and its FsmID list. jobList maps that key to a Vector of job
 * arrays holding the Disposition, its view names, the last poll time, the FSM id and the per-view
 * options map. A timer, started with the first job, stops any client whose jobs have gone unpolled
 * for thirty seconds and deletes its SVG files.
 */
package gov.velvetro.controls.webapps.Fsm;

import gov.velvetro.controls.applications.FsmBuilder.GenericPanel;
import gov.velvetro.controls.applications.FsmDisposition.FsmDispositionPanel;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.tools.FsmEmulator.FsmDataBaseHandler;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmServer.FsmServerInstance;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JPanel;

/**               FsmViewerBean
 *
 * <p>
 * Serves the AJAX requests of the FSM web viewer: builds the setup and view
 * pages, runs the FSM dispositions of each client and writes their SVG images.
 *
 */

public class FsmViewerBean
{
/**
 * When true, GRAPH views are rendered by FsmSVGFactory, written to files and wrapped in EMBED;
 * when false they are rendered from a JPanel through Disposition and wrapped in OBJECT.
 */
public static boolean isSVGGraph          = true;
/**
 * When true, the server name is fixed rather than read from the Server parameter, and getPath and
 * getWebPath return the operational file and URL roots instead of the local container paths.
 */
public static boolean isOPER              = true;

/**
 * Key to Vector of Object[] jobs laid out as {Disposition, view names String[], last poll millis
 * as String, FSM id as String, HashMap of view name to options}. Every read and write goes through
 * a synchronized(jobList) block.
 */
protected HashMap       jobList           = new HashMap();
/**
 * Null until the first Start request creates the timeout task; later Start requests reuse it.
 */
protected TimerTask     task              = null;
/**
 * Shared monitor that serialises SVG generation here and is also handed to each Disposition; new
 * Boolean gives an instance of its own rather than the shared Boolean.TRUE.
 */
protected Boolean       svgFactoryLock    = new Boolean(true);
/**
 * Per client key, the build time (as a String) of the statistics table that client last received.
 */
protected HashMap statisticsTime    = new HashMap();
/**
 * Holds "Data" (the statistics HTML table), "Time" (when it was built) and "Latest" (the database
 * timestamp it reflects), all as Strings.
 */
protected HashMap statisticsData    = new HashMap();
/**
 * One DaqUser per server name, shared by every client that starts jobs against that server.
 */
protected HashMap servers           = new HashMap();
/**
 * Holds "Latest", the pair of database timestamps seen when the FSM tree page was last rebuilt.
 */
protected HashMap treeUpdate        = new HashMap();
/**
 * Maps key+"ViewID"+n to "FSM" or to the GRAPH view name. displayViews fills it, and the file
 * writing and resize code read it back to decide how each view is rendered.
 */
private   HashMap fromView          = new HashMap();

public
FsmViewerBean()
{
}
/**
 * Parameters are tested in a fixed order (Setup, Show, Stats, View, Resize, then Start and Stop),
 * so a request carrying several acts only on the first. The first five return HTML. Start, Stop
 * and a request with none of them fall through and write the current data of the client's jobs
 * straight to the response, returning "". Any exception is printed and "" is returned.
 */
public String
processAjaxRequest(  HttpServletRequest request,
                     HttpServletResponse response )
{
try
{
    boolean isIE              = (request.getHeader("User-Agent")).indexOf("Firefox") == -1;
    int     Period            = ServletUtilities.getIntParameter(    request, "Period", 1000);

    String  key               = getKey(request);
    // In operational mode the Server parameter is ignored.
    String  Server            = (isOPER?"dce43":request.getParameter("Server"));
    String  Setup             = request.getParameter("Setup");
    String  Resize            = request.getParameter("Resize");
    String  Show              = request.getParameter("Show");
    String  View              = request.getParameter("View");
    String  Start             = request.getParameter("Start");
    String  Stop              = request.getParameter("Stop");
    String  Stats             = request.getParameter("Stats");
    String  Family            = request.getParameter("Family");
    String  cookieId          = request.getParameter("CookieID");

    // Installs one shared server instance on FsmEmulator the first time through, before any
    // Disposition is built.
    FsmEmulator.serverInterface = (FsmEmulator.serverInterface==null?new FsmServerInstance():FsmEmulator.serverInterface);

    if( Setup != null )
    {
        // Forgetting this client's statistics time makes its next Stats request return the full
        // table instead of "<EMPTY>", and writeStatistics refreshes the cache if the log changed.
        resetStatistics(request);
        writeStatistics();
        return getDynamicHtml(request);
    }
    else
    if( Show != null )
    {
        return getDynamicHtml(request);
    }
    else
    if( Stats != null )
    {
        writeStatistics();
        return getStatistics(request);
    }
    else
    if( View != null )
    {
        return displayViews(request);
    }
    else
    if( Resize != null )
    {
        return getResizedComponent(request);
    }
    else
    if( (Start != null) && !contains(key) )
    {
        pln("Starting ....." + key + " : " + Period);
        startJobs(key, getFsmIds(request), 2*Period, Server, Family, cookieId );
        // The timer is created only once, by the first Start.
        if( task == null )
        {
            startTask();
        }
    }
    else
    if( (Stop != null) && contains(key) )
    {
        stopJobs(key);
    }
    // displayData stamps each job's poll time, which is what keeps handleTimeouts from stopping a
    // client that keeps polling.
    response.getWriter().println(displayData(request));
}
catch(Exception e ) { e.printStackTrace(); }

return "";
}
/**
 * Prints the JVM's max, total and free memory in units of 10000 bytes; for example, a
 * 2,000,000,000 byte maximum prints as 200000.
 */
public void
memTest()
{
long   nm   = Runtime.getRuntime() .maxMemory()/10000;
long   nt   = Runtime.getRuntime().totalMemory()/10000;
long   nf   = Runtime.getRuntime().freeMemory() /10000;
pln("max  " + nm + " : tot " + nt  + " : fre " + nf);
}
/**
 * Setup returns the tree page. Show returns the control form followed by one positioned table per
 * view, two per row, with each view's type collected from every disposition named by the FsmID
 * parameters.
 */
private
String getDynamicHtml(HttpServletRequest request)
{
StringBuffer    sb      = new StringBuffer();
String          agent   = (request.getHeader("User-Agent"));
boolean         isFF    = (agent.indexOf("Firefox") >= 0);
boolean         isIE    = !isFF && (agent.indexOf("MSIE")    >= 0);
String          cookId  = request.getParameter("CookieID");
String          nl      = "\n";

try
{

    String setup = request.getParameter("Setup");
    String show  = request.getParameter("Show");

    if( setup != null )
    {

    sb.append(getDynamicTreeHtml(request));

    }
    else
    if( show != null )
    {

    String[] sa =
    {
    "<CENTER>",
    "   <FORM NAME=\"MainForm\" METHOD=\"POST\">",
    "<input type=\"hidden\" id=\"misc\" value=\"empty\" size=\"150\"",
    "     <INPUT TYPE=\"BUTTON\" ID=\"Clear\" VALUE=\"Clear\" onClick=clearCookie()>",
    "     <INPUT TYPE=\"BUTTON\" ID=\"Stop\" VALUE=\"Stop\" onClick=stopFsms()>",
    "   </FORM>",
    "</CENTER>",
    "<CENTER>",
    };

    // Each FsmID has the form mode:fsmId:dispositionId, so parts[1] and parts[2] select the
    // disposition's views. The type list follows the same view order that displayViews and
    // getTableHtml number from 1.
    int      nfsms      = ServletUtilities.getIntParameter(    request, "Nfsms", 0);
    String[] wids       = getFsmIds(request);
    Vector   vtyps          = new Vector();
    for( int i = 0; i < nfsms; i++ )
    {
       String[] parts  = wids[i].split(":");
       String[] views  = Disposition.getServletViews(
                         Integer.parseInt(parts[1].trim()),
                         Integer.parseInt(parts[2].trim()));
       for( int j  = 0; j < views.length; j++ )
       {
       int type    = Disposition.getServletViewType(views[j]);
       vtyps  .add(""+type);
       }
    }

    int nv  = vtyps.size();
    // Rows are nv/2 rounded up and columns are 2 unless there is a single view. For example, nv=5
    // gives nr=3 and nc=2; k runs 0 to 5 and k=5 is skipped, so the last row holds one table.
    int nr  = nv/2 + nv%2;
    int nc  = (nv == 1?1:2);

    for( int i = 0; i < sa.length; i++ ) { sb.append(sa[i]+nl); }

    int k = 0;
    for( int i = 0; i < nr; i++ )
    {
        for( int j = 0; j < nc; j++, k++ )
        {
        if( k < vtyps.size() )
        {
        // View numbers start at 1 so getTableHtml reads that view's group of six cookie fields.
        sb.append(getTableHtml(isIE, k+1, Integer.parseInt((String)vtyps.get(k)),cookId) + nl);
        }
        }
        sb.append("<BR/>" + nl);
    }

    sb.append("</CENTER>"+ nl);

    }


}
catch(Exception e) { e.printStackTrace(); }

return sb.toString();
}
/**
 * Builds the setup page: a header with links, the Family, Color, Server and Period inputs, and a
 * table holding an iframe that loads the FsmTree.html file next to the statistics div. The tree
 * file is rewritten first when the database shows a change.
 */
private
String getDynamicTreeHtml(HttpServletRequest request)
{

StringBuffer    sb      = new StringBuffer();
String          family  = request.getParameter("Family");
String          color   = request.getParameter("Color");
String          server  = (isOPER?"dce43":request.getParameter("Server"));
int             period  = ServletUtilities.getIntParameter(    request, "Period", 1000);
String          nl      = "\n";
String          host    =  request.getHeader("Host");
// The inputs are visible text fields only when the Host header contains one of the two listed host
// names; otherwise they are hidden and carry no labels.
String          input   =  (host.indexOf("localhost") >= 0) || (host.indexOf("devpc01.example") >= 0)?"text":"hidden";

try
{

// Only the side effect is used: buildDynamicTreeHtml writes FsmTree.html, which the iframe below
// loads, and its returned string is dropped.
if( isTreeUpdated() ) { buildDynamicTreeHtml(request); }

 sb.append("<div id=\"header\">");
 sb.append("<h1> Finite State Machine Views</h1>");
 sb.append("<ul>");
 sb.append("<li class=\"current\"><a href=\"#\">Home</a></li>");
 sb.append("<li><a href=\"http://www-controls.example/controls/\">Accelerator Controls</a></li>");
 sb.append("</ul>");
 sb.append("</div>");

 sb.append("<div class=\"sidebar left\"/>" + nl);
 sb.append("<h3>Resources</h3>" + nl);
 sb.append("<ul>" + nl);
 sb.append("<li><a href=\"FsmGuide.html\">FSM Guide</a></li>" + nl);
 sb.append("<li><a href=\"https://www-controls.example/appix/start?p=15000044&amp;n=15000362\">Launch FSM Builder</a></li>" + nl);
 sb.append("<li><a href=\"https://www-controls.example/appix/start?p=15000045&amp;n=15000363\">Launch FSM Display</a></li>" + nl);
 sb.append("</ul>" + nl);

 sb.append("<h3>Setup</h3>" + nl);
 sb.append("<ul>" + nl);
 sb.append("</ul>" + nl);

 // Family, Color and Server come from the request and are escaped before being placed in
 // attributes; Period is already an int.
 sb.append((input.startsWith("text")?"Family: ":"")); sb.append("<INPUT TYPE=\"" + input + "\" ID=\"Family\" VALUE=\"" + escapeHtml(family) + "\" SIZE=\"5\"> " + nl);
 sb.append("<BR/>" + nl);
 sb.append((input.startsWith("text")?"Color: ":"")); sb.append("<INPUT TYPE=\"" + input + "\" ID=\"Color\" VALUE=\"" + escapeHtml(color) + "\" SIZE=\"5\" " + nl);
 sb.append("<BR/>" + nl);
 sb.append((input.startsWith("text")?"Server: ":"")); sb.append("<INPUT TYPE=\"" + input + "\" ID=\"Server\" VALUE=\"" + escapeHtml(server) + "\" SIZE=\"5\"> " + nl);
 sb.append("<BR/>" + nl);
 sb.append((input.startsWith("text")?"Period: ":"")); sb.append("<INPUT TYPE=\"" + input + "\" ID=\"Period\" VALUE=\"" + period + "\" SIZE=\"5\"> " + nl);
 sb.append("<BR/>" + nl);

 sb.append("</ul>" + nl);
 sb.append("</div>" + nl);

 sb.append("<CENTER>");
 sb.append("<TABLE BORDER=\"1\" WIDTH=\"950\"> <TR> <TD> <IFRAME ID=\"TreeID\" NAME=\"TreeNAME\" SRC=\"" +
 getWebPath() + "FsmTree.html\" height=\"500px\" onLoad=loadIframe()></IFRAME>  </TD> <TD> <DIV ID=\"StatID\" STYLE=\"overflow:auto;width:450px;height:500px;\" /> </TD> </TR> </TABLE>" + nl);
 sb.append("</CENTER>");

}
catch(Exception e) { e.printStackTrace(); }

return sb.toString();
}
/**
 * The ampersand is replaced first so the entities added by the later replacements are not escaped
 * twice; for example, a<"b" becomes a&lt;&quot;b&quot;. String.valueOf turns null into the text
 * "null".
 */
private
String escapeHtml(String text)
{
return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                           .replace("\"", "&quot;").replace("'", "&#39;");
}
/**
 * Reports a change when no pair is cached yet, when any of the four timestamps is zero, or when
 * either current value differs from the cached one. Whenever it reports a change it stores the
 * current pair. For example, cached {5000,7000} and current {5000,7000} give false, while current
 * {6000,7000} gives true and is stored.
 */
private
boolean isTreeUpdated()
{
boolean changed = true;
try
{
  long[] b = new long[]{ 0, 0};
  long[] a = getLatestTreeUpdate();
  synchronized(treeUpdate) { b = (treeUpdate.containsKey("Latest") ? (long[]) treeUpdate.get("Latest") : b); }
  // When any value is zero the comparison is skipped and changed stays true, so an unreadable
  // timestamp forces a rebuild.
  changed = (b[0] != 0 ) && (b[1] != 0) && (a[0] != 0) && (a[1] != 0) ? (a[0] != b[0]) || (a[1] != b[1]) : changed;
  if( changed ) { synchronized(treeUpdate) { treeUpdate.put("Latest", a); }}
}
catch(Exception e) { e.printStackTrace(); }
return changed;
}
/**
 * Element 0 is the latest start among log entries with ended = -1, multiplied by 1000. Element 1
 * is the largest value returned by getModified(1). Both stay 0 on failure, which makes
 * isTreeUpdated report a change.
 */
private
long[] getLatestTreeUpdate()
{
long[] ta = new long[]{0, 0};

try
{
    double[] da  = FsmDataBaseHandler.read("SELECT MAX(started) FROM JDOE.FSMLOG WHERE ended = -1", new int[]{2, 1});
    long[]   la  = FsmDataBaseHandler.getModified(1);
    ta[0] = (long) (1000*da[0]);
    for( int i = 0; i < la.length; i++ ) { ta[1] = Math.max(ta[1], la[i]); }
}
catch(Exception e) { e.printStackTrace(); }

return ta;
}
/**
 * Builds a three-level list of categories, then the FSMs in each category, then each FSM's views.
 * Each view gets a New button, plus a Persistent button when persistentFsms found the FSM. The
 * page is written to FsmTree.html under getPath and also returned.
 */
private
String buildDynamicTreeHtml(HttpServletRequest request)
{

StringBuffer    sb      = new StringBuffer();
String          nl      = "\n";


try
{

int id  = 1;

String catd[][] = FsmDataBaseHandler.readCategory();
String desc[][] = FsmDataBaseHandler.readExtended(id);
String fsms[][] = FsmDataBaseHandler.getTreeData(id);
// map[0] maps an FSM id to its display name, and map[3] caches each FSM's view list so an FSM
// listed under several categories is queried once.
HashMap map[]                   = {  new HashMap(), new HashMap(), new HashMap(), new HashMap()};
HashMap pera                    = persistentFsms("dce09");

// In each tree row, column 1 is the id used as the key and column 0 is the name. Columns 2 and 3
// must parse as longs, or the exception aborts the build and the file is not rewritten.
for( int j  = 0; j < fsms.length; j++ )
{
    map[0].put(fsms[j][1], new String(fsms[j][0]));
    map[1].put(fsms[j][1], new Long(Long.parseLong(fsms[j][2])));
    map[2].put(fsms[j][1], new Long(Long.parseLong(fsms[j][3])));

}
    
sb.append("<HTML>" + nl);
sb.append("<HEAD>" + nl);
sb.append("<SCRIPT LANGUAGE=\"JavaScript\" SRC=\"FsmTree.js\"></SCRIPT>" + nl);
sb.append("<LINK REL=\"stylesheet\" HREF=\"FsmTree.css\">" + nl);
sb.append("</HEAD>" + nl);
sb.append("<BODY>" + nl);
sb.append("<BUTTON TYPE=\"BUTTON\" onClick=parent.clearFsms()> Clear </BUTTON> "); 
sb.append("<BUTTON TYPE=\"BUTTON\" onClick=parent.startFsms()> Start </BUTTON>" + nl);
sb.append("<BR/>" + nl);
sb.append("<UL CLASS=\"mktree\" width = \"600\">" + nl);

for( int i = 0; i < catd.length; i++ )
{

 // In each category row, column 1 is the category id matched against column 2 of the extended
 // rows, and column 2 is the label.
 String[] sa = new String[] { catd[i][0], catd[i][1], catd[i][2], "0"};
 int  cid    = Integer.parseInt(catd[i][1]);

 sb.append("    <LI>" + sa[2].trim() + nl);
 sb.append("    <UL>" + nl);

 for( int j  = 0; j < desc.length; j++ )
 {
    // In each extended row, column 1 is the FSM id and column 2 is the category it belongs to.
    boolean arf  = (cid == Integer.parseInt(desc[j][2]));
    if( arf )
    {

    int    fid    = Integer.parseInt(desc[j][1]);
    String sf     = ""+fid;
    boolean fpp   = pera.containsKey(sf);
    String fids   = (String) map[0].get(sf);
    String[][] faa = (map[3].containsKey(sf) ? 
                     (String[][])  map[3].get(sf) : 
                     getPersistentViews(fid));
                     if( ! map[3].containsKey(sf) ) { map[3].put(sf, faa); }
    sb.append("        <LI>" + fids + nl);
    sb.append("        <UL>" + nl);
    for( int k = 0; k < faa.length; k++ )
    {
    // The button argument is mode:fsmId:viewNumber with mode 0 for New and 1 for Persistent, the
    // same form as the FsmID parameter, whose leading 1 sets toServ in startJobs. For example, FSM
    // 12, view 3 gives "0:12:3".
    String vd   = ":" + fid + ":" + faa[k][1]; 
    String sa0  = "0" + vd;
    String sa1  = "1" + vd;
    String sb0  = " <button type=\"button\" style=\"font-size:10;color:green;\" onClick=parent.addFsm('"+sa0+"')>&nbsp New </button>";
    String sb1  = " <button type=\"button\" style=\"font-size:10;color:black;\" onClick=parent.addFsm('"+sa1+"')>&nbsp Persistent </button>";
    sb.append("            <LI>" + sb0+(fpp?sb1:"") + faa[k][0] + nl);
    sb.append("            </LI>" + nl);
    }
    sb.append("        </UL>" + nl);
    sb.append("        </LI>" + nl);
    }
 }
 sb.append("    </UL>" + nl);
 sb.append("    </LI>" + nl);
}

sb.append("</UL>" + nl);
sb.append("</BODY>" + nl);
sb.append("</HTML>" + nl);

writeFile("FsmTree.html", sb.toString());
}
catch(Exception e) { e.printStackTrace(); }

return sb.toString();
}
/**
 * Returns a map whose keys are the ids of log entries that have a zero flag 3 and whose identity
 * contains node; only the keys are read. The entries are those getLog returns for a window ending
 * two hours ago.
 */
private
HashMap persistentFsms(String node)
{
HashMap toReturn = new HashMap();

try
{

FsmDataBaseHandler.LogClass[] ca = FsmDataBaseHandler.getLog(0L, System.currentTimeMillis()-2*3600*1000L, -1L);

for( int i = 0; i < ca.length; i++ )
{
if(  ((ca[i].getUnused(3) == 0 )) &&
     (ca[i].getIdentity().indexOf(node) >= 0 ) ) { toReturn.put(""+ca[i].getId(), "found"); }
}

}
catch(Exception e) { e.printStackTrace(); }

return toReturn;
}
/**
 * Returns rows of [label, view number]. Row 0 is always "Fsm Display" with 0, followed by one row
 * per distinct view id numbered id+1. The label is the name whose second field equals the id, or
 * "View n" when none does. For example, ids {0,2} with a name only for 2 give "View 1"/1 and that
 * name/3 after the first row.
 */
private
String[][] getPersistentViews(int fid)
{
String[][] viewd = new String[0][0];

try
{

   Vector    ld  = FsmDataBaseHandler.getViewNames(fid);
   int[]     id  = getViews(fid);
   viewd         = new String[id.length + 1][2];

        viewd[0][0] = "Fsm Display";
        viewd[0][1] = "" + 0;

   for( int i  = 0; i < id.length; i++  )
   {
        boolean arf  = false;
        // The search stops at the first name whose id matches.
        for( int j  = 0; !arf &&  (j < ld.size()); j++ )
        {
        String[] views  =  (String[]) ld.get(j);
        arf             =  views[1].equals(""+id[i]);
        viewd[i+1][0]  = (arf?views[0]: viewd[i+1][0]);
        }
        viewd[i+1][0]  =  (arf?viewd[i+1][0]:"View " + (id[i]+1));
        viewd[i+1][1]  = ""+(id[i]+1);
    }

}
catch(Exception e) { e.printStackTrace(); }

return viewd;
}
/**
 * Returns the FSM's distinct view ids in ascending order, truncated to int, or an empty array on
 * failure. fsm is an int, so only digits reach the query text.
 */
private
int[] getViews(int fsm)
{
int[] ai = new int[0];

try
{
double[] da  = FsmDataBaseHandler.read("SELECT DISTINCT viewID FROM JDOE.FSMVIEW WHERE " +
               "fsmID = " + fsm + " ORDER BY viewID", new int[]{2, 1});
ai    = new int[da.length];
for( int i = 0; i < ai.length; i++ ) { ai[i] = (int) da[i]; }
}
catch(Exception e) { e.printStackTrace(); }

return ai;
}
/**
 * Builds one absolutely positioned div per view. With a valid cookie, view n reads its group of
 * six fields at k=6*(n-1): left at k+1, top at k+2, width at k+3, height at k+4 and font at k+5;
 * field k is not read here. Without a valid cookie it uses 500x500 tiles, two per row, and the
 * fantasy font.
 */
private
String getTableHtml(boolean isIE, int view, int type, String cookId)
{

StringBuffer    sb      = new StringBuffer();
boolean         invd    = !isValidCookie(cookId);
String[]        sa      = invd ? null : split(cookId);
String          nl      = "\n";
// For example, view 2 gives k=6, so its fields are sa[7] to sa[11].
int             k       = 6*(view - 1);
int             Wd      = invd ? 500 : Integer.parseInt(px(sa[3+k].trim()));
int             Ht      = invd ? 500 : Integer.parseInt(px(sa[4+k].trim()));
int             strt    = 20;
// Default tiles: view 2 lands at (550,50) and view 3 at (50,550).
int             posx    = invd ?  50 + Wd*((view-1)%2) : Integer.parseInt(px(sa[1+k].trim()));
int             posy    = invd ?  50 + Ht*((view-1)/2) : Integer.parseInt(px(sa[2+k].trim()));
String          font    = invd ? "fantasy"        :   sa[5+k];

sb.append("<DIV ID=\"DivID" + view + "\" STYLE=\"position:absolute;left:" + posx + ";top:" + posy + ";width:" + Wd + ";height:" + Ht + ";\">" + nl);
sb.append("    <TABLE ID=\"TableID" + view + "\" BORDER=\"3\" >" + nl);
sb.append("    <TR>" + nl);
sb.append("        <TD>" + nl);

// Type 0 is an empty bordered table in a scrolling div inset by strt. Type 1 is an IFRAME for the
// first browser check and an EMBED otherwise. Type 2 is an IFRAME or an OBJECT on the same test.
// Both embedded forms are 2*strt smaller than the tile, and any other type leaves the outer frame
// empty.
switch( type )
{
case 0:
{
sb.append("<DIV ID=\"ViewID" + view + "\" STYLE=\"overflow:auto;width:" + (Wd-strt) + ";height:" + (Ht-strt) + ";\">" + nl);
sb.append("    <TABLE ID=\"TabID" + view + "\" STYLE=\"font-family:" + escapeHtml(font) + ";font-size:10px;font-weight:bold;color:black;width:" + (Wd-strt) + ";\" BORDER=\"1\" >" + nl);
sb.append("    </TABLE>");
sb.append("</DIV>");
}
break;
case 1:
{
    if(  isIE )
    {
    sb.append("<IFRAME ID=\"ViewID" + view + "\" STYLE=\"left:" + (posx-strt) + ";top:" + (posy-strt) + "\" width=\"" + (Wd-2*strt) + "\" height=\"" + (Ht-2*strt) + "\"></IFRAME>" + nl);
    }
    else
    {
    sb.append("<EMBED ID=\"ViewID" + view + "\" STYLE=\"left:" + (posx-strt) + ";top:" + (posy-strt) + "\" width=\"" + (Wd-2*strt) + "\" height=\"" + (Ht-2*strt) + "\"/>" + nl);
    }
}
break;
case 2:
{
    if( !isIE ) sb.append("<OBJECT ID=\"ViewID" + view + "\" STYLE=\"left:" + (posx-strt) + ";top:" + (posy-strt) + "\" width=\"" + (Wd-2*strt) + "\" height=\"" + (Ht-2*strt) + "\"></OBJECT>" + nl);
    else      sb.append("<IFRAME ID=\"ViewID" + view + "\" STYLE=\"left:" + (posx-strt) + ";top:" + (posy-strt) + "\" width=\"" + (Wd-2*strt) + "\" height=\"" + (Ht-2*strt) + "\"></IFRAME>" + nl);
}
break;
}

sb.append("        </TD>" + nl);
sb.append("    </TR>" + nl);
sb.append("    </TABLE>");
sb.append("</DIV>");

return sb.toString();
}
/**
 * Cuts the text at the first "px", so "480px" becomes "480"; text without "px" is returned
 * unchanged.
 */
private
String px(String pxd)
{
return pxd.indexOf("px") >= 0 ? pxd.substring(0, pxd.indexOf("px")) : pxd;
}
/**
 * A cookie is valid only when it is non-null, not empty, not the text "null", has at least five
 * colon-separated fields and none of them is "undefined". Every caller falls back to default sizes
 * and font when this is false.
 */
private
boolean isValidCookie(String cookId)
{
boolean  arf   = (cookId != null) && !"".equals(cookId) && !"null".equals(cookId) && (cookId.split(":").length >= 5);
   String sa[] = (!arf?new String[0]:cookId.split(":"));
for( int i = 0; arf && (i < sa.length); i++ ) { arf = !"undefined".equals(sa[i]); }
return arf;
}
private
String[] split(String cookId)
{
String[] sar     = cookId.split(":");
// A field count that is a multiple of six is used as it is; any other count is read as groups of
// five. For example, 10 fields become 12, and with 11 fields the eleventh is dropped.
String[] sa      = ((sar.length%6) != 0) ?  new String[6*(sar.length/5)] : sar;
boolean  fix     = sa.length != sar.length;
int      k       = 0;
// cookies with five fields per view get the default font as sixth field
for( int i = 0; fix && (i < sar.length/5); i++ )
{
for( int j = 0; j < 5; j++ ) { sa[k++] =   sar[5*i+j]; }
sa[k++]        =  "fantasy";
}
return sa;
}
/**
 * Returns the cached table only when isNewStatistics says this client has not seen it yet, and
 * "<EMPTY>" otherwise.
 */
private
String getStatistics(HttpServletRequest request)
{
String data = "<EMPTY>";

if( isNewStatistics(request) )
{
synchronized(statisticsData) { data = (statisticsData.containsKey("Data") ? (String) statisticsData.get("Data") : "<EMPTY>"); }
}

return data;
}
private
void resetStatistics(HttpServletRequest request)
{
String  key     =  getKey(request);
synchronized(statisticsTime) { statisticsTime.remove(key); }
}
/**
 * Returns true while no table has been built. An unknown key is recorded as one hour before now
 * and gets true. A known key gets true only when its stored time is older than the build time,
 * which is then stored. For example, stored 1000 against build 2000 gives true and stores 2000,
 * and the next call gives false.
 */
private
boolean isNewStatistics(HttpServletRequest request)
{
boolean  chng   = true;
String   key    = getKey(request);
String   tm     = "";

synchronized(statisticsData) { tm = (statisticsData.containsKey("Time") ? (String) statisticsData.get("Time") : tm); }

if( "".equals(tm) ) { return chng; }

synchronized(statisticsTime)
{
if( statisticsTime.containsKey(key) )
{
chng = Long.parseLong((String)statisticsTime.get(key)) < Long.parseLong(tm);
statisticsTime.put(key, tm);
}
else
{
statisticsTime.put(key, ""+(System.currentTimeMillis()- 3600*1000));
}
}

return chng;
}
/**
 * Takes the larger of the latest start and latest end, multiplied by 1000. On failure it falls
 * back to the current time, which differs from the cached value and so forces a rebuild.
 */
private
long getLatestStatistics()
{
long lu = System.currentTimeMillis();

try
{
double[] za = FsmDataBaseHandler.read("SELECT MAX(started), MAX(ended) FROM JDOE.FSMLOG", new int[]{ 2, 1, 2, 2});
lu          = (long) (1000*Math.max(za[0], za[1]));
}
catch(Exception e) { e.printStackTrace(); }

return lu;
}
/**
 * Rebuilds the table when none is cached or the log's latest timestamp has moved. It stores Data,
 * Time and Latest under one lock so a reader never sees a table paired with a stale time.
 */
private
void writeStatistics()
{
try
{
long tm      = 0;
synchronized(statisticsData) { tm = (statisticsData.containsKey("Latest") ? Long.parseLong((String) statisticsData.get("Latest")):tm); }
   long lu   = getLatestStatistics();
   boolean sa  = (tm == 0) || (tm != lu);
   if( sa )
   {
   synchronized(statisticsData)
   {
   statisticsData.put("Data", createStatistics());
   statisticsData.put("Time", ""+System.currentTimeMillis());
   statisticsData.put("Latest", ""+lu);
   }
   }
}
catch(Exception e) { e.printStackTrace(); }
}
/**
 * Lists log entries from getLog's window of seven days back to one day ahead, keeping those with a
 * zero flag 3 that have ended. Each row is [name, start, identity, "True" if any of flags 0 to 2
 * is set, end text, duration text].
 */
private
Vector getPreviousFsms()
{
Vector vect  =  new Vector();

try
{

long currTime  = System.currentTimeMillis();
FsmDataBaseHandler.LogClass[] ca = FsmDataBaseHandler.getLog(System.currentTimeMillis()-7*24*3600*1000L, System.currentTimeMillis()+24*3600*1000L);


    int count  = ca == null ? 0 : ca.length;
    String[][] cd  = new String[count][10];

    int j  = 0;

    for( int i = 0; i < count; i++ )
    {
        long started  = ca[i].getStarted();
        long updated  = ca[i].getUpdated();
        long ended    = ca[i].getEnded();
        boolean arf   = ca[i].getUnused(3) == 0;
        boolean inu   = (true);

        // fu marks an entry last updated more than two hours ago, whose end column then shows that
        // update time instead of "In Progress".
        boolean fu    = ((currTime - updated) > 2*3600*1000) && (updated > 0);
        // Columns 0 to 8 hold the name, Local or Repository, the start date, the update date, the
        // end text, flags 0 to 2 and the identity; column 9 gets the duration below.
        for( int k  = 0; arf && inu && (k < 9); k++ )
        {
        Object sd   = null;
        if( k == 0 ) { sd = ca[i].getName(); }
        else
        if( k == 1 ) { sd = (ca[i].getId() == -1 ? "Local" : "Repository"); }
        else
        if( k == 2 ) { sd = GenericPanel.date(0, new Date(started)); }
        else
        if( k == 3 ) { sd = (updated <= 0) ? (updated == -1 ?"No Updates":"") : GenericPanel.date(0, new Date(updated)); }
        else
        if( k == 4 ) { sd = (ended == -1 ? (fu?GenericPanel.date(0, new Date(updated)):"In Progress") : GenericPanel.date(0, new Date(ended))); }
        else
        if( k == 5 ) { sd = (ca[i].getUnused(0) == 0 ? "False" : "True"); }
        else
        if( k == 6 ) { sd = (ca[i].getUnused(1) == 0 ? "False" : "True"); }
        else
        if( k == 7 ) { sd = (ca[i].getUnused(2) == 0 ? "False" : "True"); }
        else { sd = ca[i].getIdentity(); }
        // Rows are written at index j, which advances only for kept rows, so a skipped entry's
        // slot is overwritten by the next one.
        cd[j][k]   = ((String)sd).trim();
        }

        String sd   = "";
        // only finished FSMs are kept
        if( ended  != -1 )
        {
        // The duration is shown in the largest unit that fits: 90000 ms gives " +1 Min", five
        // hours gives " +5 Hr", and 100 hours, being over 96, gives " +4 day".
        long dt0    = ended - started;
        sd   = dt0 < 60000         ? (" +"+(int)( dt0/1000   )+" Sec")  :
               dt0 < 3600*1000     ? (" +"+(int)( dt0/60000  )+" Min")  :
               dt0 < 96*3600*1000  ? (" +"+(int)( dt0/3600000)+" Hr")   :
                                     (" +"+(int)( dt0/(24*3600*1000))+" day");
        cd[j][9]   = sd;

        j       += (arf && inu) ? 1 : 0;
        }
    }

    for( int i = 0; i < j; i++ )
    {
    vect.add(new String[]{ cd[i][0], cd[i][2], cd[i][8], (!cd[i][5].equals("True" ) &&
             !cd[i][6].equals("True") && !cd[i][7].equals("True") ? "False" : "True"), cd[i][4], cd[i][9]} );
    }


}
catch(Exception e) { e.printStackTrace(); }

return vect;
}
/**
 * Uses getLog(0, -1) and keeps entries with a zero flag 3 that were never updated or were updated
 * within the last two hours. Ended and running entries are both kept; running ones get an empty
 * duration.
 */
private
Vector getCurrentFsms()
{
Vector vect  =  new Vector();

try
{

long currTime  = System.currentTimeMillis();
FsmDataBaseHandler.LogClass[] ca = FsmDataBaseHandler.getLog(0L, -1L);

    int count  = ca == null ? 0 : ca.length;
    String[][] cd  = new String[count][10];

    int j  = 0;

    for( int i = 0; i < count; i++ )
    {
        long started  = ca[i].getStarted();
        long updated  = ca[i].getUpdated();
        long ended    = ca[i].getEnded();
        boolean arf   = ca[i].getUnused(3) == 0;
        // For example, an entry updated three hours ago is dropped, while one whose update time is
        // 0 or -1 is kept.
        boolean inu   = (updated > 0) ?          ((currTime - updated) <= 2*3600 *1000L) : true;

        boolean fu    = ((currTime - updated) > 2*3600*1000) && (updated > 0);

        for( int k  = 0; arf && inu && (k < 9); k++ )
        {
        Object sd   = null;
        if( k == 0 ) { sd = ca[i].getName(); }
        else
        if( k == 1 ) { sd = (ca[i].getId() == -1 ? "Local" : "Repository"); }
        else
        if( k == 2 ) { sd = GenericPanel.date(0, new Date(started)); }
        else
        if( k == 3 ) { sd = (updated <= 0) ? (updated == -1 ?"No Updates":"") : GenericPanel.date(0, new Date(updated)); }
        else
        if( k == 4 ) { sd = (ended == -1 ? (fu?GenericPanel.date(0, new Date(updated)):"In Progress") : GenericPanel.date(0, new Date(ended))); }
        else
        if( k == 5 ) { sd = (ca[i].getUnused(0) == 0 ? "False" : "True"); }
        else
        if( k == 6 ) { sd = (ca[i].getUnused(1) == 0 ? "False" : "True"); }
        else
        if( k == 7 ) { sd = (ca[i].getUnused(2) == 0 ? "False" : "True"); }
        else { sd = ca[i].getIdentity(); }
        cd[j][k]   = ((String)sd).trim();
        }

        String sd   = "";
        if( ended  != -1 )
        {
        long dt0    = ended - started;
        sd   = dt0 < 60000         ? (" +"+(int)( dt0/1000   )+" Sec")  :
               dt0 < 3600*1000     ? (" +"+(int)( dt0/60000  )+" Min")  :
               dt0 < 96*3600*1000  ? (" +"+(int)( dt0/3600000)+" Hr")   :
                                     (" +"+(int)( dt0/(24*3600*1000))+" day");
        }
        cd[j][9]   = sd;

        j       += (arf && inu) ? 1 : 0;
    }

    for( int i = 0; i < j; i++ )
    {
    vect.add(new String[]{ cd[i][0], cd[i][2], cd[i][8], (!cd[i][5].equals("True" ) &&
             !cd[i][6].equals("True") && !cd[i][7].equals("True") ? "False" : "True"), cd[i][4], cd[i][9]} );
    }


}
catch(Exception e) { e.printStackTrace(); }

return vect;
}
/**
 * Merges the current FSMs into the previous ones by their start date in column 1 and renders the
 * result as the statistics table.
 */
private
String createStatistics()
{

StringBuffer sb     = new StringBuffer();

try
{


Vector vect = getPreviousFsms();
Vector currentFsms = getCurrentFsms();

// merge the current FSMs into the previous ones, ordered by start time
for( int i = 0; i < currentFsms.size(); i++ )
{
String[] sa  =  (String[]) currentFsms.get(i);
int      sz  =  vect.size();
boolean  inn = false;
// Each current row is tested against adjacent pairs. It is inserted where it fits between a pair,
// appended if it is not earlier than the last one, and otherwise put at the front. For example,
// with starts 10, 20 and 30, a row at 25 goes between 20 and 30, one at 35 is appended and one at
// 5 goes first. With fewer than two rows the loop does not run and the row goes to the front.
for( int j  = 0; !inn && ( j < sz-1); j++ )
{
String[] sa1        =  (String[]) vect.get(j);
String[] sa2        =  (String[]) vect.get(j+1);

inn = (GenericPanel.parse(0, sa[1])  >= GenericPanel.parse(0, sa1[1])) && (GenericPanel.parse(0, sa[1])  < GenericPanel.parse(0, sa2[1]));
if( inn )
{
vect.insertElementAt(sa, j+1);
}
else if( (GenericPanel.parse(0, sa[1])  >= GenericPanel.parse(0, sa2[1])) && (j == (sz-2)) )
{
vect.add(sa);
inn = true;
}

}
if( !inn ) { vect.insertElementAt(sa, 0); }
}

sb.append(createStatisticsTable(vect));

}
catch(Exception e) { e.printStackTrace(); }

return sb.toString();
}
/**
 * Shows three columns: the name, the start date with the duration appended, and the identity under
 * the SERVER header. A name is red when its end column reads "In Progress" and any flag is set,
 * green when in progress with no flag, and black otherwise.
 */
private
String createStatisticsTable(Vector vect)
{
StringBuffer    sb      = new StringBuffer();

try
{

String          nl      = "\n";

sb.append("<TABLE ID=\"TableData\" BORDER=\"1\" STYLE=\"font-size:8pt;width:800px;\">" + nl);
sb.append("<TH> FSM NAME </TH>" + nl);
sb.append("<TH> STARTED</TH>" + nl);
sb.append("<TH> SERVER </TH>" + nl);

for( int i = 0; i < vect.size(); i++ )
{
String[] s  = (String[]) vect.get(i);
    // This changes the row array in place, so the start column keeps the appended duration.
    s[1]  = s[1] + s[5];
sb.append("  <TR>" + nl);
for( int j = 0; j < 3; j++ )
{
String clr = (j == 0 && s[4].equals("In Progress") ? (s[3].equals("True")?"red":"green") : "black");
String wi  = (j == 0 ? "270px" : (j == 1 ? "150px" : "380px"));
sb.append("    <TD STYLE=\"color:" + clr + ";width:" + wi + ";\"> " + s[j] + " </TD>" + nl);
}
sb.append("  </TR>" + nl);
}
sb.append("</TABLE>" + nl);

}
catch(Exception e) { e.printStackTrace(); }

return sb.toString();
}
/**
 * Renders every view of the client's dispositions. The first view of each is the FSM diagram from
 * getPanel, GRAPH views come from the factory or from a panel, and other views become a
 * placeholder. Each rendered view's kind is recorded in fromView, then the SVG is written to files
 * and one <VIEW> element is returned per view, carrying a URL, inline content or the loading
 * image.
 */
private
String displayViews(HttpServletRequest request)
{

String toReturn = "";

try
{

String  agent   = (request.getHeader("User-Agent"));
boolean isFF    = (agent.indexOf("Firefox") >= 0);
boolean isIE    = !isFF && (agent.indexOf("MSIE")    >= 0);

    int      nfsms      = ServletUtilities.getIntParameter(    request, "Nfsms", 0);
    String[] wids       = getFsmIds(request);
    String   key        = getKey(request);
    String   cookId     = request.getParameter("CookieID");
    boolean  invd       = !isValidCookie(cookId);
    String[] sa         = invd ? null : split(cookId);

    Vector vect     = new Vector();
    int    vk       =  1;

    for( int i = 0; i < nfsms; i++ )
    {
       String[] parts  = wids[i].split(":");
       String[] views  = Disposition.getServletViews(
                         Integer.parseInt(parts[1].trim()),
                         Integer.parseInt(parts[2].trim()));
       for( int j  = 0; j < views.length; j++ )
       {
       // Cookie sizes are reduced by 20 pixels to fit inside the frame; for example, width "480px"
       // becomes 460.
       int k   = 6*(vk-1);
       Dimension size  = invd ? null : new Dimension(Integer.parseInt(px(sa[3+k])) - 20,  Integer.parseInt(px(sa[4+k])) - 20);
       String    font   = invd ? "fantasy" : sa[5+k].trim();
       Object[]  opt   = new Object[] { size, font};
       if( j  == 0 )
       {
       fromView.put(key+"ViewID" + (vk++), "FSM");
       FsmDisplay fd  = getPanel(Integer.parseInt(parts[1].trim())).getDisplay();
       synchronized(svgFactoryLock)
       {
       // FSM diagrams get null options when the cookie is invalid, while graphs always receive
       // opt, whose size is then null.
       vect.add(FsmSVGFactory.fsmToSVG(fd, (invd?null:opt)));
       }
       }
       else
       if( isSVGGraph && views[j].startsWith("GRAPH") )
       {
       fromView.put(key+"ViewID" + (vk++), views[j]);
       synchronized(svgFactoryLock)
       {
       vect.add(FsmSVGFactory.graphToSVG((Disposition.GraphSetup) Disposition.loadGraph(Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())), opt));
       }
       }
       else
       if(  views[j].startsWith("GRAPH") )
       {
       fromView.put(key+"ViewID" + (vk++), views[j]);
       vect.add(Disposition.panelToSVG(svgFactoryLock,(JPanel)
       Disposition.loadGraph(Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())), opt) );
       }
       else
       {
       vect.add( "<PLACEHOLDER>");
       }

       }
    }
    // toFile is fixed true, so the file-writing branch below is the one that runs.
    boolean toFile      = (true);
    String  filePath    = (!toFile ? "displayFSM/" : "SvgImages/");
    String  edd         = "<VIEW>";
    String  ecd         =  "</VIEW>";
    if( toFile )
    {

        String webPath  = getWebPath();
        String refPath  = null;
        int    k        = 0;
        int    j        = 0;
        vk              = 1;
        while (k  < vect.size() )
        {
        String content  = (String) vect.get(k);
        boolean plcHld  = content.indexOf("<PLACEHOLDER>") >= 0;
        if( plcHld )
        {
        refPath         = webPath + filePath + "loading.gif";
        toReturn       += (edd + (isIE ?  " <IFRAME> " + refPath + " </IFRAME> " : " <OBJECT> " + refPath + " </OBJECT> ") + ecd);
        }
        else
        if( ((String) fromView.get(key+"ViewID" + vk)).startsWith("FSM") )
        {
        // The first view of each disposition is the FSM, so j advances once per FsmID here. The
        // GRAPH views that follow use wids[j-1] and share that FSM's id in their file name.
        refPath         = getFsmFileName(key,Integer.parseInt(wids[j++].split(":")[1].trim()));
        writeFile(refPath, (String) vect.get(k));
        content         =   webPath + refPath;
        toReturn       += (edd + (isIE ?  " <IFRAME> " + content + " </IFRAME> " : " <EMBED> " + content + " </EMBED> ") + ecd);
        }
        else
        if( isSVGGraph && ((String) fromView.get(key+"ViewID" + vk)).startsWith("GRAPH") )
        {
        refPath         = getGraphFileName(key,Integer.parseInt(wids[j-1].split(":")[1].trim()));
        writeFile(refPath, (String) vect.get(k));
        content         =   webPath + refPath;
        toReturn       += (edd + (isIE ?  " <IFRAME> " + content + " </IFRAME> " : " <EMBED> " + content + " </EMBED> ") + ecd);
        }
        else
        if( ((String) fromView.get(key+"ViewID" + vk)).startsWith("GRAPH")  )
        {
        // Panel-rendered graphs are returned inline rather than written to a file.
        content         =  (String) vect.get(k);
        toReturn       +=  (edd + (isIE ?  " <IFRAME> " + content   + " </IFRAME> " : " <OBJECT> " + content + " </OBJECT> ") + ecd);
        }
        k++;
        vk++;
        }
    }
    else
    {
      for( int i = 0; i < vect.size(); i++ )
      {
        toReturn += (edd + vect.get(i) + ecd);
      }
    }

}
catch(Exception e ) { e.printStackTrace(); }

return toReturn;
}
/**
 * Resize has the form ViewIDn:width:height; substring(6) drops the "ViewID" prefix. For example,
 * "ViewID3:480:360" gives zero-based view 2 and size 460x340. The new options are stored in the
 * owning job's map, then a <VIEW> is returned for every view: the re-rendered component for the
 * target and <EMPTY> for the rest.
 */
private
String getResizedComponent(HttpServletRequest request)
{

StringBuffer    sb      = new StringBuffer();

String  key        = getKey(request);
String  Resize     = request.getParameter("Resize");
String  family     = request.getParameter("Family");
    int      nfsms      = ServletUtilities.getIntParameter(    request, "Nfsms", 0);
    String[] wids       = getFsmIds(request);

try
{

String sa[]     = Resize.split(":");
int    viewId   = Integer.parseInt(sa[0].substring(6).trim())-1;
int    index    = getFsmIndex(request, viewId);
Dimension size  = new Dimension(Integer.parseInt(sa[1].trim()) - 20,  Integer.parseInt(sa[2].trim()) - 20); 
// The font comes from the Family parameter, falling back to fantasy.
Object[]  opt   = new Object[] { size, (family ==  null?"fantasy":family)};
Object[]  dj    = null;

synchronized(jobList)
{
dj      = (Object[])((Vector)  jobList.get(key)).get(index);
}

synchronized(jobList)
{
String cid      = (String) fromView.get(key+sa[0]);
         dj             = (Object[]) ((Vector) jobList.get(key)).get(index);
         ((HashMap) dj[4]).put(cid,opt);
}

int vc          = 0;
for( int i = 0; i < nfsms; i++ )
{
String[] parts  = wids[i].split(":");
int  fsmId      = Integer.parseInt(parts[1].trim());
String[] views  = Disposition.getServletViews(
                  fsmId,
                  Integer.parseInt(parts[2].trim()));
for( int j = 0; j < views.length; j++ )
{
if( vc == viewId )
{
String cid  = (String) fromView.get(key+sa[0]);
// The Disposition re-renders its last component for that view with the new size. FSM and SVG graph
// output is written to its file and replaced by the file's URL.
String val  = ((Disposition) dj[0]).getLastComponent(cid,opt);
if( cid.indexOf("FSM") >= 0 )
{
writeFile(getFsmFileName(key,fsmId), val);
val   = getWebPath() + getFsmFileName(key,fsmId);
}
else
if( isSVGGraph && cid.indexOf("GRAPH") >= 0 )
{
writeFile(getGraphFileName(key,fsmId), val);
val   = getWebPath() + getGraphFileName(key,fsmId);
}
sb.append("<VIEW>" + val + "</VIEW>");
}
else
{
sb.append("<VIEW><EMPTY></VIEW>");
}
vc++;
}
}


}
catch(Exception e) { e.printStackTrace(); }

return sb.toString();
}
/**
 * Maps a zero-based view number to the FsmID whose views contain it by summing view counts. For
 * example, with counts 2 and 3, view 3 lies in the range 2 to 4 and gives index 1. Returns 0 when
 * no range matches.
 */
private
int getFsmIndex(HttpServletRequest request, int viewId)
{
int  index      =  0;
boolean  done   = false;
String[] wids       = getFsmIds(request);
int      offset     = 0;
for( int j  = 0; !done && (j < wids.length); j++ )
{
String[] parts  = wids[j].split(":");
String[]aViews  = Disposition.getServletViews(
                  Integer.parseInt(parts[1].trim()),
                  Integer.parseInt(parts[2].trim()));
  done          = (viewId >= offset) && (viewId < offset+aViews.length);
  index         = (done?j:index);
  offset       += aViews.length;
}
return index;
}
/**
 * Appends the tagged data of the first Nfsms jobs for the key and stamps each job's poll time,
 * which handleTimeouts compares against its limit. An unknown key gives "".
 */
private
String displayData(HttpServletRequest request)
{

String toReturn = "";

try
{

int      nfsms      = ServletUtilities.getIntParameter(    request, "Nfsms", 1);
String   key        = getKey(request);
    if( !contains(key) ) { return toReturn; }

synchronized(jobList)
{
for( int i = 0; i < nfsms; i++ )
{
   Object[] dj    = (Object[])((Vector)  jobList.get(key)).get(i);
   Disposition d  = (Disposition) dj[0];
   dj[2]          = "" + System.currentTimeMillis();
   toReturn      += getData((String[]) dj[1], d);
}
}

}
catch(Exception e ) { e.printStackTrace(); }

return toReturn;
}
/**
 * Wraps each view's data in a tag named after the view. GRAPH data is also wrapped in EMBED or
 * OBJECT and PARSER data in OBJECT, and null data becomes <EMPTY>. For example, with isSVGGraph, a
 * GRAPH view gives "<GRAPH…> <EMBED> data </EMBED> </GRAPH…>".
 */
private
String  getData(String[] views, Disposition dd)
{

String toReturn = "";

try
{

Object[] sa     =  dd.getServletData(views);

for( int i = 0; i < sa.length; i++ )
{
String fmt  =  views[i].startsWith("FSM")    ? "":
               views[i].startsWith("GRAPH")     ? (isSVGGraph?"EMBED":"OBJECT") :
               views[i].startsWith("PARSER")    ? "OBJECT" :
                                         "";
String s0   = "<"  + views[i] + ">" + ("".equals(fmt)?"":(" <" + fmt + "> "));
String s1   = ("".equals(fmt)?"":(" </" + fmt + "> ")) +"</" + views[i] + ">";

toReturn   += (s0 + (sa[i] == null ?"<EMPTY>":(String) sa[i])  + s1);
}

}
catch(Exception e ) { e.printStackTrace(); }

return toReturn;
}
private
void pln(String msg)
{
System.out.println(new Date() + " : " + msg);
}
/**
 * The key is the Host header plus UniqueID plus "X" and each FsmID with its colons replaced by D.
 * For example, host "h:8080", id "7" and FsmID "0:12:3" give "h:80807X0D12D3". The same browser
 * with a different FSM set therefore gets a separate key.
 */
private
String getKey(HttpServletRequest request)
{
   String  host   = request.getHeader("Host");
   String  unique = request.getParameter("UniqueID");
   String[] wids       = getFsmIds(request);
   String  toReturn    = host + unique;
   for( int i = 0; i < wids.length; i++ )
   {
   toReturn += "X" +  wids[i].replaceAll(":", "D");
   } 
return toReturn;
}
/**
 * Reads FsmID1 to FsmIDn, where n is Nfsms; a missing parameter defaults to "0:18:-1".
 */
private
String[] getFsmIds(HttpServletRequest request)
{
String[] wids     = null;

try
{
    int      nfsms   = ServletUtilities.getIntParameter(    request, "Nfsms", 0);

    wids                    = new String[nfsms];
    for( int i = 0; i < nfsms; i++ )
    {
    wids[i] =  ServletUtilities.getStringParameter(  request, "FsmID" + (i+1), "0:18:-1");
    }

}
catch(Exception e) { e.printStackTrace(); }

return wids;
}
public static
String getPath()
{
return isOPER?"/export/users/html_write/Fsm/":"C:/Tomcat/apache-tomcat-6.0.18/webapps/ROOT/";
}
public static
String getWebPath()
{
return isOPER?"http://www-controls.example/javaapplications/html_write/Fsm/":"";
}
/**
 * The key goes through safeName; for example, key "h:8080X0D12D3" and id 12 give
 * SvgImages/imageh_8080X0D12D3ID12.svg.
 */
public static
String getFsmFileName(String id, int fsmID)
{
return "SvgImages/image" + safeName(id) + "ID" + fsmID + ".svg";
}
/**
 * The distinct graphImage prefix lets an FSM's diagram and graph files coexist for the same key
 * and id.
 */
public static
String getGraphFileName(String id, int fsmID)
{
return "SvgImages/graphImage" + safeName(id) + "ID" + fsmID + ".svg";
}
/**
 * Every character outside letters, digits, underscore and hyphen becomes an underscore, so
 * "a/../b" becomes "a____b", and null becomes "null".
 */
private static
String safeName(String id)
{
// the key comes from request data and must not leave the image directory
return String.valueOf(id).replaceAll("[^A-Za-z0-9_-]", "_");
}
/**
 * Overwrites the file under getPath, and println adds a trailing newline. Failures are printed,
 * not thrown, so callers carry on with a URL to whatever the file last held.
 */
private
void writeFile(String path, String content)
{

try
{
String          fp       =  getPath() + path;
FileOutputStream opst    =  new FileOutputStream(new File(fp), false);
PrintStream     pstr     =  new PrintStream(opst);
pstr.println(content);
pstr.close();
}
catch(Exception e) { e.printStackTrace(); }

}
/**
 * Reads the display and position data for the FSM, expands the display and builds a 400x400
 * disposition panel whose preferred size is 100 pixels larger in each direction than its own
 * dimension. Failures are rethrown to the caller.
 */
private
FsmDispositionPanel
getPanel(int fsmId)  throws Exception
{
FsmDispositionPanel panel  = null;

try
{
                double[][] da = new double[][]
                {
                    FsmDataBaseHandler.read("appdb.jdoe.fsmDisplayData" , 1, fsmId),
                    FsmDataBaseHandler.read("appdb.jdoe.fsmPositionData", 1, fsmId)
                };

                FsmDisplay sd = new FsmDisplay();
                sd.expand(da[0], 0);
                panel    = new FsmDispositionPanel(true, 0, sd, 400, 400, da[1]);
                Dimension  sz = panel.getPanelDimension();

        panel.setPreferredSize(new Dimension(sz.width + 100, sz.height + 100));


}
catch(Exception e) { throw (e instanceof Exception ? e : new Exception(e.toString())); }

return panel;
}
/**
 * Builds the options map for each FsmID, keyed by view name. vk counts views across all FsmIDs, so
 * cookie groups are consumed in page order. The Vector is stored under the key only after every
 * job has started, so a failure leaves no entry for the key.
 */
private
void startJobs(String key, String[] wids, int Period, String server, String family, String cookId) throws Exception
{

  try
  {

  if( contains(key) ) { return; }

  Vector list   = new Vector();

  int nf       = wids.length;

  boolean  invd       = !isValidCookie(cookId);
  int      vk         = 0;

  for( int i = 0; i < nf; i++ )
  {
    String  parts[] = wids[i].split(":");

    String[] sa     = invd ? null : split(cookId);

    // A leading 1 in the FsmID, as sent by the Persistent button, sets toServ.
    boolean toServ  =  Integer.parseInt(parts[0].trim()) == 1;
    int     fsmId   =  Integer.parseInt(parts[1].trim());
    int     dispId  =  Integer.parseInt(parts[2].trim());
    String[] dviews =  Disposition.getServletViews(fsmId, dispId);
    HashMap hmap    =  new HashMap();
    for( int j      =  0; j < dviews.length; j++ )
    {
        int k       = 6*vk;
        Dimension size  = invd ? null : new Dimension(Integer.parseInt(px(sa[3+k]).trim()) - 20,  Integer.parseInt(px(sa[4+k]).trim()) - 20);
        Object[]  opt   = new Object[] { size, family};
        hmap.put(dviews[j], opt);
        vk++;
    }

    list.add(startJob(toServ, fsmId, dispId, Period, hmap, server));

  }

  put(key, list);


  }
  catch(Exception e) { throw (e instanceof Exception ? e : new Exception(e.toString())); }

}
/**
 * Reuses or creates the DaqUser for the server, named after the upper-cased server plus "Servlet",
 * and builds the Disposition. It returns the job array in the layout described at jobList.
 */
private
Object[]  startJob(boolean toServ, int fsmId, int dispId, int Period, HashMap hmap, String server) throws Exception
{

Object[]  dj = null;

try
{

DaqUser dUser = null;
synchronized(servers)
{
if( servers.containsKey(server) ) { dUser = (DaqUser) servers.get(server); }
else
{
dUser =  new DaqUser(server.toUpperCase() + "Servlet", server);
servers.put(server, dUser);
}
}

    Disposition dd = new Disposition(svgFactoryLock, getPanel(fsmId).getDisplay(), toServ, fsmId, dispId,
                     Period, dUser, hmap);

            // The start time serves as the first poll stamp, giving a new job thirty seconds
            // before it can time out.
            dj      = new Object[] { dd, Disposition.getServletViews(fsmId, dispId), "" + System.currentTimeMillis(), "" + fsmId , hmap};

}
catch(Exception e) { throw (e instanceof Exception ? e : new Exception(e.toString())); }

return dj;
}
/**
 * Stops every Disposition of the key and deletes its files. A failing stopJob is ignored so the
 * remaining jobs are still stopped, and the key is removed at the end.
 */
private
void stopJobs(String key) throws Exception
{

  try
  {

  if( !contains(key) ) { return; }

  synchronized(jobList)
  {

  Vector   j  = (Vector) jobList.get(key);
  for( int i  = 0; i < j.size(); i++ )
  {
  Object[] dj   = (Object[])j.get(i);
               try
               {
               ((Disposition) dj[0]).stopJob();
               }
               catch(Exception e) {}
               deleteFile(key, Integer.parseInt((String) dj[3]));
  }

  }

  remove(key);


  }
  catch(Exception e) { throw (e instanceof Exception ? e : new Exception(e.toString())); }


}
/**
 * Deletes the key's files without stopping its jobs or removing the key.
 */
private
void deleteFiles(String key) throws Exception
{

  try
  {

  if( !contains(key) ) { return; }

  synchronized(jobList)
  {

  Vector   j  = (Vector) jobList.get(key);
  for( int i  = 0; i < j.size(); i++ )
  {
  Object[] dj   = (Object[])j.get(i);
  deleteFile(key, Integer.parseInt((String) dj[3]));
  }

  }


  }
  catch(Exception e) { throw (e instanceof Exception ? e : new Exception(e.toString())); }


}
/**
 * Both the diagram file and the graph file are attempted; one that does not exist just uses up its
 * retries.
 */
private
void deleteFile(String key, int fsmID)
{
    retryFileDelete(getPath() + getFsmFileName(key, fsmID));
    retryFileDelete(getPath() + getGraphFileName(key, fsmID));
}
/**
 * A delete is tried up to 17 times with 50 ms pauses between tries, so a missing or locked file
 * costs about 800 ms before giving up.
 */
private
void retryFileDelete(String path)
{
try
{
    boolean tryAgain    = true;
    int     nRetry      = 0;
    int     nMax        = 16;
    while( tryAgain )
    {
        tryAgain   =  !(new File(path).delete()) &&  (nRetry++ < nMax);
        if( tryAgain )
        {
            try { Thread.sleep(50); }
            catch(Exception ie) {}
        }
    }
}
catch(Exception e ) { pln("ERROR: Deleting " + path + " : " + e); }
}
/**
 * Each of these helpers takes the jobList lock for a single map operation.
 */
private
boolean contains(String key)
{
synchronized(jobList)
{
return jobList.containsKey(key);
}
}
private
Object get(String key)
{
Object  t = null;
synchronized(jobList)
{
t   = jobList.get(key);
}
return t;
}
private
void put(String key, Object t)
{
synchronized(jobList)
{
jobList.put(key,t);
}
}
private
void remove(String key)
{
synchronized(jobList)
{
jobList.remove(key);
}
}
/**
 * The task first runs 30 seconds after creation and then every 30 seconds.
 */
private
void startTask()
{
try
{

    task    = new TimeoutTask();
    Timer t = new Timer();
    t.schedule( task, 30000, 30000);

}
catch(Exception e) {}
}
public
class TimeoutTask extends TimerTask
{
public void run() {
    handleTimeouts();
}
}
/**
 * Collects, under the lock, each key that has a job not polled within 30 seconds; for example, a
 * stamp of 100000 is timed out at 131000. The keys are stopped after the iteration because
 * stopJobs removes them from jobList, which must not change while its key set is being iterated.
 */
private
void handleTimeouts()
{

try
{

    long now        = System.currentTimeMillis();
    long TimeLimit  = 30000;
    Vector vect     = new Vector();
    synchronized(jobList)
    {
    for( String key : (Set<String>) jobList.keySet() )
    {
    Vector j        = (Vector) jobList.get(key);
    boolean tmot    = false;
    for( int i = 0; !tmot && (i < j.size()); i++ )
    {
           Object[] dd = (Object[]) j.get(i);
           tmot = (now > (Long.parseLong((String)dd[2]) + TimeLimit) );
    }

    if( tmot )
    {
             vect.add(key);
    }

    }
    }

    int sz = vect.size();
    for( int i = 0; i < sz; i++ )
    {
           String key = (String) vect.get(i);
           pln("FSMs < " + key + " > have timed out .....");
           stopJobs(key);
    }


}

catch(Exception e) { e.printStackTrace(); }

}

}
