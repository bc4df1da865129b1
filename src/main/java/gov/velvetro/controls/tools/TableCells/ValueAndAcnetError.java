/*
 * Table cell that pairs a number with an integer error code, where zero means no error. The text
 * methods turn a nonzero code into messages through AcnetError and report lookup failures as text
 * instead of throwing.
 */
package gov.velvetro.controls.tools.TableCells;

import gov.velvetro.controls.acnet.AcnetError;

import java.awt.Color;
import java.io.Serializable;
import java.sql.SQLException;
import java.text.DecimalFormat;

public class ValueAndAcnetError implements Value, Serializable{

    static Color defaultColor = Color.red;
    public Color getColor(){
        return defaultColor;
    }
    /**
     * Counts constructions and clones across all instances and is never decremented.
     */
    public static int count = 0;
    /**
     * Shallow copy, so the clone shares the DecimalFormat with the original and setFormat on one
     * changes both.
     */
    public Object clone(){
        ++count;
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e);
            return null;
        }
    }
    public ValueAndAcnetError(int err){
        ++count;
        error = err;
    }
    public ValueAndAcnetError(int err, double val){
        this(err);
        value = val;
    }

    /**
     * NaN until set by the two-argument constructor or a setValue call.
     */
    double value = Double.NaN;
    int error = 0;
    public String getShortText(){
        if(error != 0)
        try {
            return AcnetError.errorCodeToText(error);
        } catch (SQLException e) {
            return "SQLException "+e.toString();
        } else
            return "Do not have additional information";
    }
    public String getDescription(){
        if(error != 0)
        try {
            return AcnetError.errorCodeToVerboseText(error);
        } catch (SQLException e) {
            return "SQLException " + e.toString();
        } else
            return "Do not have additional information";
    }
    public String getNumericText(){
        if(error != 0)
            return AcnetError.errorCodeToNumericText(error);
        else
            return "00:00";
    }

    public double doubleValue(){
        return value;
    }
    public void setValue(double value) {
        this.value = value;
    }
    public void setValue(Double value){
        this.value = value.doubleValue();
    }
    /**
     * The text is parsed with Double.valueOf, so text that is not a number throws
     * NumberFormatException.
     */
    public void setValue(String value){
        this.value = Double.valueOf(value).doubleValue();
    }
    DecimalFormat df =  new DecimalFormat("######0.0##");
    public void setFormat(String format){
        df.applyPattern(format);
    }
    public String getFormat(){
        return df.toPattern();
    }

    /**
     * Shows only the error text, never the number; code zero or a failed lookup gives the fixed
     * message.
     */
    public String toString() {
        if(error != 0)
        try {
            return AcnetError.errorCodeToText(error);
        } catch (Exception e){
            return "Err: Not inititialized";
        } else return "Err: Not inititialized";
    }

    public void setError(int err){
        error = err;
    }
    public int getError(){
        return error;
    }
}
