package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.daq.db.DeviceNameIndex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Description:
 * A data event defined for devices which have a state output
 * represents one entry for each change of the state output.
 * <p>
 * It does not maintain the summary of the status of a device.
 * </p>
 */
public class StateEvent extends DataEvent {

    private static final long serialVersionUID = 1L;

    /**
     * A single decoder is shared by every StateEvent. Observers are registered with it per event.
     */
    private static StateEventDecoder stateEventDecoder = new StateEventDecoder();

    /**
     * default values used by the constructors
     */
    private static final int DEFAULT_STATE = 0;
    private static final long DEFAULT_NANOS = 0;
    private static final short DEFAULT_TYPE_CODE = 0;
    public static final short INITIAL_STATE_TYPE_CODE = 1;
    private static final long DEFAULT_DELAY = 0;

    /**
     * These are bit values. interpretFlag only recognises single flags and EQUALS combined with
     * LESS/GREATER: 1+16=17 gives "<=" and 1+8=9 gives ">=". Anything else, including ALL_VALUES
     * and 0, gives "*".
     */
    public static final byte FLAG_EQUALS = 1;
    public static final byte FLAG_NOT_EQUALS = 2;
    public static final byte FLAG_ALL_VALUES = 4;
    public static final byte FLAG_GREATER_THAN = 8;
    public static final byte FLAG_LESS_THAN = 16;

    /**
     * Both caches are shared by all threads and are wrapped as synchronized maps.
     */
    private static Map<String, Integer> name2DI = Collections.synchronizedMap(new HashMap<String, Integer>());

    private static  Map<Integer, String> di2name = Collections.synchronizedMap(new HashMap<Integer, String>());

    private final String deviceName;                //  the device name
    private final int DI;                           // the deviceIndex

    private final int state;

    private long nanos;

    private final short typeCode;

    private final byte flag;                // transition operator, see FLAG_* and interpretFlag()

    /**
     *
     * @param code short
     * @param DI int
     * @param st int
     * @param tms long
     * @param nan long
     * @param flg byte
     */
    public StateEvent(short code, int DI, int st, long tms, long nan, byte flg) {
    // The event string is "s,<name>,<state>,<delay>,<operator>". Here the delay field is always
    // written as 0. Example: state 3 with flag 1 gives "s,<name>,3,0,=".
    super("s,"
          + convertDeviceIndex(DI) + ','
          + st                + ','
          + 0                             + ','
          + interpretFlag((short) flg)
          );
    this.timestamp.setTime(tms);
    typeCode = code;
    this.DI = DI;
    // The second lookup for the same index is answered from di2name.
    deviceName = convertDeviceIndex(DI);
    state = st;
    nanos = nan;
    delay = DEFAULT_DELAY;
    // Every StateEvent constructor marks the event repetitive.
    repetitive = true;
    flag = flg;
  }

    /**
     *
     * @param code short
     * @param DI int
     * @param st int
     * @param tms long
     * @param flg byte
     */
    public StateEvent(short code, int DI, int st, long tms, byte flg) {
    super("s,"
          + convertDeviceIndex(DI) + ','
          + st                + ','
          + 0                             + ','
          + interpretFlag((short) flg)
          );
    this.timestamp.setTime(tms);
    typeCode = code;
    this.DI = DI;
    deviceName = convertDeviceIndex(DI);
    state = st;
    nanos = DEFAULT_NANOS;
    delay = DEFAULT_DELAY;
    repetitive = true;
    flag = flg;
  }

    /**
     *
     * @param DI int
     * @param nan0 int the state
     * @param delay long
     * @param flg byte
     */
    public StateEvent(int DI, int nan0, long delay, byte flg){
    super(    "s,"
            +  convertDeviceIndex(DI)      + ','
            + nan0                            + ','
            + delay                                 + ','
            + interpretFlag((short) flg)
         );

    typeCode = DEFAULT_TYPE_CODE;
    this.DI = DI;
    deviceName = convertDeviceIndex(DI);
    state = nan0;
    nanos = DEFAULT_NANOS;
    this.delay = delay;
    repetitive = true;
    flag = flg;
  }

    /**
     * creates a stateEvent with the default state.
     * @param DI int
     * @param delay long
     * @param flg byte
     */

    public StateEvent(int DI, long delay, byte flg){
    super(    "s,"
            +  convertDeviceIndex(DI) + ','
            +  0                             + ','
            + delay                     + ','
            + interpretFlag((short)flg)
         );

    typeCode = DEFAULT_TYPE_CODE;
    this.DI = DI;
    deviceName = convertDeviceIndex(DI);
    state = DEFAULT_STATE;
    nanos = DEFAULT_NANOS;
    this.delay = delay;
    repetitive = true;
    flag = flg;
  }

    /**
     * constructor for accepting channel
     * @param channelName accepting channel
     * @param flag byte
     */
  public StateEvent(String channelName, byte flag){
    // Accepting a channel means state 0, delay 0, and the given operator.
    super(     "s,"
             + channelName + ","
             + 0                             + ","
             +  0                            + ","
             + interpretFlag((short)flag)
         );

    typeCode = DEFAULT_TYPE_CODE;
    DI = convertName(channelName);
    deviceName = channelName;
    state = DEFAULT_STATE;
    nanos = DEFAULT_NANOS;
    delay = DEFAULT_DELAY;
    repetitive = true;
    this.flag = flag;
  }

    /**
     * @param deviceName String
     * @param state int
     * @param delay long
     * @param flag byte
     */
  public StateEvent(String deviceName, int state, long delay, byte flag){
    super(   "s,"
           + deviceName  + ','
           + state + ','
           + delay       + ','
           + interpretFlag((short)flag)
    );

    typeCode = DEFAULT_TYPE_CODE;
    DI = convertName(deviceName);
    this.deviceName = deviceName;
    this.state = state;
    nanos = DEFAULT_NANOS;
    this.delay = delay;
    repetitive = true;
    this.flag = flag;
  }


    /* methods */

    /**
     * addObserver
     * @param obs DataEventObserver
     */
public void addObserver(DataEventObserver obs) {
	stateEventDecoder.addObserver(obs, this);
  }

  /**
   * converts a device index to its name, caching the result.
   * Returns null when the lookup fails.
   * @param deviceIndex int
   * @return String
   */

    private static String convertDeviceIndex(int deviceIndex){

      Integer key = new Integer (deviceIndex);
      String name;
      // A failed lookup is stored as null, and get() then returns null. Failed indices are
      // therefore looked up again on every call.
      Object de = di2name.get(key);
      if(  de != null){
          if (de instanceof String) return ((String)de);
          else return "";
          }
      else {
            try {
             name = new String(DeviceNameIndex.deviceIndexToName(deviceIndex));
              }
            catch (Exception e){
                name = null;
                System.out.println("StateEvent, convertDeviceIndex: "+ deviceIndex);
            }
          di2name.put(key, name);
          return name;
      }
  }


    /**
     *
     * @param deviceName String
     * @return int
     */

   private static int convertName(String deviceName) {


       // A lookup exception from DeviceNameIndex is not caught here, so it reaches the
       // constructor's caller.
       Object de = name2DI.get(deviceName);
       if (de == null) {
           Integer index = new Integer(DeviceNameIndex.deviceNameToIndex(deviceName));
           name2DI.put(deviceName, index);
           return index;
      }
      else {
          if (de instanceof Integer) return (((Integer)de).intValue());
          else return -1;
       }
  }

    /**
     * removeObserver
     * @param obs DataEventObserver
     */
  public void deleteObserver(DataEventObserver obs) {
	stateEventDecoder.deleteObserver(obs, this);
  }

    /**
     * @return descriptionString
     * @throws Exception
     */

  public String description() throws Exception {
	return StatesDescription.description(DI, state);
   }

    /**
     * returns deviceIndex
     * @return int whichdeviceIndex
     */

  public int deviceIndex() {
    return DI;
  }

    /**
     * returns deviceName
     * @return String whichdeviceNames
     */

  public String deviceName() {
    // This is derived from DI through the cache, not from the deviceName field. For name-built
    // events the result comes from the index lookup and may be null.
    return convertDeviceIndex(DI);
  }

    /**
     * returns flagbyte
     * @return byte
     */

    public byte flag() {
      return flag;
  }

    /**
     *interpretes the flag
     * @param flgs
     * @return the operator in 1 or two character Strings
     */

  private static  String interpretFlag(short flgs){
      switch (flgs) {
      case StateEvent.FLAG_EQUALS:
          return "=";
      case StateEvent.FLAG_NOT_EQUALS:
          return "!=";
      case StateEvent.FLAG_LESS_THAN:
          return "<";
      case StateEvent.FLAG_GREATER_THAN:
          return ">";
      case StateEvent.FLAG_EQUALS + StateEvent.FLAG_LESS_THAN:
          return "<=";
      case StateEvent.FLAG_EQUALS + StateEvent.FLAG_GREATER_THAN:
          return ">=";
        default:
            return "*";
        }
    }

    public long nanos() {
      return nanos;
  }

    /**
     * returns the state
     * @return int
     */
public int state() {
	return state;
  }

    /**
     * returns TimeStampTime()
     * @return long timeInMillis
     */
  public long timeStamp() {
    return timestamp.getTime();
  }

    /**
     * for the StateEvent
     * @return short
     */

    public short typeCode() {
      return typeCode;
  }

    /**
     * is the type code the initial state type code
     * @return boolean
     */
    public boolean initialReading() {
      // True only for the INITIAL_STATE_TYPE_CODE value 1. The default type code is 0.
      if (typeCode == StateEvent.INITIAL_STATE_TYPE_CODE)
        return true;
      else return false;
  }

    /**
     * Same layout as the event string, but with the numeric index and the real delay, e.g.
     * "s,1234,3,0,=".
     */
    public String  toTerseDiString() {
        return "s,"
          + DI + ','
          + state     + ','
          + delay       + ','
          + interpretFlag((short)flag);
    }

   public static void main(String arg[]) {
        new TestStateEvent();    
   }

}  //  StateEvent;
