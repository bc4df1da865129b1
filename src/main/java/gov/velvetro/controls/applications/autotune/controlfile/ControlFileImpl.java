/*
 * Builds a read-only view of one control file from a nested structure of maps and lists, then
 * serves its fields through indexed and whole-array getters. The constructor is where data enters.
 * It turns each entry into a small holder object (aux, trim, position, intensity) and splits trims
 * and positions into horizontal and vertical subsets. It then fills a dense BPM-by-trim matrix
 * from sparse entries and tries to invert it once. The public getters read these fields
 * afterwards, and most of them pass the full array, or the subset chosen by orientation, to a
 * private static helper. The intensity arrays run parallel to the position arrays, with null
 * marking a BPM that has no intensity.
 */
package gov.velvetro.controls.applications.autotune.controlfile;

import Jama.Matrix;

import gov.velvetro.controls.applications.autotune.ControlFile;
import gov.velvetro.controls.applications.autotune.DeviceName;
import gov.velvetro.controls.applications.autotune.Util;
import gov.velvetro.controls.applications.autotune.edit.model.Orientation;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;

import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The input structure is read through raw Map and List casts, which would otherwise raise
 * unchecked warnings throughout the class.
 */
@SuppressWarnings("unchecked")
public class ControlFileImpl implements ControlFile {

    /**
     * Holds one entry of the optional aux list. Name, property, length and offset are required,
     * while the two limits may be absent. An absent limit becomes negative or positive infinity,
     * which leaves that side without a bound.
     */
    private static class Aux {
        private final DeviceName name;
        private final Property property;
        private final int length;
        private final int offset;
        private final double lowerlimit;
        private final double upperlimit;
        /**
         * A required key that is missing unboxes a null Integer and throws NullPointerException. A
         * value of the wrong type throws ClassCastException, and a name DeviceName cannot parse
         * throws CannotParseException.
         */
        public Aux(Object o) throws DeviceName.CannotParseException {
            name = new DeviceName((String)((Map)o).get("name"));
            property = Property.getProperty((Integer)((Map)o).get("property"));
            length = (Integer)((Map)o).get("length");
            offset = (Integer)((Map)o).get("offset");
            // The check tests only whether the key is present. A key that maps to null is still
            // unboxed and throws NullPointerException.
            lowerlimit = ((Map)o).containsKey("lowerlimit")
                   ? (Double)((Map)o).get("lowerlimit") 
                   : Double.NEGATIVE_INFINITY;
            upperlimit = ((Map)o).containsKey("upperlimit")
                   ?  (Double)((Map)o).get("upperlimit")
                   : Double.POSITIVE_INFINITY;                   
        }
        public DeviceName getName() { return name; }
        public Property getProperty() { return property; }
        public int getLength() { return length; }
        public int getOffset() { return offset; }
        public double getLowerLimit() { return lowerlimit; }
        public double getUpperLimit() { return upperlimit; }
        /**
         * Each line is indented four spaces so the outer toString can nest this text under an "aux
         * i:" heading.
         */
        public String toString() {
            StringBuilder sb = 
                new StringBuilder("    name: "+name);
            sb.append("\n    length: "+length);
            sb.append("\n    property: "+property);
            sb.append("\n    offset: "+offset);
            sb.append("\n    lowerlimit: "+lowerlimit);
            sb.append("\n    upperlimit: "+upperlimit);
            return sb.toString();
        }
    }

    /**
     * Holds one trim entry, and all six keys are required. The orientation string is converted
     * through Orientation.getOrientation, and the constructor later uses the result to place the
     * trim in the horizontal or vertical subset.
     */
    private static class Trim {
        private final double limit;
        private final Orientation orientation;
        private final DeviceName name;
        private final int length;
        private final Property property;
        private final int offset;
        public Trim(Object o) throws DeviceName.CannotParseException {
            limit = (Double)((Map)o).get("limit");
            orientation = Orientation.getOrientation((String)((Map)o).get("orientation"));
            name = new DeviceName((String)((Map)o).get("name"));
            length = (Integer)((Map)o).get("length");
            property = Property.getProperty((Integer)((Map)o).get("property"));
            offset = (Integer)((Map)o).get("offset");
        }
        public DeviceName getName() { return name; }
        public Property getProperty() { return property; }
        public int getLength() { return length; }
        public int getOffset() { return offset; }
        public double getLimit() { return limit; }
        public Orientation getOrientation() { return orientation; }
        public String toString() {
            StringBuilder sb = 
                new StringBuilder("    limit: "+limit);
            sb.append("\n    orientation: "+orientation);
            sb.append("\n    name: "+name);
            sb.append("\n    length: "+length);
            sb.append("\n    property: "+property);
            sb.append("\n    offset: "+offset);
            return sb.toString();
        }
    }

    /**
     * Holds the position part of one bpm entry, and all ten keys are required. The constructor
     * passes in the "position" sub-map, not the bpm entry itself. The order of positions defines
     * the matrix row order.
     */
    private static class Position {
        private final DeviceName name;
        private final double converge;
        private final Orientation orientation;
        private final int length;
        private final double nominal;
        private final double limit;
        private final int offset;
        private final double tolerance;
        private final double innerTol;
        private final Property property;
        public Position(Object o) throws DeviceName.CannotParseException {
            name = new DeviceName((String)((Map)o).get("name"));
            converge = (Double)((Map)o).get("converge");
            orientation = Orientation.getOrientation((String)((Map)o).get("orientation"));
            length = (Integer)((Map)o).get("length");
            nominal = (Double)((Map)o).get("nominal");
            limit = (Double)((Map)o).get("limit");
            offset = (Integer)((Map)o).get("offset");
            tolerance = (Double)((Map)o).get("tolerance");
            innerTol = (Double)((Map)o).get("innerTol");
            property = Property.getProperty((Integer)((Map)o).get("property"));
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
        public String toString() {
            StringBuilder sb = 
                new StringBuilder("    name: "+name);
            sb.append("\n    converge: "+converge);
            sb.append("\n    orientation: "+orientation);
            sb.append("\n    length: "+length);
            sb.append("\n    nominal: "+nominal);
            sb.append("\n    limit: "+limit);
            sb.append("\n    offset: "+offset);
            sb.append("\n    tolerance: "+tolerance);
            sb.append("\n    innerTol: "+innerTol);
            sb.append("\n    property: "+property);
            return sb.toString();
        }
    }

    /**
     * Holds the optional intensity part of one bpm entry, and all five keys are required once the
     * sub-map is present. It carries no orientation of its own. Its toString prints limit, name,
     * length and offset, but not property.
     */
    private static class Intensity {
        private final double limit;
        private final DeviceName name;
        private final int length;
        private final Property property;
        private final int offset;
        public Intensity(Object o) throws DeviceName.CannotParseException {
            limit = (Double)((Map)o).get("limit");
            name = new DeviceName((String)((Map)o).get("name"));
            length = (Integer)((Map)o).get("length");
            property = Property.getProperty((Integer)((Map)o).get("property"));
            offset = (Integer)((Map)o).get("offset");
        }
        public DeviceName getName() { return name; }
        public Property getProperty() { return property; }
        public int getLength() { return length; }
        public int getOffset() { return offset; }
        public double getLimit() { return limit; }
        public String toString() {
            StringBuilder sb = 
                new StringBuilder("    limit: "+limit);
            sb.append("\n    name: "+name);
            sb.append("\n    length: "+length);
            sb.append("\n    offset: "+offset);
            return sb.toString();
        }
    }

    private final String beamName;
    private final int id;
    private final DataEvent dataEvent;
    private final String fileName;
    private final String userName;
    private final Date createTime;
    private final int parentId;
    private final boolean autogen;
    /**
     * Kept in input order. The array is empty, not null, when the input has no aux key.
     */
    private final Aux auxs[];
    /**
     * Holds every trim in input order. hTrims and vTrims hold the same objects split by
     * orientation, each keeping the relative input order. An index into a subset is therefore
     * generally not the same as an index into trims.
     */
    private final Trim trims[];
    private final Trim hTrims[];
    private final Trim vTrims[];
    /**
     * Holds every BPM position in input order. Index i here is row i of matrix and entry i of
     * intensities.
     */
    private final Position positions[];
    private final Position hPositions[];
    private final Position vPositions[];
    /**
     * Has the same length and indexes as positions, with null for a BPM that has no intensity.
     * hIntensities lines up with hPositions and vIntensities with vPositions in the same way.
     */
    private final Intensity intensities[];
    private final Intensity hIntensities[];
    private final Intensity vIntensities[];
    private final double[][] matrix;
    /**
     * Null when inversion failed for any reason, including a non-square matrix.
     */
    private final double[][] invMatrix;

    /**
     * Expects o to be a Map with the keys fileId, dataEvent, fileName, userName, createTime,
     * parent_file_id, autogen, trim, bpm and matrix, while aux is optional. A missing trim, bpm or
     * matrix key makes the for-each loop iterate over null and throw NullPointerException. The
     * same happens when unboxing a missing fileId, parent_file_id or autogen.
     */
    public ControlFileImpl(String beamName, Object o) throws DeviceName.CannotParseException {
        this.beamName = beamName;
        id = (Integer)((Map)o).get("fileId");
        // The ParseException is wrapped in an unchecked exception, so
        // DeviceName.CannotParseException remains the only checked exception this constructor
        // declares.
        try { dataEvent = DataEventFactory.stringToEvent((String)((Map)o).get("dataEvent")); }
        catch ( ParseException pe ) { throw new RuntimeException(pe); }
        fileName = (String)((Map)o).get("fileName");
        userName = (String)((Map)o).get("userName");
        // The create time arrives as a byte array. It is restored through Util.deserialize and
        // cast to Date, so any other deserialized type throws ClassCastException.
        createTime = (Date)Util.deserialize((byte[])((Map)o).get("createTime"));
        parentId = (Integer)((Map)o).get("parent_file_id");
        autogen = (Boolean)((Map)o).get("autogen");
        {
            // Each bare block scopes its temporary lists, so the names list, hList and vList can
            // be reused for aux, trims and BPMs.
            List<Aux> list = new LinkedList<>();
            // Aux is the only optional list, and without the key auxs ends up as an empty array.
            if ( ((Map)o).containsKey("aux") ) {
                for ( Object e : (List)((Map)o).get("aux") )
                    list.add(new Aux(e));
            }
            auxs = list.toArray(new Aux[0]);
        }
        {
            List<Trim> list = new LinkedList<>();
            List<Trim> hList = new LinkedList<>();
            List<Trim> vList = new LinkedList<>();
            // Each Trim object is added to the full list and to exactly one orientation list, so
            // both views share the same instance.
            for ( Object e : (List)((Map)o).get("trim") ) {
                Trim trim = new Trim(e);
                list.add(trim);
                // The test is an identity comparison against HOR, so any other value goes to the
                // vertical list. For example, orientations [HOR, VER, HOR] give hTrims = {trim 0,
                // trim 2} and vTrims = {trim 1}, so getTrimNames(HOR, 1) returns the name of
                // trims[2].
                if ( trim.getOrientation() == Orientation.Constants.HOR ) hList.add(trim);
                else vList.add(trim) ;
            }
            trims = list.toArray(new Trim[0]);
            hTrims = hList.toArray(new Trim[0]);
            vTrims = vList.toArray(new Trim[0]);
        }
        {
            List<Position> list = new LinkedList<>();
            List<Position> hList = new LinkedList<>();
            List<Position> vList = new LinkedList<>();
            List<Intensity> intensityList = new LinkedList<>();
            List<Intensity> hIntensityList = new LinkedList<>();
            List<Intensity> vIntensityList = new LinkedList<>();
            // Each bpm entry is a map with a required "position" sub-map and an optional
            // "intensity" sub-map.
            for ( Object e : (List)((Map)o).get("bpm") ) {
                Position position = new Position(((Map)e).get("position"));
                // A BPM without intensity still gets a null slot, which keeps intensities
                // index-aligned with positions. For example, BPMs A (with intensity) and B
                // (without) give intensities = [IA, null], and getIntensityCt() returns 2.
                Intensity intensity = ((Map)e).containsKey("intensity")
                    ? new Intensity(((Map)e).get("intensity")) : null;
                list.add(position);
                intensityList.add(intensity);
                // An intensity is filed under its position's orientation, because Intensity has no
                // orientation field.
                if ( position.getOrientation() == Orientation.Constants.HOR ) {
                    hList.add(position);
                    hIntensityList.add(intensity);
                }
                else {
                    vList.add(position);
                    vIntensityList.add(intensity);
                }
            }
            positions = list.toArray(new Position[0]);
            hPositions = hList.toArray(new Position[0]);
            vPositions = vList.toArray(new Position[0]);
            intensities = intensityList.toArray(new Intensity[0]);
            hIntensities = hIntensityList.toArray(new Intensity[0]);
            vIntensities = vIntensityList.toArray(new Intensity[0]);
        }
        // Java zero-fills each new row, so cells with no input entry read as 0.0. With zero BPMs
        // the matrix has no rows at all.
        matrix = new double[positions.length][];
        for ( int i = 0; i < positions.length; i++ ) matrix[i] = new double[trims.length];
        // Each entry sets one cell. bpmId and trimId index the full positions and trims arrays,
        // not the orientation subsets. An id out of range throws ArrayIndexOutOfBoundsException,
        // and a repeated (bpmId, trimId) pair keeps the last value. For example, 2 BPMs, 3 trims
        // and the single entry {bpmId 1, trimId 2, value 0.5} give matrix[1][2] = 0.5, with the
        // other five cells at 0.0.
        for ( Object e : (List)((Map)o).get("matrix") )
            matrix[(Integer)((Map)e).get("bpmId")][(Integer)((Map)e).get("trimId")] =
                (Double)((Map)e).get("value");
        // This must run after all matrix entries are written, because the inverse is computed once
        // here and never refreshed.
        invMatrix = getInverse(matrix);
    }

    /**
     * Catches any exception and returns null, so a failed inversion never aborts construction. For
     * example, 3 BPMs and 2 trims give a 3x2 matrix, invertMatrix throws "Matrix is not square",
     * and the result is null. A singular square matrix also ends as null when Jama throws.
     */
    private static double[][] getInverse(double[][] m) {
        try { return invertMatrix(m); }
        catch ( Exception ex ) { return null; }
    }

    public String getBeamName() { return beamName; }

    public int getFileId() { return id; }

    public DataEvent getDataEvent() { return dataEvent; }

    public String getFileName() { return fileName; }

    public String getUserName() { return userName; }

    public Date getCreateTime() { return createTime; }

    public int getParentId() { return parentId; }
    
    public boolean getAutogen() { return autogen; }
    
    /**
     * Returns the array held by this object, not a copy. Writing into it changes what getMatrix
     * reports, but not invMatrix, which was computed from the earlier values.
     */
    public double[][] getMatrix() { return matrix; }

    /**
     * The row is the BPM index and the column is the trim index, both counted over the full lists.
     */
    public double getMatrix(int row, int col) { return matrix[row][col]; }

    /**
     * May return null, see getInverse.
     */
    public double[][] getInverseMatrix() { return invMatrix; }

    /**
     * Throws NullPointerException when inversion failed, because invMatrix is then null.
     */
    public double getInverseMatrix(int row, int col) { return invMatrix[row][col]; }

    /**
     * Only the row count is compared with the first row's length. An empty matrix skips the check
     * and is handed to Jama as is.
     */
    public static double[][] invertMatrix(double[][] m) {
        if ( (m.length > 0) && (m.length != m[0].length) )
            throw new RuntimeException("Matrix is not square");
        // Jama inverts a square matrix and throws when it is singular. getArray returns the
        // result's own storage, which is separate from m.
        return new Matrix(m).inverse().getArray();
    }

    public int getAuxCt() { return auxs.length; }

    /**
     * The singular-index getters return one element, with the index counted over the aux list in
     * input order. An index outside the list throws ArrayIndexOutOfBoundsException.
     */
    public DeviceName getAuxNames(int index) { return auxs[index].getName(); }

    /**
     * Each array getter builds a new array on every call, so callers can change the result without
     * affecting this object's state.
     */
    public DeviceName[] getAuxNames() {
        DeviceName[] values = new DeviceName[auxs.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = auxs[i].getName();
        return values;
    }

    public Property getAuxProperties(int index) { return auxs[index].getProperty(); }

    public Property[] getAuxProperties() {
        Property[] values = new Property[auxs.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = auxs[i].getProperty();
        return values;
    }

    public int getAuxLengths(int index) { return auxs[index].getLength(); }

    public int[] getAuxLengths() {
        int[] values = new int[auxs.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = auxs[i].getLength();
        return values;
    }
    
    public int getAuxOffsets(int index) { return auxs[index].getOffset(); }

    public int[] getAuxOffsets() {
        int[] values = new int[auxs.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = auxs[i].getOffset();
        return values;
    }
    
    /**
     * Returns negative infinity for an aux entry whose input had no lowerlimit. The same rule
     * gives positive infinity for upperlimit.
     */
    public double getAuxLowerLimits(int index) { return auxs[index].getLowerLimit(); }

    public double[] getAuxLowerLimits() {
        double[] values = new double[auxs.length];
        for ( int i = 0; i < values.length; i++ ) 
            values[i] = auxs[i].getLowerLimit();
        return values;
    }
    
    public double getAuxUpperLimits(int index) { return auxs[index].getUpperLimit(); }

    public double[] getAuxUpperLimits() {
        double[] values = new double[auxs.length];
        for ( int i = 0; i < values.length; i++ ) 
            values[i] = auxs[i].getUpperLimit();
        return values;
    }

    public int getTrimCt() { return getTrimCt(trims); }

    /**
     * Any orientation other than HOR, including null, selects the vertical subset. The same choice
     * is used by every orientation overload below.
     */
    public int getTrimCt(Orientation orientation) {
        return getTrimCt((orientation == Orientation.Constants.HOR) ? hTrims : vTrims);
    }

    /**
     * The private static helpers take the array as a parameter, so one body serves both the full
     * list and either orientation subset.
     */
    private static int getTrimCt(Trim[] trims) { return trims.length; }

    public DeviceName getTrimNames(int index) { return getTrimNames(trims, index); }

    /**
     * The index counts within the chosen orientation subset, not within the full trim list.
     */
    public DeviceName getTrimNames(Orientation orientation, int index) {
        return getTrimNames((orientation == Orientation.Constants.HOR) ? hTrims : vTrims, index);
    }

    private static DeviceName getTrimNames(Trim[] trims, int index) { return trims[index].getName(); }

    public DeviceName[] getTrimNames() { return getTrimNames(trims); }

    public DeviceName[] getTrimNames(Orientation orientation) {
        return getTrimNames((orientation == Orientation.Constants.HOR) ? hTrims : vTrims);
    }

    private static DeviceName[] getTrimNames(Trim[] trims) {
        DeviceName[] values = new DeviceName[trims.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = trims[i].getName();
        return values;
    }

    /**
     * Properties, lengths, offsets and orientations have no orientation overload, so their indexes
     * always count over the full trim list.
     */
    public Property getTrimProperties(int index) { return getTrimProperties(trims, index); }

    private static Property getTrimProperties(Trim[] trims, int index) { return trims[index].getProperty();    }

    public Property[] getTrimProperties() { return getTrimProperties(trims); }

    private static Property[] getTrimProperties(Trim[] trims) {
        Property[] values = new Property[trims.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = trims[i].getProperty();
        return values;
    }

    public int getTrimLengths(int index) { return getTrimLengths(trims, index); }

    private static int getTrimLengths(Trim[] trims, int index) { return trims[index].getLength(); }

    public int[] getTrimLengths() { return getTrimLengths(trims); }

    private static int[] getTrimLengths(Trim[] trims) {
        int[] values = new int[trims.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = trims[i].getLength();
        return values;
    }
    
    public int getTrimOffsets(int index) { return getTrimOffsets(trims, index); }

    private static int getTrimOffsets(Trim[] trims, int index) { return trims[index].getOffset(); }

    public int[] getTrimOffsets() { return getTrimOffsets(trims); }

    private static int[] getTrimOffsets(Trim[] trims) {
        int[] values = new int[trims.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = trims[i].getOffset();
        return values;
    }

    /**
     * Reads the limit of the trim at this index in the full list. The orientation overload reads
     * from the chosen subset instead.
     */
    public double getTrimLimits(int index) { return getTrimLimits(trims, index); }

    public double getTrimLimits(Orientation orientation, int index) { 
        return getTrimLimits((orientation == Orientation.Constants.HOR) ? hTrims : vTrims, index);
    }

    private static double getTrimLimits(Trim[] trims, int index) { return trims[index].getLimit(); }

    public double[] getTrimLimits() { return getTrimLimits(trims); }

    public double[] getTrimLimits(Orientation orientation) { 
        return getTrimLimits((orientation == Orientation.Constants.HOR) ? hTrims : vTrims);        
    }

    private static double[] getTrimLimits(Trim[] trims) {
        double[] values = new double[trims.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = trims[i].getLimit();
        return values;
    }

    /**
     * Reading a trim's orientation by full-list index lets callers map a full index to its subset
     * without keeping both views.
     */
    public Orientation getTrimOrientations(int index) { 
        return getTrimOrientations(trims, index);
    }

    private static Orientation getTrimOrientations(Trim[] trims, int index) { 
        return trims[index].getOrientation();
    }

    public Orientation[] getTrimOrientations() { return getTrimOrientations(trims); }

    private static Orientation[] getTrimOrientations(Trim[] trims) {
        Orientation[] values = new Orientation[trims.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = trims[i].getOrientation();
        return values;
    }

    /**
     * Equals the number of matrix rows, because the rows are allocated from positions.length.
     */
    public int getBpmCt() { return getBpmCt(positions); }

    public int getBpmCt(Orientation orientation) {
        return getBpmCt((orientation == Orientation.Constants.HOR) ? hPositions : vPositions);
    }
    
    private static int getBpmCt(Position[] positions) { return positions.length; }
    
    /**
     * This index is the same as the matrix row index and the intensities index for that BPM.
     */
    public DeviceName getBpmNames(int index) { return getBpmNames(positions, index); }

    public DeviceName getBpmNames(Orientation orientation, int index) {
        return getBpmNames((orientation == Orientation.Constants.HOR) ? hPositions : vPositions, index);
    }

    private static DeviceName getBpmNames(Position[] positions, int index) { 
        return positions[index].getName();
    }

    public DeviceName[] getBpmNames() { return getBpmNames(positions); }

    public DeviceName[] getBpmNames(Orientation orientation) {
        return getBpmNames((orientation == Orientation.Constants.HOR) ? hPositions : vPositions);
    }

    private static DeviceName[] getBpmNames(Position[] positions) {
        DeviceName[] values = new DeviceName[positions.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = positions[i].getName();
        return values;
    }

    public Property getBpmProperties(int index) { return getBpmProperties(positions, index); }

    private static Property getBpmProperties(Position[] positions, int index) {
        return positions[index].getProperty();
    }
    
    public Property[] getBpmProperties() { return getBpmProperties(positions); }

    private static Property[] getBpmProperties(Position[] positions) {
        Property[] values = new Property[positions.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = positions[i].getProperty();
        return values;
    }

    public int getBpmLengths(int index) { return getBpmLengths(positions, index); }

    private static int getBpmLengths(Position[] positions, int index) { 
        return positions[index].getLength();
    }

    public int[] getBpmLengths() { return getBpmLengths(positions); }

    private static int[] getBpmLengths(Position[] positions) {
        int[] values = new int[positions.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = positions[i].getLength();
        return values;
    }

    public int getBpmOffsets(int index) { return getBpmOffsets(positions, index); }
    
    private static int getBpmOffsets(Position[] positions, int index) {
        return positions[index].getOffset();
    }

    public int[] getBpmOffsets() { return getBpmOffsets(positions); }

    private static int[] getBpmOffsets(Position[] positions) {
        int[] values = new int[positions.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = positions[i].getOffset();
        return values;
    }
    
    /**
     * Nominals, tolerances, inner tolerances and limits have orientation overloads that index the
     * subset. Properties, lengths, offsets, convergences and orientations index only the full
     * list.
     */
    public double getBpmNominals(int index) { return getBpmNominals(positions, index); }

    public double getBpmNominals(Orientation orientation, int index) {
        return getBpmNominals((orientation == Orientation.Constants.HOR) ? hPositions : vPositions, index);
    }

    private static double getBpmNominals(Position[] positions, int index) { 
        return positions[index].getNominal();
    }

    public double[] getBpmNominals() { return getBpmNominals(positions); }

    public double[] getBpmNominals(Orientation orientation) {
        return getBpmNominals((orientation == Orientation.Constants.HOR) ? hPositions : vPositions);
    }

    private static double[] getBpmNominals(Position[] positions) {
        double[] values = new double[positions.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = positions[i].getNominal();
        return values;
    }

    public double getBpmTolerances(int index) { return getBpmTolerances(positions, index); }

    public double getBpmTolerances(Orientation orientation, int index) {
        return getBpmTolerances((orientation == Orientation.Constants.HOR) ? hPositions : vPositions, index);
    }
    
    private static double getBpmTolerances(Position[] positions, int index) { 
        return positions[index].getTolerance();
    }

    public double[] getBpmTolerances() { return getBpmTolerances(positions); }

    public double[] getBpmTolerances(Orientation orientation) {
        return getBpmTolerances((orientation == Orientation.Constants.HOR) ? hPositions : vPositions);
    }

    private static double[] getBpmTolerances(Position[] positions) {
        double[] values = new double[positions.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = positions[i].getTolerance();
        return values;
    }

    public double getBpmInnerTols(int index) { return getBpmInnerTols(positions, index); }

    public double getBpmInnerTols(Orientation orientation, int index) {
        return getBpmInnerTols((orientation == Orientation.Constants.HOR) ? hPositions : vPositions, index);
    }
    
    private static double getBpmInnerTols(Position[] positions, int index) { 
        return positions[index].getInnerTol();
    }

    public double[] getBpmInnerTols() { return getBpmInnerTols(positions); }

    public double[] getBpmInnerTols(Orientation orientation) {
        return getBpmInnerTols((orientation == Orientation.Constants.HOR) ? hPositions : vPositions);
    }

    private static double[] getBpmInnerTols(Position[] positions) {
        double[] values = new double[positions.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = positions[i].getInnerTol();
        return values;
    }

    public double getBpmLimits(int index) { return getBpmLimits(positions, index); }

    public double getBpmLimits(Orientation orientation, int index) {
        return getBpmLimits((orientation == Orientation.Constants.HOR) ? hPositions : vPositions, index);
    }
    
    private static double getBpmLimits(Position[] positions, int index) {
        return positions[index].getLimit();
    }

    public double[] getBpmLimits() { return getBpmLimits(positions); }

    public double[] getBpmLimits(Orientation orientation) { 
        return getBpmLimits((orientation == Orientation.Constants.HOR) ? hPositions : vPositions);
    }
    
    private static double[] getBpmLimits(Position[] positions) {
        double[] values = new double[positions.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = positions[i].getLimit();
        return values;
    }

    /**
     * Convergence has no orientation overload, so the index always counts over the full BPM list.
     */
    public double getBpmConvergences(int index) { return getBpmConvergences(positions, index); }

    private static double getBpmConvergences(Position[] positions, int index) {
        return positions[index].getConverge();
    }

    public double[] getBpmConvergences() { return getBpmConvergences(positions); }

    private static double[] getBpmConvergences(Position[] positions) {
        double[] values = new double[positions.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = positions[i].getConverge();
        return values;
    }

    public Orientation getBpmOrientations(int index) { 
        return getBpmOrientations(positions, index);
    }

    private static Orientation getBpmOrientations(Position[] positions, int index) { 
        return positions[index].getOrientation();
    }

    public Orientation[] getBpmOrientations() { return getBpmOrientations(positions); }

    private static Orientation[] getBpmOrientations(Position[] positions) {
        Orientation[] values = new Orientation[positions.length];
        for ( int i = 0; i < values.length; i++ ) values[i] = positions[i].getOrientation();
        return values;
    }

    /**
     * Counts every BPM, including those without intensity, because intensities runs parallel to
     * positions.
     */
    public int getIntensityCt() { return getIntensityCt(intensities); }

    private static int getIntensityCt(Intensity[] intensities) {
        return intensities.length;
    }

    public DeviceName getIntensityNames(int index) { 
        return getIntensityNames(intensities, index);
    }

    /**
     * The index counts within the chosen subset, which lines up with the same index in
     * getBpmNames(orientation, index).
     */
    public DeviceName getIntensityNames(Orientation orientation, int index) {
        return getIntensityNames((orientation == Orientation.Constants.HOR) 
                                     ? hIntensities : vIntensities, index);
    }

    /**
     * Returns null when the BPM at this index has no intensity.
     */
    private static DeviceName getIntensityNames(Intensity[] intensities, int index) {
        return (intensities[index] == null) ? null : intensities[index].getName();
    }

    public DeviceName[] getIntensityNames() { return getIntensityNames(intensities); }

    public DeviceName[] getIntensityNames(Orientation orientation) {
        return getIntensityNames((orientation == Orientation.Constants.HOR) 
                                     ? hIntensities : vIntensities);
    }

    private static DeviceName[] getIntensityNames(Intensity[] intensities) {
        DeviceName[] values = new DeviceName[intensities.length];
        for ( int i = 0; i < values.length; i++ ) 
            values[i] = (intensities[i] == null) ? null : intensities[i].getName();
        return values;
    }

    public Property getIntensityProperties(int index) { 
        return getIntensityProperties(intensities, index);
    }

    /**
     * A BPM without intensity gives Property.Constants.PRNULL here, while the array form below
     * puts null in that slot.
     */
    private static Property getIntensityProperties(Intensity[] intensities, int index) {
        return (intensities[index] == null) ? Property.Constants.PRNULL : intensities[index].getProperty();
    }

    public Property[] getIntensityProperties() { return getIntensityProperties(intensities); }

    private static Property[] getIntensityProperties(Intensity[] intensities) {
        Property values[] = new Property[intensities.length];
        for ( int i = 0; i < values.length; i++ )
            values[i] = (intensities[i] == null) ? null : intensities[i].getProperty();
        return values;
    }

    public int getIntensityLengths(int index) {
        return getIntensityLengths(intensities, index);
    }

    /**
     * A BPM without intensity gives 0 here but -1 in the array form. For example, intensities [IA
     * with length 4, null] give getIntensityLengths(1) = 0 and getIntensityLengths()[1] = -1.
     */
    private static int getIntensityLengths(Intensity[] intensities, int index) {
        return (intensities[index] == null) ? 0 : intensities[index].getLength();
    }

    public int[] getIntensityLengths() { return getIntensityLengths(intensities); }

    private static int[] getIntensityLengths(Intensity[] intensities) {
        int[] values = new int[intensities.length];
        for ( int i = 0; i < values.length; i++ ) 
            values[i] = (intensities[i] == null) ? -1 : intensities[i].getLength();
        return values;
    }

    public int getIntensityOffsets(int index) {
        return getIntensityOffsets(intensities, index);
    }

    /**
     * A BPM without intensity gives 0 from this single-index form and -1 from the array form
     * below.
     */
    private static int getIntensityOffsets(Intensity[] intensities, int index) {
        return (intensities[index] == null) ? 0 : intensities[index].getOffset();
    }

    public int[] getIntensityOffsets() { return getIntensityOffsets(intensities); }

    private static int[] getIntensityOffsets(Intensity[] intensities) {
        int[] values = new int[intensities.length];
        for ( int i = 0; i < values.length; i++ )
            values[i] = (intensities[i] == null) ? -1 : intensities[i].getOffset();
        return values;
    }

    public double getIntensityLimits(int index) { 
        return getIntensityLimits(intensities, index);
    }

    public double getIntensityLimits(Orientation orientation, int index) {
        return getIntensityLimits((orientation == Orientation.Constants.HOR) 
                                      ? hIntensities : vIntensities, index);
    }
    
    /**
     * A BPM without intensity gives 0.0 here, while the array form uses NaN.
     */
    private static double getIntensityLimits(Intensity[] intensities, int index) {
        return (intensities[index] == null) ? 0.0 : intensities[index].getLimit();
    }

    public double[] getIntensityLimits() { return getIntensityLimits(intensities); }   

    public double[] getIntensityLimits(Orientation orientation) {
        return getIntensityLimits((orientation == Orientation.Constants.HOR) 
                                      ? hIntensities : vIntensities);
    }

    /**
     * NaN marks a BPM without intensity. Any comparison with NaN is false, so callers need
     * Double.isNaN to detect it.
     */
    private static double[] getIntensityLimits(Intensity[] intensities) {
        double[] values = new double[intensities.length];
        for ( int i = 0; i < values.length; i++ )
            values[i] = (intensities[i] == null) ? Double.NaN : intensities[i].getLimit();
        return values;
    }

    /**
     * The text leaves out beamName, parentId, autogen and the inverse matrix. A BPM without
     * intensity prints as "null" under its intensity heading.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("Id: "+id);
        sb.append("\ndataEvent: "+dataEvent);
        sb.append("\nfileName: "+fileName);
        sb.append("\nuserName: "+userName);
        sb.append("\ncreateTime: "+createTime);
        for ( int i = 0; i < auxs.length; i++ )
            sb.append("\naux "+i+":\n"+auxs[i]);
        for ( int i = 0; i < trims.length; i++ )
            sb.append("\ntrim "+i+":\n"+trims[i]);
        for ( int i = 0; i < positions.length; i++ )
            sb.append("\nposition "+i+":\n"+positions[i]);
        for ( int i = 0; i < intensities.length; i++ )
            sb.append("\nintensity "+i+":\n"+intensities[i]);
        sb.append("\nmatrix :\n");
        // Only non-zero cells are printed, in the bpmId, trimId and value form of the input
        // entries. A cell that was explicitly set to 0.0 therefore does not appear.
        for ( int i = 0; i < matrix.length; i++ ) {
            for ( int j = 0; j < matrix[i].length; j++ )
                if ( matrix[i][j] != 0.0 ) {
                    sb.append("\n    bpmId: "+i);
                    sb.append("\n    trimId: "+j);
                    sb.append("\n    value: "+matrix[i][j]);
                }
        }
        return sb.toString();
    }
}
