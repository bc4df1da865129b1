/*
 * Keeps one console's page settings for one machine: which house, view, sub-page and conversion,
 * data and interrupt types are shown, plus per-page working arrays. Construction identifies the
 * console from the local host, clears the working arrays, then loads saved settings from the
 * pa1653_page table or falls back to per-machine defaults in PageFormat. When a saved house
 * matches, it is selected in LookupVac's shared house list.
 */
package gov.velvetro.controls.applications.LookupVac;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;

import javax.swing.table.TableModel;

class VacPage implements DbServer.Constants
{
    int console;
    short machine;
    String house;
    short view;
    short sub_page;

    TableModel actm = null;
    short conv_type;
    short data_type;
    short interrupt_function;
    int expind;
    int datevind;
    int datypind;
    int datunind;
    boolean cautionFlag;
    short [] typtrAV = new short [] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    final static short SVL_first_permit_column = 3;
    short [] air_column = new short [ 40];
    short [] air_line = new short [ 40];
    int [] cmpdev = new int [ 20];
    short [] cmpdev_column = new short [ 20];
    short [] cmpdev_line = new short [ 20];
    int [] cv_count = new int [ 25];
    int [] avgroup = new int [16];
    Vacval [] SPHLdays = { new Vacval(" "),  new Vacval(" ")};
    Vacval [] SPHLtime = { new Vacval(" "),  new Vacval(" ")};

    byte [] setarr = new byte [ 50];
    static InetAddress ia = null;

    /**
     * console is the local address's hashCode; if the host lookup fails it stays 0, so the saved
     * row for console 0 is loaded instead.
     */
    public VacPage(short machine)
    {
        try 
        {
            VacPage.ia = InetAddress.getLocalHost();
            console = ia.hashCode();
            System.out.println("Host " + ia.getHostAddress());
        } 
        catch(java.net.UnknownHostException e) 
        {
            System.out.println("SQL pa1653_page read exception:");
            e.printStackTrace();
        }
        this.machine = machine;
        expind = 1;
        datevind = 0;
        datunind = 0;
        cautionFlag = false;
        cleanVP();
        restoreVacPage();
    }

    /**
     * air arrays are zeroed from index 0, but cv_count, avgroup and typtrAV only from index 1,
     * leaving entry 0 unchanged; cmpdev_column and cmpdev_line are set to -1 rather than 0.
     */
    public void cleanVP()
    {
        for(int i = 0; i < air_column.length; i++)
        {
            air_column[i] = 0;
            air_line[i] = 0;
        }
        for(int i = 1; i < cv_count.length; i++)
            cv_count[i] = 0;
        for(int i = 1; i < avgroup.length; i++)
            avgroup[i] = 0;
        for(int i = 1; i < typtrAV.length; i++)
            typtrAV[i] = 0;
        for(int i = 0; i < 20; i++)
        {
            cmpdev[i] = 0;
            cmpdev_column[i] = -1;
            cmpdev_line[i] = -1;
        }
    }

    /**
     * Loads only the first matching row. LookupVac.hstitle, number_in_machine and the house list
     * must be ready before this runs, since a found house is selected there.
     */
    public void restoreVacPage()
    {
        try 
        {
            CachedResultSet set = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM ivanov.pa1653_page" +
                                  " WHERE console=" + console + " and machine=" + machine);
            if(set.next()) 
            {
                house = set.getString("house");
                view = set.getShort("page_view");
                sub_page = set.getShort("sub_page");
                conv_type = set.getShort("conv_type");
                data_type = set.getShort("data_type");
                interrupt_function = set.getShort("interrupt_function");

                // Turns the one-based data_type into a zero-based index: data_type 1 gives
                // datypind 0.
                datypind = data_type - 1;
                int i;
                for(i = 0; i < LookupVac.number_in_machine; i++)
                {
                    // If no house title matches, the selected house and curr_house_ix keep their
                    // previous values.
                    if(LookupVac.hstitle[i].name.compareTo(house) == 0)
                    {
                        LookupVac.house.setSelectedIndex(i);
                        LookupVac.curr_house_ix = i;
                        break;
                    }
                }
                System.out.println("New machine restore " + house + " "+ LookupVac.number_in_machine + " data_type " + data_type + " "+ i + " " + sub_page + " "+ view );
            }
            else
            {
                LookupVac.curr_house_ix = 0;
                int i = 0;
                // Defaults are indexed by machine, which must be 0 to 8: machine 1 gives house
                // "G9" and view PGF_T14.
                house = PageFormat.house0[machine];
                sub_page = 1;
                view = PageFormat.pgform[machine];
                conv_type = 1;
                data_type = 1;
                interrupt_function = 1;
                System.out.println("new machine: Default house " + house + " "+ LookupVac.number_in_machine);
             }
        } 
        catch(java.sql.SQLException e) 
        {
            // On a query error the fields keep whatever values they held before.
            System.out.println("SQL pa1653_page read exception:");
            e.printStackTrace();
        }
    }
}
