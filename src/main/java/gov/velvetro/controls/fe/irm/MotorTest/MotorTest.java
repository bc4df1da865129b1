package gov.velvetro.controls.fe.irm.MotorTest;

import gov.velvetro.controls.fe.irm.Classic.Device.Device;
import gov.velvetro.controls.fe.irm.Classic.Device.Ident;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes one tab-separated line per run whose readings succeed to the motor data file: the time,
 * then a float reading taken before and after a chanSet on device 1427.
 */
public class MotorTest {
	
	File file;
	BufferedWriter out;
	int listNum;
	float firstReading;
	float secondReading;
	
	
	public MotorTest(){
		init();
	}
	
	void init(){
		Device d  = new Device(1427);
		Ident ident;
		boolean readOk = false;
		
		try{
		ident = d.getIdent("PLCCH0");

		ident = d.getIdent(0);
			d.getReadingFloat(15,0);
			d.receive();
			firstReading = d.readingFloats[0];
			d.chanSet(ident,22,257);
			d.receive();
			d.receive();
			secondReading = d.readingFloats[0];
			readOk = true;

		}catch(Exception e){
			e.printStackTrace();
		}
		
		boolean append = false;
		try{
			File file = new File("Z:/MotorData/data.tab");
			// An existing file is appended to; otherwise a new file is created.
			if(file.exists())
				append = true;
			out = new BufferedWriter(new FileWriter(file.toString(),append));
		}catch(Exception ex){}
		
		// The tab inside the pattern puts the date and the time in separate columns.
		String date = new SimpleDateFormat("MM/dd/yy \t hh:mm:ss").format(new Date());
		String wstring = new String(date+"\t"+firstReading+"\t"+secondReading);
		try{
		if(readOk)
			out.write(wstring+"\n");
		d.cancel(listNum);
		out.close();
		}catch(Exception e){}

	}

}
