/*
 * Builds titled integer series from buffer readings and hands them to a plot window. The first
 * constructor takes three rows of readings (events, status and control) and passes them to
 * EvStCnPlot; the second takes one status series and passes it to HeaterPlot. Both start the title
 * with a label chosen by house number 0 to 7, then branch on source. For qpm, the title gets the
 * current time and date and the values are copied as they are; any other source string is appended
 * to the title and each series moves one sample earlier. Doubles become ints through intValue,
 * which drops any fraction.
 */
package gov.velvetro.controls.applications.lbqpm;

import java.text.DateFormat;
import java.util.Date;

public class BufferStatusPlot {

	private static final long serialVersionUID = 1L;
    /**
     * Static, so each construction overwrites the one title shared by all instances; it is always
     * set before the plot is created.
     */
    private static String title;

    public BufferStatusPlot(Double[][] data, int grid, int start, int end, int house, String source) {

        // Each array is one slot longer than its input; the last slot stays zero for every
        // source.
        int[] events = new int[data[0].length + 1];
        int[] status = new int [data[1].length + 1];
        int[] control = new int [data[2].length + 1];

        StringBuffer temp = new StringBuffer();
        // A house outside 0 to 7 adds no label, so the title starts directly with the QPM text or
        // the source.
        switch (house) {
            case 0:
                temp.append("House  B0 Q2-4       ");
                break;
            case 1:
                temp.append("House  B0 Q3         ");
                break;
            case 2:
                temp.append("House  B0 Q5         ");
                break;
            case 3:
                temp.append("House  B0 Q6         ");
                break;
            case 4:
                temp.append("House  D0 Q2-4       ");
                break;
            case 5:
                temp.append("House  D0 Q3         ");
                break;
            case 6:
                temp.append("House  D0 Q5         ");
                break;
            case 7:
                temp.append("House  D0 Q6         ");
                break;
        }

        // Source must be non-null; the test ignores case, so QPM and qpm both take this branch.
        if (source.equalsIgnoreCase("qpm")) {
            DateFormat defaultDate = DateFormat.getDateInstance ();
            DateFormat shortTime = DateFormat.getTimeInstance (DateFormat.SHORT);
            // The time uses the short style and the date the default style of the default locale,
            // both read at construction.
            temp.append("   QPM     " + shortTime.format(new Date())+ "    " + defaultDate.format( new Date ())).toString();
            title = new String(temp);

            for (int i=0; i<data[0].length; i++) {
                events[i] = data[0][i].intValue ();
            }
            for (int i=0; i<data[1].length; i++) {
                status[i] = data[1][i].intValue ();
            }
            for (int i=0; i<data[2].length; i++) {
                control[i] = data[2][i].intValue ();
            }
        } else {
            title = new String(temp + source);
            // With readings a, b, c the loops give b, c and the statements below repeat c, so the
            // array becomes b, c, c, 0; each row needs at least one reading here, since an empty
            // row gives index -1 and throws.
            for (int i=0; i<(data[0].length - 1); i++) {
                events[i] = data[0][i+1].intValue ();                        // shift left by one sample
            }
            for (int i=0; i<(data[1].length -1); i++) {
                status[i] = data[1][i+1].intValue ();
            }
            for (int i=0; i<(data[2].length-1); i++) {
                control[i] = data[2][i+1].intValue ();
            }
            events[data[0].length-1] = data[0][data[0].length-1].intValue();    // keep last value the same as before by moving it up one tick
            status[data[1].length-1] = data[1][data[1].length-1].intValue ();
            control[data[2].length-1] = data[2][data[2].length-1].intValue ();
        }
        // The plot object is not kept; this constructor only creates it.
        new EvStCnPlot (title, events, status, control, start, end);
    }

    /**
     * Single-series variant that follows the same house, source and shift rules as the three-row
     * constructor, with shorter house labels and a Heater Status tag in the qpm title.
     */
    public BufferStatusPlot(Double[] status, int  grid, int start, int end, int house, String source) {

        int[] data = new int [status.length + 1];
        StringBuffer temp = new StringBuffer();
        switch (house) {
            case 0:
                temp.append("House B0 Q2-4   ");
                break;
            case 1:
                temp.append ("House B0 Q3   ");
                break;
            case 2:
                temp.append ("House B0 Q5   ");
                break;
            case 3:
                temp.append ("House B0 Q6   ");
                break;
            case 4:
                temp.append ("House D0 Q2-4   ");
                break;
            case 5:
                temp.append ("House D0 Q3   ");
                break;
            case 6:
                temp.append ("House D0 Q5   ");
                break;
            case 7:
                temp.append ("House D0 Q6   ");
                break;
        }

        if (source.equalsIgnoreCase("qpm")) {
            DateFormat defaultDate = DateFormat.getDateInstance ();
            DateFormat shortTime = DateFormat.getTimeInstance (DateFormat.SHORT);
            temp.append("   Heater Status        "+ shortTime.format(new Date())+ "    " + defaultDate.format( new Date())).toString();
            title = new String(temp);

            for (int i=0; i<status.length; i++) {
                data[i] = status[i].intValue ();
            }
        } else {
            title = new String(temp + source);
            for (int i=0; i<(status.length - 1); i++) {
                data[i] = status[i+1].intValue ();
            }
            // The same shift applies: status a, b, c becomes b, c, c, 0, and an empty status array
            // throws on index -1.
            data[status.length - 1] = status[status.length - 1].intValue ();
        }
        // Start and end pass straight through to the plot, together with the title and the padded
        // series.
        new HeaterPlot (title, data, start, end);
    }
}
