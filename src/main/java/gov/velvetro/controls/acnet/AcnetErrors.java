/*
 * Defines integer status codes grouped by facility. Each block opens with a FACILITY_ number and
 * then lists that facility's codes. Every code is built as n * 256 + facility, where n is a signed
 * count from -128 to 127 held above the low byte. So status & 0xff gives back the facility and
 * status >> 8 gives back n. Each facility's OK and SUCCESS names are both 0. There are no methods
 * or state: callers compare a status with these constants or split it with a mask and a shift.
 */
package gov.velvetro.controls.acnet;

/**
 * All members are fields, and fields of an interface are implicitly public static final. A class
 * that implements it, or that imports its fields statically, can use the names without qualifying
 * them. Each initializer is a constant expression, so javac copies the value into every class that
 * reads it. Changing a value here therefore has no effect on a caller until that caller is
 * compiled again.
 */
public interface AcnetErrors
{
    /**
     * Facility byte 1: the low byte of every ACNET_ status below is 0x01. Facility numbers share
     * the int space with statuses but never collide with them. No status here lies between 1 and
     * 255: positive statuses start at 0x0101 and negative ones are below zero.
     */
    static final int FACILITY_ACNET    = 0x0001;

    /**
     * 0 & 0xff is 0 and 0 >> 8 is 0, and no FACILITY_ constant is 0. A zero status therefore names
     * no facility, and any facility's OK constant compares equal to it.
     */
    static final int ACNET_OK          = 0x0000; // ok status
    /**
     * Equal to ACNET_OK. A switch cannot list both as case labels, because javac rejects duplicate
     * case constants. The same holds for the OK and SUCCESS of every other facility, since all of
     * them are 0.
     */
    static final int ACNET_SUCCESS     = 0x0000; // success status

    /**
     * 0x0401 is 4 * 256 + 1, so n = 4 and facility = 1. The positive codes run downward by n, from
     * 4 here to 1 for ACNET_PEND, and each block below keeps that order.
     */
    static final int ACNET_DEPRECATED          = 0x0401;
    static final int ACNET_REPLY_TIMEOUT       = 0x0301;
    static final int ACNET_ENDMULT             = 0x0201;
    static final int ACNET_PEND                = 0x0101;
    /**
     * Worked split: -0x00ff is -255, which is -1 * 256 + 1. Then -255 >> 8 = -1 and -255 & 0xff =
     * 1. Division does not split it: -255 / 256 is 0 and -255 % 256 is -255, because Java
     * truncates toward zero. Use the shift and the mask.
     */
    static final int ACNET_RETRY               = -0x00ff;
    /**
     * For a negative literal -0xHHLL whose LL is 0x100 minus the facility, n = -(HH + 1). Here HH
     * = 0x01, so n = -2 and the value is -511 = -2 * 256 + 1.
     */
    static final int ACNET_NOLCLMEM            = -0x01ff;
    static final int ACNET_NOREMMEM            = -0x02ff;
    static final int ACNET_RPLYPACK            = -0x03ff;
    static final int ACNET_REQPACK             = -0x04ff;
    static final int ACNET_REQTMO              = -0x05ff;
    static final int ACNET_QUEFULL             = -0x06ff;
    /**
     * n = -8. The next constant, ACNET_NOT_CONNECTED, has n = -21, and no ACNET_ constant uses n
     * from -9 to -20.
     */
    static final int ACNET_BUSY                = -0x07ff;
    /**
     * -0x14ff is -5375, which is -21 * 256 + 1. So n = -21 and the facility is 1.
     */
    static final int ACNET_NOT_CONNECTED       = -0x14ff;
    static final int ACNET_ARG                 = -0x15ff;
    static final int ACNET_IVM                 = -0x16ff;
    static final int ACNET_NO_SUCH             = -0x17ff;
    static final int ACNET_REQREJ              = -0x18ff;
    static final int ACNET_CANCELLED           = -0x19ff;
    static final int ACNET_NAME_IN_USE         = -0x1aff;
    static final int ACNET_NCR                 = -0x1bff;
    /**
     * n = -30. The previous constant, ACNET_NCR, has n = -28, so -29 has no ACNET_ name.
     */
    static final int ACNET_NO_NODE             = -0x1dff;
    static final int ACNET_TRUNC_REQUEST       = -0x1eff;
    static final int ACNET_TRUNC_REPLY         = -0x1fff;
    static final int ACNET_NO_TASK             = -0x20ff;
    static final int ACNET_DISCONNECTED        = -0x21ff;
    static final int ACNET_LEVEL2              = -0x22ff;
    /**
     * n = -41, after ACNET_LEVEL2 at n = -35.
     */
    static final int ACNET_HARD_IO             = -0x28ff;
    static final int ACNET_NODE_DOWN           = -0x29ff;
    static final int ACNET_SYS                 = -0x2aff;
    static final int ACNET_NXE                 = -0x2bff;
    static final int ACNET_BUG                 = -0x2cff;
    static final int ACNET_NE1                 = -0x2dff;
    static final int ACNET_NE2                 = -0x2eff;
    static final int ACNET_NE3                 = -0x2fff;
    static final int ACNET_UTIME               = -0x30ff;
    static final int ACNET_INVARG              = -0x31ff;
    static final int ACNET_MEMFAIL             = -0x32ff;
    /**
     * n = -52, the lowest ACNET_ value. Since n = -52, the value is -52 * 256 + 1 = -13311.
     */
    static final int ACNET_NO_HANDLE           = -0x33ff;

    /**
     * Facility byte 2. Every FSHARE_ value below ends in 0x02 when it is positive and in 0xfe
     * (0x100 - 2) when it is written as a negative literal.
     */
    static final int FACILITY_FSHARE   = 0x0002;

    static final int FSHARE_OK         = 0x0000; // ok status
    static final int FSHARE_SUCCESS    = 0x0000; // success status
    /**
     * 0x7e02 gives n = 126. The positive FSHARE_ codes run from 126 down to 117, then jump to n =
     * 2 for FSHARE_NOWBUF.
     */
    static final int FSHARE_EXCKEY     = 0x7e02;
    static final int FSHARE_INDXERR    = 0x7d02;
    static final int FSHARE_DUPKEY     = 0x7c02;
    static final int FSHARE_DRAS       = 0x7b02;
    static final int FSHARE_ALRDYLCK   = 0x7a02;
    static final int FSHARE_FOUND      = 0x7902;
    static final int FSHARE_NOTLOCK    = 0x7802;
    static final int FSHARE_BOF        = 0x7702;
    static final int FSHARE_LOCKREAD   = 0x7602;
    static final int FSHARE_LOCKWAIT   = 0x7502;
    /**
     * 0x0202 is 2 * 256 + 2, so n = 2. It is the only small positive FSHARE_ code.
     */
    static final int FSHARE_NOWBUF     = 0x0202;
    /**
     * -0x00fe is -254 = -1 * 256 + 2, so n = -1. Its sign is negative because n is negative: the
     * facility byte is never negative, so a status is below zero exactly when its n is.
     */
    static final int FSHARE_NOASTSERVICE = -0x00fe;
    static final int FSHARE_BUSY       = -0x01fe;
    static final int FSHARE_TOOSML     = -0x02fe;
    static final int FSHARE_ALLOCD     = -0x03fe;
    static final int FSHARE_TOOLONG    = -0x04fe;
    static final int FSHARE_TMO        = -0x05fe;
    static final int FSHARE_USERLOCK   = -0x06fe;
    static final int FSHARE_NOPRIV     = -0x07fe;
    /**
     * n = -67, after FSHARE_NOPRIV at n = -8. No FSHARE_ constant sits between them.
     */
    static final int FSHARE_VUNERR     = -0x42fe;
    static final int FSHARE_VUNASSGN   = -0x43fe;
    static final int FSHARE_NOVUN      = -0x44fe;
    static final int FSHARE_TCERR      = -0x45fe;
    static final int FSHARE_FSOAER     = -0x46fe;
    static final int FSHARE_FSRSER     = -0x47fe;
    /**
     * n = -79. FSHARE_FSRSER just above has n = -72, so -73 to -78 are not named here.
     */
    static final int FSHARE_FSREQE     = -0x4efe;
    static final int FSHARE_INVRCSIZ   = -0x54fe;
    static final int FSHARE_EXISTS     = -0x55fe;
    static final int FSHARE_EOF        = -0x56fe;
    static final int FSHARE_DEVFUL     = -0x57fe;
    static final int FSHARE_NOREC      = -0x58fe;
    static final int FSHARE_NOTSEQ    = -0x59fe;
    static final int FSHARE_LOCKED     = -0x5bfe;
    static final int FSHARE_IVMAXR     = -0x5cfe;
    static final int FSHARE_INVOP      = -0x5dfe;
    static final int FSHARE_KEYERR     = -0x5efe;
    static final int FSHARE_IDXERR     = -0x5ffe;
    static final int FSHARE_FILOCK     = -0x63fe;
    static final int FSHARE_SUBFAIL    = -0x64fe;
    static final int FSHARE_CLSERR     = -0x65fe;
    static final int FSHARE_TYPERR     = -0x66fe;
    static final int FSHARE_IVRFIL     = -0x68fe;
    static final int FSHARE_KEYSIZ     = -0x69fe;
    static final int FSHARE_IVATTR     = -0x6afe;
    static final int FSHARE_IVFOP      = -0x6bfe;
    static final int FSHARE_NOFILE     = -0x6cfe;
    static final int FSHARE_FSYNTX     = -0x6dfe;
    static final int FSHARE_BADDEV     = -0x6efe;
    static final int FSHARE_FILACC     = -0x6ffe;
    /**
     * n = -118, after FSHARE_FILACC at n = -112.
     */
    static final int FSHARE_DEADLK     = -0x75fe;
    static final int FSHARE_LOCKWRIT   = -0x76fe;
    static final int FSHARE_QIOERR     = -0x77fe;
    static final int FSHARE_BADOP      = -0x78fe;
    static final int FSHARE_NOWRIT     = -0x79fe;
    static final int FSHARE_NOTREADY   = -0x7afe;
    static final int FSHARE_NOAST      = -0x7bfe;
    static final int FSHARE_FHWERR     = -0x7cfe;
    static final int FSHARE_FHRERR     = -0x7dfe;
    /**
     * -0x7ffe is -32766 = -128 * 256 + 2, so n = -128, the lowest value a signed byte can hold. No
     * further FSHARE_ code fits below it without leaving the 16-bit range that every value here
     * keeps. Casting any of these constants to short loses nothing.
     */
    static final int FSHARE_OTHER      = -0x7ffe;

    /**
     * Facility byte 3. Negative APM_ values end in 0xfd, which is 0x100 - 3.
     */
    static final int FACILITY_APM      = 0x0003;

    static final int APM_OK            = 0x0000; // ok status
    static final int APM_SUCCESS       = 0x0000; // success status
    /**
     * 0x0303 gives n = 3, and the next constant has n = 2. No APM_ constant has n = 1.
     */
    static final int APM_TSKSTP        = 0x0303;
    static final int APM_SLVXIT        = 0x0203;
    /**
     * -0x00fd is -253 = -1 * 256 + 3, so n = -1. The negative APM_ codes run from -1 to -6 with no
     * gap.
     */
    static final int APM_SUTACT        = -0x00fd;
    static final int APM_UNKTSK        = -0x01fd;
    static final int APM_REQFRE        = -0x02fd;
    static final int APM_CRPRER        = -0x03fd;
    static final int APM_CNCTED        = -0x04fd;
    static final int APM_NOPRIV        = -0x05fd;

    /**
     * Facility byte 4. The LJ_ block has no positive codes, only zero and negatives ending in
     * 0xfc.
     */
    static final int FACILITY_LJ       = 0x0004;

    static final int LJ_OK             = 0x0000; // ok status
    static final int LJ_SUCCESS        = 0x0000; // success status
    /**
     * -0x00fc is -252 = -256 + 4, so n = -1 and the facility is 4.
     */
    static final int LJ_INVLEN         = -0x00fc;
    static final int LJ_INVTC          = -0x01fc;
    static final int LJ_MEMFAIL        = -0x02fc;
    static final int LJ_COMM           = -0x03fc;
    static final int LJ_DLREAD         = -0x04fc;
    static final int LJ_DVREAD         = -0x05fc;
    static final int LJ_DVWRITE        = -0x06fc;
    static final int LJ_INVARG         = -0x07fc;
    static final int LJ_NO_SUCH        = -0x08fc;
    static final int LJ_INV_TIMES      = -0x09fc;
    static final int LJ_NODEDOWN       = -0x0afc;
    /**
     * n = -12. LJ_ABORT follows at n = -21.
     */
    static final int LJ_TIME           = -0x0bfc;
    /**
     * -0x14fc gives n = -(0x14 + 1) = -21. The same n appears in CBS_ABORT and CLIB_ABORT, which
     * differ from it only in the low byte.
     */
    static final int LJ_ABORT          = -0x14fc;
    static final int LJ_INVALID_SDA_CASE = -0x15fc;
    static final int LJ_INVALID_SDA_SET = -0x16fc;
    /**
     * n = -25, after LJ_INVALID_SDA_SET at n = -23. No LJ_ constant has n = -24.
     */
    static final int LJ_MATH_EXCEPTION = -0x18fc;

    /**
     * Facility byte 5. Its positive codes run from n = 11 down to 1, and its negatives end in
     * 0xfb.
     */
    static final int FACILITY_CBS      = 0x0005;

    static final int CBS_OK            = 0x0000; // ok status
    static final int CBS_SUCCESS       = 0x0000; // success status
    /**
     * 0x0b05 is 11 * 256 + 5, so n = 11. CLIB_MORE_DATA has the same n under facility 7, so the
     * two differ by exactly 2 (0x0b07 - 0x0b05).
     */
    static final int CBS_MORE_DATA     = 0x0b05;
    static final int CBS_END_OF_FILE   = 0x0a05;
    static final int CBS_REENTER_DATA  = 0x0905;
    static final int CBS_INCOMPLETE_DATA = 0x0805;
    static final int CBS_INCONSISTENT_TIMES = 0x0705;
    static final int CBS_NO_CHANGE     = 0x0605;
    /**
     * n = 5. The next constant, CBS_PEND, has n = 3, so no CBS_ code has n = 4.
     */
    static final int CBS_MORE_VALUES   = 0x0505;
    static final int CBS_PEND          = 0x0305;
    /**
     * n = 2. The CLIB_ code with n = 2 carries a different name, CLIB_NOW_EMPTY, so equal n across
     * facilities does not mean equal names.
     */
    static final int CBS_READY         = 0x0205;
    static final int CBS_TOO_MANY_ARGS = 0x0105;
    /**
     * -0x00fb is -251 = -256 + 5. So n = -251 >> 8 = -1, and the facility is -251 & 0xff = 5.
     */
    static final int CBS_INVARG        = -0x00fb;
    static final int CBS_MEMFAIL       = -0x01fb;
    static final int CBS_NOTYET        = -0x02fb;
    static final int CBS_NOINIT        = -0x03fb;
    static final int CBS_INVID         = -0x04fb;
    static final int CBS_TIMEOUT       = -0x05fb;
    static final int CBS_DUPREQ        = -0x06fb;
    static final int CBS_INVNAME       = -0x07fb;
    static final int CBS_READONLY      = -0x08fb;
    static final int CBS_GONE          = -0x09fb;
    static final int CBS_REQLIMIT      = -0x0afb;
    static final int CBS_BUSY          = -0x0bfb;
    static final int CBS_NODAT         = -0x0cfb;
    static final int CBS_INVSLOT       = -0x0dfb;
    static final int CBS_NOT_OPEN      = -0x0efb;
    static final int CBS_NOT_ENABLED   = -0x0ffb;
    static final int CBS_STALE         = -0x10fb;
    static final int CBS_NOSETUP       = -0x11fb;
    static final int CBS_CHGPGM_FAIL   = -0x12fb;
    static final int CBS_RANGE         = -0x13fb;
    /**
     * n = -21, which matches LJ_ABORT and CLIB_ABORT. Only the low bytes 4, 5 and 7 keep them
     * apart.
     */
    static final int CBS_ABORT         = -0x14fb;
    static final int CBS_NO_WINDOW     = -0x15fb;
    static final int CBS_WINDOW_OCCLUDED = -0x16fb;
    static final int CBS_NOT_IN_WINDOW = -0x17fb;
    static final int CBS_WINDOW_OFF_SCRN = -0x18fb;
    static final int CBS_WINDOW_TOO_BIG = -0x19fb;
    static final int CBS_NO_SUCH       = -0x1afb;
    static final int CBS_TOO_MANY      = -0x1bfb;
    /**
     * n = -29, the same as CLIB_GENERIC_ERROR (-0x1cf9). Compare statuses with the constant of the
     * right facility: the two values differ by 2.
     */
    static final int CBS_GENERIC_ERROR = -0x1cfb;
    static final int CBS_INVSIZ        = -0x1dfb;
    static final int CBS_INVTYP        = -0x1efb;
    static final int CBS_BUGCHK        = -0x1ffb;
    static final int CBS_CORRUPT       = -0x20fb;
    static final int CBS_INSUFFICIENT_ARGS = -0x21fb;
    /**
     * n = -36. CBS_INSUFFICIENT_ARGS above has n = -34, so n = -35 has no CBS_ name.
     */
    static final int CBS_INVALID_DATA  = -0x23fb;
    static final int CBS_TRUNCATED     = -0x25fb;
    static final int CBS_SYNTAX        = -0x26fb;
    static final int CBS_TOO_BIG       = -0x27fb;
    static final int CBS_DELETED       = -0x28fb;
    static final int CBS_INVALID_CONVERSION = -0x29fb;
    static final int CBS_CONVERSION_ERROR = -0x2afb;
    static final int CBS_NULL_VALUE    = -0x2bfb;
    static final int CBS_MISMATCH      = -0x2cfb;
    static final int CBS_MATH_EXCEPTION = -0x2dfb;
    static final int CBS_COL_NOSIZE    = -0x2efb;
    static final int CBS_COL_NOFREQ    = -0x2ffb;
    static final int CBS_COL_MISMCH    = -0x30fb;
    static final int CBS_COL_LIMPOS    = -0x31fb;
    static final int CBS_COL_LIMNEG    = -0x32fb;
    static final int CBS_COL_NOLOSS    = -0x33fb;
    static final int CBS_COL_NOPRCT    = -0x34fb;
    static final int CBS_COL_NOLOCK    = -0x35fb;
    static final int CBS_COL_BADX      = -0x36fb;
    static final int CBS_COL_BADMDAT   = -0x37fb;
    static final int CBS_COL_NO_EVENT  = -0x38fb;
    static final int CBS_COL_NO_TIMEOUT = -0x39fb;
    /**
     * n = -59, after CBS_COL_NO_TIMEOUT at n = -58. The CBS_COL_ names take n from -47 to -58.
     */
    static final int CBS_NOPRIV        = -0x3afb;
    static final int CBS_MISSING_VALUE = -0x3cfb;
    static final int CBS_EXTRANEOUS_VALUE = -0x3dfb;
    static final int CBS_OUT_OF_BOUNDS = -0x3efb;
    static final int CBS_SETLOCK       = -0x3ffb;
    static final int CBS_EMPTY         = -0x40fb;
    static final int CBS_CALC_ERROR    = -0x41fb;
    static final int CBS_TOO_FEW_VALUES = -0x42fb;
    static final int CBS_UNAVAILABLE   = -0x43fb;
    static final int CBS_NOT_SUPPORTED = -0x44fb;
    static final int CBS_AMBIGUOUS     = -0x45fb;
    /**
     * -0x51fb gives n = -82, after CBS_AMBIGUOUS at n = -70. CLIB_INVALID_STATE has the same n.
     */
    static final int CBS_INVALID_STATE = -0x51fb;

    /**
     * Facility byte 6. CMU_ has only zero and negative codes, with n from -1 to -12 in a row.
     */
    static final int FACILITY_CMU      = 0x0006;

    static final int CMU_OK            = 0x0000; // ok status
    static final int CMU_SUCCESS       = 0x0000; // success status
    /**
     * -0x00fa is -250 = -256 + 6, so n = -1.
     */
    static final int CMU_NO_MB         = -0x00fa;
    static final int CMU_MEMFAIL       = -0x01fa;
    static final int CMU_ILLEN         = -0x02fa;
    static final int CMU_BADHEAD       = -0x03fa;
    static final int CMU_NOACC         = -0x04fa;
    static final int CMU_DUPCON        = -0x05fa;
    static final int CMU_TRUNC         = -0x06fa;
    static final int CMU_SYSERR        = -0x07fa;
    static final int CMU_NOMESS        = -0x08fa;
    static final int CMU_EXQUO         = -0x09fa;
    static final int CMU_MB_FULL       = -0x0afa;
    /**
     * n = -12, the lowest CMU_ value: -12 * 256 + 6 = -3066.
     */
    static final int CMU_MB_TOO_SML    = -0x0bfa;

    /**
     * Facility byte 7. Negative CLIB_ values end in 0xf9 and positive ones in 0x07.
     */
    static final int FACILITY_CLIB     = 0x0007;

    static final int CLIB_OK           = 0x0000; // ok status
    static final int CLIB_SUCCESS      = 0x0000; // success status
    /**
     * 0x7f07 gives n = 127, the highest a signed byte allows. Together with the n = -128 codes
     * elsewhere, this shows the whole signed-byte range of n in use.
     */
    static final int CLIB_NOTCNSINST   = 0x7f07;
    /**
     * n = 11. The positive codes then run down to n = 1, with none at n = 4 (0x0407).
     */
    static final int CLIB_MORE_DATA    = 0x0b07;
    static final int CLIB_END_OF_FILE  = 0x0a07;
    static final int CLIB_REENTER_DATA = 0x0907;
    static final int CLIB_INCOMPLETE_DATA = 0x0807;
    static final int CLIB_INCONSISTENT_TIMES = 0x0707;
    static final int CLIB_NO_CHANGE    = 0x0607;
    static final int CLIB_MORE_VALUES  = 0x0507;
    static final int CLIB_PEND         = 0x0307;
    static final int CLIB_NOW_EMPTY    = 0x0207;
    static final int CLIB_TOO_MANY_ARGS = 0x0107;
    /**
     * -0x00f9 is -249 = -256 + 7. So n = -1, and -249 >> 8 = -1.
     */
    static final int CLIB_CHGPGM_BADSLOT = -0x00f9;
    static final int CLIB_GETCMD_NOBUFFER = -0x01f9;
    static final int CLIB_CHGPGM_ENQLOCK = -0x02f9;
    static final int CLIB_CHGPGM_BUFLOCK = -0x03f9;
    static final int CLIB_IPP_BADCHAR  = -0x04f9;
    static final int CLIB_IPP_NETERR   = -0x05f9;
    static final int CLIB_PRIV_NORPC   = -0x06f9;
    static final int CLIB_STALE        = -0x07f9;
    static final int CLIB_NOINIT       = -0x08f9;
    static final int CLIB_PUTCMD_NOTTASK = -0x09f9;
    static final int CLIB_INVARG       = -0x0af9;
    static final int CLIB_INVID        = -0x0bf9;
    static final int CLIB_MEMFAIL      = -0x0cf9;
    static final int CLIB_NOTYET       = -0x0df9;
    static final int CLIB_TIMEOUT      = -0x0ef9;
    static final int CLIB_DUPREQ       = -0x0ff9;
    static final int CLIB_BUSY         = -0x10f9;
    static final int CLIB_NO_DATA      = -0x11f9;
    static final int CLIB_NOT_ENABLED  = -0x12f9;
    static final int CLIB_NOSETUP      = -0x13f9;
    /**
     * n = -21. The next constant, CLIB_NO_SUCH, has n = -27, and n from -22 to -26 has no CLIB_
     * name.
     */
    static final int CLIB_ABORT        = -0x14f9;
    static final int CLIB_NO_SUCH      = -0x1af9;
    static final int CLIB_TOO_MANY     = -0x1bf9;
    static final int CLIB_GENERIC_ERROR = -0x1cf9;
    static final int CLIB_INVSIZ       = -0x1df9;
    static final int CLIB_INVTYP       = -0x1ef9;
    static final int CLIB_BUGCHK       = -0x1ff9;
    static final int CLIB_CORRUPT      = -0x20f9;
    static final int CLIB_INSUFFICIENT_ARGS = -0x21f9;
    static final int CLIB_REDIRECT     = -0x22f9;
    static final int CLIB_INVALID_DATA = -0x23f9;
    static final int CLIB_NOT_OPEN     = -0x24f9;
    static final int CLIB_TRUNCATED    = -0x25f9;
    static final int CLIB_SYNTAX       = -0x26f9;
    static final int CLIB_TOO_BIG      = -0x27f9;
    static final int CLIB_DELETED      = -0x28f9;
    static final int CLIB_INVALID_CONVERSION = -0x29f9;
    static final int CLIB_CONVERSION_ERROR = -0x2af9;
    static final int CLIB_NULL_VALUE   = -0x2bf9;
    static final int CLIB_MISMATCH     = -0x2cf9;
    static final int CLIB_MATH_EXCEPTION = -0x2df9;
    /**
     * n = -56, after CLIB_MATH_EXCEPTION at n = -46.
     */
    static final int CLIB_TOO_SMALL    = -0x37f9;
    static final int CLIB_WRONG_CONTEXT = -0x38f9;
    static final int CLIB_RANGE        = -0x39f9;
    static final int CLIB_NOPRIV       = -0x3af9;
    static final int CLIB_READONLY     = -0x3bf9;
    static final int CLIB_MISSING_VALUE = -0x3cf9;
    static final int CLIB_EXTRANEOUS_VALUE = -0x3df9;
    static final int CLIB_OUT_OF_BOUNDS = -0x3ef9;
    static final int CLIB_SETLOCK      = -0x3ff9;
    static final int CLIB_EMPTY        = -0x40f9;
    static final int CLIB_CALC_ERROR   = -0x41f9;
    static final int CLIB_TOO_FEW_VALUES = -0x42f9;
    static final int CLIB_UNAVAILABLE  = -0x43f9;
    static final int CLIB_NOT_SUPPORTED = -0x44f9;
    static final int CLIB_AMBIGUOUS    = -0x45f9;
    /**
     * -0x46f9 gives n = -71. CLIB_BAD_ARG1 to CLIB_BAD_ARG6 take n = -71 to -76 in order, so the
     * digit k in the name matches n = -70 - k.
     */
    static final int CLIB_BAD_ARG1     = -0x46f9;
    static final int CLIB_BAD_ARG2     = -0x47f9;
    static final int CLIB_BAD_ARG3     = -0x48f9;
    static final int CLIB_BAD_ARG4     = -0x49f9;
    static final int CLIB_BAD_ARG5     = -0x4af9;
    static final int CLIB_BAD_ARG6     = -0x4bf9;
    /**
     * n = -81. No CLIB_ constant has n from -77 to -80.
     */
    static final int CLIB_MATH_OVERFLOW = -0x50f9;
    static final int CLIB_INVALID_STATE = -0x51f9;
    static final int CLIB_INSUFFICIENT_RESOURCES = -0x52f9;
    static final int CLIB_INTYPE_UNINITIALIZED = -0x53f9;
    static final int CLIB_LOCKED       = -0x54f9;
    static final int CLIB_NOT_CONSTANT = -0x55f9;
    static final int CLIB_NOT_MODIFIABLE = -0x56f9;
    static final int CLIB_OVERFLOW     = -0x57f9;
    static final int CLIB_RESERVED_WORD = -0x58f9;
    static final int CLIB_DATA_TYPE_UNSUPPORTED = -0x59f9;
    static final int CLIB_WRITE_FAILED = -0x5af9;
    static final int CLIB_BAD_USER     = -0x5bf9;
    static final int CLIB_UNSUPPORTED_NODE = -0x5cf9;
    static final int CLIB_NO_UNIQUE_FILE_NAME = -0x5df9;
    /**
     * n = -95, the lowest CLIB_ value.
     */
    static final int CLIB_PARSE_ERROR  = -0x5ef9;

    /**
     * Facility byte 8, the smallest block here besides OAMC_ and MOOC_INT_.
     */
    static final int FACILITY_LOCK     = 0x0008;

    static final int LOCK_OK           = 0x0000; // ok status
    static final int LOCK_SUCCESS      = 0x0000; // success status
    /**
     * 0x0308 gives n = 3. LOCK_ALREADY and LOCK_OTHER take n = 2 and 1.
     */
    static final int LOCK_NOT          = 0x0308;
    static final int LOCK_ALREADY      = 0x0208;
    static final int LOCK_OTHER        = 0x0108;
    /**
     * -0x00f8 is -248 = -256 + 8, so n = -1. It is the only negative LOCK_ code.
     */
    static final int LOCK_INVARG       = -0x00f8;

    /**
     * Facility byte 9, the last facility before the numbering jumps to 0x0e. No FACILITY_ constant
     * here uses 10 to 13.
     */
    static final int FACILITY_APPDS    = 0x0009;

    static final int APPDS_OK          = 0x0000; // ok status
    static final int APPDS_SUCCESS     = 0x0000; // success status
    /**
     * 0x0209 gives n = 2, and APPDS_EXISTS has n = 1.
     */
    static final int APPDS_NOTEXIST    = 0x0209;
    static final int APPDS_EXISTS      = 0x0109;
    /**
     * -0x00f7 is -247 = -256 + 9, so n = -1. The negatives run without a gap to n = -15 at
     * APPDS_OVERRUN.
     */
    static final int APPDS_MEMFAIL     = -0x00f7;
    static final int APPDS_GETFAIL     = -0x01f7;
    static final int APPDS_INVARG      = -0x02f7;
    static final int APPDS_SETFAIL     = -0x03f7;
    static final int APPDS_BADMAST     = -0x04f7;
    static final int APPDS_MAXREC      = -0x05f7;
    static final int APPDS_OVERWRT     = -0x06f7;
    static final int APPDS_BADSTRUC    = -0x07f7;
    static final int APPDS_TBLRO       = -0x08f7;
    static final int APPDS_CONFAIL     = -0x09f7;
    static final int APPDS_READEND     = -0x0af7;
    static final int APPDS_BADID       = -0x0bf7;
    static final int APPDS_LOCK        = -0x0cf7;
    static final int APPDS_SQLLIMIT    = -0x0df7;
    static final int APPDS_OVERRUN     = -0x0ef7;

    /**
     * Facility byte 0x0e, which is 14. Negative DIO_ values end in 0xf2, since 0x100 - 14 = 0xf2.
     */
    static final int FACILITY_DIO      = 0x000e;

    static final int DIO_OK            = 0x0000; // ok status
    static final int DIO_SUCCESS       = 0x0000; // success status
    /**
     * 0x0c0e is 12 * 256 + 14, so n = 12. The positive DIO_ codes cover every n from 12 down to 1.
     */
    static final int DIO_NOT_SCALABLE  = 0x0c0e;
    static final int DIO_NOT_UNIQUE    = 0x0b0e;
    static final int DIO_TOO_HIGH      = 0x0a0e;
    static final int DIO_TOO_LOW       = 0x090e;
    static final int DIO_INCOMPLETE_DATA = 0x080e;
    static final int DIO_INCONSISTENT_TIMES = 0x070e;
    static final int DIO_NO_CHANGE     = 0x060e;
    static final int DIO_MORE_VALUES   = 0x050e;
    static final int DIO_NOW_EMPTY     = 0x040e;
    static final int DIO_PEND          = 0x030e;
    static final int DIO_ALREADY_SET   = 0x020e;
    static final int DIO_TOO_MANY_ARGS = 0x010e;
    /**
     * -0x00f2 is -242 = -256 + 14, so n = -1 and the facility is 14.
     */
    static final int DIO_MEMFAIL       = -0x00f2;
    static final int DIO_CANFAIL       = -0x01f2;
    static final int DIO_NOLIST        = -0x02f2;
    static final int DIO_STALE         = -0x03f2;
    static final int DIO_INVATT        = -0x04f2;
    static final int DIO_NOATT         = -0x05f2;
    static final int DIO_NOSCALE       = -0x06f2;
    static final int DIO_BADARG        = -0x07f2;
    static final int DIO_BADSCALE      = -0x08f2;
    static final int DIO_NOFAMILY      = -0x09f2;
    static final int DIO_NOINFO        = -0x0af2;
    static final int DIO_INVDBDAT      = -0x0bf2;
    static final int DIO_INVLEN        = -0x0cf2;
    static final int DIO_SETDIS        = -0x0df2;
    static final int DIO_SMOFF         = -0x0ef2;
    static final int DIO_SMITER        = -0x0ff2;
    static final int DIO_NO_SUCH       = -0x10f2;
    static final int DIO_UNAVAIL       = -0x11f2;
    static final int DIO_INVDEV        = -0x12f2;
    static final int DIO_SCALEFAIL     = -0x13f2;
    static final int DIO_NOTYET        = -0x14f2;
    static final int DIO_MISMATCH      = -0x15f2;
    /**
     * n = -28. DIO_MISMATCH above has n = -22, so -23 to -27 have no DIO_ name.
     */
    static final int DIO_TOO_MANY      = -0x1bf2;
    static final int DIO_GENERIC_ERROR = -0x1cf2;
    static final int DIO_BUGCHK        = -0x1ff2;
    static final int DIO_CORRUPT       = -0x20f2;
    static final int DIO_INSUFFICIENT_ARGS = -0x21f2;
    static final int DIO_INVDATA       = -0x22f2;
    static final int DIO_INVOFF        = -0x23f2;
    static final int DIO_DUPREQ        = -0x24f2;
    static final int DIO_TRUNCATED     = -0x25f2;
    static final int DIO_SYNTAX        = -0x26f2;
    static final int DIO_TOO_BIG       = -0x27f2;
    static final int DIO_NOT_ENABLED   = -0x28f2;
    static final int DIO_INVPROP       = -0x29f2;
    static final int DIO_TIMEOUT       = -0x2af2;
    /**
     * n = -46. DIO_TIMEOUT above has n = -43, and the next constants continue at -47 and -48.
     */
    static final int DIO_MATH_EXCEPTION = -0x2df2;
    static final int DIO_NOT_PROCESSED = -0x2ef2;
    static final int DIO_RETIRED       = -0x2ff2;
    static final int DIO_INVALID_RATE  = -0x30f2;
    /**
     * n = -58, after DIO_INVALID_RATE at n = -49.
     */
    static final int DIO_RANGE         = -0x39f2;
    static final int DIO_NOPRIV        = -0x3af2;
    static final int DIO_READONLY      = -0x3bf2;
    static final int DIO_EMPTY         = -0x40f2;
    static final int DIO_NOT_SUPPORTED = -0x44f2;
    static final int DIO_AMBIGUOUS     = -0x45f2;
    static final int DIO_NOT_A_NUMBER  = -0x46f2;
    static final int DIO_RECURSION_LIMIT = -0x47f2;
    static final int DIO_INVALID_DEVICE_TYPE = -0x48f2;
    static final int DIO_TOO_SMALL     = -0x49f2;
    static final int DIO_INVALID_DB_REQUEST = -0x4bf2;
    static final int DIO_UNTRANSLATABLE_ERROR = -0x4cf2;
    static final int DIO_NOREGULAR     = -0x4df2;
    static final int DIO_SETONLY       = -0x4ef2;
    static final int DIO_OUT_OF_BOUNDS = -0x4ff2;
    static final int DIO_CONTROLLED_SET = -0x50f2;
    static final int DIO_NO_DATA       = -0x51f2;
    /**
     * -0x63f2 gives n = -100. The DIO_TD_ names take n from -100 down to -109 in a row, after
     * DIO_NO_DATA at n = -82.
     */
    static final int DIO_TD_NOTYET     = -0x63f2;
    static final int DIO_TD_INVTYP     = -0x64f2;
    static final int DIO_TD_INVTAB     = -0x65f2;
    static final int DIO_TD_INVSLT     = -0x66f2;
    static final int DIO_TD_INVNSL     = -0x67f2;
    static final int DIO_TD_INVDEV     = -0x68f2;
    static final int DIO_TD_INVTSZ     = -0x69f2;
    static final int DIO_TD_PARERR     = -0x6af2;
    static final int DIO_TD_INVSUS     = -0x6bf2;
    /**
     * n = -109, the lowest DIO_ value: -109 * 256 + 14 = -27890.
     */
    static final int DIO_TD_UNSUPPORTED = -0x6cf2;

    /**
     * Facility byte 0x0f, which is 15. Negative FTP_ values end in 0xf1.
     */
    static final int FACILITY_FTP      = 0x000f;

    static final int FTP_OK            = 0x0000; // ok status
    static final int FTP_SUCCESS       = 0x0000; // success status
    /**
     * 0x040f gives n = 4. The positive FTP_ codes run from 4 down to 1.
     */
    static final int FTP_COLLECTING    = 0x040f;
    static final int FTP_WAIT_DELAY    = 0x030f;
    static final int FTP_WAIT_EVENT    = 0x020f;
    static final int FTP_PEND          = 0x010f;
    /**
     * -0x00f1 is -241 = -256 + 15, so n = -1.
     */
    static final int FTP_INVTYP        = -0x00f1;
    static final int FTP_INVSSDN       = -0x01f1;
    /**
     * n = -5. FTP_INVSSDN above has n = -2, so -3 and -4 have no FTP_ name.
     */
    static final int FTP_FE_OUTOFMEM   = -0x04f1;
    static final int FTP_NOCHAN        = -0x05f1;
    static final int FTP_NO_DECODER    = -0x06f1;
    static final int FTP_FE_PLOTLIM    = -0x07f1;
    static final int FTP_INVNUMDEV     = -0x08f1;
    static final int FTP_ENDOFDATA     = -0x09f1;
    static final int FTP_FE_PLOTLEN    = -0x0af1;
    static final int FTP_INVREQLEN     = -0x0bf1;
    static final int FTP_NO_DATA       = -0x0cf1;
    static final int FTP_INVREQ        = -0x0df1;
    static final int FTP_BADEV         = -0x0ef1;
    static final int FTP_BUMPED        = -0x0ff1;
    static final int FTP_REROUTE       = -0x10f1;
    /**
     * n = -19. FTP_REROUTE above has n = -17, so -18 is not named.
     */
    static final int FTP_UNSFREQ       = -0x12f1;
    static final int FTP_BIGDLY        = -0x13f1;
    static final int FTP_UNSDEV        = -0x14f1;
    static final int FTP_SOFTWARE      = -0x15f1;
    static final int FTP_NOTRDY        = -0x16f1;
    static final int FTP_ARCNET        = -0x17f1;
    static final int FTP_BADARM        = -0x18f1;
    static final int FTP_INVFREQ_FOR_HARDWARE = -0x19f1;
    static final int FTP_BAD_PLOT_MODE = -0x1af1;
    static final int FTP_NO_SUCH_DEVICE = -0x1bf1;
    static final int FTP_DEVICE_IN_USE = -0x1cf1;
    static final int FTP_FREQ_TOO_HIGH = -0x1df1;
    static final int FTP_NO_SETUP      = -0x1ef1;
    static final int FTP_UNSUPPORTED_PROP = -0x1ff1;
    static final int FTP_INVALID_CHANNEL = -0x20f1;
    static final int FTP_NO_FIFO       = -0x21f1;
    static final int FTP_BAD_DATA_LENGTH = -0x22f1;
    static final int FTP_BUFFER_OVERFLOW = -0x23f1;
    static final int FTP_NO_EVENT_SUPPORT = -0x24f1;
    static final int FTP_TRIGGER_ERROR = -0x25f1;
    static final int FTP_INV_CLASS_DEF = -0x26f1;
    static final int FTP_NO_RANDOM_ACCESS = -0x27f1;
    static final int FTP_INVALID_OFFSET = -0x28f1;
    static final int FTP_NO_SNAPSHOT   = -0x29f1;
    static final int FTP_EVENT_UNAVAILABLE = -0x2af1;
    static final int FTP_NO_FTPMAN_INIT = -0x2bf1;
    /**
     * -0x63f1 gives n = -100, after FTP_NO_FTPMAN_INIT at n = -44. The last four FTP_ codes take n
     * from -100 to -103.
     */
    static final int FTP_BADTIMES      = -0x63f1;
    static final int FTP_BADRESETS     = -0x64f1;
    static final int FTP_BADARG        = -0x65f1;
    static final int FTP_BADRPY        = -0x66f1;

    /**
     * Facility byte 0x10, which is 16. Negative DBM_ values end in 0xf0.
     */
    static final int FACILITY_DBM      = 0x0010;

    static final int DBM_OK            = 0x0000; // ok status
    static final int DBM_SUCCESS       = 0x0000; // success status
    /**
     * 0x0410 gives n = 4. The next positive codes have n = 2 and 1, with none at n = 3.
     */
    static final int DBM_DOCDEV        = 0x0410;
    static final int DBM_NODATA        = 0x0210;
    static final int DBM_PEND          = 0x0110;
    /**
     * -0x00f0 is -240 = -256 + 16, so n = -1. The negatives run without a gap down to n = -25 at
     * DBM_LOCK.
     */
    static final int DBM_GENERR        = -0x00f0;
    static final int DBM_RMSE          = -0x01f0;
    static final int DBM_DELDEV        = -0x02f0;
    static final int DBM_OBSDEV        = -0x03f0;
    static final int DBM_FULL          = -0x04f0;
    static final int DBM_INCON         = -0x05f0;
    static final int DBM_ILDEV         = -0x06f0;
    static final int DBM_ILFN          = -0x07f0;
    static final int DBM_ILPROP        = -0x08f0;
    static final int DBM_ILHEAD        = -0x09f0;
    static final int DBM_IPCD          = -0x0af0;
    static final int DBM_WDPR          = -0x0bf0;
    static final int DBM_NOPROP        = -0x0cf0;
    static final int DBM_RLOV          = -0x0df0;
    static final int DBM_NEAG          = -0x0ef0;
    static final int DBM_ILRINX        = -0x0ff0;
    static final int DBM_ILWORK        = -0x10f0;
    static final int DBM_WORK_FULL     = -0x11f0;
    static final int DBM_EMPTY         = -0x12f0;
    static final int DBM_NOREC         = -0x13f0;
    static final int DBM_NOSET         = -0x14f0;
    static final int DBM_SRTL          = -0x15f0;
    static final int DBM_NOFORWARD     = -0x16f0;
    static final int DBM_TMO           = -0x17f0;
    static final int DBM_LOCK          = -0x18f0;

    /**
     * Facility byte 0x11, which is 17. Negative DPM_ values end in 0xef.
     */
    static final int FACILITY_DPM      = 0x0011;

    static final int DPM_OK            = 0x0000; // ok status
    static final int DPM_SUCCESS       = 0x0000; // success status
    /**
     * 0x0311 gives n = 3. DPM_STALE and DPM_PEND take n = 2 and 1.
     */
    static final int DPM_LARGE_LIST    = 0x0311;
    static final int DPM_STALE         = 0x0211;
    static final int DPM_PEND          = 0x0111;
    /**
     * -0x00ef is -239 = -256 + 17, so n = -1.
     */
    static final int DPM_RESTART_TOO_FAST = -0x00ef;
    static final int DPM_INVFCN        = -0x01ef;
    static final int DPM_INVRINX       = -0x02ef;
    static final int DPM_IVRXNM        = -0x03ef;
    static final int DPM_NOTPROC       = -0x04ef;
    static final int DPM_MARKDELET     = -0x05ef;
    static final int DPM_MXLBIG        = -0x06ef;
    static final int DPM_OFFLEN        = -0x07ef;
    static final int DPM_OUTOMEM       = -0x08ef;
    static final int DPM_TMOSET        = -0x09ef;
    static final int DPM_LENSML        = -0x0aef;
    static final int DPM_DPMSER        = -0x0bef;
    static final int DPM_ILLFTD        = -0x0cef;
    static final int DPM_SETBIG        = -0x0def;
    static final int DPM_NOSET         = -0x0eef;
    static final int DPM_SETLOCK       = -0x0fef;
    static final int DPM_PRIV          = -0x10ef;
    static final int DPM_DBPRIV        = -0x11ef;
    static final int DPM_REDIRECT      = -0x12ef;
    static final int DPM_WHACKEDSETS   = -0x13ef;
    static final int DPM_NODEFAULT     = -0x14ef;
    /**
     * n = -22. The DPM_ negatives continue one step at a time down to n = -44 at
     * DPM_REPLY_OVERFLOW.
     */
    static final int DPM_DUPLICATES    = -0x15ef;
    static final int DPM_NO_TCLK       = -0x16ef;
    static final int DPM_BAD_REQUEST   = -0x17ef;
    static final int DPM_LOOKUP_FAILED = -0x18ef;
    static final int DPM_NO_SUCH_DEVICE = -0x19ef;
    static final int DPM_NO_SUCH_PROP  = -0x1aef;
    static final int DPM_BAD_RANGE     = -0x1bef;
    static final int DPM_OUT_OF_BOUNDS = -0x1cef;
    static final int DPM_BAD_FRAMING   = -0x1def;
    static final int DPM_NO_SCALE      = -0x1eef;
    static final int DPM_NO_SUCH_FIELD = -0x1fef;
    static final int DPM_BAD_EVENT     = -0x20ef;
    static final int DPM_BAD_DEF_EVENT = -0x21ef;
    static final int DPM_BAD_LENGTH    = -0x22ef;
    static final int DPM_SCALING_FAILED = -0x23ef;
    static final int DPM_NO_SUCH_LIST  = -0x24ef;
    static final int DPM_SERVICE_NOT_FOUND = -0x25ef;
    static final int DPM_CALLBACK_NOT_FOUND = -0x26ef;
    static final int DPM_DOC_DEVICE    = -0x27ef;
    static final int DPM_GETS32_DISABLED = -0x28ef;
    static final int DPM_INVALID_DATASOURCE = -0x29ef;
    static final int DPM_BAD_DATASOURCE_FORMAT = -0x2aef;
    /**
     * n = -44: -44 * 256 + 17 = -11247, the lowest DPM_ value.
     */
    static final int DPM_REPLY_OVERFLOW = -0x2bef;

    /**
     * Facility byte 0x12, which is 18. Negative CAMAC_FE_ values end in 0xee.
     */
    static final int FACILITY_CAMAC_FE = 0x0012;

    static final int CAMAC_FE_OK       = 0x0000; // ok status
    static final int CAMAC_FE_SUCCESS  = 0x0000; // success status
    /**
     * 0x0112 gives n = 1, the only positive CAMAC_FE_ code.
     */
    static final int CAMAC_FE_PEND     = 0x0112;
    /**
     * -0x00ee is -238 = -256 + 18, so n = -1.
     */
    static final int CAMAC_FE_NOQ      = -0x00ee;
    static final int CAMAC_FE_NOX      = -0x01ee;
    static final int CAMAC_FE_ARBCON   = -0x02ee;
    static final int CAMAC_FE_NOSRP    = -0x03ee;
    static final int CAMAC_FE_TIMEOUT  = -0x04ee;
    static final int CAMAC_FE_PROTERR  = -0x05ee;
    static final int CAMAC_FE_ECHOERR  = -0x06ee;
    static final int CAMAC_FE_LINKERROR = -0x07ee;
    static final int CAMAC_FE_LINKBUSY = -0x08ee;
    static final int CAMAC_FE_LINKRESERVED = -0x09ee;
    static final int CAMAC_FE_INVHC    = -0x0aee;
    static final int CAMAC_FE_INVGASTYPE = -0x0bee;
    static final int CAMAC_FE_INVGASFUNC = -0x0cee;
    static final int CAMAC_FE_UNEQUIPPED = -0x0dee;
    static final int CAMAC_FE_F20NOQ   = -0x0eee;
    static final int CAMAC_FE_GASNOQ   = -0x0fee;
    static final int CAMAC_FE_GASQUEUE = -0x10ee;
    static final int CAMAC_FE_LISTOVF  = -0x11ee;
    static final int CAMAC_FE_OUTOMEM  = -0x12ee;
    static final int CAMAC_FE_HANDFAIL = -0x13ee;
    static final int CAMAC_FE_NEGBYTCNT = -0x14ee;
    static final int CAMAC_FE_NOSTANCS = -0x15ee;
    static final int CAMAC_FE_INVGASERROR = -0x16ee;
    static final int CAMAC_FE_OUTOSERVICE = -0x17ee;
    static final int CAMAC_FE_OUTORANGE = -0x18ee;
    static final int CAMAC_FE_TOOMANYWC = -0x19ee;
    static final int CAMAC_FE_GASWCERROR = -0x1aee;
    static final int CAMAC_FE_PLOTTOOFAST = -0x1bee;
    static final int CAMAC_FE_080_TIMEOUT = -0x1cee;
    static final int CAMAC_FE_GAS_TOO_LARGE = -0x1dee;
    static final int CAMAC_FE_GAS_SET_VERIFY = -0x1eee;
    /**
     * n = -40. CAMAC_FE_GAS_SET_VERIFY above has n = -31, so -32 to -39 have no CAMAC_FE_ name.
     */
    static final int CAMAC_FE_UNDEFINED = -0x27ee;
    static final int CAMAC_FE_SETUPFAIL = -0x28ee;
    static final int CAMAC_FE_GASREQFAIL = -0x29ee;
    static final int CAMAC_FE_NOTUPDATED = -0x2aee;
    static final int CAMAC_FE_MODMEMFAIL = -0x2bee;
    static final int CAMAC_FE_UPDMEMFAIL = -0x2cee;
    static final int CAMAC_FE_SETUPTMO = -0x2dee;
    static final int CAMAC_FE_READERROR = -0x2eee;
    static final int CAMAC_FE_READTMO  = -0x2fee;
    static final int CAMAC_FE_GAS_ERROR_10 = -0x30ee;
    static final int CAMAC_FE_INVCPU   = -0x31ee;
    static final int CAMAC_FE_INVDRIVER = -0x32ee;
    static final int CAMAC_FE_INVPROP  = -0x33ee;
    static final int CAMAC_FE_INVDEVPROP = -0x34ee;
    static final int CAMAC_FE_INVBCTL  = -0x35ee;
    static final int CAMAC_FE_INVOFFSET = -0x36ee;
    static final int CAMAC_FE_INVLENGTH = -0x37ee;
    static final int CAMAC_FE_INVTOTLEN = -0x38ee;
    static final int CAMAC_FE_INVDPSLOT = -0x39ee;
    static final int CAMAC_FE_INVREADING = -0x3aee;
    static final int CAMAC_FE_INUSE    = -0x3bee;
    static final int CAMAC_FE_NOSETUP  = -0x3cee;
    static final int CAMAC_FE_NO_ONESHOT_READ = -0x3dee;
    static final int CAMAC_FE_NO_EVENT_READ = -0x3eee;
    static final int CAMAC_FE_INVALID_SUBADDRESS = -0x3fee;
    static final int CAMAC_FE_UNKNOWN_MADC_NUM = -0x40ee;
    static final int CAMAC_FE_INVALID_SET_VALUE = -0x41ee;
    static final int CAMAC_FE_DEVICE_BUSY = -0x42ee;
    static final int CAMAC_FE_ALARM_IO_ERROR = -0x43ee;
    static final int CAMAC_FE_NOALARM  = -0x44ee;
    static final int CAMAC_FE_ALARM_CONFLICT = -0x45ee;
    static final int CAMAC_FE_INVALID_CRATE = -0x46ee;
    static final int CAMAC_FE_INV_ALARM_DATA_LENGTH = -0x47ee;
    static final int CAMAC_FE_NOTENB   = -0x48ee;
    static final int CAMAC_FE_NODLYENTRY = -0x49ee;
    static final int CAMAC_FE_NODECODERS = -0x4aee;
    static final int CAMAC_FE_NOEVNTLIST = -0x4bee;
    static final int CAMAC_FE_INVALID_MADC_NUM = -0x4cee;
    static final int CAMAC_FE_ALARM_MEMFAIL = -0x4dee;
    static final int CAMAC_FE_BLK_XFER_OFF = -0x4eee;
    static final int CAMAC_FE_BLK_XFER_MISMATCH = -0x4fee;
    static final int CAMAC_FE_BLK_XFER_NO_DATA = -0x50ee;
    static final int CAMAC_FE_BLK_XFER_NO_Q = -0x51ee;
    static final int CAMAC_FE_BLK_XFER_CHKFAIL = -0x52ee;
    static final int CAMAC_FE_BLK_XFER_INV_LEN = -0x53ee;
    static final int CAMAC_FE_BLK_XFER_TOO_BIG = -0x54ee;
    static final int CAMAC_FE_BLK_XFER_CANCEL = -0x55ee;
    static final int CAMAC_FE_BLK_XFER_CC_TMO = -0x56ee;
    static final int CAMAC_FE_BLK_XFER_RCV_TMO = -0x57ee;
    static final int CAMAC_FE_BLK_XFER_FRM_ERR = -0x58ee;
    static final int CAMAC_FE_BLK_XFER_RCV_OVF = -0x59ee;
    static final int CAMAC_FE_BLK_XFER_SOFT_TMO = -0x5aee;
    static final int CAMAC_FE_BLK_XFER_RCV_TOO_MUCH = -0x5bee;
    static final int CAMAC_FE_BLK_XFER_RCV_TOO_FEW = -0x5cee;
    static final int CAMAC_FE_BLK_XFER_UNKNOWN_ERR = -0x5dee;
    static final int CAMAC_FE_1553_AD_OFF = -0x5eee;
    static final int CAMAC_FE_UPGAS_LENGTH_ERROR = -0x5fee;
    static final int CAMAC_FE_MEMFAIL  = -0x60ee;
    static final int CAMAC_FE_UPGAS_TABLE_FULL = -0x61ee;
    static final int CAMAC_FE_UPGAS_BAD_REQUEST = -0x62ee;
    /**
     * n = -101. CAMAC_FE_UPGAS_BAD_REQUEST above has n = -99, so -100 is skipped.
     */
    static final int CAMAC_FE_FEDOWN   = -0x64ee;
    static final int CAMAC_FE_GASBUSY  = -0x65ee;
    static final int CAMAC_FE_NOLIST   = -0x66ee;
    static final int CAMAC_FE_REQFAIL  = -0x67ee;
    static final int CAMAC_FE_ALRDYREAD = -0x68ee;
    static final int CAMAC_FE_NO_SUCH_NODE = -0x69ee;
    static final int CAMAC_FE_SETTINGS_LOCKED = -0x6aee;
    static final int CAMAC_FE_NO_SETTINGS_PRIV = -0x6bee;
    static final int CAMAC_FE_DRVMEMFAIL = -0x6cee;
    static final int CAMAC_FE_DRVLCLMEM = -0x6dee;
    static final int CAMAC_FE_TOOMANYREQS = -0x6eee;
    static final int CAMAC_FE_LIST_CANCEL_FAIL = -0x6fee;
    static final int CAMAC_FE_NO_DEVICE_REQUEST = -0x70ee;
    static final int CAMAC_FE_INVALID_SLOT = -0x71ee;
    static final int CAMAC_FE_KEY_TABLES_FULL = -0x72ee;
    static final int CAMAC_FE_TOO_MUCH_DATA = -0x73ee;
    static final int CAMAC_FE_SLAM_CONFLICT = -0x74ee;
    static final int CAMAC_FE_ZERO_SCALEFACTOR = -0x75ee;
    static final int CAMAC_FE_CALC_OVERFLOW = -0x76ee;
    /**
     * n = -124. CAMAC_FE_CALC_OVERFLOW above has n = -119, so -120 to -123 are not named.
     */
    static final int CAMAC_FE_NODATAYET = -0x7bee;
    static final int CAMAC_FE_QUEUERR  = -0x7cee;
    static final int CAMAC_FE_LINKERR  = -0x7dee;
    static final int CAMAC_FE_NOLINK   = -0x7eee;
    /**
     * -0x7fee gives n = -128, the signed-byte minimum. It is the lowest CAMAC_FE_ value and the
     * block has no room below it.
     */
    static final int CAMAC_FE_TOO_MANY_MADC_DEVS = -0x7fee;

    /**
     * Facility byte 0x15, which is 21. Negative IOMAC_ values end in 0xeb, and n runs from -1 to
     * -10.
     */
    static final int FACILITY_IOMAC    = 0x0015;

    static final int IOMAC_OK          = 0x0000; // ok status
    static final int IOMAC_SUCCESS     = 0x0000; // success status
    /**
     * -0x00eb is -235 = -256 + 21, so n = -1.
     */
    static final int IOMAC_INVMAC      = -0x00eb;
    static final int IOMAC_SENDFAIL    = -0x01eb;
    static final int IOMAC_MACTMO      = -0x02eb;
    static final int IOMAC_TAGFAIL     = -0x03eb;
    static final int IOMAC_BADMAC      = -0x04eb;
    static final int IOMAC_WDCERR      = -0x05eb;
    static final int IOMAC_BOOTFAIL    = -0x06eb;
    static final int IOMAC_EVFLGERR    = -0x07eb;
    static final int IOMAC_NOBOOTRPLY  = -0x08eb;
    /**
     * n = -10: -10 * 256 + 21 = -2539, the lowest IOMAC_ value.
     */
    static final int IOMAC_NOSET       = -0x09eb;

    /**
     * Facility byte 0x19, which is 25. Negative OOC_ values end in 0xe7.
     */
    static final int FACILITY_OOC      = 0x0019;

    static final int OOC_OK            = 0x0000; // ok status
    static final int OOC_SUCCESS       = 0x0000; // success status
    /**
     * 0x0119 gives n = 1. Compare TLG_PENDING, a negative code: a name alone does not fix a code's
     * sign.
     */
    static final int OOC_PENDING       = 0x0119;
    /**
     * -0x00e7 is -231 = -256 + 25, so n = -1.
     */
    static final int OOC_NOMETHOD      = -0x00e7;
    static final int OOC_METHODFAILED  = -0x01e7;
    static final int OOC_BADDEST       = -0x02e7;
    static final int OOC_BADPDEST      = -0x03e7;
    static final int OOC_NORAMSYS      = -0x04e7;
    static final int OOC_OBSSTA6       = -0x05e7;
    static final int OOC_BADPLACE      = -0x06e7;
    static final int OOC_UNWRITTEN     = -0x07e7;
    static final int OOC_ISNEWFAILED   = -0x08e7;
    static final int OOC_BADCLASSIV    = -0x09e7;
    static final int OOC_UNSPARKIND    = -0x0ae7;
    static final int OOC_INSUFMIP      = -0x0be7;
    static final int OOC_UNKNMID       = -0x0ce7;
    static final int OOC_OSERR         = -0x0de7;
    static final int OOC_UNKNOID       = -0x0ee7;
    static final int OOC_QQFAILED      = -0x0fe7;
    static final int OOC_INITFAILED    = -0x10e7;
    static final int OOC_TOOMANYMIP    = -0x11e7;
    static final int OOC_TODASFAILED   = -0x12e7;
    static final int OOC_FROMDASFAILED = -0x13e7;
    static final int OOC_NOCVS         = -0x14e7;
    static final int OOC_BADSSDN       = -0x15e7;
    static final int OOC_BADLISTPACKET = -0x16e7;
    static final int OOC_BADLIST       = -0x17e7;
    static final int OOC_BADSETPACKET  = -0x18e7;
    static final int OOC_BADSET        = -0x19e7;
    static final int OOC_BADREPLY      = -0x1ae7;
    static final int OOC_DUPENTRY      = -0x1be7;
    static final int OOC_NOENTRY       = -0x1ce7;
    static final int OOC_MEOVERFLOW    = -0x1de7;
    static final int OOC_MEUNDERFLOW   = -0x1ee7;
    static final int OOC_OBSSTA32      = -0x1fe7;
    static final int OOC_CANCEL        = -0x20e7;
    static final int OOC_CORPAR        = -0x21e7;
    static final int OOC_CORRES        = -0x22e7;
    static final int OOC_METHODCHAPAR  = -0x23e7;
    static final int OOC_METHODCORRES  = -0x24e7;
    static final int OOC_CORRUPTMOL    = -0x25e7;
    static final int OOC_BADSOURCE     = -0x26e7;
    static final int OOC_BADPSTA       = -0x27e7;
    static final int OOC_PARSEERR      = -0x28e7;
    static final int OOC_BADPARAM      = -0x29e7;
    static final int OOC_INTERNAL      = -0x2ae7;
    static final int OOC_EMPTYKEY      = -0x2be7;
    static final int OOC_FIFOERR       = -0x2ce7;
    static final int OOC_BUFOVERFLOW   = -0x2de7;
    static final int OOC_NEEDRESULTPLACE = -0x2ee7;
    static final int OOC_MODNOTINITED  = -0x2fe7;
    static final int OOC_MODINITED     = -0x30e7;
    static final int OOC_CANNOLIST     = -0x31e7;
    static final int OOC_CANNONULIST   = -0x32e7;
    static final int OOC_BADNOTE       = -0x33e7;
    static final int OOC_AMBIGUOUS     = -0x34e7;
    static final int OOC_NOTUNDERSTOOD = -0x35e7;
    static final int OOC_FOUND         = -0x36e7;
    static final int OOC_NOTPRESENT    = -0x37e7;
    static final int OOC_ACNETERR      = -0x38e7;
    static final int OOC_BADSSDNLAN    = -0x39e7;
    static final int OOC_BADSSDNNODE   = -0x3ae7;
    static final int OOC_BADSSDNFORMAT = -0x3be7;
    /**
     * n = -61. The OOC_ negatives run from -1 to -61 with no gap.
     */
    static final int OOC_BADLISTPI     = -0x3ce7;

    /**
     * Facility byte 0x1b, which is 27. Negative RDAT_FRG_ values end in 0xe5.
     */
    static final int FACILITY_RDAT_FRG = 0x001b;

    static final int RDAT_FRG_OK       = 0x0000; // ok status
    static final int RDAT_FRG_SUCCESS  = 0x0000; // success status
    /**
     * -0x00e5 is -229 = -256 + 27, so n = -1.
     */
    static final int RDAT_FRG_NOCLASS  = -0x00e5;
    static final int RDAT_FRG_INV_OID  = -0x01e5;
    static final int RDAT_FRG_NOMSG    = -0x02e5;
    static final int RDAT_FRG_INV_IVLEN = -0x03e5;
    static final int RDAT_FRG_TOOMANYCLASS = -0x04e5;
    static final int RDAT_FRG_DUPCLASS = -0x05e5;
    static final int RDAT_FRG_DUP_OID  = -0x06e5;
    static final int RDAT_FRG_NOSUPERCLASS = -0x07e5;
    static final int RDAT_FRG_NO_OID_CLASS = -0x08e5;
    static final int RDAT_FRG_NO_OID   = -0x09e5;
    static final int RDAT_FRG_NOSUPERMETHOD = -0x0ae5;
    static final int RDAT_FRG_MEMFAILCLASS = -0x0be5;
    static final int RDAT_FRG_MEMFAILINSTNC = -0x0ce5;
    static final int RDAT_FRG_EMPTYNAME = -0x0de5;
    static final int RDAT_FRG_TOOSMALL = -0x0ee5;
    static final int RDAT_FRG_INV_OID_MSG = -0x0fe5;
    static final int RDAT_FRG_IV_TOOSMALL = -0x10e5;
    static final int RDAT_FRG_ACNETERR = -0x11e5;
    static final int RDAT_FRG_MEMERR   = -0x12e5;
    static final int RDAT_FRG_INVLISTREQ = -0x13e5;
    static final int RDAT_FRG_TRIGERR  = -0x14e5;
    static final int RDAT_FRG_INVFTD   = -0x15e5;
    static final int RDAT_FRG_INVSET   = -0x16e5;
    static final int RDAT_FRG_INVLAN   = -0x17e5;
    static final int RDAT_FRG_INVNODE  = -0x18e5;
    static final int RDAT_FRG_INVFORMAT = -0x19e5;
    static final int RDAT_FRG_INVPROP  = -0x1ae5;
    static final int RDAT_FRG_INVOFFSET = -0x1be5;
    static final int RDAT_FRG_INVLEN   = -0x1ce5;
    static final int RDAT_FRG_SETTMO   = -0x1de5;
    static final int RDAT_FRG_INV186   = -0x1ee5;
    static final int RDAT_FRG_INVSLOT  = -0x1fe5;
    static final int RDAT_FRG_INVCHAN  = -0x20e5;
    static final int RDAT_FRG_INVOFFLEN = -0x21e5;
    static final int RDAT_FRG_ACTUATORERR = -0x22e5;
    static final int RDAT_FRG_LOCAL    = -0x23e5;
    static final int RDAT_FRG_INVTYPE  = -0x24e5;
    static final int RDAT_FRG_INVCONTROL = -0x25e5;
    static final int RDAT_FRG_TRANSDUCERR = -0x26e5;
    static final int RDAT_FRG_ENGINERR = -0x27e5;
    static final int RDAT_FRG_NOALARM  = -0x28e5;
    static final int RDAT_FRG_INVALARM = -0x29e5;
    static final int RDAT_FRG_NOOPER   = -0x2ae5;
    static final int RDAT_FRG_RECURSOPER = -0x2be5;
    static final int RDAT_FRG_INVOPER  = -0x2ce5;
    static final int RDAT_FRG_BADNUMOPRNDS = -0x2de5;
    static final int RDAT_FRG_INVOPERAND = -0x2ee5;
    static final int RDAT_FRG_STATEACTIVE = -0x2fe5;
    static final int RDAT_FRG_NOSTATE  = -0x30e5;
    static final int RDAT_FRG_NOFSM    = -0x31e5;
    static final int RDAT_FRG_FSMDIS   = -0x32e5;
    static final int RDAT_FRG_NORMPBUF = -0x33e5;
    static final int RDAT_FRG_FSMACTIVE = -0x34e5;
    static final int RDAT_FRG_NOTIMER  = -0x35e5;
    static final int RDAT_FRG_RELOAD   = -0x36e5;
    static final int RDAT_FRG_NOACTION = -0x37e5;
    static final int RDAT_FRG_ACTION_RECURSION = -0x38e5;
    static final int RDAT_FRG_BADNUMOUT = -0x39e5;
    static final int RDAT_FRG_STATE_RECURSION = -0x3ae5;
    static final int RDAT_FRG_INV_EVENT_FTD = -0x3be5;
    static final int RDAT_FRG_INV_EVENT_DELAY = -0x3ce5;
    static final int RDAT_FRG_INV_FILTER_METHOD = -0x3de5;
    static final int RDAT_FRG_NO_FILTER_MODIFY = -0x3ee5;
    static final int RDAT_FRG_FILTER_UNDEFINED = -0x3fe5;
    static final int RDAT_FRG_INVACTUATORPRECISION = -0x40e5;
    static final int RDAT_FRG_VM_DEV_UNDEFINED = -0x41e5;
    static final int RDAT_FRG_INV_VM_PROP = -0x42e5;
    static final int RDAT_FRG_INV_VM_STATE = -0x43e5;
    /**
     * n = -71. RDAT_FRG_INV_VM_STATE above has n = -68, so -69 and -70 have no name.
     */
    static final int RDAT_FRG_INV186NODE = -0x46e5;
    static final int RDAT_FRG_INVBOARD = -0x47e5;
    static final int RDAT_FRG_SLOTEMPTY = -0x48e5;
    static final int RDAT_FRG_INVBOARDPROP = -0x49e5;
    static final int RDAT_FRG_PROPFLAGCOLL = -0x4ae5;
    static final int RDAT_FRG_NOCHANNEL = -0x4be5;
    /**
     * n = -81, after RDAT_FRG_NOCHANNEL at n = -76.
     */
    static final int RDAT_FRG_186ERR   = -0x50e5;
    static final int RDAT_FRG_186COMMERR = -0x51e5;
    static final int RDAT_FRG_CARDGONE = -0x52e5;
    static final int RDAT_FRG_SLOTMISMATCH = -0x53e5;
    static final int RDAT_FRG_SETBUSY  = -0x54e5;
    /**
     * n = -86, the lowest RDAT_FRG_ value.
     */
    static final int RDAT_FRG_LOOP_VALUE_UNDEFINED = -0x55e5;

    /**
     * Facility byte 0x1f, which is 31. Negative SAV_RST_ values end in 0xe1.
     */
    static final int FACILITY_SAV_RST  = 0x001f;

    static final int SAV_RST_OK        = 0x0000; // ok status
    static final int SAV_RST_SUCCESS   = 0x0000; // success status
    /**
     * 0x021f gives n = 2. No SAV_RST_ constant has n = 1.
     */
    static final int SAV_RST_NORETDATA = 0x021f;
    /**
     * -0x00e1 is -225 = -256 + 31, so n = -1.
     */
    static final int SAV_RST_ILDEV     = -0x00e1;
    static final int SAV_RST_ILPROP    = -0x01e1;
    static final int SAV_RST_NOTDONE   = -0x02e1;
    static final int SAV_RST_NOPROP    = -0x03e1;
    static final int SAV_RST_INSUFFICIENT_ARGS = -0x04e1;
    static final int SAV_RST_ILRINX    = -0x05e1;
    static final int SAV_RST_ILWORK    = -0x06e1;
    static final int SAV_RST_WORK_FULL = -0x07e1;
    static final int SAV_RST_EMPTY     = -0x08e1;
    static final int SAV_RST_ILLEN     = -0x09e1;
    static final int SAV_RST_ILSRCODE  = -0x0ae1;
    static final int SAV_RST_INPROGRESS = -0x0be1;
    static final int SAV_RST_NOFILE    = -0x0ce1;
    static final int SAV_RST_INSQUOTA  = -0x0de1;
    static final int SAV_RST_ITYC      = -0x0ee1;
    static final int SAV_RST_OVFLOW    = -0x0fe1;
    static final int SAV_RST_ILLENOROFF = -0x10e1;
    static final int SAV_RST_ILDATE    = -0x11e1;
    static final int SAV_RST_OPENFAIL  = -0x12e1;
    static final int SAV_RST_NODI      = -0x13e1;
    static final int SAV_RST_ILPA      = -0x14e1;
    static final int SAV_RST_NODATA    = -0x15e1;
    static final int SAV_RST_JUNK      = -0x16e1;
    static final int SAV_RST_SSDE      = -0x17e1;
    static final int SAV_RST_NOREADPROC = -0x18e1;
    static final int SAV_RST_READERR   = -0x19e1;
    static final int SAV_RST_PENDFOREVER = -0x1ae1;
    static final int SAV_RST_ILPT      = -0x1be1;
    static final int SAV_RST_SAVEDWERR = -0x1ce1;
    static final int SAV_RST_NOTYET    = -0x1de1;
    static final int SAV_RST_ALER      = -0x1ee1;
    static final int SAV_RST_CONM      = -0x1fe1;
    /**
     * n = -34. SAV_RST_CONM above has n = -32, so -33 is skipped.
     */
    static final int SAV_RST_CASE      = -0x21e1;
    static final int SAV_RST_PRER      = -0x22e1;
    static final int SAV_RST_BADPDB    = -0x23e1;
    static final int SAV_RST_DEVINLOCAL = -0x24e1;
    static final int SAV_RST_TMO       = -0x25e1;
    static final int SAV_RST_NO_COLLECTION = -0x26e1;
    static final int SAV_RST_SET       = -0x27e1;
    /**
     * n = -41, the lowest SAV_RST_ value.
     */
    static final int SAV_RST_NOOP      = -0x28e1;

    /**
     * Facility byte 0x21, which is 33. Negative RDAT_CAM_ values end in 0xdf.
     */
    static final int FACILITY_RDAT_CAM = 0x0021;

    static final int RDAT_CAM_OK       = 0x0000; // ok status
    static final int RDAT_CAM_SUCCESS  = 0x0000; // success status
    /**
     * 0x0121 gives n = 1.
     */
    static final int RDAT_CAM_PEND     = 0x0121;
    /**
     * -0x3fdf gives n = -(0x3f + 1) = -64. The negative RDAT_CAM_ codes start at n = -64 rather
     * than -1.
     */
    static final int RDAT_CAM_INVALID_SDRPID = -0x3fdf;
    static final int RDAT_CAM_INV_SSDR_FORMAT_CODE = -0x40df;
    static final int RDAT_CAM_ZERO_LEN_REQ = -0x41df;
    static final int RDAT_CAM_INV_WCARD_LEN = -0x42df;
    static final int RDAT_CAM_XCON     = -0x43df;
    static final int RDAT_CAM_INVALID_OFFSET = -0x44df;
    static final int RDAT_CAM_INVALID_LENGTH = -0x45df;
    static final int RDAT_CAM_OFFSET_TOO_BIG = -0x46df;
    static final int RDAT_CAM_GAS_LEN_EXCEEDED = -0x47df;
    static final int RDAT_CAM_ALARM_BLOCK_MA = -0x48df;
    static final int RDAT_CAM_GAS_AB_COUNT_ERR = -0x49df;
    static final int RDAT_CAM_AB_ASPECT_SIZE_ERR = -0x4adf;
    static final int RDAT_CAM_INV_SSDR_MODULE_CODE = -0x4bdf;
    static final int RDAT_CAM_INVALID_GAS_TYPE = -0x4cdf;
    static final int RDAT_CAM_INVALID_GAS_ASPECT = -0x4ddf;
    static final int RDAT_CAM_INVALID_GAS_ENTRY = -0x4edf;
    static final int RDAT_CAM_ENTRY_COUNT_ERROR = -0x4fdf;
    static final int RDAT_CAM_REQUEST_TRUNC = -0x50df;
    static final int RDAT_CAM_REQ_LIST_OVFLOW = -0x51df;
    static final int RDAT_CAM_ZERO_ENTRY_REQ = -0x52df;
    static final int RDAT_CAM_REPLY_BUFFER_OVFLOW = -0x53df;
    static final int RDAT_CAM_TDL_FULL = -0x54df;
    static final int RDAT_CAM_MULT_REPLY_SET = -0x55df;
    static final int RDAT_CAM_GAS_BCNTRL_COUNT_ERR = -0x56df;
    static final int RDAT_CAM_BCNTRL_ASPECT_SIZ_ERR = -0x57df;
    static final int RDAT_CAM_INV_CAMAC_WORD_CNT = -0x58df;
    static final int RDAT_CAM_INV_READ_PROPERTY = -0x59df;
    static final int RDAT_CAM_INV_INTERNAL_DATA_REQ = -0x5adf;
    static final int RDAT_CAM_INV_WILDCARD_OP = -0x5bdf;
    static final int RDAT_CAM_INV_SPECIAL_REQUEST = -0x5cdf;
    static final int RDAT_CAM_INV_GAS_AB_ADDRESS = -0x5ddf;
    static final int RDAT_CAM_INV_GAS_HOUSE_CODE = -0x5edf;
    static final int RDAT_CAM_TRIGGER_DEF_ERROR = -0x5fdf;
    static final int RDAT_CAM_MALLOC_ERROR = -0x60df;
    static final int RDAT_CAM_DEVALLOC_QUEUE_FULL = -0x61df;
    static final int RDAT_CAM_RETDAT_QUEUE_FULL = -0x62df;
    static final int RDAT_CAM_TOO_MANY_STANCS = -0x63df;
    static final int RDAT_CAM_NO_GAS_SET_DATA = -0x64df;
    static final int RDAT_CAM_INV_DOUBLE_SEQ_REQ = -0x65df;
    static final int RDAT_CAM_MCOM_MEMFAIL = -0x66df;
    static final int RDAT_CAM_OUTOMEM  = -0x67df;
    static final int RDAT_CAM_REQUEST_TERMINATED = -0x68df;
    static final int RDAT_CAM_INVALID_SSDN = -0x69df;
    /**
     * n = -110. RDAT_CAM_INVALID_SSDN above has n = -106, so -107 to -109 are not named.
     */
    static final int RDAT_CAM_GAS_MEMFAIL = -0x6ddf;

    /**
     * Facility byte 0x22, which is 34. Negative RDAT_MR_ values end in 0xde.
     */
    static final int FACILITY_RDAT_MR  = 0x0022;

    static final int RDAT_MR_OK        = 0x0000; // ok status
    static final int RDAT_MR_SUCCESS   = 0x0000; // success status
    static final int RDAT_MR_PEND      = 0x0122;
    /**
     * -0x00de is -222 = -256 + 34, so n = -1.
     */
    static final int RDAT_MR_INVMAC    = -0x00de;
    static final int RDAT_MR_INVTYP    = -0x01de;
    static final int RDAT_MR_TIMOUT    = -0x02de;
    static final int RDAT_MR_MDCERR    = -0x03de;
    static final int RDAT_MR_KADERR    = -0x04de;
    static final int RDAT_MR_BUSY      = -0x05de;
    static final int RDAT_MR_NENTRY    = -0x06de;
    static final int RDAT_MR_NFRPCH    = -0x07de;
    static final int RDAT_MR_MEMDEA    = -0x08de;
    static final int RDAT_MR_INVPRP    = -0x09de;
    static final int RDAT_MR_INVARY    = -0x0ade;
    /**
     * n = -13. RDAT_MR_INVARY above has n = -11, so -12 is skipped.
     */
    static final int RDAT_MR_INVFTD    = -0x0cde;
    static final int RDAT_MR_USPFTD    = -0x0dde;
    static final int RDAT_MR_MAXMAC    = -0x0ede;
    static final int RDAT_MR_USPPRP    = -0x0fde;
    static final int RDAT_MR_NORESP    = -0x10de;
    static final int RDAT_MR_MACBSY    = -0x11de;
    static final int RDAT_MR_NODEV     = -0x12de;
    static final int RDAT_MR_NALS      = -0x13de;
    static final int RDAT_MR_XDWN      = -0x14de;
    static final int RDAT_MR_KBDERR    = -0x15de;
    /**
     * -0x3fde gives n = -64, after RDAT_MR_KBDERR at n = -22.
     */
    static final int RDAT_MR_SPAC      = -0x3fde;

    /**
     * Facility byte 0x24, which is 36. Negative RDAT_LIN_ values end in 0xdc.
     */
    static final int FACILITY_RDAT_LIN = 0x0024;

    static final int RDAT_LIN_OK       = 0x0000; // ok status
    static final int RDAT_LIN_SUCCESS  = 0x0000; // success status
    /**
     * -0x03dc gives n = -4. The RDAT_LIN_ negatives start at -4, not -1.
     */
    static final int RDAT_LIN_BUS_ERROR = -0x03dc;
    static final int RDAT_LIN_TARDY_RESPONSE = -0x06dc;
    static final int RDAT_LIN_NO_RESPONSE = -0x07dc;
    static final int RDAT_LIN_EVENT_DURING_DELAY = -0x08dc;
    /**
     * n = -32, after RDAT_LIN_EVENT_DURING_DELAY at n = -9.
     */
    static final int RDAT_LIN_CANT_QUEUE_REQ = -0x1fdc;
    static final int RDAT_LIN_REQ_TOO_SMALL = -0x20dc;
    static final int RDAT_LIN_NO_REQ_ID = -0x21dc;
    static final int RDAT_LIN_INV_NUM_REQS = -0x22dc;
    static final int RDAT_LIN_MALLOC_FAIL = -0x23dc;
    static final int RDAT_LIN_LIST_TYPE_BAD = -0x24dc;
    static final int RDAT_LIN_ID_TYPE_BAD = -0x25dc;
    static final int RDAT_LIN_ID_LEN_BAD = -0x26dc;
    static final int RDAT_LIN_NUM_BYTES_BAD = -0x27dc;
    static final int RDAT_LIN_NUM_IDS_TOO_BIG = -0x28dc;
    static final int RDAT_LIN_ANS_NBYTES_TOO_BIG = -0x29dc;
    static final int RDAT_LIN_ANS_NBYTES_GT_MAX = -0x2adc;
    static final int RDAT_LIN_OFFSET_NOTENB = -0x2bdc;
    static final int RDAT_LIN_IP_SECURITY = -0x2cdc;
    static final int RDAT_LIN_NUM_SETS_BAD = -0x2ddc;
    static final int RDAT_LIN_READ_RTN_NUM_BAD = -0x2edc;
    static final int RDAT_LIN_ZERO_NODE = -0x2fdc;
    static final int RDAT_LIN_NO_DEST_TSKNAM = -0x30dc;
    /**
     * n = -65, after RDAT_LIN_NO_DEST_TSKNAM at n = -49.
     */
    static final int RDAT_LIN_NO_TABLE = -0x40dc;
    static final int RDAT_LIN_NO_ENTRY_NUM = -0x41dc;
    static final int RDAT_LIN_NUM_BYTES_ODD = -0x42dc;
    static final int RDAT_LIN_WRITE_BUS_ERROR = -0x43dc;
    static final int RDAT_LIN_SET_NBYTES_TOO_SML = -0x44dc;
    static final int RDAT_LIN_SET_NBYTES_TOO_BIG = -0x45dc;
    static final int RDAT_LIN_SET_NBYTES_BAD = -0x46dc;
    static final int RDAT_LIN_SET_TYPE_NUM_BAD = -0x47dc;
    static final int RDAT_LIN_NO_SETS = -0x48dc;
    static final int RDAT_LIN_ANA_CTL_TYPE_BAD = -0x49dc;
    static final int RDAT_LIN_BBA_BAD  = -0x4adc;
    static final int RDAT_LIN_MPX_CHAN_NUM_BAD = -0x4bdc;
    static final int RDAT_LIN_SCALE_FACTOR_BAD = -0x4cdc;
    static final int RDAT_LIN_NO_CPU   = -0x4ddc;
    static final int RDAT_LIN_HBA_ODD  = -0x4edc;
    static final int RDAT_LIN_BIT_NUM_BAD = -0x4fdc;
    static final int RDAT_LIN_BITNUM_TOO_BIG = -0x50dc;
    static final int RDAT_LIN_DCD_TABLE_FULL = -0x51dc;
    static final int RDAT_LIN_DIG_CTL_TYPE_BAD = -0x52dc;
    static final int RDAT_LIN_CPU_FULL = -0x53dc;
    static final int RDAT_LIN_CPU_INV_QUEUE = -0x54dc;
    static final int RDAT_LIN_QUEUE_FULL = -0x55dc;
    static final int RDAT_LIN_MEMFAIL  = -0x56dc;
    static final int RDAT_LIN_1553_ERROR = -0x57dc;
    static final int RDAT_LIN_INV_1553_CMND = -0x58dc;
    static final int RDAT_LIN_INV_1553_CB_ADDR = -0x59dc;
    static final int RDAT_LIN_INV_1553_ORDER_CODE = -0x5adc;
    static final int RDAT_LIN_NO_1553_INTERRUPTS = -0x5bdc;
    static final int RDAT_LIN_1553_INIT_QUEUE_ERR = -0x5cdc;
    static final int RDAT_LIN_NO_1553_TABLE_PTRS = -0x5ddc;
    static final int RDAT_LIN_MOTOR_TABLE_BAD = -0x5edc;
    static final int RDAT_LIN_MOTOR_TABLE_FULL = -0x5fdc;
    static final int RDAT_LIN_INV_9513_TIM_CHAN = -0x60dc;
    static final int RDAT_LIN_TIMING_EVENT_NUM_BAD = -0x61dc;
    static final int RDAT_LIN_INVALID_DATA = -0x62dc;
    static final int RDAT_LIN_NBYTES_TEXT_BAD = -0x63dc;
    static final int RDAT_LIN_NO_DSTRM_TABLE = -0x64dc;
    static final int RDAT_LIN_BAD_DSTRM_QUEUE_TYPE = -0x65dc;
    static final int RDAT_LIN_NO_DSTRM_QUEUE_INIT = -0x66dc;
    static final int RDAT_LIN_NO_MMAPS_TABLE = -0x67dc;
    static final int RDAT_LIN_INV_MMAPS_HEADER = -0x68dc;
    static final int RDAT_LIN_INV_MMAPS_ENTRY_SIZE = -0x69dc;
    static final int RDAT_LIN_INV_MMAPS_BOARD_NUM = -0x6adc;
    static final int RDAT_LIN_INV_MMAPS_DIR_ENTRY = -0x6bdc;
    static final int RDAT_LIN_MMAPS_END_OF_TABLE = -0x6cdc;
    static final int RDAT_LIN_INV_MMAPS_CMND_TYPE = -0x6ddc;
    static final int RDAT_LIN_INV_MMAPS_LOOP = -0x6edc;
    static final int RDAT_LIN_MMAPS_WRITE_ERROR = -0x6fdc;
    /**
     * n = -114. RDAT_LIN_MMAPS_WRITE_ERROR above has n = -112, so -113 has no name.
     */
    static final int RDAT_LIN_INV_LISTTYPE_NUM = -0x71dc;
    static final int RDAT_LIN_INV_LISTTYPE_ID_TYPE = -0x72dc;
    static final int RDAT_LIN_INV_LISTTYPE_ID_LEN = -0x73dc;
    static final int RDAT_LIN_KEYSWITCH_DISABLED = -0x74dc;
    static final int RDAT_LIN_EXT_SWITCH_DISABLED = -0x75dc;
    static final int RDAT_LIN_D0_DATA_SERVE = -0x76dc;
    static final int RDAT_LIN_INV_LISTTYPE_PROP = -0x77dc;
    static final int RDAT_LIN_BYTE_ADDR_PAIR_INV = -0x78dc;
    static final int RDAT_LIN_SET_SEQUENCE_INV = -0x79dc;
    /**
     * -0x7adc gives n = -123: -123 * 256 + 36 = -31452, the lowest RDAT_LIN_ value.
     */
    static final int RDAT_LIN_MEM_VERIFY_ERR = -0x7adc;

    /**
     * Facility byte 0x27, which is 39. Negative RDAT_OPR_ values end in 0xd9.
     */
    static final int FACILITY_RDAT_OPR = 0x0027;

    static final int RDAT_OPR_OK       = 0x0000; // ok status
    static final int RDAT_OPR_SUCCESS  = 0x0000; // success status
    /**
     * 0x0127 gives n = 1.
     */
    static final int RDAT_OPR_E_PEND   = 0x0127;
    /**
     * -0x00d9 is -217 = -256 + 39, so n = -1. The negatives run from -1 to -13.
     */
    static final int RDAT_OPR_E_ILDI   = -0x00d9;
    static final int RDAT_OPR_E_ILPR   = -0x01d9;
    static final int RDAT_OPR_E_RTL    = -0x02d9;
    static final int RDAT_OPR_E_NSPR   = -0x03d9;
    static final int RDAT_OPR_E_USM    = -0x04d9;
    static final int RDAT_OPR_E_ILOF   = -0x05d9;
    static final int RDAT_OPR_E_USTC   = -0x06d9;
    static final int RDAT_OPR_E_UTC    = -0x07d9;
    static final int RDAT_OPR_E_NSP    = -0x08d9;
    static final int RDAT_OPR_E_BLEN   = -0x09d9;
    static final int RDAT_OPR_E_JOOR   = -0x0ad9;
    static final int RDAT_OPR_E_UFTD   = -0x0bd9;
    static final int RDAT_OPR_E_SYS    = -0x0cd9;

    /**
     * Facility byte 0x2b, which is 43. Negative RDAT_BRF_ values end in 0xd5.
     */
    static final int FACILITY_RDAT_BRF = 0x002b;

    static final int RDAT_BRF_OK       = 0x0000; // ok status
    static final int RDAT_BRF_SUCCESS  = 0x0000; // success status
    static final int RDAT_BRF_PEND     = 0x012b;
    /**
     * n = -1. Each RDAT_BRF_ name below has the same n as the RDAT_MR_ constant with the same
     * ending. For example, RDAT_MR_INVMAC is -0x00de and RDAT_BRF_INVMAC is -0x00d5, so the two
     * differ only in the facility byte, 34 against 43.
     */
    static final int RDAT_BRF_INVMAC   = -0x00d5;
    static final int RDAT_BRF_INVTYP   = -0x01d5;
    static final int RDAT_BRF_TIMOUT   = -0x02d5;
    static final int RDAT_BRF_MDCERR   = -0x03d5;
    static final int RDAT_BRF_KADERR   = -0x04d5;
    static final int RDAT_BRF_BUSY     = -0x05d5;
    static final int RDAT_BRF_NENTRY   = -0x06d5;
    static final int RDAT_BRF_NFRPCH   = -0x07d5;
    static final int RDAT_BRF_MEMDEA   = -0x08d5;
    static final int RDAT_BRF_INVPRP   = -0x09d5;
    static final int RDAT_BRF_INVARY   = -0x0ad5;
    static final int RDAT_BRF_INVFTD   = -0x0cd5;
    static final int RDAT_BRF_USPFTD   = -0x0dd5;
    static final int RDAT_BRF_MAXMAC   = -0x0ed5;
    static final int RDAT_BRF_USPPRP   = -0x0fd5;
    static final int RDAT_BRF_NORESP   = -0x10d5;
    static final int RDAT_BRF_MACBSY   = -0x11d5;
    static final int RDAT_BRF_NODEV    = -0x12d5;
    static final int RDAT_BRF_NALS     = -0x13d5;
    static final int RDAT_BRF_XDWN     = -0x14d5;
    static final int RDAT_BRF_KBDERR   = -0x15d5;
    /**
     * -0x3fd5 gives n = -64, the same n as RDAT_MR_SPAC.
     */
    static final int RDAT_BRF_SPAC     = -0x3fd5;

    /**
     * Facility byte 0x2c, which is 44. Negative RDAT_QPM_ values end in 0xd4.
     */
    static final int FACILITY_RDAT_QPM = 0x002c;

    static final int RDAT_QPM_OK       = 0x0000; // ok status
    static final int RDAT_QPM_SUCCESS  = 0x0000; // success status
    /**
     * -0x63d4 gives n = -100. The RDAT_QPM_ codes all lie between -100 and -111.
     */
    static final int RDAT_QPM_BAD_LENGTH = -0x63d4;
    static final int RDAT_QPM_BAD_OFFSET = -0x64d4;
    static final int RDAT_QPM_BAD_ENTRY = -0x65d4;
    static final int RDAT_QPM_BAD_LEAD = -0x66d4;
    static final int RDAT_QPM_BAD_QPU  = -0x67d4;
    static final int RDAT_QPM_BAD_QDU  = -0x68d4;
    static final int RDAT_QPM_BAD_VTG  = -0x69d4;
    static final int RDAT_QPM_BAD_ELEMENT = -0x6ad4;
    /**
     * n = -109. RDAT_QPM_BAD_ELEMENT above has n = -107, so -108 is skipped.
     */
    static final int RDAT_QPM_BAD_INDEX = -0x6cd4;
    static final int RDAT_QPM_BAD_MASK = -0x6dd4;
    static final int RDAT_QPM_BAD_RLI  = -0x6ed4;

    /**
     * Facility byte 0x2d, which is 45. Negative CAMFE2_ values end in 0xd3.
     */
    static final int FACILITY_CAMFE2   = 0x002d;

    static final int CAMFE2_OK         = 0x0000; // ok status
    static final int CAMFE2_SUCCESS    = 0x0000; // success status
    /**
     * -0x00d3 is -211 = -256 + 45, so n = -1. The negatives run without a gap to n = -24.
     */
    static final int CAMFE2_TOO_MANY_PCS = -0x00d3;
    static final int CAMFE2_TOO_MANY_PC_DEVS = -0x01d3;
    static final int CAMFE2_HV_PC_ERROR = -0x02d3;
    static final int CAMFE2_HV_PC_CONVERT_ERROR = -0x03d3;
    static final int CAMFE2_HV_PC_NAME_CONFLICT = -0x04d3;
    static final int CAMFE2_BLK_XFER_BAD_BUFFER = -0x05d3;
    static final int CAMFE2_BLK_XFER_FIFO_FULL = -0x06d3;
    static final int CAMFE2_BLK_XFER_UNEX_DRMQ = -0x07d3;
    static final int CAMFE2_BLK_XFER_CC_ACTIVE = -0x08d3;
    static final int CAMFE2_BLK_XFR_FIFO_NOTEMPTY = -0x09d3;
    static final int CAMFE2_MXBFIFO_BAD_PARAM = -0x0ad3;
    static final int CAMFE2_DEVICE_BEING_RESET = -0x0bd3;
    static final int CAMFE2_HV_PC_BUSY = -0x0cd3;
    static final int CAMFE2_TRIGGERS_ERROR = -0x0dd3;
    static final int CAMFE2_NO_FAKE_SETTING = -0x0ed3;
    static final int CAMFE2_4208_TABLE_ERROR = -0x0fd3;
    static final int CAMFE2_HV_PC_COMM_ERROR = -0x10d3;
    static final int CAMFE2_INTERNAL_GAS_ERROR = -0x11d3;
    static final int CAMFE2_CAEN_ERROR = -0x12d3;
    static final int CAMFE2_GAS_STACK_OVERFLOW = -0x13d3;
    static final int CAMFE2_SWIC_SEM_SCANNER_ERR = -0x14d3;
    static final int CAMFE2_FRIG_NODE_DOWN = -0x15d3;
    static final int CAMFE2_SCIOQ_QUEUE_ERROR = -0x16d3;
    static final int CAMFE2_FRIG_ZERO_LEN_REPLY = -0x17d3;

    /**
     * Facility byte 0x2e, which is 46. Negative TECAR_ values end in 0xd2.
     */
    static final int FACILITY_TECAR    = 0x002e;

    static final int TECAR_OK          = 0x0000; // ok status
    static final int TECAR_SUCCESS     = 0x0000; // success status
    /**
     * -0x00d2 is -210 = -256 + 46, so n = -1.
     */
    static final int TECAR_CANTENCODEARGS = -0x00d2;
    static final int TECAR_CANTDECODERES = -0x01d2;
    static final int TECAR_CANTSEND    = -0x02d2;
    static final int TECAR_CANTRECV    = -0x03d2;
    static final int TECAR_TIMEDOUT    = -0x04d2;
    static final int TECAR_VERSMISMATCH = -0x05d2;
    static final int TECAR_AUTHERROR   = -0x06d2;
    static final int TECAR_PROGUNAVAIL = -0x07d2;
    static final int TECAR_PROGVERSMISMATCH = -0x08d2;
    static final int TECAR_PROCUNAVAIL = -0x09d2;
    static final int TECAR_CANTDECODEARGS = -0x0ad2;
    static final int TECAR_SYSTEMERROR = -0x0bd2;
    static final int TECAR_UNKNOWNHOST = -0x0cd2;
    static final int TECAR_PMAPFAILURE = -0x0dd2;
    static final int TECAR_PROGNOTREGISTERED = -0x0ed2;
    static final int TECAR_FAILED      = -0x0fd2;
    static final int TECAR_UNKNOWNPROTO = -0x10d2;
    /**
     * n = -24. TECAR_UNKNOWNPROTO above has n = -17, so -18 to -23 have no name.
     */
    static final int TECAR_BADPOINTER  = -0x17d2;
    static final int TECAR_TECAR_BADNAME = -0x18d2;
    static final int TECAR_TECAR_SNAP_FAIL = -0x19d2;
    static final int TECAR_TECAR_BAD_SECTOR = -0x1ad2;

    /**
     * Facility byte 0x2f, which is 47. Negative RDAT_BPM_ values end in 0xd1.
     */
    static final int FACILITY_RDAT_BPM = 0x002f;

    static final int RDAT_BPM_OK       = 0x0000; // ok status
    static final int RDAT_BPM_SUCCESS  = 0x0000; // success status
    /**
     * 0x012f gives n = 1.
     */
    static final int RDAT_BPM_PEND     = 0x012f;
    /**
     * -0x00d1 is -209 = -256 + 47, so n = -1.
     */
    static final int RDAT_BPM_BADCLASSN = -0x00d1;
    static final int RDAT_BPM_OBJSFULL = -0x01d1;
    static final int RDAT_BPM_BADMT    = -0x02d1;
    static final int RDAT_BPM_BADLENIVS = -0x03d1;
    static final int RDAT_BPM_SCLSSUN  = -0x04d1;
    static final int RDAT_BPM_DUPCLASS = -0x05d1;
    static final int RDAT_BPM_DUPOID   = -0x06d1;
    static final int RDAT_BPM_SCLSSND  = -0x07d1;
    static final int RDAT_BPM_CLASSND  = -0x08d1;
    static final int RDAT_BPM_OIDND    = -0x09d1;
    static final int RDAT_BPM_SUPMND   = -0x0ad1;
    static final int RDAT_BPM_CLCRMEM  = -0x0bd1;
    static final int RDAT_BPM_INCRMEM  = -0x0cd1;
    static final int RDAT_BPM_NAMEND   = -0x0dd1;
    static final int RDAT_BPM_MSGOVL   = -0x0ed1;
    static final int RDAT_BPM_UNSUPMT  = -0x0fd1;
    static final int RDAT_BPM_LENNEN   = -0x10d1;
    static final int RDAT_BPM_ACNERR   = -0x11d1;
    static final int RDAT_BPM_INMEM    = -0x12d1;
    static final int RDAT_BPM_BADLIST  = -0x13d1;
    static final int RDAT_BPM_TRIGGER  = -0x14d1;
    static final int RDAT_BPM_BADFTD   = -0x15d1;
    static final int RDAT_BPM_BADSET   = -0x16d1;
    static final int RDAT_BPM_BADLAN   = -0x17d1;
    static final int RDAT_BPM_BADNODE  = -0x18d1;
    static final int RDAT_BPM_BADFORM  = -0x19d1;
    static final int RDAT_BPM_BADLPI   = -0x1ad1;
    static final int RDAT_BPM_BADOFFSET = -0x1bd1;
    static final int RDAT_BPM_BADLENGTH = -0x1cd1;
    static final int RDAT_BPM_SETTMO   = -0x1dd1;
    static final int RDAT_BPM_BADENTRY = -0x1ed1;
    static final int RDAT_BPM_BADCYCLE = -0x1fd1;
    static final int RDAT_BPM_BADCHANNEL = -0x20d1;
    static final int RDAT_BPM_BADOFLEN = -0x21d1;
    static final int RDAT_BPM_BADPOS   = -0x22d1;
    static final int RDAT_BPM_BADINT   = -0x23d1;
    static final int RDAT_BPM_WRONGTP  = -0x24d1;
    static final int RDAT_BPM_WRBASCON = -0x25d1;
    static final int RDAT_BPM_STOPDATA = -0x26d1;
    static final int RDAT_BPM_BADELEMENT = -0x27d1;
    static final int RDAT_BPM_NOALRM   = -0x28d1;
    static final int RDAT_BPM_ALRSUPPORT = -0x29d1;
    static final int RDAT_BPM_BADINDEX = -0x2ad1;
    static final int RDAT_BPM_NO_DATA  = -0x2bd1;
    static final int RDAT_BPM_TSG_STATUS_ERROR = -0x2cd1;
    static final int RDAT_BPM_NO_MDAT_INT = -0x2dd1;
    static final int RDAT_BPM_TIMEOUT  = -0x2ed1;
    static final int RDAT_BPM_CO_TIMEOUT = -0x2fd1;
    static final int RDAT_BPM_INVALID_MODE = -0x30d1;
    static final int RDAT_BPM_NO_ADC   = -0x31d1;
    static final int RDAT_BPM_NO_TSG   = -0x32d1;
    static final int RDAT_BPM_NO_CLOCK = -0x33d1;
    static final int RDAT_BPM_NO_MESSAGE_QUEUE = -0x34d1;
    static final int RDAT_BPM_NO_ISR   = -0x35d1;
    static final int RDAT_BPM_NO_REBOOT_HANDLER = -0x36d1;
    static final int RDAT_BPM_NO_ARMED_EVT_HNDLR = -0x37d1;
    static final int RDAT_BPM_NO_MEASURE_HNDLR = -0x38d1;
    static final int RDAT_BPM_BAD_ENG_PARAM = -0x39d1;
    static final int RDAT_BPM_NO_BKGD_MEASURE = -0x3ad1;
    static final int RDAT_BPM_NO_REP_FLASH = -0x3bd1;
    static final int RDAT_BPM_TSG_ERROR = -0x3cd1;
    static final int RDAT_BPM_ADC_ERROR = -0x3dd1;
    static final int RDAT_BPM_ABORT    = -0x3ed1;
    static final int RDAT_BPM_GENERIC_ERROR = -0x3fd1;
    /**
     * n = -96. RDAT_BPM_GENERIC_ERROR above has n = -64, so -65 to -95 have no name.
     */
    static final int RDAT_BPM_BAD_ASPEC_ENABLE = -0x5fd1;
    static final int RDAT_BPM_BAD_ASPEC_MEAS = -0x60d1;
    static final int RDAT_BPM_BAD_ASPEC_BEAM_MODE = -0x61d1;
    static final int RDAT_BPM_BAD_ASPEC_BEAM_TYPE = -0x62d1;
    static final int RDAT_BPM_BAD_ASPEC_MEAS_TYPE = -0x63d1;
    static final int RDAT_BPM_BAD_ASPEC_ARM_EVT = -0x64d1;
    static final int RDAT_BPM_BAD_ASPEC_TRIG_EVT = -0x65d1;
    static final int RDAT_BPM_BAD_ASPEC_PTRIG_ENAB = -0x66d1;
    static final int RDAT_BPM_BAD_ASPEC_TRIG_FREQ = -0x67d1;
    static final int RDAT_BPM_BAD_ASPEC_TRIG_DLY = -0x68d1;
    static final int RDAT_BPM_BAD_ASPEC_GLBL_DLY = -0x69d1;
    static final int RDAT_BPM_BAD_ASPEC_INT_THRSH = -0x6ad1;
    static final int RDAT_BPM_BAD_ASPEC_TIMEOUT = -0x6bd1;
    static final int RDAT_BPM_BAD_RSPEC_EVT_INDEX = -0x6cd1;
    static final int RDAT_BPM_BAD_RSPEC_DATA_TYPE = -0x6dd1;
    static final int RDAT_BPM_BAD_RSPEC_BEG_TURN = -0x6ed1;
    static final int RDAT_BPM_BAD_RSPEC_NUM_TURN = -0x6fd1;
    static final int RDAT_BPM_BAD_RSPEC_LAST_TURN = -0x70d1;
    static final int RDAT_BPM_BAD_RSPEC_CHANNEL = -0x71d1;
    static final int RDAT_BPM_BAD_DSPEC_CHANNEL_B = -0x72d1;
    static final int RDAT_BPM_BAD_DSPEC_CHANNEL_A = -0x73d1;
    static final int RDAT_BPM_BAD_DSPEC_ENABLE = -0x74d1;
    static final int RDAT_BPM_BAD_DSPEC_RESERVED = -0x75d1;
    static final int RDAT_BPM_BAD_CSPEC_AMPLITUDE = -0x76d1;
    static final int RDAT_BPM_BAD_CSPEC_WAVEFORM = -0x77d1;
    static final int RDAT_BPM_BAD_CSPEC_BALANCE = -0x78d1;
    /**
     * -0x79d1 gives n = -122, the lowest RDAT_BPM_ value.
     */
    static final int RDAT_BPM_BAD_CSPEC_RESERVED = -0x79d1;

    /**
     * Facility byte 0x30, which is 48. Negative OAF_ values end in 0xd0.
     */
    static final int FACILITY_OAF      = 0x0030;

    static final int OAF_OK            = 0x0000; // ok status
    static final int OAF_SUCCESS       = 0x0000; // success status
    /**
     * 0x0130 gives n = 1.
     */
    static final int OAF_PEND          = 0x0130;
    /**
     * -0x00d0 is -208 = -256 + 48, so n = -1. The OAF_ names and their n from -1 to -16 repeat in
     * the OAM_ block under facility 0x34.
     */
    static final int OAF_MEMFAIL       = -0x00d0;
    static final int OAF_NOSETUP       = -0x01d0;
    static final int OAF_INVARG        = -0x02d0;
    static final int OAF_NOTOPN        = -0x03d0;
    static final int OAF_NOTYET        = -0x04d0;
    static final int OAF_NOTASK        = -0x05d0;
    static final int OAF_ZENT          = -0x06d0;
    static final int OAF_TRUNC         = -0x07d0;
    static final int OAF_RLOV          = -0x08d0;
    static final int OAF_RPOV          = -0x09d0;
    static final int OAF_SSDN          = -0x0ad0;
    static final int OAF_CLTRUNC       = -0x0bd0;
    static final int OAF_CLLENGTH      = -0x0cd0;
    static final int OAF_MULR          = -0x0dd0;
    static final int OAF_LOGOUT        = -0x0ed0;
    static final int OAF_INVNODE       = -0x0fd0;

    /**
     * Facility byte 0x31, which is 49. Negative OAFC_ values end in 0xcf.
     */
    static final int FACILITY_OAFC     = 0x0031;

    static final int OAFC_OK          = 0x0000; // ok status
    static final int OAFC_SUCCESS     = 0x0000; // success status
    /**
     * 0x0231 gives n = 2. MOOC_ALARM_CONDITION_IGNORE has n = 7, so the same name ending does not
     * mean the same n.
     */
    static final int OAFC_ALARM_CONDITION_IGNORE = 0x0231;
    static final int OAFC_PEND         = 0x0131;
    /**
     * -0x00cf is -207 = -256 + 49, so n = -1.
     */
    static final int OAFC_MEMFAIL      = -0x00cf;
    static final int OAFC_NOSETUP      = -0x01cf;
    static final int OAFC_INVARG       = -0x02cf;
    static final int OAFC_NOTOPN       = -0x03cf;
    static final int OAFC_STALE        = -0x04cf;
    static final int OAFC_NOATT        = -0x05cf;
    static final int OAFC_NOSCALE      = -0x06cf;
    static final int OAFC_BADSCALE     = -0x07cf;
    static final int OAFC_INVLEN       = -0x08cf;
    static final int OAFC_SETDIS       = -0x09cf;
    static final int OAFC_NOSUCH       = -0x0acf;
    static final int OAFC_UNAVAIL      = -0x0bcf;
    static final int OAFC_INVDEV        = -0x0ccf;
    static final int OAFC_SCALEFAIL     = -0x0dcf;
    static final int OAFC_BUGCHK       = -0x0ecf;
    static final int OAFC_CORRUPT     = -0x0fcf;
    static final int OAFC_INVOFF      = -0x10cf;
    static final int OAFC_NOTYET      = -0x11cf;
    static final int OAFC_RANGE       = -0x12cf;
    static final int OAFC_LIBERR      = -0x13cf;
    static final int OAFC_INPERR      = -0x14cf;
    static final int OAFC_GENERR      = -0x15cf;
    static final int OAFC_INVSET      = -0x16cf;
    static final int OAFC_TOO_FEW_VALUES = -0x17cf;
    static final int OAFC_MATH_EXCEPTION = -0x18cf;
    static final int OAFC_UNSUPPORTED  = -0x19cf;
    static final int OAFC_BADSERVER    = -0x1acf;
    static final int OAFC_BADSERIALNO  = -0x1bcf;
    /**
     * n = -42. OAFC_BADSERIALNO above has n = -28, so -29 to -41 have no name.
     */
    static final int OAFC_INVPROP      = -0x29cf;

    /**
     * Facility byte 0x32, which is 50. Negative OAFP_ values end in 0xce.
     */
    static final int FACILITY_OAFP     = 0x0032;

    static final int OAFP_OK           = 0x0000; // ok status
    static final int OAFP_SUCCESS      = 0x0000; // success status
    static final int OAFP_PEND         = 0x0132;
    /**
     * -0x00ce is -206 = -256 + 50, so n = -1. Each following OAFP_ constant lowers n by one.
     */
    static final int OAFP_SNAP         = -0x00ce;
    static final int OAFP_MCRVCR       = -0x01ce;
    static final int OAFP_MIRROR       = -0x02ce;
    static final int OAFP_VSAOSC       = -0x03ce;
    static final int OAFP_SRFILE       = -0x04ce;
    static final int OAFP_NETPNG       = -0x05ce;
    static final int OAFP_RRORBL       = -0x06ce;
    static final int OAFP_TCHROM       = -0x07ce;
    static final int OAFP_CRYOPC       = -0x08ce;
    static final int OAFP_CACHE        = -0x09ce;
    static final int OAFP_GLFRIG       = -0x0ace;
    static final int OAFP_ECCOLL       = -0x0bce;
    static final int OAFP_ARF1RF       = -0x0cce;
    static final int OAFP_BOOLOS       = -0x0dce;
    static final int OAFP_NUM118       = -0x0ece;
    static final int OAFP_SDASRV       = -0x0fce;
    static final int OAFP_BOOOAC       = -0x10ce;
    static final int OAFP_XMLRPC       = -0x11ce;
    static final int OAFP_HEARTB       = -0x12ce;
    static final int OAFP_TEVCAL       = -0x13ce;
    static final int OAFP_OPCOAC       = -0x14ce;
    static final int OAFP_LJOAC        = -0x15ce;
    static final int OAFP_DPMOAC       = -0x16ce;
    static final int OAFP_CHLOAC       = -0x17ce;
    static final int OAFP_DBSETS       = -0x18ce;
    static final int OAFP_LVTEST       = -0x19ce;
    static final int OAFP_BRFOAC       = -0x1ace;
    static final int OAFP_TESTJY       = -0x1bce;
    static final int OAFP_MACSET       = -0x1cce;
    static final int OAFP_MJRROR       = -0x1dce;
    static final int OAFP_MONITR       = -0x1ece;
    static final int OAFP_TEVCOL       = -0x1fce;
    static final int OAFP_CBSHOT       = -0x20ce;
    static final int OAFP_JPLOT        = -0x21ce;
    static final int OAFP_PHIDGT       = -0x22ce;
    static final int OAFP_REMOTE       = -0x23ce;
    static final int OAFP_PBSHOT       = -0x24ce;
    static final int OAFP_NUM121       = -0x25ce;
    static final int OAFP_EVENTS       = -0x26ce;
    static final int OAFP_LJALRM       = -0x27ce;
    static final int OAFP_CRYTST       = -0x28ce;
    static final int OAFP_EVENTH       = -0x29ce;
    static final int OAFP_BLMLOG       = -0x2ace;
    static final int OAFP_DECAYS       = -0x2bce;
    static final int OAFP_SRSAVE       = -0x2cce;
    static final int OAFP_BIGSAV       = -0x2dce;
    static final int OAFP_ERRORZ       = -0x2ece;
    static final int OAFP_FRCONS       = -0x2fce;
    static final int OAFP_ERRORS       = -0x30ce;
    static final int OAFP_NMLOPC       = -0x31ce;
    static final int OAFP_EVENTN       = -0x32ce;
    static final int OAFP_TRREC        = -0x33ce;
    static final int OAFP_SCHSAV       = -0x34ce;
    static final int OAFP_DLLRF        = -0x35ce;
    static final int OAFP_CDFMON       = -0x36ce;
    static final int OAFP_DIGTUN       = -0x37ce;
    static final int OAFP_MACALC       = -0x38ce;
    static final int OAFP_TIMEAV       = -0x39ce;
    static final int OAFP_TEVMTN       = -0x3ace;
    static final int OAFP_CONSAR       = -0x3bce;
    static final int OAFP_AUTUNE       = -0x3cce;
    static final int OAFP_VACAVE       = -0x3dce;
    static final int OAFP_NETMON       = -0x3ece;
    /**
     * -0x3fce gives n = -64, halfway through the OAFP_ list.
     */
    static final int OAFP_HALORT       = -0x3fce;
    static final int OAFP_BATCH        = -0x40ce;
    static final int OAFP_VLOGGR       = -0x41ce;
    static final int OAFP_ECBCAL       = -0x42ce;
    static final int OAFP_FSMDEV       = -0x43ce;
    static final int OAFP_ALARMZ       = -0x44ce;
    static final int OAFP_COLDCO       = -0x45ce;
    static final int OAFP_JABDEV       = -0x46ce;
    static final int OAFP_ACCBPM       = -0x47ce;
    static final int OAFP_RRSHOT       = -0x48ce;
    static final int OAFP_CONSAD       = -0x49ce;
    static final int OAFP_TEMSBD       = -0x4ace;
    static final int OAFP_ESTATS       = -0x4bce;
    static final int OAFP_TEVTUN       = -0x4cce;
    static final int OAFP_CCPEFF       = -0x4dce;
    static final int OAFP_TEMITF       = -0x4ece;
    static final int OAFP_BACKUP       = -0x4fce;
    static final int OAFP_BOOMON       = -0x50ce;
    static final int OAFP_TESTZY       = -0x51ce;
    static final int OAFP_CHECKS       = -0x52ce;
    static final int OAFP_TEVSKY       = -0x53ce;
    static final int OAFP_CRTEMP       = -0x54ce;
    static final int OAFP_VLOGV        = -0x55ce;
    static final int OAFP_SETS         = -0x56ce;
    static final int OAFP_BOOCOL       = -0x57ce;
    static final int OAFP_WEATHR       = -0x58ce;
    static final int OAFP_DEBBPM       = -0x59ce;
    static final int OAFP_FLOWSM       = -0x5ace;
    static final int OAFP_SHOTKY       = -0x5bce;
    static final int OAFP_LEVELS       = -0x5cce;
    static final int OAFP_SYNTHE       = -0x5dce;
    static final int OAFP_DAMPE1       = -0x5ece;
    static final int OAFP_DAMPE2       = -0x5fce;
    static final int OAFP_DAMPE3       = -0x60ce;
    static final int OAFP_DAMPE4       = -0x61ce;
    static final int OAFP_DAMPE5       = -0x62ce;
    static final int OAFP_TEVCRG       = -0x63ce;
    static final int OAFP_PIDLUP       = -0x64ce;
    static final int OAFP_MUCOOL       = -0x65ce;
    static final int OAFP_SERBAL       = -0x66ce;
    static final int OAFP_TEVICS       = -0x67ce;
    static final int OAFP_MIBBIM       = -0x68ce;
    static final int OAFP_TOR910       = -0x69ce;
    static final int OAFP_DEBIKI       = -0x6ace;
    static final int OAFP_DEBEKI       = -0x6bce;
    static final int OAFP_ACCIKI       = -0x6cce;
    static final int OAFP_SHOTPR       = -0x6dce;
    static final int OAFP_SHOTPB       = -0x6ece;
    static final int OAFP_PBARSA       = -0x6fce;
    static final int OAFP_TEVHLX       = -0x70ce;
    static final int OAFP_RCYSCH       = -0x71ce;
    static final int OAFP_BCCOAC       = -0x72ce;
    static final int OAFP_EMINOS       = -0x73ce;
    static final int OAFP_MAGLEV       = -0x74ce;
    static final int OAFP_INITEV       = -0x75ce;
    static final int OAFP_SBDCAL       = -0x76ce;
    static final int OAFP_TLONBP       = -0x77ce;
    static final int OAFP_TEVTTT       = -0x78ce;
    static final int OAFP_FLXCAP       = -0x79ce;
    static final int OAFP_TEVATF       = -0x7ace;
    static final int OAFP_AP2BPM       = -0x7bce;
    static final int OAFP_TEVMON       = -0x7cce;
    static final int OAFP_JAERS        = -0x7dce;
    /**
     * -0x7ece gives n = -127. Only n = -128 remains for OAFP_ inside the signed byte. A further
     * code at n = -129 would still work with int shifts, but a short cast would turn it into the
     * positive 0x7f32.
     */
    static final int OAFP_SETSDB       = -0x7ece;

    /**
     * Facility byte 0x34, which is 52. No FACILITY_ constant uses 0x33.
     */
    static final int FACILITY_OAM      = 0x0034;

    static final int OAM_OK            = 0x0000; // ok status
    static final int OAM_SUCCESS       = 0x0000; // success status
    static final int OAM_PEND          = 0x0134;
    /**
     * -0x00cc is -204 = -256 + 52, so n = -1. OAM_INVNODE (n = -16) matches OAF_INVNODE in n, and
     * only the facility byte differs.
     */
    static final int OAM_MEMFAIL       = -0x00cc;
    static final int OAM_NOSETUP       = -0x01cc;
    static final int OAM_INVARG        = -0x02cc;
    static final int OAM_NOTOPN        = -0x03cc;
    static final int OAM_NOTYET        = -0x04cc;
    static final int OAM_NOTASK        = -0x05cc;
    static final int OAM_ZENT          = -0x06cc;
    static final int OAM_TRUNC         = -0x07cc;
    static final int OAM_RLOV          = -0x08cc;
    static final int OAM_RPOV          = -0x09cc;
    static final int OAM_SSDN          = -0x0acc;
    static final int OAM_CLTRUNC       = -0x0bcc;
    static final int OAM_CLLENGTH      = -0x0ccc;
    static final int OAM_MULR          = -0x0dcc;
    static final int OAM_LOGOUT        = -0x0ecc;
    static final int OAM_INVNODE       = -0x0fcc;

    /**
     * Facility byte 0x35, which is 53.
     */
    static final int FACILITY_OAMC     = 0x0035;

    static final int OAMC_OK          = 0x0000; // ok status
    static final int OAMC_SUCCESS     = 0x0000; // success status
    /**
     * 0x0135 gives n = 1. It is the only OAMC_ code besides the zero pair.
     */
    static final int OAMC_PEND         = 0x0135;

    /**
     * Facility byte 0x36, which is 54. Negative OAFP2_ values end in 0xca.
     */
    static final int FACILITY_OAFP2    = 0x0036;

    static final int OAFP2_OK          = 0x0000; // ok status
    static final int OAFP2_SUCCESS     = 0x0000; // success status
    static final int OAFP2_PEND        = 0x0136;
    /**
     * -0x00ca is -202 = -256 + 54, so n = -1. The block runs to n = -6.
     */
    static final int OAFP2_BUNNY0      = -0x00ca;
    static final int OAFP2_BUNNY1      = -0x01ca;
    static final int OAFP2_BUNNY2      = -0x02ca;
    static final int OAFP2_BUNNY3      = -0x03ca;
    static final int OAFP2_BUNNY4      = -0x04ca;
    static final int OAFP2_LINBPM      = -0x05ca;

    /**
     * Facility byte 0x37, which is 55. Negative SQL_ values end in 0xc9.
     */
    static final int FACILITY_SQL      = 0x0037;

    static final int SQL_OK            = 0x0000; // ok status
    static final int SQL_SUCCESS       = 0x0000; // success status
    /**
     * 0x0937 gives n = 9. The next positive codes have n = 5 and n = 1.
     */
    static final int SQL_SMALLROW      = 0x0937;
    static final int SQL_MOREROWS      = 0x0537;
    static final int SQL_PEND          = 0x0137;
    /**
     * -0x00c9 is -201 = -256 + 55, so n = -1.
     */
    static final int SQL_GENERIC_ERROR = -0x00c9;
    /**
     * n = -24, which lies between SQL_GENERIC_ERROR at -1 and SQL_NOTAVAIL at -71.
     */
    static final int SQL_TMO           = -0x17c9;
    /**
     * -0x46c9 gives n = -71. The SQL_ codes run without a gap from here to SQL_NO_BULK_COPY at n =
     * -81.
     */
    static final int SQL_NOTAVAIL      = -0x46c9;
    static final int SQL_ROWSIZE       = -0x47c9;
    static final int SQL_NOPRIV        = -0x48c9;
    static final int SQL_SYNTAX        = -0x49c9;
    static final int SQL_AMBIGUOUS     = -0x4ac9;
    static final int SQL_DEADLOCK      = -0x4bc9;
    static final int SQL_DUPLICATE     = -0x4cc9;
    static final int SQL_BADNAME       = -0x4dc9;
    static final int SQL_NOSPACE       = -0x4ec9;
    static final int SQL_TOOBIG        = -0x4fc9;
    static final int SQL_NO_BULK_COPY  = -0x50c9;
    /**
     * -0x6fc9 gives n = -112. SQL_USER0 to SQL_USERF take n = -112 to -127. The hex digit d that
     * ends the name gives n = -112 - d, so SQL_USERF has n = -127.
     */
    static final int SQL_USER0         = -0x6fc9;
    static final int SQL_USER1         = -0x70c9;
    static final int SQL_USER2         = -0x71c9;
    static final int SQL_USER3         = -0x72c9;
    static final int SQL_USER4         = -0x73c9;
    static final int SQL_USER5         = -0x74c9;
    static final int SQL_USER6         = -0x75c9;
    static final int SQL_USER7         = -0x76c9;
    static final int SQL_USER8         = -0x77c9;
    static final int SQL_USER9         = -0x78c9;
    static final int SQL_USERA         = -0x79c9;
    static final int SQL_USERB         = -0x7ac9;
    static final int SQL_USERC         = -0x7bc9;
    static final int SQL_USERD         = -0x7cc9;
    static final int SQL_USERE         = -0x7dc9;
    static final int SQL_USERF         = -0x7ec9;

    /**
     * Facility byte 0x38, which is 56. Negative MECAR_ values end in 0xc8.
     */
    static final int FACILITY_MECAR    = 0x0038;

    static final int MECAR_OK          = 0x0000; // ok status
    static final int MECAR_SUCCESS     = 0x0000; // success status
    /**
     * -0x00c8 is -200 = -256 + 56, so n = -1. Up to MECAR_BAD_LENGTH (n = -29), each name ending
     * has the same n as in the MOOC_ block. After that the two lists differ: MECAR_BAD_CHANNEL has
     * n = -30 and MOOC_BAD_CHANNEL has n = -33.
     */
    static final int MECAR_NO_SUCH_CLASS = -0x00c8;
    static final int MECAR_INVALID_OID = -0x01c8;
    static final int MECAR_INV_MSG_TYPE = -0x02c8;
    static final int MECAR_IVS_TOO_LONG = -0x03c8;
    static final int MECAR_TOO_MANY_SUPRCLASSES = -0x04c8;
    static final int MECAR_DUPLICATE_CLASS = -0x05c8;
    static final int MECAR_DUPLICATE_OID = -0x06c8;
    static final int MECAR_NO_SUCH_SUPRCLASS = -0x07c8;
    static final int MECAR_NO_SUCH_OID_CLASS = -0x08c8;
    static final int MECAR_NO_SUCH_OID = -0x09c8;
    static final int MECAR_NO_SUCH_SUPERMETHOD = -0x0ac8;
    static final int MECAR_CLASS_OUTOMEM = -0x0bc8;
    static final int MECAR_INSTANCE_OUTOMEM = -0x0cc8;
    static final int MECAR_EMPTY_NAME  = -0x0dc8;
    static final int MECAR_STRUCT_TOO_SMALL = -0x0ec8;
    static final int MECAR_INV_OID_MSG_TYPE = -0x0fc8;
    static final int MECAR_IVS_TOO_SHORT = -0x10c8;
    static final int MECAR_ACNET_COMM_ERROR = -0x11c8;
    static final int MECAR_INTERNAL_MEMFAIL = -0x12c8;
    static final int MECAR_INV_LIST_REQUEST = -0x13c8;
    static final int MECAR_TRIGGER_DEF_ERROR = -0x14c8;
    static final int MECAR_BAD_FTD     = -0x15c8;
    static final int MECAR_BAD_SET_PARAMS = -0x16c8;
    static final int MECAR_BAD_LAN     = -0x17c8;
    static final int MECAR_BAD_NODE    = -0x18c8;
    static final int MECAR_BAD_FORMAT  = -0x19c8;
    static final int MECAR_BAD_PROPERTY = -0x1ac8;
    static final int MECAR_BAD_OFFSET  = -0x1bc8;
    static final int MECAR_BAD_LENGTH  = -0x1cc8;
    static final int MECAR_BAD_CHANNEL = -0x1dc8;
    static final int MECAR_BAD_OFFSET_LENGTH = -0x1ec8;
    static final int MECAR_BAD_DEVICE_TYPE = -0x1fc8;
    static final int MECAR_BAD_BASIC_CONTROL = -0x20c8;
    static final int MECAR_NO_ALARM    = -0x21c8;
    static final int MECAR_CANNOT_ALARM = -0x22c8;
    static final int MECAR_CLASS_MISMATCH = -0x23c8;
    static final int MECAR_CANNOT_FTP  = -0x24c8;
    /**
     * -0x63c8 gives n = -100, after MECAR_CANNOT_FTP at n = -37.
     */
    static final int MECAR_CONNECT_FAILED = -0x63c8;
    static final int MECAR_RPC_FAILED  = -0x64c8;
    static final int MECAR_MEMFAIL     = -0x65c8;
    static final int MECAR_INV_MI_BUS_INDEX = -0x66c8;
    static final int MECAR_INV_MI_EVENT_INDEX = -0x67c8;
    static final int MECAR_BRK_PNT_SET_FAIL = -0x68c8;
    static final int MECAR_INV_CNTRL_PERMIT_REQ = -0x69c8;
    static final int MECAR_INV_DECIMATION_TYPE = -0x6ac8;
    static final int MECAR_VPCC_PARAM_ERROR = -0x6bc8;
    static final int MECAR_VOLT_PROF_GEN_ERR = -0x6cc8;
    static final int MECAR_TIER_TABLE_ERROR = -0x6dc8;
    static final int MECAR_PS_NOT_IN_CIRCUIT = -0x6ec8;
    static final int MECAR_INV_BIT_NUMBER = -0x6fc8;
    static final int MECAR_INV_OMSP    = -0x70c8;
    static final int MECAR_SAVE_RESTORE_ERROR = -0x71c8;
    static final int MECAR_INTERNAL_VPCC_ERROR = -0x72c8;
    /**
     * n = -116, the lowest MECAR_ value.
     */
    static final int MECAR_INV_CPU_NUMBER = -0x73c8;

    /**
     * Facility byte 0x39, which is 57. Negative MOOC_ values end in 0xc7.
     */
    static final int FACILITY_MOOC     = 0x0039;

    static final int MOOC_OK           = 0x0000; // ok status
    static final int MOOC_SUCCESS      = 0x0000; // success status
    /**
     * 0x0739 gives n = 7. The positive MOOC_ codes cover every n from 7 down to 1.
     */
    static final int MOOC_ALARM_CONDITION_IGNORE = 0x0739;
    static final int MOOC_NO_RECENT_DATA = 0x0639;
    static final int MOOC_OPERATION_DISABLED = 0x0539;
    static final int MOOC_DEVICE_SET_DISABLED = 0x0439;
    static final int MOOC_DEVICE_DISABLED = 0x0339;
    static final int MOOC_DEVICE_NOT_CONNECTED = 0x0239;
    static final int MOOC_DEVICE_NOT_FOUND = 0x0139;
    /**
     * -0x00c7 is -199 = -256 + 57, so n = -1.
     */
    static final int MOOC_NO_SUCH_CLASS = -0x00c7;
    static final int MOOC_INVALID_OID  = -0x01c7;
    static final int MOOC_INV_MSG_TYPE = -0x02c7;
    static final int MOOC_IVS_TOO_LONG = -0x03c7;
    static final int MOOC_TOO_MANY_SUPRCLASSES = -0x04c7;
    static final int MOOC_DUPLICATE_CLASS = -0x05c7;
    static final int MOOC_DUPLICATE_OID = -0x06c7;
    static final int MOOC_NO_SUCH_SUPRCLASS = -0x07c7;
    static final int MOOC_NO_SUCH_OID_CLASS = -0x08c7;
    static final int MOOC_NO_SUCH_OID  = -0x09c7;
    static final int MOOC_NO_SUCH_SUPERMETHOD = -0x0ac7;
    static final int MOOC_CLASS_OUTOMEM = -0x0bc7;
    static final int MOOC_INSTANCE_OUTOMEM = -0x0cc7;
    static final int MOOC_EMPTY_NAME   = -0x0dc7;
    static final int MOOC_STRUCT_TOO_SMALL = -0x0ec7;
    static final int MOOC_INV_OID_MSG_TYPE = -0x0fc7;
    static final int MOOC_IVS_TOO_SHORT = -0x10c7;
    static final int MOOC_ACNET_COMM_ERROR = -0x11c7;
    static final int MOOC_INTERNAL_MEMFAIL = -0x12c7;
    static final int MOOC_INV_LIST_REQUEST = -0x13c7;
    static final int MOOC_TRIGGER_DEF_ERROR = -0x14c7;
    static final int MOOC_BAD_FTD      = -0x15c7;
    static final int MOOC_BAD_SET_PARAMS = -0x16c7;
    static final int MOOC_BAD_LAN      = -0x17c7;
    static final int MOOC_BAD_NODE     = -0x18c7;
    static final int MOOC_BAD_FORMAT   = -0x19c7;
    static final int MOOC_BAD_PROPERTY = -0x1ac7;
    static final int MOOC_BAD_OFFSET   = -0x1bc7;
    static final int MOOC_BAD_LENGTH   = -0x1cc7;
    static final int MOOC_SET_TMO      = -0x1dc7;
    static final int MOOC_BAD_186_NUMBER = -0x1ec7;
    static final int MOOC_BAD_SLOT     = -0x1fc7;
    static final int MOOC_BAD_CHANNEL  = -0x20c7;
    static final int MOOC_BAD_OFFSET_LENGTH = -0x21c7;
    static final int MOOC_BAD_ACTUATOR = -0x22c7;
    static final int MOOC_LOCAL_MODE_SET = -0x23c7;
    static final int MOOC_BAD_DEVICE_TYPE = -0x24c7;
    static final int MOOC_BAD_BASIC_CONTROL = -0x25c7;
    static final int MOOC_TRANSDUCER_FAULT = -0x26c7;
    static final int MOOC_ENGINE_FAULT = -0x27c7;
    static final int MOOC_NO_ALARM     = -0x28c7;
    static final int MOOC_CANNOT_ALARM = -0x29c7;
    static final int MOOC_CLASS_MISMATCH = -0x2ac7;
    static final int MOOC_CANNOT_FTP   = -0x2bc7;
    static final int MOOC_MISSING_BOARD = -0x2cc7;
    static final int MOOC_NO_PULSE     = -0x2dc7;
    static final int MOOC_NO_INITIAL_OID = -0x2ec7;
    static final int MOOC_BAD_GPIB_ADDRESS = -0x2fc7;
    static final int MOOC_GPIB_TMO     = -0x30c7;
    static final int MOOC_ILLEGAL_GPIB_SEQ = -0x31c7;
    static final int MOOC_GPIB_LOCKED  = -0x32c7;
    static final int MOOC_GPIB_ERROR   = -0x33c7;
    static final int MOOC_STATE_ACTIVE = -0x34c7;
    static final int MOOC_FSM_UNDEFINED = -0x35c7;
    static final int MOOC_FSM_ACTIVE   = -0x36c7;
    static final int MOOC_STATE_UNDEFINED = -0x37c7;
    static final int MOOC_INCARNATION_LOCKED = -0x38c7;
    static final int MOOC_INV_INCARNATION = -0x39c7;
    static final int MOOC_INV_COLLECTION = -0x3ac7;
    static final int MOOC_BUFFER_OUTOMEM = -0x3bc7;
    static final int MOOC_EVENT_OVERLAP = -0x3cc7;
    static final int MOOC_ADC_BUSY     = -0x3dc7;
    static final int MOOC_BAD_EVENT_NUMBER = -0x3ec7;
    static final int MOOC_ARCNET_ERROR = -0x3fc7;
    static final int MOOC_SEQUENCER_NOT_INIT = -0x40c7;
    static final int MOOC_EVENT_UNDEFINED = -0x41c7;
    static final int MOOC_BAD_MEASURE_NUM = -0x42c7;
    static final int MOOC_UNDEFINED_MEASURE = -0x43c7;
    static final int MOOC_BAD_SUBADDRESS = -0x44c7;
    static final int MOOC_NOT_CALCULATED = -0x45c7;
    static final int MOOC_END_OF_SEQUENCE = -0x46c7;
    static final int MOOC_TIMING       = -0x47c7;
    static final int MOOC_BAD_MEASURE_TYPE = -0x48c7;
    static final int MOOC_SEQUENCER_INACTIVE = -0x49c7;
    static final int MOOC_SEQUENCER_ERROR = -0x4ac7;
    static final int MOOC_CALC_ERROR   = -0x4bc7;
    static final int MOOC_NO_DATA_UPDATE = -0x4cc7;
    static final int MOOC_NOT_ALLOCATED = -0x4dc7;
    /**
     * n = -81. MOOC_NOT_ALLOCATED above has n = -78, so -79 and -80 have no name.
     */
    static final int MOOC_186_SICK     = -0x50c7;
    static final int MOOC_186_COMM_FAIL = -0x51c7;
    static final int MOOC_PLC_ERROR    = -0x52c7;
    static final int MOOC_PLC_TIMEOUT  = -0x53c7;
    static final int MOOC_RS232        = -0x54c7;
    static final int MOOC_TOO_FEW_ION_PUMPS = -0x55c7;
    static final int MOOC_BADPLANE     = -0x56c7;
    static final int MOOC_DATAWAY_ERROR = -0x57c7;
    static final int MOOC_BUSY         = -0x58c7;
    static final int MOOC_VIOB_SET_IN_PROG = -0x59c7;
    static final int MOOC_ALARM_BAD_TYPE = -0x5ac7;
    static final int MOOC_ALARM_BAD_Q  = -0x5bc7;
    static final int MOOC_ALARM_NO_TYPE = -0x5cc7;
    static final int MOOC_RESERVED     = -0x5dc7;
    static final int MOOC_NOVERSION    = -0x5ec7;
    static final int MOOC_NO_DATA_IN_POOL = -0x5fc7;
    static final int MOOC_OMSP_BADMISC = -0x60c7;
    static final int MOOC_OMSP_BADTYP  = -0x61c7;
    static final int MOOC_OMSP_BADCHAN = -0x62c7;
    static final int MOOC_OMSP_BADMISC2 = -0x63c7;
    static final int MOOC_READ_NOT_SUPPORTED = -0x64c7;
    static final int MOOC_FASTREADNOTSUPPORTED = -0x65c7;
    static final int MOOC_SET_NOT_SUPPORTED = -0x66c7;
    static final int MOOC_NULL_POINTER = -0x67c7;
    static final int MOOC_NO_ACCESSOR  = -0x68c7;
    static final int MOOC_DEVICE_ERROR = -0x69c7;
    static final int MOOC_READ_TIMEOUT = -0x6ac7;
    static final int MOOC_SETS_DISABLED = -0x6bc7;
    static final int MOOC_BAD_DEVICE_ID = -0x6cc7;
    static final int MOOC_DEVICE_NOT_DEFINED = -0x6dc7;
    static final int MOOC_DRIVER_FAILED = -0x6ec7;
    /**
     * n = -115. MOOC_DRIVER_FAILED above has n = -111, so -112 to -114 are skipped.
     */
    static final int MOOC_PEP_SERVER_DOWN = -0x72c7;

    /**
     * Facility byte 0x3a, which is 58.
     */
    static final int FACILITY_MOOC_INT = 0x003a;

    static final int MOOC_INT_OK       = 0x0000; // ok status
    static final int MOOC_INT_SUCCESS  = 0x0000; // success status
    /**
     * 0x013a gives n = 1. It is the only code in this facility besides the zero pair.
     */
    static final int MOOC_INT_WHACK_FORWARD = 0x013a;

    /**
     * Facility byte 0x3c, which is 60. No FACILITY_ constant uses 0x3b.
     */
    static final int FACILITY_TLG      = 0x003c;

    static final int TLG_OK           = 0x0000; // ok status
    static final int TLG_SUCCESS      = 0x0000; // success status
    /**
     * -0x00c4 is -196 = -256 + 60, so n = -1. The TLG_ negatives run from -1 to -14.
     */
    static final int TLG_BLOCKED      = -0x00c4;
    static final int TLG_CONSTRAINT_ERROR = -0x01c4;
    static final int TLG_FATAL_ERROR   = -0x02c4;
    /**
     * n = -4, a negative code, while the PEND and PENDING names in most other blocks are positive
     * with n = 1. Test a status's sign, not its name.
     */
    static final int TLG_PENDING       = -0x03c4;
    static final int TLG_MOD_EMPTY     = -0x04c4;
    static final int TLG_TLN_EMPTY     = -0x05c4;
    static final int TLG_INVALID_REQ   = -0x06c4;
    static final int TLG_OUT_OF_MEM    = -0x07c4;
    static final int TLG_BOOTED        = -0x08c4;
    static final int TLG_STARTING      = -0x09c4;
    static final int TLG_MOD_NOTAPP    = -0x0ac4;
    static final int TLG_TLN_OUTSRV    = -0x0bc4;
    static final int TLG_MOD_APPRV     = -0x0cc4;
    static final int TLG_TLN_INSRV     = -0x0dc4;

    /**
     * Facility byte 0x3d, which is 61. Negative CNSLIDTR_ values end in 0xc3.
     */
    static final int FACILITY_CNSLIDTR = 0x003d;

    static final int CNSLIDTR_OK      = 0x0000; // ok status
    static final int CNSLIDTR_SUCCESS = 0x0000; // success status
    /**
     * -0x00c3 is -195 = -256 + 61, so n = -1. The block runs without a gap to n = -12.
     */
    static final int CNSLIDTR_MEMFAIL = -0x00c3;
    static final int CNSLIDTR_NODE_DOWN = -0x01c3;
    static final int CNSLIDTR_BAD_REPLY_LEN = -0x02c3;
    static final int CNSLIDTR_BAD_LIST = -0x03c3;
    static final int CNSLIDTR_INVALID_FTD = -0x04c3;
    static final int CNSLIDTR_INVALID_DEVICE_CODE = -0x05c3;
    static final int CNSLIDTR_INVALID_LENGTH = -0x06c3;
    static final int CNSLIDTR_INVALID_PROPERTY = -0x07c3;
    static final int CNSLIDTR_BAD_CONS_TYPE = -0x08c3;
    static final int CNSLIDTR_INVALID_OFFSET = -0x09c3;
    static final int CNSLIDTR_INVALID_LENGTHOFFSET = -0x0ac3;
    static final int CNSLIDTR_REQUEST_ERROR = -0x0bc3;

    /**
     * Facility byte 0x3e, which is 62. Negative FIXTAR_ values end in 0xc2.
     */
    static final int FACILITY_FIXTAR   = 0x003e;

    static final int FIXTAR_OK         = 0x0000; // ok status
    static final int FIXTAR_SUCCESS    = 0x0000; // success status
    /**
     * -0x00c2 is -194 = -256 + 62, so n = -1.
     */
    static final int FIXTAR_NOTFROMAST = -0x00c2;
    static final int FIXTAR_RANDOWN    = -0x01c2;
    static final int FIXTAR_PROCINPROG = -0x02c2;
    static final int FIXTAR_DBACCPROG  = -0x03c2;
    static final int FIXTAR_EXECPEND   = -0x04c2;
    static final int FIXTAR_SUPHDL     = -0x05c2;
    static final int FIXTAR_DBSUPPRESS = -0x06c2;
    static final int FIXTAR_INVFTD     = -0x07c2;
    static final int FIXTAR_INVCOMPLETIONFTD = -0x08c2;
    static final int FIXTAR_NOPREV     = -0x09c2;
    static final int FIXTAR_DBACCPEND  = -0x0ac2;
    static final int FIXTAR_INVLISTID  = -0x0bc2;
    static final int FIXTAR_NOHDLALLOC = -0x0cc2;
    static final int FIXTAR_NOPRPATR   = -0x0dc2;
    static final int FIXTAR_INVARG     = -0x0ec2;
    static final int FIXTAR_GBLSECTALL = -0x0fc2;
    static final int FIXTAR_INVHDL     = -0x10c2;
    static final int FIXTAR_INVLENGTH  = -0x11c2;
    static final int FIXTAR_RESLISTID  = -0x12c2;
    static final int FIXTAR_NOINIT     = -0x13c2;
    static final int FIXTAR_DEVNOTSTCM = -0x14c2;
    static final int FIXTAR_BADCONCNT  = -0x15c2;
    static final int FIXTAR_BADDICNT   = -0x16c2;
    static final int FIXTAR_BADFCNNO   = -0x17c2;
    static final int FIXTAR_TOOMNYDI   = -0x18c2;
    static final int FIXTAR_INVSYNDEV  = -0x19c2;
    static final int FIXTAR_INVOFFSET  = -0x1ac2;
    static final int FIXTAR_INSDYNMEM  = -0x1bc2;
    static final int FIXTAR_INVGMADDR  = -0x1cc2;
    static final int FIXTAR_INVFQCNT   = -0x1dc2;
    static final int FIXTAR_INVFQPARAM = -0x1ec2;
    static final int FIXTAR_INVFQINIT  = -0x1fc2;
    static final int FIXTAR_NOFILE     = -0x20c2;
    static final int FIXTAR_DARINCMPTBL = -0x21c2;
    static final int FIXTAR_NODARSERVER = -0x22c2;
    static final int FIXTAR_NO_X       = -0x23c2;
    static final int FIXTAR_TIMEOUT    = -0x24c2;
    static final int FIXTAR_NO_Q       = -0x25c2;
    static final int FIXTAR_REQSIZ     = -0x26c2;
    static final int FIXTAR_BADADDS    = -0x27c2;
    static final int FIXTAR_NODEVICE   = -0x28c2;
    static final int FIXTAR_PARITY     = -0x29c2;
    static final int FIXTAR_STLDATA    = -0x2ac2;
    static final int FIXTAR_NOPRIVILEGE = -0x2bc2;
    static final int FIXTAR_DPLOCKD    = -0x2cc2;
    static final int FIXTAR_PRPUNIMP   = -0x2dc2;
    static final int FIXTAR_VSLDTMO    = -0x2ec2;
    /**
     * n = -48, the lowest FIXTAR_ value. The list has no gaps between -1 and -48.
     */
    static final int FIXTAR_NILENTRY   = -0x2fc2;

    /**
     * Facility byte 0x3f, which is 63. Negative DOWNLD_ values end in 0xc1.
     */
    static final int FACILITY_DOWNLD   = 0x003f;

    static final int DOWNLD_OK         = 0x0000; // ok status
    static final int DOWNLD_SUCCESS    = 0x0000; // success status
    /**
     * -0x00c1 is -193 = -256 + 63, so n = -1. The codes run to n = -21.
     */
    static final int DOWNLD_ILLEGAL_FACTC = -0x00c1;
    static final int DOWNLD_INV_PKT_SEQ = -0x01c1;
    static final int DOWNLD_INV_PKT_TYP = -0x02c1;
    static final int DOWNLD_INV_SSDR   = -0x03c1;
    static final int DOWNLD_INV_C2_VAL = -0x04c1;
    static final int DOWNLD_INV_COM_INX = -0x05c1;
    static final int DOWNLD_INV_PRI_INX = -0x06c1;
    static final int DOWNLD_INV_PROP_INX = -0x07c1;
    static final int DOWNLD_INV_PROP_LNG = -0x08c1;
    static final int DOWNLD_INV_FLD_TYP = -0x09c1;
    static final int DOWNLD_INV_FLD_LNG = -0x0ac1;
    static final int DOWNLD_SERV_NO_MEMORY = -0x0bc1;
    static final int DOWNLD_SERV_TBL_FULL = -0x0cc1;
    static final int DOWNLD_SERV_IP_TARG = -0x0dc1;
    static final int DOWNLD_SERV_MSG_ID = -0x0ec1;
    static final int DOWNLD_SERV_TIME_OUT = -0x0fc1;
    static final int DOWNLD_TOO_MANY_ASSOC_BITS = -0x10c1;
    static final int DOWNLD_BAD_NODE   = -0x11c1;
    static final int DOWNLD_INCOMPAT_ASSOC_BITS = -0x12c1;
    static final int DOWNLD_INVALID_FP_CONST = -0x13c1;
    static final int DOWNLD_WRONG_NUM_CONSTANTS = -0x14c1;

    /**
     * Facility byte 0x40, which is 64. Negative NETAPI_ values end in 0xc0.
     */
    static final int FACILITY_NETAPI   = 0x0040;

    static final int NETAPI_OK         = 0x0000; // ok status
    static final int NETAPI_SUCCESS    = 0x0000; // success status
    /**
     * -0x00c0 is -192 = -256 + 64, so n = -1.
     */
    static final int NETAPI_BINDING_ALREADY = -0x00c0;
    static final int NETAPI_NO_BINDING = -0x01c0;
    static final int NETAPI_BIND_FAILURE = -0x02c0;
    static final int NETAPI_SOCKET_FAILURE = -0x03c0;
    static final int NETAPI_CHANNEL_FAILURE = -0x04c0;
    static final int NETAPI_CONNECTION_LOST = -0x05c0;
    static final int NETAPI_IOCTL_FAILURE = -0x06c0;
    static final int NETAPI_NO_BLOCKING = -0x07c0;
    static final int NETAPI_NO_PORT    = -0x08c0;
    static final int NETAPI_BAD_SERVICE = -0x09c0;
    static final int NETAPI_NO_DESTINATION = -0x0ac0;
    static final int NETAPI_BAD_HOSTNAME = -0x0bc0;
    static final int NETAPI_NO_BUFFER  = -0x0cc0;
    static final int NETAPI_NO_MESSAGE = -0x0dc0;
    static final int NETAPI_RECV_ERROR = -0x0ec0;
    static final int NETAPI_XMIT_ERROR = -0x0fc0;
    /**
     * n = -21. NETAPI_XMIT_ERROR above has n = -16, so -17 to -20 have no name.
     */
    static final int NETAPI_BAD_VER    = -0x14c0;
    static final int NETAPI_BAD_HDR_LEN = -0x15c0;
    static final int NETAPI_BAD_HDR_TC = -0x16c0;
    static final int NETAPI_BAD_FAC_SIG = -0x17c0;
    static final int NETAPI_BAD_SIZE   = -0x18c0;

    /**
     * Facility byte 0x41, which is 65. Negative DAE_BRDG_ values end in 0xbf.
     */
    static final int FACILITY_DAE_BRDG = 0x0041;

    static final int DAE_BRDG_OK       = 0x0000; // ok status
    static final int DAE_BRDG_SUCCESS  = 0x0000; // success status
    /**
     * -0x00bf is -191 = -256 + 65, so n = -1. The block runs to n = -5.
     */
    static final int DAE_BRDG_TRUNCREQ = -0x00bf;
    static final int DAE_BRDG_EMPTY    = -0x01bf;
    static final int DAE_BRDG_SHORT    = -0x02bf;
    static final int DAE_BRDG_UNAVAIL  = -0x03bf;
    static final int DAE_BRDG_JOBFAIL  = -0x04bf;

    /**
     * Facility byte 0x42, which is 66. Negative DAE_ values end in 0xbe.
     */
    static final int FACILITY_DAE      = 0x0042;

    static final int DAE_OK            = 0x0000; // ok status
    static final int DAE_SUCCESS       = 0x0000; // success status
    /**
     * 0x0742 gives n = 7. The positive DAE_ codes run down to n = 2, with no n = 1.
     */
    static final int DAE_ALT_SCALING_REQD = 0x0742;
    static final int DAE_OAC_UPDATING  = 0x0642;
    static final int DAE_BPM_ABORT     = 0x0542;
    static final int DAE_BPM_ALARM     = 0x0442;
    static final int DAE_NULL_SETTING  = 0x0342;
    static final int DAE_SETTING_SUPERCEDED = 0x0242;
    /**
     * -0x00be is -190 = -256 + 66, so n = -1.
     */
    static final int DAE_COMPARE_NODATA = -0x00be;
    static final int DAE_COMPARE_UNSCALE_FAIL = -0x01be;
    static final int DAE_COMPARE_NOSCALE = -0x02be;
    static final int DAE_DOWNLOAD_NODATA = -0x03be;
    static final int DAE_DOWNLOAD_EXCEPTION = -0x04be;
    static final int DAE_SAVE_HEADER_NOTFOUND = -0x05be;
    static final int DAE_SAVE_INCOMPLETE_DATA = -0x06be;
    static final int DAE_SAVE_GET_EXCEPTION = -0x07be;
    static final int DAE_SNAP_REPLY_TRUNCATED = -0x08be;
    static final int DAE_SNAP_NO_EVENTS = -0x09be;
    static final int DAE_FTP_GROUP_UNSUPPORTED = -0x0abe;
    static final int DAE_CONSOLIDATION_NOT_CONSOLIDATOR = -0x0bbe;
    static final int DAE_CONSOLIDATION_EVENT_EXCEPTION = -0x0cbe;
    static final int DAE_CONSOLIDATION_NO_POOL = -0x0dbe;
    static final int DAE_CONSOLIDATION_UNAVAIL = -0x0ebe;
    static final int DAE_OAC_UNAVAIL   = -0x0fbe;
    static final int DAE_OAC_NOT_IN_REPOSITORY = -0x10be;
    static final int DAE_OAC_INVALID_LENGTH = -0x11be;
    static final int DAE_ALARM_INVALID_TYPECODE = -0x12be;
    static final int DAE_RETDAT_RECURSIVE = -0x13be;
    static final int DAE_SETDAT_RECURSIVE = -0x14be;
    static final int DAE_POOLER_RECURSIVE = -0x15be;
    static final int DAE_RETDAT_TRUNCATED = -0x16be;
    static final int DAE_OAC_NOT_OWNER = -0x17be;
    static final int DAE_SETTING_NULL  = -0x18be;
    static final int DAE_SETTING_INVALID = -0x19be;
    static final int DAE_SETTING_PRIVILEGE = -0x1abe;
    static final int DAE_SETTING_NOT_QUEUED = -0x1bbe;
    static final int DAE_SETTING_NO_SUCH_KNOB = -0x1cbe;
    static final int DAE_SETTING_NO_POOL = -0x1dbe;
    static final int DAE_FTPMAN_RECURSIVE = -0x1ebe;
    static final int DAE_LMBRJK_RECURSIVE = -0x1fbe;
    static final int DAE_LMBRJK_TRUNCATED = -0x20be;
    static final int DAE_LMBRJK_SUPPORT = -0x21be;
    static final int DAE_LMBRJK_NOT_READY = -0x22be;
    static final int DAE_LMBRJK_DUPLICATE_REQUEST = -0x23be;
    static final int DAE_LMBRJK_ORDER  = -0x24be;
    static final int DAE_TARDY_SNAP_ZIP = -0x25be;
    static final int DAE_BPM_SCALING   = -0x26be;
    static final int DAE_BPM_CACHE     = -0x27be;
    static final int DAE_BPM_INVALID   = -0x28be;
    /**
     * n = -44. DAE_BPM_INVALID above has n = -41, so -42 and -43 have no name.
     */
    static final int DAE_BPM_ERROR     = -0x2bbe;
    static final int DAE_IPADC_ERROR   = -0x2cbe;
    static final int DAE_BUGS_TRUNC    = -0x2dbe;
    static final int DAE_BUGS_TC       = -0x2ebe;
    static final int DAE_FTP_REPLY_LENGTH = -0x2fbe;
    static final int DAE_BIG_SAVE_OFF  = -0x30be;
    static final int DAE_CONSOLIDATION_PLUS_ERROR = -0x31be;
    static final int DAE_DATABASE_CHANGE = -0x32be;
    static final int DAE_ONESHOT_INCOMPLETE = -0x33be;
    static final int DAE_GENERIC_SETTING_ERROR = -0x34be;
    static final int DAE_OUT_OF_SERVICE = -0x35be;
    static final int DAE_SYNCH_PENDING = -0x36be;
    static final int DAE_PARSE_SDA     = -0x37be;
    static final int DAE_PRIV_NODE_ACCOUNT = -0x38be;
    static final int DAE_PRIV_NODE_DEVICE = -0x39be;
    static final int DAE_PRIV_ACCOUNT_DEVICE = -0x3abe;
    static final int DAE_NOT_A_NUMBER  = -0x3bbe;
    static final int DAE_INFINITE      = -0x3cbe;
    static final int DAE_NO_CLIENT     = -0x3dbe;
    static final int DAE_GPIB_EXCEPTION = -0x3ebe;
    static final int DAE_LJ_NO_DATA    = -0x3fbe;
    static final int DAE_OPC_BAD_DATA  = -0x40be;
    static final int DAE_OPC_SERVER_UNAVAIL = -0x41be;
    static final int DAE_NOVA_PW_BAD_DATA = -0x42be;
    static final int DAE_NOVA_PW_UNAVAIL = -0x43be;
    static final int DAE_NOVA_SIEMENS_BAD_DATA = -0x44be;
    static final int DAE_NOVA_SIEMENS_UNAVAIL = -0x45be;
    static final int DAE_NOVA_PHIDGT_BAD_DATA = -0x46be;
    static final int DAE_NOVA_PHIDGT_UNAVAIL = -0x47be;
    /**
     * n = -73, the lowest DAE_ value: -73 * 256 + 66 = -18622.
     */
    static final int DAE_NOT_SUPPORTED = -0x48be;

    /**
     * Facility byte 0x43, which is 67. Negative LABVIEW_ values end in 0xbd.
     */
    static final int FACILITY_LABVIEW  = 0x0043;

    static final int LABVIEW_OK        = 0x0000; // ok status
    static final int LABVIEW_SUCCESS   = 0x0000; // success status
    /**
     * -0x00bd is -189 = -256 + 67, so n = -1. The block runs to n = -10.
     */
    static final int LABVIEW_INVALID_DEVICE = -0x00bd;
    static final int LABVIEW_BAD_OFFSET = -0x01bd;
    static final int LABVIEW_BAD_LENGTH = -0x02bd;
    static final int LABVIEW_BAD_FTD   = -0x03bd;
    static final int LABVIEW_INVALID_REQUEST = -0x04bd;
    static final int LABVIEW_BAD_REQUEST = -0x05bd;
    static final int LABVIEW_NO_SUCH_REQUEST = -0x06bd;
    static final int LABVIEW_TOO_MANY_REQUESTS = -0x07bd;
    static final int LABVIEW_UNSUPPORTED_EVENT = -0x08bd;
    static final int LABVIEW_BAD_OFFLEN = -0x09bd;

    /**
     * Facility byte 0x44, which is 68. Positive BPM_ values end in 0x44 and negative ones in 0xbc.
     */
    static final int FACILITY_BPM      = 0x0044;

    static final int BPM_OK            = 0x0000; // ok status
    static final int BPM_SUCCESS       = 0x0000; // success status
    /**
     * 0x7f44 gives n = 127, the signed-byte maximum. The following positive codes take n = 126
     * down to 120.
     */
    static final int BPM_ARMED         = 0x7f44;
    static final int BPM_AWAITING_TRIGGER = 0x7e44;
    static final int BPM_TRIGGERED     = 0x7d44;
    static final int BPM_READING_DATA  = 0x7c44;
    static final int BPM_READING_CALIBRATION = 0x7b44;
    static final int BPM_MEASUREMENT_ACTIVE = 0x7a44;
    static final int BPM_DISABLED      = 0x7944;
    static final int BPM_PREEMPTED     = 0x7844;
    /**
     * 0x6f44 gives n = 111, and BPM_ARM_IS_MASKED has n = 110.
     */
    static final int BPM_ARM_WILL_MASK = 0x6f44;
    static final int BPM_ARM_IS_MASKED = 0x6e44;
    /**
     * 0x4f44 gives n = 0x4f = 79, which matches the 79 in the name. Each BPM_ADC_STATUS_ constant
     * carries its own number as n, down to BPM_ADC_STATUS_65 at 0x4144.
     */
    static final int BPM_ADC_STATUS_79 = 0x4f44;
    static final int BPM_ADC_STATUS_78 = 0x4e44;
    static final int BPM_ADC_STATUS_77 = 0x4d44;
    static final int BPM_ADC_STATUS_76 = 0x4c44;
    static final int BPM_ADC_STATUS_75 = 0x4b44;
    static final int BPM_ADC_STATUS_74 = 0x4a44;
    static final int BPM_ADC_STATUS_73 = 0x4944;
    static final int BPM_ADC_STATUS_72 = 0x4844;
    static final int BPM_ADC_STATUS_71 = 0x4744;
    static final int BPM_ADC_STATUS_70 = 0x4644;
    static final int BPM_ADC_STATUS_69 = 0x4544;
    static final int BPM_ADC_STATUS_68 = 0x4444;
    static final int BPM_ADC_STATUS_67 = 0x4344;
    static final int BPM_ADC_STATUS_66 = 0x4244;
    static final int BPM_ADC_STATUS_65 = 0x4144;
    /**
     * 0x4044 gives n = 64, right below the BPM_ADC_STATUS_ run.
     */
    static final int BPM_NO_DATA_FOUND = 0x4044;
    /**
     * 0x0544 gives n = 5. The small positive BPM_ codes run from 5 down to 1.
     */
    static final int BPM_DIAGNOSTIC_MODE = 0x0544;
    static final int BPM_READOUT_BUSY  = 0x0444;
    static final int BPM_DATA_UNAVAILABLE = 0x0344;
    static final int BPM_WAITING_FOR_DOWNLOAD = 0x0244;
    static final int BPM_INITIALIZATION = 0x0144;
    /**
     * -0x00bc is -188 = -256 + 68, so n = -1.
     */
    static final int BPM_GENERIC_ERROR = -0x00bc;
    static final int BPM_INITIALIZATION_ERROR = -0x01bc;
    static final int BPM_READOUT_PROTOCOL_ERROR = -0x02bc;
    static final int BPM_NO_SUCH_CHANNEL = -0x03bc;
    static final int BPM_NO_SUCH_DATA  = -0x04bc;
    static final int BPM_REQDATA_NOT_ACQUIRED = -0x05bc;
    static final int BPM_PARAM_NOT_SETTABLE = -0x08bc;
    static final int BPM_ARM_EVENT_IN_USE = -0x09bc;
    static final int BPM_TRIG_EVT_NO_SUPPORT = -0x0abc;
    /**
     * n = -32, while BPM_READOUT_PROTOCOL_ERROR has n = -3. The names differ only in their ending,
     * but the values are not equal, so a test for one status does not match the other.
     */
    static final int BPM_READOUT_PROTOCOL_ERR = -0x1fbc;
    static final int BPM_CALSPEC_CONTROL = -0x30bc;
    static final int BPM_CALSPEC_MODE  = -0x31bc;
    static final int BPM_CALSPEC_FREQUENCY = -0x32bc;
    static final int BPM_CALSPEC_WAVEFORM = -0x33bc;
    static final int BPM_CALSPEC_BALANCE = -0x34bc;
    static final int BPM_CALSPEC_AMPLITUDE = -0x35bc;
    static final int BPM_CALSPEC_MUSTBEZERO = -0x36bc;
    static final int BPM_CALSPEC_CALSYSTYPE = -0x37bc;
    static final int BPM_DIASPEC_MUSTBEZERO = -0x38bc;
    static final int BPM_DIASPEC_ENABLE = -0x39bc;
    static final int BPM_DIASPEC_CHANNELA = -0x3abc;
    static final int BPM_DIASPEC_CHANNELB = -0x3bbc;
    static final int BPM_RDOSPEC_CHANNEL = -0x3cbc;
    static final int BPM_RDOSPEC_BEGINNUMTURN = -0x3dbc;
    static final int BPM_RDOSPEC_NUMTURNS = -0x3ebc;
    static final int BPM_RDOSPEC_BEGINTURN = -0x3fbc;
    static final int BPM_RDOSPEC_DATATYPE = -0x40bc;
    static final int BPM_RDOSPEC_EVENTINDEX = -0x41bc;
    static final int BPM_ACQSPEC_MEASURETRIG = -0x42bc;
    static final int BPM_ACQSPEC_TIMEOUT = -0x43bc;
    static final int BPM_ACQSPEC_INTTHRESHOLD = -0x44bc;
    static final int BPM_ACQSPEC_GLOBALDELAY = -0x45bc;
    static final int BPM_ACQSPEC_TRIGGERDELAY = -0x46bc;
    static final int BPM_ACQSPEC_TRIGGERFREQ = -0x47bc;
    static final int BPM_ACQSPEC_PRETRIGENABL = -0x48bc;
    static final int BPM_ACQSPEC_TRIGGEREVENT = -0x49bc;
    static final int BPM_ACQSPEC_ARMEVENT = -0x4abc;
    static final int BPM_ACQSPEC_MEASURETYPE = -0x4bbc;
    static final int BPM_ACQSPEC_BEAMTYPE = -0x4cbc;
    static final int BPM_ACQSPEC_BEAMMODE = -0x4dbc;
    static final int BPM_ACQSPEC_MEASUREMENT = -0x4ebc;
    static final int BPM_ACQSPEC_ENABLE = -0x4fbc;
    static final int BPM_PREARM_TIMEOUT = -0x5abc;
    static final int BPM_ARM_FAILURE   = -0x5bbc;
    static final int BPM_TRIGGER_TIMEOUT = -0x5cbc;
    static final int BPM_UCD_CONFIG_ERROR = -0x5dbc;
    static final int BPM_TSG_CONFIG_ERROR = -0x5ebc;
    static final int BPM_ADC_CONFIG_ERROR = -0x5fbc;
    /**
     * -0x60bc gives n = -(0x60 + 1) = -97, which matches the 97 in the name. BPM_TSG_ERROR_98
     * likewise has n = -98.
     */
    static final int BPM_TSG_ERROR_97  = -0x60bc;
    static final int BPM_TSG_ERROR_98  = -0x61bc;
    static final int BPM_BSYNC_ERROR   = -0x62bc;
    static final int BPM_MDAT_ERROR    = -0x63bc;
    static final int BPM_TURN_COUNTER_ERROR = -0x64bc;
    static final int BPM_53MHZ_ERROR   = -0x65bc;
    static final int BPM_ACQ_COUNT_OVERFLOW = -0x66bc;
    static final int BPM_ACQ_DELAY_OVERFLOW = -0x67bc;
    static final int BPM_NO_MDAT_MESSAGE = -0x68bc;
    static final int BPM_NO_BSYNC_TURN = -0x69bc;
    static final int BPM_ILLEGAL_BEAM_TYPE = -0x6abc;
    static final int BPM_ILLEGAL_BEAM_MODE = -0x6bbc;
    static final int BPM_ILLEGAL_MODE  = -0x6cbc;
    static final int BPM_MISSING_TSG_MASTER = -0x6dbc;
    static final int BPM_MISSING_TSG   = -0x6ebc;
    static final int BPM_TSG_ERROR     = -0x6fbc;
    /**
     * -0x70bc gives n = -113, which matches its name. The same holds for the 114, 115 and 117
     * constants.
     */
    static final int BPM_ADC_ERROR_113 = -0x70bc;
    static final int BPM_ADC_ERROR_114 = -0x71bc;
    static final int BPM_ADC_ERROR_115 = -0x72bc;
    static final int BPM_DMA_BAD_INT   = -0x73bc;
    static final int BPM_ADC_ERROR_117 = -0x74bc;
    static final int BPM_NO_DATA_BUFFER = -0x75bc;
    static final int BPM_BAD_BOARD     = -0x76bc;
    static final int BPM_SAMPLES_PER_TURN = -0x77bc;
    static final int BPM_COLLECTION_TMO = -0x78bc;
    static final int BPM_DMA_FAILED    = -0x79bc;
    static final int BPM_TOO_MANY_SAMPLES = -0x7abc;
    static final int BPM_ABORTED       = -0x7bbc;
    static final int BPM_DATA_INVALID  = -0x7cbc;
    static final int BPM_UNSUPPORTED_MODE = -0x7dbc;
    static final int BPM_WRONG_MODE    = -0x7ebc;
    /**
     * -0x7fbc gives n = -128: -128 * 256 + 68 = -32700. It is the lowest BPM_ value, at the bottom
     * of the signed-byte range.
     */
    static final int BPM_ADC_ERROR     = -0x7fbc;

    /**
     * Facility byte 0x48, which is 72, the highest facility number here. No FACILITY_ constant
     * uses 0x45 to 0x47.
     */
    static final int FACILITY_DMQ      = 0x0048;

    static final int DMQ_OK            = 0x0000; // ok status
    static final int DMQ_SUCCESS       = 0x0000; // success status
    /**
     * 0x0148 gives n = 1.
     */
    static final int DMQ_PEND          = 0x0148;
    /**
     * -0x5cb8 gives n = -(0x5c + 1) = -93. The DMQ_ negatives run from -93 to -99 with no gap.
     */
    static final int DMQ_INVALID_DATA_TYPE = -0x5cb8;
    static final int DMQ_SETTINGS_DISABLED = -0x5db8;
    static final int DMQ_INTERNAL_SERVER_ERROR = -0x5eb8;
    static final int DMQ_CHANNEL_NOT_READY = -0x5fb8;
    static final int DMQ_DUPLICATE_JOB = -0x60b8;
    static final int DMQ_INVALID_REQUEST = -0x61b8;
    /**
     * n = -99: -99 * 256 + 72 = -25272, the last constant in the interface.
     */
    static final int DMQ_SECURITY_VIOLATION = -0x62b8;
}
