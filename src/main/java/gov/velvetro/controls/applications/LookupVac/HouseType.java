/*
 * Names house type codes 0 to 10; pgf holds one short value per code in the same order, so
 * pgf[MRBEAM] is 8 and pgf[MUONHS] is 10.
 */
package gov.velvetro.controls.applications.LookupVac;

class HouseType {   

	 final static short NZEROH  = 0;
	 final static short ZEROHS  = 1;
	 final static short SYPAGE  = 2;
	 final static short MRBEAM  = 3;
	 final static short CTRALV  = 4;               
	 final static short FASTH   = 5;
	 final static short BOOSTH  = 6;
	 final static short AVERGE  = 7;
	 final static short MINJEC  = 8;
	 final static short RECYCL  = 9;
	 final static short MUONHS  = 10;

	 final static short[] pgf = {ZEROHS, SYPAGE, ZEROHS, 8,
		 5, 11,
		 9, 6, 7, 7, 10};
}
