/*
 * Holds up to four device-name and data pairs in a 4 x 2 table, plus a needUpdateGrid flag that
 * callers set and read.
 */
package gov.velvetro.controls.applications.ArrayDevicePlot;

public class PlotData implements ADPConstant {

    public PlotData() {
    }

    public void setData(String dn, Object o) {

        if (dn == null || dn.equals("")) {
            System.out.println("set data invalid: dn=" + dn);
            return;
        }

        for (int i = 0; i < 4; i++) {
            // A name fills the first empty slot, or replaces the data of a slot whose name matches
            // ignoring case.
            if (data[i][0] == null || dn.equalsIgnoreCase((String) data[i][0])) {
                data[i][1] = o;
                data[i][0] = dn;
                return;
            }
        }

        // A fifth distinct name discards all four entries and starts a new table holding it in
        // slot 0.
        data = new Object[4][2];
        data[0][0] = dn;
        data[0][1] = o;
        System.out.println("-----------create new data in PlotData, data[0][0]=" + data[0][0]);
    }

    public void needUpdateGrid(boolean isNeed) {
        this.needUpdateGrid = isNeed;
    }

    public boolean isNeedUpdateGrid() {
        return needUpdateGrid;
    }

    public Object[][] getData() {
        return data;
    }

    private Object[][] data = new Object[4][2];
    private boolean needUpdateGrid = false;
}
