package gov.velvetro.controls.daq.oac.clients.tevmtn;

import gov.velvetro.controls.daq.oac.OpenAccessClientStub;

/**
 * Interface to the Main Injector MTN scope.
 */
public class MiMtnScope
    extends Yokogawa7200
    implements TevMtnConstants {

  /**
   * The default is true, so the constructor messages print unless setClassBugs(false) is called
   * first.
   */
  static boolean classBugs = true;

  /**
   * Creates an MiMtnScope for the scope at the given address.
   *
   * @param ipAddress IP address of the scope.
   */
  public MiMtnScope(String ipAddress) {
    super(ipAddress);
  }

  /**
   * Used to get an MiMtnScope instance.  This method also
   * sets up the scope arm event monitor.
   *
   * @param scopeAddress address of the scope.
   * @param scopeArmEventDi DI number of the device that controls the scope
   * arm/tweak mode.
   * @param stub The OpenAccessClientStub from Tevmtn.
   *
   * @return MiMtnScope object
   */
  public static MiMtnScope firstDownload(String scopeAddress, int scopeArmEventDi,
                                           OpenAccessClientStub stub) {

    // This delegates to the three-argument constructor, so each call builds a new scope object and
    // a new arm event.
    pln("In MiMtnScope.firstDownload...");

    return new MiMtnScope(scopeAddress, scopeArmEventDi, stub);
  }

    /**
     * Creates an MiMtnScope and sets up its scope arm event monitor.
     *
     * @param ipAddress address of the scope.
     * @param scopeArmEventDi DI number of the device that controls the scope
     * arm/tweak mode.
     * @param stub The OpenAccessClientStub from Tevmtn.
     */
    public MiMtnScope(String ipAddress, int scopeArmEventDi, OpenAccessClientStub stub) {
      this(ipAddress);

      if (classBugs)
        pln("In MiMtnScope(String, OpenAccessClientStub constructor...");

      pln("Instantiating MiMtnScope, ip addr = " +
          ipAddress + " scope arm event di = " + scopeArmEventDi);
     // The ScopeArmEvent is not stored in this class.
     new ScopeArmEvent(stub, this, scopeArmEventDi);

  }


    /**
    * This sets the classBugs flag to true or false depending on
    * the value passed.
    */
   public static void setClassBugs( boolean state){
     classBugs = state;
   }

   /**
    * Returns the classBugs flag.
    */
   public static boolean isClassBugs(){
     return classBugs;
   }


}
