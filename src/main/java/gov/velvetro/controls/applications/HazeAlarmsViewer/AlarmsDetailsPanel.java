/*
 * Shows the low limit, high limit and units of one device as a single label. Building the panel
 * starts a SwingWorker that makes three HTTP reads, one each for the minimum, the maximum and the
 * units, and keeps the first reply line of each. Its done() method then adds the label on the
 * Swing thread. If any read fails or fewer than three values come back, the panel stays empty.
 */
package gov.velvetro.controls.applications.HazeAlarmsViewer;

import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

/**
 * Panel whose only content is the label that the worker adds once the lookup finishes.
 */
public class AlarmsDetailsPanel extends JPanel {
    
    /**
     * Device name appended to each query; the worker reads it from its background thread.
     */
    private String Device;

    
    public AlarmsDetailsPanel (String device) {
        
        Device = device;
        this.setLayout(new BorderLayout(10,10));

        // The instance is not kept, because its constructor alone launches the background lookup.
        new UpdateDetails();
    }
    
    
    /**
     * Its constructor runs the lookup, and the callback method only prints values.
     */
    private class UpdateDetails implements AnalogAlarmCallback {

        public UpdateDetails () {
            
            SwingWorker w;
            w = new SwingWorker < Vector<String>, Void > (){
                @Override
                public Vector<String> doInBackground() throws Exception {
                    Vector<String> output = new Vector<String>();
                    // compareTo("") is positive exactly for a non-empty string, so a null or empty
                    // name skips all reads and returns an empty vector, which done() then ignores.
                    if (Device != null && Device.compareTo("") > 0 && Device.length()>0) {
                        try {
                            URL url = new URL("https://controls.example/cgi-bin/acl.pl?acl=read+" + Device + ".min");
                            URLConnection connection = url.openConnection();
                            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                            output.add(in.readLine());

                            url = new URL("https://controls.example/cgi-bin/acl.pl?acl=read+" + Device + ".max");
                            connection = url.openConnection();
                            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                            output.add(in.readLine());

                            url = new URL("https://controls.example/cgi-bin/acl.pl?acl=read/units+" + Device);
                            connection = url.openConnection();
                            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            // For a reply ten characters long, substring(6, 10) keeps the last
                            // four. A null line or a reply under four characters throws out of
                            // doInBackground, and that surfaces in done() as ExecutionException.
                            String result = in.readLine();

                            // units are the last four characters of the reply
                            output.add(result.substring(result.length()-4,result.length()));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    // An IOException part way through leaves one or two entries here, so the size
                    // check in done() discards partial results.
                    return output;
                }
                
                @Override
                public void done() {      
                    Vector<String> output = null;
                    try {
                        // get() rethrows any failure from doInBackground as ExecutionException,
                        // and output then stays null.
                        output = new Vector<String> ( get() );
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    if (output == null || output.size() < 3) {
                        return;
                    }
                    // Joins minimum, maximum and units with single spaces into one centred label.
                    AlarmsDetailsPanel.this.add(new JLabel(output.get(0) + " " + output.get(1) + " " + output.get(2)),BorderLayout.CENTER);
                    AlarmsDetailsPanel.this.repaint();
                    // Needed because the label is added after the panel may already be shown;
                    // without it the new child is not laid out.
                    AlarmsDetailsPanel.this.validate();
                }
                
            };

            w.execute();

        }


        /**
         * Prints the alarm value's string form to standard output; a null value would throw here.
         */
        @Override
        public void analogAlarm(WhatDaq what, final int tag, int status, Date timeStamp, CollectionContext ctx, Object value) {
            
            System.out.println(value.toString());
        }
       
    }

}
