package gov.velvetro.controls.applications.LookupVac;

/**
 * Codes compared with a device's dev_type. The air readbacks all share code 25, so type alone
 * cannot tell them apart.
 */
class VacuumDeviceType {
    static final short LB = 0; /* label only */
    static final short RS = 1; /* sector valve readback */
    static final short RP = 2; /* roughing pump readback */
    static final short RV = 3; /* roughing valve readback */
    static final short MV = 4; /* main valve readback */
    static final short SV = 5; /* sub main valve readback */
    static final short BV = 6; /* blade valve readback */
    static final short CC = 7; /* cold cathode pressure gauge */
    static final short PG = 8; /* pirani pressure gauge */
    static final short IG = 9; /* ion gauge */
    static final short IP = 10; /* ion pump */
    static final short PP = 23; /* pressure protection device */
    static final short AV = 24; /* annotations */
    static final short AIR = 25; /* ready for air signal */
    static final short RP_AIR = 25; /* readback for air */
    static final short MV_AIR = 25; /* readback for air */
    static final short SV_AIR = 25; /* readback for air */
    static final short AUTOS = 26; /* auto-sequencer */
    static final short CAL = 27; /* calibration device */
    static final short AVR = 29; /* annotations, resetable, only in the /ALM mode */
    static final short IPS = 30; /* ion pump starter */
    static final short CNTRL = 32; /* control readings */

    static final short PP_IS_READY = 65;
    static final short PP_IS_ON = 66;
    static final short PP_IS_OPEN = 67;
    static final short PP_IS_OK = 68;
    static final short PP_AIRP = 71;
    static final short PP_BITARR = 72;
    static final short PP_BYTARR = 73;
    static final short PP_ANLARR = 74;
    static final short PP_CC_ANL = 75;
    static final short PP_CONTROL = 80;

    static final short ON_READY = 4;
    static final short ON_REMOTE = 5;
    static final short FV_CLOSED = 1; // or sector valve ready
    
    static final short svlprmt[] = {10};
    /**
     * The entries are type codes from above, e.g. 6 is BV and 23 is PP.
     */
    static final short mainstat[] = {6, 5, 2, 4, 3, 7, 8, 9, 10, 23, 25, 29};
    static final short mainanlg[] = {7, 8, 9, 10, 23, 29, 24};
    static final short calanlg[] = {27};
    static final short svlstat[] = {4, 6, 5, 10, 30, 25};
    static final short bytarr[] = {23};
 
    /**
     * Indexed by page number, each entry lists the device types that page covers. Null where a
     * page has no list, so callers must check before use.
     */
    static final short page_dev_type[][] = {
        null ,null, mainstat, mainanlg, null, calanlg, mainstat, mainanlg, svlstat, null, mainstat, mainanlg, mainstat, mainanlg
    };
}
