/*
 * Holds one output of a function: a destinationInfo array whose first element selects the
 * destination kind and whose next elements hold rows, columns and further settings, plus optional
 * SQL text and an FsmFunction that computes the values. expand reads this layout from a flat
 * double buffer, and getLength and compress size and write the same layout back, with the
 * destination block first and the function block after it. At run time setData must be called
 * before execute. execute runs the function, fits the result to rows×cols and hands it to
 * FsmDefinitions.setOutputData. The device, map and data buffers are transient, so after
 * deserialization they must be supplied again through setData.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class FsmOutput implements Serializable
{
    private transient int outputIndex = 0;
    private transient String name = null;
    private transient String names[] = null;
    private transient double scratchData[] = null;
    private transient double statusData[] = null;
    private transient double outputData[] = null;
    private transient HashMap map = null;
    private transient int from[] = null;
    private transient FsmDeviceInterface fsmDeviceInterface = null;
    private double destinationInfo[] = null;
    private FsmFunction function = null;
    private String sqlText = null;

    public FsmOutput()
    {
    }

    /**
     * The display name is 1-based, so index 0 gives "Output 1".
     */
    public FsmOutput(int index)
    {
        outputIndex = index;
        name = "Output "+(outputIndex+1);
    }
    /**
     * Reads len values starting at pos and advances pos past them, then lets the function read the
     * rest and returns the position after the function's block. For example, with pos=10 and len=4
     * the destination takes data[10..13] and the function starts at 14.
     */
    public int expand(double data[], int pos)
    {
        int len = FsmDefinitions.getOutputLength(data, pos);
        destinationInfo = new double[len];
        for(int i=0; i < len; i++)
        {
            destinationInfo[i] = data[pos++];
        }
	sqlText = FsmDefinitions.expand(false, destinationInfo);
        function = new FsmFunction(outputIndex);
        return function.expand(data, pos);
    }
    /**
     * The buffer is sized by getLength, so each branch here must produce exactly the length that
     * getLength predicts, or the copy loops run past the end of the array.
     */
    public double[] compress()
    {
        int pos = 0;
        double data[] = new double[getLength()];

	// For kind -3 the first 3 header values are kept, slot 3 gets a count, and the encoded sqlText
	// follows.
	if(destinationInfo[0] == -3.0)
	{
		double temp1[] = FsmDefinitions.compress(sqlText);
		double temp2[] = new double[4 + temp1.length];
		for(int i=0; i < 3; i++)
		{
			temp2[i] = destinationInfo[i];
		}
		// The count uses integer division: 40 encoded values give 160/80 = 2, and 30 give 120/80 =
		// 1.
		temp2[3] = (4 * temp1.length) / (4*20);
		for(int i=0; i < temp1.length; i++)
		{
			temp2[i+4] = temp1[i];
		}
		destinationInfo = temp2;
	}
	else if(destinationInfo[0] == -14.0)
	{
		// For kind -14 the block is rebuilt from the parsed sqlText, with rows, columns and offset
		// taken from the old header.
		FsmDefinitions.RunAcl temp = new FsmDefinitions.RunAcl(-14);
		temp.nRows = (int)destinationInfo[1];
		temp.nCols = (int)destinationInfo[2];
		temp.offset = (int)destinationInfo[3];
		temp.parse(sqlText);
		destinationInfo = temp.compress();
	}
	else if(destinationInfo[0] == -8.0)
	{
		FsmDefinitions.RunAcnet temp = new FsmDefinitions.RunAcnet(-8);
		temp.nRows = (int)destinationInfo[1];
		temp.nCols = (int)destinationInfo[2];
		temp.offset = (int)destinationInfo[3];
		temp.parse(sqlText);
		destinationInfo = temp.compress();
	}
	else if(destinationInfo[0] == -13.0)
	{
		// Kinds -13, -5 and -11 keep 4 header values, put the count in slot 4 and append the
		// encoded text, so the header takes 5 slots.
		double temp1[] = FsmDefinitions.compress(sqlText);
		double temp2[] = new double[5 + temp1.length];
		for(int i=0; i < 4; i++)
		{
			temp2[i] = destinationInfo[i];
		}
		temp2[4] = (4 * temp1.length) / (4*20);
		for(int i=0; i < temp1.length; i++)
		{
			temp2[i+5] = temp1[i];
		}
		destinationInfo = temp2;
	}
	else if(destinationInfo[0] == -8.0)
	{
		double temp1[] = FsmDefinitions.compress(sqlText);
		double temp2[] = new double[11 + temp1.length];
		for(int i=0; i < 10; i++)
		{
			temp2[i] = destinationInfo[i];
		}
		temp2[10] = (4 * temp1.length) / (4*20);
		for(int i=0; i < temp1.length; i++)
		{
			temp2[i+11] = temp1[i];
		}
		destinationInfo = temp2;
	}
	else if(destinationInfo[0] == -5.0)
	{
		double temp1[] = FsmDefinitions.compress(sqlText);
		double temp2[] = new double[5 + temp1.length];
		for(int i=0; i < 4; i++)
		{
			temp2[i] = destinationInfo[i];
		}
		temp2[4] = (4 * temp1.length) / (4*20);
		for(int i=0; i < temp1.length; i++)
		{
			temp2[i+5] = temp1[i];
		}
		destinationInfo = temp2;
	}
	else if(destinationInfo[0] == -11.0)
	{
		double temp1[] = FsmDefinitions.compress(sqlText);
		double temp2[] = new double[5 + temp1.length];
		for(int i=0; i < 4; i++)
		{
			temp2[i] = destinationInfo[i];
		}
		temp2[4] = (4 * temp1.length) / (4*20);
		for(int i=0; i < temp1.length; i++)
		{
			temp2[i+5] = temp1[i];
		}
		destinationInfo = temp2;
	}
        // The destination block is written before the function block, in the same order that
        // expand reads them.
        for(int i=0; i < destinationInfo.length; i++)
        {
            data[pos++] = destinationInfo[i];
        }
        double temp[] = function.compress();
        for(int i=0; i < temp.length; i++)
        {
            data[pos++] = temp[i];
        }
        return data;
    }
    /**
     * Uses the same branches as compress, so the size matches what compress writes; a null
     * destinationInfo counts as zero, but function must be non-null. For -14 and -8 the length
     * comes from parsing sqlText.
     */
    public int getLength()
    {
        int length = (destinationInfo != null) ? destinationInfo.length:0;
	if(destinationInfo != null && destinationInfo[0] == -3.0)
	{
		double temp[] = FsmDefinitions.compress(sqlText);
		length = 4 + temp.length;
	}
	else if(destinationInfo != null && destinationInfo[0] == -14.0)
	{
		FsmDefinitions.RunAcl temp = new FsmDefinitions.RunAcl(-14);
		temp.parse(sqlText);
		double temp1[] = temp.compress();
		length = temp1.length;
	}
	else if(destinationInfo != null && destinationInfo[0] == -8.0)
	{
		FsmDefinitions.RunAcnet temp = new FsmDefinitions.RunAcnet(-8);
		temp.parse(sqlText);
		double temp1[] = temp.compress();
		length = temp1.length;
	}
	else if(destinationInfo != null && destinationInfo[0] == -13.0)
	{
		double temp[] = FsmDefinitions.compress(sqlText);
		length = 5 + temp.length;
	}
	else if(destinationInfo != null && destinationInfo[0] == -5.0)
	{
		double temp[] = FsmDefinitions.compress(sqlText);
		length = 5 + temp.length;
	}
	else if(destinationInfo != null && destinationInfo[0] == -11.0)
	{
		double temp[] = FsmDefinitions.compress(sqlText);
		length = 5 + temp.length;
	}
        return length + function.getLength();
    }
    public String getName()
    {
        return name;
    }
    public String[] getNames()
    {
        return names;
    }
    /**
     * Falls back to "Output " followed by the output number and row number, joined as strings,
     * when no usable name exists; outputIndex 0 with rowIndex 2 gives "Output 13".
     */
    public String getName(int rowIndex)
    {
        if((names == null) || (names.length == 0))
        {
            return "Output "+(outputIndex+1)+(rowIndex+1);
        }
        else if (rowIndex >= names.length)
        {
            return "Output "+(outputIndex+1)+(rowIndex+1);
        }
        else if((names[rowIndex] == null) || (names[rowIndex].trim().length() == 0))
        {
            return "Output "+(outputIndex+1)+(rowIndex+1);
        }
        else
        {
            return names[(rowIndex % names.length)];
        }
    }
    public void setName(String name)
    {
        this.name = name;
    }
    /**
     * Grows the array to rowIndex+1 and keeps the existing entries; the gaps stay null, and
     * getName shows the default name for them.
     */
    public void setName(int rowIndex, String name)
    {
        if((names == null) || ((names.length) < (rowIndex+1)))
        {
            String temp[] = new String[rowIndex+1];
            for(int i=0; (names != null) && (i < names.length); i++)
            {
                temp[i] = names[i];
            }
            temp[rowIndex] = name;
            names = temp;
        }
        else
        {
            names[rowIndex] = name;
        }
    }
    public FsmFunction getFunction()
    {
        return function;
    }
    public double[] getData()
    {
        return outputData;
    }
    public double[] getDestinationInfo()
    {
        return destinationInfo;
    }
    /**
     * The index wraps by the array length, so pos 5 on a 4-element array reads element 1.
     */
    public double getDestinationInfo(int pos)
    {
        return destinationInfo[pos % destinationInfo.length];
    }
    public int getIndex()
    {
        return outputIndex;
    }
    public void setIndex(int index)
    {
        outputIndex = index;
    }
    public void setDestinationInfo(int pos, double value)
    {
        destinationInfo[pos % destinationInfo.length] = value;
    }
    public String getSqlText()
    {
	return sqlText;
    }
    public void setSqlText(String text)
    {
	this.sqlText = text;
    }
    /**
     * Copies the values, so later changes to the caller's array do not reach this output.
     */
    public void setDestinationInfo(double info[])
    {
        destinationInfo = new double[info.length];
        for(int i=0; i < info.length; i++)
        {
            destinationInfo[i] = info[i];
        }
    }
    /**
     * Kind -4 counts as analog. An analog output with a custom name (one not starting with
     * "Output") shows the name, a size suffix and the offset, so "Pump" at 2x3 with offset 7 gives
     * "Pump [2x3] ( 7 )"; every other output uses FsmDefinitions' description.
     */
    public String getDesc()
    {
        if(destinationInfo == null)
        {
            System.out.println("Unknown Output "+name);
            return "Unknown";
        }
        boolean isAnalog = (destinationInfo[0] == -4.0);
        int nRows = (int)destinationInfo[1];
        int nCols = (int)destinationInfo[2];
        int offset = (isAnalog) ? (int)destinationInfo[3]:0;
        String mult = nRows*nCols == 1 ? "" : " ["+nRows+"x"+nCols+"]";
        return (isAnalog &&
                (name != null) &&
                !name.startsWith("Output")) ?
                name.trim()+mult+" ( "+offset+" )" :
                FsmDefinitions.getOutputDescription(destinationInfo);
    }
    public String toString()
    {
        return new String("Output "+ (outputIndex+1) +" : "+ getDesc());
    }
    public void setFrom(int from[])
    {
        this.from = from;
    }
    /**
     * Takes slices [4][0] and [9][0] of the shared data cube as the scratch and status arrays, so
     * writes made through them reach that shared data.
     */
    public void setData(FsmDeviceInterface fsmDeviceInterface, double data[][][], HashMap map)
    {
        this.fsmDeviceInterface = fsmDeviceInterface;
        this.scratchData = data[4][0];
        this.statusData = data[9][0];
        this.map = map;
        function.setData(fsmDeviceInterface);
    }
    public void mapOutputData(ExpressionObject output)
    {
        FsmDefinitions.setOutputData(fsmDeviceInterface,
	                             this.destinationInfo,
                                     output,
                                     this.map,
                                     this.scratchData,
                                     this.statusData,
                                     this.from,
				     this.sqlText);
    }
    private boolean isF = true;
    /**
     * Fits the result to rows×cols from destinationInfo[1] and [2]: a 2x2 output given 3 values
     * pads the last one with 0.0, and given 6 values drops the extra two. A clone is mapped, so
     * outputData keeps its values. Errors are printed and not rethrown, and if one occurs before
     * outputData is replaced, the previous data stays.
     */
    public void execute()
    {
        try
        {
            Object temp = function.execute(true);
            double data[] = ((DefaultMatrixExpressionObject)temp).compressObject();
            int dim[] = new int[2];
            dim[0] = (int)destinationInfo[1];
            dim[1] = (int)destinationInfo[2];
            int length = dim[0]*dim[1];
            this.outputData = new double[length];
            for(int i=0; i < length; i++)
            {
                this.outputData[i] = (i < data.length) ? data[i]:0.0;
            }
            int seg = 0;
            mapOutputData(new DefaultMatrixExpressionObject(dim, this.outputData.clone()));
            isF = false;
        }
        catch (Exception ex)
        {
            System.out.println(new java.util.Date()+
                               " : ERROR: "+this.getDesc()+
                               " executing Output : "+ex);
        }
    }
    private transient Date strt = null;
    private transient long lastone = 0;
    private transient boolean first = false;
    private transient double saved[][] = null;
    private transient double last = 0;
    private void testOut()
    {
        boolean isLater = (System.currentTimeMillis() > (lastone+(1000*60)));
        boolean isNew = !first || isLater;
    }
    /**
     * Prints up to 5 values of each function input. On the first call only, it builds savCon as a
     * snapshot of the expression context's maps, and later calls print that same snapshot again.
     * Any exception is swallowed.
     */
    private void testExc()
    {
        try
        {

            strt = (strt == null) ? new Date():strt;
            System.out.println("Corrupt Data At [ "+new Date()+" ]");
            System.out.println("Output : "+name);
            for (int i = 0; i < function.getNinputs(); i++)
            {
                double dat[] = ((ExpressionObject)((Object[])function.getInput(i).execute(true))[0]).compressObject();
                int securElms = Math.min(dat.length, 5);
                System.out.print("Input "+(i+1)+" ) : "+function.getInput(i).getName()+" : ");
                for(int ecs=0; ecs < securElms; ecs++)
                {
                    System.out.print(dat[ecs]+" ");
                }
                System.out.println();

            }
            DefaultExpressionContext context = function.test();
            if(context != null)
            {
                if(savCon == null)
                {
                    savCon = new Vector();
                    HashMap maps[] = context.test();

                    for (int ii = 0; ii < maps.length; ii++)
                    {

                        Iterator iter = maps[ii].keySet().iterator();
                        int v = 0;
                        int more = 0;
                        // Map 0 is labelled "Variables", map 1 "Intern", and every later map
                        // "Digits".
                        String div = ((ii==0) ? "Variables":((ii==1) ? "Intern":"Digits"));
                        while (iter.hasNext())
                        {
                            String data = "";
                            String key = (String)iter.next();
                            ExpressionObject eo = (ExpressionObject)maps[ii].get(key);
                            int dims[] = eo.getDimension();
                            double dat[] = eo.compressObject();
                            // Keeps only the last 20 characters of a key (a 25-character key
                            // starts at index 5) and at most 5 values per entry.
                            int secur[] = { Math.max((key.length() - 20), 0), Math.min(dat.length, 5)};
                            // v restarts for each map, so each map lists at most 200 entries; the
                            // rest are only counted in the "Remaining" line.
                            if (v < 200)
                            {

                                key = key.substring(secur[0]) + " [ " + dims[0] + " , " + dims[1] + " ] : ";
                                data = data.concat(key);
                            }

                            for (int e = 0; (v < 200) && (e < secur[1]); e++)
                            {

                                data = data.concat( (float) dat[e] + ", ");
                            }
                            if(v < 200)
                            {
                                savCon.add(data);
                            }
                            more = (v >= 200) ? (more +1) : more;
                            v++;
                        }
                        savCon.add(more + " " + div + " Remaining .....");
                    }
                }
            }
            if(savCon != null)
            {
                System.out.println("First Corrupt Data At [ "+strt+" ]");

                int crp = savCon.size();
                for(int cr=0; cr < crp; cr++)
                {
                    System.out.println((String)savCon.get(cr));
                }
            }
        }
        catch(Exception e)
        {
        }

    }

    private Vector savCon = null;
    /**
     * Starts a fresh output as kind -6, 1x1, offset 0, with a newly initialized function.
     */
    public void init()
    {
        destinationInfo = new double[4];
        destinationInfo[0] = -6.0;
        destinationInfo[1] = 1;
        destinationInfo[2] = 1;
        destinationInfo[3] = 0;
        function = new FsmFunction(outputIndex);
        function.init();
    }
    public void delete()
    {
        destinationInfo = null;
        if(function != null)
        {
            function.delete();
        }
        function = null;
    }
    /**
     * Copies the arrays and strings so the two outputs share none of them. The new function uses
     * this object's own outputIndex, and the objects array is shared by reference.
     */
    public void copy(FsmOutput output)
    {
        delete();
        double temp[] = output.getDestinationInfo();
        destinationInfo = new double[temp.length];
        for(int i=0; i < temp.length; i++)
        {
            destinationInfo[i] = temp[i];
        }
        name = new String(output.getName());

	String text = output.getSqlText();
	sqlText = (text == null) ? null:new String(text);
        String temp2[] = output.getNames();
        names = new String[(temp2 == null) ? 0:temp2.length];
        for(int i=0; (temp2 != null) && (i < temp2.length); i++)
        {
            names[i] = new String(temp2[i]);
        }
        function = new FsmFunction(outputIndex);
        function.copy(output.getFunction());
	objects = output.get();

    }
    /**
     * Holds caller-supplied objects. The field is transient, so it is lost on serialization.
     */
    private transient Object[] objects = null;
    public Object[] get()
    {
	return objects;
    }
    public void set(Object temp[])
    {
	objects = temp;
    }
}
