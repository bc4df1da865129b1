/*
 * Renders a data table cell as text, taking the value's text form and a warning foreground colour
 * from the theme. Each cell looks up its row's TableItem through the DataTableModel's page. Error
 * values, alarms, dead devices and aborts each recolour only particular columns.
 */
package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.acquire.Alarm;
import gov.velvetro.controls.applications.jpp.acquire.ErrorValue;
import gov.velvetro.controls.applications.jpp.index.DeviceItem;
import gov.velvetro.controls.applications.jpp.index.TableItem;
import gov.velvetro.controls.applications.jpp.themes.DataTheme;

public class DataCellRenderer extends AbstractCellRenderer {

    private static final long serialVersionUID = 1L;

    public DataCellRenderer(DataTheme theme) {
        super(theme);
    }

    protected void setupComponent(DataTable table, Object value, int viewRow, int viewColumn) {
        // An empty cell shows no text and skips the colour checks.
        if (value == null) {
        	this.setText(null);
            return;
        }
        
        TableItem pti=(TableItem) ((DataTableModel) table.getModel()).getPage().getItem(viewRow);
        
        // Error values take precedence over the row's alarm state, using the alternate error
        // colour when the value is flagged as one.
        if (value instanceof ErrorValue) {
            this.setForeground(((ErrorValue) value).isAltError() ? theme.getAltErrorColor() : theme.getErrorColor());
        }
        else {
            // Only device rows carry an alarm; other rows leave it null, so the alarm and abort
            // checks below fail for them.
            Alarm alarm= null;
            if(pti instanceof DeviceItem) {
                alarm= ((DeviceItem)pti).getAlarm();
            }
            
            // Alarm on the A/D column
            if (viewColumn==DataColumns.CI_AD && alarm != null && alarm.isAlarm()) {
                this.setForeground(theme.getErrorColor());
            }
            // Dead status
            else if (viewColumn == DataColumns.CI_MEMO && pti instanceof DeviceItem && ((DeviceItem)pti).isDead()) {
                this.setForeground(theme.getErrorColor());
            }
            // Aborted device
            else if ((viewColumn == DataColumns.CI_MIN || 
            		viewColumn == DataColumns.CI_MAX || 
            		viewColumn == DataColumns.CI_NOM || 
            		viewColumn == DataColumns.CI_TOL) && alarm != null && alarm.isAbort()) {
                this.setForeground(theme.getAbortColor());
            }
        }
        // A motor device's D/A cell shows a fixed placeholder instead of its number.
        if (viewColumn==DataColumns.CI_DA && pti instanceof DeviceItem && ((DeviceItem)pti).isMotor()) {
            this.setText("<  >");
        }
        else {
        	this.setText(getFormattedObject(value, table.isHex()));
        }
    }

    /**
     * Strings and numbers are shown as their own text, booleans become a bullet for true and a
     * blank for false, and any other type shows "?".
     */
    private static String getFormattedObject(Object object, boolean isHex) {
        if (object == null) {
            return null;
        }
        if (object instanceof String) {
            String text = (String) object;
            return text;
        }
        if (object instanceof Boolean) {
            Boolean b = (Boolean) object;
            return b.booleanValue() ? "\u2022" : " ";
        }
        if (object instanceof Number) {
            Number n = (Number) object;
            return n.toString();
        }
        return "?";
    }
}
