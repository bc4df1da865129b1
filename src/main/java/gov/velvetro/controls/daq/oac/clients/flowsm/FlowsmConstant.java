/*
 * Holds the device names Flowsm reads and writes, as two parallel lists tied by order. The inputs
 * come in eight groups that follow the order of the outputs, and each group shares the last four
 * characters of its output name, for example "FI4M" for "G:WXFI4M". setValue finds each group by
 * fixed index ranges rather than by name.
 */
package gov.velvetro.controls.daq.oac.clients.flowsm;

public interface FlowsmConstant {
    /**
     * There are eight outputs, and each index selects both the input range in setValue and the
     * outputValue slot.
     */
    public final static String[] output = {"G:WXFI4M", "G:WXFILM", "G:WXFI3M", "G:WXFI1M", "G:WXFIUM", "G:WXFIDM",
            "G:WYFIBM", "G:WYFI2M"};

    /**
     * There are 164 names: six groups of 24 at indices 0 to 143, then two groups of 10 at indices
     * 144 to 163. Adding, removing or reordering names shifts the sums unless setValue's ranges
     * are changed to match.
     */
    public final static String[] input = {"T:A1FI4M", "T:A2FI4M", "T:A3FI4M", "T:A4FI4M", "T:B1FI4M", "T:B2FI4M",
            "T:B3FI4M", "T:B4FI4M", "T:C1FI4M", "T:C2FI4M", "T:C3FI4M", "T:C4FI4M", "T:D1FI4M", "T:D2FI4M",
            "T:D3FI4M", "T:D4FI4M", "T:E1FI4M", "T:E2FI4M", "T:E3FI4M", "T:E4FI4M", "T:F1FI4M", "T:F2FI4M",
            "T:F3FI4M", "T:F4FI4M", "T:A1FILM", "T:A2FILM", "T:A3FILM", "T:A4FILM", "T:B1FILM", "T:B2FILM",
            "T:B3FILM", "T:B4FILM", "T:C1FILM", "T:C2FILM", "T:C3FILM", "T:C4FILM", "T:D1FILM", "T:D2FILM",
            "T:D3FILM", "T:D4FILM", "T:E1FILM", "T:E2FILM", "T:E3FILM", "T:E4FILM", "T:F1FILM", "T:F2FILM",
            "T:F3FILM", "T:F4FILM", "T:A1FI3M", "T:A2FI3M", "T:A3FI3M", "T:A4FI3M", "T:B1FI3M", "T:B2FI3M",
            "T:B3FI3M", "T:B4FI3M", "T:C1FI3M", "T:C2FI3M", "T:C3FI3M", "T:C4FI3M", "T:D1FI3M", "T:D2FI3M",
            "T:D3FI3M", "T:D4FI3M", "T:E1FI3M", "T:E2FI3M", "T:E3FI3M", "T:E4FI3M", "T:F1FI3M", "T:F2FI3M",
            "T:F3FI3M", "T:F4FI3M", "T:A1FI1M", "T:A2FI1M", "T:A3FI1M", "T:A4FI1M", "T:B1FI1M", "T:B2FI1M",
            "T:B3FI1M", "T:B4FI1M", "T:C1FI1M", "T:C2FI1M", "T:C3FI1M", "T:C4FI1M", "T:D1FI1M", "T:D2FI1M",
            "T:D3FI1M", "T:D4FI1M", "T:E1FI1M", "T:E2FI1M", "T:E3FI1M", "T:E4FI1M", "T:F1FI1M", "T:F2FI1M",
            "T:F3FI1M", "T:F4FI1M", "T:A1FIUM", "T:A2FIUM", "T:A3FIUM", "T:A4FIUM", "T:B1FIUM", "T:B2FIUM",
            "T:B3FIUM", "T:B4FIUM", "T:C1FIUM", "T:C2FIUM", "T:C3FIUM", "T:C4FIUM", "T:D1FIUM", "T:D2FIUM",
            "T:D3FIUM", "T:D4FIUM", "T:E1FIUM", "T:E2FIUM", "T:E3FIUM", "T:E4FIUM", "T:F1FIUM", "T:F2FIUM",
            "T:F3FIUM", "T:F4FIUM", "T:A1FIDM", "T:A2FIDM", "T:A3FIDM", "T:A4FIDM", "T:B1FIDM", "T:B2FIDM",
            "T:B3FIDM", "T:B4FIDM", "T:C1FIDM", "T:C2FIDM", "T:C3FIDM", "T:C4FIDM", "T:D1FIDM", "T:D2FIDM",
            "T:D3FIDM", "T:D4FIDM", "T:E1FIDM", "T:E2FIDM", "T:E3FIDM", "T:E4FIDM", "T:F1FIDM", "T:F2FIDM",
            "T:F3FIDM", "T:F4FIDM", "T:A0FIBM", "T:B0FIBM", "T:BAFIBM", "T:C0FIBM", "T:D0FIBM", "T:DAFIBM",
            "T:E0FIBM", "T:EAFIBM", "T:F0FIBM", "S:SYFIBM", "T:A0FI2M", "T:B0FI2M", "T:BAFI2M", "T:C0FI2M",
            "T:D0FI2M", "T:DAFI2M", "T:E0FI2M", "T:EAFI2M", "T:F0FI2M", "S:SYFI2M"};
}
