/*
 * A timestamped sample whose numbered readings are fetched by index.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import java.util.Date;

public interface HistogramPoint {
    long getTime();
    Date getDate();
    float getReading(int i);
}
