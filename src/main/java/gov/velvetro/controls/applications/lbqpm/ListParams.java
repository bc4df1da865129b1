/*
 * Lists parameters for each checked circuit box, using a new SaveRestore on every send(). The
 * source option's state is passed to listParams as true or false.
 */
package gov.velvetro.controls.applications.lbqpm;

class ListParams extends ResetBox {

	private static final long serialVersionUID = 1L;
    private SaveRestore parameters;
    int house, circuit;
    public ListParams(int h, int q) {
        super(h,q,"List Parameters");
        circuit = q;
        house = h;
    }
    public void send() {
        parameters = new SaveRestore();
        if(source.isSelected() ) {
            for(int i = 0 ; i < box.length; i++) {
                if(box[i].isSelected()) {
                    // Box 3 becomes house 0, circuit 3, and box 4 becomes house 1, circuit 0.
                    parameters.listParams(i/4,i%4, true);
                }
            }
        } else {
            for(int i = 0 ; i < box.length; i++) {
                if(box[i].isSelected()) {
                    parameters.listParams(i/4, i%4, false);
                }
            }
        }
        
    }
}
