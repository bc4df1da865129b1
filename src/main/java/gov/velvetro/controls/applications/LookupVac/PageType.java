/*
 * Holds sub-page codes plus tables indexed by sub-page code 0 to 6; dlip and lineIndex hold the
 * same values.
 */
package gov.velvetro.controls.applications.LookupVac;

class PageType
{
    final static short[] dlip = {-1, 0, 0, 0, 1, 0, 0};

    final static short SPD_MPG       =   1;
    final static short SPD_CAL       =   2;
    final static short SPD_3         =   3;
    final static short SPD_SVL       =   4;
    final static short SPD_5         =   5;
    final static short SPD_6         =   6;
    final static short SPD_MAX       =   6;

    final static short MPG_SVL       =  17;

    final static short [] code =  new short [] {SPD_MPG, SPD_CAL, SPD_3, SPD_SVL, SPD_5, SPD_6 };

    /**
     * pgf and pgf_fast differ only at SPD_SVL (4), where pgf gives PGF_SVL and pgf_fast gives
     * PGF_FAST.
     */
    final static short [] pgf = new short [] {0, 0, PageFormat.PGF_CAL, 0, PageFormat.PGF_SVL, PageFormat.PGF_FAST, PageFormat.PGF_FAST};
    final static short [] pgf_fast = new short [] {0, 0, PageFormat.PGF_CAL, 0, PageFormat.PGF_FAST, PageFormat.PGF_FAST, PageFormat.PGF_FAST};

    final static short [] lineIndex =  new short [] {(short)(-1), 0, 0, 0, 1, 0, 0};

}
