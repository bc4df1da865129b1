/*
 * Builds the same 15 loss-monitor elements as BLMArray, with matching positions, types and generic
 * names, but with device names taken by index from this class's own name list.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

public class BLMArraySum14 extends BLMArray {
        private static String[] blmname = {"BLQ24","BLLAM4","BLQ34","BLQ44","BLV1U4",
                "BLMV14","BLQ54","BLQ74","BLMV24","BLQ104","BLDEB4",
                "BLH214","BLH224","BLQ164","BLINJ4"};

        public BLMArraySum14() {
        }
        protected void addLineElements() {
            for (int i = 0; i < blmz.length; i++) {
                addLineElement( new BLMElement(deviceType[i],blmname[i], blmz[i], genericName[i]) );
            }
        }
}
