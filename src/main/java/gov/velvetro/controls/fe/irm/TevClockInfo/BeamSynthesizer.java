/*
 * Opens the default MIDI synthesizer and loads the instruments from a soundbank bundled on the
 * classpath. It records their names twice: by index in instrumentsHT and in load order in
 * instrumentVector, so a chosen name can be mapped back to a program number. setupSynthesizer()
 * must run first, because every other method that uses channels depends on the array it fills.
 * Channel 0 carries every beam tone: setupSynthesizer(int) changes its program, and playTone holds
 * a note for sleepTime milliseconds at the current volume, with the pitch scaled by tone.
 */
package gov.velvetro.controls.fe.irm.TevClockInfo;

import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;

/**
 *  Creates a MIDI synthesizer.  Obtains a list of available
 *  instruments and sets the current synthesizer and volume.
 */
public class BeamSynthesizer {

	Hashtable<String, Integer> instrumentsHT = new Hashtable<String, Integer>();
	Vector<String> instrumentVector = new Vector<String>();
	Synthesizer synth;
	Instrument[] instruments;
	private  MidiChannel[] channels;
	int volume = 75;
	double tone = 2.4;
	/**
	 * Milliseconds each note is held; playTone blocks the calling thread for this long.
	 */
	final int sleepTime=50;
	
	public void setupSynthesizer() {

		Soundbank sb = null;
        try {
            // A synthesizer kept from an earlier call is reused rather than fetched again.
            if (synth == null) {
                synth = MidiSystem.getSynthesizer();
                if (synth == null) {
                    System.out.println("getSynthesizer() failed!");
                    return;
                }
            }
            
            // If opening fails, the method returns early and channels stays unset.
            synth.open();

        } catch (Exception ex) {  ex.printStackTrace(); return; }
  
        
        try {
            InputStream is = this.getClass().getClassLoader().getResourceAsStream("gov/velvetro/controls/fe/irm/TevClockInfo/soundbank.gm");
            sb = MidiSystem.getSoundbank(is);
            is.close();
        }catch (Exception e) { e.printStackTrace();}
		
        
        // If the soundbank failed to load, both name lists stay empty, but channels are still
        // fetched below.
        if(sb!=null) {
			synth.loadAllInstruments(sb);
			instruments = synth.getLoadedInstruments();
	        synth.loadInstrument(instruments[0]);     
	        
	        for (int i = 0; i < instruments.length; i++) {
	        	// If two instruments share a name, the later index overwrites the earlier one.
	        	instrumentsHT.put( instruments[i].getName(), i);
	        	instrumentVector.addElement( instruments[i].getName() );
	        }
        }

        channels = synth.getChannels();
		// Sounds note 15 briefly on the second-to-last channel, held for one sleepTime.
		channels[channels.length-2].noteOn(15, volume);
		try { Thread.sleep(sleepTime); } catch (Exception e) {} 
		channels[channels.length-2].noteOff(15, volume);
	}

	public void setupSynthesizer(int num) {
		
		channels[0].programChange(num);
	}

	public int getSynthesizer() {
		
		return channels[0].getProgram();
	}
	
	public int getVolume() {
		return volume;
	}
	
	public void setVolume(int vol) {
		volume = vol;
	}
	
	public double getTone() {
		return tone;
	}
	
	public void setTone(double ton) {
		tone = ton;
	}
	
	/*
	 *	Plays a tone in the synthesizer
	 */
	public void playTone(int value) {
		int note = 0;
		
		// Example with tone 2.4: value 9 gives (9+7)*2.4 = 38.4, so note 38, while value 5 gives
		// 12.
		if (value == 9 || value == 10)
			note = (int)((value+7)*tone);
		else
			note = (int)(value*tone);

        channels[0].noteOn(note, volume);
        if(ClassBugs.isClassBugs())
        	System.out.println("note = "+note+" vol = "+volume);
		try { Thread.sleep(sleepTime); } catch (Exception e) {} 
		channels[0].noteOff(note, volume);
	}
	
}
