package gov.velvetro.controls.applications.aclviewer;

import gov.velvetro.controls.daq.acquire.DaqUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JTable;

/**
 * Reads the G:ACLLOG device in chunks on a worker thread and adds each chunk's complete lines to
 * the shared log table.
 */
class LogTask implements Runnable{

    DaqUser user;
    Read reader;
    JTable jt;
    double[] placeToGUI;
    Convert converter;
    boolean ok;
    String script;

    /**
     * lock guards cancel, which the button handlers and run reach from different threads.
     */
    protected final Boolean lock = Boolean.TRUE;
    protected boolean cancel = false;
    AclViewer AppGUI;

    public LogTask(DaqUser user, JTable jt, AclViewer AppGUI)
    {
        this.AppGUI = AppGUI;
        this.user = user;
        this.jt = jt;
    }

    public void setScript(String script)
    {
        this.script = script;
        AppGUI.logScript = this.script;
    }

    public String getScript()
    {
        return script;
    }

    public boolean getCancel()
    {
        boolean result;
        synchronized (lock)
        {
            result = cancel;
        }
        return result;
    }

    public void setCancel(boolean cancel)
    {
        synchronized (lock)
        {
            this.cancel = cancel;
        }
    }

    public void run()
    {
        try{
            //Initialize vars
            converter = new Convert();
            reader = new Read(user); //Does the physical reading for the log
            int offset = 0;
            boolean done = false;
            int count = 0;
            String broke = "";
            script = "";

            // Stops when a chunk comes back blank after trimming, or when cancel is set.
            while(!done && !getCancel())
            {

                // Each pass asks for 4096 values starting at offset; offset then moves on by 2.
                placeToGUI = reader.readme("G:ACLLOG", 12, offset, 4096, 0);
                String tPlace = converter.doubleToString(placeToGUI);

                // Every chunk is also collected into script, which setScript publishes when the
                // loop ends.
                script+=tPlace;
                done = "".equals(tPlace.trim());

                // broke carries the unfinished last line of the previous chunk, so a line cut
                // across two chunks is joined: "u:bob\t12" then "34\t..." gives
                // "u:bob\t1234\t...".
                String temp = broke + tPlace;


                if(!done)
                {
                    String[] toFill = temp.split("\\r?\\n");
                    String[] bb = toFill;
                    broke = "";

                    //Rationale here is to break the written string into individual lines that can be put into the log table
                    //At the same time, check to see if the last line is broken
                    if(temp.charAt(temp.length()-1)!='\n')
                    {
                        // The tail is held back for the next pass and left out of the rows written
                        // now.
                        broke = toFill[toFill.length-1];
                        bb = new String[toFill.length-1];

                        for(int i=0; i<bb.length; i++)
                        {
                            bb[i] = toFill[i];
                        }
                    }

                    // count is the next free table row, so each chunk's lines go below the earlier
                    // ones.
                    fillLog(bb, jt, count);
                    count+=bb.length;
                    offset+=2;
                }
                else if(broke.length() > 0)
                {
                    fillLog(new String[]{broke}, jt, count);
                }
            }

            // Reached only when the loop ends normally, including by cancel; any exception skips
            // it, so logScript keeps its old value.
            setScript(script);

        }
        catch(Exception e)
        {

        }
    }

    /**
     * Writes rows starting at table row var, in the same row format as fillLogFromLoad. Each row
     * has its own try, so a bad row leaves some of its cells written and the following rows still
     * go in.
     */
    public JTable fillLog(String[] s, JTable jt, int var)
    {
        String[] rows = s;
        JTable here = jt;
        int row = var;

        //Sets up the script into a 2D String array
        String[][] cols = new String[rows.length][];

        //Compounds the big column into the last column
        for(int i=0; i<rows.length; i++)
        {
            cols[i] = rows[i].split("\t");
            for(int j=5; j<cols[i].length; j++)
            {
                StringBuilder builder = new StringBuilder();
                builder.append(cols[i][4]);
                builder.append(cols[i][j]);
                cols[i][4] = builder.toString();
            }
        }
        //Filters the times and puts the appropriate data into the jTable
        for(int i=0; i<cols.length; i++)
        {
            row = var + i;
            try
            {
                for(int j=0; j<5; j++)
                {
                    //If the data present can be converted to a time/date, do so
                    //Otherwise, check to see if we need to put in a space
                    if(j>0 && j<4 && !cols[i][j].trim().equals("-1"))
                    {
                        long l = Long.valueOf(cols[i][j]);
                        Date date = new Date(l);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM,EEE d,yyyy h:mm a", java.util.Locale.ENGLISH);
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        cols[i][j] = dateFormat.format(date);
                    }

                    if(j==0)
                    {
                        String[] parts = cols[i][j].split(":");
                        if(parts.length>1)
                        {
                            cols[i][j] = parts[1];
                        }
                    }

                    if(cols[i][j].trim().equals("-1"))
                    {
                        cols[i][j] = " ";
                    }
                    jt.setValueAt(cols[i][j], row, j);

                }
            }
            catch(Exception e)
            { }
        }

        return jt;
    }

    /**
     * Same rules as fillLog, but rows start at table row 0, the last parsed line is skipped, and
     * one bad row stops the whole fill.
     */
    public void fillLogFromLoad(String script, JTable jt)
    {
        //Same function as fillLog, but based on string parse instead
        //For implementation with filling log from loaded file

        String[] rows = script.split("\\r?\\n");
        String[][] cols = new String[rows.length][];

        //Compounds the big column into the last column
        for(int i=0; i<rows.length; i++)
        {
            cols[i] = rows[i].split("\t");

            for(int f=5; f<cols[i].length; f++)
            {
                StringBuilder builder = new StringBuilder();
                builder.append(cols[i][4]);
                builder.append(cols[i][f]);
                cols[i][4] = builder.toString();
            }
        }
        //Filters the times and puts the appropriate data into the jTable
        for(int i=0; i<cols.length-1; i++)
        {
            for(int j=0; j<5; j++)
            {
                if(j>0 && j<4 && !cols[i][j].trim().equals("-1"))
                {
                    long l = Long.valueOf(cols[i][j]);
                    Date date = new Date(l);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM,EEE d,yyyy h:mm a", java.util.Locale.ENGLISH);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    cols[i][j] = dateFormat.format(date);
                }

                if(j==0)
                {
                    String[] parts = cols[i][j].split(":");
                    if(parts.length>1)
                    {
                        cols[i][j] = parts[1];
                    }
                }

                if(cols[i][j].trim().equals("-1"))
                {
                    cols[i][j] = " ";
                }

                jt.setValueAt(cols[i][j], i, j);
            }
        }

    }
}
