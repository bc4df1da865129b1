/*
 * Builds a 256-entry colour table by blending linearly between neighbouring colours in the given
 * array, then maps a value to its colour by a table lookup.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import java.awt.Color;

public class ColorIndex
    {
        private final Color[] index = new Color[256];

        /**
         * Needs at least two colours. With three colours, delta is 128, and i=64 gives halfway
         * between colours 0 and 1.
         */
        public ColorIndex(final Color[] colors)
            {
                for (int i = 0; i < index.length; i++)
                    {
                        final double delta = (double)index.length / (colors.length - 1);
                        // Because i is below 256, c is at most colors.length - 2, so c+1 stays in
                        // range.
                        final int c = (int)(i / delta);
                        final int iMin = (int)(c * delta);
                        final int iMax = (int)((c + 1) * delta);
                        final double proximity = (double)(i - iMin) / (iMax - iMin);

                        // Filling the table from the top down makes value 1.0 give colors[0] and
                        // value 0.0 give nearly the last colour.
                        index[index.length - 1 - i] = new Color((int)(colors[c].getRed() * (1.0 - proximity) +
                                                                      colors[c+1].getRed() * proximity),
                                                                (int)(colors[c].getGreen() * (1.0 - proximity) +
                                                                      colors[c+1].getGreen() * proximity),
                                                                (int)(colors[c].getBlue() * (1.0 - proximity) +
                                                                      colors[c+1].getBlue() * proximity));
                     }
            }

        public Color getColor(final double value)
            {
                // The value must lie in 0 to 1. For example, 0.5 reads entry 127.
                return index[(int)(value * 255)];
            }
    }
