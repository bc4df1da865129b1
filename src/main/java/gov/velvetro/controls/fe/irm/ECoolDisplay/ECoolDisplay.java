/*
 * Starts the display: passes the command-line arguments to ApplicationManager.init, then creates
 * an ECoolDisplayFrame.
 */
package gov.velvetro.controls.fe.irm.ECoolDisplay;

import gov.velvetro.controls.framework.ApplicationManager;

class ECoolDisplay {

    public ECoolDisplay() {
        }

    public static void main(String[] args) {
    ApplicationManager.init(args);
    new ECoolDisplayFrame();
	}
  	}; // that ends ECoolDisplay
