/*
 * Verifies an SMS one-time code for a customer and then sends them on to the dashboard, to the
 * mandatory-details screen, or into a profile update. The launching intent supplies the caller
 * tag, task type, mobile number and a prior server response in JSON, which is parsed and forwarded
 * onward. The code is typed in, or filled in by a broadcast receiver that is registered only
 * between onResume and onPause, and it is submitted once it has at least six characters. The
 * processOTP task authenticates the code, links the customer to a store account and saves the user
 * preferences. The resend link calls processGenerateOTP at most three times, with a ten-second
 * lockout after each send, and some dialog texts trigger follow-up actions when OK is pressed.
 */
package com.eltedex.skinalive.otp.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltedex.skinalive.Login.dto.AddCustomerOpencart;
import com.eltedex.skinalive.Login.dto.Address;
import com.eltedex.skinalive.Login.dto.LoginResponse;
import com.eltedex.skinalive.Login.dto.RegisterCustomerResponse;
import com.eltedex.skinalive.Login.ui.MandatoryLoginClass;
import com.eltedex.skinalive.Profile.dto.ProfileEditRequest;
import com.eltedex.skinalive.Profile.dto.ProfileEditResponse;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.SmsOtpBroadcastReciver;
import com.eltedex.skinalive.common.AppConstant;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.dashboard.ui.Dashboard;
import com.eltedex.skinalive.otp.dto.OTPRequest;
import com.eltedex.skinalive.otp.dto.OTPResponse;
import com.eltedex.skinalive.selectTiming.ui.DaysString;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPScreen extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Holds the code; onClick and the IME Done action read it, and the SMS broadcast writes it
	 * only while it is blank.
	 */
	EditText et_otp;

	TextView btnotp;
	/**
	 * Raw JSON from the previous screen; it is parsed again in each task, as
	 * RegisterCustomerResponse or LoginResponse, and passed unchanged to Dashboard or
	 * MandatoryLoginClass.
	 */
	String response;
	SharedPreferences pref;
	/**
	 * When this is "otp", a verified user with complete details goes to the dashboard; any other
	 * value sets flagMandate instead.
	 */
	String taskTemp;
	String userNumber;
	RegisterCustomerResponse registerCustomerResponse;
	RelativeLayout resendLayout;
	TextView resendMsg;

	/**
	 * Flag to handle background thread process
	 */
	boolean checkThread = false;
	boolean rememberMeFlag;

	/**
	 * Read by processupdate after a successful profile update: true opens the dashboard, false
	 * only shows the server message.
	 */
	boolean flagMandate = false;

	/**
	 * Flag to handle auto login
	 */
	boolean flagDashboard = false;
	/**
	 * The caller tag; "mandatatoryClass" decides which extras are read, what result back
	 * navigation sets, and whether a successful login leads to a profile update.
	 */
	String from;
	/**
	 * Counts clicks on the resend link, including refused ones; a request is sent only while the
	 * count is below 3, and the count survives recreation through the saved state.
	 */
	int resentnum = 0;
	boolean resendActive;

	/**
	 * In milliseconds, so the resend link stays disabled for 10 seconds after each send.
	 */
	final int RESENT_ACTIVE_DELAY = 10000; // the delay between times clicking on the link to resend OTP
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras with a non-null "from", because equalsIgnoreCase is called
		// on it here and in later checks.
		from = getIntent().getExtras().getString("from");
		if (from.equalsIgnoreCase("mandatatoryClass")) {
			// These four fields are filled only for the mandatory caller, and processupdate sends
			// them as the new profile values.
			custId = getIntent().getExtras().getInt("custId");
			email = getIntent().getExtras().getString("email");
			fbId = getIntent().getExtras().getString("fbId");
			firstName = getIntent().getExtras().getString("firstName");
			userNumber = getIntent().getExtras().getString("mobileNumber");
		}
		taskTemp = getIntent().getExtras().getString("taskTemp");
		// Read for every caller, so it also covers callers that skip the branch above.
		userNumber = getIntent().getExtras().getString("mobileNumber");
		response = getIntent().getExtras().getString("response");
		// The parsed customer id is used in processOTP whenever the stored "custId" preference is
		// 0.
		registerCustomerResponse = new Gson().fromJson(response,
				RegisterCustomerResponse.class);
		pref = getApplicationContext().getSharedPreferences("EltedexConsumerAppPrefs",
				MODE_PRIVATE);
		setContentView(R.layout.activity_otpscreen);
		et_otp = (EditText) findViewById(R.id.et_otp);
		et_otp.setOnClickListener(this);
		btnotp = (TextView) findViewById(R.id.btnotp);
		btnotp.setOnClickListener(this);

		resendLayout = (RelativeLayout) findViewById(R.id.resendLayout);
		resendLayout.setOnClickListener(this);
		resendMsg = (TextView) findViewById(R.id.resendMsg);
		resendMsg.setPaintFlags(resendMsg.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// The keyboard Done action goes through btnotp.performClick, so it passes the same length
		// check as the button.
		et_otp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					btnotp.performClick();
					return true;
				}
				return false;
			}
		});

		// Restoring the count keeps a screen rotation from resetting the three-resend limit.
		if (savedInstanceState != null) {
			resentnum = savedInstanceState.getInt("resentnum");
			resendActive = savedInstanceState.getBoolean("resendActive");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("resentnum", resentnum);
		savedInstanceState.putBoolean("resendActive", resendActive);
	}

	/**
	 * Auto-filling only an empty field keeps a code the user is already typing from being replaced
	 * and submitted.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(et_otp.getText().toString().trim().length()==0) {
				updateOTP(intent);
			}
		}
	};
	String fbId;
	int custId = 0;
	String email;
	String firstName;
	/**
	 * Sets the received code and submits it if the trimmed text is longer than 5 characters; for
	 * example "123456" is submitted, while "12345" or a missing extra leads to the error dialog.
	 */
	private void updateOTP(Intent intent) {

		String otp = intent.getStringExtra("otp");
		Log.e("otp", "received");
		et_otp.setText(otp);
		if(et_otp.getText().toString().trim().length()>5)
			new processOTP().execute("");
		else {
			showDialog("Please enter a valid 6 digit OTP");
		}
	}

	@Override
	public void onClick(View view) {
		if (view == btnotp) {
			if(et_otp.getText().toString().trim().length()>5)
				new processOTP().execute("");
			else {
				showDialog("Please enter a valid 6 digit OTP");
			}
		}
		// Clicks one to three each send a request and lock the link; a fourth click only raises
		// the count to 4, and nothing more is sent.
		if(view == resendLayout && resentnum < 3) {
			// This only schedules the re-enable for 10 seconds later, so disabling the link on the
			// following lines still takes effect first.
			deactivateResend();
			resentnum++;
			resendLayout.setEnabled(false);
			resendMsg.setTextColor(getResources().getColor(R.color.black));

			new processGenerateOTP().execute("");
		} else if (view == resendLayout) {
			resentnum++;
		}
	}

	/**
	 * The OK button acts on the message text, ignoring case: the network-error text closes the
	 * screen, and "Login successfully" from the mandatory caller starts processupdate.
	 */
	public void showDialog(final String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.setMessage(msg);
		alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (msg.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {
					finish();
				}
				if (msg.equalsIgnoreCase("Login successfully")) {
					if (from.equalsIgnoreCase("mandatatoryClass")) {
						new processupdate().execute("");
					}
				}
			}
		});
		alert.show();
	}

	@Override
	protected void onResume() {
		// Registering here and unregistering in onPause keeps the receiver active only while the
		// screen is in the foreground, and keeps the two calls balanced.
		registerReceiver(broadcastReceiver,new IntentFilter(SmsOtpBroadcastReciver.BROADCAST_ACTION));
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * The Handler is created on the UI thread from onClick, so the delayed runnable can change the
	 * views directly.
	 */
	public void deactivateResend() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				resendLayout.setEnabled(true);
				resendMsg.setTextColor(getResources().getColor(R.color.grayText));
			}
		},RESENT_ACTIVE_DELAY);
	}

	/**
	 * Closes this screen with a success result when a started activity reports success.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is used both for the dashboard and for MandatoryLoginClass, and a result
		// of 1 from either is passed back to this screen's caller.
		if (requestCode == 1 && resultCode == 1) {
			setResult(1);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The mandatory caller gets no explicit result; every other caller receives result code 2.
		if (from.equalsIgnoreCase("mandatatoryClass")) {
			finish();
		} else {
			setResult(2);
			finish();
		}
	}

	/**
	 * Async Task for processing OTP
	 *
	 */
	private class processOTP extends AsyncTask<String, Void, Void> {

		/**
		 * A non-cancelable spinner covers the screen until onPostExecute dismisses it.
		 */
		private ProgressDialog Dialog = new ProgressDialog(OTPScreen.this);
		String responseStr = "";

		@Override
		protected void onPreExecute() {

			Dialog.setCancelable(false);
			Dialog.setMessage("Please wait..");
			Dialog.show();
			checkThread = true;
		}

		@Override
		protected Void doInBackground(String... params) {
			OTPRequest request = new OTPRequest();
			// A non-blank stored "number" preference wins over the number from the intent.
			String number = pref.getString("number", null);
			if (number != null && number.trim().length() > 0)
				request.setMobileNumber(number);
			else
				request.setMobileNumber(userNumber);
			// A stored "custId" of 0 means none has been saved, so the id from the earlier server
			// response is used instead.
			if (pref.getInt("custId", 0) == 0) {

				request.setCustomerId(registerCustomerResponse.getCustomerId());
			} else {

				request.setCustomerId(pref.getInt("custId", 0));
			}
			request.setOtpCode(et_otp.getText().toString().trim());
			// The same fixed business id is also sent when a resend is requested.
			request.setBusinessId(30549251);
			// The result is either the server's JSON or the network-error sentence, which
			// onPostExecute checks for before parsing.
			responseStr = UtilMethods.INSTANCE.soapConnection("http://tempuri.org/",
					"authenticateOTP", "http://tempuri.org",
					"https://app.salon-backend.example/api_salon", UtilMethods.INSTANCE.createJSONString(request));
			try {
				final RegisterCustomerResponse userRegisterResponse;
				userRegisterResponse = new Gson()
						.fromJson(response, RegisterCustomerResponse.class);
				// The store account is synced only when the earlier response succeeded and
				// authentication did not report failure; the lookup is by excl_customer_id, an
				// unknown customer is registered with blank name and phone, and a known one has
				// its store customer_id saved.
				if (userRegisterResponse.getStatus().equalsIgnoreCase("success")
						&& !new Gson().fromJson(responseStr, OTPResponse.class).getStatus().equalsIgnoreCase("failure")) {
					String result = UtilMethods.INSTANCE.sslOpenRest(OTPScreen.this,"customer_admin/customers","&excl_customer_id="+ userRegisterResponse.getCustomerId(),userRegisterResponse.getStoreId());
					JSONObject res = new JSONObject(result);
					if(!res.getBoolean("success")){
						AddCustomerOpencart cus = new AddCustomerOpencart();
						Address address = new Address();

						address.setCountry_id("1");
						address.setCountry("india");

						cus.setCustomer_group_id("1");
						cus.setStatus("1");
						cus.setApproved("1");
						cus.setTelephone("");
						cus.setFirstname("");
						cus.setExcl_customer_id(userRegisterResponse.getCustomerId());
						cus.setStore_id(userRegisterResponse.getStoreId());
						ArrayList<Address> addressList = new ArrayList<Address>();
						addressList.add(address);
						cus.setAddress(addressList);
						UtilMethods.INSTANCE.sslOpenRegister(OTPScreen.this,"customer_admin/customers",new Gson().toJson(cus));
					}else{
						JSONObject data = res.getJSONObject("data");
						UtilMethods.INSTANCE.setOpeCartPreference(OTPScreen.this,data.getInt("customer_id"));
					}
				}
			} catch (JSONException e){
				e.printStackTrace();
				Log.e("Exception","Jaon =  "+e.toString());
			} catch (Exception e){
				Log.e("Exception","Normalk = "+e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			Dialog.dismiss();

			if (responseStr.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {
				showDialog("Unable to access the Internet. Please check your network connection and try again.");
			} else {
				final OTPResponse userResponse;
				// A "failure" status shows the server message and leaves the user on this screen
				// to try again.
				userResponse = new Gson().fromJson(responseStr, OTPResponse.class);
				if (userResponse.getStatus()
						.equalsIgnoreCase("failure")) {
					showDialog(userResponse.getMessage());
				} else {

					final RegisterCustomerResponse userRegisterResponse;
					userRegisterResponse = new Gson()
							.fromJson(response, RegisterCustomerResponse.class);
					// A non-blank email, or a non-blank number together with a name, counts as
					// complete details; otherwise any caller except the mandatory one is sent to
					// MandatoryLoginClass, and the preferences below are still saved.
					if (userRegisterResponse.getCustomerEmail() != null
							&& userRegisterResponse.getCustomerEmail()
							.trim().length() > 0) {

						if (!taskTemp.equalsIgnoreCase("otp")) {
							flagMandate = true;
						} else {
							flagDashboard = true;
						}
					} else if (userRegisterResponse.getUserNumber() != null
							&& userRegisterResponse.getUserNumber().trim()
							.length() > 0
							&& userRegisterResponse.getCustomerName() != null
							&& userRegisterResponse.getCustomerName().trim()
							.length() > 0) {

						if (!taskTemp.equalsIgnoreCase("otp")) {
							flagMandate = true;
						} else {
							flagDashboard = true;
						}
					} else {
						if (!from.equalsIgnoreCase("mandatatoryClass")) {
							Intent mandatory = new Intent(OTPScreen.this,
									MandatoryLoginClass.class);
							mandatory.putExtra("from", "OTPScreen");
							mandatory.putExtra("response", response);
							startActivityForResult(mandatory, 1);
							finish();
						}
					}

					// The customer id is also kept in AppConstant for code outside the
					// preferences.
					AppConstant.INSTANCE.user_id = userRegisterResponse.getCustomerId();
					DaysString daysString = new DaysString();
					Log.e("comng", "here4");
					// Timings from the server are saved as DaysString JSON; if there are none, a
					// default that opens all seven days from 10:00 am to 09:00 pm is saved
					// instead.
					if (userRegisterResponse.getDays() != null && userRegisterResponse.getDays().size() > 0) {
						daysString.setDays(userRegisterResponse.getDays());
						UtilMethods.INSTANCE.setUserPreference(
								OTPScreen.this,
								userNumber,

								userRegisterResponse.getCustomerId(),
								userRegisterResponse.getCustomerName(),
								userRegisterResponse.getCustomerEmail(),
								et_otp.getText().toString()
										.trim(),
								userRegisterResponse
										.getCustomerFbId(),
								userRegisterResponse
										.getCustomerPhoto(),
								userRegisterResponse.getStoreId(),
								new Gson().toJson(daysString),
								userRegisterResponse.getTimeSlot());
					} else {
						UtilMethods.INSTANCE.setUserPreference(
								OTPScreen.this,
								userNumber,

								userRegisterResponse.getCustomerId(),
								userRegisterResponse.getCustomerName(),
								userRegisterResponse.getCustomerEmail(),
								et_otp.getText().toString()
										.trim(),
								userRegisterResponse
										.getCustomerFbId(),
								userRegisterResponse
										.getCustomerPhoto(),
								userRegisterResponse
										.getStoreId(),
								"{\"days\" : [{\"day\":\"Mon\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"},{\"day\":\"Tue\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"},{\"day\":\"Wed\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"},{\"day\":\"Thu\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"},{\"day\":\"Fri\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"}, {\"day\":\"Sat\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"}, {\"day\":\"Sun\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"}], \"placeHolder\" : \"yeah\"}",
								userRegisterResponse
										.getTimeSlot());
					}

					// For the mandatory caller the server message is shown, and OK starts
					// processupdate only if that message reads "Login successfully".
					if (from.equalsIgnoreCase("mandatatoryClass")) {
						flagMandate = true;
						showDialog(userResponse.getMessage());
					}
					if (flagDashboard) {

							Intent outletPage = new Intent(OTPScreen.this,
									Dashboard.class);
							outletPage.putExtra("response", response);
							// NEW_TASK together with CLEAR_TASK removes the login screens from the
							// back stack, so back navigation from the dashboard cannot return
							// here.
							outletPage.addFlags(
									Intent.FLAG_ACTIVITY_NEW_TASK |
											Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivityForResult(outletPage, 1);

							finish();
					}
				}
				checkThread = false;
			}
		}
	}

	/**
	 * Async Task for processing update information
	 *
	 */
	private class processupdate extends AsyncTask<String, Void, Void> {

		private ProgressDialog Dialog = new ProgressDialog(OTPScreen.this);
		String responseStr = "";

		@Override
		protected void onPreExecute() {

			Dialog.setCancelable(false);
			Dialog.setMessage("Updating profile..");
			Dialog.show();
			checkThread = true;
		}

		@Override
		protected Void doInBackground(String... params) {
			ProfileEditRequest requestObj = new ProfileEditRequest();

			// The profile is keyed by the stored customer id, and date of birth and gender are
			// sent blank.
			requestObj.setUserId(pref.getInt("custId", 0));
			requestObj.setUserEmail(email);
			requestObj.setUserFbId(fbId);

			requestObj.setUserName(firstName);
			requestObj.setUserNumber(userNumber);
			requestObj.setUserDob("");
			requestObj.setUserGender("");
			Log.e("update Profile Request",""+UtilMethods.INSTANCE.createJSONString(requestObj));
			responseStr = UtilMethods.INSTANCE.soapConnection("http://tempuri.org/",
					"updateUserProfile", "http://tempuri.org",
					"https://app.salon-backend.example/api_salon", UtilMethods.INSTANCE.createJSONString(requestObj));
			Log.e("Update Profile Response",responseStr);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Dialog.dismiss();
			if (responseStr
					.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {
				showDialog("Unable to access the Internet. Please check your network connection and try again.");
			} else {

				ProfileEditResponse resultObj = new Gson().fromJson(
						responseStr, ProfileEditResponse.class);
				if (resultObj.getStatus().equalsIgnoreCase("success")) {

					// Only name, email, Facebook id and number take new values; the password,
					// image, store, timings and time slot are read back from the preferences and
					// saved again unchanged.
					UtilMethods.INSTANCE.setUserPreference(OTPScreen.this,userNumber,pref.getInt("custId", 0
					),firstName,email,
							pref.getString("password", null),
							fbId,
							pref.getString("customer_img", null),
							pref.getInt("storeId", 0),
							pref.getString("store_timings", null),
							pref.getInt("timeSlot", 0));

					// The dashboard opens only when processOTP set flagMandate, which it does for
					// every verified mandatory caller.
					if (flagMandate) {

						Intent outletPage = new Intent(OTPScreen.this,
								Dashboard.class);
						outletPage.putExtra("response", response);
						outletPage.addFlags(
								Intent.FLAG_ACTIVITY_NEW_TASK |
										Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivityForResult(outletPage, 1);

						finish();
					} else {
						showDialog(resultObj.getMessage());
					}
				} else {
					showDialog(resultObj.getMessage());
				}
			}
			checkThread = false;
		}
	}

	/**
	 * Async Task for resending OTP
	 *
	 */
	private class processGenerateOTP extends AsyncTask<String, Void, Void> {

		private ProgressDialog Dialog = new ProgressDialog(OTPScreen.this);
		String responseStr = "";

		@Override
		protected void onPreExecute() {

			Dialog.setCancelable(false);
			Dialog.setMessage("Please wait..");
			Dialog.show();
			checkThread = true;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Resending reuses the registerCustomer call with the mobile number, business id and
			// app version code; if the package lookup fails, the version is left unset.
			OTPRequest request = new OTPRequest();
			String number = pref.getString("number", null);
			if (number != null && number.trim().length() > 0)
				request.setMobileNumber(number);
			else
				request.setMobileNumber(userNumber);

			request.setBusinessId(30549251);
			try {
				request.setVersionNumber(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			responseStr = UtilMethods.INSTANCE.soapConnection("http://tempuri.org/",
					"registerCustomer", "http://tempuri.org",
					"https://app.salon-backend.example/api_salon", UtilMethods.INSTANCE.createJSONString(request));
			try {
				final LoginResponse loginResponse;
				// The store sync here depends on the original response parsed as a LoginResponse,
				// not on the new responseStr, so it repeats on each resend.
				loginResponse = new Gson().fromJson(response, LoginResponse.class);
				if (loginResponse.getStatus().equalsIgnoreCase("success")) {

					String result = UtilMethods.INSTANCE.sslOpenRest(OTPScreen.this,"customer_admin/customers","&excl_customer_id="+ loginResponse.getCustomerId(),loginResponse.getStoreId());
					JSONObject res = new JSONObject(result);
					if(!res.getBoolean("success")){
						AddCustomerOpencart cus = new AddCustomerOpencart();
						Address address = new Address();

						address.setCountry_id("1");
						address.setCountry("india");

						cus.setCustomer_group_id("1");
						cus.setStatus("1");
						cus.setApproved("1");
						cus.setTelephone("");
						cus.setFirstname("");
						cus.setExcl_customer_id(loginResponse.getCustomerId());
						cus.setStore_id(loginResponse.getStoreId());
						ArrayList<Address> addressList = new ArrayList<Address>();
						addressList.add(address);
						cus.setAddress(addressList);
						UtilMethods.INSTANCE.sslOpenRegister(OTPScreen.this,"customer_admin/customers",new Gson().toJson(cus));
					}else{
						JSONObject data = res.getJSONObject("data");
						UtilMethods.INSTANCE.setOpeCartPreference(OTPScreen.this,data.getInt("customer_id"));
					}

				}
			} catch (JSONException e){
				e.printStackTrace();
			} catch (Exception e){}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Dialog.dismiss();
			if (responseStr.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {
				showDialog("Unable to access the Internet. Please check your network connection and try again.");
			} else {
				final LoginResponse loginResponse;
				loginResponse = new Gson().fromJson(responseStr, LoginResponse.class);
				// A success status confirms the new code was sent; any other status shows the
				// server message.
				if (loginResponse.getStatus().equalsIgnoreCase("success")) {
					showDialog("OTP sent successfully.");
				} else {
					showDialog(loginResponse.getMessage());
				}
			}
			checkThread = false;
		}
	}
}
