package gov.velvetro.controls.applications.Booster.waller.utilities;

/* **********************************************************
 * Length and direction of the vector between two points
 * **********************************************************
 */
public class MathVector
{	public double distance;
	public double angle;
	
	public MathVector(double[] x, double[] y)
	{	double deltaX = x[1]-x[0];
		double deltaY = y[1]-y[0];
		// For a vertical step, distance is the length of deltaY and the sign sets the angle.
		if(deltaX == 0)
		{	distance = deltaY;
			if(distance == 0) angle = 0;
			else if(distance>0) angle = Math.PI/2;
			else angle = -Math.PI/2;
			distance = Math.abs(distance);
		}
		else
		{	distance = Math.sqrt(Math.pow(deltaX,2)+Math.pow(deltaY,2));
			angle = Math.atan(deltaY/deltaX);
			// atan only spans -pi/2..pi/2, so pi is added for leftward steps. For example,
			// (0,0)->(-1,1) gives atan(-1)+pi = 3pi/4.
			if(deltaX<0) angle += Math.PI; 
		}
	}
}
