/*
 * Shows device readings in a Thinlet table and works on that table: expanding and collapsing child
 * rows, swapping rows with columns, reformatting headers and numbers, hiding columns, copying or
 * saving delimited text, plotting, and regrouping columns per case. Nearly every method reads the
 * table through theTable, which changePresentation swaps between the normal and per-case tables,
 * so the other operations act on whichever is shown. Rows and columns carry properties such as
 * "array" (child rows), "array_element", "primary" and "props" (header parts), and cells carry a
 * numeric "value", which transpose and the per-case view copy along. Dialogs set dialogShowing,
 * which makes the left-click handler ignore clicks; the closing paths clear it after a short delay
 * through _IAmInDown. A left click on a data cell opens a message describing the cell's value or
 * its error.
 */
package gov.velvetro.controls.applications.thinlet.SDAViewer;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import thinlet.FrameLauncher;

public class SDADataPanel extends CommonThinlet{
	private static final long serialVersionUID = 1L;
	private String errServlet = "http://lab.example/err/ErrServlet";
	private SDAViewer parent = null;
	private Object main = null;
	/******************************************************************************************/
	public SDADataPanel( Object panel, SDAViewer p){
		super();
		parent = p;
		main = panel;
		add( panel);
		// flags is set by a field initializer, which runs after super() and before this body, so
		// the header text can already be built from it; the method finds the table by name itself
		// because theTable is assigned only on the next line.
		reformatColumnHeaders();
		theTable = find("theTable");
		
	}
	public  boolean destroy(){
		 // The superclass result is ignored, and false is returned every time.
		 super.destroy();
		return false;
	}
	/******************************************************************************************/
	public  void expandSelected(){
		// Only selected rows that carry an "array" property gain children; other rows are skipped
		// by expand.
		expand( getSelectedItems( theTable));	
	}
	/******************************************************************************************/
	public  void collapseSelected(){
		collapse( getSelectedItems( theTable));
	}
	/******************************************************************************************/
	public  void expandAll(){
		// While the table is transposed, child entries are columns rather than rows, so expansion
		// goes through a round-trip transpose instead.
		if ( getBoolean(find("transpose"), "selected") == false){
			expand( getItems( theTable));
		}else{
			expandAllColumns();
		}
	}
	/******************************************************************************************/
	public  void collapseAll(){
		if ( getBoolean(find("transpose"), "selected") == false){
			collapse( getItems( theTable));
		}else{
			collapseAllColumns();
		}
	}
	/******************************************************************************************/
	public  void expandAllColumns(){
		// Transposes back to the row layout, inserts every child row there, then transposes again
		// so each child becomes an extra column.
		transpose(null);
		expand( getItems( theTable));
		transpose(null);
	}
	/******************************************************************************************/
	public  void collapseAllColumns(){
		// Collapses by rebuilding alone: columns tagged "array_element" become no row in the first
		// transpose and their cells are dropped, so the second transpose restores the layout
		// without the child columns.
		transpose(null);
		transpose(null);
	}
	/******************************************************************************************/
	private  void collapse( Object rows[]){
		// Removes each child row that is still attached (non-null parent), so collapsing an
		// already collapsed row does nothing; rows without "array" are left alone.
		for ( int i = 0; i < rows.length; i++){
			Object row = rows[i];
			if ( getProperty( row, "array") != null){		
				List l = (List)getProperty( row, "array");
				if (l != null && l.size() > 0)
					for ( Iterator iter = l.iterator(); iter.hasNext();){
						Object r = iter.next();
						if ( getParent( r) != null)
							remove( r);
					}
			}
		}
	}
	/******************************************************************************************/
	private  void expand( Object rows[]){
		// Each child row is inserted directly below its parent row in list order. Example: parent
		// at index 3 with children a and b puts a at 4 and b at 5.
		Object table = theTable;
		for ( int i = 0; i < rows.length; i++){
			Object row = rows[i];
			if ( getProperty( row, "array") != null){
				List l = (List)getProperty( row, "array");
				// The parent is found by identity in the current items; if it is not in the table,
				// index stays -1 and its children are not added.
				int index = -1;
				Object allRows[] = getItems( table);
				for ( int j = 0; j < allRows.length; j++){
					if ( row == allRows[j]){
						index = j;
						break;
					}
				}
				if ( index != -1){
					for ( Iterator iter = l.iterator(); iter.hasNext();){
						Object r = iter.next();
						if ( getParent( r) == null)
							add( table, r, index + 1);
						// index advances even for a child that is already attached, so later
						// children still land after it and keep the list order.
						index++;
					}
				}
			}
		}
	}
	/******************************************************************************************/
	public  void transpose( Object o){
		// o is the toggle the user clicked, or null for internal calls; the menu item and the
		// toolbar button are kept in step, and "+" and "collapse selected" are disabled while
		// transposed (flag ^ true equals !flag).
		if ( o != null){
			boolean flag = getBoolean( o, "selected");
			if ( o == find("transpose"))
				setBoolean( find("transpose button"), "selected", flag);
			else
				setBoolean( find("transpose"), "selected", flag);
			setBoolean( find("+"), "enabled", flag ^ true);
			setBoolean( find("collapse selected"), "enabled", flag ^ true);
		}
		
		Object table = theTable;
		Object rows[] = getItems( table);
		Object columns[] = getItems( getWidget(table, "header"));
		// Header column 0 holds device names and does not become a row, so there is one new row
		// per remaining column and one new column per row plus the leading "Device" column.
		Object newrows[] = new Object[columns.length - 1];
		Object newcols[] = new Object[rows.length + 1];
		newcols[0] = create("column");
		setInteger( newcols[0], "width", 200);
		setString( newcols[0], "text", "Device");
		for ( int i = 0; i < rows.length; i++){
			Object col = create("column");
			// The first cell of each row (its name) becomes the new column title, and the row
			// properties move to the column so a second transpose can restore them.
			Object cell = getItem( rows[i], 0);
			newcols[i + 1] = col;
			setString( col, "text", getString( cell, "text"));
			if ("description".equalsIgnoreCase( getString( cell, "text")))
				setInteger( col, "width", 200);
			else
				setInteger( col, "width", 120);
			if ( getString( cell, "color") != null)
				setString( col, "color", getString( cell, "color"));
			if ( getProperty( rows[i], "array") != null)
				putProperty( col, "array", getProperty( rows[i], "array"));
			if ( getProperty( rows[i], "primary") != null)
				putProperty( col, "primary", getProperty( rows[i], "primary"));
			if ( getProperty( rows[i], "array_element") != null)
				putProperty( col, "array_element", getProperty( rows[i], "array_element"));
			if ( getProperty( rows[i], "props") != null)
				putProperty( col, "props", getProperty(rows[i], "props"));		
		}
		// Columns tagged "array_element" get a null slot, so they produce no row and their cells
		// are discarded in the next loop.
		for ( int i = 0; i < columns.length - 1; i++){
			Object row = create("row");
			Object col = columns[i + 1];
			newrows[i] = null;
			if ( getProperty( col, "array") != null)
				putProperty( row, "array", getProperty( col, "array"));
			if ( getProperty( col, "primary") != null)
				putProperty( row, "primary", getProperty( col, "primary"));
			if ( getProperty( col, "array_element") != null)
				putProperty( row, "array_element", getProperty( col, "array_element"));
			else{
				if ( getProperty( col, "props") != null)
					putProperty( row, "props", getProperty(col, "props"));
				newrows[i] = row;	
				Object cell = create("cell");
				setString( cell, "text", getString( col, "text"));
				if ( getString( col, "color") != null)
					setString( cell, "color", getString( col, "color"));
				add( row, cell);
			}
		}
		// Cells are taken from index 1 again and again because each removal shifts the next cell
		// down; the cell from old column j+1 goes to newrows[j]. Example: cells name,a,b put a
		// into newrows[0] and b into newrows[1].
		for ( int i = 0; i < rows.length; i++){
			int j = 0;
			while (getCount( rows[i]) > 1){
				Object cell = getItem( rows[i], 1);
				remove( cell);
				if ( newrows[j] != null)
					add( newrows[j], cell);
				j++;
			}
			remove( rows[i]);
		}
		// The header is replaced and the new rows are appended only after every old row has been
		// emptied and removed.
		removeAll( getWidget(table, "header"));
		for ( int i = 0; i < newcols.length; i++)
			add( getWidget(table, "header"), newcols[i]);
		for ( int i = 0; i < newrows.length; i++)
			if ( newrows[i] != null)
				add( table, newrows[i]);
		
	}
//	--------------------------------------------------------------------------------------------
	public  void changeState( Object o){
		// The checkbox name must end with " check"; stripping that suffix gives the name of the
		// matching label in the same dialog (for example "X check" gives "X"), whose enabled state
		// then follows the checkbox. A shorter name makes substring throw.
		Object dialog = getParent( o);
		String name = getString( o, "name");
		name = name.substring( 0, name.length() - " check".length());
		Object label = find( dialog, name);
		setBoolean( label, "enabled", getBoolean( o, "selected"));
	}
	//********************************************************************************************
	private boolean[] flags = new boolean[]{
		true,
		true,
		false,
		true,
		false,
   	false,
   	false
	};
	/**
	 * The dialog's first flags.length items must be the labels in the same order as the "props"
	 * parts, because their enabled states become the seven flags.
	 */
	public  void reformatColumns( Object o){
		Object dialog = getParent( o);
		remove( dialog);
		for ( int i = 0; i < flags.length; i++)
			flags[i] = getBoolean( getItem( dialog, i), "enabled"); 
		
		
		reformatColumnHeaders();
		
		_IAmInDown();
	}
	/**
	 * Skips the first two columns and the last one; each column that has "props" gets its text
	 * from the parts whose flag is true, each followed by ':'. Example: with flags
	 * true,true,false,true,false,false,false and props A..G the text is "A:B:D:". props needs at
	 * least seven entries.
	 */
	private void reformatColumnHeaders(){
		Object table = find("theTable");
		for ( int i = 2; i < getCount( getWidget( table, "header")) - 1; i++){
			Object col = getItem( getWidget( table, "header"), i);
			String[] props = (String[])getProperty( col, "props");
			if ( props != null){
				StringBuffer sb = new StringBuffer();
				for ( int j = 0; j < flags.length; j++){
					if ( flags[j] == true)
						sb.append( props[j]).append(':');
				} 
				setString( col, "text", sb.toString());
			}
		}
	}
	/******************************************************************************************/
	public static void pln( Object o){
		System.out.println( o);
	}
	//********************************************************************************************
	private Object chDialog = null;
	public  void columnHeaderFormat() {
		// Set before parsing, so clicks on the table are ignored while the dialog is open.
		dialogShowing = true;
		// The dialog is parsed once and cached, then added again on each call; a parse failure
		// shows a message and leaves it null, so the next call retries.
		if ( chDialog == null)
			try{
				chDialog = parse( "HeaderFormatDialog.xml");
			}catch ( Exception exc) { messageBox( "Cannot open HeaderFormatDialog.xml!"); return;}
		add( chDialog);
	}
	//********************************************************************************************
	public  void copy2CB() {
		Clipboard cb =  Toolkit.getDefaultToolkit().getSystemClipboard();
		// false makes getCVSAll include every row and the header line.
		StringSelection ss = new StringSelection(getCVSAll(false));
		cb.setContents(ss, ss);
	}
	//********************************************************************************************
	public  void copySelection2CB() {
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		// true limits the text to selected rows, with the header line only when "copy headers" is
		// checked.
		StringSelection ss = new StringSelection(getCVSAll(true));
		cb.setContents(ss, ss);
	}
	//********************************************************************************************
	private char[] dividers = new char[]{'\t',','};
	/**
	 * Builds delimited text from the current table; rows are joined with '\n' and the last row has
	 * no trailing newline. A null cell text becomes a single space so columns stay aligned.
	 * Example: header Device,X and one row A,1.0 with comma gives "Device,X\nA,1.0".
	 */
	private String getCVSAll( boolean selected){
		Object table = theTable;
		Object cols[] = getItems( getWidget(table, "header"));
		char divider = dividers[getInteger( find("divider"), "selected")];
		StringBuffer sb = new StringBuffer();
		if ( selected == false || getBoolean( find("copy headers"), "selected") == true){
			sb.append( getString( cols[ 0], "text"));
			for ( int i = 1; i < cols.length; i++)
				sb.append( divider).append( getString( cols[ i], "text"));
			sb.append('\n');
		}
				
		boolean notFirst = false;
		for ( int i = 0; i < getCount( table); i++){
			if ( selected == false || getBoolean( getItem( table, i), "selected") == true){
				Object cells[] = getItems( getItem( table, i));
				String text =  getString( cells[ 0], "text");
				if ( text == null)
					text = " ";
				if ( notFirst)
					sb.append('\n');
				else
					notFirst = true;
				sb.append( text);
				for ( int j = 1; j < cells.length; j++){
					text = getString( cells[ j], "text");
					if ( text == null)
						text = " ";
					sb.append( divider).append( text);
				}
			}
		}
		return sb.toString();
	}
	//********************************************************************************************
	private Object dataFormatDialog = null;
	public  void showDataFormat() {
		dialogShowing = true;
		// Same caching as the header dialog: parsed on the first call only, re-added afterwards.
		if ( dataFormatDialog == null)
			try{
				dataFormatDialog = parse( "DataFormat.xml");
			}catch ( Exception exc) { messageBox( "Cannot open DataFormat.xml!"); return;}
		add( dataFormatDialog);
	}
	/**
	 * Matches one word, optionally followed by whitespace and a second word, such as "Returned
	 * NaN"; NaN cells whose text matches keep that text when the number format changes.
	 */
	private Pattern meaningful = Pattern.compile("^\\w+\\s*\\w*$"); 
	//********************************************************************************************
	public  void changeDataFormat( Object button){
		Object panel = getParent( button);
		remove( panel);
		_IAmInDown();
		// The pattern comes from the dialog's "theFormat" field; DecimalFormat throws
		// IllegalArgumentException for an invalid pattern, and by then the dialog is already
		// removed.
		String newPattern = getString( find( panel, "theFormat"), "text");
		// The format is stored on the parent viewer, so values formatted there later use it too.
		parent.df = new DecimalFormat( newPattern);
		Object table = theTable;
		for ( int i = 0; i < getCount( table); i++){
			Object cells[] = getItems( getItem( table, i));
			for ( int j = 0; j < cells.length; j++)
				if ( getProperty( cells[ j], "value") != null){
					String cellContent = null;
					double d = ((Double)getProperty( cells[ j], "value")).doubleValue();
					if ( Double.isNaN( d)){
						Matcher m = meaningful.matcher( getString( cells[ j], "text"));
						if ( m.matches() == false)
							setString( cells[ j], "text", "NaN");
					}else
						setString( cells[ j], "text", parent.df.format( d));
				}
		}
	}
	//********************************************************************************************
	public  void hideShowColumns(){
		// Builds one checkbox per header column except column 0, five per grid row, checked when
		// that column's width is non-zero.
		dialogShowing = true;
		Object dialog = create("dialog");
		Object table = theTable;
		setInteger( dialog, "gap", 4);
		setInteger( dialog, "left", 4);
		setInteger( dialog, "right", 4);
		setInteger( dialog, "top", 4);
		setInteger( dialog, "bottom", 4);
		setInteger( dialog, "columns", 5);
		setString( dialog, "text", "Hide / Show Columns");
		setBoolean( dialog, "modal", true);
		
		for ( int i = 1; i < getCount( getWidget(table, "header")); i++){
			Object check = create("checkbox");
			setString( check, "text", getString( getItem( getWidget(table, "header"), i), "text"));
			setBoolean( check, "selected", getInteger( getItem( getWidget(table, "header"), i), "width") != 0);
			// The header index is stored on the checkbox so hideShowColumn knows which column to
			// resize.
			putProperty( check, "theColumn", new Integer( i));
			setMethod( check, "action", "hideShowColumn(this)", dialog, this);
			add( dialog, check);
		}
		Object butt = create("button");
		setInteger( butt, "colspan", 5);
		setMethod( butt, "action", "closeDialog(this)", dialog, this);
		setString( butt, "text", "close dialog");
		add( dialog, butt);
		add( dialog);
	}
	//********************************************************************************************
	public  void hideShowColumn( Object check){
		int col = ((Integer)getProperty( check, "theColumn")).intValue();
		// Hiding sets the width to 0, and showing restores a fixed default rather than the
		// previous width: 200 for column 1, 80 for the last column, 120 for the rest.
		int defWidth = col == 1 ? 200 : col == getCount( getWidget(theTable, "header")) - 1 ?
								80 : 120;
		setInteger( getItem( getWidget(theTable, "header"), col), "width", getBoolean( check, "selected") ?
					defWidth : 0);
		repaint();
	}
	//********************************************************************************************
	private JFileChooser chooser = null;
	/**
	 * Accepts directories so the user can navigate, plus any name ending in "txt"; no dot is
	 * required, so "mytxt" also passes.
	 */
	private FileFilter txtFilter = new FileFilter(){
		public final boolean accept(File f){
			if(f.isDirectory())
				return true;
			if (f.getName().endsWith("txt"))
				return true;
			return false;
		}
		public final String getDescription(){
			return "text files";
		}
	};
	//********************************************************************************************
	private  void export2file( boolean selected){
		try{
			// The chooser is created once and reused, so it keeps the last folder between saves.
			if ( chooser == null)
				chooser = new JFileChooser();
			chooser.setFileFilter( txtFilter);
			int returnVal = chooser.showSaveDialog((Frame)getParent());
			// Cancelling or closing the chooser returns without writing or showing a message.
			if (returnVal != JFileChooser.APPROVE_OPTION)
				return;
			FileOutputStream fout = new FileOutputStream( chooser.getSelectedFile());
			// getBytes uses the platform default charset.
			fout.write(getCVSAll( selected).getBytes());
			fout.close();
			messageBox("Saved successfully to "+chooser.getSelectedFile().getName());
		}catch(Exception ee){
			ee.printStackTrace();
			messageBox("Not saved! reason unknown!");
		}	
	
	}
	//********************************************************************************************
	public  void export2file() {
		export2file( false);
	}
	//********************************************************************************************
	public  void export2fileSelected() {
		export2file( true);
	}
	//********************************************************************************************
	public  void selectAll() {
		// Marks every row of the current table as selected, child rows included if attached.
		for ( int i = 0; i < getCount( theTable); i++)
			setBoolean( getItem( theTable, i), "selected", true);	
	}
	//********************************************************************************************
	private boolean isShowingDialog() { return dialogShowing; } 
	/**
	 * For these device names the click popup gives a fixed pointer instead of querying the error
	 * service.
	 */
	private static Set<String> bpmDevices = new HashSet<String>( Arrays.asList( new String[]{
			"T:WNBPSN" , "T:WNBPDF" , "T:WNPROF" , "T:WNPRO1" , "T:WNPRO2" , "T:WNPRO3" , "T:WNPRO4" , "T:WNPRO5" , "T:WNPRO6" , "T:WNPRO7" , 
			"T:WNPRO8" , "T:WNPRO9" , "T:WNPR10" , "T:WNPR11" , "T:WNPR12" , "T:WNPR13" , "T:WNPR14" , "T:WNPR15" , "T:WNPR16" , "T:WNPR17" , 
			"T:WNPR18" , "T:WNPR19" , "T:WNPR20" , "T:WNPR21" , "T:WNPR22" , "T:WNPR23" , "T:WNPR24" , "T:WNPR25" , "T:WNPR26" , "T:WNPR27" , 
			"T:WNPR28" , "T:WNPR29" , "T:WNPR30" , "T:WNPR31" , "T:WNPR32" , "T:WNPR33" , "T:WNPR34" , "T:A0BPSN" , "T:A0BPDF" , "T:A0BPPR" , 
			"T:A0BPP1" , "T:A0BPP2" , "T:A0BPP3" , "T:A0BPP4" , "T:A0BPP5" , "T:A0BPP6" , "T:A0BPP7" , "T:A0BPP8" , "T:A0BPP9" , "T:A0BP10" , 
			"T:A0BP11" , "T:A0BP12" , "T:A0BP13" , "T:A0BP14" , "T:A0BP15" , "T:A0BP16" , "T:A0BP17" , "T:A0BP18" , "T:A0BP19" , "T:A0BP20" , 
			"T:A0BP21" , "T:A0BP22" , "T:A0BP23" , "T:A0BP24" , "T:A0BP25" , "T:A0BP26" , "T:A0BP27" , "T:A0BP28" , "T:A0BP29" , "T:A0BP30" , 
			"T:A0BP31" , "T:A0BP32" , "T:A0BP33" , "T:A0BP34" , "T:B0BPSN" , "T:B0BPDF" , "T:B0BPPR" , "T:B0BPP1" , "T:B0BPP2" , "T:B0BPP3" , 
			"T:B0BPP4" , "T:B0BPP5" , "T:B0BPP6" , "T:B0BPP7" , "T:B0BPP8" , "T:B0BPP9" , "T:B0BP10" , "T:B0BP11" , "T:B0BP12" , "T:B0BP13" , 
			"T:B0BP14" , "T:B0BP15" , "T:B0BP16" , "T:B0BP17" , "T:B0BP18" , "T:B0BP19" , "T:B0BP20" , "T:B0BP21" , "T:B0BP22" , "T:B0BP23" , 
			"T:B0BP24" , "T:B0BP25" , "T:B0BP26" , "T:B0BP27" , "T:B0BP28" , "T:B0BP29" , "T:B0BP30" , "T:B0BP31" , "T:B0BP32" , "T:B0BP33" , 
			"T:B0BP34" , "T:D0BPSN" , "T:D0BPDF" , "T:D0BPPR" , "T:D0BPP1" , "T:D0BPP2" , "T:D0BPP3" , "T:D0BPP4" , "T:D0BPP5" , "T:D0BPP6" , 
			"T:D0BPP7" , "T:D0BPP8" , "T:D0BPP9" , "T:D0BP10" , "T:D0BP11" , "T:D0BP12" , "T:D0BP13" , "T:D0BP14" , "T:D0BP15" , "T:D0BP16" , 
			"T:D0BP17" , "T:D0BP18" , "T:D0BP19" , "T:D0BP20" , "T:D0BP21" , "T:D0BP22" , "T:D0BP23" , "T:D0BP24" , "T:D0BP25" , "T:D0BP26" , 
			"T:D0BP27" , "T:D0BP28" , "T:D0BP29" , "T:D0BP30" , "T:D0BP31" , "T:D0BP32" , "T:D0BP33" , "T:D0BP34" }));	
	/**
	 * Maps a left click to a table cell and shows its details; clicks outside the viewport, on the
	 * name, description or last column, or below the last row are ignored.
	 */
	private  void myProcessMouseEvent(AWTEvent e) {
		Object table = theTable;
		if (isShowingDialog()) return;
		MouseEvent me = (MouseEvent)e;
		int x = me.getX();
		int y = me.getY();
		Rectangle view = (Rectangle)get( table, ":view");
		Rectangle viewport = (Rectangle)get( table, ":port");
		Rectangle r = (Rectangle)get( find("tableHolder"), "bounds");
		// Mouse coordinates are converted from panel space into the table holder and then into the
		// viewport.
		x -= r.x;
		y -= r.y;
		if ( x >= viewport.x && x <= viewport.x + viewport.width - 2 &&
				  y >= viewport.y && y <= viewport.y + viewport.height){
			x -= viewport.x;
			y -= viewport.y;
			int columnwidth[] = new int[ getCount( getWidget(table, "header"))];
			// The last column is widened to fill whatever width the view has left, matching what
			// is drawn, so a click past the last header edge still hits it.
			int acc = (int)view.getWidth();
			for ( int i = 0; i < columnwidth.length; i++){
				columnwidth[i] = getInteger( getItem( getWidget(table, "header"), i), "width");
				if ( i == columnwidth.length - 1)
					columnwidth[i] = Math.max( columnwidth[i], acc);
				acc -= columnwidth[i];
			}
			x += view.x;
			int col = 0;
			acc = 0;
			// Adds column widths until the scrolled-off offset, then until the click; col ends one
			// past the clicked column, hence the decrement below. Example: widths 200,120,120,
			// view.x 0, x 350 stops with col 3, so column 2 is chosen.
			while (acc < view.x){
				acc += columnwidth[col];
				col++;
			}
			while (acc < x){
				acc += columnwidth[col];
				col++;
			}
			if ( --col == 0 || col == 1 || col == getCount( getWidget(table, "header")) - 1)
				return;
			y += view.y;
			r = (Rectangle)get( getItem( table, 0), "bounds");
			// Assumes every row has the height of row 0.
			int row = y / r.height;
			if ( row >= getCount( table) || row < 0)
				return;
						
			// Trimmed and upper-cased so the name can be looked up in bpmDevices.
			String deviceName = getString( getItem( getItem( table, row), 0), "text").trim().toUpperCase();
			StringBuffer sb = new StringBuffer();
			sb.append("Device:\t").append( deviceName).append('\n');
			sb.append("Column:\t").append( getString( getItem( getWidget(table, "header"), col), "text")).append('\n');
			// The cell tooltip is shown as the reading's timestamp.
			sb.append("Timestamp:\t").append( getString( getItem( getItem( table, row), col), "tooltip")).append('\n');			
			Object val = null;
			// A cell without "value" is treated as an error, and its text is the short error code
			// matched below.
			if ( (val = getProperty( getItem( getItem( table, row), col), "value")) != null)
				sb.append("Value:\t").append( val).append('\n');
			else{
				String shortErr = getString( getItem( getItem( table, row), col), "text").trim();
				sb.append("Error:\t").append( shortErr).append('\n');
				String description = "no description";
				if ("Returned NaN".equalsIgnoreCase( shortErr)){
					description = "\nNaN (not a number) was return by\nData Acquisition Engine call\n";
					sb.append( description);
				}else if ( "Computing error".equalsIgnoreCase( shortErr)){
					sb.append("\nDuring computing of expression\nFor this cell value 'null'\nwas returned\nCheck your expression, please.\n");
				}else if ( "Computing error (NaN)".equalsIgnoreCase( shortErr)){
					sb.append("\nDuring computing of expression\nFor this cell value 'NaN' - Not a Number\nwas returned\nCheck your expression\nor reading values of devices\nused in this expression.\n");
				}else if ( "Error in expression parsing".equalsIgnoreCase( shortErr)){
					sb.append("\nDuring parsing of expression\nFor this cell error in expression\nsyntax was found.\nCheck your expression, please.\n");
				}else if ( bpmDevices.contains( deviceName)){
					sb.append("\nThese values you can view using BPMViewer.\nLook into appix - http://lab.example/appix - to start it.");
				}else{
					// Unknown errors are looked up by sending the short text to the error service
					// and reading the first "text", "numText" and "verboseText" elements of the
					// XML reply; this runs inside the click handler, so the message appears only
					// after the request returns or fails.
					StringBuffer u = new StringBuffer( errServlet);
					u.append("?short=").append( URLEncoder.encode( shortErr.trim())).append("&xml=true");
					
					try{
						Object dom = parseDOM( new URL( u.toString()).openStream());
						sb.append('\n').append( getDOMText( getDOMNode( dom, "text", 0))).append(" (").
								append(getDOMText( getDOMNode( dom, "numText", 0))).append("):\n");
						sb.append( getDOMText( getDOMNode( dom, "verboseText", 0))).append('\n');
					}catch (Exception exc){
						// Any network or parse failure is reported inside the message rather than
						// raised.
						sb.append("fail to get description\n");
					}
				}
			}
			messageBox( sb.toString());
		}
	}
	/**
	 * volatile because the delay thread in _IAmInDown writes it while the event thread reads it.
	 */
	private volatile boolean dialogShowing = false;
	public  void messageBox(String s) {
		// Marking a dialog as shown stops the click handler from opening a second message while
		// this one is up.
		dialogShowing = true;
		super.messageBox(s);
	}
	public  void closeDialog(Object butt) {
		super.closeDialog(butt);
		// The flag is cleared only after the delay in _IAmInDown.
		_IAmInDown();
	}
	/**
	 * Only left-button clicks are inspected, and every event, those included, still goes to the
	 * superclass so normal Thinlet handling happens.
	 */
	protected  void processEvent( AWTEvent e){
		if ( e instanceof MouseEvent &&
				((MouseEvent)e).getID() == MouseEvent.MOUSE_CLICKED &&
				((MouseEvent)e).getButton() == MouseEvent.BUTTON1)
			myProcessMouseEvent( e);
		super.processEvent( e);
	}
	/**
	 * Clears dialogShowing about 100 ms later on a new thread, so a click delivered during that
	 * time, such as the one on the closing button, is not taken as a table click.
	 */
	protected void _IAmInDown(){
		new Thread(){
			public void run(){
				try{
					Thread.sleep(100);
				}catch (Exception exc){}
				dialogShowing = false;
			}
		}.start();
	}
	//********************************************************************************************
	//*         "Column Plot" implementation                                                     *
	//********************************************************************************************
	public  void columnPlot(){
		// One checkbox per data column (skipping the first two and the last column), checked when
		// the column is visible; checkbox i stands for header column i+2, which columnPlot(Object)
		// relies on.
		dialogShowing = true;
		Object dialog = create("dialog");
		Object table = theTable;
		setInteger( dialog, "gap", 4);
		setInteger( dialog, "left", 4);
		setInteger( dialog, "right", 4);
		setInteger( dialog, "top", 4);
		setInteger( dialog, "bottom", 4);
		setInteger( dialog, "columns", 4);
		setString( dialog, "text", "Select Columns to Plot");
		setBoolean( dialog, "scrollable", true);
		setBoolean( dialog, "modal", true);
		
		for ( int i = 2; i < getCount( getWidget(table, "header")) - 1; i++){
			Object check = create("checkbox");
			setString( check, "text", getString( getItem( getWidget(table, "header"), i), "text"));
			setBoolean( check, "selected", getInteger( getItem( getWidget(table, "header"), i), "width") != 0);
			putProperty( check, "theColumn", new Integer( i));
			add( dialog, check);
		}
		// The separator and buttons come after the checkboxes, so the checkboxes stay the dialog's
		// first items for selectAllPlot and deselectAllPlot.
		Object sep = create("separator");
		setInteger( sep, "colspan", 4);
		add( dialog, sep);
		Object butt = create("button");
		setInteger( butt, "colspan", 1);
		setMethod( butt, "action", "selectAllPlot(this)", dialog, this);
		setString( butt, "text", "select all");
		add( dialog, butt);
		butt = create("button");
		setInteger( butt, "colspan", 1);
		setMethod( butt, "action", "deselectAllPlot(this)", dialog, this);
		setString( butt, "text", "deselect all");
		add( dialog, butt);
		butt = create("button");
		setInteger( butt, "colspan", 1);
		setMethod( butt, "action", "columnPlot(this)", dialog, this);
		setString( butt, "text", "Plot");
		add( dialog, butt);
		butt = create("button");
		setInteger( butt, "colspan", 1);
		setMethod( butt, "action", "closeDialog(this)", dialog, this);
		setString( butt, "text", "Cancel");
		add( dialog, butt);
		
		add( dialog);
	}
	//********************************************************************************************
	public  void columnPlot( Object butt){
		// Plots each checked column as a trace over the selected rows, or all rows when
		// getSelectedItems returns null; x labels are the row names.
		Object par = getParent( butt);
		remove( par);
		_IAmInDown();
		Object table;
		boolean col[] = new boolean[ getCount( getWidget( table = theTable, "header"))];
		Arrays.fill( col, false);
		int count = 0;
		// Dialog item i-2 is read for header column i, following the order in which columnPlot()
		// added the checkboxes.
		for ( int  i = 2; i < col.length - 1; i++){
			col[i] = getBoolean( getItem( par, i - 2), "selected");
			if ( col[i])
				count++;
		}
		// With no column checked the dialog simply closes.
		if ( count == 0)
			return;
		Object rows[] = getSelectedItems( table);
		if ( rows == null)
			rows = getItems( table);
		String xLabels[] = new String[ rows.length];
		String traceNames[] = new String[ count];
		float y[][] = new float[ traceNames.length][xLabels.length];
		for ( int  i = 0; i < xLabels.length; i++)
			xLabels[i] = getString( getItem( rows[i], 0), "text");
		// index moves forward to the next checked column for each trace, so traces follow header
		// order.
		int index = -1;
		for ( int i = 0; i < count; i++){
			do{ 
				index++;
			}while ( col[index] == false && index < col.length);
			if ( index == col.length)
				break;
			traceNames[i] = getString( getItem( getWidget( table, "header"), index), "text");
			for ( int j = 0; j < rows.length; j++){
				try{
					// Text that is not a float, such as an error message, is plotted as 0.
					y[i][j] = Float.parseFloat( getString( getItem( rows[j], index), "text"));
				}catch ( Exception exxx){ y[i][j] = 0f; }
			}
		}
		// The graph window is created once; later calls hide it, load new data through init and
		// show it again, and closing it only hides it.
		if ( gf == null){
			gf = new GraphFrame( xLabels, traceNames, y);
			dfl = new FrameLauncher( "Graphical Frame", gf, 400, 350){
				private static final long serialVersionUID = 1L;

				public void windowClosing( WindowEvent e){
					setVisible( false);
				}
			};
		}else{
			dfl.setVisible( false);
			gf.init( xLabels, traceNames, y);
		}
		dfl.setVisible( true);
	}
	//********************************************************************************************
	private GraphFrame gf = null;
	private FrameLauncher dfl = null;
	/**
	 * Each selected row becomes a trace, capped at eight; x labels are the header texts of columns
	 * 2 to count-2, leaving out name, description and the last column. Example: ten selected rows
	 * give eight traces.
	 */
	public  void build2D() {
		Object rows[] = getSelectedItems( theTable);
		if ( rows.length == 0){
			messageBox("select some rows first");
			return;
		}
		String traceNames[] = new String[Math.min( 8, rows.length)];
		// The label count comes from the first selected row's cell count minus three.
		String xLabels[] = new String[ getCount( rows[0]) - 3];
		float y[][] = new float[ traceNames.length][xLabels.length];
		for ( int  j = 0; j < xLabels.length; j++){
			xLabels[j] = getString( getItem( getWidget(theTable, "header"), j + 2), "text");
		}
		for ( int i = 0; i < rows.length && i < 8; i++){
			traceNames[i] = getString( getItem( rows[i], 0), "text");
			for ( int j = 0; j < xLabels.length; j++){
				try{
					y[i][j] = Float.parseFloat( getString( getItem( rows[i], j + 2), "text"));
				}catch ( Exception exxx){ y[i][j] = 0f; }
			}
		}
		if ( gf == null){
			gf = new GraphFrame( xLabels, traceNames, y);
			dfl = new FrameLauncher( "Graphical Frame", gf, 400, 350){
				private static final long serialVersionUID = 1L;

				public void windowClosing( WindowEvent e){
					setVisible( false);
				}
			};
		}else{
			dfl.setVisible( false);
			gf.init( xLabels, traceNames, y);
		}
		dfl.setVisible( true);		
	}
	public  void selectAllPlot( Object butt) {
		Object par = getParent( butt);
		Object table = theTable;
		// Touches the first header count minus three dialog items, the number of checkboxes
		// columnPlot() created.
		for ( int  i = 0; i < getCount( getWidget( table, "header")) - 3; i++)
			setBoolean( getItem( par, i), "selected", true);
	}
	//********************************************************************************************
	public  void deselectAllPlot( Object butt) {
		Object par = getParent( butt);
		Object table = theTable;
		for ( int  i = 0; i < getCount( getWidget( table, "header")) - 3; i++)
			setBoolean( getItem( par, i), "selected", false);		
	}
	//********************************************************************************************
	//*         Per-case presentation                                                            *
	//********************************************************************************************
	private Object daveCapistaTable = null;
	/**
	 * Holds the normal table while the per-case table is shown, so it can be put back.
	 */
	private Object normalTable = null;
	/**
	 * The table on screen; every other method works through this field, so swapping it redirects
	 * them all.
	 */
	private Object theTable = null;	
	/**
	 * Shows or hides a per-case layout: one row per device and case, with columns for the sorted
	 * distinct integers in props[3]. The per-case table is built on the first activation and
	 * reused afterwards.
	 */
	public  void changePresentation(){
		Object table = theTable;
		if ( getBoolean( find("Case presentation"), "selected")){
			if ( daveCapistaTable == null){
				// Child rows are collapsed first so only top-level rows are copied; their children
				// are rebuilt per case from "array".
				collapseAll();
				List<String[]> cases = new ArrayList<String[]>();
				String[] curCase = null;
				Set<Integer> sets = new TreeSet<Integer>();
				for ( int i = 2; i < getCount( getWidget( table, "header")) - 1; i++){
					String[] newCase = (String[])getProperty( getItem( getWidget(table, "header"), i), "props");
					if ( newCase != null){
						// A case is keyed by props[2] and props[7] and labelled by props[1];
						// props[3] must parse as an integer or new Integer throws.
						String[] forList = new String[]{newCase[1], newCase[2], newCase[7]};
						sets.add( new Integer( newCase[3]));
						if ( curCase == null || !forList[1].equals( curCase[1]) ||
									 !forList[2].equals( curCase[2])){
							// Looks for an earlier case with the same keys and reuses it,
							// otherwise appends a new one. Example: columns with keys
							// (x,1),(y,1),(x,1) give two cases.
							if ( curCase != null)
								for ( int j = 0; j < cases.size(); j++){
									String[] listCase = cases.get(j);
									if ( forList[1].equals( listCase[1]) &&
										   forList[2].equals( listCase[2])){
										curCase = listCase;
										break;
									}
									curCase = null;
								}
							if ( curCase == null){
								curCase = forList;
								cases.add( curCase);
							}
						} 
					}
				}
				// With one case the layout adds nothing, so the menu item is unticked and nothing
				// is built.
				if ( cases.size() == 1){
					messageBox("no sense to use - data set have only one case!");
					setBoolean( find("Case presentation"), "selected", false);
					return;
				}
				daveCapistaTable = create("table");
				add( daveCapistaTable, create("header"));
				// The new table takes the name "theTable" so lookups by that name find it once it
				// is attached.
				setString( daveCapistaTable, "name", "theTable");
				setChoice( daveCapistaTable, "selection", "multiple");
				setInteger( daveCapistaTable, "weightx", 1);
				setInteger( daveCapistaTable, "weighty", 1);
				Object cols[] = sets.toArray();
				Object column = create("column");
				setInteger( column, "width", 200);
				setString( column, "text", "Device @ Case");
				add( getWidget(daveCapistaTable, "header"), column);
				column = create("column");
				setInteger( column, "width", 200);
				setString( column, "text", "Description");
				add( getWidget(daveCapistaTable, "header"), column);
				for ( int i = 0; i < cols.length; i++){
					column = create("column");
					setString( column, "text", cols[i].toString());
					add( getWidget(daveCapistaTable, "header"), column);
				}
				column = create("column");
				setInteger( column, "width", 50);
				setString( column, "text", "Units");
				add( getWidget( daveCapistaTable, "header"), column);
								
				for ( int i = 0; i < getCount( theTable); i++){
					Object row = getItem( table, i);
					List originalArray = (List)getProperty( row, "array");
					for ( int j = 0; j < cases.size(); j++){
						curCase = cases.get(j);
						// extractRow reads the header of theTable, which is still the normal table
						// here; building must finish before theTable is reassigned below.
						Object newRow = extractRow( row, curCase, cols);
						if ( originalArray != null){
							List<Object> array = new ArrayList<Object>();
							for ( int n = 0; n < originalArray.size(); n++)
								array.add(extractRow( originalArray.get(n), curCase, cols));
							putProperty( newRow, "array", array);
						}
						add( daveCapistaTable, newRow);
					}
				}				
			}
			normalTable = theTable;
			remove( normalTable);
			add( find("tableHolder"), theTable = daveCapistaTable);
			repaint();
		}else{
			remove( daveCapistaTable);
			// Restores the normal table; this branch expects the per-case table to have been shown
			// before.
			add( find("tableHolder"), theTable = normalTable);
			repaint();
		}
	}
	/***************************************************************************/
	private Object extractRow( Object row, String[] curCase, Object[] cols){
		Object newRow = create("row");
		Object newCell = create("cell");
		// Example: device "A" with case label L and key K gives "A @ L ( K )".
		setString( newCell, "text", getString( getItem( row, 0), "text")+" @ "+curCase[0]+" ( "+curCase[2]+" )");
		setString( newCell, "color",  getString( getItem( row, 0), "color"));
		add( newRow, newCell);
		newCell = create("cell");
		setString( newCell, "text", getString( getItem( row, 1), "text"));
		add( newRow, newCell);
		for ( int k = 0; k < cols.length; k++){					
			newCell = create("cell");
			// Stays empty when no original column matches this case and integer.
			setString( newCell, "text", "");
			add( newRow, newCell);
			for ( int l = 2; l < getCount( getWidget(theTable, "header")) - 1; l++){
				String[] newCase = (String[])getProperty( getItem( getWidget(theTable, "header"), l), "props");
				// An original column matches when both case keys agree and its props[3] equals
				// this column's integer; text, value, color and tooltip are copied, so the click
				// details and number formatting still work.
				if ( newCase[2].equals( curCase[1]) && newCase[7].equals( curCase[2]) &&
					  cols[k].equals( new Integer(newCase[3]))){
					Object oldCell = getItem( row, l);
					setString( newCell, "text", getString( oldCell, "text"));
					putProperty( newCell, "value", getProperty( oldCell, "value"));
					setString( newCell, "color", getString( oldCell, "color"));
					setString( newCell, "tooltip", getString( oldCell, "tooltip"));
					break;
				} 
			}
		}
		newCell = create("cell");
		// The original row's last cell is copied as the final "Units" column.
		setString( newCell, "text", getString( getItem( row, getCount( row) - 1), "text"));
		add( newRow, newCell);
		return newRow;
	}
}
