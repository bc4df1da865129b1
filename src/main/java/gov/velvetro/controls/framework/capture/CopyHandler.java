package gov.velvetro.controls.framework.capture;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * CopyHandler: copy selected area to the system clipboard.
 */
public class CopyHandler extends CaptureHandler {
    /**
     * Multimode, possible both: text and binary.
     *
     * @return true Text mode and Image mode both ARE supported.
     */
    public boolean isMultimodal() {
        return true;
    }

    /**
     * Name of the handler.
     *
     * @return Handler name
     */
    public String getName() {
        return "Copy area to the system clipboard";
    }

    /**
     * Get Option JPanel.
     *
     * @return JPanel.
     */
    public JComponent getOptionPanel() {
        return null;
    }

    /**
     * Capture selected component and store into clipboard.
     *
     * @param src    Component capture
     * @param format Integer format switch
     * @param cfg    [0] Delimiter [1] Qualifier
     */
    public void execute(Component src, int format, Object[] cfg) throws Exception {
        // TransferHandler works only on JComponent, so any other selection, null included, is
        // silently skipped.
        if (!(src instanceof JComponent)) {
            return;
        }

        TransferHandler th;
        // Any format other than IMAGE_FORMAT is exported as text.
        if (format == IMAGE_FORMAT) {
            th = new ImageTransferHandler();
        } else {
            th = new TextTransferHandler(cfg);
        }
        if (th != null)
            th.exportToClipboard((JComponent) src, Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.COPY);

    }

    /**
     * TransferHandler for Image data.
     */
    class ImageTransferHandler extends TransferHandler implements Transferable {
        /**
         * The handler is its own Transferable. data is filled when exportToClipboard calls
         * createTransferable, and is then handed out by getTransferData.
         */
        private Object data = null;

        ImageTransferHandler() {
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {DataFlavor.imageFlavor};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            // Flavors are compared by identity, so only the DataFlavor.imageFlavor constant itself
            // is accepted.
            return (DataFlavor.imageFlavor == flavor);
        }

        public Object getTransferData(DataFlavor flavor) {
            if (isDataFlavorSupported(flavor)) {
                return data;
            }
            return null;
        }

        public int getSourceActions(JComponent c) {
            return COPY;
        }

        public Transferable createTransferable(JComponent src) {
            data = componentToImage(src);
            return this;
        }
    }

    /**
     * TransferHandler for Text data.
     */
    class TextTransferHandler extends TransferHandler implements Transferable {
        private Object data = null;
        private Object[] options;

        TextTransferHandler(Object[] options) {
            this.options = options;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {DataFlavor.stringFlavor};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return (DataFlavor.stringFlavor == flavor);
        }

        public Object getTransferData(DataFlavor flavor) {
            if (isDataFlavorSupported(flavor)) {
                return data;
            }
            return null;
        }

        public int getSourceActions(JComponent c) {
            return COPY;
        }

        public Transferable createTransferable(JComponent src) {
            // options holds [delimiter, qualifier], but componentToString takes the qualifier
            // first, hence the swapped indexes. Both entries must be Strings.
            data = componentToString(src, (String) options[1], (String) options[0]).toString();
            return this;
        }
    }
}
