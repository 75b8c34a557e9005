/*
 * Shows a profile screen after sign-in where the user completes name, phone number and email,
 * prefilled from the RegisterCustomerResponse JSON passed in the intent. Pressing save checks the
 * network, runs validation chosen by the "from" extra and by which of number and email came from
 * the server, then starts processupdate. That task sends the edited profile in the background and,
 * on success, stores the user preferences, then shows the server message through showDialog. The
 * dialog's OK handler picks the next step by message text: Dashboard, OTPScreen when mobileOtpFlag
 * is set, or clearing a field that is already taken.
 */
package com.eltedex.skinalive.Login.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.eltedex.skinalive.Login.dto.RegisterCustomerResponse;
import com.eltedex.skinalive.Profile.dto.ProfileEditRequest;
import com.eltedex.skinalive.Profile.dto.ProfileEditResponse;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.dashboard.ui.Dashboard;
import com.eltedex.skinalive.otp.ui.OTPScreen;
import com.eltedex.skinalive.selectTiming.ui.DaysString;
import com.google.gson.Gson;

public class MandatoryLoginClass extends AppCompatActivity implements
        View.OnClickListener {

    EditText et_firstname;
    EditText et_email, et_number, et_address;
    /**
     * response keeps the raw JSON from the intent so it can be forwarded unchanged to Dashboard or
     * OTPScreen.
     */
    String name, Email, mobileNumber, response;
    RegisterCustomerResponse registerCustomerResponse;
    TextInputLayout fullnamee, number, emaill, address;
    Toolbar toolbar_mandate;
    RelativeLayout save_layout;
    SharedPreferences pref;
    /**
     * checkThread is true only while processupdate runs; mobileOtpFlag is set once in onCreate and
     * decides both the generateOTP value sent and the route to OTPScreen.
     */
    boolean checkThread = false, mobileOtpFlag = false;
    /**
     * updateFlag gates the save request in onClick; updateOtpFlag records on the OTPScreen path
     * whether the number passed the 10-digit check.
     */
    boolean updateFlag = false, updateOtpFlag = false;
    String userCity, userPinCode;
    int notification = 0;
    boolean check;
    /**
     * Name of the screen that opened this one; the value OTPScreen switches both validation and
     * navigation.
     */
    String from;
    processupdate update; // the running profile update: its progress dialog goes with this screen

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mandatory_login_activity);

        // Opens the app's shared preferences in private mode (0); the stored password is read from
        // it when the profile is saved.
        pref = getApplicationContext().getSharedPreferences("EltedexConsumerAppPrefs", 0);


        // The intent must carry "from" and "response" extras; from is used without a null check in
        // onCreate, onClick and showDialog.
        from = getIntent().getExtras().getString("from");
        response = getIntent().getExtras().getString("response");
        // Parsed once here; the name, email and number read from it decide the prefill, which
        // fields stay editable and which validation runs on save.
        registerCustomerResponse = new Gson().fromJson(response,
                RegisterCustomerResponse.class);
        name = registerCustomerResponse.getCustomerName();
        Email = registerCustomerResponse.getCustomerEmail();
        mobileNumber = registerCustomerResponse.getUserNumber();

        // Example: opened from a login screen with both number and email blank, mobileOtpFlag
        // becomes true, the request asks for an OTP and a successful save routes to OTPScreen
        // instead of Dashboard.
        if (!from.equalsIgnoreCase("OTPScreen")) {
            if (mobileNumber == null || mobileNumber.trim().length() == 0) {
                if (Email == null || Email.trim().length() == 0) {
                    mobileOtpFlag = true;
                }
            }
        }

        toolbar_mandate = (Toolbar) findViewById(R.id.toolbar_mandate);
        toolbar_mandate.setTitle("Profile");
        setSupportActionBar(toolbar_mandate);
        // add back arrow to toolbar
        toolbar_mandate.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar_mandate.setNavigationOnClickListener(new View.OnClickListener() {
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

        fullnamee.setHint("Full name");
        number.setHint("Phone Number");
        emaill.setHint("Email");

        et_firstname = (EditText) findViewById(R.id.et_firstname);
        et_email = (EditText) findViewById(R.id.et_email);
        et_number = (EditText) findViewById(R.id.et_number);

        if (name != null && name.trim().length() > 0) {
            et_firstname.setText(name);

        }

        // A number that came from the server is shown but locked; an empty one stays editable for
        // the user to supply.
        if (mobileNumber != null && mobileNumber.trim().length() > 0) {
                et_number.setText(mobileNumber);
                et_number.setEnabled(false);
        } else {
            et_number.setEnabled(true);
        }

        // Same rule for email: a server value is locked, an empty field stays editable.
        if (Email != null && Email.trim().length() > 0) {
            et_email.setText(Email);
            et_email.setEnabled(false);
        } else {
            et_email.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Reacts only to the save layout; the toolbar arrow has its own listener.
        if (v == save_layout) {
            check = UtilMethods.INSTANCE.isNetworkAvailable(this);
            if (check) {
                // From OTPScreen, updateFlag depends only on the name, and updateOtpFlag turns
                // true when the number is valid and exactly 10 characters after trimming.
                if (from.equalsIgnoreCase("OTPScreen")) {
                    updateFlag = validateName();
                    if (UtilMethods.INSTANCE.isNumberValid(et_number.getText().toString()) && et_number.getText().toString().trim().length() == 10) {
                        updateOtpFlag = true;
                    } else {
                        // validateMobile applies the same test that just failed above, so it
                        // returns false here: only its error hint is shown, && skips validateName,
                        // and updateOtpFlag becomes false.
                        if (validateMobile() && validateName()) {
                            updateOtpFlag = true;
                        } else {
                            updateOtpFlag = false;
                        }
                    }
                } else {
                    // When the server supplied an email only the email is validated; when it
                    // supplied only a number only the number is; with neither, both must pass.
                    if (Email != null && Email.trim().length() > 0) {
                        updateFlag = validateEmail();
                    } else if (mobileNumber != null && mobileNumber.trim().length() > 0) {
                        updateFlag = validateMobile();
                    } else {
                        if (validateMobile() && validateEmail()) {
                            updateFlag = true;
                        } else {
                            // Runs both checks again so each field shows its own hint, since &&
                            // above stops at the first failure.
                            validateMobile();
                            validateEmail();
                        }
                    }
                }
                // With updateFlag set, the request starts when any two of number, name and email
                // are valid; e.g. a valid name and email with an empty number still saves. Every
                // validate call also sets or clears its field's hint as a side effect.
                if (updateFlag) {
                    if ((validateMobile() && validateName() ||
                            validateEmail() && validateName()) ||
                            (validateMobile() && validateEmail())) {
                        new processupdate().execute();
                    } else if (updateOtpFlag) {
                        new processupdate().execute();
                    } else {
                        // Runs validation again only to show the hints on the failing fields.
                        validateMobile();
                        validateName();
                    }
                }
            } else {
                showDialog("Unable to access the Internet. Please check your network connection and try again.");
            }
        }
    }

    // Validating Name
    private boolean validateName() {
        // Passes when the name field holds 3 or more characters, spaces included since nothing is
        // trimmed; e.g. "Al" fails and sets the error on the layout, "Ali" passes and clears it.
        if ((et_firstname.length() > 2)) {
            fullnamee.setErrorEnabled(false);
            return true;
        } else {
            fullnamee.setError("Full name Should be more than 2 characters");
            return false;
        }
    }

    // Validating mobileNumber
    private boolean validateMobile() {
        // Needs isNumberValid to pass and exactly 10 characters after trimming; each call also
        // sets or clears the hint on the number layout, so calling it only for the hint has an
        // effect.
        if (!UtilMethods.INSTANCE.isNumberValid(et_number.getText().toString())
                || (et_number.getText().toString().trim().length() != 10)) {
            number.setError("Please Enter Valid Mobile number");
            return false;
        } else {
            number.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateEmail() {
        // Leaves format checking to isEmailValid and updates the email layout's hint the same way
        // as validateMobile.
        if (!UtilMethods.INSTANCE.isEmailValid(et_email.getText().toString())) {
            emaill.setError("please enter Valid Email");
            return false;
        } else {
            emaill.setErrorEnabled(false);
        }
        return true;
    }



    public void showDialog(final String msg) {
        // Shows nothing once the activity is destroyed, since a dialog cannot attach to a
        // destroyed window; this matters because processupdate can finish after the screen is
        // gone.
        if (isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(msg);
        builder.setNeutralButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (msg.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {
                        }

                        // The OK handler branches on the exact message text, compared
                        // case-insensitively, so a server message worded differently triggers
                        // neither navigation nor field clearing.
                        if (msg.equalsIgnoreCase("Updated successfully.")) {
                            // Coming from OTPScreen goes straight to Dashboard with the original
                            // response and closes this screen.
                            if (from.equalsIgnoreCase("OTPScreen")) {
                                Intent i = new Intent(MandatoryLoginClass.this,
                                        Dashboard.class);
                                i.putExtra("response", response);
                                startActivityForResult(i, 1);
                              finish();
                            } else {
                                // With mobileOtpFlag set and a valid number, OTPScreen opens with
                                // the edited values; this screen stays open, and a result of 1
                                // from OTPScreen closes it through onActivityResult.
                                if (mobileOtpFlag && UtilMethods.INSTANCE
                                        .isNumberValid(et_number.getText()
                                                .toString())) {
                                    Intent i = new Intent(MandatoryLoginClass.this,
                                            OTPScreen.class);
                                    i.putExtra("taskTemp", "");
                                    i.putExtra("custId",
                                            registerCustomerResponse
                                                    .getCustomerId());
                                    i.putExtra("email", et_email.getText()
                                            .toString().trim());
                                    i.putExtra("fbId", registerCustomerResponse
                                            .getCustomerFbId());
                                    i.putExtra("firstName", et_firstname
                                            .getText().toString().trim());
                                    i.putExtra("mobileNumber", et_number
                                            .getText().toString().trim());
                                    i.putExtra("from", "mandatatoryClass");
                                    i.putExtra("response", response);
                                    startActivityForResult(i, 1);
                                } else {
                                    Intent i = new Intent(MandatoryLoginClass.this,
                                            Dashboard.class);
                                    i.putExtra("userexist", "");
                                    i.putExtra("response", response);
                                    // CLEAR_TOP removes any activities above an existing Dashboard
                                    // in the task before it is shown.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivityForResult(i, 1);
                                    finish();
                                }
                            }
                        }


                        // A duplicate number or email reported by the server blanks that field and
                        // shows its hint so the user enters another.
                        if (msg.equalsIgnoreCase("Mobile already exist.")) {
                            et_number.setText("");
                            number.setError("Please Enter Valid Mobile number");
                        }

                        if (msg.equalsIgnoreCase("Email already exist.")) {
                            et_email.setText("");
                            emaill.setError("please enter Valid Email");
                        }
                    }
                });
        builder.show();
    }

    /**
     * Runs the profile save off the UI thread: onPreExecute shows a blocking dialog and records
     * this task in update so onDestroy can dismiss it, doInBackground builds and sends the
     * request, and onPostExecute handles the reply on the UI thread.
     */
    private class processupdate extends AsyncTask<String, Void, Void> {
        /**
         * Created with the activity as context when the task object is built, so the dialog
         * belongs to this screen's window.
         */
        private ProgressDialog Dialog = new ProgressDialog(
                MandatoryLoginClass.this);
        String responseStr = "";

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the form cannot be touched while the request runs.
            Dialog.setCancelable(false);
            Dialog.setMessage("Updating profile..");
            Dialog.show();
            checkThread = true;
            update = this;
        }

        @Override
        protected Void doInBackground(String... args) {

            // Combines the ids from the server response with the trimmed form values.
            ProfileEditRequest profileEditRequestObj = new ProfileEditRequest();
            profileEditRequestObj
                    .setUserId(registerCustomerResponse.getCustomerId());
            profileEditRequestObj.setUserEmail(et_email.getText().toString()
                    .trim());
            profileEditRequestObj.setUserFbId(registerCustomerResponse
                    .getCustomerFbId());
            profileEditRequestObj.setUserName(et_firstname.getText().toString()
                    .trim());
            profileEditRequestObj.setUserNumber(et_number.getText().toString()
                    .trim());
            // generateOTP is 1 only when mobileOtpFlag was set in onCreate, matching the later
            // route to OTPScreen.
            if (mobileOtpFlag) {
                profileEditRequestObj.setGenerateOTP(1);
            } else {
                profileEditRequestObj.setGenerateOTP(0);
            }

            // Date of birth and gender are always sent empty from this screen.
            profileEditRequestObj.setUserDob("");

            profileEditRequestObj.setUserGender("");
            Log.e("update Profile Request",
                    ""
                            + UtilMethods.INSTANCE.createJSONString(profileEditRequestObj));

            // Blocks this background thread until the call returns; the reply is kept in
            // responseStr for onPostExecute.
            responseStr = UtilMethods.INSTANCE.soapConnection("http://tempuri.org/",
                    "updateUserProfile", "http://tempuri.org",
                    "https://api.salon-app.example/api_salon", UtilMethods.INSTANCE.createJSONString(profileEditRequestObj));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Dialog.dismiss();

            // A reply equal to the no-network message is shown as is instead of being parsed as
            // JSON.
            if (responseStr.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {
                showDialog("Unable to access the Internet. Please check your network connection and try again.");
            } else {
                ProfileEditResponse editResponse = new Gson().fromJson(
                        responseStr, ProfileEditResponse.class);
                // Only on success are the preferences rewritten: the form's number, name and email
                // replace the old ones, ids, photo, store and time slot come from the original
                // response, and the password is carried over from preferences.
                if (editResponse.getStatus().equalsIgnoreCase("success")) {

                    // Wraps the server's day list so Gson can write it as JSON for storage.
                    DaysString daysString = new DaysString();
                    daysString.setDays(registerCustomerResponse.getDays());

                    UtilMethods.INSTANCE.setUserPreference(
                            MandatoryLoginClass.this, et_number.getText().toString()
                                    .trim(), registerCustomerResponse.getCustomerId(),
                            et_firstname.getText().toString().trim(), et_email
                                    .getText().toString().trim(), pref
                                    .getString("password",
                                            null),
                            registerCustomerResponse.getCustomerFbId(),
                            registerCustomerResponse.getCustomerPhoto(),
                            registerCustomerResponse.getStoreId(),
                            // No days from the server: store the default opening hours
                            registerCustomerResponse.getDays() != null && registerCustomerResponse.getDays().size() > 0
                                    ? new Gson().toJson(daysString) :
                            "{\"days\" : [{\"day\":\"Mon\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"},{\"day\":\"Tue\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"},{\"day\":\"Wed\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"},{\"day\":\"Thu\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"},{\"day\":\"Fri\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"}, {\"day\":\"Sat\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"}, {\"day\":\"Sun\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"}], \"placeHolder\" : \"yeah\"}",
                            registerCustomerResponse.getTimeSlot());
                    showDialog(editResponse.getMessage());
                } else {
                    // On failure the server message is shown too; e.g. "Mobile already exist."
                    // clears the number field when OK is pressed.
                    showDialog(editResponse.getMessage());
                }
            }

            // Cleared after the reply is handled, whatever its outcome.
            checkThread = false;

        }

    }

    @Override
    protected void onDestroy() {
        // update is set only in onPreExecute, so it is null if no save was started; dismissing
        // keeps the progress dialog from outliving the window.
        if (update != null) {
            update.Dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sets result code 1 for the caller before this screen closes.
        setResult(1);
        finish();
        super.onBackPressed();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        switch (requestCode) {
            case 1:

                // A child screen returning 1 makes this screen return 1 too and close, so the
                // result passes back through each screen that handles it this way.
                if (resultCode == 1) {
                    setResult(1);
                  finish();
                }
        }
    }
}
