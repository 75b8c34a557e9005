/*
 * Shows the signed-in customer's name, phone number and email from the shared preferences file,
 * lets the user edit them, and sends the edited values to a backend through a background task.
 * Three text watchers keep the save button enabled only while some field differs from its stored
 * value. onClick checks the network, validates the fields and starts processupdateProfile. That
 * task reports the server's message in a dialog and, on success, writes the new values back
 * through UtilMethods.setUserPreference. The toolbar menu also offers a notification bell and a
 * call option that first checks the device's telephony state.
 */
package com.eltedex.skinalive.Profile.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltedex.skinalive.Notification.ui.NotificationActivity;
import com.eltedex.skinalive.Profile.dto.ProfileEditRequest;
import com.eltedex.skinalive.Profile.dto.ProfileEditResponse;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.common.UtilMethods;
import com.google.gson.Gson;

public class Profile extends AppCompatActivity implements View.OnClickListener
{

    Toolbar toolbar_main;
    TextInputLayout fullnamee,number,emaill,address;
    EditText et_firstname,et_email,et_lastname,et_number,et_address;
    RelativeLayout save_layout;
    /**
     * Holds the result of the most recent network check made in onClick.
     */
    boolean check;
    AlertDialog.Builder ab;
    SharedPreferences pref;
    private final String callCustomer = "Are you sure you want to make this call?";
    /**
     * True from onPreExecute until the end of onPostExecute of processupdateProfile.
     */
    boolean checkThread = false;
    /**
     * Count shown on the bell badge; when it is zero, onCreateOptionsMenu hides the badge.
     */
    int notification=0;

    /**
     * Set by onClick from the validators for fields that are not blank; the submit decision calls
     * the validators again instead of reading these flags.
     */
    boolean updateFlagName = false,updateFlagMobile = false,updateFlagEmail= false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        toolbar_main = (Toolbar) findViewById(R.id.toolbar_profile);
        toolbar_main.setTitle("Profile");
        setSupportActionBar(toolbar_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The up arrow goes through onBackPressed, so it sets the same result code as the hardware
        // back key.
        toolbar_main.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        fullnamee = (TextInputLayout) findViewById(R.id.fullname);
        number = (TextInputLayout) findViewById(R.id.number);
        emaill = (TextInputLayout) findViewById(R.id.email);

        save_layout = (RelativeLayout) findViewById(R.id.save_layout);
        save_layout.setOnClickListener(this);
        // Save starts disabled and is enabled only by the text watchers below.
        save_layout.setEnabled(false);


        fullnamee.setHint("Full name");
        number.setHint("Phone Number");
        emaill.setHint("Email");

        et_firstname = (EditText) findViewById(R.id.et_firstname);

        et_email = (EditText) findViewById(R.id.et_email);
        et_number = (EditText) findViewById(R.id.et_number);



        // The values read here are also the baseline that unchanged() compares against on each
        // edit.
        pref = getApplicationContext().getSharedPreferences("EltedexConsumerAppPrefs",MODE_PRIVATE);
        String phoneNum=pref.getString("number", null);
        String custName=pref.getString("custName", null);
        Log.e("name","crashed on name :"+phoneNum+"hai");


        String custEmail=pref.getString("email", null);

        // A stored name is prefilled but stays editable.
        if(custName!=null && custName.trim().length()>0)
            et_firstname.setText(custName);

        // A stored phone number locks the field, so only a customer with no stored number can
        // enter one.
        if(phoneNum!=null && phoneNum.trim().length()>0) {
            et_number.setText(phoneNum);
            et_number.setEnabled(false);
        }
        else
            et_number.setEnabled(true);

        // Email follows the same rule: a stored email is shown read-only, and a missing one can be
        // typed in.
        if(custEmail!=null && custEmail.trim().length()>0) {
            et_email.setText(custEmail);
            et_email.setEnabled(false);
        }
        else
            et_email.setEnabled(true);

        et_firstname.clearFocus();

        // Saving stays disabled while every field still holds its stored value
        et_firstname.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
               String enteredTxt = s.toString();
                if(unchanged())
                {
                    save_layout.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // onTextChanged runs before afterTextChanged for each edit. Every keystroke therefore
            // enables save and clears this field's error first, and afterTextChanged disables save
            // again if all fields match storage. Example: stored "Anna", typed "Annab" enables
            // save, and deleting the "b" disables it.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                save_layout.setEnabled(true);
                fullnamee.setErrorEnabled(false);
            }
        });


        et_email.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String enteredTxt = s.toString();
                if(unchanged())
                {
                    save_layout.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                save_layout.setEnabled(true);
                emaill.setErrorEnabled(false);
            }
        });


        et_number.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String enteredTxt = s.toString();
                if(unchanged())
                {
                    save_layout.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                save_layout.setEnabled(true);
                number.setErrorEnabled(false);
            }
        });


    }
    /**
     * Compares the raw, untrimmed text with the stored values, treating missing keys as "".
     * Example: stored name "Anna" and field text "Anna " count as changed, so save stays enabled.
     */
    private boolean unchanged() {
        return et_firstname.getText().toString().equals(pref.getString("custName", ""))
                && et_email.getText().toString().equals(pref.getString("email", ""))
                && et_number.getText().toString().equals(pref.getString("number", ""));
    }

    @Override
    public void onClick(View v) {

        if(v == save_layout) {

            // Without a network, nothing is validated and only the offline dialog is shown.
            check = UtilMethods.INSTANCE.isNetworkAvailable(Profile.this);
            if(check) {
                // Each non-blank field is validated here, so its error label is set or cleared
                // before the submit decision below.
                if( et_email.getText().toString().trim()!=null && et_email.getText().toString().trim().length()>0)
                updateFlagEmail = validateEmail();

                if( et_number.getText().toString().trim()!=null && et_number.getText().toString().trim().length()>0)
                updateFlagMobile = validateMobile();

                if( et_firstname.getText().toString().trim()!=null && et_firstname.getText().toString().trim().length()>0)
                updateFlagName = validateName();

                // Decides whether to send. If email and name are valid, it sends unless the number
                // is non-empty and invalid. If email is invalid but mobile and name are valid, it
                // sends only when the email field is blank. Example: name "Anna Lee", email blank,
                // number "9876543210" reaches the second branch and sends.
                if(validateEmail() && validateName()) {
                    if (et_number.getText().toString().length()>0) {
                        if (validateMobile()) {
                            new processupdateProfile().execute();
                        }
                    } else
                        new processupdateProfile().execute();
                } else if(validateMobile() &&  validateName()) {
                        if(et_email.getText().toString().trim().length()>0) {
                            if (validateEmail()) {
                                new processupdateProfile().execute();
                            }
                        } else
                            new processupdateProfile().execute();
                } else if(validateEmail() && validateMobile() && validateName())
                {
                    new processupdateProfile().execute();
                }
            }
            else {
                showDialog("Unable to access the Internet. Please check your network connection and try again.");
            }
        }
    }

    /**
     * Counts raw characters, spaces included. "Al" fails, while "Al " (three characters) passes.
     */
    private boolean validateName() {

        if (et_firstname.length() > 2) {

            fullnamee.setErrorEnabled(false);

            return true;
        }

        else{

            fullnamee.setError("Full name should be more than 2 characters");
            return false;

        }



    }


    /**
     * Needs both UtilMethods.isNumberValid on the raw text and a trimmed length of exactly 10.
     * Example: an 11-digit number fails even if isNumberValid accepts it.
     */
    private boolean validateMobile() {

        if (UtilMethods.INSTANCE.isNumberValid(et_number.getText().toString()) && et_number.getText().toString().trim().length() == 10)
        {
            number.setErrorEnabled(false);
            return true;
        }
        else{

            number.setError("Please enter valid 10 digit mobile number");

            return false;

        }

    }


    /**
     * Email validity is decided entirely by UtilMethods.isEmailValid; this method only sets or
     * clears the field's error label.
     */
    private boolean validateEmail() {

        if (UtilMethods.INSTANCE.isEmailValid(et_email.getText().toString()))
        {
            emaill.setErrorEnabled(false);
            return true;
        }

        else{

            emaill.setError("Please enter valid email id");

            return false;

        }



    }

    /**
     * OK closes the dialog. Only the message "Updated successfully." (any letter case) also
     * finishes the activity, so success closes the screen only when the server returns exactly
     * that text.
     */
    public void showDialog(final String msg){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(msg);
        builder.setNeutralButton("OK", new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if(msg.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")){
                }
                if(msg.equalsIgnoreCase("Updated successfully.")){
                    finish();
                }

            }
        });

        builder.show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);

        // The user item is hidden, and the bell gets a custom layout whose count view shows the
        // notification number.
        MenuItem userItem = menu.findItem(R.id.user);
        MenuItem bellItem = menu.findItem(R.id.bell);
        userItem.setVisible(false);
        MenuItemCompat.setActionView(bellItem, R.layout.notification_menu_item);
        RelativeLayout notifCount = (RelativeLayout)        MenuItemCompat.getActionView(bellItem);

        TextView tv = (TextView) notifCount.findViewById(R.id.count);

        if(notification==0)
            tv.setVisibility(View.GONE);
        else
            tv.setText(notification + "");

        // A custom action view takes its own clicks rather than passing them to
        // onOptionsItemSelected, so the bell opens NotificationActivity through this listener.
        menu.findItem(R.id.bell).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Profile.this,NotificationActivity.class);
                startActivity(intent);
            }
        });
        return true;
    }

    @Override
    public void onBackPressed() {

        // Result code 1 tells the calling activity this screen was left through back or up.
        setResult(1);
        finish();

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Settings, user and bell selections are consumed here without further action.
        if (id == R.id.action_settings) {
            return true;
        }
        if(id == R.id.user){
            Log.e("user", "user clicked");
            return true;
        }
        if(id == R.id.bell){
            Log.e("bell","bell clicked");
            return true;
        }
        if(id == R.id.call){

            // The call option needs a non-blank stored businessNumber; otherwise the "Number not
            // available" dialog is shown.
            if(pref.getString("businessNumber", null)!=null && pref.getString("businessNumber", null).trim().length()>0)
            {
                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                int simState = tm.getSimState();
                int networkType = tm.getNetworkType();
                // No known SIM state and no network type: treat the device as unable to call
                if(simState == TelephonyManager.SIM_STATE_UNKNOWN && networkType==TelephonyManager.NETWORK_TYPE_UNKNOWN){
                    showDialog("This device cannot make call");
                }
                else {
                    // Asks for confirmation; dialogClickListener handles the Yes and No buttons.
                    ab = new AlertDialog.Builder(Profile.this);
                    ab.setMessage(callCustomer).setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            }

            else
                showDialog("Number not available");

            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the call confirmation dialog; "No" dismisses it.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:

                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();

                    break;
            }
        }
    };


    /**
     * Runs the profile update in three steps. onPreExecute shows a progress dialog that cannot be
     * cancelled. doInBackground builds the request from the current field text and stored ids,
     * then keeps the raw reply in responseStr. onPostExecute runs on the UI thread, closes the
     * progress dialog and reacts to the reply.
     */
    private class processupdateProfile extends AsyncTask<String, Void, Void> {

        private ProgressDialog Dialog = new ProgressDialog(Profile.this);
        String responseStr="";

        protected void onPreExecute() {
            Dialog.setCancelable(false);
            Dialog.setMessage("Updating profile..");
            Dialog.show();
            checkThread = true;


        }

        @Override
        protected Void doInBackground(String... arg0) {

            ProfileEditRequest profileEditRequest = new ProfileEditRequest();

            // A missing custId is sent as 0. Date of birth and gender are always sent as empty
            // strings.
            profileEditRequest.setUserId(pref.getInt("custId",0));
            profileEditRequest.setUserEmail(et_email.getText().toString().trim());
            profileEditRequest.setUserFbId(pref.getString("facebookId",null));
            profileEditRequest.setUserName(et_firstname.getText().toString().trim());
            profileEditRequest.setUserNumber(et_number.getText().toString().trim());
            profileEditRequest.setUserDob("");
            profileEditRequest.setUserGender("");



            Log.e("update Profile Request", "" + UtilMethods.INSTANCE.createJSONString(profileEditRequest));

            // Whatever string soapConnection returns is kept in responseStr; onPostExecute treats
            // the exact offline message as a network failure and parses anything else as JSON.
            responseStr = UtilMethods.INSTANCE.soapConnection("http://tempuri.org/", "updateUserProfile", "http://tempuri.org", "https://app.salonbackend.example/api_salon",
                    UtilMethods.INSTANCE.createJSONString(profileEditRequest));
            Log.e("Update Profile Response", responseStr);

           return null;

        }

        protected void onPostExecute(Void result) {
            Dialog.dismiss();

            if (responseStr.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {


                showDialog("Unable to access the Internet. Please check your network connection and try again.");

            }
            else {

                // Any reply other than the offline message is parsed with Gson as a
                // ProfileEditResponse, and its status and message fields drive the dialog.
                ProfileEditResponse profileeditResponse = new Gson().fromJson(responseStr, ProfileEditResponse.class);
                // The stored password is read so that setUserPreference rewrites it unchanged
                // along with the other stored fields.
                String password =pref.getString("password",null);

                // Status "success" (any letter case) saves the trimmed name, number and email
                // together with the previously stored id, Facebook id, image, store id, timings
                // and time slot. Either way the server's message is shown.
                if (profileeditResponse.getStatus().equalsIgnoreCase("success")) {

                    UtilMethods.INSTANCE.setUserPreference(Profile.this,et_number.getText().toString().trim(),pref.getInt("custId",0),et_firstname.getText().toString().trim(),et_email.getText().toString().trim(),password,
                            pref.getString("facebookId",null),pref.getString("customer_img",null),pref.getInt("storeId",0),pref.getString("store_timings",null),pref.getInt("timeSlot",0));
                        showDialog(profileeditResponse.getMessage());
                    }
                else {

                   showDialog(profileeditResponse.getMessage());

                }
            }

            // Cleared after the reply has been handled, whatever the outcome.
            checkThread = false;
        }

    }



}
