/*
 * Supplies the column layouts for the vacuum display tables and builds multi-row headers from
 * them. Fixed VacuumColumn arrays are looked up by view number through two tables. getHeaderNames
 * takes one layout as a template and sizes a flat header grid from the LookupVac.phouse records of
 * that view. It writes device names and up to three group labels into the slots those records name
 * via ConvColumns.cpp_java, then fills each remaining slot with the template column at the same
 * position. getGlobalPN builds a separate header row from the records whose conv is 12.
 */
package gov.velvetro.controls.applications.LookupVac;

class PageColNames
{
    /**
     * For the column classes shown here, the second constructor argument is what getGroupIndex
     * returns, and neighbouring entries with the same number form one group for label placement.
     */
    static VacuumColumn [] recycler = { 
        new LocValHW("Location", 0),
        new APHW(" ", 2),
        new LocValHW("", 2),
        new APHW(" ", 3),
        new LocValHW("", 3),
        new APHW(" ", 4),
        new LocValHW("", 4),
        new APHW("", 4)
    };

    static VacuumColumn [] tevatronNZ = { 
        new LocValHW(" ", 0),
        new LocValHW(" ", 1),
        new APHW("", 1),
        new LocValHW("", 1),

        new LocValHW(" ", 2),
        new APHW("", 2),
        new LocValHW("", 2),

        new LocValHW(" ", 3),
        new APHW("", 3),
        new LocValHW("", 3),

        new LocValHW(" ", 4),
        new APHW("", 4),
        new LocValHW("", 4),
        new APHW("", 4),
      
        new LocValHW(" ", 5),
        new APHW("", 5),
        new LocValHW("", 5)
    };

    static VacuumColumn [] switchyard = { 

        new LocValHW("Pirani", 1),
        new APHW("", 1),
        new LocValHW("", 1),

        new LocValHW("Cold Cathodes", 2),
        new APHW("", 2),
        new LocValHW("", 2),

        new LocValHW("Valves", 3),
        new APHW("", 3),
        new LocValHW("", 3),

        new LocValHW("Ion Pump/Gauges", 4),
        new APHW("", 4),
        new LocValHW("", 4),

        new LocValHW("Misc Pumps", 5),
        new APHW("", 5),
        new LocValHW("", 5),
    };

    static VacuumColumn [] tevatronZ = { 
        new LocValHW(" ", 0),
        new APHW(" ", 1),
        new LocValHW("", 1),
        new APHW("", 1),

        new APHW(" ", 2),
        new APHW("", 2),
        new APHW("", 2),

        new LocValHW(" ", 3),
        new LocValHW("", 3)
    };

    static VacuumColumn [] muon_hc = {
        new LocValHW("Name", 0),
        new APHW(" ", 1),
        new LocValHW("", 1),
        new APHW("", 1),
        
        new APHW(" ", 2),
        new APHW("", 2),
        new APHW("", 2),
        
        new LocValHW(" ", 3)
    };

    static VacuumColumn [] booster = 
    {
        new LocValHW("Location", 0),
        new APHW("Ion Pump", 1),
        new LocValHW("", 1),

        new LocValHW("Location", 0),
        new APHW("Ion Pump", 2),
        new LocValHW("", 2),

        new LocValHW("Location", 0),
        new APHW("Ion Pump", 3),
        new LocValHW("", 3),

        new SecVSHW("Location", 0),
        new APHW("Ion Pump", 4),
        new LocValHW("", 4),

        new SecVSHW("Gauges/Valves", 5),
        new APHW("", 5),
        new LocValHW("", 5),
    };

    static VacuumColumn [] beam_line = {
        new SecVSHW("Location", 0),
        new APHW("Valve", 1),
        new LocValHW("", 1),
        new APHW("Ion Pump", 2),
        new LocValHW("", 2),
    };

    static VacuumColumn [] fast = {
        new LocValHW(" ", 0),
        new APHW(" ", 1),
        new LocValHW("", 1),
        new APHW(" ", 2),
        new LocValHW("", 2),
        new APHW(" ", 3),
        new LocValHW("", 3),
        new APHW(" ", 4),
        new LocValHW("", 4)
    };

    static VacuumColumn [] calibration = { 
        new LocValHW(" ", 1),
        new LocValHW("", 1),
        new LocValHW(" ", 2),
        new LocValHW("", 2),
        new LocValHW(" ", 3),
        new APHW("", 3),
        new LocValHW("", 3),
    };

    static VacuumColumn [] sectorvalve = { 
        new SecVFHW(" ", 0),
        new LongCell(" ", 0, 64),
        new APHW(" ", 0),
        new LocValHW(" ", 0),
        new LocValHW(" ", 0),
        new LongCell(" ", 0, 60),
        new LocValHW(" ", 0),
        new LocValHW(" ", 0),
        new LongCell(" ", 0, 64),
        new APHW(" ", 0),
        new LocValHW(" ", 0)
    };

    static VacuumColumn [] alive = { 
        new LocValHW("Crate", 0),
        new APHW("Hours", 1),
        new LocValHW("", 1),

        new LocValHW("Crate", 0),
        new APHW("Hours", 2),
        new LocValHW("", 2),

        new LocValHW("Crate", 0),
        new APHW("Hours", 3),
        new LocValHW("", 3),

        new LocValHW(" ", 0),
        new LocValHW(" ", 0),
        new LocValHW(" ", 0),
        new LocValHW(" ", 0)
    };

    /**
     * Indexed by view number, matching PageFormat codes PGF_SVL (4), PGF_ALV (5) and PGF_BOO (9);
     * each other slot is null, so getNames gives null for those views.
     */
    static VacuumColumn [][] pageColumnNamesList = new VacuumColumn [][] {
        null,
        null,
        null,
        null,
        sectorvalve,
        alive,
        null,
        null,
        null,
        booster,
        null,
        null
    };      

    /**
     * Returns the shared static array itself, so a caller's changes are seen by later callers; a
     * view outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    public static VacuumColumn [] getNames(int view) 
    {
        return pageColumnNamesList[view];
    }       

    /**
     * Holds layouts for PGF_T14 (1), PGF_T_0 (2), PGF_CAL (3), PGF_MIJ (7), PGF_RBL (8), PGF_MUO
     * (10) and PGF_FAST (11); views 0, 4, 5, 6 and 9 give null.
     */
    static VacuumColumn [][] pageColumnNamesCalc = new VacuumColumn [][] {
        null,
        tevatronNZ,
        tevatronZ,
        calibration,
        null,
        null,
        null,
        recycler,
        beam_line,
        null,
        muon_hc,
        fast
    };      

    public static VacuumColumn [] getNamesCalc(int view) 
    {
        return pageColumnNamesCalc[view];
    }       

    /**
     * for PLC ip
     */
    static VacuumColumn [] ip_plc_status = {
        new LongCell("Status Bit", 0, 160),
        new LocValHW("Value", 1)
    };

    public static VacuumColumn [] getNamesPLC() 
    {
        return ip_plc_status;
    }       

    /**
     * Returns a row-major grid where slot r * s_width + c is row r of column c; with 8 template
     * columns, slot 19 is row 2, column 3.
     */
    public static VacuumColumn [] getHeaderNames(VacuumColumn [] cols, int view)
    {
        // multi-row column header
        int num_s_header = 0;
        int group_index = 0;
        VacuumColumn  col = null, colp = null;
        for(int i = 0; i < LookupVac.number_in_house; i++)
        {
            if(LookupVac.phouse[i].subpage == (short)view)
            {
                // Each 16 in a header record's colf[0] moves it one header row down, so colf[0] =
                // 37 gives 37/16 = 2, and the largest quotient sets the row count.
                if(num_s_header < LookupVac.phouse[i].colf[0]/16)
                    num_s_header = LookupVac.phouse[i].colf[0]/16;
            }
        }
        int  s_width = cols.length;
        // With at most one row found, layouts of 10 or fewer columns get two rows and wider ones
        // one; otherwise one row is added, so a quotient of 2 yields 3 rows.
        if(num_s_header <= 1)
        {
            if(s_width <= 10)
                num_s_header = 2;
            else
                num_s_header = 1;
        }
        else
            num_s_header++;

        VacuumColumn [] colh = new VacuumColumn [s_width * num_s_header];
        for(int i = 0; i < LookupVac.number_in_house; i++)
        {
             // Only records with dev_type 0, conv 10, line[0] 0 and this view's subpage are header
             // records; other devices add nothing here.
             if(LookupVac.phouse[i].dev_type == 0 &&     // header for real device
                            LookupVac.phouse[i].conv == 10 && 
                           LookupVac.phouse[i].subpage == (short)view &&
                            LookupVac.phouse[i].line[0] == 0)
             {
                 // average gives the repeat count in tens: average 30 gives siz 3, so colf[0],
                 // colf[0]+16 and colf[0]+32 are each mapped.
                 int siz = LookupVac.phouse[i].average/10;
                 short coln = LookupVac.phouse[i].colf[0];
                 String dn = LookupVac.phouse[i].dev_name;
                 if(coln != 0)
                 {
                     for(int j = 0; j < siz; j++)
                     {
                         // The slot comes from the cpp_java row for LookupVac.vp.view, not the
                         // view argument; the template column at that position picks a LocValHW or
                         // SecVSHW name cell, both in group 0.
                         coln = ConvColumns.cpp_java[LookupVac.vp.view][LookupVac.phouse[i].colf[0]+16*j];
                         if(cols[coln%s_width] instanceof LocValHW)
                             colh[coln] = new LocValHW(dn, 0);
                         else
                             colh[coln] = new SecVSHW(dn, 0);
                     }
                 }
                 group_index = LookupVac.phouse[i].label_colf;
                 getGroupHeaderColumn(cols, group_index, LookupVac.phouse[i].label, siz, colh, s_width);
                 group_index = LookupVac.phouse[i].label_colf2;
                 getGroupHeaderColumn(cols, group_index, LookupVac.phouse[i].label2, siz, colh, s_width);
                 group_index = LookupVac.phouse[i].label_colf3;
                 getGroupHeaderColumn(cols, group_index, LookupVac.phouse[i].label3, siz, colh, s_width);

             }
        }

        // Slots no record filled take the template column for their position, so every row reuses
        // the same objects as cols.
        for(int i = 0; i < s_width*num_s_header; i++)
        {
            if(colh[i] == null)
            {
                 colh[i] = cols[i%s_width];
            }
        }

        return colh;
    }     

    /**
     * For each of siz rows, maps group_index + 16 * j to slot colgr. If the template column before
     * it shares its group, the label goes one slot left, so group 2 at slots 3 and 4 is labelled
     * at slot 3. The cell is an APHW when the template there is one, otherwise a LocValHW.
     */
    public static void getGroupHeaderColumn(VacuumColumn [] cols, int group_index, String label, int siz, VacuumColumn [] colh, int s_width)
    {
        if(group_index != 0)
        {
            for(int j = 0; j < siz; j++)
            {
                short colgr = ConvColumns.cpp_java[LookupVac.vp.view][group_index+16*j];
                int colgn = -1;
                if(colgr != 0)
                    colgn = cols[(colgr-1)%s_width].getGroupIndex();
                int colgc = cols[colgr%s_width].getGroupIndex();
                if(colgn == colgc)
                {
                    if(cols[(colgr-1)%s_width] instanceof APHW)
                        colh[colgr-1] = new APHW(label, (int)colgn);
                    else
                        colh[colgr-1] = new LocValHW(label, (int)colgn);
                }
                else
                {
                    if(cols[(colgr%s_width)] instanceof APHW)
                        colh[colgr] = new APHW(label, (int)colgc);
                    else
                        colh[colgr] = new LocValHW(label, (int)colgc);
                }
            }
        }
    }

    /**
     * average is the record's position: position 1 fills slot 0 with a LongCell holding the
     * trimmed label, and position n above 1 fills slots 2n-3 and 2n-2 with a labelled APHW and an
     * empty LocValHW. A largest position of 3 gives 5 slots.
     */
    public static VacuumColumn []  getGlobalPN()
    {
        short num_s_header = 0;
        VacuumColumn  col = null, colp = null;
        for(int i = 0; i < LookupVac.number_in_house; i++)
        {
            if( LookupVac.phouse[i].dev_type == 0 && LookupVac.phouse[i].conv == 12 && num_s_header < LookupVac.phouse[i].average)
                num_s_header = LookupVac.phouse[i].average;
        }

        // Needs at least one conv 12 record, since with none the size is 2*0-1 = -1 and creation
        // throws NegativeArraySizeException; positions with no record leave their slots null.
        VacuumColumn [] colh = new VacuumColumn [2*num_s_header-1];
        for(int i = 0; i < LookupVac.number_in_house; i++)
        {
            if( LookupVac.phouse[i].dev_type == 0 && LookupVac.phouse[i].conv == 12)
            {
                short colrt = (short)LookupVac.phouse[i].average;
                
                if(colrt == 1)
                {
                    colh[colrt-1] = new LongCell(new String((LookupVac.phouse[i].label).trim()), colrt, 56);
                }
                else
                {
                    colh[2*colrt-3] = new APHW(new String((LookupVac.phouse[i].label)), (int)colrt);
                    colh[2*colrt-2] = new LocValHW("", (int)colrt);
                }
            }
        }
        return colh;
    }
}
