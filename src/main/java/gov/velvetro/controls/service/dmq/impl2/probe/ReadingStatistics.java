/*
 * Tallies reading counts and timing skew and merges another tally field by field. getTimeSkew
 * returns the mean skew per sample (a sum of 30 over 4 samples gives 7.5), or NaN when there are
 * no samples.
 */
package gov.velvetro.controls.service.dmq.impl2.probe;

class ReadingStatistics {

	int received;
	int missing;
	int errors;
	int timeSamples;
	long timeSkewSum;

	void add(ReadingStatistics other) {
		this.received += other.received;
		this.missing += other.missing;
		this.errors += other.errors;
		this.timeSamples += other.timeSamples;
		this.timeSkewSum += other.timeSkewSum;
	}

	double getTimeSkew() {
		if (timeSamples == 0) return Double.NaN; 
		return ((double)timeSkewSum / (double)timeSamples);
	}
}
