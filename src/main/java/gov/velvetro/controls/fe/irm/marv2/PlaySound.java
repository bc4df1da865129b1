/*
 * Plays a named sound file resolved against a fixed base directory, stopping any clip already
 * playing first. The names motor.wav and sonar.wav loop, and any other file plays once. setFile
 * must come before playFile, and all errors are printed and swallowed.
 */
package gov.velvetro.controls.fe.irm.marv2;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;

public class PlaySound{

    String fileName;
    AudioClip ac;

    public  void setFile (String name) {
        fileName = name;
    }

    public void playFile() {
        try {
            URL codeBase = new URL ("file:/z:/gov/fnal/controls/fe/irm/marv/");
            URL completeURL = new URL (codeBase, fileName);
            System.out.println(completeURL.toString());
              // Stops the previous clip so that only one sound plays at a time.
              if(ac != null){
                 ac.stop();
                 ac = null;
              }
             // compareTo returning 0 means an exact name match.
             if(fileName.compareTo("motor.wav") == 0){
                if(ac == null){
                    ac = Applet.newAudioClip(completeURL);
                    ac.loop();
                 }
                 return;
             }     
             if(fileName.compareTo("sonar.wav") == 0){
                  ac = Applet.newAudioClip(completeURL);
                  ac.loop();
                 return;
             }         
             ac = Applet.newAudioClip(completeURL);
             ac.play();
        } catch(Exception e) {
            e.printStackTrace();
        }

    }
}
