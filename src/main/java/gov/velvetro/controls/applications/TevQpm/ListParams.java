/*
 * A dialog that lists stored parameters through a SaveRestore window. One send call can list the
 * current circuit and any checked circuits, all from a single source number.
 */
package gov.velvetro.controls.applications.TevQpm;

/*
 * Lists the parameters of the current and the selected circuits
 * from the chosen source.
 */

class ListParams extends ResetBox {

    private static final long serialVersionUID = 1L;
    private SaveRestore parameters;
    /**
     * fileNumber is refreshed from ResetBox.getFile on every send.
     */
    int house, circuit, fileNumber;

    public ListParams(int q) {
        super(q, "List Parameters");
        circuit = q;
    }

    /**
     * The source number is taken from the first selected source button (source1 to source4 give 1
     * to 4, and none gives 0). The current circuit is listed first, then the checked boxes in
     * index order, so a circuit that is both current and checked is listed twice.
     */
    public void send() {
        // The first call creates the SaveRestore window; later calls show the existing one again.
        if (parameters == null)
            parameters = new SaveRestore();
        else
            parameters.setVisible(true);
        fileNumber = super.getFile();

        if (source1.isSelected()) {
            if (current.isSelected()) {
                parameters.listParams(Qpm.tevQpm.getCircuit(), 1);
            }
            for (int i = 0; i < 24; i++) {
                if (checkBox[i].isSelected())
                    parameters.listParams(i, 1);
            }
        } else if (source2.isSelected()) {
            if (current.isSelected())
                parameters.listParams(Qpm.tevQpm.getCircuit(), 2);
            for (int i = 0; i < 24; i++) {
                if (checkBox[i].isSelected())
                    parameters.listParams(i, 2);
            }
        } else if (source3.isSelected()) {
            if (current.isSelected())
                parameters.listParams(Qpm.tevQpm.getCircuit(), 3);
            for (int i = 0; i < 24; i++) {
                if (checkBox[i].isSelected())
                    parameters.listParams(i, 3);
            }
        } else if (source4.isSelected()) {
            if (current.isSelected())
                parameters.listParams(Qpm.tevQpm.getCircuit(), 4);
            for (int i = 0; i < 24; i++) {
                if (checkBox[i].isSelected())
                    parameters.listParams(i, 4);
            }
        } else {
            if (current.isSelected())
                parameters.listParams(Qpm.tevQpm.getCircuit(), 0);
            for (int i = 0; i < 24; i++) {
                if (checkBox[i].isSelected())
                    parameters.listParams(i, 0);
            }
        }
    }
}
