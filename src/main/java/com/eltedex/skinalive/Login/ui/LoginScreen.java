/*
 * Lets a user sign in with a typed mobile number, a Google+ account or a Facebook login, then
 * registers that user with a SOAP web service and syncs the customer to a REST customer store.
 * Each path fills the shared fields (email, facebookId, mobileNumber, customerName and the rest)
 * and then runs processRegisterCustomer. The phone path passes the task "otp" and hands off to
 * OTPScreen; the social paths pass an empty task, save the user locally and open Dashboard or
 * MandatoryLoginClass. The GoogleApiClient connects in onCreate and onStart and disconnects in
 * onStop, and onConnected drives the profile load. Facebook login and share results reach their
 * callbacks only because onActivityResult forwards other request codes to callbackmanager.
 */
package com.eltedex.skinalive.Login.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltedex.skinalive.Login.dto.AddCustomerOpencart;
import com.eltedex.skinalive.Login.dto.Address;
import com.eltedex.skinalive.Login.dto.FacebookResponse;
import com.eltedex.skinalive.Login.dto.LoginRequest;
import com.eltedex.skinalive.Login.dto.LoginResponse;
import com.eltedex.skinalive.Login.dto.RegisterCustomerRequest;
import com.eltedex.skinalive.Login.dto.RegisterCustomerResponse;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.common.SQLQueries;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.dashboard.ui.Dashboard;
import com.eltedex.skinalive.otp.ui.OTPScreen;
import com.eltedex.skinalive.selectTiming.ui.DaysString;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own Google connection callback, so the button
 * handlers and the connection events all act on the same instance fields.
 */
public class LoginScreen extends AppCompatActivity implements View.OnClickListener,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{
	Button btnlogin;
	/**
	 * Request code for the Google resolution activity and the Play Services error dialog;
	 * onActivityResult routes code 0 to a reconnect instead of to the Facebook callback manager.
	 */
	private static final int RC_SIGN_IN = 0;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * True while a Google resolution activity is running, so that onConnectionFailed neither
	 * replaces mConnectionResult nor starts a second resolution.
	 */
	private boolean mIntentInProgress;
	/**
	 * Records that the user pressed the Google button; only then is a resolvable failure resolved
	 * at once rather than just stored.
	 */
	private boolean mSignInClicked;
	/**
	 * Last resolvable connection failure, kept so that resolveSignInError can start its resolution
	 * when the button is pressed.
	 */
	private ConnectionResult mConnectionResult;
	TextView btnlogingmail;
	EditText et_phonnumber;
	TextView continueButton;
	/**
	 * Set to 1 once the Facebook profile has arrived; updateUI then returns the user data to the
	 * caller and finishes.
	 */
	int resultFlag=0;
	String email="",id;
	CallbackManager callbackmanager;
	TextView loginButtonFacebook;

	/**
	 * Share action waiting for a Facebook login or publish permission; handlePendingAction
	 * consumes it and resets it to NONE.
	 */
	private PendingAction pendingAction = PendingAction.NONE;
	private ShareDialog shareDialog;
	private boolean canPresentShareDialog;
	private boolean canPresentShareDialogWithPhotos;
	/**
	 * Facebook permission that hasPublishPermission checks for and postPhoto requests.
	 */
	private static final String PERMISSION = "publish_actions";
	String name,link,dob;
	int resultcode;
	boolean gmail;

	/**
	 * These start as empty strings, so a request built on a path that never sets them sends ""
	 * rather than null, unless an earlier attempt in this activity already filled them.
	 */
	String facebookId="",str_firstname="",str_lastname="",mobileNumber="",password="",customerAnniversary="";
	/**
	 * Filled from the Google or Facebook profile; on a first phone sign-in they stay null when the
	 * request is built.
	 */
	String customerName,customerGender,customerImage,customerDOB,userPinCode,userCity;

    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginscreen);

		// The SDK is initialised and callbackmanager is created before initfacebook runs, because
		// the share dialog registers its callback on callbackmanager.
		FacebookSdk.sdkInitialize(getApplicationContext());
        callbackmanager = CallbackManager.Factory.create();
		initfacebook();
		init();
		mGoogleApiClient = new GoogleApiClient.Builder(this)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this).addApi(Plus.API)
			.addScope(Plus.SCOPE_PLUS_LOGIN).build();
		// Starting the connection here makes onConnected or onConnectionFailed fire without a
		// button press.
		mGoogleApiClient.connect();

		// The result for request code 101 reaches onRequestPermissionsResult, whose switch handles
		// only code 2, so nothing follows from it there.
		String[] permissionsTemp = new String[]{
			android.Manifest.permission.INTERNET,
			android.Manifest.permission.GET_ACCOUNTS};
		if (!hasPermissions(this, permissionsTemp)){
			ActivityCompat.requestPermissions(this, permissionsTemp, 101);
		}
	}

	/**
	 * Returns false at the first permission that is not granted, and true when all are granted or
	 * when context or permissions is null; for example, with GET_ACCOUNTS denied the result is
	 * false.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	private void initfacebook() {
		// These checks decide in postPhoto and postStatusUpdate whether content goes through the
		// share dialog or straight through ShareApi.
		canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
		canPresentShareDialogWithPhotos = ShareDialog.canShow(SharePhotoContent.class);
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackmanager, shareCallback);
		// On a fresh create resultFlag is 0, so this call does not finish the activity.
		updateUI();
	}

	private void init() {
		et_phonnumber = (EditText) findViewById(R.id.et_phonnumber);
		btnlogingmail = (TextView) findViewById(R.id.btnlogingmail);
		btnlogingmail.setOnClickListener(this);
		loginButtonFacebook = (TextView) findViewById(R.id.loginButtonFacebook);
		loginButtonFacebook.setOnClickListener(this);
		continueButton = (TextView) findViewById(R.id.continueButton);
		continueButton.setOnClickListener(this);
	}

	
	/**
	 * Does nothing unless a failure with a resolution has been stored. The resolution's result
	 * returns to onActivityResult under RC_SIGN_IN; if its intent cannot be sent, the flag is
	 * cleared and the connection is retried.
	 */
	private void resolveSignInError() {
		if (mConnectionResult != null && mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(this,RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {

				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}

	/**
	 * Set when the OTP path succeeds or when the social profile is complete enough; only when it
	 * is true does onPostExecute open Dashboard.
	 */
	private boolean flagMandate = false;
	/**
	 * Each button first passes null and zero for every user value to setUserPreference, so the
	 * saved values are rewritten before a new sign-in fills them again.
	 */
	@Override
	public void onClick(View v) {

		if (v == btnlogingmail) {
			UtilMethods.INSTANCE.setUserPreference(LoginScreen.this, null, 0, null, null, null, null, null, 0, null, 0);
			signInWithGplus();
		}

		if (v == loginButtonFacebook) {
			UtilMethods.INSTANCE.setUserPreference(LoginScreen.this, null, 0, null, null, null, null, null, 0, null, 0);
			// The Facebook button stays disabled until the flow ends; cancel, error, a failed
			// graph request and an exception each re-enable it.
			loginButtonFacebook.setEnabled(false);
			onFblogin();

		}
		if (v == continueButton) {
			UtilMethods.INSTANCE.setUserPreference(LoginScreen.this, null, 0, null, null, null, null, null, 0, null, 0);
			// Requires at least 10 trimmed characters that pass isNumberValid; for example, "
			// 9876543210 " trims to 10 digits and is checked, while "98765" shows the error
			// dialog.
			if(et_phonnumber.getText().toString().trim().length()>=10 && UtilMethods.INSTANCE.isNumberValid(et_phonnumber.getText().toString().trim())) {
				mobileNumber = et_phonnumber.getText().toString().trim();
				// The "otp" task makes the request carry the typed number and makes onPostExecute
				// open OTPScreen.
				new processRegisterCustomer().execute("otp");
			} else {
				showDialog("Please enter a valid mobile number");
			}
		}
	}


	/**
	 * Request code 1 is used for OTPScreen and MandatoryLoginClass. Their result 1 is passed up
	 * and this screen closes; result 2 clears the number field for a new entry.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode==1) {
			if(resultCode == 1){
				setResult(1);
				finish();
			}
			if(resultCode==2){
				et_phonnumber.setText("");
			}
		}
		// Every code other than RC_SIGN_IN, including 1, also reaches the else branch, so the
		// Facebook callback manager sees those results as well.
		if (requestCode == RC_SIGN_IN) {
			if (resultCode != RESULT_OK) {
				mSignInClicked = false;
			}

			mIntentInProgress = false;

			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		}else{
			super.onActivityResult(requestCode, resultCode, intent);
			callbackmanager.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * A failure without a resolution shows the Play Services error dialog, keeps its error code
	 * and clears gmail.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.e("Erro", "result = " + result);

		if (!result.hasResolution()) {

			resultcode=result.getErrorCode();

			Log.e("Erro", "Code = " + resultcode);

			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
				LoginScreen.this, RC_SIGN_IN).show();
			gmail = false;
			return;
		}
		// While no resolution is running, the failure is stored; it is resolved at once only if
		// the user has already pressed the Google button.
		if (!mIntentInProgress) {
			mConnectionResult = result;
			if (mSignInClicked) {
				Log.e("Erro", "resolving = resolving error");
				resolveSignInError();
			}
		}
	}

	/**
	 * Runs whenever the client connects, whether or not the button was pressed, so an account that
	 * connects on its own starts registration straight away.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		mSignInClicked = false;
		getProfileInformation();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();

	}

	/**
	 * Reconnects after the disconnect in onStop, so the profile flow can run again when the screen
	 * returns.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * While a connection attempt is still in progress this only logs; otherwise it marks the click
	 * and tries the stored resolution.
	 */
	private void signInWithGplus() {
		if (!mGoogleApiClient.isConnecting()) {
			mSignInClicked = true;
			resolveSignInError();
		}else{
			Log.e("Not", "Copnnected");

		}
	}

	private void getProfileInformation() {
		// From API 23 on, GET_ACCOUNTS must be granted at runtime before the account name is read.
		// The request uses code 2, and onRequestPermissionsResult calls this method again if the
		// permission is granted.
		if (Build.VERSION.SDK_INT >= 23) {
			if (checkSelfPermission(android.Manifest.permission.GET_ACCOUNTS)
				!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(
					new String[]{android.Manifest.permission.GET_ACCOUNTS},
					2);
				return;
			}
		}
		try {
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
			 	customerName = currentPerson.getDisplayName();
				customerImage = currentPerson.getImage().getUrl();
				String personGooglePlusProfile = currentPerson.getUrl();
				email = Plus.AccountApi.getAccountName(mGoogleApiClient);

				customerDOB = currentPerson.getBirthday();

				// Gender value 0 maps to "Male" and any other value maps to "Female".
				if(currentPerson.getGender() == 0){
					customerGender = "Male";
				}else{
					customerGender = "Female";
				}
				Log.e("Profile", "Name: " + customerName + ", plusProfile: "
					+ personGooglePlusProfile + ", email: " + email
					+ ", Image: " + customerImage);

				// An empty task sends the mobile number as "" and routes the result to the social
				// branch of onPostExecute.
				new processRegisterCustomer().execute("");
			} else {
				Toast.makeText(getApplicationContext(),
					"Person information is null", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * OK closes the activity with result 1 only for the network-failure message or "Please try
	 * again !!", compared ignoring case; any other message leaves the screen open.
	 */
	public void showDialog(final String msg){ AlertDialog.Builder builder = new AlertDialog.Builder(LoginScreen.this);
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setMessage(msg);
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(msg.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")||msg.equalsIgnoreCase("Please try again !!")){
					setResult(1);
					finish();
				}
			}
		});
		builder.show();

	}
	/**
	 * Registers the current user from the outer fields; its argument "otp" selects the phone path,
	 * and any other value selects the social path.
	 */
	private class processRegisterCustomer extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(LoginScreen.this);
		RegisterCustomerResponse registerCustomerResponse;
		String taskTemp;
		String response;

		/**
		 * Not cancellable, so the user cannot act on the screen while the request runs.
		 */
		@Override
		protected void onPreExecute() {
			Dialog.setCancelable(false);
			Dialog.setMessage("Please wait..");
			Dialog.show();
		}


		@Override
		protected Void doInBackground(String... arg) {
			taskTemp = arg[0];
			RegisterCustomerRequest registerCustomerRequest = new RegisterCustomerRequest();
			registerCustomerRequest.setEmailId(email);
			registerCustomerRequest.setFacebookId(facebookId);
			// Only the phone path sends the typed number; social sign-ins send an empty number.
			if(taskTemp.equalsIgnoreCase("otp")){
				registerCustomerRequest.setMobileNumber(mobileNumber);
			}else{
				registerCustomerRequest.setMobileNumber("");
			}
			registerCustomerRequest.setCustomerAnniversary(customerAnniversary);
			registerCustomerRequest.setCustomerDOB(customerDOB);
			registerCustomerRequest.setCustomerGender(customerGender);
			registerCustomerRequest.setCustomerImage(customerImage);
			registerCustomerRequest.setCustomerName(customerName);
			registerCustomerRequest.setUserCity(userCity);
			registerCustomerRequest.setUserPinCode(userPinCode);
			// A fixed business id and the installed versionCode go with every registration; if the
			// package lookup fails, the version is left unset on the request.
			registerCustomerRequest.setBusinessId(30549251);
			try {
				registerCustomerRequest.setVersionNumber(LoginScreen.this.getPackageManager().getPackageInfo(LoginScreen.this.getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// soapConnection's result is compared with the exact network-failure sentence, both
			// here and in onPostExecute; anything else is parsed as JSON.
			response = UtilMethods.INSTANCE.soapConnection("http://tempuri.org/", "registerCustomer",
				"http://tempuri.org", "https://app.vendorco.example/api_salon" , UtilMethods.INSTANCE.createJSONString(registerCustomerRequest));

			if(!response.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")){
				try {
					registerCustomerResponse = new Gson().fromJson(response, RegisterCustomerResponse.class);
					// After a successful registration, the REST store is queried by
					// excl_customer_id and store id. A false "success" means no record exists yet,
					// so one is built and posted; otherwise the existing record's customer_id is
					// saved.
					if(registerCustomerResponse.getStatus().equalsIgnoreCase("success")){
						String checkCustomer = UtilMethods.INSTANCE.sslOpenRest(LoginScreen.this, "customer_admin/customers", "&excl_customer_id=" + registerCustomerResponse.getCustomerId(), registerCustomerResponse.getStoreId());
						JSONObject reader = new JSONObject(checkCustomer);
						if(!reader.getBoolean("success")){

							AddCustomerOpencart addCustomerOpencart = new AddCustomerOpencart();
							Address address = new Address();
							// The new store record gets fixed values (country id and group "1",
							// status and approved "1", a blank telephone and first name) and is
							// linked only by customer id and store id.
							address.setCountry_id("1");
							address.setCountry("india");
							addCustomerOpencart.setCustomer_group_id("1");
							addCustomerOpencart.setStatus("1");
							addCustomerOpencart.setApproved("1");
							addCustomerOpencart.setTelephone("");
							addCustomerOpencart.setFirstname("");
							addCustomerOpencart.setExcl_customer_id(registerCustomerResponse.getCustomerId());
							addCustomerOpencart.setStore_id(registerCustomerResponse.getStoreId());

							ArrayList<Address> addressList = new ArrayList<Address>();
							addressList.add(address);
							addCustomerOpencart.setAddress(addressList);

							// The server's user data is saved before posting, with the days list
							// serialised directly rather than wrapped as onPostExecute does.
							UtilMethods.INSTANCE.setUserPreference(LoginScreen.this, registerCustomerResponse.getUserNumber(), registerCustomerResponse.getCustomerId(),
								registerCustomerResponse.getCustomerName(), registerCustomerResponse.getCustomerEmail(), password,
								registerCustomerResponse.getCustomerFbId(), registerCustomerResponse.getCustomerPhoto(), registerCustomerResponse.getStoreId(),new Gson().toJson(registerCustomerResponse.getDays()),registerCustomerResponse.getTimeSlot());

							UtilMethods.INSTANCE.sslOpenRegister(LoginScreen.this, "customer_admin/customers", new Gson().toJson(addCustomerOpencart));
						}
						else {
							// An existing store record supplies the customer_id that
							// setOpeCartPreference keeps.
							JSONObject jsonObject  = reader.getJSONObject("data");
							UtilMethods.INSTANCE.setOpeCartPreference(LoginScreen.this, jsonObject.getInt("customer_id"));

						}

					}
				} catch (JSONException e) {
					// JSON errors are printed and any other exception is ignored, so the store
					// sync is best effort and onPostExecute still runs.
					e.printStackTrace();
				}catch (Exception e) {}
			}

			return null;
		}


		/**
		 * The network-failure sentence produces a dialog whose OK also finishes this activity with
		 * result 1.
		 */
		@Override
		protected void onPostExecute(Void result) {
			Dialog.dismiss();

			if(response.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")){
				showDialog("Unable to access the Internet. Please check your network connection and try again.");
			}else{
				// A non-success status shows the server's message; both branches of the task check
				// show the same message.
				if(!registerCustomerResponse.getStatus().equalsIgnoreCase("success")){
					if(taskTemp.equalsIgnoreCase("otp")) {
						showDialog(registerCustomerResponse.getMessage());
					}else{
						showDialog(registerCustomerResponse.getMessage());
					}
					}else{
						// On the phone path, OTPScreen receives the number, the raw response, a
						// "from" marker and the task, and this activity finishes right after
						// starting it.
						if(taskTemp.equalsIgnoreCase("otp")){
							flagMandate = true;

							Intent intent = new Intent(LoginScreen.this,OTPScreen.class);
							intent.putExtra("mobileNumber",mobileNumber);
							intent.putExtra("response",response);
							intent.putExtra("from","loginScreen");
							intent.putExtra("taskTemp",taskTemp);
							startActivityForResult(intent,1);
							finish();

						}else {
							// A social profile counts as complete if it has an email, or if it has
							// both a user number and a name. For example, a Facebook account
							// without an email but with a number and a name still reaches
							// Dashboard; otherwise MandatoryLoginClass opens and Dashboard does
							// not.
							if (registerCustomerResponse.getCustomerEmail() != null && registerCustomerResponse.getCustomerEmail().length() > 0) {
								flagMandate = true;
							} else if (registerCustomerResponse.getUserNumber() != null && registerCustomerResponse.getUserNumber().length() > 0 && registerCustomerResponse.getCustomerName() != null && registerCustomerResponse.getCustomerName().length() > 0) {
								flagMandate = true;
							} else {
								Intent intent = new Intent(LoginScreen.this, MandatoryLoginClass.class);
								intent.putExtra("from", "LoginScreen");
								intent.putExtra("response", response);
								startActivityForResult(intent, 1);
							}

							// The user row is inserted locally on every social success, and
							// customer location fills two arguments.
							SQLQueries.getInstance(LoginScreen.this).insertUser(registerCustomerResponse.getCustomerId(),
								registerCustomerResponse.getCustomerName(), registerCustomerResponse.getCustomerEmail(), mobileNumber, password,
								registerCustomerResponse.getCustomerGender(), registerCustomerResponse.getCustomerLocation(), registerCustomerResponse.getCustomerLocation(), registerCustomerResponse.getCustomerDOB(), registerCustomerResponse.getCustomerPhoto());

							// Server days are wrapped in a DaysString object before serialising,
							// unlike the bare list saved in doInBackground.
							DaysString daysString = new DaysString();
							daysString.setDays(registerCustomerResponse.getDays());

							// A non-null, non-empty days list from the server is saved; otherwise
							// the fixed JSON below is saved.
							if (registerCustomerResponse.getDays() != null && registerCustomerResponse.getDays().size() > 0) {
								daysString.setDays(registerCustomerResponse.getDays());
								UtilMethods.INSTANCE.setUserPreference(LoginScreen.this, registerCustomerResponse.getUserNumber(), registerCustomerResponse.getCustomerId(),
									registerCustomerResponse.getCustomerName(), registerCustomerResponse.getCustomerEmail(), password,
									registerCustomerResponse.getCustomerFbId(), registerCustomerResponse.getCustomerPhoto(), registerCustomerResponse.getStoreId(), new Gson().toJson(daysString), registerCustomerResponse.getTimeSlot());
							} else {
								// No days from the server: store the default opening hours
								UtilMethods.INSTANCE.setUserPreference(LoginScreen.this, registerCustomerResponse.getUserNumber(), registerCustomerResponse.getCustomerId(),
									registerCustomerResponse.getCustomerName(), registerCustomerResponse.getCustomerEmail(), password,
									registerCustomerResponse.getCustomerFbId(), registerCustomerResponse.getCustomerPhoto(), registerCustomerResponse.getStoreId(),
									"{\"days\" : [{\"day\":\"Mon\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"},{\"day\":\"Tue\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"},{\"day\":\"Wed\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"},{\"day\":\"Thu\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"},{\"day\":\"Fri\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"}, {\"day\":\"Sat\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"}, {\"day\":\"Sun\",\"timeStart\":\"10:00 am\",\"timeEnd\":\"09:00 pm\"}], \"placeHolder\" : \"yeah\"}",
									registerCustomerResponse.getTimeSlot());
							}


							// Dashboard receives the raw response and an empty "userexist" extra,
							// and this screen finishes.
							if (flagMandate) {
								Intent intent = new Intent(LoginScreen.this, Dashboard.class);
								intent.putExtra("userexist", "");
								intent.putExtra("response", response);
								startActivity(intent);
								finish();
							}
						}

					}

			}

		}

	}

	/**
	 * Works like processRegisterCustomer but calls checkCustomerLogin with the password. After the
	 * same store sync, success is only logged and no user preference is written.
	 */
	private class processAuthentication extends AsyncTask<String, Void, Void> {



		private ProgressDialog Dialog = new ProgressDialog(LoginScreen.this);
		String task;
		String response;
		LoginResponse loginResponse;
		@Override
		protected void onPreExecute() {
			Dialog.setCancelable(false);
			Dialog.setMessage("Please wait..");
			Dialog.show();
		}


		@Override
		protected Void doInBackground(String... arg) {

			task = arg[0];
			LoginRequest loginRequest = new LoginRequest();
			loginRequest.setEmailId(email);
			loginRequest.setFacebookId(facebookId);
			loginRequest.setMobileNumber(mobileNumber);
			loginRequest.setPassword(password);
			loginRequest.setBusinessId(30549251);
			try {
				loginRequest.setVersionNumber(LoginScreen.this.getPackageManager().getPackageInfo(LoginScreen.this.getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			response = UtilMethods.INSTANCE.soapConnection("http://tempuri.org/", "checkCustomerLogin",
				"http://tempuri.org", "https://app.vendorco.example/api_salon" , UtilMethods.INSTANCE.createJSONString(loginRequest));

			// Same store lookup and insert as registration, but the user preference is not saved
			// before the new record is posted.
			if(!response.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")){
				try {
					loginResponse = new Gson().fromJson(response, LoginResponse.class);
					if(loginResponse.getStatus().equalsIgnoreCase("success")){
						String checkCustomer = UtilMethods.INSTANCE.sslOpenRest(LoginScreen.this, "customer_admin/customers", "&excl_customer_id=" + loginResponse.getCustomerId(), loginResponse.getStoreId());
						JSONObject reader = new JSONObject(checkCustomer);
						if(!reader.getBoolean("success")){

							AddCustomerOpencart addCustomerOpencart = new AddCustomerOpencart();
							Address address = new Address();
							address.setCountry_id("1");
							address.setCountry("india");
							addCustomerOpencart.setCustomer_group_id("1");
							addCustomerOpencart.setStatus("1");
							addCustomerOpencart.setApproved("1");
							addCustomerOpencart.setTelephone("");
							addCustomerOpencart.setFirstname("");
							addCustomerOpencart.setExcl_customer_id(loginResponse.getCustomerId());
							addCustomerOpencart.setStore_id(loginResponse.getStoreId());

							ArrayList<Address> addressList = new ArrayList<Address>();
							addressList.add(address);
							addCustomerOpencart.setAddress(addressList);


							UtilMethods.INSTANCE.sslOpenRegister(LoginScreen.this, "customer_admin/customers", new Gson().toJson(addCustomerOpencart));
						}
						else {
							JSONObject jsonObject  = reader.getJSONObject("data");
							UtilMethods.INSTANCE.setOpeCartPreference(LoginScreen.this, jsonObject.getInt("customer_id"));
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {}
			}


			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			Dialog.dismiss();

			if(response.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")){
				showDialog("Unable to access the Internet. Please check your network connection and try again.");
			}else{
				// Success is only logged; a failure shows the server's message through showDialog.
				if(loginResponse.getStatus().equalsIgnoreCase("success")){
					Log.e("login","successful");
				}else{
					showDialog(loginResponse.getMessage());
				}
			}

		}

	}

	/**
	 * Results of Facebook sharing: a cancel is logged, an error shows its message, and a success
	 * shows a dialog only when a post id is returned.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			Log.d("HelloFacebook", "Canceled");
		}

		@Override
		public void onError(FacebookException error) {
			String title = getString(R.string.error);
			String alertMessage = error.getMessage();
			Log.e("HelloFacebook", String.format("Error: %s", error.toString()));
			showResult(title, alertMessage);
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			Log.e("HelloFacebook", "Success!");
			if (result.getPostId() != null) {
				String title = getString(R.string.success);
				String id = result.getPostId();
				String alertMessage = getString(R.string.successfully_posted_post, id);
				showResult(title, alertMessage);
			}
		}

		// Shows a simple alert whose OK button only dismisses it.
		private void showResult(String title, String alertMessage) {
			new AlertDialog.Builder(LoginScreen.this)
				.setTitle(title)
				.setMessage(alertMessage)
				.setPositiveButton(R.string.ok, null)
				.show();
		}
	};


	private enum PendingAction {
		NONE,
		POST_PHOTO,
		POST_STATUS_UPDATE
	}

	private void onClickPostStatusUpdate() {
		performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog);
	}

	private void onClickPostPhoto() {
		performPublish(PendingAction.POST_PHOTO, canPresentShareDialogWithPhotos);
	}

	/**
	 * Runs the action when a Facebook token exists, or when the share dialog can show without one.
	 */
	private void performPublish(PendingAction action, boolean allowNoToken) {
		if (AccessToken.getCurrentAccessToken() != null || allowNoToken) {
			pendingAction = action;
			handlePendingAction();
		}
	}

	/**
	 * pendingAction is reset before dispatch so the action runs once; postPhoto and
	 * postStatusUpdate may set it again when they still lack permission.
	 */
	private void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
			case NONE:
				break;
			case POST_PHOTO:
				postPhoto();
				break;
			case POST_STATUS_UPDATE:
				postStatusUpdate();
				break;
		}
	}


	/**
	 * With a current token, posts a status update; without one, it only logs.
	 */
	public void performPublish() {
		if (AccessToken.getCurrentAccessToken() != null) {
			Log.e("coming", "here1");
			postStatusUpdate();
		}else {
			Log.e("coming", "herenot");
		}

	}
	/**
	 * Posts the launcher icon as a photo. It uses the share dialog when possible, then ShareApi if
	 * publish permission is held; otherwise it stores the action and asks for publish permission,
	 * whose login success calls handlePendingAction to retry.
	 */
	private void postPhoto() {
		Bitmap image = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
		SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
		ArrayList<SharePhoto> photos = new ArrayList<>();
		photos.add(photo);

		SharePhotoContent content = new SharePhotoContent.Builder().setPhotos(photos).build();
		if (canPresentShareDialogWithPhotos) {
			shareDialog.show(content);
		} else if (hasPublishPermission()) {
			ShareApi.share(content, shareCallback);
		} else {
			pendingAction = PendingAction.POST_PHOTO;
			LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(PERMISSION));
		}

	}
	/**
	 * The title and description use name, which is filled by the Facebook profile request.
	 */
	private void postStatusUpdate() {
		Profile profile = Profile.getCurrentProfile();

		ShareLinkContent linkcontent = new ShareLinkContent.Builder()
			.setContentTitle("Hello ," + name)
			.setContentDescription(
				name + " share for Vendorco showcases its great")
			.setContentUrl(Uri.parse("https://vendorco.example/"))
			.build();

		if (canPresentShareDialog) {
			shareDialog.show(linkcontent);
		} else if (profile != null && hasPublishPermission()) {
			ShareApi.share(linkcontent, shareCallback);
		}else {
			// Unlike postPhoto, this branch stores the action but does not request a login itself.
			pendingAction = PendingAction.POST_STATUS_UPDATE;
		}
	}


	/**
	 * True only when a current token exists and it includes the publish permission.
	 */
	private boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && accessToken.getPermissions().contains(PERMISSION);
	}


	/**
	 * Sends a Graph GET on a likes edge with the current token; the response is only logged.
	 */
	public void numberOfLikes() {

		Log.e("here", "coming");
		final GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "YOUR_PAGE_ID/likes", null,
			HttpMethod.GET, new GraphRequest.Callback() {
		@Override
		public void onCompleted(GraphResponse response) {
			Log.e("number of likes","is :" + response);
		}
	});
		request.executeAsync();
	}

	/**
	 * Logs out first so each press starts a fresh Facebook login. The callback registered on
	 * callbackmanager receives the result through onActivityResult's forwarding.
	 */
	public void onFblogin() {
        try {
			LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(LoginScreen.this, Arrays.asList("public_profile", "email", "user_birthday", "user_friends", "user_photos", "user_friends"));
            LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {

                // The profile request runs asynchronously, so handlePendingAction and updateUI run
                // before its reply arrives; updateUI finishes the activity only if resultFlag was
                // already 1.
                @Override
				public void onSuccess(final LoginResult loginResult) {
					Log.e("success", "success");
					GraphRequest request = GraphRequest.newMeRequest(
						loginResult.getAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {

							// On a clean Graph response, the profile JSON is parsed with Gson,
							// copied into the shared fields and passed to registration; a parse
							// failure or a Graph error re-enables the button.
							@Override
							public void onCompleted(JSONObject object,
								GraphResponse response) {
								if (response.getError() == null) {
									try {
										String jsondata = String.valueOf(object);
										FacebookResponse fbresponse = new Gson().fromJson(jsondata, FacebookResponse.class);
										// The profile picture URL is built from the Facebook id,
										// asking for the large size.
										fbresponse.setUserprofilepic("https://graph.facebook.com/" + fbresponse.getId() + "/picture?type=large");
										Log.e("json", "is: " + jsondata);
										System.out.println("JSON Result" + jsondata);
										email = fbresponse.getEmail();
										facebookId = fbresponse.getId();
										name = fbresponse.getName();
										customerImage = fbresponse.getUserprofilepic();
										str_firstname = fbresponse.getFirst_name();
										str_lastname = fbresponse.getLast_name();
										customerName = fbresponse.getName();

										Log.e("FacebookResponse", email + customerImage);

										// resultFlag is set before registration starts; navigation
										// afterwards comes from the registration task's
										// onPostExecute.
										resultFlag =1;
										new processRegisterCustomer().execute("");

									} catch (Exception ex) {
										ex.printStackTrace();
										loginButtonFacebook.setEnabled(true);
									}
								} else {
									loginButtonFacebook.setEnabled(true);
								}
							}

						});


					Bundle parameters = new Bundle();
					// Comma-separated list of the profile fields the Graph request should return.
					parameters.putString("fields", "id , birthday , first_name , last_name , name , email , link");

					request.setParameters(parameters);
					request.executeAsync();

					handlePendingAction();
					updateUI();
				}

                // A cancelled login logs out and re-enables the button; the permission alert
                // appears only when a share action was waiting.
                @Override
                public void onCancel() {

                	LoginManager.getInstance().logOut();
                    Log.e("cancel", "On cancel");
					loginButtonFacebook.setEnabled(true);
					if (pendingAction != PendingAction.NONE) {
						showAlert();
						pendingAction = PendingAction.NONE;
					}
					updateUI();

                }

                // The alert appears only for an authorization error while a share action was
                // waiting; any error re-enables the button.
                @Override
                public void onError(FacebookException exception) {
                    Log.e("error", exception.toString());
					loginButtonFacebook.setEnabled(true);
					if (pendingAction != PendingAction.NONE
						&& exception instanceof FacebookAuthorizationException) {
						showAlert();
						pendingAction = PendingAction.NONE;
					}
					updateUI();

                }

				private void showAlert() {
					new AlertDialog.Builder(LoginScreen.this)
						.setTitle(R.string.cancelled)
						.setMessage(R.string.permission_not_granted)
						.setPositiveButton(R.string.ok, null)
						.show();
				}
			});

		} catch (Exception e) {
			showDialog("Please try again !!");
			loginButtonFacebook.setEnabled(true);

		}
	}

	/**
	 * Once resultFlag is 1, this returns id, email, names and the first and last name to the
	 * caller with result 1 and finishes.
	 */
	private void updateUI() {
		AccessToken.getCurrentAccessToken();
		if (resultFlag ==1) {
			Intent intent = new Intent();
			intent.putExtra("id", id);
			intent.putExtra("email", email);
			intent.putExtra("name", name);
			intent.putExtra("str_firstname", str_firstname);
			intent.putExtra("str_lastname", str_lastname);
			setResult(1,intent);
			finish();
		}
	}

	/**
	 * Only request code 2, from getProfileInformation, is handled: a grant retries the profile
	 * load and a denial shows a dialog.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					getProfileInformation();
				} else {
					showDialog("User denied permission to Signin with google");
				}
			}
			break;
		}
	}

	/**
	 * Back reports result 1 to the caller, the same code used by the other exits that close this
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		setResult(1);
		finish();
	}
}
