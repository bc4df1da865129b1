/*
 * Keeps a panel in step with a HistogramData source while it is on screen: between addNotify and
 * removeNotify, its listener passes clear, add and delete events to three abstract hooks that
 * subclasses implement. On attach, restore clears the panel and replays every point the source now
 * holds, so the panel catches up on anything that changed while it was detached.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import java.text.Format;
import java.text.SimpleDateFormat;

import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public abstract class AbstractHistogramPanel extends JPanel implements HistogramPanel
    {
        private static final Format dateFormat =
            new SimpleDateFormat(System.getProperty("autotune.dateFormat"));

        /**
         * Held in a final field because the same instance must be passed to both
         * addHistogramListener and removeHistogramListener.
         */
        private final HistogramListener listener =
            new HistogramListener()
                {
                    public void histogramClear(HistogramEvent evt)
                        {
                            newControlFile();
                        }

                    public void histogramAddPoints(HistogramEvent evt)
                        {
                            newPoints(evt.getPoints());
                        }

                    public void histogramDeletePoints(HistogramEvent evt)
                        {
                            stalePoints(evt.getPoints());
                        }
                };

        private final HistogramData histogramData;

        public AbstractHistogramPanel(final HistogramData histogramData)
            {
                // The null layout manager means subclasses must set the bounds of any child
                // components themselves.
                super(null);

                this.histogramData = histogramData;
                setBorder(new BevelBorder(BevelBorder.RAISED));
            }

        public void addNotify()
            {
                super.addNotify();
                // Registering before restore means events that follow the replay still reach the
                // hooks.
                histogramData.addHistogramListener(listener);
                restore();
            }
        public void removeNotify()
            {
                super.removeNotify();
                histogramData.removeHistogramListener(listener);
            }

        /**
         * Returning true tells Swing that this panel paints every one of its pixels, so nothing
         * behind it is repainted first.
         */
        public boolean isOpaque()
            {
                return true;
            }

        protected String getIndexName(final int i)
            {
                return histogramData.getNames(i);
            }
        protected double getIndexNominal(final int i)
            {
                return histogramData.getNominal(i);
            }
        protected double getIndexTolerance(final int i)
            {
                return histogramData.getTolerance(i);
            }

        protected abstract void newControlFile();
        protected abstract void newPoints(final HistogramPoint[] points);
        protected abstract void stalePoints(final HistogramPoint[] points);

        public void clear()
            {
                newControlFile();
            }

        /**
         * The clear is needed because newPoints only adds, so replaying without it would draw
         * points twice.
         */
        public void restore()
            {
                clear();
                newPoints(histogramData.getPoints());
            }
    }
