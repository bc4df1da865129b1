package gov.velvetro.controls.tools.acl;

import java.io.IOException;

// an expression whose device requests are not evaluated

class DeviceRequestExpression extends Expression {

    public DeviceRequestExpression(Scanner scan) throws ParseException,
            IOException {
        super(scan, true);
        // Device requests in this expression stay as requests instead of being read.
        evaluateDeviceRequest = false;
    }
}
