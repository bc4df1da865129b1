package gov.velvetro.controls.applications.TevQpm;

import java.text.DateFormat;
import java.util.Date;

/**
 * Builds the title and plot arrays for a buffer status plot and opens either
 * the event/status/control plot or the heater plot.
 */
public class TevBufferStatusPlot {

  private static final long serialVersionUID = 1L;

  private static String title;
  private static String formattedTitle;

  /**
   * Constructor
   * 
   * @param data
   *          buffer rows; the first two entries of each row are header values
   * @param grid
   *          unused
   * @param start
   *          first point of the plot
   * @param end
   *          last point of the plot
   * @param house
   *          index into the circuit names
   * @param source
   *          "qpm" for live data, otherwise the file number
   * @param evstcn
   *          true for the event/status/control plot, false for the heater plot
   */
  public TevBufferStatusPlot(Double[][] data, int grid, int start, int end, int house,
      String source, boolean evstcn) {

    // The heater plot takes this span; the event plot takes start and end.
    int length = end - start;
    // Fixed at 360 slots, so each data row may hold at most 360 entries.
    int events[] = new int[360];
    int status[] = new int[360];
    int control[] = new int[360];
    int hfuStatus[][] = new int[6][360];

    StringBuffer temp = new StringBuffer();
    temp.append(TevQpm.circuitNames[house] + "    ");

    if (source.equalsIgnoreCase("qpm")) {
      DateFormat defaultDate = DateFormat.getDateInstance();
      DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
      temp.append(
          " &nbsp  QPM &nbsp   " + shortTime.format(new Date()) + " &nbsp  " + defaultDate.format(new Date())).toString();
      title = new String(temp);
    } else {
      title = new String(temp + " &nbsp File # &nbsp " + source);
    }

    formattedTitle = new String("<html><font size=+1>" + title + "</font></html>");

    if (evstcn) {

      // Samples from index 2 fill the front; the last two slots repeat the header value
      // data[0][0], e.g. a 360-entry row fills 0 to 357, then 358 and 359.
      for (int i = 0; i < data[0].length - 2; i++) {
        events[i] = data[0][i + 2].intValue();
      }
      events[data[0].length - 1] = data[0][0].intValue();
      events[data[0].length - 2] = data[0][0].intValue();

      for (int i = 0; i < data[1].length - 2; i++) {
        status[i] = data[1][i + 2].intValue();
      }
      status[data[1].length - 1] = data[1][0].intValue();
      status[data[1].length - 2] = data[1][0].intValue();

      for (int i = 0; i < data[2].length - 2; i++) {
        control[i] = data[2][i + 2].intValue();
      }
      control[data[2].length - 1] = data[2][0].intValue();
      control[data[2].length - 2] = data[2][0].intValue();

      new TevEvStCnPlot(formattedTitle, events, status, control, start, end);
    } else {
      // j is 0, 2, 4: data row j/2 splits into a high byte at j and a low byte at j+1, e.g. 0x1234
      // gives 0x12 and 0x34.
      for (int j = 0; j < 6; j += 2) {
        System.out.println("length =" + data[j / 2].length);
        // Always reads 358 samples, so each row needs at least 360 entries.
        for (int i = 0; i < 358; i++) {
          // When house is not a multiple of 4, the first row is not read: its low byte is set to
          // 0xff and its high byte stays 0.
          if (house % 4 != 0 && j == 0) {
            hfuStatus[1][i] = 0xff;
            hfuStatus[1][358] = 0xff;
            hfuStatus[1][359] = 0xff;
          } else {
            hfuStatus[j + 1][i] = (data[j / 2][i + 2].intValue() & 0xFF);
            hfuStatus[j][i] = (data[j / 2][i + 2].intValue() & 0xFF00) / 256;

            hfuStatus[j + 1][358] = (data[j / 2][0].intValue() & 0xFF);
            hfuStatus[j][358] = (data[j / 2][0].intValue() & 0xFF00) / 256;

            hfuStatus[j + 1][359] = (data[j / 2][0].intValue() & 0xFF);
            hfuStatus[j][359] = (data[j / 2][0].intValue() & 0xFF00) / 256;
          }
        }
      }
      new TevHeaterPlot(formattedTitle, hfuStatus, start, length);
    }
  }
}
