/*
 * Device tree node for a scalar entry. Besides the common fields and the name.extension label set
 * by DeviceNodeInfo, it stores a data event string with a length and offset, all taken as given
 * without parsing. Unlike the snapshot and fast time plot nodes, it never sets startEvent.
 */
package gov.velvetro.controls.applications.sdaedit;

public class DeviceScalarNodeInfo extends DeviceNodeInfo {

	private static final long serialVersionUID = 1L;
	public int length;
    public int offset;
    public String dataEvent = null;

    public DeviceScalarNodeInfo(int atom_i,
                              String dn,
                              String dd,
                              String ext,
                              int dind,
                              int pind,
                              int size,
                              int asize,
                              int dsize,
                              int c_n,
                              String d_event,
                              int len,
                              int off,
                              int u_n, String add, String addDate, String mod, String modDate) {
        super(atom_i, dn, dd, ext, dind, pind, size, asize, dsize, c_n, u_n, add, addDate, mod, modDate);
        dataEvent = d_event;
        length = len;
        offset = off;
    }
}
