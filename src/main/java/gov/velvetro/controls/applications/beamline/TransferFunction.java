/*
 * Maps setpoint currents to bend angles and focusing strengths and back, all as static methods
 * that scale by the shared momentum p and the constant k_c. scalei and scaleb pick a conversion by
 * a case-insensitive type name. Either one returns the value unchanged for any name it does not
 * know. Because p is a single static value, setMomentum changes every later conversion. It must be
 * called before converting for any momentum other than the default 8.
 */
package gov.velvetro.controls.applications.beamline;

public class TransferFunction {

   public static double i2b_epb(double y)
   {
           double x;
           // The mapping has five linear pieces. For example, y = 500 falls in the first piece and
           // gives x = 500 / 95.5 ≈ 5.24.
           if (y <=  955.000)
                   x = y / 95.500;
           else if (y <=  1234.67)
                   x = (y + 120.000) / 106.667;
           else if (y <=  1621.07)
                   x = (y + 996.500) / 175.676;
           else if (y <=  2140.03)
                   x = (y + 2234.10) / 258.824;
           else
                   x = (y + 5021.10) / 422.535;

           double l = 3.048;
           // With the default p = 8, p * k_c ≈ 26.685, so x = 10 gives 10 * 3.048 / 26.685 ≈
           // 1.142.
           double angle = x * l / (p * k_c);
           return angle;
   }

   public static double i2b_b2(double x)
   {
           // This is the identity, so b2 values are unchanged in either direction.
           return x;
   }

   public static double i2b_leph(double i)
   {
           double l = .4;
           // Field is linear in current. At p = 8, i = 10 gives b = 1.302 and angle = 1.302 * 0.4
           // / 26.685 ≈ 0.0195. b2i_leph undoes these steps.
           double b = 0.1302 * i;
           double angle = b * l / (p * k_c);
           return angle;
   }

   public static double i2b_lepv(double i)
   {
           double l = .4;
           double b = 0.08575 * i;
           double angle = b * l / (p * k_c);
           return  angle;
   }

   public static double  i2b_mq(double x)
   {
           // Scales linearly by MQ; b2i_mq divides by the same constant.
           return x*MQ;
   }

   public static double i2b_mqa(double x)
   {
           return x * MQA;
   }

   public static double i2b_3q120(double x)
   {
           double g;
           // The first two pieces are linear. The third takes the plus root of a quadratic, using
           // 55.948 = 4 × 13.987 and 27.974 = 2 × 13.987, which mirrors the top branch of
           // b2i_3q120. Example: x = 50 gives g = 50 / 19.15 ≈ 2.611.
           if (x < 69.90)
                   g = x / 19.150;
           else if (x < 89.66)
                   g = (x + 14.90) / 23.236;
           else
                   g = (101.890 + Math.sqrt(10381.5721 - 55.948 * (265.150 - x))) / 27.974;

           // 3.937007874015748 is 1 / 0.254, the inverse of the factor that b2i_3q120 applies.
           g *= 3.937007874015748;
           double K1 = g / (p * k_c);

           return K1;
   }

   public static double scalei(String _name, double _i)
   {	double y;
        // A null _name throws NullPointerException. 3q60 shares the 3q120 curve. leph and lepv are
        // not listed here, so they pass through unchanged.
        if (_name.equalsIgnoreCase("epb"))
        	y = i2b_epb(_i);
        else if (_name.equalsIgnoreCase("b2"))
        	y = i2b_b2(_i);
        else if (_name.equalsIgnoreCase("mq"))
        	y  = i2b_mq(_i);
        else if (_name.equalsIgnoreCase("mqa"))
        	y =  i2b_mqa(_i);
        else if (_name.equalsIgnoreCase("3q120"))
        	y = i2b_3q120(_i);
        else if (_name.equalsIgnoreCase("3q60"))
        	y = i2b_3q120(_i);
        else
        	y = _i;	
   	return y;
   }
   
   public static double b2i_mq(double _K1)
   {
           return _K1 / MQ;
   }

   public static double b2i_mqa(double _K1)
   {
           return _K1 / MQA;
   }

   public static double b2i_3q120(double _K1)
   {
           // Undoes i2b_3q120. A field of 2.611 is below 3.65 and gives current 19.15 × 2.611 ≈
           // 50.0.
           double field = _K1 * p * k_c;
           field *= 0.254;
           double current;
           if (field <= 3.65)
               current = 19.15 * field;
           else if (field <= 4.50)
               current = -14.9 + 23.236 * field;
           else
               current = 265.11 - 101.89 * field + 13.987 * field * field;
           return  current;
   }

   public static double b2i_leph(double _angle)
   {
       double l = .4;
       double b = _angle * p * k_c  / l;
       double i = b / 0.1302;
       return i;
   }

   public static double b2i_lepv(double _angle)
   {
       double l = .4;
       double b = _angle * p * k_c  / l;
       double i = b / 0.08575;
       return i;
   }
   
   public static double scaleb(String _name, double _field)
   {	double y;
        // Covers leph and lepv but not epb, so epb values pass through unchanged in this
        // direction.
        if (_name.equalsIgnoreCase("leph"))
        	y = b2i_leph(_field);
        else if (_name.equalsIgnoreCase("lepv"))
        	y = b2i_lepv(_field);
        else if (_name.equalsIgnoreCase("mq"))
        	y = b2i_mq(_field);
        else if (_name.equalsIgnoreCase("mqa"))
        	y = b2i_mqa(_field);
        else if (_name.equalsIgnoreCase("3q120"))
        	y = b2i_3q120(_field);
        else if (_name.equalsIgnoreCase("3q60"))
        	y = b2i_3q120(_field);
        else
        	y = _field;
   				
        return y;
   }
   
   public static void setMomentum(double _momentum)
   {
           // p is shared by every conversion in the class and is read on each call.
           p = _momentum;
   }

   private static double k_c = 3.3356409519815204;
   private static double p = 8;
   private static double MQ = 0.000629;
   private static double MQA = 0.001259;

}
