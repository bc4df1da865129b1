/*
 * Holds display titles for twelve page kinds and returns one by zero-based index; getPageName
 * throws ArrayIndexOutOfBoundsException outside 0 to 11.
 */
package gov.velvetro.controls.applications.LookupVac;

class PageTitleName
{
    static String [] pageNames = {
        "Tevatron Non-Zero house",
        "Tevatron Zero house",
        "Calibration page",
        "Sector Valve",
        "Switch Yard",
        "Sublimation Pump History",
        "Main Injector",
        "Reminant Beam Line",
        "Booster",
        "Recycler Ring",
        "Muon",
        "Sublimation Pump"
    };
 
    public static String getPageName(int d_p)
    {
        return pageNames[d_p];
    }

}
