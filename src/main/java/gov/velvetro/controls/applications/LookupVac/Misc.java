/*
 * Gathers constants shared across the package: number formats, size limits, row and display codes,
 * colors, status texts, alarm codes and ready-made Vacval marker cells. Everything is static and
 * final, so the same instances are used by every caller.
 */
package gov.velvetro.controls.applications.LookupVac;

import java.awt.Color;
import java.text.DecimalFormat;

class Misc{

         final static short DEV_LABEL_SIZE = 16;

         final static short SKIP_FOR_THE_PAGE = -1;

         /**
          * Examples: nf turns 1.234E-9 into "1.23E-09", nfcl turns 0.5 into "0.500", nfpr turns 7
          * into "07", nfal turns 12.34 into "12.3", and nfpr1 turns 2.6 into "3".
          */
         final static DecimalFormat nf   = new DecimalFormat("0.00E00");
         final static DecimalFormat nfcl = new DecimalFormat("#0.000");
         final static DecimalFormat nfpr = new DecimalFormat("00");
         final static DecimalFormat nfal = new DecimalFormat("#####0.0");
         final static DecimalFormat nfpr1 = new DecimalFormat("0");

         final static short SVP_COL   = 0;

         final static short MAXMACHSS = 100;
         /**
          * Same size as the 600-entry arrays in GraphPlot.
          */
         final static short MAXDEVPG  = 600;

         final static short MAX_COORDS     = 2;

         final static short PREFIX_LEN      = 2;
         final static short HOUSE_NAME_LEN  = 2;
         final static short MAX_SECV_COLUMN = 3;
         final static short LEFT_RIGHT      = 2;

         final static short MAXCHN     = 50;
         /**
          * NO_AVG and NO_DUPL share 0. Together with the row, display and HOUSE_CALL codes below,
          * AVG_TEXT through AVG_LINE_WIDTH give distinct values from 1 to 13.
          */
         final static short NO_AVG     = 0;
         final static short NO_DUPL    = 0;
         final static short AVG_TEXT   = 1;
         final static short AVG_LINE   = 2;
         final static short AVG_LINE_WIDTH   = 3;

         final static short CHANGE_HOUSE_ROW   = 4;
         final static short UPSTREAM_ROW       = 5;
         final static short DOWNSTREAM_ROW     = 6;
         final static short ION_P_ON_ROW       = 7;
         final static short ROUGHING_P_ROW     = 8;

         final static short AIR_CMD_ROW      = 11;
         final static short AVG_TBL_HEADER   = 12;

         final static short DSP_SUBPGTEXT    = 9;
         final static short DSP_HEADER       = 10;

         final static short HOUSE_CALL       = 13;

         final static Color   darkBlue = new Color(  0,  0, 180 );
         final static Color  darkGreen = new Color(  0,160,   0 );
         final static Color    darkRed = new Color(180,  0,   0 );
         final static Color darkYellow = new Color(200,200,   0 );
         final static Color   darkCyan = new Color( 60,180, 180 );
         final static Color darkMagenta = new Color(200,  0, 200 );

           /**
            * The leading spaces are part of each status text, so the texts differ in length, for
            * example " On" is 3 characters and " Closed" is 7.
            */
           final static String        open  = " Open";
           final static String      closed  = " Closed";
           final static String   indefinite = "  **  ";
           final static String req_to_open  = " Request";
           final static String      broken  = " Broken";
           final static String          on  = " On";
           final static String         off  = " Off";
           final static String         bad  = "  Bad";
           final static String          ok  = "   OK";
           final static String       fault  = " Fault";
           final static String        good  = " Good";
           final static String       error  = " Error";
           final static String       ready  = "Ready";
           final static String         low  = " Low";
           final static String        dead  = "Dead";
           final static String      on_dot  = ".";
           final static String     off_star = "*";
           final static String       local  = " Local";
           final static String    positive  = " Positive";
           final static String    negative  = " Negative";

           /**
            * The values combine as bits: ANALOG_ALARM 1 | DIGITAL_ALARM 2 = ANALOG_DIGITAL_ALARM
            * 3.
            */
           final static short NO_ALARM       = 0;
           final static short ANALOG_ALARM   = 1;
           final static short DIGITAL_ALARM  = 2;
           final static short ANALOG_DIGITAL_ALARM  = 3;

           final static short RS_OFFS        = 16;
           final static short NO_READ        = 100;
           final static short NO_CONTROL     = 101;
           final static short CAMAC186       = 105;


           /**
            * Prebuilt marker cells, each a short text with two colors; space uses the one-argument
            * constructor.
            */
           final static Vacval alm_star = new Vacval(" ***",Color.white,Color.red);
           final static Vacval green_dot = new Vacval(   ".",Color.white,Misc.darkGreen);
           final static Vacval red_star = new Vacval(   "*",Color.white,Misc.darkRed);
           final static Vacval quest_sign = new Vacval(   "?",Color.white,Misc.darkYellow);
           final static Vacval err_sign = new Vacval(   "E",Color.white,Misc.darkMagenta);
           final static Vacval req_sign = new Vacval(   "R",Color.white,Misc.darkCyan);
           final static Vacval brok_sign = new Vacval(   "B",Color.white,Misc.darkRed);
           final static Vacval space = new Vacval("   ");


           final static int       conday = 1296000;
           final static int       consec =      15;
           final static String   doc_lab = "   Doc";
           /**
            * Matches the length of doc_lab, three spaces plus "Doc".
            */
           final static short    doc_len = 6;
}
