/*
 * Initialises ApplicationManager with the command-line arguments, then builds the LinacTuneFrame.
 */
package gov.velvetro.controls.fe.irm.LinacTune;

import gov.velvetro.controls.framework.ApplicationManager;

public class LinacTune {

    static LinacTuneFrame frame;
    
  public static void main(String[] args) {
      
      ApplicationManager.init(args);      
      frame = new LinacTuneFrame();
        
  }

}
