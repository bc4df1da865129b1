/*
 * Browses setting-log records in a Thinlet window or applet, showing them in a 16-column table
 * built from HttpDb query results or from log text. initFrame loads the last two hours of records
 * and, when more exist, fills a page chooser backed by a CachedPageQuery that actionNext reads
 * from. The filter dialog's values are kept in filterObjects and turned by makeQuery into
 * currentQuery, which actionQuery runs; actionCurrent instead registers with a DeltaTimeEvent so
 * that update reloads from the time Current mode began. Log files are searched on the server
 * through loadLogFile or read from disk through openFileAction, and both go through
 * parseTextToTable. Row components are kept in currentData for sorting, saving and printing, and
 * the shared cells array always points at the row createTableRow built last, so each row must be
 * filled before the next one is created.
 */
package gov.velvetro.controls.webapps.SettingLog;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.db.CachedResultSet;

import java.awt.Color;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;

import thinlet.AppletLauncher;
import thinlet.FrameLauncher;
import thinlet.Thinlet;

/**
 * Implements DataEventObserver so that a DeltaTimeEvent can call update() at intervals while
 * Current mode is on.
 */
public class ThinletSettingLog extends Thinlet implements DataEventObserver 
{
	
    /**
     * Starts true and is cleared only by main, so actionExit can tell a standalone run, which
     * exits the JVM, from an applet run, which only hides its launcher.
     */
    private static boolean isApplet=true;
    public static void main(String argv[])
    {
        // Cleared before the frame is built, so every later call to actionExit sees the standalone
        // value.
        isApplet=false;
        try{ 
            // Opens a 900 by 700 window; any failure while parsing the layout is only printed.
            new FrameLauncher("Setting Log Frame",new ThinletSettingLog(),900,700);
        }catch(Exception ex){ex.printStackTrace();}
    }
    
    /**
     * Parses SettingLog.xml into the root component and adds it, so the named widgets that later
     * find() calls look up exist from here on; parse errors reach the caller as exceptions.
     */
    public ThinletSettingLog()throws Exception{
        add(parse("SettingLog.xml"));// NO I18N
    }
    
    /* loads the settings of the last two hours with httpExecute();
     * when the real count exceeds the rows returned, httpPages() gives
     * the page dividers for cachedPageQuery
     */
    public void initFrame(){
        pt("init frame");
        Date dd=new Date();
        // 1000*60*60*2 is 7,200,000 ms, which is two hours, so a call at 14:30:00 formats a start
        // time of 12:30:00 on the same day.
        long lt=dd.getTime()-1000*60*60*2;
        dd.setTime(lt);
        String dt=df.format(dd);
        // The start time goes in quoted and MAX_ROWS (2000) caps the rows; the text is kept in
        // currentQuery so that a later actionQuery runs it again.
        currentQuery = "exec appdb.logowner.fetch_setting " +
			MAX_ROWS + ", '" + dt + "'";
        pt("0.currentQuery= "+currentQuery);
        Object[] oo=HttpDb.httpExecute(currentQuery);
        // A null reply means the request itself failed, so the method stops before it reads any
        // slot of the array.
        if(oo==null) {addMessage("Error occur in load data",1);return;}
        if(oo[3]!=null){//result
            currentRS=(CachedResultSet)oo[3];
            pt("rs size = "+currentRS.size());
            addMessage("Load latest "+currentRS.size()+
						" setting records since 2 hour before.",0);
            loadTable(); 
            // loadTable leaves the cursor after the last record, so the cursor is rewound and
            // moved onto the first row for any later reader of currentRS.
            currentRS.beforeFirst();
            currentRS.next();
        }
        if(oo[1]!=null){//real count
            CachedResultSet rs=(CachedResultSet)oo[1];
            pt("oo[1] = "+rs.get(0,1).getClass().toString());
            rs.next();
            total_all=rs.getInt(1);
            // When the server's count fits in the rows already returned, the page widgets are
            // hidden; otherwise they are filled from the page dividers. For example a count of
            // 1500 against 1500 returned rows hides them, and a count of 5000 shows them.
            if(total_all<=currentRS.size()){
                invisibleMeta();
            }else{
                String sql="select time_stamp from apvdb.logowner." +
					"setsdb where time_stamp>'"+dt+"'";
                // The divider query lists the time stamps after the same start time; the length of
                // the array httpPages returns sets how many "page n" entries setMeta creates.
                String[] pages=HttpDb.httpPages(MAX_ROWS,total_all,sql);
                setMeta(pages);
                cachedPageQuery=new CachedPageQuery();
                // The stored main SQL ends with a comma after MAX_ROWS. actionNext later runs
                // whatever getPageSQL returns, using httpExecute when that text starts with
                // "exec".
                cachedPageQuery.setMainSql("exec " +
						"appdb.logowner.fetch_setting "+MAX_ROWS+",");
                cachedPageQuery.setPages(pages);
                cachedPageQuery.setDividerSql(sql);
            }
        }        
    }
    
	/**
	 * Hides the paging widgets. setTotalall makes tfAll and lbOf visible, so it has to run before
	 * the lines that hide them again.
	 */
	private void invisibleMeta(){
        pt("begine invisible ...");
        setTotalall(0);
        setBoolean(tfAll, "visible", false);
        // Widgets are looked up by name on first use and then cached in fields.
        if(cbPage==null) cbPage=find("cbPage");
        setBoolean(cbPage, "visible", false);
        if(lbOf==null)   lbOf=find("lbOf");
        setBoolean(lbOf, "visible", false);
        pt("end invisible ...");
    }
    
    /**
     * Shows the page chooser and rebuilds its entries, one per divider: three dividers give "page
     * 1", "page 2" and "page 3". The selection is reset to 0 before the old choices are removed.
     */
    private void setMeta(String[] pages){
        setTotalall(total_all);
        if(cbPage==null) cbPage=find("cbPage");
        setBoolean(cbPage, "visible", true);
        setInteger(cbPage,"selected",0);
        removeAll(cbPage);
       
        for(int i=0;i<pages.length;i++){
            Object choice=create("choice");
            setString(choice,"text","page "+(i+1));
            add(cbPage,choice);
        }        
    }
    
    private void setTotalall(int i){
        total_all=i;
        // tfAll and lbOf are looked up together and only when tfAll is still null, because lbOf
        // may have been cached earlier by invisibleMeta.
        if(tfAll==null) {
            tfAll=find("tfAll");
            lbOf=find("lbOf");
        }
        setBoolean(lbOf, "visible", true);
        setBoolean(tfAll, "visible", true);
        setString(tfAll,"text",i+"");
    }
    
	/**
	 * Rebuilds the table from currentRS, with one row per record and 16 columns; table column i
	 * reads result column i+1 because result-set columns count from 1.
	 */
	private void loadTable(){
        if(table==null) table=find("LogTable");
        // The table is cleared before the null check, so old rows disappear even when there is no
        // new data.
        removeAll(table); 
        if(currentRS==null) return;// no data;
        
        setTotalBox(currentRS.size());
        currentRS.beforeFirst();
        String s="";
        int type=0;
        int count=0;
        // currentData gets one slot per record, and the rows are added to the table only after
        // they are sorted.
        currentData=new Object[currentRS.size()];
        while(currentRS.next()){
            // createTableRow points the shared cells array at the new row, so the setString calls
            // in the inner loop fill this row.
            currentData[count++]=createTableRow();
            for(int i=0;i<16;i++){
                switch(i){
                    case 2:
                        // Property codes 1, 3, 5 and 13 are shown by name; any other code is shown
                        // as its number, so 13 shows "PRSET" and 7 shows "7".
                        switch(currentRS.getInt(i+1)){                        
                            case 1:s="PRANAB";break;
                            case 3:s="PRBCTL";break;
                            case 5:s="PRDABL";break;
                            case 13:s="PRSET";break;
                            default:s=currentRS.getInt(i+1)+"";break;
                        }//end inner switch
                        break; 
                    //length, offset, data to be hex string    
                    case 6: case 7: case 8:
                        // Length, offset and data are shown as upper-case hex, so 255 becomes
                        // "0xFF"; the filter in makeQuery parses these columns as hex.
                        s="0x"+Integer.toHexString(
							currentRS.getInt(i+1)).toUpperCase();break;
                    case 15:
                        // The last column is read by the column name "status": 1 shows "JAVA", 10
                        // shows "VMS" and any other value shows an empty cell.
                        type=currentRS.getInt("status");
                        if(type==1) s="JAVA";
                        else if(type==10)
                            s="VMS";
                        else s="";
                        break;            
                    default:
                        // A SQL null is shown as an empty cell.
                        s=currentRS.getObject(i+1)==null?"":
						currentRS.getObject(i+1).toString();
                        break;
                }//end switch            
                setString(cells[i], "text", s);
            }//end inner for i
        }//end big while       
        // Sorting uses the comparator's current key and order, so a reload keeps the sort the user
        // last chose. Before any choice it is key 0 with isAsce false, which sorts the time text
        // in descending order.
        Arrays.sort(currentData,comparator);
        for(int i=0;i<currentData.length;i++) add(table,currentData[i]);       
    }
    
	/**
	 * Parses the filter dialog once and records the current time as the slider reference on that
	 * first parse only. Every call adds the dialog again and refills the application and file
	 * choosers.
	 */
	public void showFilter() throws Exception{
        if(filterDialog==null){
            filterDialog=parse("FilterDialog.xml");
            dialogDate=new java.util.Date().getTime();
            sliderDate=dialogDate;
        }
        String query="select distinct app_title from " +
			"appdb.logowner.application order by app_title";
        // The query runs before the try block; a null result only means the application chooser
        // ends up holding just "ALL".
        CachedResultSet rsapp=HttpDb.httpExecuteQuery(query);
        add(filterDialog);
        try{
            pt("showFilter add choice");
            cbApp=find("cbApp");
            cbFile=find("cbFile");
            removeAll(cbApp);
            removeAll(cbFile);
            Object c=create("choice");// NO I18N
            // "None" is kept at index 0, so in actionEnterFilter and actionSelectLog any index
            // above 0 means a log file, which is looked up as fileNames[index-1].
            setString(c, "text", "None");
            add(cbFile,c);
            if(fileNames==null){
                // The file list is fetched once and cached, and actionDownload shares the same
                // array.
                fileNames=HttpDb.httpFNList();
            }
            if(fileNames.length>0)
                for(int i=0;i<fileNames.length;i++){
                    Object c1=create("choice");// NO I18N
                    setString(c1, "text", fileNames[i]);
                    add(cbFile,c1);
            }
            
            //init app choice box
            c=create("choice");// NO I18N
            // "ALL" comes first; actionEnterFilter turns any "all" text into an empty filter, so
            // this entry adds no application clause.
            setString(c, "text", "ALL");
            add(cbApp,c);
            
            while(rsapp!=null && rsapp.next()){
                c=create("choice");// NO I18N
                setString(c, "text", rsapp.getString(1));
                add(cbApp,c);
            }
	    
        }catch(Exception e){ e.printStackTrace();}
        
    }/*public void showFilter()*/
    
    private void setTotalBox(int v){
        if(tfTotal==null) tfTotal=find("tfTotal");// NO I18N
        setString(tfTotal, "text", v+"");
    }
    
	public void cancelFilterDialog(){
        remove(filterDialog);
        addMessage("Close filter dialog.",0);
    }
    
	/**
	 * Builds an empty row of 16 cells and gives every odd-numbered cell (1, 3, ... 15) the RGB
	 * 204,255,204 background. The row and cells fields are overwritten on each call, so callers
	 * must fill the cells before creating the next row.
	 */
	private Object createTableRow(){
        row=create("row");// NO I18N
        boolean isColor=false;
        Color cc=new Color(204,255,204);// NO I18N
        for(int i=0;i<16;i++){
            cells[i]=create("cell");// NO I18N
            add(row,cells[i]);
            if(isColor) setColor(cells[i],"background",cc);
            isColor=!isColor;
        }
        return row;        
    }
    
    /**
     * Debug output goes to standard output only while zongBugs is true, and it is true by default.
     */
    public static void pt(String msg){ if(zongBugs) System.out.println(msg);}
    
    /**
     * Leaves Current mode: resets the reload counter, unregisters from the timer event and
     * restores the button label that actionCurrent changed.
     */
    public void actionHistory(){
        addMessage("Stop Current mode.",0);
        EVENT_COUNT=0;
        if(event != null) event.deleteObserver(this);
        isCurrent=false;
        setString(btCurrent,"text","       Current          ");
    }
    
	/**
	 * Loads one page of a paged result. selected is the page chooser's index, and nothing happens
	 * until initFrame or makeQuery has created cachedPageQuery.
	 */
	public void actionNext(int selected){
        pt("action next = "+selected);
        if(cachedPageQuery==null){pt("no cached page query ..."); return;}
        String sql=cachedPageQuery.getPageSQL(selected);
        // Page SQL that starts with "exec" is a procedure call whose rows come back in slot 3 of
        // the reply array; any other text is run as a plain query with a row count appended.
        if(sql.startsWith("exec")){// NO I18N
            Object[] oo=HttpDb.httpExecute(sql);
            currentRS=(CachedResultSet)oo[3];
        }else{
            sql = sql+" set rowcount "+MAX_ROWS+" ";// NO I18N
            currentRS=HttpDb.httpExecuteQuery(sql);
            pt("action next currentRS="+currentRS.size());
        }
        pt("page sql = "+sql);
        loadTable();        
    }
    
	/**
	 * Acts as a toggle: a second press goes to actionHistory. On entry it builds a fetch that
	 * starts from now, so rows logged before the press never appear in Current mode.
	 */
	public void actionCurrent(){
        if(isCurrent){
            actionHistory();
            return;
        }
        
        if(btCurrent==null) btCurrent=find("btCurrent");
        setString(btCurrent,"text","       Stop Current     ");
        addMessage("Switch to Current mode.",0);
        Date now=new Date();
        currentString="exec appdb.logowner.fetch_setting " +
			MAX_ROWS +", '"+
            df.format(now)+"'";
        pt("current action query = "+currentString);
        // The 10000L event is created once and kept. actionHistory removes this observer and a
        // later press adds it back, so the timer object is reused across toggles.
        if(event==null) event=new DeltaTimeEvent(10000L);
        if(!isCurrent) event.addObserver(this);
        isCurrent=true;
        // Nothing is loaded here; the first Current load happens when the timer first calls
        // update().
        invisibleMeta();
        
    }//end action current
    
	/**
	 * Runs the last built query. A command of "get today", trimmed and in any case, instead
	 * repeats the two-hour initial load with paging; any other command runs currentQuery with the
	 * page widgets hidden.
	 */
	public void actionQuery(String cmd){
        pt("action query = "+currentQuery);
        pt("cmd = "+cmd);
        if(cmd.trim().equalsIgnoreCase("get today")){
            initFrame();
            return;
        }
        invisibleMeta();
        currentRS=HttpDb.httpExecuteQuery(currentQuery);
        loadTable();
    }
    
	/**
	 * Called on each timer tick. It reruns currentString, which is fixed at the moment Current
	 * mode began, so each tick fetches everything from that moment on again rather than only the
	 * new rows.
	 */
	private void loadCurrent(){
        Object[] oo=HttpDb.httpExecute(currentString);
        currentRS=(CachedResultSet)oo[3];
        loadTable();
    }
    
	/**
	 * Only the table widget is emptied; currentData keeps its rows, so saveasAction and
	 * printTableAction still read the rows that were on screen.
	 */
	public void actionClear(){
        addMessage("Empty data table.",0);
        removeAll(table);
    }
    
    /**
     * Holds the 16 header components, indexed like Headers and the table columns, so setSortIcon
     * can relabel them.
     */
    private Object[] tableHeader;
    public void setHeaders(Object c0, Object c1, 
			Object c2, Object c3, 
			Object c4, Object c5, 
			Object c6, Object c7, 
			Object c8, Object c9, 
			Object c10, Object c11, 
			Object c12, Object c13, 
			Object c14, Object c15){
        tableHeader =new Object[16];
        tableHeader[0]=c0;
        tableHeader[1]=c1;tableHeader[2]=c2;tableHeader[3]=c3;
        tableHeader[4]=c4;tableHeader[5]=c5;tableHeader[6]=c6;tableHeader[7]=c7;
        tableHeader[8]=c8;tableHeader[9]=c9;tableHeader[10]=c10;tableHeader[11]=c11;
        tableHeader[12]=c12;tableHeader[13]=c13;tableHeader[14]=c14;tableHeader[15]=c15;
        
        // Column 0 starts with the up arrow, matching the initial sortCol of 0.
        setString(tableHeader[0],"text","\u25B2 "+Headers[0]);
    }
    
    /**
     * Puts the plain label back on the previously sorted column, then labels the new column: order
     * 0 adds "▲ ", order 1 adds "▼ " and any other value adds nothing.
     */
    private void setSortIcon(int selected,int order){
        setString(tableHeader[sortCol],"text",Headers[sortCol]);// remove Sort Icon for old col
        sortCol = selected;
        String icon="";// NO I18N
        switch(order){ 
        case 0: icon="\u25B2 "; break;// Up
        case 1: icon="\u25BC ";  // Down
        default:
        // nothing
        } 
        setString(tableHeader[sortCol],"text",icon+Headers[sortCol]);
    }
    
	/**
	 * Applies a sort chosen in the dialog: order 0 sorts ascending and 1 descending. currentData
	 * is re-sorted and the table is rebuilt in the new order without a new query.
	 */
	public void actionDialogSort(int selected, int order){
        comparator.setKey(selected);
        comparator.setOrder(order==0);// up=0=true down=1=false
        Arrays.sort(currentData,comparator);
        setSortIcon(selected,order);
        removeAll(table);
        for(int i=0;i<currentData.length;i++) add(table,currentData[i]);
    }
    
    public void actionCloseSort(){
        remove(sortDialog);
    }
    
	/**
	 * The sort dialog is parsed on first use and the same instance is added again on later calls.
	 */
	public void actionBtSort() throws Exception{
        if(sortDialog==null) sortDialog=parse("SortDialog.xml");
        add(sortDialog);
    }
    
	/**
	 * Searches a log file on the server. selected is the file chooser index, which includes the
	 * leading "None" entry, hence the -1; only the start, end and device fields are sent.
	 */
	private void loadLogFile(int selected){
        String fn=fileNames[selected-1];        
        String start=getString(filterObjects[0][0],"text");
        String end=getString(filterObjects[1][0],"text");
        String di=getString(filterObjects[2][0],"text");
        pt("device name = '"+di+"'");        
        if(di!=null && di.trim().length()>0){
            //check device name
            if(di.matches("[a-zA-Z]{1}[:;]{1}[a-zA-Z\\d]{1,6}")){
                int i=getDeviceIndex(di);
                // An unknown name is sent as the text "null", because getDeviceIndex returns 0
                // when no device matches.
                if(i==0) di="null";
                else di=i+"";
            }
            else if(!di.matches("\\d{1,7}")){ 
                addMessage("Device name '"+di+
				"' is not a valid device name or index.",1);
                return;          
        	}   
        }//end check if device name valid
        // The search result is raw log text, so isFormated is false and the columns are reordered
        // and formatted during parsing.
        String[] lines=HttpDb.httpSearchLog(fn,start,end,di);
        parseTextToTable(lines, false);
    }//end loadLogfile
    
    /**
     * table columns are time_stamp , name, pi, console, task, index,
     * length, offset, data, title, source_path, engine, desktop,
     * cu_name As user_name, user_local_account As user_account, source
     */
	private void parseTextToTable(String[] lines, boolean isFormated){
        // Replaces the table with rows parsed from tab-separated lines. Raw log lines are remapped
        // to the table's column order, and lines already in table order (as written by
        // saveasAction) are copied field for field.
        removeAll(table);
        invisibleMeta();
        if(lines==null||lines.length==0) return;
        
        pt("loadLofFile: search result:"+lines.length);
        currentData=new Object[lines.length];
        String field="";
        for(int i=0;i<lines.length;i++){
            pt("line "+i+" = "+lines[i]);
            currentData[i]=createTableRow();
            // Returning the delimiters lets empty fields be seen: in "a\t\tb", token "a" fills
            // field 0 and its tab is skipped, the next tab makes field 1 empty, and "b" fills
            // field 2.
            StringTokenizer st=new StringTokenizer(lines[i],"\t",true);// token combined by tab;
            String[] substring=new String[16];
            for(int k=0;k<substring.length;k++){
                String s=st.nextToken();
                if(!s.equals("\t")){
                    substring[k]=s;
                    // When the line runs out, the loop stops and the remaining fields stay null.
                    if(!st.hasMoreTokens()) break;
                    s=st.nextToken();
                }else
                    substring[k]="";
            }            
            for(int j=0;j<16;j++){
                if(isFormated) field=substring[j];
                else{
                    switch (j){//start with 0
                        case 0:case 1: case 3:
                            field=substring[j];
                            break;
                            //pi
                        case 2:
                            if(substring[2].equals("1"))
                                field="PRANAB";
                            else if(substring[2].equals("3"))
                                field="PRBCTL";
                            else if(substring[2].equals("5"))
                                field="PRDABL";
                            else if(substring[2].equals("13"))
                                field="PRSET";
                            break;
                        // A raw line stores the task in field 10, the index in field 4 and the
                        // title in field 5, so these cases read from those fields rather than from
                        // field j.
                        case 4:
                            field=substring[10];
                            break;
                        case 5:
                            field=substring[4];
                            break;
                            //length, offset, data as hex
                        case 6:case 7:
                        case 8:
                            // Raw length, offset and data in fields 11 to 13 are decimal and are
                            // turned into lower-case hex: "255" becomes "0xff".
                            field="0x"+Integer.toHexString(Integer.parseInt(substring[j+5]));
                            break;
                        case 9:
                            field=substring[5];
                            break;
                        case 10: 
                            field="";
                            break;
                        case 11: case 12:
                        case 13: case 14:
                            // Table columns 11 to 14 come from raw fields 6 to 9, so column 11
                            // reads field 6.
                            field=substring[j-5];
                            break;
                        case 15:
                            // Raw field 14 holds the status code: "1" becomes JAVA and "10"
                            // becomes VMS.
                            if(substring[14].equals("1"))
                                field="JAVA";
                            else if(substring[14].equals("10"))
                                field="VMS";
                            break;                                
                    }//end inner switch j                
                }//end else isFormated
                setString(cells[j],"text",field);
            
            }//end for j
            add(table,currentData[i]);
            // The total box is updated on every pass, so it ends at the number of lines.
            setTotalBox(lines.length);
        }//end for i        
    }//end parseTextToTable
    
    
	/**
	 * Reads the 17 filter fields, compares each with the last value it applied and rebuilds the
	 * query only when one of them changed. Choosing a log file skips all of this and searches the
	 * file instead.
	 */
	public void actionEnterFilter(){
        boolean isFilterChanged=false;
        if(filterObjects==null) initFilterObject();
        int fid=getSelectedIndex(cbFile);
        if(fid>0){//load external file instead of query
            loadLogFile(fid);            
            return;
        }
        for(int i=0;i<17;i++){
            String newText=getString(filterObjects[i][0],"text").trim();
            // "all" in any case means no filter, so the "ALL" application choice adds no clause.
            if(newText.equalsIgnoreCase("all")) newText="";
            // Device names get ':' after their first character. String.replace changes every
            // occurrence of that second character, so "a;cnp" becomes "a:cnp" and "a-b-c" becomes
            // "a:b:c".
            if(i==2 && newText!="" && newText.length()>2 && !Character.isLetterOrDigit(newText.charAt(1)) && newText.charAt(1)!=':'){
                //auto-correct the separator after the first character of a device name to ":"
                //a:cnp or a8env 
                newText=newText.replace(newText.charAt(1),':');
            }
            // filterObjects[i][1] keeps the last applied text, so pressing enter again with the
            // same values only reports that nothing changed.
            if(!newText.equals(filterObjects[i][1])){
                isFilterChanged=true;
                filterObjects[i][1]=newText;
                pt("filter changed "+i+" = "+newText);
            }
        }
        if(isFilterChanged){
            Object btQuery=find("btQuery");
            setString(btQuery,"text","   Query   ");
            addMessage("Filter is changed.",0);
            makeQuery();           
        }else addMessage("Filter is not updated.",0);
        pt("actionEnter: isChanged="+isFilterChanged+" \r\n current="+currentQuery);
        // Slot 17 is the auto checkbox; when it is ticked the freshly built query runs at once.
        if(getBoolean(filterObjects[17][0],"selected")){
            actionQuery("   Query   ");
        }
    }//end ActionEnterFilter
    
    // doubles single quotes so filter text stays inside its SQL string literal
    private static String escapeSql(Object value){
        // For example "it's" becomes "it''s". The value is cast to String, so every slot passed in
        // must hold text.
        return ((String)value).replace("'", "''");
    }
    
	/**
	 * Builds two parallel statements: the row query capped at MAX_ROWS and a divider query over
	 * the same tables that selects only time stamps. Each non-empty filter adds one clause to
	 * both. Any invalid date or number returns early, leaving currentQuery and cachedPageQuery as
	 * they were.
	 */
	private void makeQuery(){
        String sql = new StringBuilder().
		append(" select top ")
                .append(MAX_ROWS).append(
		" time_stamp,d.name,pi,console,task,index_page,data_length,data_offset,data," 
                +"a.app_title,a.source_path,engine_node,desktop_name,c.name as cu_name,user_local_account_name,status ")
                .append("from apvdb.logowner.setsdb s,accdb..device d,appdb.logowner.application a,accdb.dbo.console_user c ")
                .append("where s.di=d.di and s.application_id=a.app_id and s.console_user_id*=c.console_user_id ")
                .toString();
        String divider_sql="select time_stamp from apvdb.logowner.setsdb s,accdb..device d,appdb.logowner.application a,accdb.dbo.console_user c " +
                "where s.di=d.di and s.application_id*=a.app_id and s.console_user_id*=c.console_user_id ";
        
        if(!filterObjects[0][1].equals("")){        
            String ss;
            try{
                // Parsing and then formatting rewrites the input in the yyyy-MM-dd HH:mm:ss
                // pattern, so only formatter output reaches the SQL; DateFormat.parse(String)
                // ignores any text after a date it can read.
                java.util.Date dd=df.parse((String)filterObjects[0][1]);
                ss=df.format(dd);//to eliminate special input
            }catch(ParseException ps){addMessage("Start time is not valid date value.",1); return;}            
            sql=sql+" and time_stamp>='"+ss+"'";
            divider_sql=divider_sql+" and time_stamp>='"+ss+"'";
        }
        if(!filterObjects[1][1].equals("")){
            String ss;
            try{
                java.util.Date dd=df.parse((String)filterObjects[1][1]);
                ss=df.format(dd);//to eliminate special input
            }catch(ParseException ps){addMessage("End time is not valid date value.",1); return;}
            sql=sql+" and time_stamp<'"+ss+"'";
            divider_sql=divider_sql+" and time_stamp<'"+ss+"'";
        }
        if(!filterObjects[2][1].equals("")){
            sql=sql+" and d.name='"+escapeSql(filterObjects[2][1])+"'";
            divider_sql=divider_sql+" and d.name='"+escapeSql(filterObjects[2][1])+"'";
        }
        if(!filterObjects[3][1].equals("")){
            int i=0; 
            String s=(String)filterObjects[3][1];            
            // Property names are matched in any case; an unknown name becomes pi=0.
            if(s.equalsIgnoreCase("prset")) i=13;
            else if(s.equalsIgnoreCase("prbctl")) i=3;
            else if(s.equalsIgnoreCase("prdabl")) i=5;
            else if(s.equalsIgnoreCase("pranab")) i=1;
            
            sql=sql+" and s.pi="+i;
            divider_sql=divider_sql+" and s.pi="+i;
        }
        if(!filterObjects[4][1].equals("")){
            int ii;
            try{
                // The console is decimal, while length, offset and data below are hex to match the
                // table display: "FF" gives 255, and "0xFF" fails parsing and shows the error
                // message.
                ii=Integer.parseInt((String)filterObjects[4][1]);
            }catch(NumberFormatException ne){addMessage("Input console is not valid integer.",1); return;}
            sql=sql+" and console="+ii;
            divider_sql=divider_sql+" and console="+ii;
        }
        if(!filterObjects[5][1].equals("")){
            sql=sql+" and task like '%"+escapeSql(filterObjects[5][1])+"%'";
            divider_sql=divider_sql+" and task like '%"+escapeSql(filterObjects[5][1])+"%'";
        }
        if(!filterObjects[6][1].equals("")){        
            sql=sql+" and index_page='"+escapeSql(filterObjects[6][1])+"'";
            divider_sql=divider_sql+" and index_page='"+escapeSql(filterObjects[6][1])+"'";
        }
        if(!filterObjects[7][1].equals("")){
            int ii;
            try{
                ii=Integer.parseInt((String)filterObjects[7][1], 16);
            }catch(NumberFormatException ne){addMessage("Input data length is not valid interger.",1); return;}
            sql=sql+" and data_length="+ii;
            divider_sql=divider_sql+" and data_length="+ii;
        }
        if(!filterObjects[8][1].equals("")){
            int ii;
            try{
                ii=Integer.parseInt((String)filterObjects[8][1],16);
            }catch(NumberFormatException ne){addMessage("Input data offset is not valid interger.",1); return;}
            sql=sql+" and data_offset="+ii;
            divider_sql=divider_sql+" and data_offset="+ii;
        }        
        if(!filterObjects[9][1].equals("")){
            int ii;
            try{
                ii=Integer.parseInt((String)filterObjects[9][1],16);
            }catch(NumberFormatException ne){addMessage("Input data in filter is not valid integer.",1); return;}
            sql=sql+" and data="+ii;
            divider_sql=divider_sql+" and data="+ii;
        }        
       if(!filterObjects[10][1].equals("")){
            sql=sql+" and status=1 and app_title = '"+escapeSql(filterObjects[10][1])+"'";
            divider_sql=divider_sql+" and app_title like '%"+escapeSql(filterObjects[10][1])+"%'";
        }
        if(!filterObjects[11][1].equals("")){
            sql=sql+" and source_path like '%"+escapeSql(filterObjects[11][1])+"%'";
            divider_sql=divider_sql+" and source_path like '%"+escapeSql(filterObjects[11][1])+"%'";
        }
        if(!filterObjects[12][1].equals("")){
            sql=sql+" and engine_node like '%"+escapeSql(filterObjects[12][1])+"%'";
            divider_sql=divider_sql+" and engine_node like '%"+escapeSql(filterObjects[12][1])+"%'";
        }        
        if(!filterObjects[13][1].equals("")){
            sql=sql+" and desktop_name like '%"+escapeSql(filterObjects[13][1])+"%'";
            divider_sql=divider_sql+" and desktop_name like '%"+escapeSql(filterObjects[13][1])+"%'";
        }
        if(!filterObjects[14][1].equals("")){
            sql=sql+" and c.name = '"+escapeSql(filterObjects[14][1])+"'";
            divider_sql=divider_sql+" and c.name = '"+escapeSql(filterObjects[14][1])+"'";
        }
        if(!filterObjects[15][1].equals("")){
            sql=sql+" and user_local_account_name = '"+escapeSql(filterObjects[15][1])+"'";
            divider_sql=divider_sql + " and user_local_account_name = '"+escapeSql(filterObjects[15][1])+"'";
        }
        if(!filterObjects[16][1].equals("")){        
            // "java" in any case filters on status 1, and any other non-empty value filters on
            // status 10.
            if(((String)filterObjects[16][1]).equalsIgnoreCase("java")){
                sql=sql+" and status=1";
                divider_sql=divider_sql+" and status=1";
            }
            else{
                sql=sql+" and status=10";
                divider_sql=divider_sql+" and status=10";
            }
        }        
         
        // A new CachedPageQuery replaces the one from initFrame and gets the SQL without ordering;
        // only currentQuery gets " order by time_stamp".
        cachedPageQuery=new CachedPageQuery();
        cachedPageQuery.setDividerSql(divider_sql);
        cachedPageQuery.setMainSql(sql);
        sql=sql + " order by time_stamp"; 
        currentQuery=sql;
       	pt("1.currentQuery = "+currentQuery);
        pt("2.mainSql = "+cachedPageQuery.getMainSql());
        pt("3.page divider sql = "+divider_sql);
    }//end makeQuery    
    
    private Object[][] filterObjects;
    /**
     * Builds the 18 by 2 table that links each filter widget to the last value applied from it.
     * The row order must match the indexes makeQuery uses. Each widget is searched for inside
     * filterDialog, so showFilter has to have parsed the dialog first.
     */
    private void initFilterObject(){
        pt("init FilterObject");
        filterObjects=new Object[18][2];
        filterObjects[0][0]=find(filterDialog,"tfStart");

        filterObjects[1][0]=find(filterDialog,"tfEnd");

		filterObjects[2][0]=find(filterDialog,"tfDn");
    	  
        filterObjects[3][0]=find(filterDialog,"cbProperty");
        filterObjects[4][0]=find(filterDialog,"cbConsole");

		filterObjects[5][0]=find(filterDialog,"tfTask");
           
		filterObjects[6][0]=find(filterDialog,"cbIndex");
           
		filterObjects[7][0]=find(filterDialog,"tfLength");
        filterObjects[8][0]=find(filterDialog,"tfOffset");
        filterObjects[9][0]=find(filterDialog,"tfData");
        
        
        filterObjects[10][0]=find(filterDialog,"cbApp");
        filterObjects[11][0]=find(filterDialog,"cbPackage");
        filterObjects[12][0]=find(filterDialog,"cbEngine");
        filterObjects[13][0]=find(filterDialog,"tfDesktop");
        filterObjects[14][0]=find(filterDialog,"tfKerberos");
        filterObjects[15][0]=find(filterDialog,"tfUserName");
        filterObjects[16][0]=find(filterDialog,"cbSource");
        
        filterObjects[17][0]=find(filterDialog,"cbAuto");
        
        // Every stored value starts empty, so entering a dialog that is left completely blank
        // counts as no change.
        for(int i=0;i<18;i++) filterObjects[i][1]="";
        pt("end of initFilterObject "+filterObjects[0][0]+" find="+find("tfStart"));
    }
    
	/**
	 * Timer callback while Current mode is on: it logs the running count and reloads from
	 * currentString.
	 */
	public void update(DataEvent request, DataEvent reply){
        addMessage("Load Current "+(++EVENT_COUNT),0);
        loadCurrent();
    }
    
    /**
     * 1000*60*10 is 600,000 ms, so each slider step is 10 minutes until actionSelectLog changes
     * it.
     */
    private long time_unit=1000*60*10;// current slider unit....
    public void startSliderAction(int val, Object slider){
        // The slider counts back from sliderDate: a value of 1000 gives sliderDate itself, and 994
        // with 10-minute steps gives one hour earlier. time_unit is a long, so the product cannot
        // overflow an int.
        Date dd=new Date(sliderDate-(1000-val)*time_unit);
        String ss=df.format(dd);
        setString(slider,"text",ss);

    }
    /**
     * Orders table rows by the text of column key. Because it compares strings, "10" sorts before
     * "9" and hex values sort by their text, while fixed-width time stamps sort in time order.
     */
    class TableComparator implements Comparator{
        public TableComparator(int i, boolean order){key = i; this.isAsce=order;}
        public TableComparator(){}
        private int key=0; // column for sort
        private boolean isAsce=false;
        public void setKey(int i){key=i;}
        public int getKey(){return key;}
        public void setOrder(boolean order){isAsce=order;}
        public int compare(Object o1, Object o2){
            int result=0;
            Object oo1=getItem(o1, key);
            Object oo2=getItem(o2, key);
            // A missing cell in the first row counts as smaller, and otherwise a missing cell in
            // the second row counts as larger.
            if(oo1==null) result=-1;
            else if(oo2==null) result=1;
            else{                
                result=getString(oo1,"text").compareTo(getString(oo2,"text"));
            }
            // The descending order is produced by negating the ascending result.
            return isAsce?result:(-result);
        }
        /**
         * Two comparators are equal when they sort on the same column; the order flag is ignored.
         */
        public boolean equals(Object obj){ 
            return (obj instanceof TableComparator && ((TableComparator)obj).getKey()==key);
        }
    }//end table comparator
    
	/**
	 * Reports the earliest time, latest time and row count of the whole setting table as a green
	 * message; nothing is reported when the query returns null.
	 */
	public void showSettingInfo(){        
        CachedResultSet rs=HttpDb.httpExecuteQuery(
                new StringBuilder().
                append("select min(time_stamp),max(time_stamp),count(*) from apvdb.logowner.setsdb").toString());
        if(rs==null) return;
        String msg="begin : "+rs.get(0,1)+"  end : "+rs.get(0,2)+"  total : "+rs.get(0,3);
        addMessage(msg,2);
    }
    private static int INFO_COUNT=0;
	/**
	 * Adds a numbered message at row 0, so the newest message is on top. catalog 1 gives a
	 * 255,204,204 background and 2 gives 204,255,204; any other value keeps the default
	 * background.
	 */
	public void addMessage(String msg, int catalog){
        if(infoTable==null) infoTable=find("infoTable");
        Object row=create("row");
        Object cell1=create("cell");
        Object cell2=create("cell");
        setString(cell1,"text", (++INFO_COUNT)+"");
        setString(cell2,"text",msg);
        
        add(row,cell1);
        add(row,cell2);
        
        add(infoTable,row,0);
        
        if(catalog==1){
            setColor(cell1,"background",new Color(255,204,204));
            setColor(cell2,"background",new Color(255,204,204));
        }else if(catalog==2){
            setColor(cell1,"background",new Color(204,255,204));
            setColor(cell2,"background",new Color(204,255,204));
        }
    }
    
	/**
	 * The counter is reset even before infoTable has been looked up, so numbering restarts at 1
	 * either way.
	 */
	public void clearInfoTable(){
        INFO_COUNT=0;
        if(infoTable==null) return;
        removeAll(infoTable);
    }
    
	/**
	 * Asks the server to scale the selected row's setting, sending the displayed texts (hex such
	 * as "0xFF") unchanged. Blank length, offset or data are sent as "0x0".
	 */
	public void showScaleData(){
        Object row=getSelectedItem(table);
        if(row==null){
            addMessage("No selected table row, select one first! ",1);
            return;
        }
        Object[] cells=getItems(row);
        String pi=getString(cells[2],"text");
        String offset=getString(cells[7],"text");
        String length=getString(cells[6],"text");
        String data=getString(cells[8],"text");
        String dn=getString(cells[1],"text");
        if(offset==null || offset.trim().equals("")) offset="0x0";
        if(length==null || length.trim().equals("")) length="0x0";
        if(data==null || data.trim().equals("")) data="0x0";
        if(pi.equals("PRSET")){
            try{
                // For PRSET the reply is read as a value and a unit; a null reply ends in the
                // NullPointerException that is reported as no scale value.
                Object[] rr=(Object[])HttpDb.httpScaling(pi, dn, offset,length,data);
                addMessage("Scale value : "+(Double)rr[0]+"  Unit : "+
						(String)rr[1],2);
            }catch(java.lang.NullPointerException ex){
                addMessage("No scale value exists for selected row.",1);
                return;
            }                
        }else if(pi.equals("PRBCTL")){
            Integer rr=(Integer)HttpDb.httpScaling(pi, dn, offset,length,data);
            String attr="";// NO I18N
            // The Integer reply is unboxed, and codes outside 0 to 6 leave the attribute text
            // empty.
            switch(rr){
                case 0: attr="RESET";break;
                case 1: attr="ON"; break;
                case 2: attr="OFF";break;
                case 3: attr="POS";break;
                case 4: attr="NEG";break;
                case 5: attr="RAMP";break;
                case 6: attr="DC"; break;
                default:// nothing
            }
            addMessage("Basic control attribute : "+attr,2);
        }
        
        else if(pi.equals("PRANAB")){
            addMessage("No scaled value for analog alarm "+getString(cells[2],"text"),2);
        }else if(pi.equals("PRDABL")){
            addMessage("No scaled value for digital alarm "+getString(cells[2],"text"),2);
        }else{//other properties
            addMessage("No scaled value for property "+getString(cells[2],"text"),2);
        }
    }//end showScaleData()
    
	private JFileChooser jfc;
    //actions for download file
    public void actionDSave(int selected){
        pt("select log file : "+fileNames[selected]);
        char[] file=HttpDb.httpLogFile(fileNames[selected]);
        
        if(jfc==null) jfc=new JFileChooser();
        int rr=jfc.showSaveDialog(null);
        // Any result other than JFileChooser.APPROVE_OPTION (0), such as cancel or error, stops
        // the save.
        if(rr!=0) {pt("cancel selected or error occur ... stop "); return;}
        
        try{
            FileWriter wr=new FileWriter(jfc.getSelectedFile());
            wr.write(file,0,file.length);
            wr.flush();
            wr.close();
            pt("end of file save...");
        }catch(Exception e){e.printStackTrace();}
        actionDClose();
    }//end action d-save
    
    public void actionDClose(){
        remove(downloadDialog);
    }
    
	/**
	 * The download dialog and its file list are built once and reused on later calls.
	 */
	public void actionDownload(){
        if(downloadDialog==null){
            try{
                downloadDialog=parse("DownloadDialog.xml");
                cbDLFile=find(downloadDialog,"cbDLFile");
                if(fileNames==null) fileNames=HttpDb.httpFNList();
                for(int i=0;i<fileNames.length;i++){
                    Object choice=create("choice");
                    setString(choice,"text",fileNames[i]);
                    add(cbDLFile, choice);
                }
            }catch(Exception ew){ ew.printStackTrace();}            
        }
        add(downloadDialog);
    }
    
	/**
	 * Index 0 ("None") puts the slider back to the dialog's time with 10-minute steps and enables
	 * filter rows 3 to 17. A file sets the slider end to 23:59:59 of the date in characters 7 to
	 * 16 of its name and 160-second steps, and disables those rows because a file search uses only
	 * start, end and device.
	 */
	public void actionSelectLog(int selected){
        pt("actionSelectLog "+selected);
        boolean value=selected<=0;
        if(value){
            sliderDate = dialogDate;
            time_unit=1000*60*10;
        }else{
            try{
                String file=fileNames[selected-1];
                file=file.substring(7,17)+" 23:59:59";// date part of the file name, end of that day
                pt("new data string="+file);
                sliderDate=df.parse(file).getTime();
                // 1000 steps of 160,000 ms span 160,000,000 ms, about 44 hours back from the end
                // of the file's day.
                time_unit=1000*160;
            }catch(Exception e){e.printStackTrace();}
        }
        if(filterObjects==null) initFilterObject();
        for(int i=3;i<18;i++) setBoolean(filterObjects[i][0], "enabled", value);
    }
    
    /**
     * Returns the device index of the first matching row, or 0 when the query returns null or no
     * rows.
     */
    private int getDeviceIndex(String name){
        String sql="select di from accdb.dbo.device where name='"+name+"'";
        CachedResultSet rs=HttpDb.httpExecuteQuery(sql);        
        if(rs!=null && rs.size()>0){
            rs.next();
            return rs.getInt("di");
        }
        return 0;
    }
    
	/**
	 * A standalone run exits the JVM; inside a browser the parent launcher is hidden instead.
	 */
	public void actionExit(){
        pt("exit..2");
        if(!isApplet) System.exit(0);
        AppletLauncher p=(AppletLauncher)getParent();
        p.getAccessibleContext().getAccessibleComponent().setVisible(false);
    }//end actionExit
    
	CachedResultSet currentRS=null;
    /**
     * Row components in display order; sorting, saving and printing all read these rather than the
     * table widget.
     */
    Object[] currentData;
    
    private DeltaTimeEvent event;
    public static int EVENT_COUNT=0;
    /**
     * Static so that actionQuery reruns whatever initFrame or makeQuery built last.
     */
    private static String currentQuery="";
    private static String currentString="";
    private boolean isCurrent=false;
    private static long dialogDate;
    private long sliderDate;
    /**
     * One formatter is used to write query times, to parse filter dates and to label the slider,
     * so all of them share this pattern.
     */
    private static SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private TableComparator comparator=new TableComparator();
    private int sortCol=0;
    /**
     * Labels are indexed like the table columns, and setSortIcon and setHeaders read them by
     * column number.
     */
    private static String[] Headers={"Time", "Device", "Property", "Console", "Task", "Index Page", "Length",
            "Offset", "Data", "Application", "App Package", "Engine", "Desktop", "Account", "User Name", "Source"};
    private String[] fileNames;
    private int total_all=0;
    private CachedPageQuery cachedPageQuery;
    private Object infoTable;
    /**
     * Caps the rows of each query and the number of lines openFileAction keeps.
     */
    private static int MAX_ROWS=2000;
	
    // Table ++++++++++++++++++++++
    private Object table,row;
    /**
     * Scratch references to the cells of the row being filled or read; createTableRow,
     * saveasAction and printTableAction each overwrite them.
     */
    private Object[] cells=new Object[16];
    
    private Object tfTotal, tfAll;
    private Object cbApp, cbEngine, cbPackage, cbFile;
    private Object btCurrent;
    private Object cbPage, lbOf;
    private Object cbDLFile;
    
    private Object sortDialog, downloadDialog, filterDialog;
    
    // menu actions ------------------------------
    public void saveasAction(){
        if(currentData==null || currentData.length<1){
            pt("No data to save to a file");
            addMessage("No table data to save. Action canceled.",2);
            return;
        }
        
        if(jfc==null) jfc=new JFileChooser();
        int rr=jfc.showSaveDialog(null);
        if(rr!=0){
            pt("cancel save file");
            return;
        }
        
        try{
            StringBuffer sb=new StringBuffer();
            for(int i=0;i<currentData.length;i++){
                cells=getItems(currentData[i]);
                for(int k=0;k<16;k++){
                    sb.append(getString(cells[k],"text")+"\t");
                }
                sb.append("\r\n");
            }
            File file=jfc.getSelectedFile();
            FileWriter fw=new FileWriter(file);
            fw.write(sb.toString());
            fw.flush();
            fw.close();
            pt("end of save as file.");
            addMessage("Finish save table data to "+
					file.getPath()+"\\"+file.getName(),2);
        }catch(Exception ex){ ex.printStackTrace();
            addMessage("Error happened in save data, action aborted.",1);
        }        
    }//end save as action
    
	/**
	 * Reads a text file and keeps only lines that start with a yyyy-MM-dd HH:mm:ss stamp, up to
	 * MAX_ROWS of them, then shows them as already formatted rows.
	 */
	public void openFileAction(){
        pt("open file action:");
        if(jfc==null) jfc=new JFileChooser();
        
        int rr=jfc.showOpenDialog(null);
        if(rr!=0){
            pt("cancel open file");
            return;
        }
        
        try{
            File file=jfc.getSelectedFile();
            FileReader fr=new FileReader(file);
            String line;String[] lines=new String[MAX_ROWS];
            int insertCount=0;
            BufferedReader br=new BufferedReader(fr);
            // Reading stops after 2000 matching lines, and any later lines are ignored without a
            // message.
            while( (line=br.readLine())!=null && insertCount<lines.length){
                if(line.matches("\\d{4}-\\d{2}-\\d{2}" +
						" \\d{2}:\\d{2}:\\d{2}.*"))// e.g. 2007-01-01 13:11:00.0*
                    lines[insertCount++]=line;
            }
            if(insertCount==0){
                addMessage(new StringBuilder().
				append("No formated setting data in selected file: ")
                        .append(file.getName()).toString(),2);
                return;
            }
            // The buffer is trimmed to the lines actually kept, because parseTextToTable makes one
            // row per array element.
            parseTextToTable(Arrays.copyOf(lines,insertCount),true);
        }catch(Exception e){ e.printStackTrace();}        
    }//end open file
    
	/**
	 * Copies the 16 texts of each row into a String array, hands it to PrintSettingTable on a
	 * landscape page, and prints only if the user confirms the print dialog.
	 */
	public void printTableAction(){
        if(currentData==null || currentData.length<1){
            addMessage("Data table is empty. No data to print. Action aborted. ",
					1);
            return;
        }
        String[][] content=new String[currentData.length][16];
        for(int i=0;i<currentData.length;i++){
                cells=getItems(currentData[i]);
                for(int k=0;k<16;k++){
                    content[i][k]=getString(cells[k],"text");
                }
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        PageFormat pf = job.defaultPage();
        pf.setOrientation(PageFormat.LANDSCAPE);
        PrintSettingTable ps=new PrintSettingTable(content);
        
        job.setPrintable(ps, pf);
        
        if (job.printDialog()){
            try{
                job.print();
                pt("end of print table");
                addMessage("Finish print job. Total page: "+
						ps.getNumberOfPages()+" Total data entry: "+content.length ,2);
            }catch(Exception e){ e.printStackTrace();}
        } 
    }
        
    /**
     * Public and static, so the debug output from pt can be turned off for the whole program.
     */
    public static  boolean zongBugs=true;
    
	  /**
	   * Thinlet extends the serializable java.awt.Container, so the class declares a fixed serial
	   * version id.
	   */
	  static final long serialVersionUID = 2000000L;

 
}
