/*
 * Starts the program: ApplicationManager is initialised with the arguments before MARVFrame is
 * built.
 */
package gov.velvetro.controls.fe.irm.marv;

import gov.velvetro.controls.framework.ApplicationManager;

public class MARVMain {
    
    public MARVMain() {
    }
    
     public static void main(String[] args) {
            ApplicationManager.init(args);
            new MARVFrame(args);
     }
    
};
