/*
 * Holds one device's descriptor as fixed-width byte fields plus four doubles, and packs the byte
 * fields into a 64-byte buffer. Text setters pad with spaces or truncate to the field width, then
 * return the stored text. The doubles are used only by the getters and toString and are not
 * packed.
 */
package gov.velvetro.controls.fe.irm.Classic.PCFrontend;

public class Descriptors {

	byte[] analogCtl = new byte[4];
	byte[] digitalStat = new byte[4];
	byte[] digitalCtl = new byte[6];
	byte[] convType = new byte[2];
	byte[] scaleFactors = new byte[16];
	byte[] title = new byte[18];
	byte[] statusText = new byte[6];
	byte[] name = new byte[6];
	byte[] units = new byte[4];
	byte[] family = new byte[2];
	double adfs;
	double adoff;
	double dafs;
	double daoff;
	byte[] buf = new byte[64];

    public String setName( String text ) {
	    // getBytes uses the platform default charset; e.g. setName("AB") stores "AB    " and
	    // setName("ABCDEFGH") keeps "ABCDEF".
	    byte[] tmp = new String( text ).getBytes();
	    for ( int k=0; k < name.length; k++ )
		    name[k] = k < tmp.length ? tmp[k] : (byte)' ';
	    return new String( name );
    }

    public String setTitle( String text ) {
	    byte[] tmp = new String( text ).getBytes();
	    for ( int k=0; k < title.length; k++ )
		    title[k] = k < tmp.length ? tmp[k] : (byte)' ';
	    return new String( title );
    }

    public String setUnits( String text ) {
	    byte[] tmp = new String( text ).getBytes();
	    for ( int k=0; k < units.length; k++ )
		    units[k] = k < tmp.length ? tmp[k] : (byte)' ';
	    return new String( units );
    }
    
    public double setADFS(double adfs) {
    	this.adfs = adfs;
	    return this.adfs;
    }

    public double setDAFS(double dafs) {
    	this.dafs = dafs;
	    return this.dafs;
    }

    public double setADOFF(double adoff) {
	    return this.adoff = adoff;
    }

    public double setDAOFF(double daoff) {
	    return this.daoff = daoff;
    }

    /**
     * Copies the fields in a fixed order: analogCtl 0-3, digitalStat 4-7, digitalCtl 8-13,
     * convType 14-15, scaleFactors 16-31, title 32-49, name 50-55, units 56-59, family 60-61.
     * statusText is not copied and bytes 62-63 are never written, so reordering or resizing a
     * field shifts every later offset. The same array is returned on each call, so earlier results
     * change on the next call.
     */
    public byte[] getBuf() {
	    int idx = 0;
    	for ( int k = 0; k < analogCtl.length; k++ )
	        buf[idx++] = analogCtl[k];
    	for ( int k = 0; k < digitalStat.length; k++ )
    	    buf[idx++] = digitalStat[k];
    	for ( int k = 0; k < digitalCtl.length; k++ )
    	    buf[idx++] = digitalCtl[k];
     	for ( int k = 0; k < convType.length; k++ )
    	    buf[idx++] = convType[k];
     	for ( int k = 0; k < scaleFactors.length; k++ )
    	    buf[idx++] = scaleFactors[k];
     	for ( int k = 0; k < title.length; k++ )
    	    buf[idx++] = title[k];
    	for ( int k = 0; k < name.length; k++ )
        	buf[idx++] = name[k];
        for ( int k = 0; k < units.length; k++ )
    		buf[idx++] = units[k];
    	for ( int k = 0; k < family.length; k++ )
    	    buf[idx++] = family[k];
        return buf;
    }

    public String getName() {
    	return new String( name );
    }

    public String getTitle() {
    	return new String( title );
    }

    public String getUnits() {
    	return new String( units );
    }

    public double getADFS() {
    	return adfs;
    }

    public double getDAFS() {
    	return dafs;
    }

    public double getADOFF() {
    	return adoff;
    }

    public double getDAOFF() {
    	return daoff;
    }

    public String toString() {
	    String str = new String();
	    str += "name: " + getName();
	    str += " title:" + getTitle();
    	str += " units: " + getUnits();
	    str += " adfs: " + getADFS();
	    str += " dafs: " + getDAFS();
	    return str;
    }
}
