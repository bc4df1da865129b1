/*
 * Starts the program; the PCFrontEnd constructor does all setup and sign-on.
 */
package gov.velvetro.controls.fe.irm.Classic.PCFrontend;

public class PCFrontEndMain {
  public static void main(String[] args) {
    new PCFrontEnd();
  }
}
