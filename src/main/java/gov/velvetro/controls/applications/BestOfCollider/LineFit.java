/*
 * Fits a weighted least-squares straight line to data and runs that fit on sample series embedded
 * in the class. The six-argument fit adds up weighted sums, solves the 2x2 normal equations and
 * writes intercept, slope, their variances and a reduced chi-square into a caller-supplied array.
 * The other fit overloads and fitPercent build per-point error arrays, either constant or
 * proportional to y, and pass them on to it. main uses a hard-coded selector to fit either each
 * bunch series against Time or sliding 15-point windows of FBIPNG. For each fit it prints the
 * point where the fitted line crosses zero, -a[0]/a[1], with the fit parameters. Results come back
 * only through the array a, and main reuses one such array for every fit.
 */
package gov.velvetro.controls.applications.BestOfCollider;

/**
 * Holds only static methods and static arrays; nothing is instantiated and every fit result goes
 * back through the caller's array.
 */
class LineFit
{
	/**
	 * Validates everything before writing to a: a null array (dx included), an a shorter than 5,
	 * or any data array shorter than numPoints throws IllegalArgumentException. Only the first
	 * numPoints entries are read, so longer arrays are accepted. dx is checked for null and length
	 * but never read afterwards.
	 */
	public static void fit(double [] a, double [] x, double [] y, double [] dx,
		double [] dy, int numPoints)
		throws IllegalArgumentException
	{
		/*
		 *	Perform a weighted straight line fit over the "numPoints" points given in x and y.
		 *	x is the independent parameter. If dy, [dx is ignored] is not null, then the
		 *	weighted fit is applied. A 5 element array of parameters is returned in a and
		 *	represent, in order: intercept, slope, intercept variance, slope variance, reduced chi-sq
		 */
		if(a == null || x == null || y == null || dx == null || dy == null)
			throw new IllegalArgumentException("Array(s) passed to fit are null");
		else if(a.length < 5)
			throw new IllegalArgumentException("Parameter array passed to LineFit.fit is too short: " + a.length);
		else if(x.length < numPoints || y.length < numPoints || dx.length < numPoints || dy.length < numPoints)
			throw new IllegalArgumentException("Data array(s) passed to LineFit.fit too short: " +
					x.length + ", " + y.length + ", " + dx.length + ", " + dy.length);
		// The weight of each point is 1/dy^2; s is the total weight, and sx, sy, sxx and sxy are
		// the weighted sums of x, y, x*x and x*y that the closed-form solution below needs.
		double s = 0.0, sx = 0.0, sy = 0.0, sxx = 0.0, sxy = 0.0;
		if(dy != null)
		{
			for(int i = 0; i < numPoints; i++)
			{
				// A zero dy divides by zero, so the sums become infinite or NaN; NaN also passes
				// the del != 0.0 test, so such values flow into a instead of reaching the error
				// branch.
				s += 1.0/(dy[i] * dy[i]);
				sx += x[i] /(dy[i] * dy[i]);
				sy += y[i] /(dy[i] * dy[i]);
				sxx += (x[i]*x[i])/(dy[i] * dy[i]);
				sxy += (x[i] * y[i])/(dy[i] * dy[i]);
			}
		}
		else
		{
			s = x.length;
			for(int i = 0; i < numPoints; i++)
			{
				sx += x[i];
				sy += y[i];
				sxx += (x[i] * x[i]);
				sxy += (x[i] * y[i]);
			}
		}
		// del is the determinant of the normal equations. It is zero when numPoints is 0, because
		// every sum stays 0, or when all used x values are equal: x={2,2} with unit dy gives s=2,
		// sx=4, sxx=8, del=16-16=0.
		double del = s * sxx - sx * sx;
		if(del != 0.0)
		{
			// Worked example with unit dy, x={0,1,2}, y={1,3,5}: s=3, sx=3, sy=9, sxx=5, sxy=13,
			// del=6, so intercept=(45-39)/6=1 and slope=(39-27)/6=2.
			a[0] = (sxx * sy - sx * sxy) / del;
			a[1] = (s * sxy - sx * sy) / del;
			// Parameter variances from the inverse of the normal matrix; for the example above
			// they are 5/6 and 3/6=0.5. They only mean parameter variances when dy holds the real
			// one-sigma errors.
			a[2] = sxx / del;
			a[3] = s / del;
			double chisq = 0.0;
			for(int i = 0; i < numPoints; i++)
			{
				// Sum of squared residuals, each divided by its own dy, measured against the line
				// just fitted; a perfect fit such as the example gives 0.
				chisq += Math.pow((y[i] - (a[0] + a[1] * x[i]))/dy[i], 2.0);
			}
			// The divisor is numPoints-3 only when numPoints is above 3, so 15 points give
			// chisq/12, while 3 or fewer points report the raw sum unscaled.
			if(numPoints > 3)
				a[4] = chisq / (numPoints - 3);
			else
				a[4] = chisq;
		}
		else
		{
			// can't do fit. Fill a with error values
			a[2] = a[1] = a[0] = 0.;
			// -1 works as a failure flag because the chi-square above is a sum of squares divided
			// by a positive count, so it is never negative. a[3] is not written here and keeps
			// whatever the caller's array held.
			a[4] = -1.;
		}
	}

	/**
	 * Fits with every point given an error of 1, so a[4] becomes the sum of squared residuals,
	 * divided by numPoints-3 when numPoints is above 3, and the variances are those of an
	 * unweighted fit.
	 */
	public static void fit(double [] a, double [] x, double [] y, int numPoints)
		throws IllegalArgumentException
	{
		fit(a, x, y, 1., 1., numPoints);
	}

	/**
	 * Despite its name, percent is used as the absolute y error for every point, while sigma fills
	 * the x-error array, which the core fit ignores. A negative numPoints throws
	 * NegativeArraySizeException here, before the core fit's checks run.
	 */
	public static void fit(double [] a, double [] x, double [] y, double sigma, double percent, int numPoints)
		throws IllegalArgumentException
	{
		// create weighting arrays and fill with the 1-sigma values
		double [] tdx = new double[numPoints];
		// Both arrays are sized exactly numPoints, so they always pass the core fit's length
		// check.
		double [] tdy = new double[numPoints];
		for(int i = 0; i < numPoints; i++)
		{
			tdx[i] = sigma;
			tdy[i] = percent;
		}
		fit(a, x, y, tdx, tdy, numPoints);
	}

	/**
	 * Gives each point a y error proportional to its own value, so larger y values get smaller
	 * weights. y is read here before the core fit validates it, so a null or short y fails with
	 * NullPointerException or ArrayIndexOutOfBoundsException rather than IllegalArgumentException.
	 */
	public static void fitPercent(double [] a, double [] x, double [] y, double sigma, double percent, int numPoints)
		throws IllegalArgumentException
	{
		// Do a fit on percentage error. Use the given error for the x weight (sigma) and
		// the value scaled by percent for the y error
		double [] tdx = new double[numPoints];
		double [] tdy = new double[numPoints];
		for(int i = 0; i < numPoints; i++)
		{
			tdx[i] = sigma;
			// For example, percent=0.01 and y[i]=5.0 give dy=0.05. A y value of 0 gives dy=0,
			// which then divides by zero in the weighted sums.
			tdy[i] = percent * y[i];
		}
		fit(a, x, y, tdx, tdy, numPoints);
	}

	/**
	 * x values for the first branch of main, where they are divided by 3600 in place before
	 * fitting. Every bunch array is fitted with Time.length points, so each must hold at least
	 * that many entries or fit throws.
	 */
	static double [] Time = { 0.768, 60.816, 120.899, 180.983, 241.05, 301.15, 361.233, 421.317, 481.333, 542.333,
		602.333, 662.333, 722.334, 782.334, 842.334, 902.35, 962.351, 1023.35, 1083.35, 1143.351, 1203.367,
		1263.368, 1323.384, 1383.384, 1443.418, 1503.434, 1563.434, 1623.468, 1683.468, 1743.518 };
	/**
	 * bunch2 through bunch36 are y series that the first branch of main fits one after another
	 * against Time.
	 */
	static double [] bunch2 = { 3.779, 3.794, 3.84, 3.706, 3.782, 3.716, 3.723, 3.692, 3.748, 3.728, 3.651,
		3.655, 3.674, 3.671, 3.578, 3.681, 3.616, 3.597, 3.624, 3.527, 3.587, 3.583, 3.652, 3.611, 3.536, 3.572,
		3.608, 3.522, 3.534, 3.531 };
	static double [] bunch3 = { 3.912 ,	3.992 ,	3.851 ,	3.881 ,	3.890 ,	3.885 ,	3.854 ,	3.848 ,	3.835 ,	3.842 ,
		3.861 ,	3.786 ,	3.838 ,	3.765 ,	3.773 ,	3.798 ,	3.797 ,	3.708 ,	3.724 ,	3.684 ,	3.753 ,	3.712 ,	3.682 ,
		3.742 ,	3.705 ,	3.615 ,	3.656 ,	3.623 ,	3.676 ,	3.605 };
	static double [] bunch4 = {	4.002 ,	3.973 ,	3.970 ,	3.915 ,	3.949 ,	3.919 ,	3.883 ,	3.905 ,	3.938 ,	3.885 ,
		3.852 ,	3.916 ,	3.839 ,	3.811 ,	3.816 ,	3.766 ,	3.852 ,	3.703 ,	3.834 ,	3.771 ,	3.728 ,	3.782 ,	3.699 ,
		3.835 ,	3.753 ,	3.780 ,	3.687 ,	3.765 ,	3.742 ,	3.673 };
	static double [] bunch5 = { 5.248 ,	5.307 ,	5.180 ,	5.355 ,	5.288 ,	5.228 ,	5.180 ,	5.233 ,	4.991 ,	5.208 ,
		5.083 ,	5.114 ,	5.075 ,	5.083 ,	5.031 ,	5.075 ,	5.110 ,	5.141 ,	4.999 ,	5.088 ,	5.040 ,	5.092 ,	5.062 ,
		4.929 ,	4.937 ,	4.917 ,	4.917 ,	4.999 ,	4.940 ,	4.932 };
	static double [] bunch6 = { 4.598 ,	4.443 ,	4.495 ,	4.563 ,	4.566 ,	4.478 ,	4.434 ,	4.487 ,	4.448 ,	4.441 ,
		4.545 ,	4.386 ,	4.410 ,	4.388 ,	4.388 ,	4.422 ,	4.393 ,	4.388 ,	4.391 ,	4.461 ,	4.417 ,	4.335 ,	4.318 ,
		4.275 ,	4.307 ,	4.355 ,	4.351 ,	4.307 ,	4.320 ,	4.257 };
	static double [] bunch7 = { 4.656 ,	4.641 ,	4.604 ,	4.633 ,	4.505 ,	4.662 ,	4.534 ,	4.580 ,	4.497 ,	4.455 ,
		4.483 ,	4.429 ,	4.438 ,	4.489 ,	4.497 ,	4.419 ,	4.468 ,	4.373 ,	4.451 ,	4.433 ,	4.448 ,	4.349 ,	4.324 ,
		4.386 ,	4.393 ,	4.274 ,	4.346 ,	4.353 ,	4.298 ,	4.322 };
	static double [] bunch8 = {	5.179 ,	5.317 ,	5.233 ,	5.203 ,	5.087 ,	5.127 ,	5.092 ,	5.180 ,	5.194 ,	4.967 ,
		5.083 ,	5.048 ,	5.066 ,	5.096 ,	5.083 ,	5.100 ,	5.141 ,	4.963 ,	5.015 ,	4.999 ,	4.963 ,	4.979 ,	4.855 ,
		4.952 ,	4.967 ,	4.948 ,	4.742 ,	4.917 ,	4.913 ,	4.895 };
	static double [] bunch9 = { 5.765 ,	5.689 ,	5.682 ,	5.726 ,	5.638 ,	5.689 ,	5.576 ,	5.519 ,	5.583 ,	5.645 ,
		5.576 ,	5.525 ,	5.544 ,	5.383 ,	5.718 ,	5.518 ,	5.525 ,	5.469 ,	5.674 ,	5.512 ,	5.481 ,	5.488 ,	5.361 ,
		5.349 ,	5.499 ,	5.405 ,	5.463 ,	5.323 ,	5.296 ,	5.222 };
	static double [] bunch10 = { 2.044 ,	2.032 ,	2.025 ,	2.044 ,	1.997 ,	2.028 ,	2.019 ,	2.008 ,	2.003 ,	2.004 ,
		1.993 ,	2.030 ,	1.989 ,	2.011 ,	1.963 ,	1.976 ,	1.991 ,	1.976 ,	1.935 ,	1.945 ,	1.949 ,	1.967 ,	1.985 ,
		1.943 ,	1.933 ,	1.918 ,	1.920 ,	1.928 ,	1.911 ,	1.893 };
	static double [] bunch11 = { 2.968 ,	2.971 ,	2.971 ,	2.955 ,	2.910 ,	2.932 ,	2.893 ,	2.957 ,	2.868 ,	2.948 ,
		2.876 ,	2.947 ,	2.892 ,	2.890 ,	2.887 ,	2.830 ,	2.869 ,	2.827 ,	2.838 ,	2.825 ,	2.823 ,	2.838 ,	2.797 ,
		2.775 ,	2.825 ,	2.800 ,	2.806 ,	2.752 ,	2.755 ,	2.754 };
	static double [] bunch12 = { 4.055 ,	4.180 ,	4.109 ,	4.192 ,	4.039 ,	3.998 ,	4.075 ,	4.093 ,	4.013 ,	4.076 ,
		3.991 ,	3.977 ,	4.061 ,	4.004 ,	4.047 ,	3.986 ,	3.974 ,	3.948 ,	3.905 ,	3.910 ,	3.883 ,	3.928 ,	3.776 ,
		3.860 ,	3.900 ,	3.907 ,	3.830 ,	3.840 ,	3.771 ,	3.824 };
	static double [] bunch13 = { 3.394 ,	3.363 ,	3.425 ,	3.392 ,	3.402 ,	3.396 ,	3.308 ,	3.340 ,	3.331 ,	3.322 ,
		3.318 ,	3.278 ,	3.280 ,	3.270 ,	3.279 ,	3.289 ,	3.238 ,	3.283 ,	3.236 ,	3.239 ,	3.202 ,	3.230 ,	3.238 ,
		3.153 ,	3.158 ,	3.178 ,	3.166 ,	3.202 ,	3.143 ,	3.139 };
	static double [] bunch14 = { 5.217 ,	5.130 ,	4.954 ,	5.130 ,	5.126 ,	5.051 ,	5.010 ,	4.939 ,	4.955 ,	4.900 ,
		5.001 ,	4.931 ,	4.942 ,	4.938 ,	4.912 ,	4.806 ,	4.916 ,	4.840 ,	5.017 ,	4.823 ,	4.854 ,	4.851 ,	4.847 ,
		4.759 ,	4.776 ,	4.734 ,	4.753 ,	4.759 ,	4.718 ,	4.623 };
	static double [] bunch15 = { 3.899 ,	3.947 ,	3.908 ,	3.862 ,	3.916 ,	3.790 ,	3.837 ,	3.903 ,	3.845 ,	3.793 ,
		3.852 ,	3.800 ,	3.808 ,	3.697 ,	3.737 ,	3.709 ,	3.785 ,	3.743 ,	3.766 ,	3.731 ,	3.710 ,	3.702 ,	3.696 ,
		3.785 ,	3.691 ,	3.726 ,	3.657 ,	3.588 ,	3.641 ,	3.663 };
	static double [] bunch16 = { 3.610 ,	3.516 ,	3.541 ,	3.580 ,	3.613 ,	3.582 ,	3.479 ,	3.531 ,	3.520 ,	3.454 ,
		3.448 ,	3.502 ,	3.453 ,	3.434 ,	3.467 ,	3.411 ,	3.488 ,	3.425 ,	3.436 ,	3.459 ,	3.365 ,	3.383 ,	3.361 ,
		3.414 ,	3.312 ,	3.427 ,	3.381 ,	3.369 ,	3.330 ,	3.364 };
	static double [] bunch17 = { 5.173 ,	5.187 ,	5.099 ,	5.256 ,	5.206 ,	5.178 ,	5.034 ,	5.095 ,	5.171 ,	5.152 ,
		5.171 ,	5.126 ,	5.056 ,	5.064 ,	5.064 ,	4.938 ,	5.009 ,	4.985 ,	4.954 ,	5.038 ,	4.939 ,	5.139 ,	4.908 ,
		4.942 ,	4.938 ,	4.850 ,	4.942 ,	4.840 ,	4.861 ,	4.833 };
	static double [] bunch18 = { 5.846 ,	5.863 ,	5.907 ,	5.837 ,	5.779 ,	5.796 ,	5.651 ,	5.838 ,	5.563 ,	5.779 ,
		5.709 ,	5.756 ,	5.568 ,	5.694 ,	5.536 ,	5.658 ,	5.709 ,	5.517 ,	5.517 ,	5.543 ,	5.480 ,	5.651 ,	5.568 ,
		5.455 ,	5.609 ,	5.416 ,	5.486 ,	5.370 ,	5.543 ,	5.292 };
	static double [] bunch19 = { 4.690 ,	4.721 ,	4.690 ,	4.687 ,	4.545 ,	4.608 ,	4.617 ,	4.594 ,	4.570 ,	4.596 ,
		4.522 ,	4.503 ,	4.464 ,	4.513 ,	4.401 ,	4.424 ,	4.487 ,	4.466 ,	4.374 ,	4.422 ,	4.351 ,	4.365 ,	4.374 ,
		4.410 ,	4.326 ,	4.336 ,	4.313 ,	4.351 ,	4.422 ,	4.270 };
	static double [] bunch20 = { 5.281 ,	5.387 ,	5.370 ,	5.281 ,	5.291 ,	5.302 ,	5.211 ,	5.353 ,	5.171 ,	5.235 ,
		5.047 ,	5.108 ,	5.116 ,	5.235 ,	5.226 ,	5.182 ,	5.139 ,	5.176 ,	5.171 ,	5.029 ,	5.107 ,	5.001 ,	4.946 ,
		5.073 ,	5.050 ,	4.965 ,	4.973 ,	5.000 ,	5.064 ,	5.167 };
	static double [] bunch21 = { 5.992 ,	6.095 ,	6.152 ,	5.972 ,	6.053 ,	6.106 ,	6.152 ,	5.972 ,	6.022 ,	6.042 ,
		5.837 ,	5.935 ,	5.993 ,	6.084 ,	5.993 ,	5.787 ,	5.972 ,	6.116 ,	5.934 ,	5.763 ,	5.687 ,	5.820 ,	6.032 ,
		5.673 ,	5.694 ,	5.601 ,	5.665 ,	5.819 ,	5.622 ,	5.637 };
	static double [] bunch22 = { 5.415 ,	5.387 ,	5.281 ,	5.370 ,	5.220 ,	5.250 ,	5.171 ,	5.296 ,	5.162 ,	5.076 ,
		5.166 ,	5.171 ,	5.201 ,	5.175 ,	5.125 ,	5.090 ,	4.996 ,	5.081 ,	5.077 ,	5.055 ,	5.068 ,	4.977 ,	4.942 ,
		5.001 ,	4.965 ,	4.857 ,	5.001 ,	5.020 ,	4.933 ,	4.927 };
	static double [] bunch23 = { 5.045 ,	5.017 ,	5.055 ,	5.025 ,	5.050 ,	4.989 ,	4.839 ,	4.942 ,	4.965 ,	4.896 ,
		4.973 ,	4.878 ,	4.922 ,	4.832 ,	4.875 ,	4.926 ,	4.785 ,	4.785 ,	4.930 ,	4.825 ,	4.717 ,	4.746 ,	4.761 ,
		4.684 ,	4.745 ,	4.832 ,	4.746 ,	4.705 ,	4.695 ,	4.594 };
	static double [] bunch24 = { 5.795 ,	5.907 ,	5.795 ,	5.953 ,	5.693 ,	5.787 ,	5.716 ,	5.536 ,	5.650 ,	5.594 ,
		5.658 ,	5.709 ,	5.763 ,	5.731 ,	5.650 ,	5.561 ,	5.601 ,	5.694 ,	5.615 ,	5.555 ,	5.622 ,	5.485 ,	5.548 ,
		5.510 ,	5.536 ,	5.467 ,	5.665 ,	5.358 ,	5.522 ,	5.236 };
	static double [] bunch25 = { 5.138 ,	4.915 ,	5.045 ,	5.085 ,	4.934 ,	5.157 ,	5.068 ,	4.965 ,	5.054 ,	5.004 ,
		5.000 ,	4.953 ,	4.922 ,	4.980 ,	5.041 ,	4.832 ,	4.900 ,	4.857 ,	4.781 ,	4.863 ,	4.881 ,	4.822 ,	4.933 ,
		4.945 ,	4.818 ,	4.778 ,	4.808 ,	4.748 ,	4.729 ,	4.693 };
	static double [] bunch26 = { 3.980 ,	4.053 ,	3.988 ,	4.029 ,	3.976 ,	3.917 ,	3.908 ,	3.906 ,	3.874 ,	3.956 ,
		3.938 ,	3.900 ,	3.863 ,	3.888 ,	3.883 ,	3.836 ,	3.856 ,	3.832 ,	3.888 ,	3.706 ,	3.780 ,	3.793 ,	3.771 ,
		3.767 ,	3.727 ,	3.731 ,	3.745 ,	3.748 ,	3.664 ,	3.700 };
	static double [] bunch27 = { 4.292 ,	4.176 ,	4.187 ,	4.273 ,	4.264 ,	4.219 ,	4.215 ,	4.271 ,	4.190 ,	4.202 ,
		4.170 ,	4.250 ,	4.193 ,	4.115 ,	4.075 ,	4.046 ,	4.173 ,	4.069 ,	4.065 ,	4.015 ,	4.106 ,	4.034 ,	4.009 ,
		3.988 ,	3.996 ,	3.984 ,	3.920 ,	3.897 ,	3.904 ,	3.933 };
	static double [] bunch28 = { 4.354 ,	4.325 ,	4.343 ,	4.295 ,	4.262 ,	4.235 ,	4.241 ,	4.273 ,	4.254 ,	4.171 ,
		4.175 ,	4.258 ,	4.179 ,	4.151 ,	4.149 ,	4.149 ,	4.102 ,	4.132 ,	4.128 ,	4.191 ,	4.120 ,	4.117 ,	3.989 ,
		4.027 ,	4.171 ,	4.032 ,	3.980 ,	4.148 ,	4.026 ,	3.984 };
	static double [] bunch29 = { 5.137 ,	5.224 ,	5.054 ,	5.084 ,	4.999 ,	5.075 ,	4.903 ,	5.027 ,	4.941 ,	4.951 ,
		5.028 ,	4.932 ,	5.023 ,	4.910 ,	5.067 ,	4.891 ,	4.767 ,	4.835 ,	4.960 ,	4.921 ,	4.848 ,	4.948 ,	4.813 ,
		4.794 ,	4.790 ,	4.818 ,	4.827 ,	4.722 ,	4.728 ,	4.925 };
	static double [] bunch30 = { 4.991 ,	4.936 ,	5.110 ,	5.050 ,	5.003 ,	4.888 ,	5.053 ,	4.991 ,	5.008 ,	4.920 ,
		4.848 ,	4.895 ,	4.956 ,	4.884 ,	4.859 ,	4.834 ,	4.834 ,	4.764 ,	4.828 ,	4.820 ,	4.807 ,	4.838 ,	4.712 ,
		4.700 ,	4.767 ,	4.817 ,	4.716 ,	4.667 ,	4.712 ,	4.735 };
	static double [] bunch31 = { 4.963 ,	4.884 ,	4.813 ,	4.906 ,	4.862 ,	4.817 ,	4.848 ,	4.813 ,	4.891 ,	4.916 ,
		4.780 ,	4.767 ,	4.862 ,	4.728 ,	4.741 ,	4.716 ,	4.744 ,	4.800 ,	4.664 ,	4.670 ,	4.565 ,	4.533 ,	4.731 ,
		4.620 ,	4.546 ,	4.593 ,	4.698 ,	4.587 ,	4.632 ,	4.647 };
	static double [] bunch32 = { 5.300 ,	5.169 ,	5.253 ,	5.335 ,	5.234 ,	5.303 ,	5.141 ,	5.176 ,	5.249 ,	5.180 ,
		5.132 ,	5.224 ,	5.229 ,	5.128 ,	5.185 ,	5.209 ,	5.058 ,	5.003 ,	5.110 ,	5.011 ,	5.128 ,	4.948 ,	4.963 ,
		4.917 ,	5.049 ,	4.917 ,	5.101 ,	4.895 ,	4.940 ,	4.972 };
	static double [] bunch33 = { 5.870 ,	5.887 ,	5.960 ,	5.981 ,	5.761 ,	5.707 ,	5.852 ,	5.961 ,	5.769 ,	5.745 ,
		5.835 ,	5.722 ,	5.769 ,	5.699 ,	5.753 ,	5.670 ,	5.606 ,	5.785 ,	5.593 ,	5.634 ,	5.593 ,	5.586 ,	5.579 ,
		5.586 ,	5.656 ,	5.413 ,	5.453 ,	5.390 ,	5.521 ,	5.509 };
	static double [] bunch34 = { 3.983 ,	3.879 ,	3.855 ,	3.882 ,	3.852 ,	3.819 ,	3.821 ,	3.809 ,	3.809 ,	3.714 ,
		3.794 ,	3.756 ,	3.795 ,	3.762 ,	3.768 ,	3.765 ,	3.765 ,	3.755 ,	3.718 ,	3.773 ,	3.665 ,	3.712 ,	3.710 ,
		3.676 ,	3.710 ,	3.627 ,	3.706 ,	3.614 ,	3.613 ,	3.642 };
	static double [] bunch35 = { 4.094 ,	4.069 ,	4.038 ,	4.098 ,	4.006 ,	4.072 ,	3.945 ,	4.031 ,	4.004 ,	3.927 ,
		3.996 ,	3.982 ,	3.962 ,	3.868 ,	3.954 ,	3.930 ,	3.956 ,	3.883 ,	3.887 ,	3.858 ,	3.890 ,	3.901 ,	3.865 ,
		3.773 ,	3.851 ,	3.819 ,	3.801 ,	3.793 ,	3.825 ,	3.798 };
	static double [] bunch36 = { 5.003 ,	4.816 ,	4.920 ,	4.800 ,	4.894 ,	4.786 ,	4.898 ,	4.803 ,	4.658 ,	4.731 ,
		4.688 ,	4.706 ,	4.753 ,	4.734 ,	4.661 ,	4.655 ,	4.634 ,	4.773 ,	4.493 ,	4.703 ,	4.661 ,	4.703 ,	4.678 ,
		4.573 ,	4.622 ,	4.600 ,	4.511 ,	4.634 ,	4.527 ,	4.530 };
	// data point every 10 minutes
	static double [] FBIPNG= { 8627.037 ,8449.847 ,8321.594 ,8215.854 ,8119.814 ,8036.227 ,7959.508 ,7902.227 ,7852.291 ,7807.265 ,
		7766.469 ,7733.938 ,7700.408 ,7667.675 ,7633.786 ,7600.735 ,7574.230 ,7545.967 ,7513.077 ,7489.127 ,7464.976 ,
		7438.872 ,7414.283 ,7387.858 ,7367.061 ,7346.624 ,7322.953 ,7305.829 ,7279.883 ,7257.729 ,7242.001 ,7222.681 ,
		7203.043 ,7191.507 ,7167.397 ,7152.148 ,7134.944 ,7117.780 ,7105.366 ,7087.723 ,7074.191 ,7064.530 ,7049.442 ,
		7042.777 ,7027.008 ,7018.387 ,7003.658 ,6991.883 ,6982.782 ,6974.079 ,6957.634 ,6953.083 ,6936.158 ,6929.772 ,
		6919.553 ,6901.512 ,6891.012 ,6886.422 ,6875.405 ,6866.624 ,6854.369 ,6846.186 ,6834.609 ,6822.993 ,6812.497 ,
		6806.189 ,6789.146 ,6778.844 ,6770.943 ,6763.039 ,6752.580 ,6742.801 ,6731.545 ,6717.974 ,6715.737 ,6706.118 ,
		6689.512 ,6678.575 ,6673.026 ,6663.805 ,6654.186 ,6645.004 ,6636.463 ,6630.514 ,6618.221 ,6609.439 ,6598.262 ,
		6589.601 ,6578.982 ,6574.990 ,6561.498 ,6552.278 ,6540.422 ,6532.998 ,6524.854 ,6516.632 ,6505.175 ,6498.270 ,
		6493.480 ,6485.536 ,6472.403 ,6464.899 ,6452.047 ,6438.514 ,6439.193 ,6429.374 ,6415.322 ,6405.583 ,6398.280 ,
		6391.292 ,6382.231 ,6374.049 ,6363.510 ,6352.453 ,6350.458 ,6334.610 ,6324.991 ,6324.032 ,6316.408 ,6305.072 ,
		6294.375 ,6286.152 ,6277.132 ,6270.024 ,6258.809 ,6252.622 ,6244.478 };
	/**
	 * Prints one line to standard output.
	 */
	static void testpln(String msg)
	{
		System.out.println(msg);
	}

	/**
	 * Fits numPtsToUse consecutive points starting at index start, after shifting x so the
	 * window's first x becomes 0. The intercept a[0] is therefore the line's value at the start of
	 * the window. start+numPtsToUse must not exceed the length of x or y, or the copy throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static final void fitTest(double [] a, double [] x, double [] y, int numPoints, int start, int numPtsToUse)
	{
		double [] nt = new double[numPtsToUse];
		double [] ny = new double[numPtsToUse];
		double t0 = x[start];
		for(int i = 0; i < numPtsToUse; i++)
		{
			// Subtracting t0 keeps the x values small, so sxx and del are not dominated by a large
			// offset, and it measures the zero crossing from the start of the window.
			nt[i] = x[i+start] - t0;
			ny[i] = y[i+start];
		}
		fit(a, nt, ny, numPtsToUse);
	}

	/**
	 * Copies up to length values starting at start into a new array. When the input runs out
	 * first, the remaining entries stay 0.0: input length 5, start 3, length 4 gives {input[3],
	 * input[4], 0, 0}. A negative start throws on the first read.
	 */
	static final double [] subArray(double [] input, int start, int length)
	{
		double [] retval = new double[length];
		// The second test is what stops the copy at the end of input instead of throwing.
		for(int i = 0; i < length && (i+start) < input.length; i++)
			retval[i] = input[i+start];
		return retval;
	}

	/**
	 * Runs one of two fixed test scenarios, prints each fit and then the total elapsed wall time.
	 * par is reused, so every fit overwrites the previous results, except a[3] in the failure
	 * case.
	 */
	public static void main(String [] argv)
	{
		// Only the branch matching this constant runs; changing it to 0 selects the bunch series
		// run.
		int select = 1;
		double [] par = new double[5];
		// Timestamp taken before any fitting, so the reported time covers all fits and all
		// printing.
		long t = System.nanoTime();
		double tau = 0., tau1 = 0.;
		switch(select)
		{
			case 0:
				// Scales the static Time array itself, not a copy, so the scaling lasts for the
				// rest of the run and a second pass would divide again.
				for(int i = 0; i < Time.length; i++)
					Time[i] /= 3600.;
				fit(par, Time, bunch2, Time.length);
				// -a[0]/a[1] is the x at which the fitted line reaches zero: intercept 10 and
				// slope -2 give 5. A zero slope divides by zero, and the failure case, with both
				// set to 0, gives NaN.
				tau = -par[0]/par[1];
				testpln("bunch2: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch3, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch3: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch4, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch4: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch5, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch5: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch6, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch6: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch7, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch7: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch8, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch8: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch9, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch9: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch10, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch10: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch11, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch11: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch12, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch12: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch13, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch13: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch14, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch14: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch15, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch15: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch16, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch16: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch17, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch17: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch18, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch18: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch19, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch19: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch20, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch20: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch21, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch21: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch22, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch22: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch23, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch23: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch24, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch24: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch25, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch25: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch26, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch26: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch27, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch27: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch28, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch28: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch29, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch29: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch30, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch30: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch31, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch31: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch32, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch32: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch33, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch33: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch34, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch34: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch35, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch35: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				fit(par, Time, bunch36, Time.length);
				tau = -par[0]/par[1];
				testpln("bunch36: Tau=" + tau + ", par: " + par[0] + ", " + par[1] + ", " + par[2] + ", " + par[3] + ", " + par[4]);
				break;
			case 1: // the FBI PNG data set. 10 minute gap
				// tm[i] = i*10/60, so points are 1/6 apart: index 6 gives 1.0 and index 12 gives
				// 2.0.
				double [] tm = new double[FBIPNG.length];
				for(int i = 0; i < FBIPNG.length; i++)
					tm[i] = (i*10.)/60;
				// Windows of 15 points that advance 3 points each time: start 0 covers indices
				// 0..14, start 3 covers 3..17. The strict < keeps each window inside FBIPNG, so
				// neither method below reads past the end.
				for(int start = 0; (start+15) < FBIPNG.length; start += 3)
				{
					// First method: fit on times shifted to begin at 0, so tau is measured from
					// the start of the window.
					fitTest(par, tm, FBIPNG, tm.length, start, 15);
					tau = -par[0]/par[1];
					testpln("FBIPNG 1: start at " + start + ", Tau=" + tau + ", par: " + par[0] + ", " + par[1] +
						", " + par[2] + ", " + par[3] + ", " + par[4]);
					// Second method: fit on the same 15 points with times left unshifted. subArray
					// never pads here because the loop condition keeps the window in range.
					double [] newtime = subArray(tm, start, 15);
					double [] newX = subArray(FBIPNG, start, 15);
					fit(par, newtime, newX, newX.length);
					// Algebraically -(t0 + a0/a1) = (-a0/a1) - t0: the unshifted zero crossing
					// minus the window's start time, the same quantity as tau from the first
					// method.
					tau1 = -(newtime[0] + par[0]/par[1]); // shift by the first time point to get a value relative to it
					testpln("FBIPNG 2: start at " + 0 + ", Tau=" + tau + ", par: " + par[0] + ", " + par[1] +
						", " + par[2] + ", " + par[3] + ", " + par[4]);
					// Prints both estimates side by side; because they describe the same crossing,
					// they should agree up to rounding from the different x offsets.
					testpln(tau + " " + tau1);
				}
				break;
		}
		// Nanosecond difference converted to seconds by dividing by 1E9.
		double totalTime = ((double)(System.nanoTime()-t))/1E9;
		System.out.println("Total time = " + totalTime + " seconds");
	}
}
