/*
 * Handles the Play Store install-referrer broadcast by parsing the referrer query string into
 * URL-decoded key/value pairs. When a non-empty utm_campaign is present, it starts a worker thread
 * that fetches the advertising ID. getGoogleAdId then gathers device, carrier, network and package
 * details into a Cpi object, writes its Gson JSON to a private file, and hands it to CpiCall.
 * CpiCall sends the fields as name/value pairs to a tracking endpoint and logs the outcome. The
 * context field is set in onReceive and read later by the worker thread and getGoogleAdId, so
 * onReceive must run first.
 */
package com.talrotor.bataapplication.cpi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.evnoza.common.model.NameValuePair;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyInstallReferrerReceiver extends BroadcastReceiver {


    /**
     * Set on every onReceive and read by the worker thread and getGoogleAdId after onReceive has
     * returned, so it holds the context of the most recent broadcast.
     */
    private Context context;
    private final String TAG = "CPI_Broadcast";
    /**
     * Read once when the receiver is constructed from the OS build's incremental version string,
     * and sent as DEVICEBUILDNUMBER.
     */
    private String build_number = Build.VERSION.INCREMENTAL;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;


        String action = intent.getAction();
        Log.i(TAG,"In referrer receiver");

        // Any other action, or an intent with no action, ends here before any extras are read.
        if (action == null || !TextUtils.equals(action, "com.android.vending.INSTALL_REFERRER"))
            return;

        final Map<String, String> referrers = new HashMap<>();


        try {


            if (intent.hasExtra("referrer")) {

                Log.i("Referrer Values first", intent.getStringExtra("referrer"));
                String referralString = intent.getStringExtra("referrer");
                // Splits on '&' and then each part on '='. For example
                // "utm_source=store&utm_campaign=abc%20x" yields utm_source→"store" and
                // utm_campaign→"abc x" after URL decoding.
                String referrer[] = referralString.split("&");

                for (String ref: referrer){

                    // A part such as "a=b=c" splits into three pieces and only "b" is stored as
                    // the value. "key=" splits into one piece because String.split drops trailing
                    // empty strings, so it is skipped below.
                    String keyValue[] = ref.split("=");
                    // A parameter without a value is skipped, the others are still read.
                    if (keyValue.length < 2) {
                        continue;
                    }
                    // A key that appears more than once keeps its last value, since later puts
                    // overwrite earlier ones.
                    referrers.put(URLDecoder.decode(keyValue[0],"UTF-8"), URLDecoder.decode(keyValue[1],"UTF-8"));

                }

                try {

                    final String utmCampaign = referrers.get("utm_campaign");


                    // Only a present, non-empty campaign value triggers the lookup and request,
                    // and that value is passed on as the SSKEY.
                    if(utmCampaign != null && !utmCampaign.isEmpty()){


                        Log.d(TAG,"SSKEY successfully retrived.");

                        // AdvertisingIdClient.getAdvertisingIdInfo must not be called on the main
                        // thread, so the lookup runs on its own thread instead of inside
                        // onReceive.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MyInstallReferrerReceiver.this.context.getApplicationContext());
                                    getGoogleAdId(adInfo,utmCampaign);
                                } catch (GooglePlayServicesRepairableException e){
                                    Log.e(TAG,"Error in Google Ad ID" + e.toString());
                                } catch (GooglePlayServicesNotAvailableException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e){
                                    Log.e(TAG,"error while Google Ad ID" + e.toString());
                                } catch (IOException e){
                                    Log.e(TAG,"error while Google Ad ID" + e.toString());
                                } catch (Exception e){
                                    // The catch-all keeps any other failure from escaping the
                                    // thread; it ends with a log line and nothing is sent.
                                    Log.e(TAG,"error while Google Ad ID" + e.toString());
                                }
                            }
                        });
                        thread.start();

                    } else {
                        Log.e(TAG,"no SSKEY found");

                    }


                }catch (Exception e){
                    Log.e(TAG,"Error in getting SSKEY:"+e.toString());
                }



            }
        }catch (Exception e){
            Log.e(TAG,"Error in getting SSKEY:"+ e.toString());

        }


    }




    /**
     * Builds and sends the install record only when the advertising ID is non-null and not blank;
     * otherwise it logs and returns. It runs on the worker thread started in onReceive and uses
     * the context stored there.
     */
    public void getGoogleAdId(AdvertisingIdClient.Info adInfo,String sskey) {

        if (adInfo!=null && adInfo.getId() != null && adInfo.getId().trim().length()>0) {

            // ANDROID_ID may be null; each use below substitutes an empty string for it.
            String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String carrierName = "";
            String strSSKEY = sskey;
            String strGoogleAddId = adInfo.getId();
            String strApplicationKey = "YOUR_APPLICATION_KEY";
            String strN1 = "Install";
            String strMID = "YOUR_MID";
            String strPID = "YOUR_PID";
            String strStatus = "";
            // Without a TelephonyManager the carrier stays an empty string.
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(manager != null) {
                carrierName = manager.getNetworkOperatorName();
            }

            String packageName = context.getApplicationContext().getPackageName();


            // Falls back to 0 when the package lookup fails, so APPVERSION is then sent as "0".
            int VersionCode = 0;
            try{
                VersionCode  = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            }catch (PackageManager.NameNotFoundException e){
                e.printStackTrace();
                VersionCode = 0;
            }


            ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if(connMgr != null){
                networkInfo = connMgr.getActiveNetworkInfo();
            }

            // Initialize CPI instance
            final Cpi cpi = new Cpi();
            cpi.setApplicationKey(strApplicationKey);
            cpi.setMID(strMID);
            cpi.setPID(strPID);
            // APPID is the hex MD5 of ANDROID_ID, or of the empty string when ANDROID_ID is null.
            cpi.setAPPID(getMd5(android_id != null ? android_id : ""));
            cpi.setSTATUS(strStatus);
            cpi.setSSKEY(strSSKEY);
            cpi.setEX1(strN1);
            cpi.setDEVICEBUILDNUMBER(build_number != null ? build_number : "");
            cpi.setANDROIDID(android_id != null ? android_id : "");
            cpi.setDEVICEOSVERSION(String.valueOf(Build.VERSION.RELEASE));
            cpi.setDEVICENAME(Build.MODEL);
            cpi.setCarrier( carrierName != null ? carrierName : "");
            cpi.setGoogleID(strGoogleAddId);
            cpi.setAPPVERSION(String.valueOf(VersionCode));
            cpi.setAPPPACKAGE( packageName != null ? packageName : "");

            if(networkInfo!=null){
                // WIFI carries the numeric network type, for example "1" for
                // ConnectivityManager.TYPE_WIFI and "0" for TYPE_MOBILE. With no active network it
                // is empty.
                cpi.setWIFI(String.valueOf(networkInfo.getType()));
            } else {
                cpi.setWIFI("");
            }


            Gson gson = new Gson();
            String cpi_data = gson.toJson(cpi);
            Log.d(TAG,"Actual CPI Data:"+cpi_data);


            try {

                // MODE_PRIVATE replaces any earlier cpi_data.txt, so the file holds only the
                // latest record. getBytes uses the platform default charset.
                FileOutputStream fos = context.getApplicationContext().openFileOutput("cpi_data.txt", Context.MODE_PRIVATE);
                try {
                    fos.write(cpi_data.getBytes());
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                Log.e(TAG,"Error while saving CPI data:" + e.toString());
            }

            Log.d(TAG,"CPI data saved successfully!");

            // The request is started from this worker thread as an AsyncTask. A failed file write
            // above does not stop it.
            new CpiCall(cpi).execute();
        } else {

            Log.e(TAG,"no google advertisment Id");
        }
    }

    /**
     * Sends one Cpi record to the tracking service in the background and logs the result. It
     * returns true only when the response is non-null and blank.
     */
    private class CpiCall extends AsyncTask<Void,Void,Boolean> {
        private Cpi cpi;

        public CpiCall(Cpi cpi){

            this.cpi = cpi;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Fields that Cpi does not hold are sent as empty strings. STATUS is also sent empty,
            // whatever value was set on cpi.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new NameValuePair("ApplicationKey", cpi.getApplicationKey()));
            nameValuePairs.add(new NameValuePair("MID", cpi.getMID()));
            nameValuePairs.add(new NameValuePair("PID", cpi.getPID()));
            nameValuePairs.add(new NameValuePair("APPID", cpi.getAPPID()));
            nameValuePairs.add(new NameValuePair("STATUS", ""));
            nameValuePairs.add(new NameValuePair("CURRENCY", ""));
            nameValuePairs.add(new NameValuePair("SSKEY", cpi.getSSKEY()));
            nameValuePairs.add(new NameValuePair("EX1", cpi.getEX1()));
            nameValuePairs.add(new NameValuePair("EX2", ""));
            nameValuePairs.add(new NameValuePair("EX3", ""));
            nameValuePairs.add(new NameValuePair("EX4", ""));
            nameValuePairs.add(new NameValuePair("EX5", ""));
            nameValuePairs.add(new NameValuePair("DEVICEBUILDNUMBER", cpi.getDEVICEBUILDNUMBER()));
            nameValuePairs.add(new NameValuePair("ANDROIDID", cpi.getANDROIDID()));
            nameValuePairs.add(new NameValuePair("DEVICEOSVERSION", cpi.getDEVICEOSVERSION()));
            nameValuePairs.add(new NameValuePair("DEVICENAME", cpi.getDEVICENAME()));
            nameValuePairs.add(new NameValuePair("DEVICEIP", ""));
            nameValuePairs.add(new NameValuePair("IFV", ""));
            nameValuePairs.add(new NameValuePair("IFA", ""));
            nameValuePairs.add(new NameValuePair("Carrier", cpi.getCarrier()));
            nameValuePairs.add(new NameValuePair("GoogleID", cpi.getGoogleID()));
            nameValuePairs.add(new NameValuePair("APPVERSION", cpi.getAPPVERSION()));
            nameValuePairs.add(new NameValuePair("APPPACKAGE", cpi.getAPPPACKAGE()));
            nameValuePairs.add(new NameValuePair("WIFI", cpi.getWIFI()));
            nameValuePairs.add(new NameValuePair("LNG", ""));
            nameValuePairs.add(new NameValuePair("LAT", ""));


            boolean success = false;
            HttpCpiInvoker invoker = new HttpCpiInvoker();
            try {


                String response = invoker.loadFromNetwork("https://track.omguk.com/mobileapptracking/TrackingService.svc/track?", nameValuePairs);
                // An empty response body counts as a successful track
                if(response != null && response.trim().length()<=0){
                    success = true;

                } else {
                    success = false;
                }
            } catch (Exception e){
                // Any exception, network or otherwise, yields false instead of ending the task.
                e.printStackTrace();
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {


            if(success){
                Log.d(TAG,"CPI call ::Success");
            } else{
                Log.d(TAG,"CPI call ::Faliled");
            }

        }

    }

    /**
     * Returns the MD5 digest of input as lowercase hex, or an empty string if MD5 is unavailable.
     */
    public String getMd5(String input)
    {
        try {

            // Static getInstance method is called with hashing MD5
            MessageDigest md = MessageDigest.getInstance("MD5");

            // Hashes the bytes of input in the platform default charset.
            md.update(input.getBytes());
            byte[] messageDigest = md.digest();

            // Each byte as hex, without zero padding
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xff maps a negative byte into 0–255 before conversion. For
                // example, byte -1 becomes 255 and prints "ff", while byte 5 prints "5", so the
                // result can be shorter than 32 characters.
                hexString.append(Integer.toHexString(messageDigest[i] & 0xff));
            }
            return hexString.toString();
        }

        // For specifying wrong message digest algorithms
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


}
