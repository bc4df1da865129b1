/*
 * The constructor shows a file chooser and reads the chosen file at once, so every instance holds
 * a loaded scan, and cancelling throws IOException instead. Reading goes through two phases:
 * name/value lines fill a header map until the first line whose first field parses as a number.
 * That line makes initGrid build the axes and empty grids from the header, and from then on each
 * line fills one grid point. After the last line the grids are zeroed at (0,0) and scaled. The
 * getters then return the axes as copies and the grid values one point at a time.
 */
package gov.velvetro.controls.applications.Booster.BooApScanViewer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Reads one scan from a comma separated file the user picks, holding the same fields as the scan
 * tables APScanReadDB reads: header lines "name,value" (period, section, date, description,
 * HMinPos, HMaxPos, VMinPos, VMaxPos, Hpoints, Vpoints), then one "ChargeA,ChargeB" line per
 * point in the order of the data table (Y fastest). The data are treated as in APScanReadDB:
 * negative readings become 0, point (0,0) is zeroed, and each grid is scaled to 100 at its
 * maximum.
 */
public class APScanRead {

    private int maxXSlots;
    private int maxYSlots;
    private double[] valueX;
    private double[] valueY;
    private double[][] chargeA;
    private double[][] chargeB;
    private String date = "";
    private String description = "";
    private int period;
    private int section;

    public APScanRead() throws IOException {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Open Aperture Scan");
        chooser.setFileFilter(new FileNameExtensionFilter("Aperture scan (*.csv)", "csv"));
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            throw new IOException("No aperture scan file chosen");
        }
        read(chooser.getSelectedFile());
    }

    private void read(File file) throws IOException {
        Map<String, String> header = new HashMap<String, String>();
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            String line;
            // i is the X index and j the Y index; j moves on every data line and i only when j
            // wraps.
            int i = 0, j = 0;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                // The limit of 2 keeps any further commas in f[1], so "1,2,3" gives "2,3", which
                // fails parseDouble and becomes an IOException.
                String[] f = line.split(",", 2);
                if (chargeA == null) {
                    // A line whose first field is a number ends the header, even if it looks like
                    // a name/value pair.
                    if (f.length == 2 && !isNumber(f[0])) {
                        header.put(f[0].trim().toLowerCase(), f[1].trim());
                        continue;
                    }
                    // Runs only once, because chargeA is no longer null afterwards.
                    initGrid(header);
                }
                if (f.length < 2) {
                    throw new IOException("Bad data line in " + file + ": " + line);
                }
                chargeA[i][j] = Math.max(0.0, Double.parseDouble(f[0].trim()));
                chargeB[i][j] = Math.max(0.0, Double.parseDouble(f[1].trim()));
                j++;
                // With Vpoints 2 and Hpoints 3, lines go to (0,0), (0,1), (1,0), (1,1), (2,0),
                // (2,1); a seventh line wraps back to (0,0) and overwrites it.
                j %= maxYSlots;
                if (j == 0) {
                    i++;
                    i %= maxXSlots;
                }
            }
        } catch (NumberFormatException e) {
            throw new IOException("Bad number in " + file + ": " + e.getMessage());
        } finally {
            in.close();
        }
        // A file with header lines only still gets grids, all zeros.
        if (chargeA == null) {
            initGrid(header);
        }
        // Zeroed before scale, so this point plays no part in the maximum.
        chargeA[0][0] = 0.0;
        chargeB[0][0] = 0.0;
        scale(chargeA);
        scale(chargeB);
    }

    private static boolean isNumber(String s) {
        try {
            Double.parseDouble(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void initGrid(Map<String, String> h) throws IOException {
        try {
            // Period, section, date and description may be missing; the four positions and the two
            // point counts may not. A missing key gives null, which makes parseDouble throw
            // NullPointerException and parseInt throw NumberFormatException, and both are reported
            // with the keys that were found.
            period = Integer.parseInt(h.getOrDefault("period", "0"));
            section = Integer.parseInt(h.getOrDefault("section", "0"));
            date = h.getOrDefault("date", "");
            description = h.getOrDefault("description", "");
            double xMin = Double.parseDouble(h.get("hminpos"));
            double xMax = Double.parseDouble(h.get("hmaxpos"));
            double yMin = Double.parseDouble(h.get("vminpos"));
            double yMax = Double.parseDouble(h.get("vmaxpos"));
            maxXSlots = Integer.parseInt(h.get("hpoints"));
            maxYSlots = Integer.parseInt(h.get("vpoints"));
            valueX = new double[maxXSlots];
            valueY = new double[maxYSlots];
            for (int i = 0; i < maxXSlots; i++) {
                // Evenly spaced from min to max: HMinPos -10, HMaxPos 10, Hpoints 5 give -10, -5,
                // 0, 5, 10. A single point sits at the minimum.
                valueX[i] = maxXSlots > 1 ? xMin + i * (xMax - xMin) / (maxXSlots - 1) : xMin;
            }
            for (int j = 0; j < maxYSlots; j++) {
                valueY[j] = maxYSlots > 1 ? yMin + j * (yMax - yMin) / (maxYSlots - 1) : yMin;
            }
        } catch (NullPointerException | NumberFormatException e) {
            throw new IOException("Aperture scan header incomplete: " + h.keySet());
        }
        chargeA = new double[maxXSlots][maxYSlots];
        chargeB = new double[maxXSlots][maxYSlots];
    }

    private static void scale(double[][] c) {
        // Starting at the smallest positive double keeps an all-zero grid at 0 instead of NaN,
        // since 0 divided by it is 0. Otherwise the maximum maps to 100, e.g. with a maximum of 50
        // a value of 25 becomes 50.
        double max = Double.MIN_VALUE;
        for (double[] row : c) {
            for (double v : row) {
                if (v > max) {
                    max = v;
                }
            }
        }
        for (double[] row : c) {
            for (int j = 0; j < row.length; j++) {
                row[j] = (row[j] / max) * 100.0;
            }
        }
    }

    public int xBins() {
        return maxXSlots;
    }

    public int yBins() {
        return maxYSlots;
    }

    public double[] getXvals() {
        return Arrays.copyOf(valueX, maxXSlots);
    }

    public double[] getYvals() {
        return Arrays.copyOf(valueY, maxYSlots);
    }

    public double scanDataA(int i, int j) {
        return chargeA[i][j];
    }

    public double scanDataB(int i, int j) {
        return chargeB[i][j];
    }

    public String getScanDate() {
        return date;
    }

    public String getScanDesc() {
        return description;
    }

    public int getScanPeriod() {
        return period;
    }

    /**
     * As in APScanReadDB: a section of -1 means short, anything else long.
     */
    public boolean isLongSection() {
        return section != -1;
    }
}
