/*
 * Builds the same 15 loss-monitor elements as BLMArray, with matching positions, types and generic
 * names, but with device names taken by index from this class's own name list.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

public class BLMArraySum10 extends BLMArray {
        private static String[] blmname = {"BLQ20","BLLAM0","BLQ30","BLQ40","BLV1U0",
                "BLMV10","BLQ50","BLQ70","BLMV20","BLQ100","BLDEB0",
                "BLH210","BLH220","BLQ160","BLINJ0"};

        public BLMArraySum10() {
        }
        protected void addLineElements() {
            for (int i = 0; i < blmz.length; i++) {
                addLineElement( new BLMElement(deviceType[i],blmname[i], blmz[i], genericName[i]) );
            }
        }
}
