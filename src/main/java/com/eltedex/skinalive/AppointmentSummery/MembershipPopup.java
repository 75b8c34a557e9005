/*
 * Shows one membership, passed as JSON in the "offerResponse" extra, as an expandable header with
 * a list of its services. Each service has a tap-toggled checkbox image. Running "selected" and
 * "remaining" rupee totals are kept in fields and redrawn on each toggle. The use button joins
 * every selected service into a comma-separated redeem string and returns it, with the membership
 * JSON, under result code 10. Close and back return result code 11. onCreate must look up the two
 * total TextViews before calling createMembershipLayout, since that method writes to them.
 */
package com.eltedex.skinalive.AppointmentSummery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltedex.skinalive.AppointmentSummery.dto.Membership;
import com.eltedex.skinalive.AppointmentSummery.dto.Services;
import com.eltedex.skinalive.R;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MembershipPopup extends Activity {
	TextView remainingValue;
	TextView selectedValue;
	TextView useMembershipBtn;
	String customerResponse;
	/**
	 * Base view ids: a header gets membershipIds + index and its service list gets serviceLayoutIds
	 * + index. Click handlers subtract the base to find the array index, so the two id ranges must
	 * not overlap.
	 */
	int membershipIds = 8000;
	int serviceLayoutIds = 9000;
	LinearLayout membershipDetailLayout;
	ImageView closeButton;
	ArrayList<Membership> listMembership;
	TextView[] lblListHeader;
	/**
	 * Filled by the use button. Each entry is memId@serviceId@mxcId@productId@amount, and entries
	 * are joined by commas.
	 */
	String serviceRedeemStr = "";
	/**
	 * Both totals are whole rupees parsed from the services' amount strings. Remaining starts as
	 * the sum of all amounts and selected starts at 0. Each toggle moves one amount between them,
	 * so their sum never changes.
	 */
	int selectedAmount = 0;
	int remainingAmount = 0;
	LinearLayout[] serviceLayout;
	RelativeLayout layoutUseMembershipBorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.membership_layout);

		selectedValue = (TextView) findViewById(R.id.selectedValue);
		remainingValue = (TextView) findViewById(R.id.remainingValue);
		useMembershipBtn = (TextView) findViewById(R.id.useMembershipBtn);
		useMembershipBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Goes false only if no service in any membership has its selected flag set; in
				// that case the activity stays open and shows a prompt.
				boolean anySelected = false;
				for (Membership membership : listMembership) {
					for (Services service : membership.getServices()) {
						if (service.isSelected()) {
							anySelected = true;
							// A comma is added only once the string already holds an entry. Two
							// selected services therefore give "a@b@c@d@e,f@g@h@i@j", with no
							// leading comma.
							if (serviceRedeemStr.trim().length() > 0)
								serviceRedeemStr = serviceRedeemStr + ","
										+ membership.getMem_id() + "@"
										+ service.getService_id() + "@"
										+ membership.getMxc_id() + "@"
										+ service.getOc_product_id() + "@"
										+ service.getAmount();
							else
								serviceRedeemStr = serviceRedeemStr
										+ membership.getMem_id() + "@"
										+ service.getService_id() + "@"
										+ membership.getMxc_id() + "@"
										+ service.getOc_product_id() + "@"
										+ service.getAmount();
						}
					}
				}

				if (anySelected) {
					Intent i = new Intent();
					i.putExtra("serviceRedeemStr", serviceRedeemStr);
					Gson g = new Gson();
					// The whole membership is returned, and its services carry the selected flags
					// set by the checkbox handlers. SelectOffer copies these services back into
					// the tapped reward.
					Membership membership = listMembership.get(0);
					i.putExtra("offer", g.toJson(membership));
					// SelectOffer treats code 10 as a successful redemption. Code 11 means nothing
					// was redeemed.
					setResult(10, i);
					MembershipPopup.this.finish();
				} else {
					showDialog("Please select membership services to redeem");
				}

			}
		});
		closeButton = (ImageView) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Code 11 makes SelectOffer clear its radio selection and redraw its list.
				setResult(11);
				MembershipPopup.this.finish();

			}
		});
		createMembershipLayout();
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public void onBackPressed() {
		// Back is reported as code 11, the same as the close button.
		setResult(11);
		MembershipPopup.this.finish();
		super.onBackPressed();
	}

	/**
	 * One-button modal with the app name as title. Because it is not cancelable, only tapping the
	 * OK layout dismisses it. Both fonts are loaded from assets on every call.
	 */
	public void showDialog(String msg) {

		final Typeface roboto_medium = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Medium.ttf");
		final Typeface roboto_regular = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.ttf");
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.oneactiondialog);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.app_name));
		title.setTypeface(roboto_medium);
		TextView message = (TextView) dialog.findViewById(R.id.message);
		message.setText(msg);
		message.setTypeface(roboto_regular);
		RelativeLayout submitlayout = (RelativeLayout) dialog
				.findViewById(R.id.submitlayout);
		TextView positive = (TextView) dialog.findViewById(R.id.positive);
		positive.setText("OK");
		positive.setTypeface(roboto_regular);

		submitlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	public void createMembershipLayout() {

		membershipDetailLayout = (LinearLayout) findViewById(R.id.membershipDetailLayout);

		// getExtras() must not be null here. The JSON is mapped onto Membership by Gson field
		// names.
		if (getIntent().getExtras().getString("offerResponse") != null) {

			Log.e("String",
					"Offer = "
							+ getIntent().getExtras().getString("offerResponse"));
			Gson g = new Gson();
			Membership membership = g.fromJson(getIntent().getExtras()
					.getString("offerResponse"), Membership.class);
			// The header and service-list arrays are sized for the single membership parsed above.
			lblListHeader = new TextView[1];
			serviceLayout = new LinearLayout[1];
			listMembership = new ArrayList<Membership>();
			listMembership.add(membership);
		}

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LayoutInflater inflater2 = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// i is the same index for lblListHeader, serviceLayout, listMembership and the id offsets.
		int i = 0;
		for (Membership membership : listMembership) {
			final View view = inflater.inflate(R.layout.list_group, null);

			lblListHeader[i] = (TextView) view.findViewById(R.id.lblListHeader);
			// For index 0 the header gets id 8000 and its service list gets 9000. The click
			// handler computes 8000 - 8000 = 0 to find the arrays' slot.
			lblListHeader[i].setId(membershipIds + i);
			serviceLayout[i] = (LinearLayout) view
					.findViewById(R.id.serviceLayout);
			serviceLayout[i].setId(serviceLayoutIds + i);
			lblListHeader[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int newPos = v.getId() - membershipIds;

					// Each tap flips the service list between VISIBLE and GONE and swaps the
					// header's left icon to match.
					if (serviceLayout[newPos].getVisibility() == View.VISIBLE) {
						serviceLayout[newPos].setVisibility(View.GONE);
						lblListHeader[newPos]
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.expand, 0, 0, 0);
					} else {
						serviceLayout[newPos].setVisibility(View.VISIBLE);
						lblListHeader[newPos]
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.collapse, 0, 0, 0);
					}

				}
			});

			lblListHeader[i].setText(membership.getName() + " Rs. "
					+ membership.getAmount());
			for (Services service : membership.getServices()) {
				final View view2 = inflater2.inflate(R.layout.list_item, null);
				TextView serviceDes = (TextView) view2
						.findViewById(R.id.lblListItem);

				serviceDes.setText(service.getDescription() + " Rs. "
						+ service.getAmount());

				// A null or blank amount adds nothing, and the checkbox handler skips the same
				// case. A non-numeric amount makes Integer.parseInt throw NumberFormatException.
				if (service.getAmount() != null
						&& service.getAmount().trim().length() > 0)
					remainingAmount = remainingAmount
							+ Integer.parseInt(service.getAmount().trim());

				ImageView checkBox = (ImageView) view2
						.findViewById(R.id.checkBox);
				// The tag carries the Services object itself, so the handler can reach it without
				// knowing its row position.
				checkBox.setTag(service);
				checkBox.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageView view3 = (ImageView) v;
						// The checkbox's grandparent is the service list, whose id is
						// serviceLayoutIds + index. This depends on the nesting in list_item.
						LinearLayout parent = (LinearLayout) v.getParent()
								.getParent();
						Services service = (Services) v.getTag();

						// The grandparent id minus 9000 gives the membership index. indexOf then
						// finds this service in that membership's list, so the flag change is
						// written back at its slot.
						int position = listMembership
								.get(parent.getId() - serviceLayoutIds)
								.getServices().indexOf(service);

						if (service.isSelected()) {
							service.setSelected(false);
							listMembership
									.get(parent.getId() - serviceLayoutIds)
									.getServices().set(position, service);
							view3.setImageResource(R.drawable.uncheckbox);
							// With remaining 1500, ticking a service of amount 500 gives remaining
							// 1000 and selected 500. Unticking it restores 1500 and 0.
							if (service.getAmount() != null
									&& service.getAmount().trim().length() > 0) {
								remainingAmount = remainingAmount
										+ Integer
												.parseInt(service.getAmount().trim());
								selectedAmount = selectedAmount
										- Integer
												.parseInt(service.getAmount().trim());
								remainingValue.setText("Rs. "
										+ remainingAmount);
								selectedValue.setText("Rs. " + selectedAmount);
							}
						} else {
							view3.setImageResource(R.drawable.checkbox);
							service.setSelected(true);
							listMembership
									.get(parent.getId() - serviceLayoutIds)
									.getServices().set(position, service);
							if (service.getAmount() != null
									&& service.getAmount().trim().length() > 0) {
								remainingAmount = remainingAmount
										- Integer
												.parseInt(service.getAmount().trim());
								selectedAmount = selectedAmount
										+ Integer
												.parseInt(service.getAmount().trim());
								remainingValue.setText("Rs. "
										+ remainingAmount);
								selectedValue.setText("Rs. " + selectedAmount);
							}
						}

					}
				});

				serviceLayout[i].addView(view2);
			}
			membershipDetailLayout.addView(view);
			i++;
		}
		// At this point selected is still 0 and remaining is the sum of all parsed amounts.
		remainingValue.setText("Rs. " + remainingAmount);
		selectedValue.setText("Rs. " + selectedAmount);
	}

}
