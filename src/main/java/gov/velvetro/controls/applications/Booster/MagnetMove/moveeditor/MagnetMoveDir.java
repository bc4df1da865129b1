/*
 * Reads the booster magnet move directory table into a cached result set and shows it as a
 * selectable list, where each entry carries a description, timestamp, merged flag, and move and
 * BPM data indexes. A double click moves the result set cursor to the chosen row, sets editing on
 * the editor control panel, loads that entry's moves into the move table pane and opens a BPM data
 * window. Adds and updates are built as SQL text and sent through dirUpdate, which puts the
 * command first and then the table name chosen by the Postgres switches.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.moveeditor;

import gov.velvetro.controls.applications.Booster.MagnetMove.MagnetMove;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.util.Util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class MagnetMoveDir implements DbServer.Constants {
    /**
     * Used only for the list display; the timestamps written to the table come from the
     * default-locale DateFormat instead.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm");
    /**
     * Column positions in the directory result set, used with dir's getters and with getColumnName
     * when building updates.
     */
    private static final int DESCRIPTION_ITEM = 2;
    private static final int DATE_ITEM = 3;
    private static final int MERGED_ITEM = 4;
    private static final int MOVE_INDEX_ITEM = 5;
    private static final int BPM_INDEX_ITEM = 6;
    /**
     * Two spellings of the table name; the Postgres flags pick the one without the prefix, for
     * reads here and for writes in dirUpdate.
     */
    private static final String magnetmoveDir = "appdb.waller.booster_magnet_move_directory";
    private static final String magnetmoveDir_p = "waller.booster_magnet_move_directory";
    private static final String dirQuery = "select * from " + magnetmoveDir;
    private static final String dirQuery_p = "select * from " + magnetmoveDir_p;

    /**
     * Zero-based index into the displayed list, set by the last double click; -1 until then.
     */
    public  int dirSelection = -1;
    private boolean display;

    private WindowFrame bpmFrame = null;
    private CachedResultSet dir = null;

    private JList directoryList = null;
    private JLabel messageField = new JLabel();


    /**
     * Loads the whole directory once per instance; if the query throws, the error is printed and
     * dir stays null, which magnetMoveDirToList handles by returning an empty list.
     */
    MagnetMoveDir()  { 
        try {
            dir = DbServer.getDbServer("adbs").executeQuery(Postgres.DO_POSTGRES ? dirQuery_p: dirQuery);
        } catch (SQLException e) {
            System.out.println("Error reading directory table: " + e.getMessage());
        } 
    }


    /**
     * Add a new directory entry.
     */
    public void magnetMoveDirAdd(String description, int merged, int moveIndex, int bpmIndex) {    
        String sCmd = "";

        // The values list names no columns, so the five values must follow the table's column
        // order; for example description "test", merged 0, moveIndex 12 and bpmIndex 3 give
        // "insert into <table> values ( <quoted test>, <quoted now>, 0, 12, 3 )" once dirUpdate
        // adds the command and table name.
        String sDesc  =
	    " values ( " +
	    Util.pQLQuote(description) + ", ";

	String sDate  =
	    sDesc +
	    Util.pQLQuote(DateFormat.getDateTimeInstance().format(new Date())) + ", ";

	String sMerge =
	    sDate +
	    String.valueOf(merged) + ", ";

	String sMove  =
	    sMerge +
	    String.valueOf(moveIndex) + ", ";

	String sBPM   =
	    sMove + 
	    String.valueOf(bpmIndex) + " )";

	String sInsert =
	    "insert into ";

	dirUpdate(sInsert, sBPM);
    }

    /** 
     * Update directory file  
     */
    public void magnetMoveDirUpdate(int moveIndex, int merged, int bpmIndex) {
        String sCmd = "";

        // Column names come from dir's metadata, so this needs the constructor's query to have
        // succeeded; the pieces are chained into one set clause and the where clause is appended
        // at the end.
        String sDesc  =
	    " set " +
	    dir.getColumnName(DESCRIPTION_ITEM) + " = ";

	String sDate  =
	    sDesc +
	    Util.pQLQuote(DateFormat.getDateTimeInstance().format(new Date())) + ", ";

	String sMove  =
	    sDate +
	    dir.getColumnName(DATE_ITEM) + " = ";

	String sMerge =
	    sMove +
	    String.valueOf(merged) + ", ";

	String sBPM   =
	    sMerge + 
	    dir.getColumnName(MOVE_INDEX_ITEM) + " = ";


	String sIndex =
	    sBPM +
	    String.valueOf(bpmIndex) + " ";

	String sUpdate =
	    "update ";

	String sWhere =
	    "where " +
	    dir.getColumnName(MERGED_ITEM) + " = ";

	sCmd = sWhere + String.valueOf(moveIndex);
	dirUpdate(sUpdate, sIndex + sCmd);
    }

    
    private void dirUpdate(String command, String sql) {
        String sqls = "";
        // The command goes first, then the table name, then the rest, so callers pass "insert into
        // " or "update " with a trailing space and a remainder that starts with a space.
        String sqlt = (command + magnetmoveDir + sql);
	String sqlu = (command + magnetmoveDir_p + sql);
	if(MagnetMove.displaySQL) System.out.println(sqlt);

	try {
	    // The "BMAGMV" argument goes along with every write; a failure is printed and not reported
	    // back, so callers such as saveMoveTable carry on as if the write succeeded.
	    DbServer.getDbServer("adbs").executeUpdate("BMAGMV", (Postgres.DO_POSTGRES_MOD ? sqlu: sqlt));
	} catch (SQLException e) {
	    System.out.println("Error writing move directory: " + e.getMessage());
	} 
    }

    /**
     * Return a JList from the directory file
     */
    private JList magnetMoveDirToList() {
        Vector data = new Vector();
        String s = new String();

        if (dir == null) return new JList(data);
        // The list is built in row order starting from the first row, so list index i matches the
        // i-th row; this also moves the shared cursor.
        dir.first();

        do { 
	    String ss;

	    // Merged entries get a star marker; the four-space filler keeps unmerged descriptions
	    // aligned with them.
	    if (dir.getBoolean(MERGED_ITEM)) {
	        ss = "  * ";
	    } else {
	        ss = "    ";
	    }

	    s = DATE_FORMAT.format(dir.getTimestamp(DATE_ITEM)) + ss + dir.getString(DESCRIPTION_ITEM);
	    data.add(s);
        } while (dir.next());

        return new JList(data);
    }


    public boolean isDirectoryEntryMerged() {
        // Reads whichever row dir's cursor is on, so callers position it first, as the
        // double-click handler does with absolute.
        return dir.getBoolean(MERGED_ITEM);
    }


    public void bpmDataDisplay(EditorFrame editor) {
        MagnetMoveDataSet mmd = editor.getMagnetMoveDataSet();
        String s = "BPM Data";

        // Only one BPM window is kept per directory object; a previous one is closed before the
        // new one is built.
        if (bpmFrame != null) {
	    bpmFrame.dispose();
        }

        s += "    [ " + dir.get(dirSelection, DESCRIPTION_ITEM) + " ]";

        bpmFrame = new WindowFrame(s);
        bpmFrame.contentPane.add(new JScrollPane(mmd.getBPMDisplayTable()));
        bpmFrame.contentPane.add(messageField, java.awt.BorderLayout.SOUTH);

        // The cycle is shown in hexadecimal, so a cycle of 26 reads "1a"; the same label object is
        // reused in each new window.
        messageField.setText("   Cycle = " + Integer.toString(mmd.getBPMCycle(), 16) +
			     "   Turns/Avg = " + mmd.getBPMNumTurnInAvg() +
			     "   Turn = " + mmd.getBPMTurn());

        bpmFrame.validate();
        bpmFrame.setVisible(true);
    }


    public void bpmDataDisplayClose() {
        if (bpmFrame != null) {
	    bpmFrame.dispose();
        }
    }


    public void display(WindowFrame dirFrame, EditorFrame editorFrame) {
        // The list is built on the first call and reused on later calls.
        if(directoryList == null) directoryList = magnetMoveDirToList();

        MouseAdapter mouseListener = new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
	            if(e.getClickCount() == 2) {
		        dirSelection = directoryList.locationToIndex(e.getPoint());
		        MoveTablePane moveTablePane = (MoveTablePane)editorFrame.getContentPaneComponent("MoveTablePane");
			EditorControlPanel edControlPanel = (EditorControlPanel)editorFrame.getContentPaneComponent("EditorControlPanel");
		       
			// The +1 turns the zero-based list index into the row position absolute takes,
			// matching the order in which the list was filled.
			dir.absolute(dirSelection+1);

			// Editing is enabled only in control panel state 2 and only for entries not merged
			// with a magnet survey; the message box explains the merged case.
			if (edControlPanel.currentState == 2) {
			    if(isDirectoryEntryMerged()) {
				JOptionPane.showMessageDialog(dirFrame, "Move file merged with magnet survey can not be editted!");
				edControlPanel.setEditEnabled(false);
			    } else  {
				edControlPanel.setEditEnabled(true);
			    }
			} else {
			    edControlPanel.setEditEnabled(false);
			}
			
			editorFrame.setEditorTitle(dir.getString(DESCRIPTION_ITEM), moveTablePane.getMoveTablePlane());

			// Loads the moves and BPM data for the selected entry before the BPM window reads them
			// from the editor's data set.
			moveTablePane.updateMoveTable(dir.getInt(MOVE_INDEX_ITEM), dir.getInt(BPM_INDEX_ITEM));
			bpmDataDisplay(editorFrame);
			dirFrame.dispose();
		    }
                }
            };

        directoryList.addMouseListener(mouseListener);
        directoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        dirFrame.contentPane.add(new JScrollPane(directoryList), java.awt.BorderLayout.CENTER);
    } 


}
