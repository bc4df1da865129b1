/*
 * Holds one row of the move or BPM table along with its data index, its plane and a change state
 * among initialized, inserted, deleted and updated.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.moveeditor;

import java.util.Vector;

public class TableRow {

    // state values
    static final public int   INITIALIZED = 0;
    static final public int      INSERTED = 1;
    static final public int       DELETED = 2;
    static final public int       UPDATED = 3;

    // table types
    static final public int    MOVE_TABLE = 0;
    static final public int     BPM_TABLE = 1;

    private int state;
    private int type;
    private int uniqueID;
    private int dataID;
    private int plane;
    private Vector<Object> tableRow = new Vector<Object>();

    /**
     * The first three objects are the unique id, the data id and a plane flag, and the rest form
     * the row; for example "17", "4", "true", a, b give uniqueID 17, dataID 4, plane 1 and row [a,
     * b].
     */
    TableRow(int type, Object[] objects) {
	this.state    = INITIALIZED;
	this.type     = type;
	this.uniqueID = (Integer.valueOf(objects[0].toString())).intValue();
	this.dataID   = (Integer.valueOf(objects[1].toString())).intValue();
	// Only a string equal to "true", ignoring case, gives plane 1; anything else gives 0.
	if((Boolean.valueOf(objects[2].toString())).booleanValue()) {
	    this.plane = 1;
	} else {
	    this.plane = 0;
	}

	for (int i = 3; i < objects.length; i++) {
	    this.tableRow.add(objects[i]);
	}
    }


    /**
     * The unique id starts at 0, and the given vector is kept, not copied, so changes to it show
     * in this row.
     */
    TableRow(int type, int dataID, int plane, Vector<Object> tableRow) {
	this.state    = INITIALIZED;
	this.type     = type;
	this.uniqueID = 0;
	this.dataID   = dataID;
	this.plane    = plane;
	this.tableRow = tableRow;
    }


    public Vector getTableRow() {
	return tableRow;
    }

    public int getTableRowPlane() {
	return plane;
    }

    public int getTableRowDataID() {
	return dataID;
    }

    public int getTableRowUniqueID() {
	return uniqueID;
    }

    public int getTableRowState() {
	return state;
    }

    public int getTableRowType() {
	return type;
    }

    public void setTableRowState(int state) {
	this.state = state;
    }



}
