package com.calnotra;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Webservice {
    // The school's service; here the stand-in in stubs/school on this machine.
    static String URL = "http://127.0.0.1:8093/Service.asmx";
    static final String NAMESPACE = "http://tempuri.org/";

    public SoapObject CheckLoginSTU(String id) {
        return call("CheckLoginSTU", id);
    }

    public SoapObject CheckLoginEMP(String id) {
        return call("CheckLoginEMP", id);
    }

    // The method's result (the object holding diffgram), or null when the call fails.
    private SoapObject call(String method, String id) {
        SoapObject request = new SoapObject(NAMESPACE, method);
        request.addProperty("ID", id);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        try {
            new HttpTransportSE(URL).call(NAMESPACE + method, envelope);
            return (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            return null;
        }
    }
}
