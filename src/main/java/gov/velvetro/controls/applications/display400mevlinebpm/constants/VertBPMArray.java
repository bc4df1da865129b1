/*
 * Builds the vertical BPM line as a LineElementArray by overriding addLineElements so that it
 * hands one BPMElement per monitor to the inherited addLineElement. Each entry is tagged "vert",
 * carries a name, a small group number and a decimal value, and ends with two zero arguments. The
 * entries are written in order of a strictly rising value, from .446 to 72.000.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

/**
 * the LineElementArrayList for vertical BPM
 */

public class VertBPMArray extends LineElementArray {
  /**
   * Calls addLineElement once per monitor in the order written, twenty-five times in all, so
   * inserting an entry out of place would break the rising order of the values.
   */
  protected void addLineElements() {
    addLineElement (new BPMElement ( "vert",  2,  "VPQ1"   ,    .446          , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPQ2"   ,    5.126         , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPLAM"  ,    7.157         , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPQ3"   ,    9.791         , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPQ4"   ,    13.917        , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPQ5"   ,    18.426        , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPQ6"   ,    23.148        , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPQ7"   ,    25.888        , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPQ8"   ,    30.033        , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPQ9"   ,    35.972        , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPQ10"  ,    37.580        , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPQ11"  ,    39.154        , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPQ12"  ,    41.542        , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPDEB"  ,    46.321        , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPQ13"  ,    48.746        , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPQ14"  ,    52.710        , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPQ15"  ,    54.141        , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPQ16"  ,    57.428        , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPQ17"  ,    59.062        , 0,0 ));
    addLineElement (new BPMElement ( "vert",  2,  "VPINJ"  ,    63.05438      , 0,0 ));
    // The second argument changes from 2 to 3 here, splitting the later entries into their own
    // groups.
    addLineElement (new BPMElement ( "vert",  3,  "VPFOIL" ,    65.6885       , 0,0 ));
    addLineElement (new BPMElement ( "vert",  3,  "VPL1D"  ,    66.0743       , 0,0 ));
    addLineElement (new BPMElement ( "vert",  3,  "VPS01"  ,    69.900        , 0,0 ));
    // The last two entries use group 4.
    addLineElement (new BPMElement ( "vert",  4,  "VPL1U"  ,    71.000        , 0,0 ));
    addLineElement (new BPMElement ( "vert",  4,  "VPS24"  ,    72.000        , 0,0 ));

  }
}
