package gov.velvetro.controls.applications.crg;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Util
   {
   /**
    * Treats clinks as epoch seconds, adds two years, then subtracts the standard zone offset in
    * whole hours. ZONE_OFFSET excludes daylight saving, and a +5:30 offset truncates to 5 hours.
    */
   public static Date clinksToDate( int clinks )
      {
      GregorianCalendar localGC = new GregorianCalendar();

      // The 1000L makes the multiplication long, so large clinks do not overflow int.
      localGC.setTimeInMillis(clinks*1000L);
      localGC.add(Calendar.YEAR, 2);
      int offset = localGC.get(Calendar.ZONE_OFFSET);
      localGC.add(Calendar.HOUR, -(offset/3600000));

      return(localGC.getTime());
      }

   /**
    * This is the inverse of clinksToDate. Milliseconds are truncated to whole seconds, and the
    * cast to int wraps values outside int range.
    */
   public static int dateToClinks( Date dateIn )
      {
      GregorianCalendar localGC = new GregorianCalendar();
      localGC.setTime(dateIn);

      localGC.add(Calendar.YEAR, -2);
      int offset = localGC.get(Calendar.ZONE_OFFSET);
      localGC.add(Calendar.HOUR, (offset/3600000));
      long realClinks = localGC.getTimeInMillis();
      realClinks = realClinks / 1000;
      int clinks = (int)realClinks;
      return(clinks);
      }

   public static int clinksNow( )
      {
      return dateToClinks( new Date( ) );
      }

   public static String eventString( short clockEvent )
      {
      // A negative short is sign-extended: -1 gives "$FFFFFFFF", while 0x1F gives "$1F".
      String reply = "$" + Integer.toHexString( (new Short( clockEvent ) ).intValue() );
      return reply.toUpperCase( );
      }

   /**
    * unpacks group id from a packed CRG index
    *
    * @param    index  the index
    *
    * @return   groupId for indicated index
    */
   public static int unpackGroupId( int index )
      {
      // A packed index holds the group in bits 16-23, the parameter in bits 8-15 and the ramp in
      // bits 0-7. For example, 0x00030A05 gives group 3, param 10, ramp 5. The top byte is
      // ignored.
      return ( ( index & 0x00ff0000 ) >> (2 * 8) );
      }

   /**
    * unpacks parameter id from a packed CRG index
    *
    * @param    index  the index
    *
    * @return   param for indicated index
    */
   public static int unpackParamId( int index )
      {
      return ( ( index & 0x0000ff00 ) >> ( 1 * 8 ) );
      }

   /**
    * unpacks ramp id from a packed CRG index
    *
    * @param    index  the index
    *
    * @return   rampId for indicated index
    */
   public static int unpackRampId( int index )
      {
      return ( ( index & 0x000000ff ) );
      }

   public static void pln( )
   {
      pln( "\n" );
   }  //end pln( )

   public static void pln( String text )
   {
      System.out.println( text );
   }  //end pln( )

   public static void main( String[ ] args )
   {
      Date date = new Date( );
      int clinks =  dateToClinks( date );
      pln( "Date = " + date );
      pln( "Date in clinks = " + clinks );
      pln( "clinks back to Date = " + clinksToDate( clinks ) );
   }
   }
