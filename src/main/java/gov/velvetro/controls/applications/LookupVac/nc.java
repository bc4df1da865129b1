/*
 * Fixed column numbers for the fields of one device row in a table array, from house at 1 to
 * duplicate at 27.
 */
package gov.velvetro.controls.applications.LookupVac;

/* column indices in the table array */
class nc
{
	/**
	 * Numbering starts at 1 and has no gaps, so no constant names index 0.
	 */
	static final int  house=1;
    static final int  dev_name=2;
    static final int  array_index=3;
    static final int  dev_index=4;
    static final int  dev_type=5;
    static final int  subpage=6;
    static final int  conv=7;
    static final int  crate=8;
    static final int  slot=9;
    static final int  channel=10;
    static final int  alarm=11;
    static final int  label=12;
    static final int  label2=13;
    static final int  label3=14;
    static final int  label_size=15;
    static final int  label_size2=16;
    static final int  label_size3=17;
    static final int  label_colf=18;
    static final int  label_colf2=19;
    static final int  label_colf3=20;
    static final int  line_0=21;
    static final int  line_1=22;
    static final int  colf_0=23;
    static final int  colf_1=24;
    static final int  permit=25;		/* permit entry like ACSALL */
    static final int  average=26;
    static final int  duplicate = 27;
};
