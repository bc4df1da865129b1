package gov.velvetro.controls.applications.pbarDebuncherBPM;

import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.framework.JControlsFrame;
import java.awt.Font;
import java.text.DecimalFormat;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Swing frame that also takes reading, array reading and setting callbacks. This method turns the
 * latest stored values into a fixed-width text table.
 */
public final class PbarDebuncherBPM extends JControlsFrame implements ReadingCallback, ReadingArrayCallback, SettingCompleteCallback,SettingCallback  {


  
    //  Boolean Flags to graph data
    private static boolean plotPosition;
    private static boolean plotIntensityVolts = false;
    private static boolean plotIntensitydBm = false;
    private static boolean horizPlane = false;
    private static boolean vertPlane = false;
    private static boolean graphTextDisplayed = false;
    private static boolean quadDiffPositionDisplayOnly = false;
    private static boolean quadAdjustedDiffPositionDisplayOnly = false;
    private static boolean quadDiffAndAdjustedPositionDisplay = false;
    /**
     * When true, progress traces also go to standard output.
     */
    private static boolean classBugs = false;
 

    // Arrays of Strings holding the names of the devices to plot
    private String[] horizontalDevicesToPlot;
    /**
     * The loops below run to the length of these name arrays but index value arrays of 60 columns,
     * so a name array longer than 60 would go out of bounds.
     */
    private String[] verticalDevicesToPlot;

    // Panel holding graph data
    private JPanel graphPanel;

    // JTextArea holding data
    private JTextArea graphTextData;

 
    // Arrays of doubles holding update data
    private double[][] horizontalPositionValues = new double[1][60];
    /**
     * Only row 0 is read here. Its 60 columns match the 6 x 10 layout the display loops walk.
     */
    private double[][] verticalPositionValues = new double[1][60];
    private double[][] horizontalIntensityValuesVolts = new double[1][60];
    private double[][] verticalIntensityValuesVolts = new double[1][60];
    private double[][] horizontalIntensityValuesdBm = new double[1][60];
    private double[][] verticalIntensityValuesdBm = new double[1][60];
    private double[] differenceHorizMovableQuadStandValues = new double[15];
    /**
     * Holds 15 horizontal and 24 vertical stands. Each index must also resolve to a name through
     * PbarDebuncherBPMNames.
     */
    private double[] differenceVertMovableQuadStandValues = new double[24];
    private double[] adjustedDiffHorizMovableQuadStandValues = new double[15];
    private double[] adjustedDiffVertMovableQuadStandValues = new double[24];
    
 


    // Builds the text display of beam position or intensity data, with optional quad stand
    // figures, and adds it to the graph panel
    private void prepareGraphTextDataDisplay(){
      // The same trace goes to the status line, the message channel and, when classBugs is set,
      // the console.
      displaySomeStatus("Time: " + timeStamper() + " prepareGraphTextDataDisplay()");
      publishMessage("Time: " + timeStamper() + " prepareGraphTextDataDisplay()");
      if(classBugs == true)System.out.println("Time: " + timeStamper() + " prepareGraphTextDataDisplay()");
      //new format for printing numbers
      DecimalFormat nfPosition = new DecimalFormat("00.000");
      DecimalFormat standPosition = new DecimalFormat("00.000");
      // Scientific notation with up to two decimals: 12345 gives "1.23E4" and 0.00123 gives
      // "1.23E-3".
      DecimalFormat nfExponential = new DecimalFormat("0.##E0");
      //Font for JTextArea
      Font textFont = new Font("Monospaced", Font.PLAIN, 11);
      //Have we already displayed graphTextData?
      if(graphTextDisplayed == true){
        graphPanel.remove(graphTextData);
      }
      //If we have not displayed graphTextData, no need to remove before display
      //Need to decide on plane
      if(horizPlane == true){
        // A new text area is built on every call and is added only when one of the plot flags
        // below is set. With no plot flag set, nothing is added and control falls to the vertical
        // checks.
        graphTextData = new JTextArea();
        graphTextData.setFont(textFont);
        //Need to decide whether it is:
        //  1) Position,
        //  2) Intensity in Volts
        //  3) Intensity in dBm
        if(plotPosition == true){
          // k is the array index and j counts entries on the current line. Each line takes 6
          // entries spaced 10 apart, and then k wraps to the next start. Example:
          // 0,10,20,30,40,50; then k reaches 60 and becomes 1, giving 1,11,...,51; and so on up to
          // 9,...,59. After 59, k becomes 69 and the loop ends, so all 60 entries print once in 10
          // lines.
          int k=0,j=1;
          graphTextData.setText(" Beam Position Detector Name and Beam Position in Millimeters\n\n");
          //Loop through the length of the array
          //Step by 10 to display only 1/10th the devices
     
       
          while(k < horizontalDevicesToPlot.length){
            graphTextData.append("  " + horizontalDevicesToPlot[k]  + "\t" + nfPosition.format(horizontalPositionValues[0][k])+ "\t\t");
          k += 10;
	    j += 1;
	      if(j == 7){
	      graphTextData.append("\n");
              //Adjusting k for extraneous items
              j = 1;
              // Maps 60..68 back to 1..9, the start of the next line. Any other k, for example 69,
              // is left alone and ends the loop.
              if(k == 60) k = 1;
              if(k == 61) k = 2;
              if(k == 62) k = 3;
              if(k == 63) k = 4;
              if(k == 64) k = 5;
              if(k == 65) k = 6;
              if(k == 66) k = 7;
              if(k == 67) k = 8;
              if(k == 68) k = 9;

             }
          } 
          //Should movable quad stand position data be displayed
          if(quadDiffPositionDisplayOnly == true){
	    graphTextData.append("\n");
	    graphTextData.append(" Quad Stand Position in Millimeters\n\n");
	    k=0;
	      j = 1;
              // Prints one entry per stand with a line break after every 6th. The 15 horizontal
              // stands give lines of 6, 6 and 3.
              while(k < differenceHorizMovableQuadStandValues.length){
                graphTextData.append("  " + PbarDebuncherBPMNames.getDebuncherBPMMovableHorizQuadAcnetDeviceName(k)  + "\t" + standPosition.format(differenceHorizMovableQuadStandValues[k])+ "\t\t");
                if(j%6 == 0)graphTextData.append("\n");
                k++;
                j++;
            }
          } 
          //Should movable quad stand adjusted position data be displayed
          if(quadAdjustedDiffPositionDisplayOnly == true){
	    graphTextData.append("\n");
	    graphTextData.append(" BPM adjusted for quad stand movement in Millimeters\n\n");
	    k=0;
	      j = 1;
              while(k < differenceHorizMovableQuadStandValues.length){
                graphTextData.append("  " + PbarDebuncherBPMNames.getDebuncherBPMMovableHorizQuadAcnetDeviceName(k)  + "\t" + standPosition.format(adjustedDiffHorizMovableQuadStandValues[k])+ "\t\t");
                if(j%6 == 0)graphTextData.append("\n");
                k++;
                j++;
            }
          } 
          //Should movable quad stand data and adjusted BPM position data be displayed
          if(quadDiffAndAdjustedPositionDisplay == true){
            //display quad stand position
	    graphTextData.append("\n");
	    graphTextData.append(" Quad Stand Position in Millimeters\n\n");
	    k=0;
	      j = 1;
              while(k < differenceHorizMovableQuadStandValues.length){
                graphTextData.append("  " + PbarDebuncherBPMNames.getDebuncherBPMMovableHorizQuadAcnetDeviceName(k)  + "\t" + standPosition.format(differenceHorizMovableQuadStandValues[k])+ "\t\t");
                if(j%6 == 0)graphTextData.append("\n");
                k++;
                j++;
              }
              //display BPM position adjusted for quad stand movement
              graphTextData.append("\n");
              graphTextData.append("\n BPM adjusted for quad stand movement in Millimeters\n\n");
              k=0;
	      j = 1;
              while(k < differenceHorizMovableQuadStandValues.length){
              graphTextData.append("  " + PbarDebuncherBPMNames.getDebuncherBPMMovableHorizQuadAcnetDeviceName(k)  + "\t" + standPosition.format(adjustedDiffHorizMovableQuadStandValues[k])+ "\t\t");
              if(j%6 == 0)graphTextData.append("\n");
              k++;
              j++;
              }
              
            
           } 

          // pack() resizes the frame to fit the new text. The return keeps the intensity modes
          // below from also running.
          graphPanel.add(graphTextData);
          pack();
          return;
        }
        // Position takes precedence, then Volts, then dBm. Only the first set flag is shown.
        if(plotIntensityVolts == true){
          int k=0, j = 1;
          graphTextData.setText(" Beam Position Detector Name and Beam Intensities in Volts\n\n");
          //Loop through the length of the array
          //Step by 10 to display only 1/10th the devices
         
     
         
          while(k < horizontalDevicesToPlot.length){
            graphTextData.append("  " + horizontalDevicesToPlot[k]  + "\t" + nfExponential.format(horizontalIntensityValuesVolts[0][k])  + "\t\t");
            k += 10;
	    j += 1;
	      if(j == 7){
	      graphTextData.append("\n");
              //Adjusting k for extraneous items
              j = 1;
              if(k == 60) k = 1;
              if(k == 61) k = 2;
              if(k == 62) k = 3;
              if(k == 63) k = 4;
              if(k == 64) k = 5;
              if(k == 65) k = 6;
              if(k == 66) k = 7;
              if(k == 67) k = 8;
              if(k == 68) k = 9;
             }
          }
          graphPanel.add(graphTextData);
          pack();
          return;
        }
        if(plotIntensitydBm == true){
          int k=0, j = 1;

          graphTextData.setText(" Beam Position Detector Name and Beam Intensities in dBm\n\n");
          //Loop through the length of the array
         
     
       
          while(k < horizontalDevicesToPlot.length){
            graphTextData.append("  " + horizontalDevicesToPlot[k]  + "\t" + nfExponential.format( horizontalIntensityValuesdBm[0][k])  + "\t\t");
            k += 10;
	    j += 1;
	      if(j == 7){
	      graphTextData.append("\n");
              //Adjusting k for extraneous items
              j = 1;
              if(k == 60) k = 1;
              if(k == 61) k = 2;
              if(k == 62) k = 3;
              if(k == 63) k = 4;
              if(k == 64) k = 5;
              if(k == 65) k = 6;
              if(k == 66) k = 7;
              if(k == 67) k = 8;
              if(k == 68) k = 9;
             }
          }
          graphPanel.add(graphTextData);
          pack();
          return;
        }
      }
      //Need to run through some verticle plane checks
      if(vertPlane == true){
        graphTextData = new JTextArea();
        graphTextData.setFont(textFont);
        // k and j are shared by all three vertical modes. Each mode starts from k=0 and j=1, and
        // the quad loops reset them.
        int k=0, j = 1;
        //Need to decide whether it is:
        //  1) Position,
        //  2) Intensity in Volts
        //  3) Intensity in dBm
        if(plotPosition == true){
          graphTextData.setText(" Beam Position Detector Name and Beam Position in Millimeters\n\n");
          //Loop through the length of the array
          //Step by 10 to display only 1/10th the devices
         
     
         
          while(k < verticalDevicesToPlot.length){
            graphTextData.append("  " + verticalDevicesToPlot[k]  + "\t" + nfPosition.format(verticalPositionValues[0][k]) + "\t\t");
          k += 10;
	    j += 1;
	      if(j == 7){
	      graphTextData.append("\n");
              //Adjusting k for extraneous items
              j = 1;
              if(k == 60) k = 1;
              if(k == 61) k = 2;
              if(k == 62) k = 3;
              if(k == 63) k = 4;
              if(k == 64) k = 5;
              if(k == 65) k = 6;
              if(k == 66) k = 7;
              if(k == 67) k = 8;
              if(k == 68) k = 9;
             }
          }

          //Should movable quad stand position data be displayed
          if(quadDiffPositionDisplayOnly == true){
	    graphTextData.append("\n");
	    graphTextData.append(" Quad Stand Position in Millimeters\n\n");
	    k=0;
	      j = 1;
              // The 24 vertical stands break into 4 full lines of 6.
              while(k < differenceVertMovableQuadStandValues.length){
                graphTextData.append("  " + PbarDebuncherBPMNames.getDebuncherBPMMovableVertQuadAcnetDeviceName(k)  + "\t" + standPosition.format(differenceVertMovableQuadStandValues[k])+ "\t\t");
                if(j%6 == 0)graphTextData.append("\n");
                k++;
                j++;
            }
          } 
          //Should movable quad stand adjusted position data be displayed
          if(quadAdjustedDiffPositionDisplayOnly == true){
	    graphTextData.append("\n");
	    graphTextData.append(" BPM adjusted for quad stand movement in Millimeters\n\n");
	    k=0;
	      j = 1;
              while(k < differenceVertMovableQuadStandValues.length){
                graphTextData.append("  " + PbarDebuncherBPMNames.getDebuncherBPMMovableVertQuadAcnetDeviceName(k)  + "\t" + standPosition.format(adjustedDiffVertMovableQuadStandValues[k])+ "\t\t");
                if(j%6 == 0)graphTextData.append("\n");
                k++;
                j++;
            }
          } 
          //Should movable quad stand data and adjusted BPM position data be displayed
          if(quadDiffAndAdjustedPositionDisplay == true){
            //display quad stand position
	    graphTextData.append("\n");
	    graphTextData.append(" Quad Stand Position in Millimeters\n\n");
	    k=0;
	      j = 1;
              while(k < differenceVertMovableQuadStandValues.length){
                graphTextData.append("  " + PbarDebuncherBPMNames.getDebuncherBPMMovableVertQuadAcnetDeviceName(k)  + "\t" + standPosition.format(differenceVertMovableQuadStandValues[k])+ "\t\t");
                if(j%6 == 0)graphTextData.append("\n");
                k++;
                j++;
              }
              //display BPM position adjusted for quad stand movement
              graphTextData.append("\n");
              graphTextData.append(" BPM adjusted for quad stand movement in Millimeters\n\n");
              k=0;
	      j = 1;
              while(k < differenceVertMovableQuadStandValues.length){
              graphTextData.append("  " + PbarDebuncherBPMNames.getDebuncherBPMMovableVertQuadAcnetDeviceName(k)  + "\t" + standPosition.format(adjustedDiffVertMovableQuadStandValues[k])+ "\t\t");
              if(j%6 == 0)graphTextData.append("\n");
              k++;
              j++;
              }
            } 

          graphPanel.add(graphTextData);
          pack();
          return;
        }
        if(plotIntensityVolts == true){
          graphTextData.setText(" Beam Position Detector Name and Beam Intensities in Volts\n\n");
          //Loop through the length of the array
          //Step by 10 to display only 1/10th the devices
         
     
       
          while(k < verticalDevicesToPlot.length){
            graphTextData.append("  " + verticalDevicesToPlot[k]  + "\t" + nfExponential.format(verticalIntensityValuesVolts[0][k]) + "\t\t");
          k += 10;
	    j += 1;
	      if(j == 7){
	      graphTextData.append("\n");
              //Adjusting k for extraneous items
              j = 1;
              if(k == 60) k = 1;
              if(k == 61) k = 2;
              if(k == 62) k = 3;
              if(k == 63) k = 4;
              if(k == 64) k = 5;
              if(k == 65) k = 6;
              if(k == 66) k = 7;
              if(k == 67) k = 8;
              if(k == 68) k = 9;
             }
          }
          graphPanel.add(graphTextData);
          pack();
          return;
        }
        if(plotIntensitydBm == true){
          graphTextData.setText(" Beam Position Detector Name and Beam Intensities in dBm\n\n");
          //Loop through the length of the array
         
     
       
          while(k < verticalDevicesToPlot.length){
            graphTextData.append("  " + verticalDevicesToPlot[k]  + "\t" + nfExponential.format(verticalIntensityValuesdBm[0][k]) + "\t\t");
          k += 10;
	    j += 1;
	      if(j == 7){
	      graphTextData.append("\n");
              //Adjusting k for extraneous items
              j = 1;
              if(k == 60) k = 1;
              if(k == 61) k = 2;
              if(k == 62) k = 3;
              if(k == 63) k = 4;
              if(k == 64) k = 5;
              if(k == 65) k = 6;
              if(k == 66) k = 7;
              if(k == 67) k = 8;
              if(k == 68) k = 9;
             }
          }
          graphPanel.add(graphTextData);
          pack();
          return;
        }
      }
    }
}
