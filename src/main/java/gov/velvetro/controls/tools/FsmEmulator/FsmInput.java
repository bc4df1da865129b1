/*
 * Describes one data source of a function as a double array whose first value selects a type, plus
 * an optional text form in sqlText. expand reads the array from a packed stream and derives the
 * text from it. For the text-bearing types, compress and getLength go the other way and re-encode
 * the text into the array. At run time setData supplies a device interface, data and a map, and
 * execute passes them with the array to FsmDefinitions.getInputData.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.io.Serializable;
import java.util.HashMap;

public class FsmInput implements Serializable {

    transient private String          name            = null;
    transient private int             identity        = 0;
    transient private double[][][]    inputData       = null;
    transient private  HashMap        map             = null;
    transient private FsmDeviceInterface  fsmDeviceInterface   = null;

    private int               inputIndex              = 0;
    /**
     * Slot 0 holds the type code; getDesc and compress read slots 1 to 3 as rows, columns and
     * offset.
     */
    private double[]          sourceInfo              = null;
    /**
     * Text kept beside sourceInfo; compress writes it back into sourceInfo for several types.
     */
    private String            sqlText                 = null;

    public FsmInput() {
    }
    public FsmInput(int inputIndex) {
        this.inputIndex     = inputIndex;
        this.name           = new String("Input " + (inputIndex + 1));
    }

    /**
     * FsmDefinitions.getInputLength reads the stream at pos to say how long this block is, so each
     * input knows where it ends; returns the position after it.
     */
    public int expand(double[] data, int pos) {
        int length       = gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions.getInputLength(data, pos);
        sourceInfo       = new double[length];
        for (int i = 0; i < length; i++)
            sourceInfo[i]  = data[pos++];
        sqlText               = gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions.expand(true, sourceInfo);
        return pos;
    }

    /**
     * Rebuilds sourceInfo from sqlText for five type codes and returns it; any other code returns
     * the stored array unchanged. For -4 and -18 the first 7 values are kept, slot 7 gets 4*len/80
     * for len encoded doubles (40 gives 2), and the encoded text follows.
     */
    public double[] compress() {
        if (FsmDefinitions.type(sourceInfo[0]) == -4) {
            double[] dummy = FsmDefinitions.compress(sqlText);
            double[] input = new double[8 + dummy.length];
            for (int i = 0; i < 7; i++) input[i] = sourceInfo[i];
            input[7]      = (4 * dummy.length / 80);
            for (int i = 0; i < dummy.length; i++)
                input[i + 8] = dummy[i];
            sourceInfo    = input;
        }
        else if (FsmDefinitions.type(sourceInfo[0]) == -18) {
            double[] dummy = FsmDefinitions.compress(sqlText);
            double[] input = new double[8 + dummy.length];
            for (int i = 0; i < 7; i++) input[i] = sourceInfo[i];
            input[7]      = (4 * dummy.length / 80);
            for (int i = 0; i < dummy.length; i++)
                input[i + 8] = dummy[i];
            sourceInfo    = input;
        }
        else if (FsmDefinitions.type(sourceInfo[0]) == -20) {
            // The helper takes the type from slot 0 and rows, columns and offset from slots 1 to
            // 3; its compress output becomes the whole new sourceInfo.
            FsmDefinitions.XmlRpc xmlRpc = new FsmDefinitions.XmlRpc((int)sourceInfo[0]);
            xmlRpc.nRows   = (int)sourceInfo[1];
            xmlRpc.nCols   = (int)sourceInfo[2];
            xmlRpc.offset  = (int)sourceInfo[3];
            xmlRpc.parse(sqlText);
            sourceInfo     = xmlRpc.compress();
        }
        else if (FsmDefinitions.type(sourceInfo[0]) == -21) {
            FsmDefinitions.RunAcl runAcl  = new FsmDefinitions.RunAcl((int)sourceInfo[0]);
            runAcl.nRows   = (int)sourceInfo[1];
            runAcl.nCols   = (int)sourceInfo[2];
            runAcl.offset  = (int)sourceInfo[3];
            runAcl.parse(sqlText);
            sourceInfo     = runAcl.compress();
        }
        else if (FsmDefinitions.type(sourceInfo[0]) == -22) {
            FsmDefinitions.RunAcnet runAcnet  = new FsmDefinitions.RunAcnet((int)sourceInfo[0]);
            runAcnet.nRows  = (int)sourceInfo[1];
            runAcnet.nCols  = (int)sourceInfo[2];
            runAcnet.offset = (int)sourceInfo[3];
            runAcnet.parse(sqlText);
            sourceInfo     = runAcnet.compress();
        }
        return sourceInfo;
    }

    /**
     * FsmFunction.getLength sizes the packed buffer from this, so each branch must give the length
     * compress will return. A null sourceInfo gives 0; for -20 the value returned by parse is
     * used.
     */
    public int getLength() {
        int length = ((sourceInfo != null) ? sourceInfo.length : 0);
        if ((sourceInfo != null) && (FsmDefinitions.type(sourceInfo[0]) == -4)) {
            length = (8 + FsmDefinitions.compress(sqlText).length);
        }
        else if ((sourceInfo != null) && (FsmDefinitions.type(sourceInfo[0]) == -18)) {
            length = (8 + FsmDefinitions.compress(sqlText).length);
        }
        else if ((sourceInfo != null) && (FsmDefinitions.type(sourceInfo[0]) == -20)) {
            length = new FsmDefinitions.XmlRpc(-20).parse(sqlText);
        }
        else if ((sourceInfo != null) && (FsmDefinitions.type(sourceInfo[0]) == -21)) {
            FsmDefinitions.RunAcl runAcl  = new FsmDefinitions.RunAcl(-21);
            runAcl.parse(sqlText);
            length         = runAcl.compress().length;
        }
        else if ((sourceInfo != null) && (FsmDefinitions.type(sourceInfo[0]) == -22)) {
            FsmDefinitions.RunAcnet runAcnet  = new FsmDefinitions.RunAcnet(-22);
            runAcnet.parse(sqlText);
            length         = runAcnet.compress().length;
        }
        return length;
    }

    public int getIdentity() {
        return this.identity;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The index wraps modulo the array length; setSourceInfo(int, double) does the same.
     */
    public double getSourceInfo(int ind) {
        return sourceInfo[ind % sourceInfo.length];
    }

    public double[] getSourceInfo() {
        return sourceInfo;
    }

    public int getIndex() {
        return this.inputIndex;
    }

    public void setIndex(int inputIndex) {
        this.inputIndex = inputIndex;
    }

    public void setSourceInfo(int ind, double val) {
        sourceInfo[ind % sourceInfo.length] = val;
    }

    public String getSqlText() {
        return this.sqlText;
    }

    public void setSqlText(String sqlText) {
        this.sqlText = sqlText;
    }

    public String toString() {
        return new String("Input " + (inputIndex + 1) + " : " + this.getDesc());
    }

    public String getParserDescription() {
        return new String("x." + (inputIndex + 1));
    }

    public String getErrorDescription() {
        return new String("e." + (inputIndex + 1));
    }

    /**
     * Copies the values, so later changes to d do not reach this input.
     */
    public void setSourceInfo(double[] d) {
        this.sourceInfo = new double[d.length];
        for (int i = 0; i < d.length; i++) this.sourceInfo[i] = d[i];
    }

    /**
     * Example: with 3 points and 2 values the suffix is " [3x2]", and 1x1 gives none. A -5 source
     * with a name not starting "Input" shows the name, size and offset, and a named -15 source
     * shows the name and size. Everything else, including the default "Input N" names, uses
     * FsmDefinitions.getInputDescription.
     */
    public String getDesc() {
        boolean scalar    = (sourceInfo[0] == -5);
        boolean plcInput  = (sourceInfo[0] == -15);
        int nPoints   = (int)sourceInfo[1];
        int nValues   = (int)sourceInfo[2];
        int offset    = scalar ? (int)sourceInfo[3] : 0;
        String sArray = (nPoints * nValues == 1) ? "" : (" ["+nPoints+"x"+nValues+"]");
        return (scalar && name != null && !name.startsWith("Input")) ? new String(name.trim()+sArray+" ( "+offset+" )") :
                (plcInput && name != null) ? new String(name.trim()+sArray) : FsmDefinitions.getInputDescription(sourceInfo);
    }

    /**
     * Stores the run-time context that execute passes on; none of it is serialized. identity is
     * changed only through setIdentity.
     */
    public void  setData(FsmDeviceInterface fsmDeviceInterface, double[][][] inputData, HashMap map) {
        this.fsmDeviceInterface = fsmDeviceInterface;
        this.inputData    = inputData;
        this.identity     = identity;
        this.map          = map;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    /**
     * FsmFunction.setupParser casts this result to Object[] and reads its parser value from
     * element 0 and its error object from element 1.
     */
    public Object execute(boolean compute) {
        return FsmDefinitions.getInputData(compute, sourceInfo, inputData, fsmDeviceInterface, map, identity);
    }   

    /**
     * Slots 1 and 2 are both 1, so getDesc shows no size suffix.
     */
    public void init() {
        this.sourceInfo = new double[]{-1d, 1d, 1d, 0d, 1};
    }

    /**
     * Only sourceInfo is cleared; getDesc and compress need a new array before their next use.
     */
    public void delete() {
        this.sourceInfo = null;
    }

    /**
     * Copies the array and strings, but the objects array is shared by reference. The index is not
     * copied, so callers construct the target with its own index.
     */
    public void copy(FsmInput fsmInput) {
        double[] dummy = fsmInput.getSourceInfo();
        this.sourceInfo = new double[dummy.length];
        for (int i = 0; i < dummy.length; i++) this.sourceInfo[i] = dummy[i];
        this.name       = new String(fsmInput.getName());
        this.sqlText    = fsmInput.getSqlText();
        this.sqlText    = (this.sqlText == null) ? null : new String(this.sqlText);
        this.objects    = fsmInput.get();
    }

    /**
     * Arbitrary per-input objects set through set and carried along by copy.
     */
    transient private Object[] objects = null;
    public Object[] get() {
        return objects;
    }

    public void set(Object[] objects) {
        this.objects = objects;
    }
}
