package gov.velvetro.controls.applications.display400mevlinebpm.bpmdata;

import gov.velvetro.controls.applications.display400mevlinebpm.MainPanel;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArrays;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.OldIntensityName;
import gov.velvetro.controls.applications.display400mevlinebpm.dbaccess.DBSimpleFile;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.Color;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * The TotalOrbit class contains all of the BPM device information
 * <br>
 * This is the basic orbit data read from the BPMs
 * @see BPMOrbit
 */

public class TotalOrbit implements Cloneable  {

  private BPMOrbit horzOrbit;
  //horizontal BPM orbit
  private BPMOrbit vertOrbit;
  //vertical BPM orbit
  private BPMOrbit intensity;
  //BPM intensities
  private BLMOrbit losses;
  //! Beam Loss Monitor readings
  private BoosterEffData boosterEffData;
  //! booster last cycle efficiencies
  private String timestamp = "00/00/00 00:00:00";
  //date and time of last reading (string)
  private String title = "";
  //title of orbit
  private Date date = new Date();
  //date and time of reading
  private boolean zeroFlag = true;
  //true if this is a zero orbit.

  //DB information
  int file = 0;
  boolean protectedb = false;

  //name of the data base data
  private static final String DBInfoLabel = "BPM Orbit";
  //table name
  private static final String DBTables[] = {
		  "appdb.marsh.java400mevbpmorbitheaderv3", 
		  "appdb.marsh.java400mevbpmorbitnamesv3",
		  "appdb.marsh.java400mevbpmorbitvaluesv3"
  };
  /**
   * Gives the three tables in order: header, names and values. The writeDB row array is sized from
   * this list, and readDB expects result sets in this same order.
   */
  private static final String P_DBTables[] = {
		"marshw.java400mevbpmorbitheaderv3", "marshw.java400mevbpmorbitnamesv3",
                "marshw.java400mevbpmorbitvaluesv3"
  };
    private DBSimpleFile dbFile;
    /**
     * Number of name/value column pairs in each stored row. readDB reads columns 2 to 88 (column 1
     * holds the file number), and writeDB pads with empty names up to this count.
     */
    private int numColData = 87;

    /**
     * constructor creates a zero'd orbit.
     * <br>
     * Dbfile is initialized to the appropriate database tables
     */
    public TotalOrbit() {
        // Builds a zero orbit from the default element lists. Every part is non-null here, so
        // later methods that dereference the parts are safe on this object.
        horzOrbit = new BPMOrbit(LineElementArrays.horzBPMArray);
        vertOrbit = new BPMOrbit(LineElementArrays.vertBPMArray);
        intensity = new BPMOrbit(LineElementArrays.intensityBPMArray);
        losses = new BLMOrbit(LineElementArrays.getBLMArray());
        boosterEffData = new BoosterEffData(LineElementArrays.boosterEffArray);
        dbFile = new DBSimpleFile(DBInfoLabel,P_DBTables,MainPanel.mainPanelStatic);
        title = "zero";
        zeroFlag = true;
    }


    /**
     * constructor builds the orbit from already constructed parts.
     * @param horzOrbit horizontal BPM orbit
     * @param vertOrbit vertical BPM orbit
     * @param intensity intensity orbit
     * @param losses beam loss readings
     * @param boosterEffData booster cycle last efficiencies
     */
    public TotalOrbit(BPMOrbit horzOrbit, BPMOrbit vertOrbit, BPMOrbit intensity, BLMOrbit losses,BoosterEffData boosterEffData ) {
        this.horzOrbit = horzOrbit;
        this.vertOrbit = vertOrbit;
        this.intensity = intensity;
        this.losses = losses;
        this.boosterEffData = boosterEffData;
        dbFile = new DBSimpleFile(DBInfoLabel,P_DBTables,MainPanel.mainPanelStatic);
        zeroFlag = false;
    }



    /**
     * True only when all five parts are present.
     */
    public boolean isComplete() {
        if (horzOrbit == null) return false;
        if (vertOrbit == null) return false;
        if (intensity == null) return false;
        if (losses == null) return false;
        if (boosterEffData == null) return false;
        return true;
    }



    public BPMOrbit getHorzBPMOrbit() {
        return horzOrbit;
    }
    public BPMOrbit getVertBPMOrbit() {
        return vertOrbit;
    }
    public BPMOrbit getIntensity() {
        return intensity;
    }
    public BLMOrbit getLoss() {
        return losses;
    }

    public BoosterEffData getBoosterEffData() {
        return boosterEffData;
    }


    /**
     * routine sets the timestamp of the orbit, but does not set the timestamps
     * of the various devices that make up the orbit.
     * @param time date/time of last update to line readbacks
     * @see BPMOrbit#setTimestamp
     */
    public void setTimestamp(String time) {
        timestamp = time;
    }
    public String getTimestamp() {
        return timestamp;
    }
   
    /**
     * routine that sets timestamps for all of the internal devices that go to make
     * up the orbit.
     * @param time date/time of last update to line readbacks
     * @see BPMOrbit#setTimestamp
     */

    public void setAllTimestamps(String time) {
        // Only the orbit and its BPM parts get the new time; losses and boosterEffData are left
        // alone. Requires horzOrbit, vertOrbit and intensity to be non-null.
        setTimestamp(time);
        horzOrbit.setTimestamp(time);
        vertOrbit.setTimestamp(time);
        intensity.setTimestamp(time);
    }


 // routines to set and retrieve object user title and date


    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitle() {return title;}

 /**
  * sets the date of last update to orbit
  * @param date date/time of last update to line readbacks
  */
    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Looks up a name in the parts in a fixed order: horizontal, vertical, intensity, losses, then
     * efficiencies. The first match wins. An unknown name returns 0.0, the same as a zero reading.
     */
    public float getPosition (String name) {
        Float rc;
        rc = horzOrbit.getPosition(name);
        if (rc != null) return rc.floatValue();
        rc = vertOrbit.getPosition(name);
        if (rc != null) return rc.floatValue();
        rc = intensity.getPosition(name);
        if (rc != null) return rc.floatValue();
        rc = losses.getLoss(name);
        if (rc != null) return rc.floatValue();
        rc = boosterEffData.getEfficiency(name);
        if (rc != null) return rc.floatValue();
        return 0.0f;
    }

    public boolean isZero() {
        return zeroFlag;
    }

    /**
     * routine clones orbit (complete deep clone)
     * @return object type will be TotalOrbit
     */
    public Object clone() {
        // Each part must be non-null. The date and dbFile references are shared with the copy,
        // because super.clone is shallow. Returns null if cloning fails.
        try {
            //copy trivial parents data...
            TotalOrbit tCloneObj = (TotalOrbit)super.clone();
            //do deep copy on object instances..
            tCloneObj.horzOrbit = (BPMOrbit) horzOrbit.clone();
            tCloneObj.vertOrbit = (BPMOrbit) vertOrbit.clone();
            tCloneObj.intensity = (BPMOrbit) intensity.clone();
            tCloneObj.losses = (BLMOrbit) losses.clone();
            tCloneObj.boosterEffData = (BoosterEffData)boosterEffData.clone();

            return tCloneObj;
        } catch (CloneNotSupportedException e) {
            System.out.println("BPMOrbit clone problem");
            return null;
        }
    }


    //TotalOrbit manipulation methods

    /**
     * routine subtracts the values of a reference orbit from this orbit
     * @param orbit a reference orbit
     */
    public void subtractOrbit(TotalOrbit orbit) {
        // A null reference leaves this orbit and its title unchanged.
        if (orbit == null) return;

        // Only parts present here are subtracted; each reference part is passed on as it is.
        if (horzOrbit!=null) horzOrbit.subtractOrbit(orbit.getHorzBPMOrbit());
        if (vertOrbit!=null) vertOrbit.subtractOrbit(orbit.getVertBPMOrbit());
        if (intensity!=null) intensity.subtractOrbit(orbit.getIntensity());
        if (losses!=null) losses.subtractOrbit(orbit.getLoss());
        if (boosterEffData!=null) boosterEffData.subtractEfficiencies(orbit.getBoosterEffData());
        // For example, "zero" minus an orbit titled "ref" becomes "zero Minus ref".
        title = new String (title + " Minus " + orbit.getTitle());
    }


    public int getDBFileNumber() {
        return file;
    }

    public Date getDBDate() {
        return date;
    }

    public String getDBTitle() {
        return title;
    }

    public boolean getDBProtected() {
        return protectedb;
    }

    /**
     * read information from an orbit data base file into this orbit
     * @param pfilenum number of the file in the data base
     * @return false if the file could not be read
     */
    public boolean readDB(int pfilenum) {

        int kk;
        String ss;  Double dd;
        Hashtable hashtable = new Hashtable();
        //old converts file names to current names to display new files.
        //for now assume old files names are up to date
        OldIntensityName oldIntensityName = new OldIntensityName();

        boolean loadedBLM;

        //read and load information from file if it exists
        CachedResultSet sets[] = dbFile.readDB(pfilenum);
        if (sets == null) {
            return false;
        }
        // three data types returned: header, names, and values
        CachedResultSet res0hd = sets[0];  //header information
        CachedResultSet resNames = sets[1];
        CachedResultSet resValues = sets[2];


        // processing form file  header information
        file = res0hd.getInt(1);
        date = res0hd.getTimestamp(2);
        title = res0hd.getString(3);
        int he7 = res0hd.getInt(4);
        // Any nonzero stored flag counts as protected.
        if (he7 ==0) protectedb = false;
        else protectedb = true;
        setAllTimestamps(res0hd.getString(5));

        //put in this feature to be sure new timing changes are noted on old files.
        GregorianCalendar gcl = new GregorianCalendar(2006,GregorianCalendar.MAY,1,0,0,0);
        // Files dated before 1 May 2006 still load, but the user is warned that plots may be
        // wrong.
        Date floorDate = gcl.getTime();
        if (date.before(floorDate)) ApplicationMessageWindow.getApplicationMessageWindow().warning("Pre May 2006 line file--plots may be wrong",Color.red);


        loadedBLM = false;

        // Names and values are matched by column position. Column kk+2 of the names row pairs with
        // column kk+2 of the values row.
        for (kk=0;kk<numColData;kk++) {

            ss = resNames.getString(kk+2);
            dd = resValues.getDouble(kk+2);

            // Empty names are the padding written by writeDB, so they are skipped.
            if (ss.equals("")) continue;
            hashtable.put(ss,new Double(dd.doubleValue()));


            //get BLM's  [re-load the table for older data base results]
            if (!loadedBLM) {
                ss = LineElementArrays.getblmDAQType(ss);
                if (ss == null) continue;
                losses = new BLMOrbit(LineElementArrays.getBLMArray(ss));
                loadedBLM = true;
            }

            }

        // now load the various parts from the hashtable;
        // entries missing from the file are set to zero
        Double d;

        //HORIZONTALS
        for (kk=0;kk<horzOrbit.numBPM();kk++) {
            ss = horzOrbit.getName(kk);
            d = (Double) hashtable.get(ss);
            if (d == null) {
                d = new Double(0);
            }
            horzOrbit.setPosition(kk, d.floatValue());
        }


        //VERTICALS
        for (kk=0;kk<vertOrbit.numBPM();kk++) {
            ss = vertOrbit.getName(kk);
            d = (Double) hashtable.get(ss);
            if (d == null) {
                d = new Double(0);
            }
            vertOrbit.setPosition(kk, d.floatValue());
        }


        //INTENSITIES
        for (kk=0;kk<intensity.numBPM();kk++) {
            ss = intensity.getName(kk);
            d = (Double) hashtable.get(ss);
            // Before falling back to 0, the lookup is retried under the name the intensity had in
            // older files.
            if (d == null) {
                ss = oldIntensityName.get(ss);
                if (ss == null) {
                    d = new Double(0);
                } else {
                    d = (Double) hashtable.get(ss);
                    if (d == null) d = new Double(0);
                }
            }
            intensity.setPosition(kk, d.floatValue());
        }


        //LOSSES at BLM's
        for (kk=0;kk<losses.numBLM();kk++) {
            ss = losses.getName(kk);
            d = (Double) hashtable.get(ss);
            if (d == null) {
                d = new Double(0.0);
            }
            losses.setLoss(kk, d.floatValue());
        }


        //booster efficiency data
        for(kk=0; kk< boosterEffData.numEfficiency();kk++){
            ss = boosterEffData.getName(kk);
            d= (Double) hashtable.get(ss);
            if(d == null){
                d= new Double(0.0);
            }
            boosterEffData.setEfficiency(kk, d.floatValue());
        }


        // After a successful read this is no longer a zero orbit, even if every value came back as
        // 0.
        zeroFlag = false;
        return true;
    }


    /**
     * @param pfiledb number of the file in the data base
     * @return true if the file is protected
     */

    public boolean isDBProtected(int pfiledb) {
        return dbFile.isDBProtected(pfiledb);
    }

    public String getDBTitle(int pfiledb) {
        return dbFile.getDBTitle(pfiledb);
    }


    /**
     * @param pfiledb user file number
     * @param override passed on to the database file delete
     */
    public boolean deleteDB(int pfiledb,boolean override) {
        return dbFile.deleteDB(pfiledb,override);
    }


    /**
     * change the protection setting of a database file number.
     * @param pfiledb user file number
     * @param he7 new protection setting
     */


    public boolean changeDBProtection(int pfiledb,boolean he7) {
        return dbFile.changeDBProtection(pfiledb,he7);
    }





    /**
     * this is a routine to generate and then write the information that is needed
     * to identify sets of constants and the actual sets themselves.
     * @param pfilenum database file number to write to
     */

    public boolean writeDB(int pfilenum) {


        int kk,numData;

        String ff0,titleDB,ss;
        String sep = " , ";
        float ff;

        numData = numColData;


        //in case call us without a new number then
        //we do not know which number to use..

        if (pfilenum<=0) return false;


        //three row strings are created: the header, the names and the values

        StringBuffer sbuffer0 = new StringBuffer();
        StringBuffer sbuffer1 = new StringBuffer();
        StringBuffer sbuffer2= new StringBuffer();

        // fill up the buffers for creating the data base entry...
        // start with the nameed parts.

        sbuffer1.append(pfilenum + " , ");
        sbuffer2.append(pfilenum + " , ");


        //ask the user for the title.
        titleDB = dbFile.askTitle(title);
        if (titleDB == null) return false;

        //actually fill data buffers.


        //put initial values into buffers
        //HORIZONTAL
        for (kk=0;kk < horzOrbit.numBPM();kk++) {
            ff0 = horzOrbit.getName(kk);
            ff = horzOrbit.getPosition(kk);
            // NaN positions are stored as 1.0e6, and readDB loads them back as 1.0e6, not as NaN.
            if (Float.isNaN(ff)) ff = 1.0e6f;
            ss=DbServer.PQLQuote(ff0);
            sbuffer1.append(ss);
            sbuffer1.append(sep);
            ss = Float.toString(ff);
            sbuffer2.append(ss);
            sbuffer2.append(sep);
            // numData counts the columns still left to fill out of numColData.
            numData--;
        }

        //VERTICAL
        for (kk=0;kk<vertOrbit.numBPM();kk++) {
            ff0 = vertOrbit.getName(kk);
            ff = vertOrbit.getPosition(kk);
            if (Float.isNaN(ff)) ff = 1.0e6f;
            ss=DbServer.PQLQuote(ff0);
            sbuffer1.append(ss);
            sbuffer1.append(sep);
            ss = Float.toString(ff);
            sbuffer2.append(ss);
            sbuffer2.append(sep);
            numData--;
        }

        //INTENSITY
        for (kk=0; kk<intensity.numBPM();kk++) {
            ff0 = intensity.getName(kk);
            ff = intensity.getPosition(kk);
            if (Float.isNaN(ff)) ff = 1.0e6f;
            ss=DbServer.PQLQuote(ff0);
            sbuffer1.append(ss);
            sbuffer1.append(sep);
            ss = Float.toString(ff);
            sbuffer2.append(ss);
            sbuffer2.append(sep);
            numData--;
        }

        //LOSSES
        for (kk=0;kk<losses.numBLM();kk++) {
            ff0 = losses.getName(kk);
            ff = losses.getLoss(kk);
            numData--;
            // The separator drops to a single space on the last column, so the row has no trailing
            // comma.
            if (numData<=0) sep = " ";
            sbuffer1.append(DbServer.PQLQuote(ff0));
            sbuffer1.append(sep);
            ss = Float.toString(ff);
            sbuffer2.append(ss);
            sbuffer2.append(sep);
        }

        //BoosterEfficiencyData
        for(kk=0;kk<boosterEffData.numEfficiency();kk++){
            ff0 = boosterEffData.getName(kk);
            ff = boosterEffData.getEfficiency(kk);
            numData--;
            if(numData<=0) sep=" ";
            sbuffer1.append(DbServer.PQLQuote(ff0));
            sbuffer1.append(sep);
            ss = Float.toString(ff);
            sbuffer2.append(ss);
            sbuffer2.append(sep);
        }



        // set empty table names....

        for (kk=numData;kk>0;kk--) {

            if (kk==1) sep = " ";  //trick to make sure the end gets right.
            ff0 = "";
            ff = 0;

            sbuffer1.append(DbServer.PQLQuote(ff0));
            sbuffer1.append(sep);
            ss = Float.toString(ff);
            sbuffer2.append(ss);
            sbuffer2.append(sep);
        }


        // Create the header row.


        //new files are always written unprotected
        Date dateDB = new Date();
        int he70 = 0;

        // watch the sep graphing:
        sbuffer0.append(pfilenum + " , ");
        sbuffer0.append(DbServer.PQLQuote(dbFile.formatDate(dateDB)));
        sbuffer0.append(" , ");
        sbuffer0.append(DbServer.PQLQuote(titleDB));
        sbuffer0.append(" , ");
        sbuffer0.append(Integer.toString(he70));
        sbuffer0.append(" , ");
        sbuffer0.append(DbServer.PQLQuote(timestamp));



        // and create the full independent row insert strings, one per table.

        String dat[] = new String[P_DBTables.length];
        dat[0] = sbuffer0.toString();
        dat[1] = sbuffer1.toString();
        dat[2] = sbuffer2.toString();

        // The in-memory date, protection and title change only after a successful write.
        boolean rc = dbFile.writeDB( pfilenum,dat);
        if (rc) {
            file = pfilenum;
            date = dateDB;
            protectedb = (he70 == 0) ? false : true;
            title = titleDB;
        }
        return rc;
    }



     /**
     * this is a routine to graphically "select a file" to read based on the current
     * set of selected characteristics
     * @param hs integer tells which method was used to select
     * @param hotlist database specific user info
     * @return type of action taken.
     */
    public int selectFile(int hs,boolean hotlist) {
        return dbFile.selectFile(hs,hotlist);
    }


}
