/*
 * Views and edits tables served by a remote cryoDB.jsp page through a Thinlet form. open downloads
 * a table as XML, and the startElement, characters and endElement callbacks build the columns,
 * rows and sort choices from it. sortRows orders rows by up to two columns, comparing values by
 * column type. insert, modify and delete change the rows on screen and queue matching SQL text in
 * modifications; nothing reaches the server until save, which needs a login. Per-table column
 * visibility flags in table2columns come from readConfig, are edited in the columns dialog and are
 * applied by shrinking hidden column widths to zero.
 */
package gov.velvetro.controls.applications.thinlet.CryoDBViewer;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import thinlet.FrameLauncher;

public class CryoDBViewer extends CommonThinlet {
	private static final long serialVersionUID = 1L;
	protected String aboutDialogName="aboutDialog.xml";
	protected Object aboutDialog=null;
	protected Object loginDialog=null;
	/**
	 * theRow and cell are the row and cell currently being built by startElement; endElement
	 * writes the collected text into cell.
	 */
	protected Object theRow=null;
	protected Object table=null;
	protected Object cell=null;
	/**
	 * Set to 1 by open while a table reply is parsed, so startElement builds table widgets; 0
	 * passes elements to the superclass.
	 */
	protected int parseFlag=0;
	protected String rowControls[]={"delete","edit"};
	
	/**
	 * The delete and edit controls are enabled only while a row is selected; a negative index
	 * means no selection.
	 */
	public void switchRowsControlsState(){
		int idx=getSelectedIndex(find("theTable"));
		if(idx<0)
			disableControls(rowControls);
		else enableControls(rowControls);
	}
	
	public void about(){
		initializeContextFromApplet();
		// The dialog is parsed once and reused; if parsing fails the field stays null and nothing
		// is shown.
		if(aboutDialog==null)try{aboutDialog=parse(aboutDialogName);}catch (Exception exc) {return;}
		add(aboutDialog);
	}
	
	public void closeAboutDialog(){remove(aboutDialog);}
	
	public void help(){}
	
	public void showLoginDialog(){
		initializeContextFromApplet();
		try{
			// login is only allowed from the 131.225.x.x network
			InetAddress addr = InetAddress.getLocalHost();
			// Masking with 0xff turns each signed byte into 0..255 before the first two octets are
			// compared.
			if((addr.getAddress()[0]&0xff) != 131  ||  (addr.getAddress()[1]&0xff) != 225){
				messageBox("It is not allowed to log in outside of the Example Campus! "+
			(addr.getAddress()[0]&0xff) + ", "+(addr.getAddress()[1]&0xff));
				return;
			}
		}catch (Exception exc) {messageBox("Cannot check IP address!");return;}		
		// Parsed lazily like the about dialog, and reached only after the address check passes.
		if(loginDialog==null)try{loginDialog=parse("loginDialog.xml");}catch (Exception exc) {return;}
		add(loginDialog);
	}
	
	public void closeLoginDialog(){remove(loginDialog);}
	
	@Override
	public void readConfig(BufferedReader br) throws IOException{
		// The configuration is one line of '|'-separated entries, each a table name, '-' and
		// comma-separated flags; a flag starting with '1' marks that column visible, so "T1-1,0,1"
		// maps T1 to {true,false,true}.
		String flags=br.readLine();
		try{br.close();}catch (Exception exc) {}
		StringTokenizer st=new StringTokenizer(flags,"|");
		while(st.hasMoreTokens()){
			String tableDesc=st.nextToken();
			StringTokenizer st1 = new StringTokenizer(tableDesc,"-,");
			// One token fewer than counted, because the first token is the table name.
			boolean tFlags[]=new boolean[st1.countTokens()-1];
			String tname=st1.nextToken();
			for(int i=0;i<tFlags.length;i++)tFlags[i]=st1.nextToken().startsWith("1");
			table2columns.put(tname, tFlags);
		}
	}

	@Override
	public void doLogin() {
		super.doLogin();
		// The dialog is closed whether or not the login worked; only then is loggedIn checked.
		remove(loginDialog);
		if (!loggedIn) messageBox("login unsuccessful, please try again!");
	}

	public void logout() {
		// Only the flag is cleared; queued modifications stay, and save refuses them until the
		// next login.
		loggedIn = false;
	}
	
	//----------------------------Table management-----------------------------------

	private StringBuffer buf=null;
	/**
	 * A type's position in this array is the type code used everywhere: 0 string, 1 date, 2
	 * number, 3 datetime.
	 */
	private String types[]={"string","date","number","datetime"};
	protected SimpleDateFormat sdfMoved=null;
	/**
	 * Formats are tried in this order; sdfMoved shares the last instance, which ColdCompressors
	 * uses for move dates.
	 */
	private SimpleDateFormat sdfs[]={
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
			,new SimpleDateFormat("HH:mm:ss MM/dd/yyyy")
			,new SimpleDateFormat("MM/dd/yyyy HH:mm:ss")
			,sdfMoved=new SimpleDateFormat("MM/dd/yyyy")
	};
	
	private Date parseDate(String str){
		Date d;
		for(int i=0;i<sdfs.length;i++){
			// Returns the first format that parses; only when every format fails does the method
			// fall through.
			try{d=sdfs[i].parse(str);return d;}catch(Exception exc){}
		}
	System.out.println("Cannot parse date '" + str + "'");
		// An unparseable date becomes the current time, so it sorts as "now".
		return new Date();
	}
	
	private Double parseNumber(String str){
		// An unparseable number becomes negative infinity, so it sorts before every real number in
		// ascending order.
		try{return new Double(str);}catch(Exception exc){return Double.valueOf(Double.NEGATIVE_INFINITY);}
	}
	
	/**
	 * Reads the column's type property; a missing or unknown type matches nothing and gives 0,
	 * string.
	 */
	private int getType(Object col){
		int sel=0;
		for(int j=0;j<types.length;j++){
			if(types[j].equalsIgnoreCase((String)getProperty(col,"type")))sel=j;
		}
		return sel;
	}

	/**
	 * Same lookup as the other getType, but for header column i of theTable.
	 */
	private int getType(int i){
		int sel=0;
		for(int j=0;j<types.length;j++){
			if(types[j].equalsIgnoreCase((String)getProperty(getItem(getWidget(find("theTable"), "header"), i),"type")))sel=j;
		}
		return sel;
	}
	
	public void sortRows(){
		int selected=getInteger(find("column2sort"),"selected");
		if(selected < 0) return;
		// startElement adds an asc and a desc choice per column, so index/2 is the column and an
		// even index means ascending; choice 5 gives column 2, descending.
		final int ind=selected/2;
		int selected1=getInteger(find("secondary column2sort"),"selected");
		// Without a secondary choice, ind1 is -1 and the comparator skips the tie-break.
		final int ind1=selected1 < 0 ? -1 : selected1/2;
		table=find("theTable");
		getItem(getWidget(table, "header"), ind);
		final int selector=getType(ind);
		final int sign=0==selected % 2 ? 1 : -1;
		final int selector1=ind1 == -1 ? 0 : getType(ind1);
		final int sign1=0==selected1 % 2 ? 1 : -1;

		Object rows[]=getItems(table);
		// Arrays.sort on objects is a stable merge sort, so rows equal on both keys keep their
		// current order.
		Arrays.sort(rows, new Comparator() {
			private int compare(Object o1, Object o2,int index,int s,int sel) {
				String s1=getString(getItem(o1, index),"text");
				String s2=getString(getItem(o2, index),"text");
				switch(sel){
					case 1:
					case 3: return s*parseDate(s1).compareTo(parseDate(s2));
					case 2: return s*parseNumber(s1).compareTo(parseNumber(s2));
					default: return s*s1.compareTo(s2);
				}
			}
			public int compare(Object o1, Object o2) {
				int ret=compare(o1,o2,ind,sign,selector);
				// The secondary column is compared only when the primary comparison ties.
				if(ret==0 && ind1 != -1)ret=compare(o1,o2,ind1,sign1,selector1);
				return ret;
			}
			public boolean equals(Object obj) {return false;}
		});
		// Each row is removed and re-added at its sorted index, so the widget order matches the
		// array.
		for(int i=0;i<rows.length;i++){
			remove(rows[i]);
			add(table, rows[i], i);
		}
	}
	
    public void startElement(String name, Hashtable attributelist) {
	Object col,ch;
	switch(parseFlag){
		case 1:
			// Each column element adds a header column whose type property drives getType, with
			// width by type: string 200, date or datetime 120, number 60.
			if("column".equals(name)){
				col=create("column");
				setString(col, "text", (String)attributelist.get("name"));
				add(getWidget(table, "header"), col);
				putProperty(col, "type", (String)attributelist.get("type"));
				switch(getType(col)){
					case 0:setInteger(col,"width",200);break;
					case 1:
					case 3:setInteger(col,"width",120);break;
					case 2:setInteger(col,"width",60);break;
				}
				// The key property chooses which columns delete and modify use in their WHERE
				// clauses.
				if("true".equals(attributelist.get("key")))putProperty(col, "key", Boolean.TRUE);
				// Four choices per column keep both sort lists in step with the index/2 arithmetic
				// in sortRows.
				ch=create("choice");
				setString(ch, "text", (String)attributelist.get("name") + " asc");
				add(find("column2sort"), ch);
				ch=create("choice");
				setString(ch, "text", (String)attributelist.get("name") + " desc");
				add(find("column2sort"), ch);
				ch=create("choice");
				setString(ch, "text", (String)attributelist.get("name") + " asc");
				add(find("secondary column2sort"), ch);
				ch=create("choice");
				setString(ch, "text", (String)attributelist.get("name") + " desc");
				add(find("secondary column2sort"), ch);
			}else if("row".equals(name)){
				theRow = create("row");
				add(table, theRow);
			}else if("cell".equals(name)){
				cell = create("cell");
				add(theRow, cell);
				// A fresh buffer starts collecting this cell's character data.
				buf=new StringBuffer();
			}
			break;
		default: super.startElement(name, attributelist);break;
	}
    }

    public void endElement() {
    	// buf is non-null only between a cell's start and the next end event, so only that end
    	// writes text; &amp; is turned back into &.
    	if(buf!=null && parseFlag==1){
    		setString(cell,"text",buf.toString().replaceAll("&amp;", "&"));
    		buf=null;
    	}
    }

    public void characters(String text) {
    	// Text may arrive in several pieces, so each piece is appended.
    	if(buf!=null)buf.append(text);
     }
    
	public void open(){
		initializeContextFromApplet();
		String dbTable=getString(find("table"),"text");
		if(dbTable==null || dbTable.length()==0)return;
		try{
			// Whitespace in the table name is replaced with %20 to form a valid query.
			URL url=new URL((context+"cryoDB.jsp?get_table=" + dbTable).replaceAll("\\s","%20"));
			parseFlag=1;
			// Rows, header and both sort lists are cleared before parsing so columns do not pile
			// up across loads; the table field is refreshed for startElement.
			removeAll(table=find("theTable"));
			removeAll(getWidget(table, "header"));
			removeAll(find("column2sort"));
			removeAll(find("secondary column2sort"));
			InputStream is=url.openStream();
			parseXML(is);
			try{is.close();}catch (Exception eee) {}
			parseFlag=0;
		}catch (Exception exc) {exc.printStackTrace();return;}
		// Column filtering is applied only after a load that raised no exception.
		applyColumnsFilter();
	}
	
	public void save(){
		if(!loggedIn){messageBox("please login first!");return;}
		// Each statement the server accepts is removed; rejected or failed ones stay queued for
		// the next save.
		Iterator<String> iter=modifications.iterator();
		while(iter.hasNext()){
			try{
				String sql=URLEncoder.encode(iter.next(), "UTF-8");
				URL url=new URL(context+"cryoDB.jsp?save_sql="+sql);
				Object reply=parseDOM(url.openStream());
				if("error".equals(getClass(reply)))messageBox(getDOMText(reply));
				else iter.remove();
			}catch (Exception exc) {exc.printStackTrace();}
		}
	}
	
	/**
	 * Builds a four-column grid where each table column becomes a label and a combobox, so two
	 * table columns fill one grid row. Each combobox offers the distinct values now in that column
	 * and starts at the given row's text, or empty when row is null for an insert.
	 */
	public Object createEditDialog(Object row){
		Object dialog = create("dialog");
		setInteger(dialog, "gap", 4);
		setInteger(dialog, "left", 4);
		setInteger(dialog, "right", 4);
		setInteger(dialog, "top", 4);
		setInteger(dialog, "bottom", 4);
		setInteger(dialog, "columns", 4);
		setInteger(dialog, "weightx", 1);
		setInteger(dialog, "weighty", 1);
        setBoolean(dialog, "modal", true);
        for(int i=0;i<getCount(getWidget(table, "header"));i++){
        	Object label=create("label");
        	setString(label, "name", "lab "+i);
        	setString(label, "text", getString(getItem(getWidget(table, "header"), i), "text"));
        	add(dialog,label);
        	Object combo=create("combobox");
        	setString(combo, "name", "combo_"+Integer.toString(i));
        	// A HashSet drops duplicate values, and the choices come out in no fixed order.
        	Set<String> vals=new HashSet<String>();
        	for(int j=0;j<getCount(table);j++)vals.add(getString(getItem(getItem(table, j), i), "text"));
        	Iterator<String> iter=vals.iterator();
        	while(iter.hasNext()){
        		Object choice=create("choice");
        		setString(choice,"text",iter.next());
        		add(combo, choice);
        		iter.remove();
        	}
    		add(dialog, combo);
    		if(row!=null)setString(combo, "text", getString(getItem(row, i), "text"));
        }
        // Blank labels pad the grid to a full row; three columns fill 6 cells, so two labels bring
        // it to 8 and both buttons start a fresh row.
        for(int i=getCount(getWidget(table, "header"))*2;i%4!=0;i++){
        	Object label=create("label");
        	add(dialog,label);
        }
        Object butt=create("button");
        setInteger(butt, "colspan", 2);
        if(row==null){
        	setString(butt,"text","insert record");
        	// The button passes itself, so the handler can reach the dialog through getParent.
        	setMethod(butt, "action", "insert(this)", butt, this);
        }else{
        	setString(butt,"text","modify record");
        	setMethod(butt, "action", "modify(this)", butt, this);
        }
        add(dialog, butt);
    	butt=create("button");
        setInteger(butt, "colspan", 2);
    	setString(butt, "text", "discard changes");
    	setMethod(butt, "action", "closeDialog(this)", butt, this);
        add(dialog, butt);
        if(row==null)setString(dialog, "text", "Create new record");
        else setString(dialog, "text", "Edit record");
        return dialog;
	}
	
	private List<String> modifications=new LinkedList<String>();
	
	/**
	 * Removes the selected row and queues a DELETE matched on the key columns. Numbers are
	 * unquoted and other values are quoted with single quotes doubled, so a key ID of 5 and a key
	 * Name of O'Brien give "ID=5 AND Name='O''Brien'".
	 */
	public void delete(){
		Object row=getSelectedItem(find("theTable"));
		if(row != null)remove(row);
		theRow=null;
		StringBuffer sb=new StringBuffer("DELETE FROM ");
		sb.append(getString(find("table"),"text")).append(" WHERE ");
		int sel;
		boolean flag=false;
		for(int i=0;i<getCount(getWidget(table, "header"));i++){
			sel=getType(i);
			if(getProperty(getItem(getWidget(table, "header"), i), "key")!=null){
				if(flag)sb.append(" AND ");
				sb.append(getString(getItem(getWidget(table, "header"), i), "text")).append('=');
				if(sel!=2)sb.append('\'');
				sb.append(getString(getItem(row, i), "text").replace("'", "''"));
				if(sel!=2)sb.append('\'');
				flag=true;
			}
		}
		// With no key column, every column is matched, and date types use like instead of =.
		if(!flag)for(int i=0;i<getCount(getWidget(table, "header"));i++){
			sel=getType(i);
			if(i!=0)sb.append(" AND ");
			sb.append(getString(getItem(getWidget(table, "header"), i), "text"));
			if(sel!=1 && sel!=3)sb.append('=');
			else sb.append(" like ");
			if(sel!=2)sb.append('\'');
			sb.append(getString(getItem(row, i), "text").replace("'", "''"));
			if(sel!=2)sb.append('\'');
		}
		modifications.add(sb.toString());
		System.out.println(sb.toString());
	}
	
	public void edit(){add(createEditDialog(getSelectedItem(table)));}
	
	public void insert(){
		add(createEditDialog(null));
	}
	
	/**
	 * Values are listed by header position with no column list, so the header order must match the
	 * server table's column order; the new row is shown at the end before any save.
	 */
	public void insert(Object butt){
		Object dialog=getParent(butt);
		remove(dialog);
		Object row=create("row");
		StringBuffer sb=new StringBuffer("INSERT INTO ");
		table=find("theTable");
		sb.append(getString(find("table"),"text")).append(" VALUES(");
		for(int i=0;i<getCount(getWidget(table, "header"));i++){
			String text=getString(find(dialog,"combo_"+Integer.toString(i)), "text");
			Object cell=create("cell");
			setString(cell, "text", text);
			add(row, cell);
			int sel=getType(i);
			if(i!=0)sb.append(',');
			if(sel!=2)sb.append('\'');
			sb.append(text.replace("'", "''"));
			if(sel!=2)sb.append('\'');
		}
		sb.append(')');
		modifications.add(sb.toString());
		add(table, row);				
	}
	
	/**
	 * SET lists only the columns whose text changed. WHERE matches the row's original values on
	 * non-date key columns, or on every column when there is none, and it is built before each
	 * cell gets its new text.
	 */
	public void modify(Object butt){
		Object dialog=getParent(butt);
		remove(dialog);
		Object row=getSelectedItem(table=find("theTable"));
		StringBuffer sb=new StringBuffer("UPDATE ");
		StringBuffer where=new StringBuffer(" WHERE ");
		sb.append(getString(find("table"),"text")).append(" SET ");
		boolean setFlag=false;
		boolean whereFlag=false;
		boolean hasKey=false;
		// Date-typed key columns do not count, since their values would be matched with like.
		for(int i=0;i<getCount(getWidget(table, "header"));i++)
			if(getProperty(getItem(getWidget(table, "header"), i), "key")!=null && getType(i)!=1 && getType(i)!=3)hasKey=true;
		for(int i=0;i<getCount(getWidget(table, "header"));i++){
			String text=getString(find(dialog,"combo_"+Integer.toString(i)), "text");
			int sel=getType(i);
			if(!text.equals(getString(getItem(row, i), "text"))){
				if(setFlag)sb.append(',');
				else setFlag=true;
				sb.append(getString(getItem(getWidget(table, "header"), i), "text")).append('=');
				if(sel!=2)sb.append('\'');
				sb.append(text.replace("'", "''"));
				if(sel!=2)sb.append('\'');
			}
			if(!hasKey || getProperty(getItem(getWidget(table, "header"), i), "key")!=null && sel!=1 && sel!=3){
				if(whereFlag)where.append(" AND ");
				else whereFlag=true;
				where.append(getString(getItem(getWidget(table, "header"), i), "text"));
				if(sel!=1 && sel!=3)where.append('=');
				else where.append(" like ");
				if(sel!=2)where.append('\'');
				where.append(getString(getItem(row, i), "text").replace("'", "''"));
				if(sel!=2)where.append('\'');
			}
			Object cell=getItem(row, i);
			setString(cell, "text", text);
		}
		// No statement is queued when nothing changed.
		if(setFlag){
			modifications.add(sb.toString() + where.toString());
			System.out.println(sb.toString() + where.toString());
		}
	}
	
	public CryoDBViewer() {
		try{add(parse("CryoDBViewer.xml"));
		    }catch (Exception exc) {exc.printStackTrace();}
	  	controls=new String[]{"save"};
	  	aboutDialogName="aboutDialog.xml";
		context = "http://cryo-db.example:8080/cryoMaintenance/";
	}
	
	public static void main(String[] args){
		new FrameLauncher("Cryogenic Maintenance database viewer/editor", new CryoDBViewer(),800,600);
	}

	private Map<String,boolean[]> table2columns=new HashMap<String,boolean[]>();
	
	/**
	 * The table name is the last word of the menu item text, so "Columns of T1" gives T1.
	 */
	public void setColumns(Object mitem){
		initializeContextFromApplet();
		String tableName = getString(mitem, "text");
		tableName=tableName.substring(tableName.lastIndexOf(' ')).trim();
		Object dom=null;
		try{
			URL url=new URL((context+"cryoDB.jsp?get_table_columns="+tableName).replaceAll("\\s","%20"));
			InputStream is=url.openStream();
			dom=parseDOM(is);
			try{is.close();}catch (Exception eee) {}
		}catch (Exception exc) {exc.printStackTrace();return;}
		// On first use every column starts visible, one flag per column element in the reply.
		if(!table2columns.containsKey(tableName)){
			boolean flags[]=new boolean[getDOMCount(dom,"column")];
			Arrays.fill(flags, true);
			table2columns.put(tableName, flags);
		}
		boolean[] flags=table2columns.get(tableName);
		Object colDialog;
		try{colDialog=parse("columnsDialog.xml");}catch (Exception exc) {exc.printStackTrace();return;}
		// Item 1 holds the table name for columnsOK, and checkbox i goes to index i+2.
		setString(getItem(colDialog,1), "text", tableName);
		for(int i=0;i<flags.length;i++){
			Object check=create("checkbox");
			setString(check, "text", getDOMAttribute(getDOMNode(dom, "column", i), "name"));
			setBoolean(check, "selected", flags[i]);
			setInteger(check, "colspan", 2);
			add(colDialog, check, i+2);
		}
		add(colDialog);
	}
	
	public void columnsOK(Object butt){
		Object dialog=getParent(butt);
		remove(dialog);
		String tableName=getString(getItem(dialog,1),"text");
		boolean[] flags=table2columns.get(tableName);
		// Reads checkbox i back from index i+2, matching where setColumns inserted it.
		for(int i=0;i<flags.length;i++){
			flags[i]=getBoolean(getItem(dialog, i+2),"selected");
		}
		// When logged in, all tables' flags are written in the format readConfig parses, such as
		// "T1-1,0,1|T2-1|", with spaces in the sent text encoded as %20.
		if(loggedIn){
			StringBuffer sb=new StringBuffer("UPDATE user_credentials SET flags='");
			Iterator<String> iter=table2columns.keySet().iterator();
			while(iter.hasNext()){
				String tn=iter.next();
				sb.append(tn).append('-');
				flags=table2columns.get(tn);
				for(int i=0;i<flags.length;i++){
					if(i==0)sb.append(flags[i] ? '1':'0');
					else sb.append(flags[i] ? ",1":",0");
				}
				sb.append('|');
			}
			sb.append("' WHERE username='").append(loginName).append("' AND psw='").append(psw).append('\'');
			try{
				URL url=new URL(context+"cryoDB.jsp");
				HttpURLConnection conn=(HttpURLConnection)url.openConnection();
				conn.setDoOutput(true); // POST: the password goes in the body, not in the URL
				conn.getOutputStream().write(("save_sql="+sb.toString().replaceAll(" ", "%20")).getBytes("UTF-8"));
				Object reply=parseDOM(conn.getInputStream());
				if("error".equals(getClass(reply)))messageBox(getDOMText(reply));
			}catch (Exception exc) {exc.printStackTrace();}
		}
		applyColumnsFilter();
	}
	
	/**
	 * A hidden column gets width 0; a nonzero width is first saved as def_width so it can be
	 * restored. A 200-wide column that is hidden stores 200, and when shown again its width of 0
	 * makes it read 200 back.
	 */
	public void applyColumnsFilter(){
		String tn=getString(find("table"),"text").trim();
		if(tn.length() == 0 || !table2columns.containsKey(tn))return;
		boolean[] flags=table2columns.get(tn);
		Object table=find("theTable");
		Object col;
		int def;
		for(int i=0;i<flags.length;i++){
			col=getItem(getWidget(table, "header"), i);
			def=getInteger(col,"width");
			if(def != 0)putProperty(col, "def_width", new Integer(def));
			else def=(Integer)getProperty(col, "def_width");
			setInteger(col,"width",flags[i] ? def : 0);
		}
	}
}
