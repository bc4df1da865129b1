package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

// Routines that average beam intensity and position values over beam passes, average the ACNET
// device values, and compute the RMS deviations of the BPM positions, with optional debug output.
public final class PbarBeamlinesBPMProgram extends JControlsFrame
implements ReadingCallback, ActionListener, PropertyChangeListener, DataEventObserver
{
    /**
     * When true, every step prints its inputs and results to standard output. It is static, so it
     * applies to every instance at once.
     */
    private        static         boolean         classBugs = false;
    /**
     * Number of passes asked for. Only the ACNET averaging divides by this. The BPM averages and
     * RMS values divide by beamPassNumber instead.
     */
    private                       int             requestedBeamPasses = 4;
    /**
     * Count of passes actually stored. Each per-pass table needs at least beamPassNumber + 1 rows,
     * because the average lands in row beamPassNumber, just after the last pass.
     */
    private                       int             beamPassNumber = 0;
    private                       double[]        allAverageIntensityValues = null;            
    private                       double[]        allAveragePositionValues = null;            
    private                       double[]        allRmsValues = null;            
    private                       double[]        allAverageAcnetDeviceValues = null;
    private                       int[]           horizontalIndexes = null;
    private                       int[]           verticalIndexes = null;
    /**
     * Row beamPassNumber holds the per-device average once calculateAverageBPMPositions has run.
     * The same layout applies to the other [beam pass][device] tables below.
     */
    private                       double[][]      horizontalPositionValues = null;   // [beam pass number][ device ]
    private                       double[][]      verticalPositionValues = null;   
    private                       double[][]      allPositionValues = null;   
    private                       double[][]      allIntensityValues = null;
    private                       double[]        allHorizontalRmsValues = null;    
    private                       double[]        allVerticalRmsValues = null;
    private                       double[][]      acnetDevicesData = null; 
    /**
     * These counts are static, so all instances share them. They start at 0, and while they stay 0
     * every loop below does nothing.
     */
    public    static              int             ALL_BPM_DETECTORS = 0;
    public    static              int             HORZ_BPM_DETECTORS = 0;
    public    static              int             VERT_BPM_DETECTORS = 0;
    public    static              int             SAVED_ACNET_DEVICES = 0;
    
    /**
     * 
     * This handy routine gets and stores the average measured intensities of all the BPM devices.
     * 
     **/
    private void calculateAverageBPMIntensities()
    {
        
        displaySomeStatus( "Time: " + timeStamper() + " calculateAverageBPMIntensities()" );
        publishMessage( "Time: " + timeStamper() + " calculateAverageBPMIntensities()" );                   

        if( classBugs )
            System.out.println( "\r\n\r\nTime: " + timeStamper() + " calculateAverageBPMIntensities()" );       

        // Declared outside the device loop, so it must go back to 0 after each device. Otherwise
        // each device's sum would carry into the next.
        double average = 0.0;
        
        /**
         * Start by working away horizontally with the doubleDimensionArray[beam pass number][device]
         **/
        for( int device = 0; device < this.ALL_BPM_DETECTORS; device++ )
        {
            // With beamPassNumber at 0, nothing is summed and the average below is 0.0 / 0, which
            // gives NaN rather than an exception.
            for( int beamPass = 0; beamPass < this.beamPassNumber; beamPass++ )
            {
                average += allIntensityValues[beamPass][device];   
                
                if( classBugs )
                    System.out.println( "allIntensityValues[ " + beamPass + " ][ " + device + " ] = " + this.allIntensityValues[beamPass][device] );              
            }
            
            // One assignment fills both the extra row of the pass table and the flat average
            // array, so the two always hold the same value.
            this.allIntensityValues[ this.beamPassNumber ][ device ] = this.allAverageIntensityValues[ device ] = average / this.beamPassNumber;  
                    
            if( classBugs )
                System.out.println( "allIntensityValues[ " + this.beamPassNumber + " ][ " + device + " ] = " + average / this.beamPassNumber );               
            
            average = 0.0;            
        }
        
    } // End calculateAverageBPMIntensities()       
    
    /**
     * 
     * This handy routine gets and stores the average measured positions of all the BPM devices.
     * 
     **/
    private void calculateAverageBPMPositions()
    {
        
        displaySomeStatus( "Time: " + timeStamper() + " calculateAverageBPMPositions()" );
        publishMessage( "Time: " + timeStamper() + " calculateAverageBPMPositions()" );                          

        if( classBugs )
            System.out.println( "Time: " + timeStamper() + " calculateAverageBPMPositions()" );       

        double average = 0.0;
        
        /**
         * Start by working away horizontally with the doubleDimensionArray[beam pass number][device]
         * and placing average values in double[] arrays allAveragePositionValues.
         **/
        for( int device = 0; device < this.ALL_BPM_DETECTORS; device++ )
        {
            for( int beamPass = 0; beamPass < this.beamPassNumber; beamPass++ )
            {
                average += this.allPositionValues[beamPass][device];   
                
                if( classBugs )
                    System.out.println( "allPositionValues[ " + beamPass + " ][ " + device + " ] = " + this.allPositionValues[beamPass][device] );              
            }
            
            // The RMS routine reads this row as its mean, so calculateAverageBPMPositions must run
            // before calculateRmsBPMPositions. Otherwise it would use whatever that row held
            // before.
            this.allPositionValues[ this.beamPassNumber ][ device ] = this.allAveragePositionValues[ device ] = average / this.beamPassNumber;  
                    
            if( classBugs )
                System.out.println( "allPositionValues[ " + this.beamPassNumber + " ][ " + device + " ] = " + average / this.beamPassNumber );               
            
            average = 0.0;            
        }

// Then with only the horizontal devices, placing the results into this.horizontalPositionValues
        average = 0.0;
        // horizontalPositionValues is indexed by horizontal device number, 0 to HORZ_BPM_DETECTORS
        // - 1, not by the column number used in allPositionValues.
        for( int device = 0; device < this.HORZ_BPM_DETECTORS; device++ )
        {
            for( int beamPass = 0; beamPass < this.beamPassNumber; beamPass++ )
            {
                average += this.horizontalPositionValues[beamPass][device];   
                
                if( classBugs )
                    System.out.println( "horizontalPositionValues[ " + beamPass + " ][ " + device + " ] = " + this.horizontalPositionValues[beamPass][device] );              
            }
            
            // Only the pass table gets the horizontal average. There is no flat horizontal average
            // array.
            this.horizontalPositionValues[ this.beamPassNumber ][ device ] = average / this.beamPassNumber;  
                    
            if( classBugs )
                System.out.println( "horizontalPositionValues[ " + this.beamPassNumber + " ][ " + device + " ] = " + average / this.beamPassNumber );               
            
            average = 0.0;            
        }
        
// Then with only the vertical devices, placing the results into this.verticalPositionValues
        average = 0.0;
        for( int device = 0; device < this.VERT_BPM_DETECTORS; device++ )
        {
            for( int beamPass = 0; beamPass < this.beamPassNumber; beamPass++ )
            {
                average += this.verticalPositionValues[beamPass][device];   
                
                if( classBugs )
                    System.out.println( "verticalPositionValues[ " + beamPass + " ][ " + device + " ] = " + this.verticalPositionValues[beamPass][device] );              
            }
            
            // Same as the horizontal case: the average goes into row beamPassNumber of
            // verticalPositionValues only.
            this.verticalPositionValues[ this.beamPassNumber ][ device ] = average / this.beamPassNumber;  
                    
            if( classBugs )
                System.out.println( "verticalPositionValues[ " + this.beamPassNumber + " ][ " + device + " ] = " + average / this.beamPassNumber );               
            
            average = 0.0;            
        }
        

    } // End calculateAverageBPMPositions()   
    
    /**
     * 
     * This handy routine calculates and saves the average values of the saved ACNET devices.
     * 
     **/
    private void calculateAcnetAverageValues()
    {
        
        displaySomeStatus( "Time: " + timeStamper() + " calculateAcnetAverageValues()" );
        publishMessage( "Time: " + timeStamper() + " calculateAcnetAverageValues()" );              

        if( classBugs )
            System.out.println( "\r\n\r\nTime: " + timeStamper() + " calculateAcnetAverageValues()" );       

        double average = 0.0;
        
        /**
         * Start by working away horizontally with the doubleDimensionArray[beam pass number][device]
         **/
        for( int device = 0; device < this.SAVED_ACNET_DEVICES; device++ )
        {
            for( int beamPass = 0; beamPass < this.beamPassNumber; beamPass++ )
            {
                // Reads only rows 0 to beamPassNumber - 1 of acnetDevicesData. Unlike the BPM
                // tables, no average row is written back here.
                average += this.acnetDevicesData[beamPass][device];   
                
                if( classBugs )
                    System.out.println( "acnetDevicesData[ " + beamPass + " ][ " + device + " ] = " + this.acnetDevicesData[beamPass][device] );              
            }
            
            this.allAverageAcnetDeviceValues[ device ] = average / this.requestedBeamPasses;  
                    
            if( classBugs )
                System.out.println( "allAverageAcnetDeviceValues[ " + device + " ] = " + this.allAverageAcnetDeviceValues[ device ] );               
            
            // Reset so the next ACNET device starts from an empty sum.
            average = 0.0;            
        }        

        
    } // End calculateAcnetAverageValues()  
    
    /**
     * 
     * The implementation of the RMS standardDeviation formula over the values in the
     * doubleDimensionArray[beam pass number][device].
     * 
     * std. Deviation
     * =Sqrt of (sum of (difference between each value and the average value)  SQUARED )  / ( number of values in data set minus 1 )
     * ( ( ( X1 - avg ( x ) )^2...( Xn - avg ( x ) )^2 ) / ( n - 1 ) )
     * 
     **/
    private void calculateRmsBPMPositions()
    {
        
        displaySomeStatus( "Time: " + timeStamper() + " calculateRmsBPMPositions()" );
        publishMessage( "Time: " + timeStamper() + " calculateRmsBPMPositions()" );               

        if( classBugs )
            System.out.println( "Time: " + timeStamper() + " calculateRmsBPMPositions()" );       

        // These running values are shared by all three loops below. Each loop zeroes them at the
        // end of every device.
        double deviationsSummed = 0.0;        
        double standardDeviation = 0.0;
        // Sized to beamPassNumber and reused for every device. Each pass overwrites its slot, and
        // only deviationsSummed carries the result.
        double[] deviations = new double[ this.beamPassNumber ];
        double[] deviationsSquared = new double[ this.beamPassNumber ];
               
        for( int device = 0; device < this.ALL_BPM_DETECTORS; device++ )
        {
            
            if( classBugs )
                System.out.println( "Time: " + timeStamper() + " Average of the allPositionValues[ " + this.beamPassNumber + " ][ " + device + " ] = " + this.allPositionValues[ this.beamPassNumber ][ device ] );
            
            for( int beamPass = 0; beamPass < this.beamPassNumber; beamPass++ )
            {
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " allPositionValues[ " + beamPass + " ][ " + device + " ] = " + this.allPositionValues[beamPass][device] );  
                
                // The mean comes from row beamPassNumber. Worked example with 4 passes of 1, 2, 3,
                // 6: the mean is 3 and the deviations are -2, -1, 0, 3.
                deviations[ beamPass ] = this.allPositionValues[beamPass][device] - this.allPositionValues[ this.beamPassNumber ][ device ];    
                
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " deviations[ " + beamPass + " ] = " + deviations[ beamPass ] );                
                
                // Continuing the example, the squares are 4, 1, 0, 9 and they sum to 14.
                deviationsSquared[ beamPass ] = java.lang.Math.pow( deviations[ beamPass ], 2.0 );
                
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " deviationsSquared[ " + beamPass + " ] = " + deviationsSquared[ beamPass ] );                
                
                deviationsSummed += deviationsSquared[ beamPass ];  
                
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " deviationsSummed = " + deviationsSummed );                 
            }      
            
            // Sample variance, dividing by n - 1. In the example, 14 / 3 is about 4.667. With a
            // single pass, every deviation is 0, so this is 0.0 / 0, which is NaN.
            standardDeviation = deviationsSummed / ( this.beamPassNumber - 1 );  
            
            if( classBugs )
                System.out.println( "Time: " + timeStamper() + " standardDeviation = deviationsSummed / ( this.beamPassNumber - 1 ) = " +  standardDeviation );  
             
            // Square root of the variance. In the example, the square root of 4.667 is about 2.16.
            // The same value goes into allRmsValues and the local.
            this.allRmsValues[ device ] = standardDeviation = java.lang.Math.sqrt( standardDeviation );    
            
            if( classBugs )
                System.out.println( "Time: " + timeStamper() + " Math.sqrt( standardDeviation ) = " +  standardDeviation ); 
             
            deviationsSummed = 0.0;        
            standardDeviation = 0.0;            
        }    

/**
* Let's not forget those horizontal and vertical devices!
**/        
        for( int device = 0; device < this.HORZ_BPM_DETECTORS; device++ )
        {
            
            if( classBugs )
                System.out.println( "Time: " + timeStamper() + " Average of the horizontalPositionValues[ this.beamPassNumber ][ " + device + " ] = " + this.horizontalPositionValues[ this.beamPassNumber ][ device ] );
            
            for( int beamPass = 0; beamPass < this.beamPassNumber; beamPass++ )
            {
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " horizontalPositionValues[ " + beamPass + " ][ " + device + " ] = " + this.horizontalPositionValues[beamPass][device] );  
                
                // Both the pass values and the mean are taken from allPositionValues through the
                // index map. So this needs the average row filled by calculateAverageBPMPositions,
                // and horizontalIndexes filled for every device up to HORZ_BPM_DETECTORS.
                deviations[ beamPass ] = this.allPositionValues[beamPass][ this.horizontalIndexes[ device ] ] - this.allPositionValues[ this.beamPassNumber ][ this.horizontalIndexes[ device ] ];    
                
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " deviations[ " + beamPass + " ] = " + deviations[ beamPass ] );                
                
                deviationsSquared[ beamPass ] = java.lang.Math.pow( deviations[ beamPass ], 2.0 );
                
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " deviationsSquared[ " + beamPass + " ] = " + deviationsSquared[ beamPass ] );                
                
                deviationsSummed += deviationsSquared[ beamPass ];  
                
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " deviationsSummed = " + deviationsSummed );                 
            }      
            
            // Same n - 1 divisor as above, so one pass gives NaN here too.
            standardDeviation = deviationsSummed / ( this.beamPassNumber - 1 );  
            
            if( classBugs )
                System.out.println( "Time: " + timeStamper() + " standardDeviation = deviationsSummed / ( this.beamPassNumber - 1 ) = " +  standardDeviation ); 
             
            // The result is stored by horizontal device number, so allHorizontalRmsValues needs
            // HORZ_BPM_DETECTORS slots.
            this.allHorizontalRmsValues[ device ] = standardDeviation = java.lang.Math.sqrt( standardDeviation );    
            
            if( classBugs )
                System.out.println( "Time: " + timeStamper() + " Math.sqrt( standardDeviation ) = " +  standardDeviation ); 
             
            deviationsSummed = 0.0;        
            standardDeviation = 0.0;            
        }       

// ... and finally we apply the standard deviation formulae to the vertical BPM detectors.
        for( int device = 0; device < this.VERT_BPM_DETECTORS; device++ )
        {
            
            if( classBugs )
                System.out.println( "Time: " + timeStamper() + " Average of the verticalPositionValues[ this.beamPassNumber ][ " + device + " ] = " + this.verticalPositionValues[ this.beamPassNumber ][ device ] );
            
            for( int beamPass = 0; beamPass < this.beamPassNumber; beamPass++ )
            {
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " verticalPositionValues[ " + beamPass + " ][ " + device + " ] = " + this.verticalPositionValues[beamPass][device] );  
                
                // Reads allPositionValues through verticalIndexes, including the mean in row
                // beamPassNumber. That row must already hold the averages.
                deviations[ beamPass ] = this.allPositionValues[beamPass][ this.verticalIndexes[ device ] ] - this.allPositionValues[ this.beamPassNumber ][ this.verticalIndexes[ device ] ];    
                
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " deviations[ " + beamPass + " ] = " + deviations[ beamPass ] );                
                
                deviationsSquared[ beamPass ] = java.lang.Math.pow( deviations[ beamPass ], 2.0 );
                
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " deviationsSquared[ " + beamPass + " ] = " + deviationsSquared[ beamPass ] );                
                
                deviationsSummed += deviationsSquared[ beamPass ];  
                
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " deviationsSummed = " + deviationsSummed );                 
            }      
            
            standardDeviation = deviationsSummed / ( this.beamPassNumber - 1 );  
            
            if( classBugs )
                System.out.println( "Time: " + timeStamper() + " standardDeviation = deviationsSummed / ( this.beamPassNumber - 1 ) = " +  standardDeviation ); 
             
            // The result is stored by vertical device number, so allVerticalRmsValues needs
            // VERT_BPM_DETECTORS slots.
            this.allVerticalRmsValues[ device ] = standardDeviation = java.lang.Math.sqrt( standardDeviation );    
            
            if( classBugs )
                System.out.println( "Time: " + timeStamper() + " Math.sqrt( standardDeviation ) = " +  standardDeviation ); 
             
            deviationsSummed = 0.0;        
            standardDeviation = 0.0;            
        }   
        
    } // End calculateRmsBPMPositions()


} // end PbarBeamlinesBPMProgram
