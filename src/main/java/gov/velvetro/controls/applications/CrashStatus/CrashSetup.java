package gov.velvetro.controls.applications.CrashStatus;

import java.util.Vector;

/**
* The internal state of the Accelerator Fault Diagnostic Tool.
*
**/
public class CrashSetup {
public int id = 0;
public String status = "";
public String color = "";
/**
 * Entry ii pairs with paramGraph entry ii, because Engine.process reads both by the same index.
 */
public Vector paramDisplay = new Vector();
public Vector paramGraph = new Vector(); // one Vector per displayed parameter
public Vector instruction = new Vector();
/**
* Creates new CrashSetup instance
**/
public CrashSetup() {}
}
