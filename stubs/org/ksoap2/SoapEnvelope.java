// Stand-in for ksoap2, which is not served: only what com.calnotra.Webservice calls.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
