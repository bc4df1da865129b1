/*
 * Builds the same 15 loss-monitor elements as BLMArray, with matching positions, types and generic
 * names, but with device names taken by index from this class's own name list.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

public class BLMArraySum1D extends BLMArray {
        private static String[] blmname = {"BLQ2D","BLLAMD","BLQ3D","BLQ4D","BLV1UD",
                "BLMV1D","BLQ5D","BLQ7D","BLMV2D","BLQ10D","BLDEBD",
                "BLH21D","BLH22D","BLQ16D","BLINJD"};

        public BLMArraySum1D() {
        }
        protected void addLineElements() {
            for (int i = 0; i < blmz.length; i++) {
                addLineElement( new BLMElement(deviceType[i],blmname[i], blmz[i], genericName[i]) );
            }
        }
}
