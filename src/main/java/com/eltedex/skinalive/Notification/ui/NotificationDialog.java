/*
 * Presents a pushed notification message as a transparent popup activity, set up entirely from the
 * launching intent's extras. onCreate reads the type, message, offer and ids, then decides which
 * controls appear. For appointment and reminder types, status 1 shows the confirm and cancel row
 * with the selected services, and any other status shows the services with an OK button. onClick
 * handles close, cancel and OK by finishing; OK first opens the splash screen when its label reads
 * Go to App. showDialog offers a separate one-button dialog that also finishes the activity.
 */
package com.eltedex.skinalive.Notification.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltedex.skinalive.R;
import com.eltedex.skinalive.splacescreen.ui.SplashScreen;

import java.util.Map;

public class NotificationDialog extends Activity implements View.OnClickListener{
 TextView notificationTitle,notificationDesc,servicesSelected;

	int businessId;
	int orderId;
	int offerId;
	RelativeLayout closeButton,confirmLayout;
	TextView confirm,cancel,okBtn;
	Map<String,String> userInfo;
	boolean checkThread = false;
	String type;
	String offer;
	String comingFrom;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_popup);
		closeButton =(RelativeLayout)findViewById(R.id.closeButton);
		closeButton.setOnClickListener(this);
		confirmLayout = (RelativeLayout)findViewById(R.id.confirmLayout);
		okBtn = (TextView)findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
		confirm = (TextView)findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		cancel = (TextView)findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		servicesSelected = (TextView)findViewById(R.id.servicesSelected);
		// getExtras() must not be null, so this activity has to be started with extras; a missing
		// type simply comes back as null.
		type = getIntent().getExtras().getString("type");
		notificationTitle = (TextView)findViewById(R.id.notificationTitle);
		notificationTitle.setText(getApplicationContext().getString(R.string.app_name));
		notificationDesc = (TextView)findViewById(R.id.notificationDesc);
		notificationDesc.setText(getIntent().getExtras().getString("notificationMessage"));
		
		// Only types "appointment" and "reminder" reach the services and status handling below; any
		// other or missing type shows just the message with OK.
		if(type != null){
		// The offer is kept for the Go to App path in onClick.
		offer = getIntent().getExtras().getString("offer");
		if(type.equalsIgnoreCase("appointment")||type.equalsIgnoreCase("reminder")){
		offerId = getIntent().getExtras().getInt("offerId");
		if(type.equalsIgnoreCase("appointment")||type.equalsIgnoreCase("reminder")){
			if(type.equalsIgnoreCase("reminder")){
			// Reminders get their own title, while appointments keep the app name set above.
			notificationTitle.setText("Reminder from "+getApplicationContext().getString(R.string.app_name));
			}
			// orderId and offerId are 0 when the extras lack them.
			orderId = getIntent().getExtras().getInt("orderId");
			servicesSelected.setText("Services selected : "+getIntent().getExtras().getString("services"));
			// Status 1 asks for a confirm or cancel decision, so OK is removed. Any other status
			// shows OK instead, including a missing one, because getInt then gives 0.
			if(getIntent().getExtras().getInt("status") == 1){
			confirmLayout.setVisibility(View.VISIBLE);
			servicesSelected.setVisibility(View.VISIBLE);
			okBtn.setVisibility(View.GONE);
			}
			else{
				confirmLayout.setVisibility(View.GONE);
				servicesSelected.setVisibility(View.VISIBLE);
				okBtn.setVisibility(View.VISIBLE);
				// With the label set to OK, onClick only finishes in this case and does not open
				// the splash screen.
				okBtn.setText("OK");
			}
			}
		else{
			confirmLayout.setVisibility(View.GONE);
			servicesSelected.setVisibility(View.GONE);
			okBtn.setVisibility(View.VISIBLE);
		}
		}
		else{
			confirmLayout.setVisibility(View.GONE);
			servicesSelected.setVisibility(View.GONE);
			okBtn.setVisibility(View.VISIBLE);
		}
		}
		else{
			confirmLayout.setVisibility(View.GONE);
			servicesSelected.setVisibility(View.GONE);
			okBtn.setVisibility(View.VISIBLE);
		}
		// A transparent window background leaves only the popup layout visible over the screen
		// beneath.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		try{
		// setFinishOnTouchOutside exists from API 11, and false stops a tap outside the popup from
		// closing it; an exception here is ignored and leaves the default behaviour.
		if(Build.VERSION.SDK_INT >= 11) {
			setFinishOnTouchOutside(false);
		}
		}
		catch(Exception ex){
			
		}
		
	}
	
	/**
	 * Builds a non-cancelable one-action dialog from oneactiondialog, with Roboto fonts loaded
	 * from assets; both its OK text and its close image dismiss it and finish this activity.
	 */
	public void showDialog(String errtext) {
		Typeface myTypefaceb = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		final Dialog dialog = new Dialog(NotificationDialog.this);
		dialog.setContentView(R.layout.oneactiondialog);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.app_name));
		title.setTypeface(myTypefaceb);
		TextView message = (TextView) dialog.findViewById(R.id.message);
		message.setText(errtext);
		message.setTypeface(myTypeface);
		TextView positive = (TextView) dialog.findViewById(R.id.positive);
		positive.setText("OK");
		positive.setTypeface(myTypeface);
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
					finish();
				
			}
		});



		dialog.show();
	}

	
	@Override
	public void onClick(View v) {
		// Each check stands on its own, so a view matching none of them does nothing.
		if(v == closeButton){
			finish();
		}
		
		if(v == cancel){
			finish();
		}
		
		
		if(v == okBtn){
			// Compares the trimmed label, ignoring case, so the button's current text decides
			// whether OK launches the app.
			if(okBtn.getText().toString().trim().equalsIgnoreCase("Go to App")){
				
				Intent intent = new Intent (NotificationDialog.this,SplashScreen.class);
				intent.putExtra("offerId",offerId);
				intent.putExtra("type",type);
				intent.putExtra("offer",offer);
				// If a splash screen is already in the task, the screens above it are cleared and
				// it receives this intent through onNewIntent instead of being created again.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			}
			// OK always finishes the popup, whether or not it launched the app.
			finish();
		}
	}
	
	
	
	
	
	
}
