package gov.velvetro.controls.applications.sdaedit;

class FTPInfo {
    int dur = 0;
    double rate = 0.0;
    String s_event = null;

    FTPInfo(double d, double r, String e) {
        // For example, 1.5 s becomes 1500; fractions of a millisecond are truncated.
        dur = (int) (d * 1000);   // want to store duration in milliseconds not seconds
        rate = r;
        s_event = e;
    }
}
