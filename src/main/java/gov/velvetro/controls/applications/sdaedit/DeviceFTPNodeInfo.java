/*
 * Tree node for a device entry that carries fast time plot settings: start event, duration, rate,
 * array index and pretrigger value, on top of the common device fields. One constructor gets the
 * start event, duration and rate by parsing a specification string through getSpecificationFTP;
 * the other takes them ready-made.
 */
package gov.velvetro.controls.applications.sdaedit;

//FIXME: Uses dimensioned ints for durations
public class DeviceFTPNodeInfo extends DeviceNodeInfo {

	private static final long serialVersionUID = 1L;
	public String sEventType = null;
    public int duration;
    public double rate_hz;
    public int pretriggered = 0;
    public int array_index = 0;

    public DeviceFTPNodeInfo(int atom_i,
                              String dn,
                              String dd,
                              String ext,
                              int dind,
                              int pind,
                              int size,
                              int asize,
                              int dsize,
                              int c_no,
                              int array_i,
                              int pret,
                              String spec,
                              int u_n, String add, String addDate, String mod, String modDate) {
        super(atom_i, dn, dd, ext, dind, pind, size, asize, dsize, c_no, u_n, add, addDate, mod, modDate);
        // This is null when parsing fails or the string is another kind of specification; the user
        // is then shown a message, the start event stays null, and duration and rate stay zero.
        FTPInfo ftpi = super.getSpecificationFTP(spec);
        if(ftpi == null) {
            Utilities.informationMsg("Couldn't get snapshot data for '" + atom_i + "' with spec of '" + spec + "'");
        } else {
        	startEvent = ftpi.s_event;
            // This is already in milliseconds, because FTPInfo multiplies the seconds by 1000 and
            // truncates, so 2.5 s becomes 2500.
            duration = ftpi.dur;
            rate_hz = ftpi.rate;
        }
        array_index = array_i;
        pretriggered = pret;
    }

    public DeviceFTPNodeInfo(int atom_i, String dn, String dd, String ext, int dind, int pind, int size, int asize, 
            int dsize, int c_no, int array_i, String s_event, int pret, int dur, double rate, int u_n,
            String add, String addDate, String mod, String modDate) {
        super(atom_i, dn, dd, ext, dind, pind, size, asize, dsize, c_no, u_n, add, addDate, mod, modDate);
        startEvent = s_event;
        duration = dur;
        rate_hz = rate;
        array_index = array_i;
        pretriggered = pret;
    }

}
