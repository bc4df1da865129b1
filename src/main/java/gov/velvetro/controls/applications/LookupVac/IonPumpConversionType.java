/*
 * Holds named short codes for ion pump conversion types, numbered 1 to 39 with no entries for 14,
 * 16 and 38. As final static constants they can serve as case labels in switch statements.
 */
package gov.velvetro.controls.applications.LookupVac;

class IonPumpConversionType {

         final static short IP_BOOST       = 1;
         final static short IP_35LS        = 2;
         final static short IP_8_30LS      = 3;
         final static short IP_500DD       = 4;
         final static short IP_220LS       = 5;
         final static short IP_20LS        = 6;
         final static short IP_500LS_70MA  = 7;
         final static short IP_300LS_70MA  = 8;
         final static short IP_150TV       = 9;
         final static short IP_100LS       = 10;
         final static short IP_SY_11       = 11;
         final static short IP_55LS        = 12;
         final static short IP_150LS       = 13;
         final static short IP_300LS_SCHT  = 15;
         final static short IP_TEV_17      = 17;
         final static short IP_MRING       = 18;
         final static short IP_300LS_MBNE  = 19;
         final static short IP_600LS_MBNE  = 20;
         final static short IP_30LS        = 21;
         final static short IP_300LS       = 22;
         final static short IP_600LS       = 23;
         final static short IP_4_30LS      = 24;
         final static short IP_5_30LS      = 25;
         final static short IP_400LS       = 26;
         final static short IP_270LS       = 27;
         final static short IP_80LS        = 28;
         final static short IP_50LS        = 29;
         final static short IP_3_20LS      = 30;
         final static short IP_75LS        = 31;
         final static short IP_3_30LS      = 32;
         final static short IP_5_20LS      = 33;
         final static short IP_2_30LS      = 34;
         final static short IP_45LS        = 35;
         final static short IP_FAST        = 36;
         final static short IP_PLC         = 37;
         final static short CR_WORK        = 39;

         /**
          * IP_DEF is an alias, so it equals IP_30LS, which is 21; a switch cannot list both as
          * separate labels because they share a value.
          */
         final static short IP_DEF         = IP_30LS;

}
