package gov.velvetro.controls.applications.TouchPointApp;

/**
 * Finds the scraper position where a signal changes its behaviour: where the losses start to
 * rise as the scraper touches the beam (touch point), or where the signal dies away as the
 * scraper cuts the whole beam (extinction point). The signal against scraper position is fitted
 * by two straight lines that meet at a break position; every break position from the lower to
 * the upper limit, in steps of stepSize, is tried, and the one with the smallest sum of squared
 * residuals is MTP. Only points inside the limits take part in the fits.
 */
public class touchPoint {

	/** step between the break positions tried, in scraper position units (mm) */
	public double stepSize = 0.1;
	/** the break position found by Run(); the lower limit until a fit succeeds */
	public double MTP;

	private double lowLimit;
	private double highLimit;
	private double[] position;
	private double[] signal;

	public touchPoint() {
	}

	/**
	 * The range of scraper positions searched; the two limits may come in either order.
	 */
	public void setLimits(double low, double high) {
		lowLimit = Math.min(low, high);
		highLimit = Math.max(low, high);
		MTP = lowLimit;
	}

	/**
	 * The scraper positions and the signal read at each of them (same length).
	 */
	public void setData(double[] position, double[] signal) {
		if (position == null || signal == null || position.length != signal.length)
			throw new IllegalArgumentException("position and signal must have the same length");
		this.position = position;
		this.signal = signal;
	}

	/**
	 * Searches the break position. Throws IllegalStateException without data, and when fewer than
	 * four points lie inside the limits.
	 */
	public void Run() {
		if (position == null)
			throw new IllegalStateException("no data");
		if (stepSize <= 0)
			throw new IllegalStateException("stepSize must be positive");
		int n = 0;
		for (int i = 0; i < position.length; i++)
			if (position[i] >= lowLimit && position[i] <= highLimit)
				n++;
		if (n < 4)
			throw new IllegalStateException("only " + n + " points between " + lowLimit + " and " + highLimit);
		double best = Double.MAX_VALUE;
		double bestBreak = lowLimit;
		int steps = (int) Math.floor((highLimit - lowLimit) / stepSize + 1e-9);
		for (int s = 0; s <= steps; s++) {
			double x0 = lowLimit + s * stepSize;
			double sse = lineSSE(lowLimit, x0, false) + lineSSE(x0, highLimit, true);
			if (sse < best) {
				best = sse;
				bestBreak = x0;
			}
		}
		MTP = bestBreak;
	}

	/**
	 * Sum of squared residuals of the least squares line through the points with position from
	 * lo to hi (lo included; hi included only when upperIncluded). Fewer than two points fit
	 * exactly (0); points all at one position are fitted by their mean.
	 */
	private double lineSSE(double lo, double hi, boolean upperIncluded) {
		int n = 0;
		double sx = 0, sy = 0, sxx = 0, sxy = 0;
		for (int i = 0; i < position.length; i++) {
			double x = position[i];
			if (x < lo || x > hi || (!upperIncluded && x == hi))
				continue;
			double y = signal[i];
			n++;
			sx += x;
			sy += y;
			sxx += x * x;
			sxy += x * y;
		}
		if (n < 2)
			return 0;
		double d = n * sxx - sx * sx;
		double slope = d == 0 ? 0 : (n * sxy - sx * sy) / d;
		double intercept = (sy - slope * sx) / n;
		double sse = 0;
		for (int i = 0; i < position.length; i++) {
			double x = position[i];
			if (x < lo || x > hi || (!upperIncluded && x == hi))
				continue;
			double r = signal[i] - (intercept + slope * x);
			sse += r * r;
		}
		return sse;
	}
}
