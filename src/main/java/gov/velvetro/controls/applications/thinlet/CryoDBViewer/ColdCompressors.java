/*
 * Specializes the generic table viewer for the cold-compressor data, loading its own layout and
 * reusing the inherited open, insert and modify flow. After each of those, the Hrs_est column of
 * the IHI_CC table is rewritten from each row's Date_Moved value. The first AWT event triggers the
 * initial open, so the table is filled once the frame is live rather than in the constructor.
 */
package gov.velvetro.controls.applications.thinlet.CryoDBViewer;

import java.awt.AWTEvent;
import java.util.Date;

import thinlet.FrameLauncher;

public class ColdCompressors extends CryoDBViewer {
	private static final long serialVersionUID = 1L;

	public ColdCompressors() {
		try{add(parse("ColdCompressors.xml"));
		    }catch (Exception exc) {exc.printStackTrace();}
	  	controls=new String[]{"save"};
                aboutDialogName="aboutDialog.xml";
		context = "http://cryo-db.example:8080/cryoMaintenance/";
		setString(find("table: label"),"color","red");
	}
	
	public static void main(String[] args){
		new FrameLauncher("Cryogenic Maintenance (Cold Compressors) database viewer/editor"
			, new ColdCompressors(),800,600);
	}
	
	protected boolean wasInitialized=false;

	@Override
	protected void processEvent(AWTEvent e) {
		// Runs exactly once: the flag is set before open so that events raised while loading do
		// not reopen the table.
		if(!wasInitialized){
			wasInitialized=true;
			open();
		}
		super.processEvent(e);
	}

	private void recomputeTable(){
		// Only the IHI_CC table carries the derived column; any other table is left exactly as
		// loaded.
		if(!"IHI_CC".equalsIgnoreCase(getString(find("table"),"text")))return;
		int hrsEstIndex=-1;
		int dateMovedIndex=-1;
		Object table=find("theTable");
		// Column positions are found by header text on every call because open rebuilds the header
		// from each server reply.
		for(int i=0;i<getCount(getWidget(table, "header"));i++){
			if("Hrs_est".equalsIgnoreCase(getString(getItem(getWidget(table, "header"), i), "text")))hrsEstIndex=i;
			if("Date_Moved".equalsIgnoreCase(getString(getItem(getWidget(table, "header"), i), "text")))dateMovedIndex=i;
		}
		if(hrsEstIndex==-1 || dateMovedIndex==-1)return;
		Date now = new Date();
		Date moved;
		// hours elapsed since the compressor was moved
		for(int i=0;i<getCount(table); i++){
			// A row whose move date does not parse with the MM/dd/yyyy format keeps its old value,
			// because the exception is swallowed for that row alone.
			try{
				moved = sdfMoved.parse(getString(getItem(getItem(table, i), dateMovedIndex), "text"));
				// Milliseconds are divided by 3600000 and truncated to whole hours; a move exactly
				// two days ago gives 172800000 / 3600000 = 48.
				setString(getItem(getItem(table, i), hrsEstIndex), "text", Integer.toString((int)((now.getTime() - moved.getTime())/3600000L)));
			}catch (Exception exc) {}
		}
	}
	
	@Override
	public void open() {
		super.open();
		recomputeTable();
	}
	
	@Override
	public void insert(Object butt) {
		super.insert(butt);
		recomputeTable();
	}
	
	@Override
	public void modify(Object butt) {
		super.modify(butt);
		recomputeTable();
	}
}
