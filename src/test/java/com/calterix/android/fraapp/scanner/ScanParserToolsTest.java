/*
 * Checks how ScanParserTools.getKind sorts scanned text, with one sample per kind: a boarding-pass
 * line beginning M1, an https link for a location, a JSON object whose s and d entries hold the
 * start and destination, and two texts that fit none of these.
 */
package com.calterix.android.fraapp.scanner;

import static org.junit.Assert.assertEquals;

import com.calterix.android.fraapp.scanner.tools.ScanParserTools;
import com.calterix.android.fraapp.scanner.tools.ScanResultKind;

import org.junit.Test;

/** The rule by which the scanner tells a boarding pass, a location QR and a navigation QR apart. */
public class ScanParserToolsTest {

    @Test
    public void scannedTextIsSortedIntoBoardingPassLocationNavigationOrInvalid() {
        assertEquals(ScanResultKind.Flight,
                ScanParserTools.getKind("M1DOE/JOHN            EABC123 FRAJFKLH 0400 123Y001A0001 100"));
        assertEquals(ScanResultKind.LocationCode,
                ScanParserTools.getKind("https://airport-app.example/qr/gate-a26"));
        assertEquals(ScanResultKind.NavigationCode,
                ScanParserTools.getKind("{\"s\":\"50.0275|8.545301|1|Start\",\"d\":\"50.02574|8.546843|0|Parken\"}"));
        // A bare digit string and the empty string both come back as Invalid, and neither throws.
        assertEquals(ScanResultKind.Invalid, ScanParserTools.getKind("4006381333931"));
        assertEquals(ScanResultKind.Invalid, ScanParserTools.getKind(""));
    }
}
