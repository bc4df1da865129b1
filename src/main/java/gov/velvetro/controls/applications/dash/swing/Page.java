/*
 * Maps one-byte page IDs to constants. Each constant has a fixed graph flag and a mutable enabled
 * flag that starts true. get scans values() in order and throws IllegalArgumentException when no
 * ID matches.
 */
package gov.velvetro.controls.applications.dash.swing;

/**
 * This enumeration lists the Page ID's with associated flags.
 */
enum Page
{
    PA(0x00, false),
    PB(0x02, false),
    PC(0x06, false),
    PD(0x0B, false),
    PE(0x0D, false),
    SA(0x14, true),
    SB(0x15, true),
    SC(0x18, true),
    SD(0x1D, true),
    SE(0x1E, true),
    Util(0x05, false),
    GxPA1(0x11, true),
    GxPA2(0x10, true),
    GxPB1(0x13, true),
    GxPB2(0x12, true),
    GxPC1(0x17, true),
    GxPC2(0x16, true),
    GxPD1(0x19, true),
    GxPD2(0x1A, true),
    GxPE1(0x1B, true),
    GxPE2(0x1C, true);
    
    final byte id;
    final boolean graph;
    
    /**
     * Not final, so a change is seen by every user of the constant.
     */
    boolean enabled;
    
    Page(int id, boolean graph)
    {
        this.id = (byte)id;
        this.graph = graph;
        enabled = true;
    }
    
    static Page get(byte id) throws IllegalArgumentException
    {
    	for (Page p : values())
    	{
    		if (p.id == id)
    		{
    			return p;
    		}
    	}
    	throw new IllegalArgumentException(String.format("Illegal page 0x%X", id));
    }
}
