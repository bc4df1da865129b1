/*
 * Decodes a UDP packet holding one or more back-to-back alarm records into text, one line per
 * record. get walks the records using each record's length prefix. It switches on the type byte to
 * build analog, binary or comment text, then adds the channel, BCD date and time, and alarm state,
 * using toHex and getBCD to format fields. Scratch buffers are instance fields reused on every
 * call, so an instance serves one call at a time.
 */
package gov.velvetro.controls.fe.irm.AlarmsApp;

import java.net.DatagramPacket;
import java.text.DecimalFormat;
import java.text.FieldPosition;

class ExtractAlarms {
    String  state = new String();
    StringBuffer  textbuf = new StringBuffer();;
    StringBuffer  date = new StringBuffer();
    StringBuffer  time = new StringBuffer();
    String  name;
    String  schn;
    String  type;
    java.text.DecimalFormat format;
    java.text.FieldPosition fieldPosition;
    float   fval, fs, offset, val;
    Float   fbit = new Float(0.);
    int     chn, msb, lsb, reading, inhibit, j;
    StringBuffer  alarmsbuf = new StringBuffer();
    StringBuffer  sbuf = new StringBuffer();
    StringBuffer  sb = new StringBuffer();
    int     off = 0, size = 0;
    String   s = new String();
    String  eng, engUnits;;
    char    c[] = new char[25];
    byte    buffer[];
    int     length;

    public ExtractAlarms(){
      format = new java.text.DecimalFormat("####0.000");
      fieldPosition = new java.text.FieldPosition(DecimalFormat.FRACTION_FIELD);
    }

    /**
     * s goes between the state mark and the channel, so each line reads: date, time, " >", type,
     * state, s, ":", four hex channel digits, then the record text.
     */
    public String get(String s, DatagramPacket packet) throws Exception {
      int t;
      buffer=packet .getData();
      length=packet .getLength();
      alarmsbuf .setLength(0);
      off=0;
      do {
        type="";
        textbuf .setLength(0);
        date .setLength(0);
        time .setLength(0);
        // The record size is the first two bytes, big-endian; if it is zero, negative or larger
        // than the bytes left, the whole packet is rejected with an exception.
        size=(buffer[off]&0xff )*256+(buffer[off+1]&0xff );
        if (size<=0 || size>length) {
          throw (new Exception ());
        }
        switch (buffer[4+off]) {
          case 0x40:			// analog
            type="A";
            for (j=0,t=20+off;t<20+off+6;t++,j++) {
              c[j]=(char)buffer[t];
            }
            name=String .copyValueOf(c,0,6);
            textbuf .append(name);
              if (buffer[20+off]==0) textbuf .append("NO-NAM");
            // Bytes 34-37 and 38-41 hold big-endian IEEE floats for the full scale and the offset.
            fs=Float .intBitsToFloat((buffer[34+off]<<24)+
              ((buffer[35+off]<<16)&0x00ffffff)+
              ((buffer[36+off]<<8)&0x0000ffff)+
              (buffer[37+off]&0xff ));
            offset=Float .intBitsToFloat((buffer[38+off]<<24)+
              ((buffer[39+off]<<16)&0x00ffffff)+
              ((buffer[40+off]<<8)&0x0000ffff)+
              (buffer[41+off]&0xff ));
            // The high byte keeps its sign, so reading spans -32768 to 32767.
            msb=buffer[10+off]<<8;
            lsb=buffer[11+off]&0xff ;
            reading=msb+lsb;
            for (j=0,t=42+off;t<42+off+4;t++,j++) {
              c[j]=(char)buffer[t];
            }
            engUnits=String .copyValueOf(c,0,4);
            // Units containing "$" show the raw reading as hex instead of a scaled value.
            if (engUnits .indexOf("$")!=-1){
              eng=toHex(reading&0xffff );
            }
            else {
             // For example, reading 16384, fs 10 and offset 1 give 0.5*10+1, formatted as "6.000";
             // longer text is cut to its first eight characters.
             val=(((float)reading)/32768.0f )*fs+offset;
             sbuf.setLength(0);
             sb=format.format(val,sbuf,fieldPosition);
             eng=sb.toString();
             if (eng.length()>7) eng=eng.substring(0,8);
            }
            textbuf .append(" ");
            textbuf .append(eng);
            textbuf .append(" ");
            textbuf .append(engUnits);
            break;
         case 0x50:			// binary
          type="B";
          for (j=0,t=10+off;t<10+off+16;t++,j++) {
            c[j]=(char)buffer[t];
          }
          textbuf .append(String .copyValueOf(c,0,16));
          textbuf .append("   ");
          break;
         case 0x60:			// comment
           type="C";
           for (j=0,t=10+off;t<10+off+16;t++,j++) {
             c[j]=(char)buffer[t];
           }
           textbuf .append(String .copyValueOf(c,0,16));
           textbuf .append("   ");
           break;
         default:
           throw (new Exception ());
        }

	// Masking to 16 bits keeps the channel unsigned before toHex.
	chn=(buffer[6+off]<<8)+(buffer[7+off]&0xff );
        chn=chn&0xffff;
        schn=toHex(chn);
        date .append(getBCD(buffer[27+off]));
        date .append("/");
        date .append(getBCD(buffer[28+off]));
        time .append(getBCD(buffer[29+off]));
        time .append(getBCD(buffer[30+off]));
        time .append(":");
        time .append(getBCD(buffer[31+off]));
        time .append(".");
        int i;
        // The BCD digits of byte 32 are read as a decimal number and then written in hex, so 0x12
        // gives "12", then 12, then "c".
        i=Integer .parseInt(getBCD(buffer[32+off]));
        time .append(Integer .toHexString(i));
        // Bit 0 of byte 8 picks the "*" or "." mark and bit 0x20 adds the inhibit flag, giving "*I
        // ", "*  ", ".. " or ".  ".
        inhibit=buffer[8+off]&0x20 ;

        if ((buffer[8+off]&0x01 )==0) {
          if (inhibit>0) state=".. "; else state=".  ";
        }
        else {
          if (inhibit>0) state="*I "; else state="*  ";
        }

        alarmsbuf .append(date.toString());
        alarmsbuf .append(" ");
        alarmsbuf .append(time.toString());
        alarmsbuf .append(" >");
        alarmsbuf .append(type);
        alarmsbuf .append(state.toString());
        alarmsbuf .append(s);
        alarmsbuf .append(":");
        alarmsbuf .append(schn);
        alarmsbuf .append(" ");
        alarmsbuf .append(textbuf.toString());
        alarmsbuf .append("\n");
        // Each record consumes size bytes, and the loop ends once no bytes remain.
        off+=size;
        length-=size;
      } while (length>0);
      return (alarmsbuf .toString());
  }

    /**
     * Writes the low 16 bits as four lowercase hex digits with leading zeros, so 0x1a2f gives
     * "1a2f"; it resets sbuf, so callers must take the String from any earlier sbuf use first.
     */
    public String toHex (int n)
    {
      int i;
      char ch[] = {'a', 'b', 'c', 'd', 'e', 'f'};
      int dig[] = new int[4];

      sbuf .setLength(0);
      dig[0]=n&0x000f  ;
      dig[1]=(n&0x00f0  )>>4;
      dig[2]=(n&0x0f00  )>>8;
      dig[3]=(n&0xf000  )>>12;

      for (i=3;i>=0;i--) {
        if (dig[i]==0) sbuf .append('0');
        else if (dig[i]>9) sbuf.append(ch[dig[i]-10]);
        else sbuf .append(dig[i]);
      }
      return (sbuf.toString());
    }

    /**
     * Turns a packed BCD byte into two digits: 0x05 gives "05", and 0x12 gives i=1, j=2 and "12".
     */
    private String getBCD(int b)
    {
      int i, j;
      i=b/16;
      j=b-i*16;
      if (b<10) return("0"+j);
      else return(""+i+j);
    }
}
