/*
 * Plays one sound file from this package's resources through a javax.sound Clip, either once or
 * looped, and then closes it. play does all the work on the calling thread and returns only after
 * drain has waited out the queued audio; run is not overridden.
 */
package gov.velvetro.controls.fe.irm.marv;

import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class PlaySound extends Thread {

	String fileName;
	Clip clip;
	boolean loop = false;

    public void play(String s, boolean b)
    {
    	fileName = s;
    	loop = b;
		if (ClassBugs.isClassBugs())
			System.out.println(fileName);
		try  {
		    InputStream is = getClass().getClassLoader().getResourceAsStream ("gov/velvetro/controls/fe/irm/marv/" + fileName); 
		    AudioInputStream audioInputStream = null;
		    audioInputStream = AudioSystem.getAudioInputStream(is);
		    clip = AudioSystem.getClip();
		    clip.open(audioInputStream);
		    if (loop)
		    	clip.loop(20);
		    else
		    	clip.start();
		    Thread.sleep(1);
		    clip.drain();
		    clip.close();
    	}catch (Exception e1) { 
    	e1.printStackTrace();
    	}	    
    }
    public void stopPlay()
    {
    	clip.drain();
    	clip.close();
    }
}
