/*
 * Holds an editable copy of an autotune control file: a header, auxiliary devices, trim magnets,
 * BPMs with optional intensity devices, and a BPM-by-trim matrix. It also reports whether the
 * edits differ from the ControlFile it was built from and whether they could be committed. The
 * constructor copies the ControlFile into name arrays, which fix the device order, and maps, which
 * hold each device's data keyed by DeviceName. Public setters change one piece, call checkCommit
 * to refresh the modified, saveable and state-string fields, and then fire a property-change
 * event. XML files, CSV files and a servlet matrix import are each parsed into local structures
 * first and only then applied through the private bulk setters. The current state can be written
 * back as XML, as a CSV matrix, or as a nested Hashtable for XML-RPC.
 */
package gov.velvetro.controls.applications.autotune.edit.model;

import com.Ostermiller.util.CSVParse;
import com.Ostermiller.util.CSVPrint;
import com.Ostermiller.util.ExcelCSVParser;
import com.Ostermiller.util.ExcelCSVPrinter;

import gov.velvetro.controls.applications.autotune.ControlFile;
import gov.velvetro.controls.applications.autotune.DeviceName;
import gov.velvetro.controls.applications.autotune.DeviceNameSet;
import gov.velvetro.controls.applications.autotune.FileType;
import gov.velvetro.controls.applications.autotune.Servlet;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.events.DataEvent;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xmlrpc.XmlRpcException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ControlFileModel extends AbstractControlFileModel {
    /**
     * Event names passed to firePropertyChange. The single-item setters send old and new values;
     * the bulk setters and the file loaders send null for both, meaning a whole list or map was
     * replaced.
     */
    public static final String FileIdProperty = "fileIdProperty";
    public static final String FileNameProperty = "fileNameProperty";
    public static final String DataEventProperty = "dataEventProperty";

    public static final String AuthorProperty = "authorProperty";
    public static final String ParentProperty = "parentProperty";
    public static final String AutogenProperty = "autogenProperty";
    public static final String CreateTimeProperty = "createTimeProperty";

    public static final String AuxListProperty = "auxListProperty";
    public static final String TrimListProperty = "trimListProperty";
    public static final String BpmListProperty = "bpmListProperty";

    public static final String AuxProperty = "auxProperty";
    public static final String TrimProperty = "trimProperty";
    public static final String PositionProperty = "positionProperty";
    public static final String IntensityProperty = "intensityProperty";

    public static final String MatrixProperty = "matrixProperty";

    /**
     * Baseline that every is*Modified check compares against. The field is final, so edits are
     * always measured against the ControlFile given to the constructor.
     */
    private final ControlFile controlFile;
    /**
     * Written only by checkCommit. The initial values (not saveable, not modified, unchanged
     * message) match a model that has just been copied from its ControlFile.
     */
    private boolean saveable = false;
    private boolean modified = false;
    private String stateString = "Control file is unchanged";

    // Model headerData
    private final ModelHeaderData headerData;

    // Model auxiliary monitors;
    private final ModelAuxMap auxMap = new ModelAuxMap();
    /**
     * Device order for display and saving. auxMap holds each device's data by name, and the
     * accessors and savers look up auxMap with every entry of this array, so each name here needs
     * an entry there.
     */
    private DeviceName[] auxs;

    // Model trim magnets data
    private final ModelTrimMap trimMap = new ModelTrimMap();
    /**
     * Trim order; it also fixes the column order used by getMatrix, setMatrix and the CSV and XML
     * matrix output.
     */
    private DeviceName[] trims;

    // Model BPM position and intensity data
    private final ModelBpmMap bpmMap = new ModelBpmMap();
    /**
     * BPM order; it also fixes the row order used by getMatrix, setMatrix and every matrix output.
     */
    private DeviceName[] bpms;

    // Model matrix data
    private final ModelMatrixMap matrix;

    /**
     * One factory per model, configured in the constructor; getDocument creates a new
     * DocumentBuilder from it on each load.
     */
    final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

    /**
     * Copies every part of the ControlFile into this model, so later edits never write into the
     * ControlFile itself through these structures.
     */
    public ControlFileModel(ControlFile controlFile) {
        this.controlFile= controlFile;

        try {
            // Validate loaded files against their DTD and drop whitespace between elements
            documentBuilderFactory.setFeature("http://xml.org/sax/features/validation", true);
            // External general and parameter entities are switched off while validation stays on.
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Element-content whitespace can only be recognised as ignorable when the parser
            // validates against a DTD, which is why validation is turned on above.
            documentBuilderFactory.setIgnoringElementContentWhitespace(true);
        } catch (ParserConfigurationException e) {
            // setFeature's checked exception is rethrown unchecked, so a parser that cannot be
            // configured this way makes the constructor fail.
            throw new RuntimeException(e);
        }

        // The header is copied field by field; the header setters below change only this copy.
        headerData = new ModelHeaderData(controlFile.getFileId(),
                                         controlFile.getFileName(),
                                         controlFile.getDataEvent(),
                                         controlFile.getParentId(),
                                         controlFile.getAutogen(),
                                         controlFile.getUserName(),
                                         controlFile.getCreateTime());

        // Entry i of each getAux* array belongs to name i. The loop relies on those arrays being
        // at least as long as the name array.
        auxs = controlFile.getAuxNames();
        for (int i=0;i<auxs.length;i++) {
            auxMap.addAux(auxs[i],
                          new ModelAuxData(controlFile.getAuxProperties(i),
                                           controlFile.getAuxLengths(i),
                                           controlFile.getAuxOffsets(i),
                                           controlFile.getAuxLowerLimits(i),
                                           controlFile.getAuxUpperLimits(i)));
        }

        trims = controlFile.getTrimNames();
        for (int i=0;i<trims.length;i++) {
            trimMap.addTrim(trims[i],
                            new ModelTrimData(controlFile.getTrimProperties(i),
                                              controlFile.getTrimLengths(i),
                                              controlFile.getTrimOffsets(i),
                                              controlFile.getTrimLimits(i),
                                              controlFile.getTrimOrientations(i)));
        }

        // Each BPM gets position data and, when present, intensity data. Both are stored under the
        // BPM's name, not the intensity device's name.
        bpms = controlFile.getBpmNames();
        for (int i=0;i<bpms.length;i++) {
            // A null intensity name for BPM i means that BPM has no intensity device, so null is
            // stored instead of intensity data. The intensity getters then return their defaults.
            bpmMap.addBpm(bpms[i],
                          new ModelPositionData(controlFile.getBpmProperties(i),
                                                controlFile.getBpmLengths(i),
                                                controlFile.getBpmOffsets(i),
                                                controlFile.getBpmNominals(i),
                                                controlFile.getBpmTolerances(i),
                                                controlFile.getBpmInnerTols(i),
                                                controlFile.getBpmLimits(i),
                                                controlFile.getBpmConvergences(i),
                                                controlFile.getBpmOrientations(i)),
                          controlFile.getIntensityNames(i) == null ? null :
                          new ModelIntensityData(controlFile.getIntensityNames(i),
                                                 controlFile.getIntensityProperties(i),
                                                 controlFile.getIntensityLengths(i),
                                                 controlFile.getIntensityOffsets(i),
                                                 controlFile.getIntensityLimits(i)));
        }

        // Rows follow bpms and columns follow trims, the same [bpm][trim] layout that loadFromCSV
        // builds.
        matrix = new ModelMatrixMap(bpms, trims, controlFile.getMatrix());
    }

    // Accessor Methods
    public boolean isSaveable() {
        return saveable;
    }

    public boolean isModified() {
        return modified;
    }
    
    public String getStateString() {
        return stateString;
    }
    
    public int getFileId() {
        return headerData.fileId;
    }

    /**
     * The file id, create time, author, parent and autogen setters are private and used only while
     * loading XML. They skip checkCommit because isHeaderModified never looks at these fields.
     */
    private void setFileId(int fileId) {
        int oldFileId = headerData.fileId;
        headerData.fileId = fileId;
        firePropertyChange(FileIdProperty, oldFileId, fileId);
    }

    public String getFileName() {
        return headerData.fileName;
    }

    public void setFileName(String fileName) {
        String oldFileName = headerData.fileName;
        headerData.fileName = fileName;
        // checkCommit runs before the event, so a listener that reads isSaveable, isModified or
        // getStateString while handling the event sees the new state.
        checkCommit(); // must be first
        firePropertyChange(FileNameProperty, oldFileName, fileName);
    }

    public Date getCreateTime() {
        return headerData.createTime;
    }

    private void setCreateTime(Date createTime) {
        Date oldCreateTime = headerData.createTime;
        headerData.createTime = createTime;
        firePropertyChange(CreateTimeProperty, oldCreateTime, createTime);
    }

    public DataEvent getDataEvent() {
        return headerData.dataEvent;
    }

    /**
     * A null data event is allowed here, but isHeaderCommitable then reports "Missing data event"
     * and the model cannot be saved.
     */
    public void setDataEvent(DataEvent dataEvent) {
        DataEvent oldDataEvent = headerData.dataEvent;
        headerData.dataEvent = dataEvent;
        checkCommit(); // must be first
        firePropertyChange(DataEventProperty, oldDataEvent, dataEvent);
    }
    
    public String getAuthor() {
        return headerData.author;
    }

    private void setAuthor(String author) {
        String oldAuthor = headerData.author;
        headerData.author = author;
        firePropertyChange(AuthorProperty, oldAuthor, author);
    }

    public int getParent() {
        return headerData.parent;
    }

    private void setParent(int parent) {
        int oldParent = headerData.parent;
        headerData.parent = parent;
        firePropertyChange(ParentProperty, oldParent, parent);
    }
    
    public boolean getAutogen() {
        return headerData.autogen;
    }

    private void setAutogen(boolean autogen) {
        boolean oldAutogen = headerData.autogen;
        headerData.autogen = autogen;
        firePropertyChange(AutogenProperty, oldAutogen, autogen);
    }

    /**
     * Index-based access follows the order in auxs. Valid indexes are 0 to getAuxCt()-1.
     */
    public int getAuxCt() {
        return auxs.length;
    }

    public DeviceName getAuxName(int i) {
        return auxs[i];
    }

    /**
     * Returns a copy, so a caller reordering the array cannot change the model without going
     * through setAuxName.
     */
    public DeviceName[] getAuxName() {
        return auxs.clone();
    }

    /**
     * Replaces only the order or membership of the list; auxMap is left alone, so data stays keyed
     * by name. If the new list has the same length and equal names at every position, no
     * checkCommit runs and no event fires. Example: [A,B] to [B,A] counts as a change, because
     * isAuxModified compares positions.
     */
    public void setAuxName(DeviceName[] names) {
        DeviceName[] oldNames = auxs;
        auxs = names.clone();

        boolean equal = oldNames.length == names.length;
        // Stops at the first differing position; the length test above keeps the index inside
        // oldNames.
        for (int j=0;equal && j<names.length;j++) {
            if (!names[j].equals(oldNames[j])) {
                equal = false;
            }
        }
        if (!equal) {
            checkCommit(); // must be first
            firePropertyChange(AuxListProperty, oldNames, auxs);
        }
    }

    public boolean isAuxName(DeviceName name) {
        return auxMap.containsAux(name);
    }

    /**
     * These getters read auxMap's entry for name, so they expect isAuxName(name) to be true.
     */
    public Property getAuxProperty(DeviceName name) {
        return auxMap.getAux(name).property;
    }

    public int getAuxLength(DeviceName name) {
        return auxMap.getAux(name).length;
    }

    public int getAuxOffset(DeviceName name) {
        return auxMap.getAux(name).offset;
    }

    public double getAuxLowerLimit(DeviceName name) {
        return auxMap.getAux(name).lowerLimit;
    }

    public double getAuxUpperLimit(DeviceName name) {
        return auxMap.getAux(name).upperLimit;
    }

    /**
     * Bulk replacement used by loadFromXML. Both the list event and the data event carry null
     * values, because many entries can change at once.
     */
    private void setAuxData(DeviceName[] names, ModelAuxMap map) {
        auxs = names.clone();
        auxMap.addAux(names, map);
        checkCommit(); // must be first
        firePropertyChange(AuxListProperty, null, null);
        firePropertyChange(AuxProperty, null, null);
    }

    /**
     * Creates a fresh ModelAuxData rather than editing the stored one, so the old object can be
     * passed as the event's old value.
     */
    public void setAuxData(DeviceName name, Property property, int length, int offset, double lowerLimit, double upperLimit) {
        ModelAuxData oldData = auxMap.getAux(name);
        ModelAuxData data = new ModelAuxData(property, length, offset, lowerLimit, upperLimit);
        auxMap.addAux(name, data);
        checkCommit(); // must be first
        firePropertyChange(AuxProperty, oldData, data);
    }

    public int getTrimCt() {
        return trims.length;
    }

    public DeviceName getTrimName(int i) {
        return trims[i];
    }

    public DeviceName[] getTrimName() {
        return trims.clone();
    }

    /**
     * Same rules as setAuxName. Reordering trims also reorders matrix columns as seen through
     * getMatrix, because the matrix is keyed by names.
     */
    public void setTrimName(DeviceName[] names) {
        DeviceName[] oldNames = trims;
        trims = names.clone();

        boolean equal = oldNames.length == names.length;
        for (int j=0;equal && j<names.length;j++) {
            if (!names[j].equals(oldNames[j])) {
                equal = false;
            }
        }
        if (!equal) {
            checkCommit(); // must be first
            firePropertyChange(TrimListProperty, oldNames, trims);
        }
    }

    public boolean isTrimName(DeviceName name) {
        return trimMap.containsTrim(name);
    }

    /**
     * Like the aux getters, these expect isTrimName(name) to be true.
     */
    public Property getTrimProperty(DeviceName name) {
        return trimMap.getTrim(name).property;
    }

    public int getTrimLength(DeviceName name) {
        return trimMap.getTrim(name).length;
    }

    public int getTrimOffset(DeviceName name) {
        return trimMap.getTrim(name).offset;
    }

    public double getTrimLimit(DeviceName name) {
        return trimMap.getTrim(name).limit;
    }

    public Orientation getTrimOrientation(DeviceName name) {
        return trimMap.getTrim(name).orientation;
    }

    /**
     * Bulk replacement used by the XML and CSV loaders; it fires TrimListProperty and then
     * TrimProperty, both with null values.
     */
    private void setTrimData(DeviceName[] names, ModelTrimMap map) {
        trims = names.clone();
        trimMap.addTrim(names, map);
        checkCommit(); // must be first
        firePropertyChange(TrimListProperty, null, null);
        firePropertyChange(TrimProperty, null, null);
    }
    /**
     * Replaces the whole data record for one trim. A name not yet in the map is simply added, with
     * the map's old value (not the trims array) passed as the event's old value.
     */
    public void setTrimData(DeviceName name, Property property, int length, int offset, double limit, Orientation orientation) {
        ModelTrimData oldData = trimMap.getTrim(name);
        ModelTrimData data = new ModelTrimData(property, length, offset, limit, orientation);
        trimMap.addTrim(name, data);
        checkCommit(); // must be first
        firePropertyChange(TrimProperty, oldData, data);
    }

    public int getBpmCt() {
        return bpms.length;
    }

    public DeviceName getBpmName(int i) {
        return bpms[i];
    }

    public DeviceName[] getBpmName() {
        return bpms.clone();
    }

    /**
     * Same rules as setAuxName. Reordering BPMs also reorders matrix rows as seen through
     * getMatrix.
     */
    public void setBpmName(DeviceName[] names) {
        DeviceName[] oldNames = bpms;
        bpms = names.clone();

        boolean equal = oldNames.length == names.length;
        for (int j=0;equal && j<names.length;j++) {
            if (!names[j].equals(oldNames[j])) {
                equal = false;
            }
        }
        if (!equal) {
            checkCommit(); // must be first
            firePropertyChange(BpmListProperty, oldNames, bpms);
        }
    }

    public boolean isBpmName(DeviceName name) {
        return bpmMap.containsBpm(name);
    }

    /**
     * The position getters expect isBpmName(name) to be true.
     */
    public Property getBpmProperty(DeviceName name) {
        return bpmMap.getPosition(name).property;
    }

    public int getBpmLength(DeviceName name) {
        return bpmMap.getPosition(name).length;
    }

    public int getBpmOffset(DeviceName name) {
        return bpmMap.getPosition(name).offset;
    }

    public double getBpmNominal(DeviceName name) {
        return bpmMap.getPosition(name).nominal;
    }

    public double getBpmTolerance(DeviceName name) {
        return bpmMap.getPosition(name).tolerance;
    }

    public double getBpmInnerTol(DeviceName name) {
        return bpmMap.getPosition(name).innerTol;
    }

    public double getBpmLimit(DeviceName name) {
        return bpmMap.getPosition(name).limit;
    }

    public double getBpmConvergence(DeviceName name) {
        return bpmMap.getPosition(name).convergence;
    }

    public Orientation getBpmOrientation(DeviceName name) {
        return bpmMap.getPosition(name).orientation;
    }

    /**
     * A BPM without an intensity device yields defaults instead of failing: a null name,
     * Property.Constants.PRNULL, and 0 for length, offset and limit.
     */
    public DeviceName getIntensityName(DeviceName name) {
        ModelIntensityData oldData = bpmMap.getIntensity(name);
        return oldData == null ? null : oldData.name;
    }

    public Property getIntensityProperty(DeviceName name) {
        ModelIntensityData oldData = bpmMap.getIntensity(name);
        return oldData == null ? Property.Constants.PRNULL : oldData.property;
    }

    public int getIntensityLength(DeviceName name) {
        ModelIntensityData oldData = bpmMap.getIntensity(name);
        return oldData == null ? 0 : oldData.length;
    }

    public int getIntensityOffset(DeviceName name) {
        ModelIntensityData oldData = bpmMap.getIntensity(name);
        return oldData == null ? 0 : oldData.offset;
    }

    public double getIntensityLimit(DeviceName name) {
        ModelIntensityData oldData = bpmMap.getIntensity(name);
        return oldData == null ? 0 : oldData.limit;
    }


    /**
     * Bulk replacement used by both loaders; it fires the list, position and intensity events,
     * each with null values.
     */
    private void setBpmData(DeviceName[] names, ModelBpmMap map) {
        bpms = names.clone();
        bpmMap.addBpm(names, map);
        checkCommit(); // must be first
        firePropertyChange(BpmListProperty, null, null);
        firePropertyChange(PositionProperty, null, null);
        firePropertyChange(IntensityProperty, null, null);
    }
    
    /**
     * Always stores an intensity record, even when the intensity arguments are defaults. Use the
     * shorter overload to remove a BPM's intensity device.
     */
    public void setBpmData(DeviceName name, Property property, int length, int offset,
                           double nominal, double tolerance, double innerTol,
                           double limit, double convergence, Orientation orientation,
                           DeviceName intensityName, Property intensityProperty, int intensityLength,
                           int intensityOffset, double intensityLimit) {
        ModelPositionData oldPositionData = bpmMap.getPosition(name);
        ModelIntensityData oldIntensityData = bpmMap.getIntensity(name);
        ModelPositionData positionData = 
            new ModelPositionData(property, length, offset, nominal, tolerance, innerTol,
                                  limit, convergence, orientation);
        ModelIntensityData intensityData = 
            new ModelIntensityData(intensityName, intensityProperty, intensityLength,
                                   intensityOffset, intensityLimit);
        bpmMap.addBpm(name, positionData, intensityData);
        checkCommit(); // must be first
        firePropertyChange(PositionProperty, oldPositionData, positionData);
        firePropertyChange(IntensityProperty, oldIntensityData, intensityData);
    }
    
    /**
     * Stores null as the intensity, removing any intensity device for this BPM. The intensity
     * event reports the old record against null.
     */
    public void setBpmData(DeviceName name, Property property, int length, int offset,
                           double nominal, double tolerance, double innerTol,
                           double limit, double convergence, Orientation orientation) {
        ModelPositionData oldPositionData = bpmMap.getPosition(name);
        ModelIntensityData oldIntensityData = bpmMap.getIntensity(name);
        ModelPositionData positionData = 
            new ModelPositionData(property, length, offset, nominal, tolerance, innerTol,
                                  limit, convergence, orientation);
        bpmMap.addBpm(name, positionData, null);
        checkCommit(); // must be first
        firePropertyChange(PositionProperty, oldPositionData, positionData);
        firePropertyChange(IntensityProperty, oldIntensityData, null);
    }

    /**
     * Row and column indexes are turned into names through the current bpms and trims arrays.
     * Example: getMatrix(1, 0) returns the value stored for bpms[1] and trims[0].
     */
    public double getMatrix(int row, int col) {
        return matrix.get(bpms[row], trims[col]);
    }

    public void setMatrix(int row, int col, double value) {
        // matrix.set returns the value it replaced, which becomes the event's old value.
        double oldValue = matrix.set(bpms[row], trims[col], value);
        checkCommit(); // must be first
        firePropertyChange(MatrixProperty, oldValue, value);
    }

    /**
     * Bulk replacement used by the loaders and importFile. It takes explicit name lists and does
     * not touch the bpms and trims arrays.
     */
    private void setMatrix(DeviceName[] bpmNames, DeviceName[] trimNames, ModelMatrixMap map) {
        matrix.set(bpmNames, trimNames, map);
        checkCommit(); // must be first
        firePropertyChange(MatrixProperty, null, null);
    }

    /**
     * Checked in the current BPM and trim order. isMatrixCommitable depends on this result.
     */
    public boolean isMatrixInvertable() {
        return matrix.isInvertable(bpms, trims);
    }

    /**
     * Renames matrix keys only. It neither calls checkCommit nor fires an event, and the bpms
     * array is not changed here, so callers keep the name list in step themselves.
     */
    public void renameRow(DeviceName oldName, DeviceName newName) {
        matrix.renameRow(oldName, newName);
    }

    public void renameCol(DeviceName oldName, DeviceName newName) {
        matrix.renameCol(oldName, newName);
    }

    // private helper methods
    private void checkCommit() {
        // The model is modified if any part differs from the control file, and
        // saveable only if it is modified and every part is committable.

        stateString = "Control file may be committed";
        
        // Each is*Modified check returns at its first difference, and || stops at the first part
        // that reports one.
        modified = isHeaderModified() || isAuxModified() || isTrimModified() || isBpmModified() || isMatrixModified();
        // With nothing modified, the && below stops at modified, so no commit check runs and this
        // message stays.
        if (!modified) {
            stateString = "Control file is unchanged";
        }
        
        // && stops at the first failing check, so stateString names the first problem in the order
        // header, aux, trim, BPM, matrix. Example: a modified model with a file name and a data
        // event but no trims ends with "List of trims is empty", and the BPM and matrix checks
        // never run.
        saveable = modified && isHeaderCommitable() && isAuxCommitable() && isTrimCommitable() && isBpmCommitable() && isMatrixCommitable();
    }
    
    /**
     * A commit needs a non-empty file name and a data event. The author, create time and ids are
     * not checked.
     */
    private boolean isHeaderCommitable() {
        if (headerData.fileName.length() == 0) {
            stateString = "Missing filename";
            return false;
        }
        
        if (headerData.dataEvent == null) {
            stateString = "Missing data event";
            return false;
        }
        
        return true;
    }
    
    /**
     * Only the file name and the data event count as header changes. A null data event on both
     * sides counts as unchanged.
     */
    private boolean isHeaderModified() {
        if (!headerData.fileName.equals(controlFile.getFileName())) {
            return true;
        }
        if (headerData.dataEvent == null && controlFile.getDataEvent() != null) {
            return true;
        }
        if (headerData.dataEvent != null && !headerData.dataEvent.equals(controlFile.getDataEvent())) {
            return true;
        }
        return false;
    }

    /**
     * An empty or unusual aux list never blocks a commit; aux changes still count toward modified.
     */
    private boolean isAuxCommitable() {
        return true;
    }

    /**
     * A commit needs at least one trim and, below, at least one BPM; the matrix check then needs
     * an invertible BPM-by-trim matrix.
     */
    private boolean isTrimCommitable() {
        if (trims.length == 0) {
            stateString = "List of trims is empty";
            return false;
        }
        
        return true;
    }
    
    private boolean isBpmCommitable() {
        if (bpms.length == 0) {
            stateString = "List of bpms is empty";
            return false;
        }

        return true;
    }
    
    private boolean isMatrixCommitable() {
        if (!isMatrixInvertable()) {
            stateString = "Matrix is not invertable";
            return false;
        }
        
        return true;
    }
    
    /**
     * Compares position by position: first the count, then each name, then the stored data. The
     * fields are compared with !=, so Property and Orientation values must be the same object, and
     * doubles must match exactly. The same devices in a new order count as modified.
     */
    private boolean isAuxModified() {
        if (controlFile.getAuxCt() != auxs.length) {
            return true;
        }
        
        for (int i=0;i<auxs.length;i++) {
            DeviceName oldName = auxs[i];
            if (!controlFile.getAuxNames(i).equals(auxs[i])) {
                return true;
            }
            
            ModelAuxData data = auxMap.getAux(auxs[i]);
            // A name with no map entry, for example one added through setAuxName without data,
            // counts as a change.
            if (data == null) {
                return true;
            }
            if (controlFile.getAuxProperties(i) != data.property) {
                return true;
            }
            if (controlFile.getAuxLengths(i) != data.length) {
                return true;
            }
            if (controlFile.getAuxOffsets(i) != data.offset) {
                return true;
            }
            if (controlFile.getAuxLowerLimits(i) != data.lowerLimit) {
                return true;
            }
            if (controlFile.getAuxUpperLimits(i) != data.upperLimit) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Same position-by-position comparison as isAuxModified, covering the trim data fields.
     */
    private boolean isTrimModified() {
        if (controlFile.getTrimCt() != trims.length) {
            return true;
        }

        for (int i=0;i<trims.length;i++) {
            DeviceName oldName = trims[i];
            if (!controlFile.getTrimNames(i).equals(trims[i])) {
                return true;
            }
            
            ModelTrimData data = trimMap.getTrim(trims[i]);
            if (data == null) {
                return true;
            }

            if (controlFile.getTrimProperties(i) != data.property) {
                return true;
            }
            if (controlFile.getTrimLengths(i) != data.length) {
                return true;
            }
            if (controlFile.getTrimOffsets(i) != data.offset) {
                return true;
            }
            if (controlFile.getTrimLimits(i) != data.limit) {
                return true;
            }
            if (controlFile.getTrimOrientations(i) != data.orientation) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Also compares the ControlFile's intensity count with the BPM count. Every BPM, with or
     * without an intensity device, is then checked one by one below.
     */
    private boolean isBpmModified() {
        if (controlFile.getBpmCt() != bpms.length) {
            return true;
        }
        
        if (controlFile.getIntensityCt() != bpms.length) {
            return true;
        }

        for (int i=0;i<bpms.length;i++) {
            DeviceName name = bpms[i];
            if (!controlFile.getBpmNames(i).equals(bpms[i])) {
                return true;
            }
            
            ModelPositionData data = bpmMap.getPosition(bpms[i]);
            if (data == null) {
                return true;
            }
            if (controlFile.getBpmProperties(i) != data.property) {
                return true;
            }
            if (controlFile.getBpmLengths(i) != data.length) {
                return true;
            }
            if (controlFile.getBpmOffsets(i) != data.offset) {
                return true;
            }
            if (controlFile.getBpmNominals(i) != data.nominal) {
                return true;
            }
            if (controlFile.getBpmTolerances(i) != data.tolerance) {
                return true;
            }
            if (controlFile.getBpmInnerTols(i) != data.innerTol) {
                return true;
            }
            if (controlFile.getBpmLimits(i) != data.limit) {
                return true;
            }
            if (controlFile.getBpmConvergences(i) != data.convergence) {
                return true;
            }
            if (controlFile.getBpmOrientations(i) != data.orientation) {
                return true;
            }
            
            ModelIntensityData data2 = bpmMap.getIntensity(bpms[i]);
            // Intensity data matches when both sides have none. It differs when only one side has
            // some. When both have some, the name is compared with equals and the other fields
            // with !=.
            if (data2 == null && controlFile.getIntensityNames(i) == null) {
                // ok
            } else if (data2 == null || controlFile.getIntensityNames(i) == null) {
                return true;
            } else {
                if (!controlFile.getIntensityNames(i).equals(data2.name)) {
                    return true;
                }
                if (controlFile.getIntensityProperties(i) != data2.property) {
                    return true;
                }
                if (controlFile.getIntensityLengths(i) != data2.length) {
                    return true;
                }
                if (controlFile.getIntensityOffsets(i) != data2.offset) {
                    return true;
                }
                if (controlFile.getIntensityLimits(i) != data2.limit) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Compares the matrix against the ControlFile's own BPM and trim lists, so the result does not
     * depend on the model's current order.
     */
    private boolean isMatrixModified() {
        return !matrix.equals(controlFile.getBpmNames(), controlFile.getTrimNames(), controlFile.getMatrix());
    }

    /**
     * Builds the XML-RPC payload as nested Hashtables and Vectors. Device names are sent through
     * getDeviceRequest, and properties as their asInt code.
     */
    public Object toXmlRpc() {
        Hashtable<String, Object> props = new Hashtable<String, Object>();

        props.put("beam", controlFile.getBeamName());
        props.put("dataEvent", headerData.dataEvent.toString());
        props.put("fileName", headerData.fileName);
        // The user name comes from the autotune.user system property, not from headerData.author.
        props.put("userName", System.getProperty("autotune.user"));

        // The aux key is left out when there are no aux devices. The trim, bpm and matrix keys are
        // always present, though their vectors may be empty.
        if (auxs.length > 0) {
            Vector<Hashtable<String, Object>> aux = new Vector<Hashtable<String, Object>>();
            for (int i=0;i<auxs.length;i++) {
                ModelAuxData data = auxMap.getAux(auxs[i]);
                Hashtable<String, Object> d = new Hashtable<String, Object>();
                d.put("name", auxs[i].getDeviceRequest());
                d.put("property", data.property.asInt());
                d.put("length", data.length);
                d.put("offset", data.offset);
                // An infinite limit stands for "no limit" here, so the key is left out rather than
                // sent as an infinite double.
                if (!Double.isInfinite(data.lowerLimit)) {
                    d.put("lowerlimit", data.lowerLimit);
                }
                if (!Double.isInfinite(data.upperLimit)) {
                    d.put("upperlimit", data.upperLimit);
                }
                aux.add(d);
            }
            props.put("aux", aux);
        }

        {
            Vector<Hashtable<String, Object>> trim = new Vector<Hashtable<String, Object>>();
            for (int i=0;i<trims.length;i++) {
                ModelTrimData data = trimMap.getTrim(trims[i]);
                Hashtable<String, Object> d = new Hashtable<String, Object>();
                d.put("limit", data.limit);
                d.put("orientation", data.orientation.toString());
                d.put("name", trims[i].getDeviceRequest());
                d.put("length", data.length);
                d.put("property", data.property.asInt());
                d.put("offset", data.offset);
                trim.add(d);
            }
            props.put("trim", trim);
        }

        {
            Vector<Hashtable<String, Object>> bpm = new Vector<Hashtable<String, Object>>();
            for (int i=0;i<bpms.length;i++) {
                ModelPositionData data = bpmMap.getPosition(bpms[i]);
                Hashtable<String, Object> pd = new Hashtable<String, Object>();
                pd.put("name", bpms[i].getDeviceRequest());
                pd.put("converge", data.convergence);
                pd.put("orientation", data.orientation.toString());
                pd.put("length", data.length);
                pd.put("nominal", data.nominal);
                pd.put("limit", data.limit);
                pd.put("offset", data.offset);
                pd.put("tolerance", data.tolerance);
                pd.put("innerTol", data.innerTol);
                pd.put("property", data.property.asInt());

                ModelIntensityData data2 = bpmMap.getIntensity(bpms[i]);

                // The intensity key appears only for BPMs that have intensity data; its name is
                // sent as a device request like the others.
                Hashtable<String, Object> id = null;
                if (data2 != null) {
                    id = new Hashtable<String, Object>();
                    id.put("limit", data2.limit);
                    id.put("name", data2.name.getDeviceRequest());
                    id.put("length", data2.length);
                    id.put("property", data2.property.asInt());
                    id.put("offset", data2.offset);
                }

                Hashtable<String, Object> d = new Hashtable<String, Object>();
                d.put("position", pd);
                if (id != null) {
                    d.put("intensity", id);
                }

                bpm.add(d);
            }
            props.put("bpm", bpm);
        }
        
        {
            // Sparse matrix: only non-zero values are sent, each with its BPM and trim indexes in
            // the current order. Example: bpms [B0,B1] and trims [T0] with 0.5 at (B1,T0) give a
            // single entry {bpmId 1, trimId 0, value 0.5}.
            Vector<Hashtable<String, Object>> matrix2 = new Vector<Hashtable<String, Object>>();
            for (int i=0;i<bpms.length;i++) {
                for (int j=0;j<trims.length;j++) {
                    double value = matrix.get(bpms[i], trims[j]);
                    if (value != 0) {
                        Hashtable<String, Object> d = new Hashtable<String, Object>();
                        d.put("bpmId", i);
                        d.put("trimId", j);
                        d.put("value", value);
                        matrix2.add(d);
                    }
                }
            }
            props.put("matrix", matrix2);
        }

        return props;
    }

    /**
     * Chooses the writer by comparing FileType with ==; a type other than XML or CSV is rejected.
     */
    public void saveFile(File fileProxy, FileType type) throws IOException {
        if (type == FileType.Constants.XML) {
            saveToXML(fileProxy);
        } else if (type == FileType.Constants.CSV) {
            saveToCSV(fileProxy);
        } else {
            throw new IllegalArgumentException("Unknown file type: " + type);
        }
    }

    /**
     * Chooses the reader the same way. Both loaders leave the model unchanged when parsing fails
     * before their setters run.
     */
    public void loadFile(File fileProxy, FileType type) throws IOException, SAXException, CSVException {
        if (type == FileType.Constants.XML) {
            loadFromXML(fileProxy);
        } else if (type == FileType.Constants.CSV) {
            loadFromCSV(fileProxy);
        } else {
            throw new IllegalArgumentException("Unknown file type: " + type);
        }
    }
    
    /**
     * Replaces only the matrix with one fetched from the servlet. The local bpms and trims sets
     * shadow the fields and collect the names met in the import.
     */
    public void importFile(String fileId, Servlet servlet) throws XmlRpcException, IOException, DeviceName.CannotParseException {
        DeviceNameSet bpms = new DeviceNameSet();
        DeviceNameSet trims = new DeviceNameSet();
        ModelMatrixMap map = new ModelMatrixMap();
        
        // The reply is a Map whose importFileMatrix entry is a List of Maps. Each of these holds
        // bpm and trim device-name strings and a Double value.
        for (Object data : (List<?>) ((Map<?, ?>) servlet.getImportFileMatrix(fileId)).get("importFileMatrix")) {
            DeviceName bpm = new DeviceName((String) ((Map<?, ?>) data).get("bpm"));
            DeviceName trim = new DeviceName((String) ((Map<?, ?>) data).get("trim"));
            bpms.add(bpm);
            trims.add(trim);
            map.set(bpm, trim, ((Double) ((Map<?, ?>) data).get("value")).doubleValue());
        }

        // The model's name lists and device data stay as they are. getMatrix keeps indexing
        // through the current bpms and trims, so imported entries for other names do not show up
        // there.
        setMatrix(bpms.toArray(), trims.toArray(), map);
    }

    /**
     * The pattern comes from the autotune.dateFormat system property and is used to write
     * createtime in saveToXML.
     */
    private static final DateFormat dateFormat =
        new SimpleDateFormat(System.getProperty("autotune.dateFormat"));       
    /**
     * Opening lines of every saved XML file. The DOCTYPE matters because loadFromXML validates
     * against that DTD and fails on any parse error.
     */
    private static final String[] xmlHeader = new String[] {
        "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"no\"?>\n",
        "<?xml-stylesheet type=\"text/xml\" href=\"http://controls.example/controls/autotune/controlfile1.0.xsl\"?>\n",
        "<!DOCTYPE controlfile SYSTEM \"https://controls.example/controls/autotune/controlfile1.3.dtd\">\n",
        "\n",
        "<!--\n",
        "The autotune control file editor will merge the data from this file\n",
        "into the control file being edited (if any).\n",
        "\n",
        "If an attribute is missing, the default is taken from the control file\n",
        "being edited.  If no default is found, then a generic default is used.\n",
        "Note that the intensity device names do not have a generic default.\n",
        "-->\n",
        "<controlfile xmlns=\"http://controls.example/controls/Autotune/\" version=\"1.0\">\n"};
    
    /**
     * Builds the whole document in memory first, then writes it in one go.
     */
    private void saveToXML(File proxy) throws IOException {
        StringBuilder file = new StringBuilder();

        for (String s : xmlHeader) {
            file.append(s);
        }

        file.append("  <!--\n");
        file.append("  The header is entirely optional\n");
        file.append("  -->\n");
        file.append("  <header\n");
        file.append("    beamline=" + quote(controlFile.getBeamName()) + "\n");
        // Optional header attributes are left out when they hold their defaults: fileId 0, an
        // empty file name, a null data event, parent 0, or autogen false.
        if (headerData.fileId != 0) {
            file.append("    fileId=" + quote(headerData.fileId) + "\n");
        }
        file.append("    creator=" + quote(headerData.author) + "\n");
        // Only the file name is escaped through normalizeString; the beamline, the creator and the
        // other values are written exactly as their text.
        if (!"".equals(headerData.fileName)) {
            file.append("    filename=" + quote(normalizeString(headerData.fileName)) + "\n");
        }
        // createTime is formatted with the shared dateFormat, so its text follows the
        // autotune.dateFormat pattern.
        file.append("    createtime=" + quote(dateFormat.format(headerData.createTime)) + "\n");
        if (headerData.dataEvent != null) {
            file.append("    dataevent=" + quote(headerData.dataEvent) + "\n");
        }
        if (headerData.parent != 0) {
            file.append("    parent=" + quote(headerData.parent) + "\n");
        }
        if (headerData.autogen) {
            file.append("    autogen=" + quote(headerData.autogen) + "\n");
        }
        file.append("  />\n");

        if (auxs.length > 0) {
            file.append("  <!--\n");
            file.append("  There may be zero or more auxiliary intensity devices\n");
            file.append("  The name of each auxiliary device must be specified; other attributes are\n");
            file.append("  optional.\n");
            file.append("  -->\n");
            file.append("  <auxs>\n");
            for (int i=0;i<auxs.length;i++) {
                ModelAuxData data = auxMap.getAux(auxs[i]);
                file.append("    <aux name=" + quote(auxs[i]));
                // property, length and offset are written together, or all left out when they hold
                // PRNULL, 0 and 0. In the second case the reader falls back to defaults for them.
                if (data.property != Property.Constants.PRNULL ||
                    data.length != 0 ||
                    data.offset != 0) {
                    file.append(" property=" + quote(data.property));
                    file.append(" length=" + quote(data.length));
                    file.append(" offset=" + quote(data.offset));
                }
                // Limits are always written. quote(double) uses Java's double text, so an infinite
                // limit appears as Infinity.
                file.append(" lowerlimit=" + quote(data.lowerLimit));
                file.append(" upperlimit=" + quote(data.upperLimit));
                file.append("/>\n");
            }
            file.append("  </auxs>\n");
        }

        if (trims.length > 0) {
            file.append("  <!--\n");
            file.append("  The name of each trim device must be specified; other attributes are\n");
            file.append("  optional.\n");
            file.append("  -->\n");
            file.append("  <trims>\n");
            for (int i=0;i<trims.length;i++) {
                ModelTrimData data = trimMap.getTrim(trims[i]);
                file.append("    <trim name=" + quote(trims[i]));
                // Same all-or-nothing rule for the trim's property, length and offset as for aux
                // devices.
                if (data.property != Property.Constants.PRNULL ||
                    data.length != 0 ||
                    data.offset != 0) {
                    file.append(" property=" + quote(data.property));
                    file.append(" length=" + quote(data.length));
                    file.append(" offset=" + quote(data.offset));
                }
                file.append(" limit=" + quote(data.limit));
                file.append(" orientation=" + quote(data.orientation));
                file.append("/>\n");
            }
            file.append("  </trims>\n");
        }

        if (bpms.length > 0) {
            file.append("  <!--\n");
            file.append("  If a bpm element is specified, then a position sub-element must exist.\n");
            file.append("  The name of each device must be specified; other attributes are optional.\n");
            file.append("  -->\n");
            file.append("  <bpms>\n");
            for (int i=0;i<bpms.length;i++) {
                // Each BPM is written as a bpm element holding one position child and, when
                // present, one intensity child, the shape that loadFromXML expects.
                file.append("    <bpm>\n");
                ModelPositionData data = bpmMap.getPosition(bpms[i]);
                file.append("      <position name=" + quote(bpms[i]));
                if (data.property != Property.Constants.PRNULL || 
                    data.length != 0 ||
                    data.offset != 0) {
                    file.append(" property=" + quote(data.property));
                    file.append(" length=" + quote(data.length));
                    file.append(" offset=" + quote(data.offset));
                }
                file.append(" nominal=" + quote(data.nominal));
                file.append(" tolerance=" + quote(data.tolerance));
                file.append(" innerTol=" + quote(data.innerTol));
                file.append(" limit=" + quote(data.limit));
                file.append(" converge=" + quote(data.convergence));
                file.append(" orientation=" + quote(data.orientation));
                file.append("/>\n");

                ModelIntensityData idata = bpmMap.getIntensity(bpms[i]);
                if (idata != null) {
                    file.append("      <intensity name=" + quote(idata.name));
                    if (idata.property != Property.Constants.PRNULL ||
                        idata.length != 0 ||
                        idata.offset != 0) {
                        file.append(" property=" + quote(idata.property));
                        file.append(" length=" + quote(idata.length));
                        file.append(" offset=" + quote(idata.offset));
                    }
                    file.append(" limit=" + quote(idata.limit));
                    file.append("/>\n");
                }
                file.append("    </bpm>\n");
            }
            file.append("  </bpms>\n");
        }

        // The matrix is written only when both lists are non-empty, and zero values are skipped.
        // This relies on the reader treating a missing element as 0.0.
        if (bpms.length > 0 && trims.length > 0) {
            file.append("  <!--\n");
            file.append("  Missing matrix elements are assumed to be 0.0.\n");
            file.append("  Each bpm and trim name below must correspond to a position or trim above.\n");
            file.append("  -->\n");
            file.append("  <matrix>\n");
            for (int i=0;i<bpms.length;i++) {
                for (int j=0;j<trims.length;j++) {
                    double value = matrix.get(bpms[i], trims[j]);
                    if (value != 0) {
                        file.append("    <element" +
                                    " bpm=" + quote(bpms[i]) +
                                    " trim=" + quote(trims[j]) +
                                    " value=" + quote(value) + "/>\n");
                    }
                }
            }
            file.append("  </matrix>\n");
        }

        file.append("</controlfile>\n");

        // The target file is opened only after the text is fully built, so a failure while
        // building leaves an existing file untouched.
        Writer writer = new FileWriter(proxy);
        try {
            writer.write(file.toString());
        } finally {
            writer.close();
        }
    }

    /**
     * Parses one XML source into a DOM with a fresh validating builder from the shared factory.
     */
    private Document getDocument(InputSource source) throws java.io.IOException, org.xml.sax.SAXException {
        DocumentBuilder parser;
        try {
            parser = documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }

        // Every parse problem, warnings included, aborts the load
        parser.setErrorHandler(new ErrorHandler() {
            // The handler rethrows warnings, errors and fatal errors alike, so any of them leaves
            // loadFromXML before a single setter has run.
            public void warning(SAXParseException e) throws SAXException {
                throw e;
            }

            public void error(SAXParseException e) throws SAXException {
                throw e;
            }

            public void fatalError(SAXParseException e) throws SAXException {
                throw e;
            }
        });

        // Validation happens during this parse, using the DOCTYPE written by saveToXML.
        return parser.parse(source);
    }

    /**
     * Merges an XML file into the model. Each section present in the file replaces that section,
     * and absent sections keep their current contents. All parsing finishes before anything is
     * applied.
     */
    private void loadFromXML(File proxy) throws java.io.IOException, org.xml.sax.SAXException {
        InputSource source = new InputSource(new FileReader(proxy));
        // Setting the system id to the file's path lets relative references in the document
        // resolve against the file's location.
        source.setSystemId(proxy.getCanonicalPath());
        try {
            Document doc = getDocument(source);
            Element root = doc.getDocumentElement();

            ModelHeaderData myHeaderData;
            {
                // getElementsByTagName searches the whole tree by exact tag name; only the first
                // header element is used.
                NodeList headerList = root.getElementsByTagName("header");
                if (headerList != null && headerList.getLength() > 0) {
                    Element headerElement = (Element) headerList.item(0);
                    String beamName = headerElement.getAttribute("beamline");
                    String myBeamName = controlFile.getBeamName();
                    // A missing beamline attribute (getAttribute returns an empty string) is
                    // accepted. A different non-empty beamline stops the load.
                    if (!"".equals(beamName) && !beamName.equals(myBeamName)) {
                        throw new AutotuneSAXException("Cannot load " + beamName + " control file into " + myBeamName);
                    }

                    // The current header is passed last as the fallback for attributes the element
                    // leaves out.
                    myHeaderData = new ModelHeaderData(headerElement.getAttribute("fileId"),
                                                       headerElement.getAttribute("creator"),
                                                       headerElement.getAttribute("filename"),
                                                       headerElement.getAttribute("createtime"),
                                                       headerElement.getAttribute("dataevent"),
                                                       headerElement.getAttribute("parent"),
                                                       headerElement.getAttribute("autogen"),
                                                       headerData);
                } else {
                    // Without a header element the current header object is reused, so the setters
                    // below write back the same values.
                    myHeaderData = headerData;
                }
            }

            ModelAuxMap myAuxMap;
            DeviceName[] myAuxs;
            {
                // When aux elements exist, the list is rebuilt entirely from them. Devices not
                // named in the file are dropped.
                NodeList auxList = root.getElementsByTagName("aux");
                if (auxList != null && auxList.getLength() > 0) {
                    myAuxMap = new ModelAuxMap();

                    myAuxs = new DeviceName[auxList.getLength()];
                    for (int i=0;i<myAuxs.length;i++) {
                        Element auxElement = (Element) auxList.item(i);
                        myAuxs[i] = new DeviceName(auxElement.getAttribute("name"));

                        // Check for direct property only...
                        if (!isValidProperty(myAuxs[i])) {
                            throw new AutotuneSAXException("Bad property: " + myAuxs[i]);
                        }

                        // Missing attributes fall back to the current data for the same name, or
                        // to a new default record for a new name.
                        myAuxMap.addAux(myAuxs[i], new ModelAuxData(auxElement.getAttribute("property"),
                                                                    auxElement.getAttribute("length"),
                                                                    auxElement.getAttribute("offset"),
                                                                    auxElement.getAttribute("lowerlimit"),
                                                                    auxElement.getAttribute("upperlimit"),
                                                                    auxMap.containsAux(myAuxs[i]) ? auxMap.getAux(myAuxs[i]) : new ModelAuxData()));
                    }
                } else {
                    myAuxMap = auxMap;
                    myAuxs = auxs;
                }
            }

            ModelTrimMap myTrimMap;
            DeviceName[] myTrims;
            {
                // The tag match is exact, so "trim" does not match the enclosing "trims" element.
                NodeList trimList = root.getElementsByTagName("trim");
                if (trimList != null && trimList.getLength() > 0) {
                    myTrimMap = new ModelTrimMap();

                    myTrims = new DeviceName[trimList.getLength()];
                    for (int i=0;i<myTrims.length;i++) {
                        Element trimElement = (Element) trimList.item(i);
                        myTrims[i] = new DeviceName(trimElement.getAttribute("name"));

                        // Check for direct property only...
                        if (!isValidProperty(myTrims[i])) {
                            throw new AutotuneSAXException("Bad property: " + myTrims[i]);
                        }

                        myTrimMap.addTrim(myTrims[i], new ModelTrimData(trimElement.getAttribute("property"),
                                                                        trimElement.getAttribute("length"),
                                                                        trimElement.getAttribute("offset"),
                                                                        trimElement.getAttribute("limit"),
                                                                        trimElement.getAttribute("orientation"),
                                                                        trimMap.containsTrim(myTrims[i]) ? trimMap.getTrim(myTrims[i]) : new ModelTrimData()));
                    }
                } else {
                    myTrimMap = trimMap;
                    myTrims = trims;
                }
            }
            
            ModelBpmMap myBpmMap;
            DeviceName[] myBpms;
            {
                // Each bpm element is matched; the enclosing "bpms" element is not.
                NodeList bpmList = root.getElementsByTagName("bpm");
                if (bpmList != null && bpmList.getLength() > 0) {
                    myBpmMap = new ModelBpmMap();

                    myBpms = new DeviceName[bpmList.getLength()];
                    for (int i=0;i<myBpms.length;i++) {
                        Element bpmElement = (Element) bpmList.item(i);
                        // Only the first position and the first intensity child of each bpm are
                        // read. The position child is required, since its name becomes the BPM
                        // name.
                        Element positionElement = (Element) bpmElement.getElementsByTagName("position").item(0);
                        Element intensityElement = (Element) bpmElement.getElementsByTagName("intensity").item(0);

                        myBpms[i] = new DeviceName(positionElement.getAttribute("name"));

                        // Check for direct property only...
                        if (!isValidProperty(myBpms[i])) {
                            throw new AutotuneSAXException("Bad property: " + myBpms[i]);
                        }

                        ModelPositionData pdata =
                            new ModelPositionData(positionElement.getAttribute("property"),
                                                  positionElement.getAttribute("length"),
                                                  positionElement.getAttribute("offset"),
                                                  positionElement.getAttribute("nominal"),
                                                  positionElement.getAttribute("tolerance"),
                                                  positionElement.getAttribute("innerTol"),
                                                  positionElement.getAttribute("limit"),
                                                  positionElement.getAttribute("converge"),
                                                  positionElement.getAttribute("orientation"),
                                                  bpmMap.containsBpm(myBpms[i]) ? bpmMap.getPosition(myBpms[i]) : new ModelPositionData());

                        ModelIntensityData idata;
                        if (intensityElement != null) {
                            idata = new ModelIntensityData(intensityElement.getAttribute("name"),
                                                           intensityElement.getAttribute("property"),
                                                           intensityElement.getAttribute("length"),
                                                           intensityElement.getAttribute("offset"),
                                                           intensityElement.getAttribute("limit"),
                                                           bpmMap.containsIntensity(myBpms[i]) ? bpmMap.getIntensity(myBpms[i]) : new ModelIntensityData());
                        } else {
                            // A bpm element without an intensity child keeps the model's current
                            // intensity for that name. That is null when there was none.
                            idata = bpmMap.getIntensity(myBpms[i]);
                        }

                        myBpmMap.addBpm(myBpms[i], pdata, idata);
                    }
                } else {
                    myBpmMap = bpmMap;
                    myBpms = bpms;
                }
            }

            ModelMatrixMap myMatrix;
            {
                // Each element tag is one matrix entry. A file with no entries keeps the current
                // matrix unchanged.
                NodeList matrixList = root.getElementsByTagName("element");
                if (matrixList != null && matrixList.getLength() > 0) {
                    myMatrix = new ModelMatrixMap();

                    int len = matrixList.getLength();
                    for (int i=0;i<len;i++) {
                        Element e = (Element) matrixList.item(i);
                        DeviceName bpm = new DeviceName(e.getAttribute("bpm"));
                        DeviceName trim = new DeviceName(e.getAttribute("trim"));
                        String value = e.getAttribute("value");
                        // An entry with an empty value is skipped, leaving that cell unset. An
                        // unreadable number stops the load.
                        if (!"".equals(value)) {
                            try {
                                myMatrix.set(bpm, trim, Double.parseDouble(value));
                            } catch (NumberFormatException e2) {
                                throw new AutotuneSAXException("Unable to parse matrix element: " + value, e2);
                            }
                        }
                    }
                } else {
                    myMatrix = matrix;
                }
            }

            // Applying starts only after every section parsed, so a failure above leaves the model
            // unchanged. setFileName and setDataEvent run checkCommit against the old device
            // lists, and the final setMatrix call recomputes the flags from the finished state.
            setFileId(myHeaderData.fileId);
            setAuthor(myHeaderData.author);
            setFileName(myHeaderData.fileName);
            setCreateTime(myHeaderData.createTime);
            setDataEvent(myHeaderData.dataEvent);
            setParent(myHeaderData.parent);
            setAutogen(myHeaderData.autogen);

            setAuxData(myAuxs, myAuxMap);
            setTrimData(myTrims, myTrimMap);
            setBpmData(myBpms, myBpmMap);
            // The matrix is applied with the final name lists, which may be the file's or the
            // current ones.
            setMatrix(myBpms, myTrims, myMatrix);

        } catch (DeviceName.CannotParseException e) {
            // Device-name and model parse failures are rethrown as AutotuneSAXException, so
            // callers only see IOException or SAXException.
            throw new AutotuneSAXException(e.getMessage());
        }  catch (ModelParseException e) {
            throw new AutotuneSAXException(e.getMessage(), e.getReason());
        } finally {
            // The reader opened above is closed on every path, including failures.
            source.getCharacterStream().close();
        }
    }
    
    /**
     * Writes the matrix alone as a CSV grid. The first row holds the trim names, each later row
     * holds a BPM name and then its values, and zeros are written as empty cells. Example: trims
     * [T0,T1] and B0 with 0.5 at T1 give the rows ",T0,T1" and "B0,,0.5".
     */
    private void saveToCSV(File proxy) throws IOException {
        CSVPrint print = new ExcelCSVPrinter(new FileWriter(proxy));
        try {
            // Empty top-left cell, so that trim names line up with the value columns below.
            print.write("");
            for (DeviceName name : trims) {
                print.write(name.toString());
            }
            print.writeln();

            for (DeviceName bpm : bpms) {
                print.write(bpm.toString());
                for (DeviceName trim : trims) {
                    double value = matrix.get(bpm, trim);
                    String s = value == 0
                        ? ""
                        : String.valueOf(value);

                    print.write(s);
                }
                print.writeln();
            }
        } finally {
            // The printer is closed even after a write failure.
            print.close();
        }
    }

    /**
     * Replaces the trim list, the BPM list and the matrix from a CSV grid laid out as saveToCSV
     * writes it. Aux devices and the header are left alone. All checks finish before the first
     * setter runs.
     */
    private void loadFromCSV(File proxy) throws IOException, CSVException {
        CSVParse parse = new ExcelCSVParser(new FileReader(proxy));
        try {
            DeviceName[] bpms;
            DeviceName[] trims;
            String[][] values = parse.getAllValues();

            // A null result means there was nothing to parse. At least one BPM row after the
            // header and at least one trim column after the corner cell are required.
            if (values == null) {
                throw new CSVException("File is empty");
            }
            if (values.length < 2) {
                throw new CSVException("No BPMs found in matrix");
            }
            if (values[0].length < 2) {
                throw new CSVException("No Trims found in matrix");
            }

            // Trim names come from the header row starting at the second cell; a blank name stops
            // the load with its zero-based position.
            trims = new DeviceName[values[0].length-1];
            ModelTrimMap newTrimMap = new ModelTrimMap();
            
            for (int i=0;i<trims.length;i++) {
                if (values[0][i+1].trim().length() == 0) {
                    throw new CSVException("Missing Trim name: " + i);
                }
                trims[i] = new DeviceName(values[0][i+1].trim());

                // Check for direct property only...
                if (!isValidProperty(trims[i])) {
                    throw new CSVException("Bad property: " + trims[i]);
                }

                // A trim already in the model keeps its data, and a new one gets a default record.
                newTrimMap.addTrim(trims[i],
                                   trimMap.containsTrim(trims[i]) ? trimMap.getTrim(trims[i]) : new ModelTrimData());
            }

            // BPM names come from the first cell of each row after the header.
            bpms = new DeviceName[values.length-1];
            ModelBpmMap newBpmMap = new ModelBpmMap();
            for (int i=0;i<bpms.length;i++) {
                if (values[i+1][0].trim().length() == 0) {
                    throw new CSVException("Missing BPM name: " + i);
                } 
                bpms[i] = new DeviceName(values[i+1][0].trim());

                // Check for direct property only...
                if (!isValidProperty(bpms[i])) {
                    throw new CSVException("Bad property: " + bpms[i]);
                }

                // A known BPM keeps its position and intensity data. A new BPM gets default
                // position data and the null intensity returned for an unknown name.
                newBpmMap.addBpm(bpms[i],
                                 bpmMap.containsBpm(bpms[i]) ? bpmMap.getPosition(bpms[i]) : new ModelPositionData(),
                                 bpmMap.getIntensity(bpms[i]));
            }

            double[][] matrixValues = new double[bpms.length][];
            for (int i=0;i<bpms.length;i++) {
                matrixValues[i] = new double[trims.length];
                    
                for (int j=0;j<trims.length;j++) {
                    // Cells missing at the end of a short row stay 0, and cells beyond the
                    // header's width are ignored. Example: with three trims, the row "B1,0.5" sets
                    // column 0 to 0.5 and leaves columns 1 and 2 at 0.
                    if (j >= values[i+1].length-1) break;

                    String s = values[i+1][j+1].trim();
                    try {
                        // A blank cell is read as 0, matching the empty cells saveToCSV writes for
                        // zeros.
                        if (s.length() == 0) {
                            matrixValues[i][j] = 0;
                        } else {
                            matrixValues[i][j] = Double.parseDouble(s);
                        }
                    } catch (NumberFormatException e) {
                        throw new CSVException("Unable to parse matrix entry: " + s);
                    }
                }
            }

            // Trims go first, then BPMs, then the matrix. Each setter calls checkCommit, and the
            // last one leaves the flags matching the whole new state.
            setTrimData(trims, newTrimMap);
            setBpmData(bpms, newBpmMap);
            setMatrix(bpms, trims, new ModelMatrixMap(bpms, trims, matrixValues));
        } catch (DeviceName.CannotParseException e) {
            // A name that DeviceName cannot parse is reported as a CSVException like the other
            // format errors.
            throw new CSVException(e.getMessage());
        } finally {
            parse.close();
        }
    }

    // XML attribute helper methods
    private static final String quote(Object s) {
        // String concatenation turns null into the text null and uses toString for DeviceName,
        // Property, Orientation and DataEvent values.
        return "\"" + s + "\"";
    }

    private static final String quote(boolean s) {
        return "\"" + s + "\"";
    }

    private static final String quote(int i) {
        return "\"" + i + "\"";
    }

    private static final String quote(double d) {
        // Uses Java's double text, for example 0.5 as "0.5", 0.00001 as "1.0E-5", and an infinite
        // value as "Infinity".
        return "\"" + d + "\"";
    }

    /**
     * & is replaced first; otherwise the & of each &lt; or &quot; added by the later steps would
     * become &amp; again. Example: a<"b becomes a&lt;&quot;b. Only the file name passes through
     * here.
     */
    private static final String normalizeString(String s) {
        return
               s.replaceAll("&", "&amp;")
                .replaceAll("<", "&lt;")
               .replaceAll("\"", "&quot;");
    }

    /**
     * The loaders accept only device names whose property is PRREAD or PRSET.
     */
    private static boolean isValidProperty(DeviceName name) {
        return name.getProperty() == Property.Constants.PRREAD ||
               name.getProperty() == Property.Constants.PRSET; 
    }
}
