/*
 * Loads one stored control file for a beam from the database and keeps it as read-only data:
 * header fields, auxiliary device entries, trim entries, BPM position entries with an optional
 * intensity channel per BPM, and a BPM-by-trim matrix of doubles. The constructor does all the
 * work. It runs five queries on one connection in a fixed order and closes the connection before
 * returning, so the object needs no database afterwards. Trim and position rows are read before
 * the matrix because their counts size it, and matrix cells are addressed by zero-based positions
 * in those two lists. Each public getter either returns one value by index or builds a fresh array
 * by walking a stored array. BPM and intensity getters share one index because each position row
 * yields exactly one intensity entry.
 */
package gov.velvetro.controls.webapps.autotune;

import Jama.Matrix;

import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.db.common.DirectServer;

import java.util.Date;

/**
 * All state sits in final fields that the constructor sets once, so nothing here changes after
 * construction.
 */
public class ControlFileImpl implements ControlFile
{
	/**
	 * Taken from the caller's arguments, not from the result set; both values also go into every
	 * query.
	 */
	private final int fileId;
	private final int beamId;
	private final String fileName;
	private final Date createTime;
	private final String userName;
	private final DataEvent dataEvent;
	private final boolean autogen;
	/**
	 * Read with getInt, which returns 0 for a SQL NULL, so a file without a parent reports parent
	 * 0.
	 */
	private final int parentId;
	
	/**
	 * Auxiliary entries in the order the aux query returned them.
	 */
	private final Aux[] auxs;
	/**
	 * Every trim in query order; this order is the column index of matrix and the index for all
	 * trim getters.
	 */
	private final Trim[] trims;
	/**
	 * Trims whose orientation is HOR, in query order; vTrims holds every other trim, so the two
	 * split trims between them.
	 */
	private final Trim[] hTrims;
	private final Trim[] vTrims;
	/**
	 * Every BPM position entry in query order; this order is the row index of matrix and the index
	 * of intensities.
	 */
	private final Position[] positions;
	/**
	 * Subsets of positions by orientation, split the same way as the trims: HOR here, everything
	 * else in vPositions.
	 */
	private final Position[] hPositions;
	private final Position[] vPositions;
	/**
	 * One entry per position at the same index: intensities[i] belongs to positions[i]. BPMs
	 * without an intensity channel hold a placeholder whose hasIntensity() is false.
	 */
	private final Intensity[] intensities;
	/**
	 * Appended in the same branch as their positions, so hIntensities[i] pairs with hPositions[i]
	 * and vIntensities[i] with vPositions[i].
	 */
	private final Intensity[] hIntensities;
	private final Intensity[] vIntensities;
	/**
	 * Rows are BPMs (positions.length) and columns are trims (trims.length); any cell the matrix
	 * query does not mention stays 0.0.
	 */
	private final double[][] matrix;
	
	/**
	 * Immutable record of one auxiliary row. A missing limit is stored as an infinity so that side
	 * is open; for example, a NULL lowerlimit with upperlimit 5.0 gives the range -Infinity to
	 * 5.0.
	 */
	private static class Aux
	{
		private final DeviceName name;
		private final Property property;
		private final int length;
		private final int offset;
		private final double lowerlimit;
		private final double upperlimit;
		
		public Aux(DeviceName name, Property property, int length, int offset, double lowerlimit, double upperlimit)
		{
			this.name = name;
			this.property = property;
			this.length = length;
			this.offset = offset;
			this.lowerlimit = lowerlimit;
			this.upperlimit = upperlimit;
		}
		
		public DeviceName getName() { return name; }
		public Property getProperty() { return property; }
		public int getLength() { return length; }
		public int getOffset() { return offset; }
		public double getLowerLimit() { return lowerlimit; }
		public double getUpperLimit() { return upperlimit; }
		
		/**
		 * Each line is indented four spaces so the text nests under the "aux i:" heading that the
		 * outer toString writes.
		 */
		public String toString()
		{
			StringBuilder builder = new StringBuilder("    name: " + name);
			builder.append("\n    length: " + length);
			builder.append("\n    property: " + property);
			builder.append("\n    offset: " + offset);
			builder.append("\n    lowerlimit: " + lowerlimit);
			builder.append("\n    upperlimit: " + upperlimit);
			return builder.toString();
		}
	}
	
	/**
	 * Collects rows while the result set streams, since the count is unknown until it is
	 * exhausted, then returns a fixed array in insertion order; the other list classes work the
	 * same way.
	 */
	private static class AuxList
	{
		private java.util.List<Aux> list = new java.util.LinkedList<Aux>();
		
		public void add(Aux aux) { list.add(aux); }
		public Aux[] toArray() { return list.toArray(new Aux[0]); }
	}
	
	/**
	 * Immutable record of one trim row; its orientation decides whether the constructor also files
	 * it under hTrims or vTrims.
	 */
	private static class Trim
	{
		private final DeviceName name;
		private final Property property;
		private final int length;
		private final int offset;
		private final double limit;
		private final Orientation orientation;
		
		public Trim(DeviceName name, Property property, int length, int offset, double limit, Orientation orientation)
		{
			this.name = name;
			this.property = property;
			this.length = length;
			this.offset = offset;
			this.limit = limit;
			this.orientation = orientation;
		}
		
		public DeviceName getName() { return name; }
		public Property getProperty() { return property; }
		public int getLength() { return length; }
		public int getOffset() { return offset; }
		public double getLimit() { return limit; }
		public Orientation getOrientation() { return orientation; }
		
		public String toString()
		{
			StringBuilder builder = new StringBuilder("    name: " + name);
			builder.append("\n    property: " + property);
			builder.append("\n    length: " + length);
			builder.append("\n    offset: " + offset);
			builder.append("\n    limit: " + limit);
			builder.append("\n    orientation: " + orientation);
			return builder.toString();
		}
	}
	
	private static class TrimList
	{
		private java.util.List<Trim> list = new java.util.LinkedList<Trim>();
		
		public void add(Trim trim) { list.add(trim); }
		public Trim[] toArray() { return list.toArray(new Trim[0]); }
	}
	
	/**
	 * Immutable record of the position half of one BPM row, with its nominal value, two
	 * tolerances, limit and convergence value stored exactly as read.
	 */
	private static class Position
	{
		private final DeviceName name;
		private final Property property;
		private final int length;
		private final int offset;
		private final double nominal;
		private final double tolerance;
		private final double innerTol;
		private final double limit;
		private final double converge;
		private final Orientation orientation;
		
		public Position(DeviceName name, Property property, int length, int offset, double nominal, double tolerance, double innerTol, double limit, double converge, Orientation orientation)
		{
			this.name = name;
			this.property = property;
			this.length = length;
			this.offset = offset;
			this.nominal = nominal;
			this.tolerance = tolerance;
			this.innerTol = innerTol;
			this.limit = limit;
			this.converge = converge;
			this.orientation = orientation;
		}
		
		public DeviceName getName() { return name; }
		public Property getProperty() { return property; }
		public int getLength() { return length; }
		public int getOffset() { return offset; }
		public double getNominal() { return nominal; }
		public double getTolerance() { return tolerance; }
		public double getInnerTol() { return innerTol; }
		public double getLimit() { return limit; }
		public double getConverge() { return converge; }
		public Orientation getOrientation() { return orientation; }
		
		public String toString()
		{
			StringBuilder builder = new StringBuilder("    name: " + name);
			builder.append("\n    property: " + property);
			builder.append("\n    length: " + length);
			builder.append("\n    offset: " + offset);
			builder.append("\n    nominal: " + nominal);
			builder.append("\n    tolerance: " + tolerance);
			builder.append("\n    innerTol: " + innerTol);
			builder.append("\n    limit: " + limit);
			builder.append("\n    converge: " + converge);
			builder.append("\n    orientation: " + orientation);
			return builder.toString();
		}
	}
	
	private static class PositionList
	{
		private java.util.List<Position> list = new java.util.LinkedList<Position>();
		
		public void add(Position position) { list.add(position); }
		public Position[] toArray() { return list.toArray(new Position[0]); }
	}
	
	/**
	 * Either a real intensity channel or a placeholder. The flag tells them apart, because a
	 * placeholder's name is null and its numbers are zero.
	 */
	private static class Intensity
	{
		private final DeviceName name;
		private final Property property;
		private final int length;
		private final int offset;
		private final double limit;
		private final boolean hasIntensity;
		
		/**
		 * Private, so the flag is set only through the two public constructors, which tie it to
		 * whether a channel was given.
		 */
		private Intensity(DeviceName name, Property property, int length, int offset, double limit, boolean hasIntensity)
		{
			this.name = name;
			this.property = property;
			this.length = length;
			this.offset = offset;
			this.limit = limit;
			this.hasIntensity = hasIntensity;
		}
		
		/**
		 * Placeholder used when a BPM row has a NULL bpm_iname: null name, PRNULL property, and
		 * zero length, offset and limit.
		 */
		public Intensity() { this(null, Property.Constants.PRNULL, 0, 0, 0.0d, false); }
		
		/**
		 * A real channel; this path always sets the flag to true.
		 */
		public Intensity(DeviceName name, Property property, int length, int offset, double limit) { this(name, property, length, offset, limit, true); }
		
		public DeviceName getName() { return name; }
		public Property getProperty() { return property; }
		public int getLength() { return length; }
		public int getOffset() { return offset; }
		public double getLimit() { return limit; }
		public boolean hasIntensity() { return hasIntensity; }
		
		/**
		 * A placeholder prints as name null with PRNULL and zeros.
		 */
		public String toString()
		{
			StringBuilder builder = new StringBuilder("    name: " + name);
			builder.append("\n    property: " + property);
			builder.append("\n    length: " + length);
			builder.append("\n    offset: " + offset);
			builder.append("\n    limit: " + limit);
			return builder.toString();
		}
	}
	
	private static class IntensityList
	{
		private java.util.List<Intensity> list = new java.util.LinkedList<Intensity>();
		
		public void add(Intensity intensity) { list.add(intensity); }
		public Intensity[] toArray() { return list.toArray(new Intensity[0]); }
	}
	
	/**
	 * Throws SQLException from any query or column read, and IllegalArgumentException when the
	 * file query returns no row. A failure to parse the data event or any device name surfaces as
	 * a RuntimeException that wraps the parse exception.
	 */
	public ControlFileImpl(final DirectServer server, final int beamId, final int fileId) throws java.sql.SQLException
	{
		this.fileId = fileId;
		this.beamId = beamId;
		
		// One connection serves all five queries, and the finally block releases it whether
		// construction succeeds or throws.
		final java.sql.Connection connection = server.getConnection("AUTOTU", null);
		try
		{
			// Only the first returned row is read; any further rows are ignored.
			java.sql.ResultSet fileSet = connection.createStatement().executeQuery("SELECT * FROM postgres.autotune2_getfile_new(" + beamId + ", " + fileId + ")");
			// Fails before any other query runs, so a missing file stops construction at once.
			if(!fileSet.next()) throw new IllegalArgumentException("Control file " + fileId + " not found");
			
			// Text columns are trimmed of leading and trailing whitespace before use, here and for
			// every device name below.
			fileName = fileSet.getString("filename").trim();
			// Copies the timestamp's millisecond time into a plain Date.
			createTime = new Date(fileSet.getTimestamp("crtime").getTime());
			userName = fileSet.getString("user_name").trim();
			// The catch always rethrows, which lets the final field be assigned inside the try.
			// ParseException is checked, so it is wrapped to keep it out of the constructor's
			// throws clause.
			try { dataEvent = DataEventFactory.stringToEvent(fileSet.getString("dataevent").trim()); } catch(java.text.ParseException x) { throw new RuntimeException(x); }
			autogen = fileSet.getBoolean("autogen");
			parentId = fileSet.getInt("parent_file_id");
			
			java.sql.ResultSet auxSet = connection.createStatement().executeQuery("SELECT * FROM postgres.autotune2_getaux_new(" + beamId + ", " + fileId + ")");
			AuxList auxList = new AuxList();
			while(auxSet.next())
			{
				final DeviceName name;
				try { name = new DeviceName(auxSet.getString("aux_name").trim()); } catch(DeviceName.CannotParseException x) { throw new RuntimeException(x); }
				final Property property = Property.getProperty(auxSet.getInt("property"));
				final int length = auxSet.getInt("length");
				final int offset = auxSet.getInt("offsett");
				final double lowerlimit = auxSet.getDouble("lowerlimit");
				// wasNull reports on the column read just before it, so each wasNull must come
				// straight after its own getDouble. getDouble alone turns NULL into 0.0, which
				// would give a bound of 0.0 instead of an open side.
				final double lower = auxSet.wasNull() ? Double.NEGATIVE_INFINITY : lowerlimit;
				final double upperlimit = auxSet.getDouble("upperlimit");
				final double upper = auxSet.wasNull() ? Double.POSITIVE_INFINITY : upperlimit;
				
				auxList.add(new Aux(name, property, length, offset, lower, upper));
			}
			auxs = auxList.toArray();
			
			java.sql.ResultSet trimSet = connection.createStatement().executeQuery("SELECT * FROM postgres.autotune2_gettrim_new(" + beamId + ", " + fileId + ")");
			TrimList allTrims = new TrimList();
			TrimList hTrimList = new TrimList();
			TrimList vTrimList = new TrimList();
			while(trimSet.next())
			{
				final DeviceName name;
				try { name = new DeviceName(trimSet.getString("trim_name").trim()); } catch(DeviceName.CannotParseException x) { throw new RuntimeException(x); }
				final Property property = Property.getProperty(trimSet.getInt("property"));
				final int length = trimSet.getInt("length");
				final int offset = trimSet.getInt("offsett");
				final double limit = trimSet.getDouble("limitt");
				final Orientation orientation = Orientation.getOrientation(trimSet.getString("orientation").trim());
				
				final Trim trim = new Trim(name, property, length, offset, limit, orientation);
				// Any orientation other than HOR goes to the vertical list, and every trim also
				// goes to allTrims, so trims.length equals hTrims.length plus vTrims.length.
				if(trim.getOrientation() == Orientation.HOR) hTrimList.add(trim); else vTrimList.add(trim);
				allTrims.add(trim);
			}
			trims = allTrims.toArray();
			hTrims = hTrimList.toArray();
			vTrims = vTrimList.toArray();
			
			// Each BPM row carries position columns plus optional intensity columns, so one pass
			// builds all six lists.
			java.sql.ResultSet bpmSet = connection.createStatement().executeQuery("SELECT * FROM postgres.autotune2_getbpm_new(" + beamId + ", " + fileId + ")");
			PositionList allPositions = new PositionList();
			PositionList hPositionList = new PositionList();
			PositionList vPositionList = new PositionList();
			IntensityList allIntensities = new IntensityList();
			IntensityList hIntensityList = new IntensityList();
			IntensityList vIntensityList = new IntensityList();
			while(bpmSet.next())
			{
				final DeviceName name;
				try { name = new DeviceName(bpmSet.getString("bpm_name").trim()); } catch(DeviceName.CannotParseException x) { throw new RuntimeException(x); }
				final Property property = Property.getProperty(bpmSet.getInt("property"));
				final int length = bpmSet.getInt("length");
				final int offset = bpmSet.getInt("offsett");
				final double nominal = bpmSet.getDouble("nominal");
				final double tolerance = bpmSet.getDouble("tolerance");
				final double innerTol = bpmSet.getDouble("innertol");
				final double limit = bpmSet.getDouble("limitt");
				final double converge = bpmSet.getDouble("converge");
				final Orientation orientation = Orientation.getOrientation(bpmSet.getString("orientation").trim());
				
				final Position position = new Position(name, property, length, offset, nominal, tolerance, innerTol, limit, converge, orientation);
				
				final Intensity intensity;
				// A NULL bpm_iname means the BPM has no intensity channel, and the other intensity
				// columns are then not read at all.
				final String inm = bpmSet.getString("bpm_iname");
				if(inm != null)
				{
					final DeviceName iname;
					try { iname = new DeviceName(inm.trim()); } catch(DeviceName.CannotParseException x) { throw new RuntimeException(x); }
					final Property iprop = Property.getProperty(bpmSet.getInt("iproperty"));
					final int ilen = bpmSet.getInt("ilength");
					final int ioffset = bpmSet.getInt("ioffset");
					final double ilimit = bpmSet.getDouble("ilimit");
					intensity = new Intensity(iname, iprop, ilen, ioffset, ilimit);
				}
				else intensity = new Intensity();
				
				// The intensity follows its position's orientation, which keeps each intensity
				// list aligned with the matching position list.
				if(position.getOrientation() == Orientation.HOR)
				{
					hPositionList.add(position);
					hIntensityList.add(intensity);
				}
				else
				{
					vPositionList.add(position);
					vIntensityList.add(intensity);
				}
				allPositions.add(position);
				allIntensities.add(intensity);
			}
			positions = allPositions.toArray();
			hPositions = hPositionList.toArray();
			vPositions = vPositionList.toArray();
			intensities = allIntensities.toArray();
			hIntensities = hIntensityList.toArray();
			vIntensities = vIntensityList.toArray();
			
			java.sql.ResultSet matrixSet = connection.createStatement().executeQuery("SELECT * FROM postgres.autotune2_getmatrix_new(" + beamId + ", " + fileId + ")");
			// Sized from positions and trims, which is why those queries run first. Every cell
			// starts at 0.0; for example, 3 BPMs and 2 trims give a 3x2 array of zeros.
			matrix = new double[positions.length][];
			for(int i = 0;i < positions.length;i++) matrix[i] = new double[trims.length];
			while(matrixSet.next())
			{
				// bpm_id and trim_id are used directly as zero-based indexes into the query order
				// of positions and trims. A value outside 0 to length-1 throws
				// ArrayIndexOutOfBoundsException and aborts construction, and a repeated pair
				// keeps the last amplitude read.
				final int bpmId = matrixSet.getInt("bpm_id");
				final int trimId = matrixSet.getInt("trim_id");
				final double mmAmp = matrixSet.getDouble("mm_amp");
				matrix[bpmId][trimId] = mmAmp;
			}
		}
		finally { connection.close(); }
	}
	
	public int getFileId() { return fileId; }
	public int getBeamId() { return beamId; }
	public String getFileName() { return fileName; }
	public Date getCreateTime() { return createTime; }
	public String getUserName() { return userName; }
	public DataEvent getDataEvent() { return dataEvent; }
	public boolean getAutogen() { return autogen; }
	public int getParentId() { return parentId; }
	
	/**
	 * Jama's constructWithCopy copies the array, so changes to the returned Matrix do not reach
	 * this object.
	 */
	public Matrix getMatrix() { return Matrix.constructWithCopy(matrix); }
	/**
	 * Reads the stored array directly; bpmId follows getBpmNames() order and trimId follows
	 * getTrimNames() order.
	 */
	public double getMatrix(final int bpmId, final int trimId) { return matrix[bpmId][trimId]; }
	
	public int getAuxCt() { return auxs.length; }
	/**
	 * Like every single-index getter here, i must lie in 0 to count-1, or the array access throws.
	 */
	public DeviceName getAuxNames(int i) { return auxs[i].getName(); }
	/**
	 * Builds a new array on each call, so writing into it leaves the stored entries untouched;
	 * every array getter below works the same way.
	 */
	public DeviceName[] getAuxNames()
	{
		final DeviceName[] names = new DeviceName[auxs.length];
		for(int i = 0;i < names.length;i++) names[i] = auxs[i].getName();
		return names;
	}
	
	public Property getAuxProperties(int i) { return auxs[i].getProperty(); }
	public Property[] getAuxProperties()
	{
		final Property[] properties = new Property[auxs.length];
		for(int i = 0;i < properties.length;i++) properties[i] = auxs[i].getProperty();
		return properties;
	}
	
	public int getAuxLengths(final int i) { return auxs[i].getLength(); }
	public int[] getAuxLengths()
	{
		final int[] lengths = new int[auxs.length];
		for(int i = 0;i < lengths.length;i++) lengths[i] = auxs[i].getLength();
		return lengths;
	}
	
	public int getAuxOffsets(final int i) { return auxs[i].getOffset(); }
	public int[] getAuxOffsets()
	{
		final int[] offsets = new int[auxs.length];
		for(int i = 0;i < offsets.length;i++) offsets[i] = auxs[i].getOffset();
		return offsets;
	}
	
	/**
	 * Open sides come back as negative or positive infinity, as set in the constructor when the
	 * column was NULL.
	 */
	public double getAuxLowerLimits(final int i) { return auxs[i].getLowerLimit(); }
	public double[] getAuxLowerLimits()
	{
		final double[] lowerlimits = new double[auxs.length];
		for(int i = 0;i < lowerlimits.length;i++) lowerlimits[i] = auxs[i].getLowerLimit();
		return lowerlimits;
	}
	
	public double getAuxUpperLimits(final int i) { return auxs[i].getUpperLimit(); }
	public double[] getAuxUpperLimits()
	{
		final double[] upperlimits = new double[auxs.length];
		for(int i = 0;i < upperlimits.length;i++) upperlimits[i] = auxs[i].getUpperLimit();
		return upperlimits;
	}
	
	/**
	 * Public trim getters delegate to private static helpers that take the array as a parameter.
	 * Here they are only called with trims, so every index refers to the full trim list, not to
	 * hTrims or vTrims.
	 */
	public int getTrimCt() { return getTrimCt(trims); }
	private static int getTrimCt(final Trim[] trims) { return trims.length; }
	
	public DeviceName getTrimNames(final int i) { return getTrimNames(trims, i); }
	private static DeviceName getTrimNames(final Trim[] trims, final int i) { return trims[i].getName(); }
	public DeviceName[] getTrimNames() { return getTrimNames(trims); }
	private static DeviceName[] getTrimNames(final Trim[] trims)
	{
		final DeviceName[] names = new DeviceName[trims.length];
		for(int i = 0;i < names.length;i++) names[i] = trims[i].getName();
		return names;
	}
	
	public Property getTrimProperties(final int i) { return getTrimProperties(trims, i); }
	private static Property getTrimProperties(final Trim[] trims, final int i) { return trims[i].getProperty(); }
	public Property[] getTrimProperties() { return getTrimProperties(trims); }
	private static Property[] getTrimProperties(final Trim[] trims)
	{
		final Property[] properties = new Property[trims.length];
		for(int i = 0;i < properties.length;i++) properties[i] = trims[i].getProperty();
		return properties;
	}
	
	public int getTrimLengths(final int i) { return getTrimLengths(trims, i); }
	private static int getTrimLengths(final Trim[] trims, final int i) { return trims[i].getLength(); }
	public int[] getTrimLengths() { return getTrimLengths(trims); }
	private static int[] getTrimLengths(final Trim[] trims)
	{
		final int[] lengths = new int[trims.length];
		for(int i = 0;i < lengths.length;i++) lengths[i] = trims[i].getLength();
		return lengths;
	}
	
	public int getTrimOffsets(final int i) { return getTrimOffsets(trims, i); }
	private static int getTrimOffsets(final Trim[] trims, final int i) { return trims[i].getOffset(); }
	public int[] getTrimOffsets() { return getTrimOffsets(trims); }
	private static int[] getTrimOffsets(final Trim[] trims)
	{
		final int[] offsets = new int[trims.length];
		for(int i = 0;i < offsets.length;i++) offsets[i] = trims[i].getOffset();
		return offsets;
	}
	
	public double getTrimLimits(final int i) { return getTrimLimits(trims, i); }
	private static double getTrimLimits(final Trim[] trims, final int i) { return trims[i].getLimit(); }
	public double[] getTrimLimits() { return getTrimLimits(trims); }
	private static double[] getTrimLimits(final Trim[] trims)
	{
		final double[] limits = new double[trims.length];
		for(int i = 0;i < limits.length;i++) limits[i] = trims[i].getLimit();
		return limits;
	}
	
	/**
	 * Returns the orientation read from the row, the same value that decided the HOR or vertical
	 * split.
	 */
	public Orientation getTrimOrientations(final int i) { return getTrimOrientations(trims, i); }
	private static Orientation getTrimOrientations(final Trim[] trims, final int i) { return trims[i].getOrientation(); }
	public Orientation[] getTrimOrientations() { return getTrimOrientations(trims); }
	private static Orientation[] getTrimOrientations(final Trim[] trims)
	{
		final Orientation[] orientations = new Orientation[trims.length];
		for(int i = 0;i < orientations.length;i++) orientations[i] = trims[i].getOrientation();
		return orientations;
	}
	
	/**
	 * BPM getters read positions, so index i here is also a matrix row index and the index for the
	 * intensity getters.
	 */
	public int getBpmCt() { return getBpmCt(positions); }
	private static int getBpmCt(final Position[] positions) { return positions.length; }
	
	public DeviceName getBpmNames(final int i) { return getBpmNames(positions, i); }
	private static DeviceName getBpmNames(final Position[] positions, final int i) { return positions[i].getName(); }
	public DeviceName[] getBpmNames() { return getBpmNames(positions); }
	private static DeviceName[] getBpmNames(final Position[] positions)
	{
		final DeviceName[] names = new DeviceName[positions.length];
		for(int i = 0;i < names.length;i++) names[i] = positions[i].getName();
		return names;
	}
	
	public Property getBpmProperties(final int i) { return getBpmProperties(positions, i); }
	private static Property getBpmProperties(final Position[] positions, final int i) { return positions[i].getProperty(); }
	public Property[] getBpmProperties() { return getBpmProperties(positions); }
	private static Property[] getBpmProperties(final Position[] positions)
	{
		final Property[] properties = new Property[positions.length];
		for(int i = 0;i < properties.length;i++) properties[i] = positions[i].getProperty();
		return properties;
	}
	
	public int getBpmLengths(final int i) { return getBpmLengths(positions, i); }
	private static int getBpmLengths(final Position[] positions, final int i) { return positions[i].getLength(); }
	public int[] getBpmLengths() { return getBpmLengths(positions); }
	private static int[] getBpmLengths(final Position[] positions)
	{
		final int[] lengths = new int[positions.length];
		for(int i = 0;i < lengths.length;i++) lengths[i] = positions[i].getLength();
		return lengths;
	}
	
	public int getBpmOffsets(final int i) { return getBpmOffsets(positions, i); }
	private static int getBpmOffsets(final Position[] positions, final int i) { return positions[i].getOffset(); }
	public int[] getBpmOffsets() { return getBpmOffsets(positions); }
	private static int[] getBpmOffsets(final Position[] positions)
	{
		final int[] offsets = new int[positions.length];
		for(int i = 0;i < offsets.length;i++) offsets[i] = positions[i].getOffset();
		return offsets;
	}
	
	/**
	 * Nominal, tolerance, inner tolerance, limit and convergence values are returned exactly as
	 * read from their columns, with no NULL handling, so a NULL column reads as 0.0.
	 */
	public double getBpmNominals(final int i) { return getBpmNominals(positions, i); }
	private static double getBpmNominals(final Position[] positions, final int i) { return positions[i].getNominal(); }
	public double[] getBpmNominals() { return getBpmNominals(positions); }
	private static double[] getBpmNominals(final Position[] positions)
	{
		final double[] nominals = new double[positions.length];
		for(int i = 0;i < nominals.length;i++) nominals[i] = positions[i].getNominal();
		return nominals;
	}
	
	public double getBpmTolerances(final int i) { return getBpmTolerances(positions, i); }
	private static double getBpmTolerances(final Position[] positions, final int i) { return positions[i].getTolerance(); }
	public double[] getBpmTolerances() { return getBpmTolerances(positions); }
	private static double[] getBpmTolerances(final Position[] positions)
	{
		final double[] tolerances = new double[positions.length];
		for(int i = 0;i < tolerances.length;i++) tolerances[i] = positions[i].getTolerance();
		return tolerances;
	}
	
	public double getBpmInnerTols(final int i) { return getBpmInnerTols(positions, i); }
	private static double getBpmInnerTols(final Position[] positions, final int i) { return positions[i].getInnerTol(); }
	public double[] getBpmInnerTols() { return getBpmInnerTols(positions); }
	private static double[] getBpmInnerTols(final Position[] positions)
	{
		final double[] innerTols = new double[positions.length];
		for(int i = 0;i < innerTols.length;i++) innerTols[i] = positions[i].getInnerTol();
		return innerTols;
	}
	
	public double getBpmLimits(final int i) { return getBpmLimits(positions, i); }
	private static double getBpmLimits(final Position[] positions, final int i) { return positions[i].getLimit(); }
	public double[] getBpmLimits() { return getBpmLimits(positions); }
	private static double[] getBpmLimits(final Position[] positions)
	{
		final double[] limits = new double[positions.length];
		for(int i = 0;i < limits.length;i++) limits[i] = positions[i].getLimit();
		return limits;
	}
	
	public double getBpmConvergences(final int i) { return getBpmConvergences(positions, i); }
	private static double getBpmConvergences(final Position[] positions, final int i) { return positions[i].getConverge(); }
	public double[] getBpmConvergences() { return getBpmConvergences(positions); }
	private static double[] getBpmConvergences(final Position[] positions)
	{
		final double[] convergences = new double[positions.length];
		for(int i = 0;i < convergences.length;i++) convergences[i] = positions[i].getConverge();
		return convergences;
	}
	
	public Orientation getBpmOrientations(final int i) { return getBpmOrientations(positions, i); }
	private static Orientation getBpmOrientations(final Position[] positions, final int i) { return positions[i].getOrientation(); }
	public Orientation[] getBpmOrientations() { return getBpmOrientations(positions); }
	private static Orientation[] getBpmOrientations(final Position[] positions)
	{
		final Orientation[] orientations = new Orientation[positions.length];
		for(int i = 0;i < orientations.length;i++) orientations[i] = positions[i].getOrientation();
		return orientations;
	}
	
	/**
	 * Always equal to getBpmCt(), since each position row adds one intensity entry, placeholder or
	 * not.
	 */
	public int getIntensityCt() { return getIntensityCt(intensities); }
	private static int getIntensityCt(final Intensity[] intensities) { return intensities.length; }
	
	/**
	 * Check this before using the other intensity getters for index i; for a placeholder the name
	 * is null and the numbers are zero.
	 */
	public boolean hasIntensity(final int i) { return intensities[i].hasIntensity(); }
	
	public DeviceName getIntensityNames(final int i) { return getIntensityNames(intensities, i); }
	private static DeviceName getIntensityNames(final Intensity[] intensities, final int i) { return intensities[i].getName(); }
	/**
	 * The array holds null at each BPM without an intensity channel.
	 */
	public DeviceName[] getIntensityNames() { return getIntensityNames(intensities); }
	private static DeviceName[] getIntensityNames(final Intensity[] intensities)
	{
		final DeviceName[] names = new DeviceName[intensities.length];
		for(int i = 0;i < names.length;i++) names[i] = intensities[i].getName();
		return names;
	}
	
	public Property getIntensityProperties(final int i) { return getIntensityProperties(intensities, i); }
	private static Property getIntensityProperties(final Intensity[] intensities, final int i) { return intensities[i].getProperty(); }
	public Property[] getIntensityProperties() { return getIntensityProperties(intensities); }
	private static Property[] getIntensityProperties(final Intensity[] intensities)
	{
		final Property[] properties = new Property[intensities.length];
		for(int i = 0;i < properties.length;i++) properties[i] = intensities[i].getProperty();
		return properties;
	}
	
	public int getIntensityLengths(final int i) { return getIntensityLengths(intensities, i); }
	private static int getIntensityLengths(final Intensity[] intensities, final int i) { return intensities[i].getLength(); }
	public int[] getIntensityLengths() { return getIntensityLengths(intensities); }
	private static int[] getIntensityLengths(final Intensity[] intensities)
	{
		final int[] lengths = new int[intensities.length];
		for(int i = 0;i < lengths.length;i++) lengths[i] = intensities[i].getLength();
		return lengths;
	}
	
	public int getIntensityOffsets(final int i) { return getIntensityOffsets(intensities, i); }
	private static int getIntensityOffsets(final Intensity[] intensities, final int i) { return intensities[i].getOffset(); }
	public int[] getIntensityOffsets() { return getIntensityOffsets(intensities); }
	private static int[] getIntensityOffsets(final Intensity[] intensities)
	{
		final int[] offsets = new int[intensities.length];
		for(int i = 0;i < offsets.length;i++) offsets[i] = intensities[i].getOffset();
		return offsets;
	}
	
	public double getIntensityLimits(final int i) { return getIntensityLimits(intensities, i); }
	private static double getIntensityLimits(final Intensity[] intensities, final int i) { return intensities[i].getLimit(); }
	public double[] getIntensityLimits() { return getIntensityLimits(intensities); }
	private static double[] getIntensityLimits(final Intensity[] intensities)
	{
		final double[] limits = new double[intensities.length];
		for(int i = 0;i < limits.length;i++) limits[i] = intensities[i].getLimit();
		return limits;
	}
	
	/**
	 * Writes the header fields, then every aux, trim, position and intensity entry numbered from
	 * 0, and then the nonzero matrix cells.
	 */
	public String toString()
	{
		StringBuilder builder = new StringBuilder("Id: " + fileId);
		builder.append("\nbeamId: " + beamId);
		builder.append("\nfileName: " + fileName);
		builder.append("\ncreateTime: " + createTime);
		builder.append("\nuserName: " + userName);
		builder.append("\ndataEvent: " + dataEvent);
		builder.append("\nautogen: " + autogen);
		builder.append("\nparent: " + parentId);
		
		for(int i = 0;i < auxs.length;i++) builder.append("\naux " + i + ":\n" + auxs[i]);
		for(int i = 0;i < trims.length;i++) builder.append("\ntrim " + i + ":\n" + trims[i]);
		for(int i = 0;i < positions.length;i++) builder.append("\nposition " + i + ":\n" + positions[i]);
		for(int i = 0;i < intensities.length;i++) builder.append("\nintensity " + i + ":\n" + intensities[i]);
		
		builder.append("\nmatrix :\n");
		for(int i = 0;i < matrix.length;i++)
		{
			for(int j = 0;j < matrix[i].length;j++)
			{
				// Zero cells are skipped, so a cell the matrix query never set and one it set to
				// 0.0 both stay out of the dump. For example, the 2x2 matrix {{0, 1.5}, {0, 0}}
				// prints only bpmId 0, trimId 1, value 1.5.
				if(matrix[i][j] != 0d)
				{
					builder.append("\n    bpmId: " + i);
					builder.append("\n    trimId: " + j);
					builder.append("\n    value: " + matrix[i][j]);
				}
			}
		}
		
		return builder.toString();
	}
}
