package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.HashMap;

public class CameraStation {
	/**
	 * The state is shown in the combo box. toString adds a suffix only for SELECTED and INUSE.
	 */
	public static enum SelectionState {
		SELECTION_AVAILABLE,
		SELECTION_SELECTED,
		SELECTION_INUSE,
		SELECTION_NA
	}	
	
	private static final String RETRIEVE_BY_ID = "SELECT id, description, camera_tag, um_per_px FROM appdb.imgtool_owner.image_tool_camera WHERE id=%d";
	private static final String INSERT = "INSERT INTO appdb.imgtool_owner.image_tool_camera (id, description, camera_tag, um_per_px) VALUES (%d, \"%s\", \"%s\", %.2f)";
	private static final String UPDATE = "UPDATE appdb.imgtool_owner.image_tool_camera SET description = \"%s\", camera_tag = \"%s\", um_per_px = %.2f WHERE id = %d";

	/**
	 * These statements are the ones in use. Strings arrive already quoted by DbServer.PQLQuote, so
	 * the templates add no quotes. %.2f rounds um_per_px, e.g. 9.456 is written as 9.46.
	 */
	private static final String P_RETRIEVE_BY_ID = "SELECT id, description, camera_tag, um_per_px FROM imgtool_owner.image_tool_camera WHERE id=%d";
	private static final String P_INSERT = "INSERT INTO imgtool_owner.image_tool_camera (id, description, camera_tag, um_per_px) VALUES (%d, %s, %s, %.2f)";
	private static final String P_UPDATE = "UPDATE imgtool_owner.image_tool_camera SET description = %s, camera_tag = %s, um_per_px = %.2f WHERE id = %d";
	/**
	 * Cache shared by create and retrieveById, keyed by id. Entries are never removed, so a cached
	 * station is not read from the database again.
	 */
	private static final HashMap<Integer, CameraStation> CAMERA_STATIONS = new HashMap<Integer, CameraStation>();
	
	private String _cameraTag = null;
	private String _description = null;
	private Integer _id = null;
	private double _umPerPx;
	private boolean _inDatabase = false;
	private SelectionState _selectionState;
	
	/**
	 * Does not cache the station. _inDatabase stays false and _selectionState stays null until
	 * they are set.
	 */
	public CameraStation(Integer id, String tag, String desc, double umPerPx)
	{
		_id = id;
		_cameraTag = tag;
		_description = desc;
		_umPerPx = umPerPx;
	}
	
	public static CameraStation create(Integer id, String cameraTag, String description, double umPerPx)
	{
		// Always add to the hash table, so we don't requery when made in the
		// GUI. If the station is selected but not saved, what we wind up with
		// will match whats in the combo box.
		CameraStation cam = new CameraStation(id, cameraTag, description, umPerPx);
		// Replaces any cached station with the same id.
		CAMERA_STATIONS.put(cam.getId(), cam);
		return cam;
	}
	
	/** @return the cameraTag */
	public String getCameraTag() {return _cameraTag;}

	/** @return the description */
	public String getDescription() {return _description;}

	/** @return the id */
	public Integer getId() {return _id;}

	public SelectionState getSelectionState() {return _selectionState;}
	public double getUmPerPx() {return _umPerPx;}
	
	/**
	 * 
	 * Looks up the station in the cache, otherwise loads it from the db and caches it.
	 * @return the station, or null if it is not found or the query fails
	 */
	public static CameraStation retrieveById(int id)
	{
		CameraStation cs2, cs;
		CachedResultSet rs;
		
		// cached stations are returned without querying
		if (null != (cs = CAMERA_STATIONS.get(id))) return cs;
		
		// not in the hash, try to load it
		try {
			rs = DbServer.getDbServer("adbs").executeQuery(String.format(P_RETRIEVE_BY_ID, id));
			if (rs.next())
			{
				cs2 = new CameraStation(
						rs.getInt("id"), 
						rs.getString("camera_tag"), 
						rs.getString("description"),
						rs.getFloat("um_per_px")
				);
				// Makes a later save issue UPDATE rather than INSERT.
				cs2._inDatabase = true;
				CAMERA_STATIONS.put(cs2.getId(), cs2);
				return cs2;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Uses UPDATE for stations loaded from or already saved to the database, and INSERT otherwise.
	 * The flag switches only after the INSERT succeeds, so a failed insert is tried again as an
	 * INSERT.
	 */
	public static void save(CameraStation cs) throws SQLException
	{
		String sql;
		if (cs.isInDatabase())
		{
			sql = String.format(P_UPDATE, 
					DbServer.PQLQuote(cs.getDescription()), 
					DbServer.PQLQuote(cs.getCameraTag()), 
					cs.getUmPerPx(), 
					cs.getId());
			System.out.println(sql);
			DbServer.getDbServer("adbs").executeUpdate(sql);
		}
		else
		{
			sql = String.format(P_INSERT,
					cs.getId(),
					DbServer.PQLQuote(cs.getDescription()), 
					DbServer.PQLQuote(cs.getCameraTag()), 
					cs.getUmPerPx());
			System.out.println(sql);
			DbServer.getDbServer("adbs").executeUpdate(sql);
			cs._inDatabase = true;
		}
	}
	
	/**
	 * @return the inDatabase
	 */
	private boolean isInDatabase() {return _inDatabase;}
	
	/**
	 * @param cameraTag the cameraTag to set
	 */
	public void setCameraTag(String cameraTag) {_cameraTag = cameraTag;}
	
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {_description = description;}

	public void setSelectionState(SelectionState state) {_selectionState = state;}
	
	public void setUmPerPx(double umPerPx) {_umPerPx = umPerPx;}
	
	@Override
	public String toString()
	{
		String s;
		// Requires a selection state to be set first, because switching on a null enum throws
		// NullPointerException. SELECTION_NA falls to default and gets no suffix.
		switch (_selectionState)
		{
			case SELECTION_SELECTED:
				s = " (Selected)";
				break;
			case SELECTION_INUSE:
				s = " (In Use)";
				break;
			case SELECTION_AVAILABLE:
			default:
				s = "";
		}
		return getDescription() + s;
	}
}
