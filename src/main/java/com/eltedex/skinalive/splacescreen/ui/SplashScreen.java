/*
 * Shows a splash layout and then, after a fixed delay, routes the user using saved preferences and
 * a remote login check. onCreate reads optional launch extras, then either calls startupCode or
 * shows a no-internet alert. startupCode's delayed Runnable opens LoginScreen when no usable
 * credentials are saved; otherwise it loads them into fields and starts processAuthentication.
 * That task runs backgroundLoginCheck off the UI thread and hands the result to
 * postBackgroundWork. postBackgroundWork saves preferences and opens Dashboard or
 * MandatoryLoginClass, or shows an alert. The exact no-internet message string is compared in
 * several methods to signal a network failure.
 */
package com.eltedex.skinalive.splacescreen.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.eltedex.skinalive.Login.dto.AddCustomerOpencart;
import com.eltedex.skinalive.Login.dto.Address;
import com.eltedex.skinalive.Login.dto.LoginRequest;
import com.eltedex.skinalive.Login.dto.LoginResponse;
import com.eltedex.skinalive.Login.ui.LoginScreen;
import com.eltedex.skinalive.Login.ui.MandatoryLoginClass;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.common.AppConstant;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.dashboard.dto.Location;
import com.eltedex.skinalive.dashboard.ui.Dashboard;
import com.eltedex.skinalive.selectTiming.ui.DaysString;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {
    @SuppressWarnings("unused")


    private ProgressDialog pDialog;

    // Progress dialog type (0 - for Horizontal progress bar)
    public static final int progress_bar_type = 0;
    /**
     * Delay in milliseconds before the startup Runnable runs: 3000 ms is three seconds.
     */
    private static int SPLASH_TIME_OUT = 3000;
    boolean incorrectlogin = false;

    //User Preference parameter
    String customer_image, type;
    int custId = 0;
    String userName = "", password = "", custNumber = "", custEmail = "", custFacebookId = "";
    /**
     * onBackPressed closes the activity only while this is false; the startup and login steps set
     * it.
     */
    boolean checkThread = false;
    /**
     * Set by postBackgroundWork when the login response has an email, or both a number and a name;
     * only then is Dashboard opened.
     */
    boolean flagMandate = false;
    /**
     * offer, offerId and type come from the launch extras and are forwarded unchanged to
     * Dashboard.
     */
    String offer;
    int offerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splacescreen);
        boolean flag = UtilMethods.INSTANCE.isNetworkAvailable(this);
        checkThread = true;
        // If the extras are absent, the caught exception leaves type and offer null and offerId 0.
        try {
            type = getIntent().getExtras().getString("type");
                offer = getIntent().getExtras().getString("offer");
                offerId = getIntent().getExtras().getInt("offerId");
        } catch (Exception e) {
        }
        Log.e("Offer", "Splash = " + offer);
        // The network is checked here and again inside the delayed Runnable, because it can drop
        // during the delay.
        if (flag)
            startupCode(flag);
        else
            showDialog("Unable to access the Internet. Please check your network connection and try again.");
    }

    /**
     * Answers showDialog(int); only id 0 builds a horizontal, non-cancelable progress dialog with
     * a maximum of 100. The showDialog(String) method below is a separate overload that builds its
     * own AlertDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(false);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    public void startupCode(boolean flag) {

        // The Handler is created on the UI thread, so the Runnable runs there after
        // SPLASH_TIME_OUT and can start activities directly.
        new Handler().postDelayed(new Runnable() {

            // ___________Start user_preferences code here_______________________
            @Override
            public void run() {
                checkThread = true;

                SharedPreferences settings = getSharedPreferences("EltedexConsumerAppPrefs",
                        MODE_PRIVATE);
                if (UtilMethods.INSTANCE.isNetworkAvailable(SplashScreen.this)) {

                    // Goes to login unless the saved preferences hold either a password and an
                    // email, or an email and a Facebook id. Example: only an email saved makes
                    // both inner tests false, so LoginScreen opens.
                    if (!(settings.getString("password", null) != null && settings
                            .getString("email", null) != null)
                            && !(settings.getString("email", null) != null && settings
                            .getString("facebookId", null) != null)) {
                        Log.e("email", "is :" + settings.getString("email", null));
                        Intent intnt = new Intent(SplashScreen.this, LoginScreen.class);
                        startActivityForResult(intnt, 1);
                        // Finishing after the start means pressing back on the login screen does
                        // not return to the splash.
                        finish();
                        checkThread = false;
                    } else {
                        Log.e("else", "case");
                        // Each missing preference becomes "" (or 0 for custId), so
                        // backgroundLoginCheck can call length() on every field.
                        if (settings.getString("custName", null) == null)
                            userName = "";
                        else
                            userName = settings.getString("custName", null);

                        if (settings.getString("password", null) == null)
                            password = "";
                        else
                            password = settings.getString("password", null);

                        if (settings.getString("email", null) == null)
                            custEmail = "";
                        else
                            custEmail = settings.getString("email", null);

                        if (settings.getString("facebookId", null) == null)
                            custFacebookId = "";
                        else
                            custFacebookId = settings.getString("facebookId", null);

                        if (settings.getString("number", null) == null)
                            custNumber = "";
                        else
                            custNumber = settings.getString("number", null);

                        if (settings.getInt("custId", 0) == 0)
                            custId = 0;
                        else
                            custId = settings.getInt("custId", 0);

                        if (settings.getString("customer_img", null) == null)
                            customer_image = "";
                        else
                            customer_image = settings.getString("customer_img", null);

                        // The argument is not read by the task.
                        new processAuthentication().execute("");
                    }
                } else {
                    Intent intnt = new Intent(SplashScreen.this, LoginScreen.class);
                    startActivity(intnt);
                    finish();
                }
                checkThread = false;
            }
        }, SPLASH_TIME_OUT);

    }

    /**
     * Builds a LoginRequest from the fields, posts it as JSON through the SOAP helper and, on a
     * successful status, makes sure a matching store customer exists. It returns the raw response
     * string so postBackgroundWork can parse it again.
     */
    private String backgroundLoginCheck() {
        String soapResponse = null;
        LoginRequest loginReq = new LoginRequest();
        loginReq.setEmailId(custEmail);
        loginReq.setFacebookId(custFacebookId);
        // Mobile number rule: a Facebook id plus an email sends it blank; an email and a name
        // without a password also send it blank; otherwise the saved number is sent. Example:
        // email "a@b", name "Ann", password "" sends it blank.
        if (custFacebookId.length() > 0 && custEmail.length() > 0)
            loginReq.setMobileNumber("");
        else if (custEmail.length() > 0 && userName.length() > 0 && password.length() == 0)
            loginReq.setMobileNumber("");
        else
            loginReq.setMobileNumber(custNumber);
        SharedPreferences settings = getSharedPreferences("EltedexConsumerAppPrefs",
                MODE_PRIVATE);
        // A non-blank saved location is parsed from JSON. Its business id is sent as the user id
        // only when it differs from the fixed business id set below.
        if (settings.getString("location", null) != null && settings.getString("location", null).trim().length() > 0) {
            Gson gson = new Gson();
            Location location = gson.fromJson(settings.getString("location", null), Location.class);

            if (location.getBusinessId() != 30549251)
                loginReq.setUserId(location.getBusinessId());
        }
        loginReq.setPassword(password);
        loginReq.setBusinessId(30549251);
        try {
            // If the package lookup fails, the version number is left unset and the request still
            // goes out.
            loginReq.setVersionNumber(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        String soapNamespace = "http://tempuri.org/";
        String soapMethodName = "checkCustomerLogin";
        String soapSoapAction = "http://tempuri.org";
        String soapUrl = "https://app.beautyapi.example/api_salon";
        String value = UtilMethods.INSTANCE.createJSONString(loginReq);
        soapResponse = UtilMethods.INSTANCE.soapConnection(soapNamespace, soapMethodName, soapSoapAction, soapUrl, value);
        // soapConnection reports no network by returning this exact message. In that case the
        // store sync is skipped and the message is returned as-is, so postBackgroundWork shows the
        // alert.
        if (!soapResponse.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {
            try {

                Gson gson = new Gson();
                LoginResponse loginRes = gson.fromJson(soapResponse, LoginResponse.class);
                if (loginRes.getStatus().equalsIgnoreCase("success") ) {
                    // Make sure the customer also exists in the OpenCart store
                    String customer_credentials = "&excl_customer_id=" + loginRes.getCustomerId();
                    // Looks up the store customer by the login's customer id under the returned
                    // store id. A false "success" means no match was found.
                    String res = UtilMethods.INSTANCE.sslOpenRest(this, "customer_admin/customers"
                            , customer_credentials, loginRes.getStoreId());
                    JSONObject customer_detail = new JSONObject(res);
                    boolean isPresentOpencart = customer_detail.getBoolean("success");
                    if (!isPresentOpencart) {
                        // Registers a new store customer with fixed group, status and approval
                        // values, a blank phone and first name, and one default address.
                        AddCustomerOpencart opencart = new AddCustomerOpencart();
                        Address address = new Address();
                        address.setCountry_id("1");
                        address.setCountry("india");
                        opencart.setCustomer_group_id("1");
                        opencart.setStatus("1");
                        opencart.setApproved("1");
                        opencart.setTelephone("");
                        opencart.setFirstname("");
                        opencart.setExcl_customer_id(loginRes.getCustomerId());
                        opencart.setStore_id(loginRes.getStoreId());
                        ArrayList<Address> aList = new ArrayList<>();
                        aList.add(address);
                        opencart.setAddress(aList);
                        UtilMethods.INSTANCE.sslOpenRegister(this, "customer_admin/customers",
                                new Gson().toJson(opencart));

                    } else {
                        JSONObject data = customer_detail.getJSONObject("data");
                        // The existing store customer's id is saved to preferences.
                        UtilMethods.INSTANCE.setOpeCartPreference(this, data.getInt("customer_id"));

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return soapResponse;
    }

    /**
     * Shows a non-cancelable "Please wait.." dialog, runs backgroundLoginCheck on a worker thread,
     * then dismisses the dialog and calls postBackgroundWork on the UI thread.
     */
    private class processAuthentication extends AsyncTask<String, Void, Void> {
        String response;
        private ProgressDialog Dialog = new ProgressDialog(
                SplashScreen.this);

        @Override
        protected void onPreExecute() {
            Dialog.setCancelable(false);
            Dialog.setMessage("Please wait..");
            Dialog.show();
            checkThread = true;
        }

        @Override
        protected Void doInBackground(String... params) {
            // The result is kept in a field because doInBackground returns Void.
            response = backgroundLoginCheck();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Dialog.dismiss();
            postBackgroundWork(response);
            checkThread = false;
        }
    }

    private void postBackgroundWork(String response) {

        // This is the same marker string that backgroundLoginCheck passes through from
        // soapConnection.
        if (response.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {
            showDialog("Unable to access the Internet. Please check your network connection and try again.");
        } else {
            LoginResponse loginRes = new Gson().fromJson(response, LoginResponse.class);

            // A failed status shows the server's message and clears the stored user preferences
            // with nulls and zeros.
            if (!loginRes.getStatus().equalsIgnoreCase("Success")) {
                showDialog(loginRes.getMessage());
                UtilMethods.INSTANCE.setUserPreference(this, null, 0, null, null, null, null,
                        null, 0, null,0 );
            } else {

                // Details are complete when an email is present, or when both a number and a name
                // are. Otherwise MandatoryLoginClass opens with the raw response to collect them,
                // and this activity finishes. The preferences below are saved in every success
                // case.
                if (loginRes.getCustomerEmail() != null && loginRes.getCustomerEmail().trim().length() > 0)
                    flagMandate = true;

                else if (loginRes.getUserNumber() != null && loginRes.getUserNumber().trim().length() > 0 && loginRes.getCustomerName() != null && loginRes.getCustomerName().trim().length() > 0)
                    flagMandate = true;

                else {
                    Intent intent = new Intent(this, MandatoryLoginClass.class);
                    intent.putExtra("from", "SplashScreen");
                    intent.putExtra("response", response);
                    startActivityForResult(intent, 1);
                    finish();
                }
                DaysString daysString = new DaysString();
                // Server-supplied days are wrapped in DaysString and stored as JSON. Otherwise a
                // default week, every day 10:00 am to 09:00 pm, is stored in the same shape.
                if(loginRes.getDays() !=null && loginRes.getDays().size() >0) {
                    daysString.setDays(loginRes.getDays());

                    UtilMethods.INSTANCE.setUserPreference(this, custNumber,
                            custId, userName, custEmail, password,
                            custFacebookId, customer_image, loginRes.getStoreId(), new Gson().toJson(daysString), loginRes.getTimeSlot());
                }
                else{
                    // Default opening hours when the server sends none
                    String days = "{\"days\" : [{\"day\":\"Mon\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"}," +
                            "{\"day\":\"Tue\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"}," +
                            "{\"day\":\"Wed\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"}," +
                            "{\"day\":\"Thu\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"}," +
                            "{\"day\":\"Fri\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"}, " +
                            "{\"day\":\"Sat\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"}, " +
                            "{\"day\":\"Sun\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"}], " +
                            "\"placeHolder\" : \"yeah\"}";
                    UtilMethods.INSTANCE.setUserPreference(this, custNumber,
                            custId, userName, custEmail, password,
                            custFacebookId, customer_image, loginRes.getStoreId(), days, loginRes.getTimeSlot());
                }

                if (flagMandate) {
                    // Dashboard receives the launch extras and the raw login response.
                    Intent intnt = new Intent(SplashScreen.this, Dashboard.class);
                    intnt.putExtra("offerId", offerId);
                    intnt.putExtra("offer", offer);
                    intnt.putExtra("type", type);
                    intnt.putExtra("response", response);
                    intnt.putExtra("userexist", "");
                    startActivity(intnt);
                    finish();
                }
            }
        }
    }

    /**
     * Shows an alert titled with the app name. The OK action depends on the exact text: the
     * no-internet message closes the activity, "Invalid login details" reopens LoginScreen, and
     * any other message only dismisses the alert.
     */
    public void showDialog(final String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.app_name));
        alertDialog.setMessage(msg);
        alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (msg.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {
                    finish();
                }
                if (msg.equalsIgnoreCase("Invalid login details")) {
                    Intent intnt = new Intent(SplashScreen.this, LoginScreen.class);
                    startActivityForResult(intnt, 1);
                    finish();
                    incorrectlogin = true;
                }
            }
        });
        alertDialog.show();
    }

    // If back button is clicked on Splash Screen , application should be closed
    @Override
    public void onBackPressed() {
        // Back is ignored while checkThread is true.
        if (!checkThread) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a child started with request code 1 that returns result code 1 closes this
        // activity.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
    }
}
