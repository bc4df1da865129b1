/*
 * Drives a LinacTuneFrame's JobControl through JUnit tests that share the static frame and
 * jobControl, set up once in runOncePrior and disposed in runOnceAfter. testAutoTune builds
 * synthetic parabola and noisy quadratic traces, seeds the min/max reading arrays and the scales,
 * feeds the traces through reading() in a rising then falling sweep, and checks the recorded
 * extremes.
 */
package gov.velvetro.controls.fe.irm.LinacTune;

import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Random;

import junit.framework.JUnit4TestAdapter;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class JobControlTest {

    private static LinacTuneFrame frame = null;
    private static JobControl jobControl;
    
    int delay = 100;

    /**
     * The symbol dialog is shown and checked before jobControl is taken from the frame; a failure
     * here stops every test in the class.
     */
    @BeforeClass
    public static void runOncePrior() throws Exception {
            String[] args = new String[0];
            ApplicationManager.init(args);
            frame = new LinacTuneFrame();
            
            frame.showSymbolDialog();
            Assert.assertNotNull(frame.symbolDialog);
            jobControl = frame.jobControl;
    }

    /**
     * The other tests read the static jobControl, which is also assigned in runOncePrior so it is
     * set whatever order the tests run in.
     */
    @Test
    public void testJobControl(){

        Assert.assertNotNull(frame.jobControl);
        jobControl = frame.jobControl;

    } 

    @Test
    public void testNamesSize(){

        Assert.assertEquals("Correct size", frame.names.size(), jobControl.names.size());

    }

    @Test
    public void testItem(){
        
        Assert.assertTrue(jobControl.setItem() instanceof AcceleratorDevicesItem);

    }

    @Test
    public void testDeviceSetting(){
        
        jobControl.deviceSetting(LinacTuneFrame.user, frame.getTuneDevice(), 0);
        
    }
    @Test
    public void testAutoTune(){
        ClassBugs.setClassBugs(false);

        jobControl.autoTune = true;  
        jobControl.delay = delay;

        jobControl.getSetting(frame.bgroup.getSelection().getActionCommand());
        jobControl.setItem();
        jobControl.setPeeks(frame.peeks);
        jobControl.deviceMask = 1;
        for(int k = 0;k<jobControl.names.size();k++){
            // 1<<k+1 parses as 1<<(k+1) because + binds tighter than <<, so bits 1 to names.size()
            // are added beside bit 0.
            jobControl.deviceMask |= (1<<k+1);
        }

        int k = 100;
        double intensity[][] = new double[2][k];
        double loss[][] = new double[4][k];

        double x = (double)0;


        double yoff = Math.random()*(double)2;
        yoff = Math.random()*(double)100;

        new ParabolaGenerator((double)-1,(double)0,1,2);
        ParabolaGenerator parabola1 = ParabolaGenerator.getParabolaGenerator((double)150,3.7,25,1);

        double pts[] = new double[100];
        // m runs from -50 to 49, so pts holds those values at indices 0 to 99, the x axis for
        // every parabola below.
        for(int m =  -50; m<k/2;m++){

            pts[50+m] = m;
        }
        intensity[0] = parabola1.getParabola(pts);

        yoff = Math.random()*20;
        parabola1 = ParabolaGenerator.getParabolaGenerator((double)100, 1, 10, 2);
               
        intensity[1] = parabola1.getParabola(pts);

        parabola1 = ParabolaGenerator.getParabolaGenerator((double)50,1,5,2);

        loss[0] = parabola1.getParabola(pts);


        double g = 50;
        for(int h = -50;h<k/2;h++){

            // With x at 0 this is g + (1.5h + 1)^2, e.g. 50 + 5476 at h = -50, less up to 300 of
            // random noise, so the trace differs on each run.
            double y = g + java.lang.Math.pow(h-(x-h)/2+1,2);

            double d = y-300*Math.random();
            loss[1][h+50] = d;
        }
        double m = Math.random()*100;
        for(int h =  -50; h<k/2;h++){

            double y =  m + java.lang.Math.pow(h-(x-h)/2+1,2);
            double d = y-300*Math.random();
            loss[3][h+50] = d;
        }

        // Extremes cover all 100 points, not only those the sweep below visits; loss[2] is never
        // filled and stays zero.
        double max = intensity[0][0];
        double min0 = loss[0][0];
        double min1 = loss[1][0];
        double min3 = loss[3][0];


        for(int l = 0;l<k;l++){

            if (intensity[0][l]>max){max=intensity[0][l];}
            if (loss[0][l]<min0){min0=loss[0][l];}
            if (loss[1][l]<min1){min1=loss[1][l];}
            if (loss[3][l]<min3){min3=loss[3][l];}

        }

        double[] mx = new double[jobControl.names.size()+1];
        Random r = new Random();
        mx[0] = 0;
        for(int h=0;h<jobControl.names.size();h++){

            // Channels not flagged in peeks get crossed seeds, max set to the loss minimum and min
            // to the intensity maximum.
            if (!jobControl.peeks[h]){
                mx[h+1] = loss[0][r.nextInt(20)];
                jobControl.maxReadings[h][0] = min0;
                jobControl.minReadings[h][0] = max;
            }
            else{
                mx[h+1] = intensity[0][r.nextInt(40)];
                jobControl.maxReadings[h][0] = max;
                jobControl.minReadings[h][0] = min0;
            }
        }
        jobControl.setScales(mx);

        
        

        WhatDaq[] q = new WhatDaq[jobControl.names.size()+1];

        // Index 0 holds the tune device and index h+1 holds name h, the same offset used for mx
        // above.
        q[0] = FTPRequest.ftpNameToWhatDaq(jobControl.tuneDevice);
        for(int h=0;h<jobControl.names.size();h++){

          q[h+1] = FTPRequest.ftpNameToWhatDaq(jobControl.names.elementAt(h));
        }

        // j starts at 50, climbs while i <= 40 and then falls, so the 120 passes read indices 50
        // up to 91 and back down to 13, all inside the 100-point traces.
        int halfk = 40, j = 50, n = 0;

        jobControl.deviceSetting(LinacTuneFrame.user, jobControl.settingDevice.getName(), 0);
        for(int i = 0;i<halfk*3;i++){

            jobControl.reading(q[0],0,0,null,null,1.);

            for(int h=0;h<jobControl.names.size();h++){

                if (h==0||h==1||h==3){
                    jobControl.reading(q[h+1],0,0,null,null,loss[h][j]);
                }
                else{

                    // Name 4 is fed from the second intensity trace and the other non-loss names
                    // from the first.
                    if (h == 4){n=1;}
                    else{n=0;};

                    jobControl.reading(q[h+1],0,0,  null,null,intensity[n][j]);
                    if (h == 4){System.out.println(intensity[0][j]);}
                }
            }


            if(i<=halfk){j++;}
            else{j--;};

            if (i == halfk){jobControl.increase = false;}
            }

            jobControl.printValues();

            // A delta of 0 demands that the recorded extremes equal the computed ones exactly.
            Assert.assertEquals(min0,jobControl.minReadings[0][0],0);
            Assert.assertEquals(min1,jobControl.minReadings[1][0], 0);
            Assert.assertEquals(max,jobControl.maxReadings[2][0],0);
            Assert.assertEquals(min3,jobControl.minReadings[3][0],0);
    
       

    }

    @Test
    public void testMask(){


        int mask = 1;
        for(int i=0;i<jobControl.names.size();i++){
            // Builds the same bit pattern as testAutoTune: with four names the mask is 1 | 2 | 4 |
            // 8 | 16 = 31.
            mask|=(1<<i+1);
        }
        Assert.assertEquals("Device Mask", mask, jobControl.deviceMask);

    }

    @Test
    public void testSetEvent(){

        jobControl.setEvent("19");

        // 25 is the value of "19" read as hexadecimal.
        Assert.assertEquals("Set Event", 25L, jobControl.eventValue);

    }

    @AfterClass
    public static void runOnceAfter(){
            frame.dispose();
    }

    /**
     * Wraps the JUnit 4 class so JUnit 3 style runners that look for a static suite() method can
     * run it.
     */
    public static junit.framework.Test suite(){
            return new JUnit4TestAdapter( JobControlTest.class );
    }

}
