package com.talrotor.bataapplication.loyalty;

import android.content.Context;

import java.io.IOException;

/**
 * Client of the XML loyalty programme: posts an XML request and returns the XML reply.
 */
public class HttpInvokerLoy {

    /**
     * Posts the XML as the raw body and returns the reply body, whatever the HTTP status. Returns
     * null when the reply has no body; connect and read failures are thrown.
     */
    public String loadFromNetwork(Context context, String xml, String apiUrl) throws IOException {
        return new HttpInvokerLoyalty().post(apiUrl, "application/xml", xml);
    }
}
