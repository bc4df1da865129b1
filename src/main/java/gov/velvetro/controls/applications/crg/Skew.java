/*
 * Defines the skew quadrupole group as a Group subclass with seven Physics entries and 22
 * calculation constants. initGroup appends the entries to physicsList and indexes them in
 * physicsTable. readCalcDb runs the inherited read and then builds a CalcParams from chCalcList,
 * whose positions are named by CalcParams' constants. getCalcParamPanel creates CalcParamPanel
 * once and reuses it. The panel shows the same 22 positions as float fields laid out as formulas:
 * a fifth-order polynomial in E for <a1>, and for each element a coefficient pair.
 */
package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.applications.tevmtn.JFloatField;
import gov.velvetro.controls.tools.UserInterface.PackedGridLayout.PackedGridLayout;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * SKEW group:  Quadrupole Skew SQ
 */
public class Skew extends Group
   {
   /**
    * These are the ids passed to Physics in initGroup; the values skip 5.
    */
   public final static int SKEW_SQ = 1;
   public final static int SKEW_SQA0 = 2;
   public final static int SKEW_SQA4 = 3;
   public final static int SKEW_SQB1 = 4;
   public final static int SKEW_SQE0 = 6;
   public final static int SKEW_SQC4 = 7;
   public final static int SKEW_SQD1 = 8;

   /**
    * Sizes paramF and bounds updatePanel's loop, so chCalcList must hold at least this many values
    * when the panel is updated.
    */
   protected final int NUM_CH_CALC_PARAMS = 22;

   public Skew( int fileNumber, int id, String name )
      {
      super( fileNumber, id, name );
      hasCopyFtoG = true;
      }

   /**
    * Appends to physicsList rather than replacing it, so a second call would add all seven entries
    * again.
    */
   protected void initGroup( )
      {
      Util.pln( "In Skew.initGroup..." );
      Physics p;

      physicsList.add( p = new Physics( this.id, SKEW_SQ, "SQ" ) );
      physicsList.add( p = new Physics( this.id, SKEW_SQA0, "SQA0" ) );
      physicsList.add( p = new Physics( this.id, SKEW_SQA4, "SQA4" ) );
      physicsList.add( p = new Physics( this.id, SKEW_SQB1, "SQB1" ) );
      physicsList.add( p = new Physics( this.id, SKEW_SQE0, "SQE0" ) );
      physicsList.add( p = new Physics( this.id, SKEW_SQC4, "SQC4" ) );
      physicsList.add( p = new Physics( this.id, SKEW_SQD1, "SQD1" ) );

      // Keys each entry by its own getId() result, so the table and the list hold the same Physics
      // objects.
      Iterator<Physics> j = physicsList.iterator( );
      for ( ; j.hasNext( ); )
         {
         p = j.next( );
         physicsTable.put( new Integer( p.getId( ) ), p );
         }
      }

   /**
    * CalcParams is built only after super.readCalcDb returns, so it reads chCalcList as that call
    * leaves it.
    */
   protected void readCalcDb( )
      {
      if ( debug ) Util.pln( "In Skew.readCalcDb()..." );
      super.readCalcDb( );
      new CalcParams( chCalcList );
      }

   public int getNumCalcParams( ) { return NUM_CH_CALC_PARAMS; }

   protected Group.CalcParamPanel getCalcParamPanel( )
      {
      if ( calcParamP == null ) calcParamP = new CalcParamPanel( );
      return this.calcParamP;
      }

   protected class CalcParamPanel extends Group.CalcParamPanel
      {
      private static final long serialVersionUID = 1L;

      /**
       * There is one field per list position, and paramF[j] shows chCalcList entry j.
       */
      JFloatField[] paramF = new JFloatField[NUM_CH_CALC_PARAMS];

      protected CalcParamPanel( )
         {
         super( );
         for ( int j = 0; j < NUM_CH_CALC_PARAMS; j++ )
            paramF[j] = GroupCalcConstantsFrame.makeFloatField( );

         setLayout( new PackedGridLayout( 0, 1, 0, 10, 3 ) );

         JPanel panel1 = new JPanel( );
         panel1.setLayout( new PackedGridLayout( 0, 9, 0, 15, 1 ) );
         panel1.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

         // The first row reads <a1> = p12 + p13*E + p14*E^2 + p15*E^3 + p16*E^4 + p17*E^5, so
         // positions 12 to 17 are the coefficients from the constant term up to the fifth power.
         // The empty label after p12 stands where the other terms carry their power label. For
         // example, p12=1, p13=2 and the rest 0 give <a1>=2 at E=0.5.
         panel1.add( new JLabel( "<a1> = ", JLabel.RIGHT ) );
         panel1.add( paramF[12] );
         panel1.add( new JLabel( ) );
         panel1.add( new JLabel( " + ", JLabel.RIGHT ) );
         panel1.add( paramF[13] );
         panel1.add( new JLabel( " * E " ) );
         panel1.add( new JLabel( " + ", JLabel.RIGHT ) );
         panel1.add( paramF[14] );
         panel1.add( new JLabel( " * E^2 " ) );
         panel1.add( new JLabel( "+ ", JLabel.RIGHT ) );
         panel1.add( paramF[15] );
         panel1.add( new JLabel( " * E^3 " ) );
         panel1.add( new JLabel( " + ", JLabel.RIGHT ) );
         panel1.add( paramF[16] );
         panel1.add( new JLabel( " * E^4 " ) );
         panel1.add( new JLabel( " + ", JLabel.RIGHT ) );
         panel1.add( paramF[17] );
         panel1.add( new JLabel( " * E^5 " ) );

         JPanel panel2 = new JPanel( );
         panel2.setLayout( new PackedGridLayout( 0, 6, 0, 15, 1 ) );
         panel2.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

         // Each element row has six components: label, first coefficient, a blank or "* <a1>"
         // label, plus sign, second coefficient and its T: label. The coefficient pairs are 0-1,
         // 2-3, 4-5, 6-7, 10-11, 18-19 and 20-21. SQ is the only row whose first coefficient
         // multiplies <a1>: with p0=0.5, p1=2, <a1>=2 and T:SQ=1, I/E = 0.5*2 + 2*1 = 3.
         panel2.add( new JLabel( "I( SQ ) / E = ", JLabel.RIGHT ) );
         panel2.add( paramF[0] );
         panel2.add( new JLabel( " * <a1>" ) );
         panel2.add( new JLabel( " + " ) );
         panel2.add( paramF[1] );
         panel2.add( new JLabel( " * T:SQ" ) );

         panel2.add( new JLabel( "I( SQA0 ) / E = ", JLabel.RIGHT ) );
         panel2.add( paramF[2] );
         panel2.add( new JLabel( ) );
         panel2.add( new JLabel( " + " ) );
         panel2.add( paramF[3] );
         panel2.add( new JLabel( " * T:SQA0" ) );

         panel2.add( new JLabel( "I( SQA4 ) / E = ", JLabel.RIGHT ) );
         panel2.add( paramF[4] );
         panel2.add( new JLabel( ) );
         panel2.add( new JLabel( " + " ) );
         panel2.add( paramF[5] );
         panel2.add( new JLabel( " * T:SQA4" ) );

         panel2.add( new JLabel( "I( SQB1 ) / E = ", JLabel.RIGHT ) );
         panel2.add( paramF[6] );
         panel2.add( new JLabel( ) );
         panel2.add( new JLabel( " + " ) );
         panel2.add( paramF[7] );
         panel2.add( new JLabel( " * T:SQB1" ) );

         panel2.add( new JLabel( "I( SQE0 ) / E = ", JLabel.RIGHT ) );
         panel2.add( paramF[10] );
         panel2.add( new JLabel( ) );
         panel2.add( new JLabel( " + " ) );
         panel2.add( paramF[11] );
         panel2.add( new JLabel( " * T:SQE0" ) );

         panel2.add( new JLabel( "I( SQC4 ) / E = ", JLabel.RIGHT ) );
         panel2.add( paramF[18] );
         panel2.add( new JLabel( ) );
         panel2.add( new JLabel( " + " ) );
         panel2.add( paramF[19] );
         panel2.add( new JLabel( " * T:SQC4" ) );

         panel2.add( new JLabel( "I( SQD1 ) / E = ", JLabel.RIGHT ) );
         panel2.add( paramF[20] );
         panel2.add( new JLabel( ) );
         panel2.add( new JLabel( " + " ) );
         panel2.add( paramF[21] );
         panel2.add( new JLabel( " * T:SQD1" ) );

         // Adds, in order, the energy note, the <a1> panel, an empty spacer label and the element
         // panel.
         this.add( new JLabel( "E is energy in TeV", JLabel.CENTER ) );
         this.add( panel1 );
         this.add( new JLabel( ) );
         this.add( panel2 );
         }

      /**
       * Copies entries 0 to 21 of chCalcList into the fields in order; a shorter list makes get
       * throw IndexOutOfBoundsException.
       */
      protected void updatePanel( )
         {
         for ( int j = 0; j < NUM_CH_CALC_PARAMS; j++ )
            {
            paramF[j].setText( chCalcList.get(j).floatValue( ) );
            }
         }
      }

   private class CalcParams extends Group.CalcParams
      {
      /**
       * These are positions in the calc list, two per element, with A1_A to A1_F being the six
       * <a1> coefficients the panel shows at 12 to 17.
       */
      static final int SQ_A = 0, SQ_B = 1;
      static final int SQA0_A = 2, SQA0_B = 3;
      static final int SQA4_A = 4, SQA4_B = 5;
      static final int SQB1_A = 6, SQB1_B = 7;
      static final int SQD0_A = 8, SQD0_B = 9;
      static final int SQE0_A = 10, SQE0_B = 11;
      static final int A1_A = 12, A1_B = 13, A1_C = 14, A1_D = 15, A1_E = 16, A1_F = 17;
      static final int SQC4_A = 18, SQC4_B = 19;
      static final int SQD1_A = 20, SQD1_B = 21;

      double sq_A, sq_B;
      double sqa0_A, sqa0_B, sqa4_A, sqa4_B;
      double sqb1_A, sqb1_B;
      double sqd0_A, sqd0_B, sqe0_A, sqe0_B;
      double a1_A, a1_B, a1_C, a1_D, a1_E, a1_F;
      double sqc4_A, sqc4_B, sqd1_A, sqd1_B;

      /**
       * Copies each named position from the list into its field through the inherited
       * getCalcParam.
       */
      CalcParams( ArrayList<Double> calcParamList )
         {
         super( );
         sq_A = getCalcParam( calcParamList, SQ_A );
         sq_B = getCalcParam( calcParamList, SQ_B );
         sqa0_A = getCalcParam( calcParamList, SQA0_A );
         sqa0_B = getCalcParam( calcParamList, SQA0_B );
         sqa4_A = getCalcParam( calcParamList, SQA4_A );
         sqa4_B = getCalcParam( calcParamList, SQA4_B );
         sqb1_A = getCalcParam( calcParamList, SQB1_A );
         sqb1_B = getCalcParam( calcParamList, SQB1_B );
         sqe0_A = getCalcParam( calcParamList, SQE0_A );
         sqe0_B = getCalcParam( calcParamList, SQE0_B );
         a1_A = getCalcParam( calcParamList, A1_A );
         a1_B = getCalcParam( calcParamList, A1_B );
         a1_C = getCalcParam( calcParamList, A1_C );
         a1_D = getCalcParam( calcParamList, A1_D );
         a1_E = getCalcParam( calcParamList, A1_E );
         a1_F = getCalcParam( calcParamList, A1_F );
         sqc4_A = getCalcParam( calcParamList, SQC4_A );
         sqc4_B = getCalcParam( calcParamList, SQC4_B );
         sqd1_A = getCalcParam( calcParamList, SQD1_A );
         sqd1_B = getCalcParam( calcParamList, SQD1_B );
         }
      }
   }
