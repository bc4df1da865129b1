/*
 * Adds formula functions that work on raw bytes to the composite byte-array item: byte-wise
 * shifts, OR, AND, XOR and picking out a single byte. The nested context handles those function
 * names and passes any other name to the parent context. schedulerBegin installs this context
 * after the parent's setup has run. Numeric operands arrive as Double and are turned into the
 * bytes of their integer part before any byte work. A main method runs one immediate acquisition
 * of a sample formula and prints each reply byte in hex.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.rmi.RemoteException;
import java.util.Date;

public class BinaryCompDeviceItem extends CompositeByteArrayItem {
    
    private static final long serialVersionUID = 1L;

    protected class BinaryCompDeviceContext extends CompositeByteArrayContext {
        protected BinaryCompDeviceContext() {super();}
        
        /**
         * intValue drops the fraction, so 3.9 and 3.0 both give the bytes of 3; the byte layout is
         * whatever ToFromBytes.int2bytes produces.
         */
        public byte[] double2bytes(Double arg) {
            return(ToFromBytes.int2bytes(arg.intValue()));
        }
        
        /**
         * Changes the operands array in place so both entries are byte[] for the logical
         * functions. A Double paired with a byte[] is cut to that array's length and keeps its
         * leading bytes. Two Doubles are converted at full length. Any other mix is left as it is,
         * and the callers' byte[] casts then throw ClassCastException.
         */
        public void convert2bytes(Object[] operands) {
            
            if(operands[0] instanceof Double && operands[1] instanceof byte[]){
                byte tmp[];
                byte tmpByt[];
                tmp = double2bytes((Double)operands[0]);
                // Arrays are only ever shortened; a converted Double that is shorter than the
                // other array keeps its own length, and the logical functions handle the
                // difference.
                if( tmp.length > ((byte[])operands[1]).length ) {
                    tmpByt = new byte[((byte[])operands[1]).length];
                    System.arraycopy( tmp, 0, tmpByt, 0, tmpByt.length);
                    tmp = tmpByt;
                }
                operands[0] = tmp;
            } else if(operands[1] instanceof Double && operands[0] instanceof byte[]) {
                byte[] tmp = double2bytes((Double)operands[1]);
                byte[] tmpByt;
                if( tmp.length > ((byte[])operands[0]).length ) {
                    tmpByt = new byte[((byte[])operands[0]).length];
                    System.arraycopy( tmp, 0, tmpByt, 0, tmpByt.length);
                    tmp = tmpByt;
                }
                operands[1] = tmp;
            } else if(operands[1] instanceof Double && operands[0] instanceof Double) {
                operands[0] = double2bytes((Double)operands[0]);
                operands[1] = double2bytes((Double)operands[1]);
            }
        }
        
        /**
         * Each branch matches the trimmed name with case ignored and returns a new byte[]. It
         * returns null when an operand has the wrong type or an index is out of range. Conversions
         * may change the operands array in place.
         */
        public Object computeObjectMFunction(String functionName, Object[] operands) {
            
            // Handles all the function that operate on bytes[]
            // so we have to worry about the arguments conversion to baytes[]
            
            if(functionName.trim().equalsIgnoreCase("rightShiftBytes")) {
                // Shift all operands to the right leaving zeroes on the left
                if(operands[0] instanceof Double) {
                    operands[0] = double2bytes((Double)operands[0]);
                }
                // The shift count must be numeric; its fraction is dropped below.
                if(!(operands[1] instanceof Double)) {
                    return(null);
                }
                byte retB[];   
                byte tmpB[];
                tmpB = (byte[])operands[0];
                retB = new byte[tmpB.length];
                int shift = ((Double)operands[1]).intValue();
                // Moves each byte toward index 0 by shift places, e.g. {A,B,C,D} shifted by 1
                // gives {B,C,D,0}; when shift is at least the length this loop does not run.
                for (int i = 0; i < retB.length-shift; i++) {
                    retB[i] = tmpB[i+shift];  
                }
                int start = retB.length-shift;
                // The clamp covers a shift longer than the array, which leaves every byte zero.
                if(start < 0)
                    start = 0;
                for(int i = start; i < retB.length; i++) {
                    retB[i] = 0;
                }
                return(retB);
                
            } else if(functionName.trim().equalsIgnoreCase("leftShiftBytes")) {
                // Shift all operands to the left leaving zeroes on the right
                if(operands[0] instanceof Double) {
                    operands[0] = double2bytes((Double)operands[0]);
                }
                if(!(operands[1] instanceof Double)) {
                    return(null);
                }
                byte retB[];   
                byte tmpB[];
                tmpB = (byte[])operands[0];
                retB = new byte[tmpB.length];
                int shift = ((Double)operands[1]).intValue();
                // Moves each byte toward the end, e.g. {A,B,C,D} shifted by 1 gives {0,A,B,C}.
                for (int i = retB.length-1; i >= 0+shift; i--) {
                    retB[i] = tmpB[i-shift];  
                }
                int end = shift-1;
                // Keeps the zero fill inside the array, so a shift past the length gives all
                // zeros.
                if(end >= retB.length)
                    end = retB.length-1;
                for(int i = end; i >= 0; i--) {
                    retB[i] = 0;
                }
                return(retB);
                
            } else if(functionName.trim().equalsIgnoreCase("logicalOR")) {
                // arguments could be byte[] or can be equivalent Double
                convert2bytes(operands);
                byte retB[];   
                int ii=0, len, lenShort;
                byte longBArray[];
                byte shortBArray[];
                // The longer array sets the result length; when the lengths are equal, the else
                // branch takes operand 0 as the longer one, and the result is the same.
                if(((byte[])operands[1]).length > ((byte[])operands[0]).length) {
                    lenShort = ((byte[])operands[0]).length;
                    len = ((byte[])operands[1]).length;
                    longBArray = (byte[])operands[1];
                    shortBArray = (byte[])operands[0];
                } else {
                    lenShort = ((byte[])operands[1]).length;
                    len = ((byte[])operands[0]).length;
                    longBArray = (byte[])operands[0];
                    shortBArray = (byte[])operands[1];
                }

                retB = new byte[len];
                for (ii = 0; ii < lenShort; ii++) {
                    retB[ii] = (byte)(shortBArray[ii] | longBArray[ii]);  
                }
                // Bytes past the shorter array are copied from the longer one, as OR with zero
                // would give, e.g. {0x0F} OR {0xF0,0x01} gives {0xFF,0x01}.
                for (ii = lenShort; ii < len; ii++) {
                    retB[ii] = longBArray[ii];  
                }
                return(retB);
                
            } else if(functionName.trim().equalsIgnoreCase("logicalAND")) {
                // arguments could be byte[] or can be equivalent Double
                convert2bytes(operands);
                byte retB[];   
                int len;
                byte longBArray[];
                byte shortBArray[];
                // Unlike OR and XOR, the result takes the shorter length, so the extra bytes of
                // the longer array are dropped, e.g. {0xFF} AND {0x0F,0xFF} gives {0x0F}.
                if(((byte[])operands[1]).length > ((byte[])operands[0]).length) {
                    len = ((byte[])operands[0]).length;
                    int lenLong = ((byte[])operands[1]).length;
                    longBArray = (byte[])operands[1];
                    shortBArray = (byte[])operands[0];
                } else {
                    len = ((byte[])operands[1]).length;
                    int lenLong = ((byte[])operands[0]).length;
                    longBArray = (byte[])operands[0];
                    shortBArray = (byte[])operands[1];
                }

                retB = new byte[len];
                for (int i = 0; i < len; i++) {
                    retB[i] = (byte)(shortBArray[i] & longBArray[i]);  
                }
                return(retB);
                
            } else if(functionName.trim().equalsIgnoreCase("logicalXOR")) {
                // arguments could be byte[] or can be equivalent Double
                convert2bytes(operands);

                byte retB[];   
                int ii=0, len, lenShort;
                byte longBArray[];
                byte shortBArray[];
                if(((byte[])operands[1]).length > ((byte[])operands[0]).length) {
                    lenShort = ((byte[])operands[0]).length;
                    len = ((byte[])operands[1]).length;
                    longBArray = (byte[])operands[1];
                    shortBArray = (byte[])operands[0];
                } else {
                    lenShort = ((byte[])operands[1]).length;
                    len = ((byte[])operands[0]).length;
                    longBArray = (byte[])operands[0];
                    shortBArray = (byte[])operands[1];
                }

                retB = new byte[len];
                for (ii = 0; ii < lenShort; ii++) {
                    retB[ii] = (byte)(shortBArray[ii] ^ longBArray[ii]);  
                }
                // Tail bytes are copied unchanged, as XOR with zero would leave them.
                for (ii = lenShort; ii < len; ii++) {
                    retB[ii] = longBArray[ii];  
                }
                return(retB);
                
            } else if(functionName.trim().equalsIgnoreCase("byteNumber")) {
                // return one byte from the array that is the first argument
                // so left it as is (without conversions from Double)
                if(!(operands[0] instanceof byte[])) 
                    return(null);
                
                if(!(operands[1] instanceof Double)) 
                    return(null);

                byte retB[];
                byte tmpB[];
                int member;
                tmpB = (byte[])operands[0];
                // The index is the truncated Double; the result is a one-element array holding
                // that byte, or null when the index is not below the length.
                if(tmpB.length > (member = ((Double)operands[1]).intValue())) {
                    retB = new byte[1];
                    retB[0] = tmpB[member];
                } else
                    return(null);
                return(retB);

            } else 
                return(super.computeObjectMFunction(functionName, operands));
        }
    }
    
    /**
     * Runs the parent's setup first and then sets myOwnContext to a new byte-aware context, so
     * this assignment is the one that stays in place.
     */
    public void schedulerBegin(DataScheduler sched) {
        super.schedulerBegin(sched);
        myOwnContext = new BinaryCompDeviceContext();
    }
        
    /**
     * formula, len and update go unchanged to the parent constructor.
     */
    public BinaryCompDeviceItem(String formula, int len, boolean update) {
        super(formula, len, update);
    }

    /**
     * Test run: builds an item from a sample formula, runs it once through a DaqJob with an
     * immediate event, prints the reply and then exits the JVM.
     */
    public static void main(String[] args) {
        BinaryCompDeviceItem testItem = new BinaryCompDeviceItem(
                "Vinegret=logicalOr(I:LCWCUB:1:1,leftShiftBytes(I:LCWCUB:10:2,1))", 4, false);
        testItem.setNoErrors(true);
        try {
            DaqUser daqUser = new DaqUser("BinaryCompDeviceItemTest", "daqtest.example");
            // Collection Event 
            OnceImmediateEvent dataDCE = new OnceImmediateEvent();
            // Disposition class 
            MonitorChangeDisposition BinaryCompDeviceDispos;
            BinaryCompDeviceDispos = new MonitorChangeDisposition() {
                private static final long serialVersionUID = -2372872269178031807L;
                public void receiveData(WhatDaq whatDaq, int replyNode, int errorCode,
                        int dataOffset, byte[] replyData, Date siteTime,
                        CollectionContext context, boolean lastReply) {
                    // A nonzero code prints its text forms, and the reply bytes are still printed
                    // after them.
                    if (errorCode != 0) {
                        System.out.println("error is "+ errorCode);
                        try {
                            System.out.println(AcnetError.errorCodeToText( errorCode));
                            System.out.println(AcnetError.errorCodeToNumericText(errorCode));
                            System.out.println(AcnetError.errorCodeToVerboseText(errorCode));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Reports this request's generic index as complete before printing.
                    completionCheck(whatDaq.getGenericIndex());
                    System.out.println("New BinaryCompDeviceItem! Got it! Data Length is " + replyData.length
                            + " What DAQ length is " + whatDaq.length);
                    for (int i = 0; i < whatDaq.length; i++) {
                        // The cast sign-extends, so a byte of 0x80 prints as 0xffffff80, while
                        // 0x7F prints as 0x7f.
                        String stringVal = Integer.toHexString((int) replyData[dataOffset + i]);
                        System.out.println("0x" + stringVal);
                    }
                }
            };
            
            AcceleratorSource source = new AcceleratorSource();
            DaqJobControl dataDJC = new DaqJobControl(null, null, null, true);
            DaqJob job;

            job = new DaqJob(source, BinaryCompDeviceDispos,
                    testItem, dataDCE, daqUser, dataDJC);
            // start job
            job.start();
            // and wait for it to complete
            job.waitForCompletion();
            System.out.println("Job completed");
        } catch (AcnetException e) {
            System.out.println("Starting the job: " + e);
        } catch (RemoteException e) {
            System.out.println("Starting the job: " + e);
        }
        System.out.println("We have to finish now");
        // System.exit ends the process even if other non-daemon threads are still running.
        System.exit(0);

    }
}
