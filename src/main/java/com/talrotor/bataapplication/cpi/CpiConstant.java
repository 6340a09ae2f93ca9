/*
 * Compile-time string constants; as interface fields they are implicitly public, static and final.
 */
package com.talrotor.bataapplication.cpi;

public interface CpiConstant {

    String ApplicationKey = "YOUR_APPLICATION_KEY";
    String MID = "YOUR_MERCHANT_ID";
    String PID_REG = "";
    String PID_INSTALL = "31844";
    String PID_SELL = "31858";
    String CPI_URL = "http://track.omguk.com/mobileapptracking/TrackingService.svc/track?";
    String CPI_DATA_TEXT_FILE = "cpi_data.txt";


}
