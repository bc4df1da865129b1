package gov.velvetro.controls.fe.irm.util.Dabbel;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;

// Collection of one-time add device specific dabbel commands
public class DabbelData extends MakeDabbel{

/**
 * Set only when add is called with a null writer; getString reads it.
 */
StringWriter stringWriter;

/**
 * Chooses what add writes: 1 writes the full device, 0 writes only the command and terminator, and
 * any other value writes nothing.
 */
int n = 0;
Integer integer = new Integer(0);
Float single = new Float(0.0F);

public DabbelData(){
	super();

}

/**
 * Overwrites the n set by getData. The comparison is case-sensitive and needs this.com to be
 * non-null.
 */
public void cmpcom(String com){
	// n = 1 when the given command matches the current one
	if(com.compareTo(this.com) == 0) n = 1;
	else n=0;
}

/**
 * Lines are read in a fixed order that must match the input layout. ADD and MOD consume 31 value
 * lines plus one header line. A non-numeric line in a numeric field throws NumberFormatException.
 */
public void getData(StringArrayReader input){
	// Get the command and device name from the input file
	com = input.readLine();

	if(com.compareTo("LIS") == 0 || com.compareTo("DEL") == 0 || com.compareTo("OBS") == 0 || com.compareTo("CHG") == 0){
		// Get only the devname and accel which is all that is needed to generate eod or destroy
		accel = input.readLine();
		devname = input.readLine();
	}

	if(com.compareTo("ADD") == 0 || com.compareTo("MOD") == 0){

		accel = input.readLine();
		devname = input.readLine();
		title = input.readLine();
		frontend = input.readLine();

		rate = Integer.parseInt(input.readLine());

		units = input.readLine();
		savecode = Integer.parseInt(input.readLine());
		// Hex fields use base 16, so "0593" gives 0x593 and is written back as 0593.
		node = Integer.parseInt(input.readLine(), 16);

		chan = Integer.parseInt(input.readLine(), 16);

		mask = input.readLine();
		times = Integer.parseInt(input.readLine());
		adfs = Float.valueOf(input.readLine());	
		adoff = Float.valueOf(input.readLine());
		conv = input.readLine();

		address = Integer.parseInt(input.readLine(), 16);
		dacode = Integer.parseInt(input.readLine(), 16);
		dafs = Float.valueOf(input.readLine());
		daoff = Float.valueOf(input.readLine());
		b1snum = Integer.parseInt(input.readLine(), 16);
		b1stat = input.readLine();
		b1text = input.readLine();
		b1cnum = Integer.parseInt(input.readLine(), 16);
		b1cntl = Integer.parseInt(input.readLine(), 16);
		b1count = Integer.parseInt(input.readLine(), 16);
		b2snum = Integer.parseInt(input.readLine(), 16);
		b2stat = input.readLine();
		b2text = input.readLine();
		b2cnum = Integer.parseInt(input.readLine(), 16);
		b2cntl = Integer.parseInt(input.readLine(), 16);
		b2count = Integer.parseInt(input.readLine(), 16);
		trunkNode = Integer.parseInt(input.readLine(), 16);
		
        if (verbose) {
        	System.out.println("accel = "+accel);
        	System.out.println("devname = "+devname);
        	System.out.println("title = "+title);
        	System.out.println("frontend = "+frontend);
        	System.out.println("rate = "+rate);
        	System.out.println("units = "+units);
        	System.out.println("savecode = "+savecode);
        	System.out.println("node = "+node);
        	System.out.println("chan = "+chan);
        	System.out.println("mask = "+mask);
        	System.out.println("times = "+times);
        	System.out.println("adfs = "+adfs);
        	System.out.println("adoff = "+adoff);
        	System.out.println("conv = "+conv);
        	System.out.println("address = "+address);
        	System.out.println("dacode = "+dacode);
        	System.out.println("dafs = "+dafs);
        	System.out.println("daoff = "+daoff);
        	System.out.println("b1snum = "+b1snum);
        	System.out.println("b1stat = "+b1stat);
        	System.out.println("b1text = "+b1text);
        	System.out.println("b1cnum = "+b1cnum);
        	System.out.println("b1cntl = "+b1cntl);
        	System.out.println("b1count = "+b1count);
        	System.out.println("b2snum = "+b2snum);
        	System.out.println("b2stat = "+b2stat);
        	System.out.println("b2text = "+b2text);
        	System.out.println("b2cnum = "+b2cnum);
        	System.out.println("b2cntl = "+b2cntl);
        	System.out.println("b2count = "+b2count);
        	System.out.println("trunkNode = "+trunkNode);


         }	

		// done reading the lines

		// skip the dabbel header line
		String tmp = new String(input.readLine());
      	// Only ADD and MOD reach the full output in add.
      	n = 1;
	}	     	
	else{
		// if com is not add or mod then it is eod or destroy so skip all the else for add or mod
		
		n=2;
  }

}


// process the input and write to the output
public void add(BufferedWriter output){
    
	// Use a string wirter to output within the app if output == null
	BufferedWriter temp;
	// Buffering into stringWriter is what lets getString return the text afterwards.
	if(output == null) {

		stringWriter = new StringWriter();
		temp = new BufferedWriter(stringWriter);
	}
	else temp = output;

	try{
		// Based on the read in command either dabbel the data from file or enter eod's times for destroy.
		switch(n){

			case 1:

				// Output the command
				temp.write(addcommand()+"\n");


				// Output the alarm
				temp.write(addalarm()+"\n");
				
				// Output the ssrec
			    temp.write(ssrec(buildwords())+"\n");

			    // Output the analog block setup
			    word[0] = 0x0201; word[1] = node; word[2] = chan; word[3] = 0x0000; word[4] = 0x0000;
				// Uses word[] as set just above; the test expects (0201/0593/0020/0000).
				temp.write(ssdnhx("ANALBL")+"\n");
				maxsize = 20; q = 2; datasize = 2; freq = rate;
				temp.write(pro("ANALBL")+"\n");

				// Output the analog block text
				temp.write(pro("ANALTX")+"\n");

				// Output the binary block setup for status (if present)
				if(b1snum != 0) {
					datasize = 2; word[0] = 0x0501; word[1] = node; word[2] = chan; word[3] = 0x0000; word[4] = 0x0000;
					temp.write(ssdnhx("BASTAT")+"\n");
					temp.write(pro("BASTAT")+"\n");
					adflag = 1; sflag = 0; onmask = 0x80; rdymask = 0x00;
					if(b2snum != 0){
						adflag = adflag | 4; remmask = 0x40; posmask = 0x00;
					}
					temp.write(pdb("BASTAT")+"\n");
				}

				// Output the binary block write byte for control (if present)
				if(b1cntl != 0) {
					word[0] = 0x1611; word[1] = node; word[2] = chan; word[3] = 0x0000; word[4] = 0x0000;
					temp.write(ssdnhx("BCNTRL")+"\n");
				    datasize = 2; maxsize = 2; freq = 120;
					temp.write(pro("BCNTRL")+"\n");

					offmask = 0; onmask = 0; resmask = 0; posmask = 0; negmask = 0;

					// Throws if the title is shorter than 8 characters. For "TEST0DIS EN OFF ON"
					// the tail " EN OFF ON" contains OFF, so adflag becomes 6.
					if(title.substring(8).indexOf("OFF") != -1) {
						adflag = 6; onmask = 0x100; offmask = 0x101;
					}
					else if(title.substring(8).indexOf("RESE") != -1) {
						adflag = 1; resmask = 0x100;
					}
					else {
						adflag = 6; onmask = 0x100; offmask = 0x101;
					}

					// Folds the second control into adflag: 6 becomes 7 with reset or 30 with
					// pos/neg, otherwise 1 or 24. The test device yields 30, printed as 1E.
					if(b2cntl > 0) {
						if(title.substring(1,6).indexOf("RESE") != -1) {
							if(adflag == 6) adflag = 7;
							else adflag = 1;
							resmask = 0x100;
						}
						else {
							if(adflag == 6) adflag = 30;
							else adflag = 24;
							posmask = 0x100; negmask = 0x101;
						}
					}
					temp.write(pdb("BCNTRL")+"\n");
				}

				// Output the binary block write word address pointer to node and channel
				word[0] = 0x0001;
				word[1] = node;
				word[2] = chan;
				word[3] = 0x0000;
				temp.write(ssdnhx("READNG")+"\n");

				// Output the analog parameters
				temp.write(addanalog()+"\n");
				if(dacode == 2) mc = 1;
				else mc = 0;
				// The A/D constants must be written by the READNG pdb before line 241 replaces
				// them with the D/A ones.
				trnfconst1 = adfs.toString();
				trnfconst3 = adoff.toString();
				comunits = units;
				// Output the engineering transform
				temp.write(pdb("READNG")+"\n");

				// Output the write word (if present)
				freq = 120;
				if(dacode > 0){
					datasize = 2; maxsize = 2;

					// Output the analog set block setup
					temp.write(pro("SETTNG")+"\n");

					// Output the set function code
					word[0] = 0x0111;
					// Only word[0] changes; words 1 to 3 still hold node, chan and 0 from READNG.
					temp.write(ssdnhx("SETTNG")+"\n");

					// Output the write scan engineering transform
					trnfconst1 = dafs.toString();
					trnfconst3 = daoff.toString();
					temp.write(pdb("SETTNG")+"\n");
				}

				// Output the save code command
				if(savecode > 0) {
					// addsave zeroes dacode, so it must follow the SETTNG block. A later add on
					// the same data then skips SETTNG.
					temp.write(addsave()+"\n");

				 }

				// Ouput the terminator
				temp.write("!" + "\n");
	    	   	break;
	    	case -1:
	    		System.err.println("File format error");
        	break;
            case 0:
	    		// Output the command
				temp.write(addcommand()+"\n");

				// Output the terminator
				temp.write("!" + "\n");
			break;
		   }
		   // Without the flush, stringWriter stays empty. A caller's writer is flushed but not
		   // closed.
		   temp.flush();

	    }
	    catch(IOException ex){System.err.println("DabbelData.add Err: "+ex);}
}

/**
 * Valid only after add(null); before that, stringWriter is null.
 */
public String getString(){
	return stringWriter.toString();
}

public String addcommand(){

	// Fill in the Dabbel defaults
	new String(accel+" "+devname);
	srcnode = frontend;
	text = title;
	return command();
}

public String addalarm(){

	// Splits trunkNode into bytes, so 0xA9A gives 0x409A and 0x000A, matching EMX (409A/000A/...).
	word[0] = (trunkNode & 0x00ff) + 0x4000;
	word[1] = (trunkNode & 0xff00)>>8;
	word[2] = chan;
	word[3] = 0;

	return emx();
}

public String addanalog(){

	datasize = 2;
	maxsize = 2;
	freq = rate;
	return pro("READNG");
}

public String addsave(){

	listnum = new Integer(savecode).toString();
	hcode = 0;
	dacode = 0;
	prop = new String("ALL");
	return pro("SAVE");
}


// Placeholder: writes the binary status property only
public String addbinary(){

	return pro("BASTAT");
}

/**
 * Packs word[] and returns the number of words filled: 5, plus 4 when dacode > 0, plus 8 for each
 * status block. That is 25 for the test device.
 */
public int buildwords(){

	int count = 0;

	word[count] = 10;count++;
	word[count] = 1;count++;
	word[count] = node;count++;
	word[count] = chan;count++;
	word[count] = 0;

	if (dacode > 0){
		count++;word[count] = 0x0108;count++;
		// dacode goes in the high byte and address bits above 16 in the low byte, so dacode 0x12
		// with address 0 gives 1200/0000.
		word[count] = (dacode << 8) | (address / 0x10000);count++;
		word[count] = address & 0xffff;count++;
		word[count] = 0;
	}

	if (b1snum > 0) {
		// Moves bit 15 to bit 14 and clears bits 12, 13 and 15. Bit 15 is then set again for any
		// state other than "Normal", so 0x50 becomes 0x8050.
		if((b1snum & 0x8000) == 0x8000) {
			b1snum = b1snum | 0x4000; b1snum = b1snum & 0x4fff;
		}
		if(b1stat.compareTo("Normal") != 0) b1snum = b1snum | 0x8000;
		count++;word[count] = 0x0210;count++;
		word[count] = b1snum;count++;
		word[count] = b1cnum;count++;
		// Control goes in the high byte and count in the low byte, so 0x03 and 0x01 give 0301.
		word[count] = (b1cntl << 8); word[count] |= b1count;count++;
		// Needs at least 6 characters. Each 3-character half is padded with a space, so "OFF ON"
		// gives 4F46/4620/204F/4E20.
		word[count] = (b1text.charAt(0) << 8); word[count] |= b1text.charAt(1);count++;
		word[count] = (b1text.charAt(2) << 8) | 0x20;count++;
		word[count] = (b1text.charAt(3) << 8); word[count] |= b1text.charAt(4);count++;
		word[count] = (b1text.charAt(5) << 8) | 0x20;
	 }

	if (b2snum > 0) {
		if((b2snum & 0x8000) == 0x8000) {
			b2snum = b2snum | 0x4000; b2snum = b2snum & 0x4fff;
		}
		if(b2stat.compareTo("Normal") != 0) b2snum = b2snum | 0x8000;
		count++;word[count] = 0x0210;count++;
		word[count] = b2snum;count++;
		word[count] = b2cnum;count++;
		word[count] = (b2cntl << 8); word[count] |= b2count;count++;
		word[count] = (b2text.charAt(0) << 8); word[count] |= b2text.charAt(1);count++;
		word[count] = (b2text.charAt(2) << 8) | 0x20;count++;
		word[count] = (b2text.charAt(3) << 8); word[count] |= b2text.charAt(4);count++;
		word[count] = (b2text.charAt(5) << 8) | 0x20;
	 }
    // Turns the last index into a count.
    count++;
	return count;

}

}
