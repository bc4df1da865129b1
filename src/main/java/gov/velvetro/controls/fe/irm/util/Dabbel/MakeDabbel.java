/*
 * Formats device settings held in public fields as command lines: command gives the header, emx,
 * ssdnhx and ssrec print word entries as hex, and pro and pdb choose a line layout by source name.
 * Every method but command uppercases its whole result. Only pro and pdb change fields: SAVE for
 * list 4 sets hcode and dacode, and BASTAT zeroes the alternatives.
 */
package gov.velvetro.controls.fe.irm.util.Dabbel;

//---------------------------------------------------------
// MakeDabbel builds the text lines of a DABBEL command
// buffer from the device fields.
//---------------------------------------------------------
 class MakeDabbel {
  /**
   * Only prmunits and trnfconst2 have defaults; a null string concatenates as null.
   */
  public String com,accel,devname,title,frontend,units,
  nodename,srcnode,mask,conv,abort,
  prmunits="VOLT",comunits,text,listnum,prop,b1text,
  b1stat,b2text,b2stat,trnfconst1,trnfconst2="10.000",
  trnfconst3; 
  public int  trunkNode,node,chan,times,address,savecode,
  rate,b1snum,b2snum,b1cnum,b1cntl,b2cntl,b1count,
  b2cnum,b2count,datasize,maxsize,freq,value1,value2,k,q,
  de,le,ev,ai,ab,bp,tries,event1,event2,dacode,posalt,
  adflag,sflag,onmask,rdymask,remmask,posmask,idl,
  resmask,offmask,onalt,rdyalt,remalt,hcode,negmask,mc;
  /**
   * emx and ssdnhx read entries 0 to 3, and ssrec reads the first size entries.
   */
  public int word[] = new int[64];
  public Float adfs,adoff,dafs,daoff;
  public boolean verbose=false;

 MakeDabbel(){
  }
  
  /**
   * Pads lowercase hex to four digits: 10 gives 000a, 300 gives 012c and 4096 gives 1000; larger
   * values get more digits.
   */
  private String addZeros(int intin){
   StringBuffer zero = new StringBuffer(0);
   if(intin <= 15){zero.append("000");}
   else if(intin > 15 && intin <= 255){zero.append("00");}
   else if(intin > 255 && intin <= 4095){zero.append("0");}
   zero.append(Integer.toHexString(intin));
   return zero.toString();
  }

  public String command(){
   String buff = new String();
   // Only ADD and MOD carry the quoted title and frontend; accel and devname are joined with no
   // space.
   if(com.compareTo("ADD") == 0 || com.compareTo("MOD") == 0){
    buff = com+" "+accel+devname+" (\""+title+"\", "+frontend+")";
   }
   else {
    buff = com+" "+accel+devname;
   }
   return buff;
  }
  
  public String emx(){
   // With word {1, 255, 4096, 0} this gives EMX (0001/00FF/1000/0000).
   return (new String("EMX ("+addZeros(word[0])+"/"+addZeros(word[1])+"/"+
   addZeros(word[2])+"/"+addZeros(word[3])+")")).toUpperCase();
  }
  
  public String ssdnhx(String host){
   return (new String("SSDNHX "+host+" ("+addZeros(word[0])+"/"+addZeros(word[1])+
    "/"+addZeros(word[2])+"/"+addZeros(word[3])+")")).toUpperCase(); 
  }

  public String ssrec(int size){
   // The first field is size+2 as padded hex, then the fixed 444C field, then size data words.
   StringBuffer buff = new StringBuffer("SSREC ("+addZeros(size+2)+"/444C");
   for(int i=0;i<size;i++){
    buff.append("/"+addZeros(word[i]));
   }
   buff.append(")");
   String temp = new String(buff.toString());
   buff=null;
   int nof = temp.length();
   // long records are wrapped onto continuation lines
   if(nof > 67){
    String qline = new String(temp.substring(0,67));
    if(nof > 125){
     String tline = new String(temp.substring(67,122));
     String rline = new String(temp.substring(122,temp.length()));
     temp = new String(qline+"\n     "+tline+"\n     "+rline);
    }
    else{
     String rline = new String(temp.substring(67,temp.length()));
     temp = new String(qline+"\n     "+rline);
    }
   }
   return temp.toUpperCase();
  }

  public String pro(String sourceName){
   String result=null;
   // An unmatched sourceName leaves result null, so the final toUpperCase throws
   // NullPointerException.
   if(sourceName.compareTo("READNG") == 0 ||
      sourceName.compareTo("BASTAT") == 0 ||
      sourceName.compareTo("ESTATS") == 0 ||
      sourceName.compareTo("SETTNG") == 0 ||
      sourceName.compareTo("BCNTRL") == 0){
    result = new String("PRO "+sourceName+" ( "+datasize+", "+maxsize+
    ", "+freq+")");
   }
   if(sourceName.compareTo("ANALBL") == 0){
    // PRO sourceName (DATASIZE, MAXSIZE, FREQ, VALUE1, VALUE2, K, Q, DE, LE, EV, AI, AB, BP, TRIES)
    String prx = new String("PRO "+sourceName+" (");
    // value1 and value2 go out as padded hex, and the other numbers in decimal.
    result = prx+datasize+", "+maxsize+", "+freq+", "+addZeros(value1)+", "+addZeros(value2)+
    ", "+k+", "+q+", "+de+", "+le+", "+ev+", "+ai+", "+ab+", "+bp+", "+tries+")";
   }
   if(sourceName.compareTo("ANALTX") == 0){
    // PRO ANALTX ( 1, "text" )
    String swapx = new String("PRO "+sourceName+" ( 1, \"");
    result = (swapx+text+"\" )");
   }
   if(sourceName.compareTo("SAVE") == 0){
    // PRO  SAVE ( listnum, hcode, dacode, prop )
    String saveBuff;
    // List 4 forces hcode 0x707 and dacode 0x700, overwriting the fields for later calls too.
    if(listnum.compareTo("4") == 0){
     hcode =  Integer.parseInt("707",16);
     dacode = Integer.parseInt("700",16);
    }
    saveBuff = new String("PRO  "+sourceName+" ( "+listnum+
    ", "+Integer.toHexString(hcode)+", "+Integer.toHexString(dacode)+
    ", "+prop+")");
    result = saveBuff;
   }
   return result.toUpperCase();
  }

  public String pdb(String sourceName){
   String result = null;
   String dbo;
   if(sourceName.compareTo("READNG") == 0){
    dbo= "PDB "+sourceName+" ( \""+prmunits+"\" , \""+comunits+
     "\", 2, 2, 2, 0, 0, "+mc+", "+
     trnfconst1+", "+
     trnfconst2+", "+
     trnfconst3+")";
    result = new String(dbo);
   }
   if(sourceName.compareTo("SETTNG") == 0){
    dbo= "PDB "+sourceName+" ( \""+prmunits+"\" , \""+comunits+
     "\", 2, 2, 2, 0, 0, "+mc+", "+
     trnfconst1+", "+
     trnfconst2+", "+
     trnfconst3+")";
    result = new String(dbo);
   }
   if(sourceName.compareTo("BASTAT") == 0){
    // The alternatives are zeroed first, so BASTAT always writes 0 for them whatever the caller
    // set.
    onalt=0; rdyalt=0; remalt=0; posalt=0;
    // PDB sourceName (adflag, sflag, onmask, rdymask, remmask, posmask, idl, onalt, rdyalt, remalt, posalt)
    // masks are written in hex, alternatives in decimal.
    result= "PDB "+sourceName+" ( "+adflag+", "+sflag+
    ", "+Integer.toHexString(onmask)+", "+Integer.toHexString(rdymask)+", "+
    Integer.toHexString(remmask)+", "+Integer.toHexString(posmask)+
    ", "+idl+
    ", "+onalt+", "+rdyalt+", "+remalt+", "+posalt+")";
   }
   if(sourceName.compareTo("BCNTRL") == 0){
    // All BCNTRL fields are unpadded hex, adflag included, unlike BASTAT.
    result= "PDB "+sourceName+" ( "+Integer.toHexString(adflag)+", "+
    Integer.toHexString(resmask)+", "+Integer.toHexString(onmask)+
    ", "+Integer.toHexString(offmask)+", "+Integer.toHexString(posmask)+
    ", "+Integer.toHexString(negmask)+")";
     //adflag, resmask, onmask, offmask, posmask, negmask
  }
  
   // Any other name leaves result null, so this throws.
   return result.toUpperCase();
  }

}
