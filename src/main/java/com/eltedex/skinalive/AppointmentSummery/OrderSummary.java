/*
 * Shows a booking summary screen that prices the booked services, applies an optional reward,
 * offer, membership or typed coupon, and submits the appointment as an order. onCreate parses the
 * booking JSON from the intent. Every change of discount ends in createList, which draws one row
 * per service and calls updatecart to total the lines, work out tax on the discounted taxable part
 * and show the grand total. Offers are fetched by processGetOffers, which opens a picker whose
 * answer arrives in onActivityResult; memberships and restored rewards go through processMenu,
 * which rebuilds the product list in the background before redrawing. discountValue, rewardSelStr,
 * rewardSelected and coupons are the shared state all these steps read and write, and
 * processBookAppointment reads them last, turning a discount into a one-off coupon before posting
 * the order.
 */
package com.eltedex.skinalive.AppointmentSummery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltedex.skinalive.AppointmentSummery.dto.CheckCoupon;
import com.eltedex.skinalive.AppointmentSummery.dto.CouponResponse;
import com.eltedex.skinalive.AppointmentSummery.dto.CreateCoupon;
import com.eltedex.skinalive.AppointmentSummery.dto.Membership;
import com.eltedex.skinalive.AppointmentSummery.dto.OfferResponseAppointment;
import com.eltedex.skinalive.AppointmentSummery.dto.RequestOffers;
import com.eltedex.skinalive.AppointmentSummery.dto.Services;
import com.eltedex.skinalive.AppointmentSummery.dto.TaxRates;
import com.eltedex.skinalive.AppointmentSummery.dto.TaxResponse;
import com.eltedex.skinalive.AppointmentSummery.dto.Taxes;
import com.eltedex.skinalive.Login.dto.LoginResponse;
import com.eltedex.skinalive.Login.dto.LoyaltyStages;
import com.eltedex.skinalive.OrderStatusSMS;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.Reward.dto.RewardArray;
import com.eltedex.skinalive.Reward.dto.RewardResponse;
import com.eltedex.skinalive.common.AppConstant;
import com.eltedex.skinalive.common.SQLQueries;
import com.eltedex.skinalive.common.UtilMethods;
import com.eltedex.skinalive.dashboard.dto.Discount;
import com.eltedex.skinalive.dashboard.dto.Location;
import com.eltedex.skinalive.dashboard.dto.Offers;
import com.eltedex.skinalive.selectService.dto.ServiceListResponse;
import com.eltedex.skinalive.selectTiming.dto.BookAppointmentRequest;
import com.eltedex.skinalive.selectTiming.dto.PaymentAddress;
import com.eltedex.skinalive.selectTiming.dto.PaymentMethod;
import com.eltedex.skinalive.selectTiming.dto.ShippingAddress;
import com.eltedex.skinalive.selectmenu.dto.ItemValues;
import com.eltedex.skinalive.selectmenu.dto.MainMenu;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that handles its own clicks; when it finishes it sets result 2 after a successful
 * booking, 4 when the user chooses to edit, and 5 on back.
 */
public  class OrderSummary extends AppCompatActivity implements View.OnClickListener
{
	LinearLayout orderlistview;
	Toolbar toolbar;
	/**
	 * Totalprice is rebuilt by every updatecart call and ends as the total after discountValue is
	 * subtracted, so code that needs the pre-discount bill adds discountValue back.
	 */
	TextView discount_amount;	double Totalprice;
	TextView taxamount,tax, total_amount,tax1,taxamount1,tax2,taxamount2;
    TextView time,date;
	int i,id;
	RelativeLayout discount_layout,tax_layout,edit_layout;
	SQLQueries queryInstance;
	BookAppointmentRequest appointmentRequest;
    OrderSummaryAdaptor adaptor;MainMenu placeOrderRequest;
    LoginResponse loginresponse;
    RelativeLayout confirm_layout;
	/**
	 * checkThread is set true when each background task starts and false when most of them finish
	 * handling their result.
	 */
	boolean checkThread;
	EditText et_comment;
	TextInputLayout comment;
	AlertDialog.Builder ab;
	String placeorder;
	String slotRequest;
	/**
	 * couponsCheck records whether the typed-coupon box is open; clicking coupon_check flips it
	 * together with the box's visibility.
	 */
	AlertDialog alertDialog;int ordersize;View discountview;boolean couponsCheck;
	TextView coupons_dropdown;
	ImageView coupon_check;
	LinearLayout extra_coupon;
    View view1,view2;
	EditText edittext_copons;TextView apply_coupons;
	/**
	 * coupons is true while a reward is shown in the dropdown; it decides whether tapping the
	 * dropdown offers removal or fetches offers.
	 */
	boolean coupons=false;
	/**
	 * lStages holds the rewards last offered to the picker; rewardSelected is the applied reward's
	 * id, or -1 for none; couponApplied is a typed code the server accepted, or null.
	 */
	ArrayList<RewardArray> lStages;int selectedId=-1;int rewardSelected=-1;String couponApplied=null;
	/**
	 * serviceSelected keeps the raw booking JSON so processMenu can restore the original product
	 * list; rewardSelStr is the chosen reward as JSON, or null.
	 */
	String serviceSelected="",rewardSelStr;
	/**
	 * discountValue is the running discount in currency units that createList, updatecart and the
	 * booking coupon all use; couponCode is the code generated for that coupon.
	 */
	double discountValue=0.0;String couponCode="";
	/**
	 * "#.00" always prints two decimals but no leading zero, so 5 prints as "5.00" and 0.5 as
	 * ".50".
	 */
	DecimalFormat df = new DecimalFormat("#.00");
	/**
	 * Builds the screen from the booking JSON in the "slotRequest" extra, wires every clickable
	 * view to this activity, then prices the cart either directly or through processMenu when the
	 * booking already carries a reward.
	 */
	@SuppressLint("SimpleDateFormat")
@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordersummary);
		// getExtras() is dereferenced without a check, so the activity must be started with extras
		// that include "slotRequest".
		slotRequest=getIntent().getExtras().getString("slotRequest");
		toolbar=(Toolbar)findViewById(R.id.ordersummary_toobal);
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		toolbar.setTitle("Appointment Summary");
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				onBackPressed();
			}
		});
		comment=(TextInputLayout)findViewById(R.id.comment);
		comment.setHint("Comment (Optional)");
		// Stored login data is read from the same preferences file that the tax, product and
		// location lookups below use.
		SharedPreferences sharedPreferences = getSharedPreferences("EltedexConsumerAppPrefs", 0);
        Gson gson=new Gson();
        loginresponse =gson.fromJson(sharedPreferences.getString("login_response",null), LoginResponse.class);

		et_comment=(EditText)findViewById(R.id.et_comment);
		orderlistview=(LinearLayout)findViewById(R.id.listview);

		discount_amount=(TextView)findViewById(R.id.discount_amount);
        discountview=findViewById(R.id.discountview);
		discount_layout=(RelativeLayout)findViewById(R.id.discount_layout);
		confirm_layout=(RelativeLayout)findViewById(R.id.confirm_layout);
		confirm_layout.setOnClickListener(this);
		
		edit_layout=(RelativeLayout)findViewById(R.id.edit_layout);
		edit_layout.setOnClickListener(this);
        tax=(TextView)findViewById(R.id.tax);

		tax_layout=(RelativeLayout)findViewById(R.id.tax_layout);
		taxamount=(TextView)findViewById(R.id.tax_amount);
       
		total_amount=(TextView)findViewById(R.id.total_amount);
		tax1=(TextView)findViewById(R.id.tax1);
		taxamount1=(TextView)findViewById(R.id.tax_amount1);
		tax2=(TextView)findViewById(R.id.tax2);
		taxamount2=(TextView)findViewById(R.id.tax_amount2);
		view1=findViewById(R.id.view1);
		view2=findViewById(R.id.view2);

		date=(TextView)findViewById(R.id.date);
		time=(TextView)findViewById(R.id.time);
		
		coupons_dropdown=(TextView)findViewById(R.id.coupons_dropdown);
		coupon_check=(ImageView)findViewById(R.id.coupon_check);
		extra_coupon=(LinearLayout)findViewById(R.id.extra_coupon);
		edittext_copons=(EditText)findViewById(R.id.edittext_copons);
		
		apply_coupons=(TextView)findViewById(R.id.apply_coupons);
	coupons_dropdown.setOnClickListener(this);
	coupon_check.setOnClickListener(this);
	apply_coupons.setOnClickListener(this);

		// The same extra is kept a second time as serviceSelected; processMenu re-parses it to
		// drop products added by an earlier reward.
		serviceSelected=getIntent().getExtras().getString("slotRequest");
		appointmentRequest=new Gson().fromJson(serviceSelected, BookAppointmentRequest.class);
		// A reward counts as already chosen only when it has a description; the dropdown then
		// shows it with the remove icon.
		if(appointmentRequest.getExcl_offer()!=null&&appointmentRequest.getExcl_offer().getDescription()!=null)
		{
			RewardArray rewardArray = appointmentRequest.getExcl_offer();
			rewardSelStr= new Gson().toJson(rewardArray);
			if(rewardArray.getOffer_id()!=0) {
				rewardSelected=rewardArray.getOffer_id();
			}
			// When both ids are set the stage id wins, because it is assigned second; an id of 0
			// is treated as absent.
			if(rewardArray.getStage_id()!=0) {
				rewardSelected= rewardArray.getStage_id();
			}
			coupons_dropdown.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross, 0);
			coupons=true;
			coupons_dropdown.setText(rewardArray.getDescription());
			// The reward is re-applied in the background, and processMenu redraws the list when it
			// finishes, so createList is not called on this path.
			new processMenu().execute(rewardSelStr,"add");
		}
		else
		if(appointmentRequest.getDiscountValue()>0.0)
		{
			discountValue=appointmentRequest.getDiscountValue();
			createList();
		}else
		{
			createList();
		}
		SimpleDateFormat sd1=new SimpleDateFormat("yyyy-mm-dd HH:mm:ss");
		SimpleDateFormat sd2=new SimpleDateFormat("EEE, dd MMM yyyy");
		SimpleDateFormat sd3=new SimpleDateFormat("HH:mm");
		// Date and time are shown exactly as stored in the booking data, without reformatting.
		date.setText(appointmentRequest.getBooking_data().getDate());
		time.setText(appointmentRequest.getBooking_data().getTime());
	}

	// an offer's product list holds comma-separated ids: a product is in it only under its own id
	private static boolean listed(String productList, String productId) {
		// Spaces are dropped before splitting, so with the list "12, 15,20" the id "15" matches
		// but "1" does not.
		return Arrays.asList(productList.replace(" ", "").split(",")).contains(productId);
	}

	/**
	 * Redraws one row per booked product and the discount row, then reprices through updatecart;
	 * each path that changes products or discountValue calls this to refresh the screen.
	 */
	public void createList() 
	{
		// Old rows are removed first so each redraw replaces the list instead of appending a
		// second copy.
		orderlistview.removeAllViews();
		if(appointmentRequest.getProducts()!=null&&appointmentRequest.getProducts().size()>0)
		{
			for(int i=0;i<appointmentRequest.getProducts().size();i++)
			{
				final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				final View orderitemlist = inflater.inflate(R.layout.order_summary_item, null);
                final TextView orderproductname = (TextView) orderitemlist.findViewById(R.id.itemname);
				final TextView orderproductprice=(TextView)orderitemlist.findViewById(R.id.item_price);
				String Rupee=getResources().getString(R.string.rs);
				orderproductname.setText(Integer.toString(appointmentRequest.getProducts().get(i).getQuantity())+" "+appointmentRequest.getProducts().get(i).getServicename());
				// For more than one unit the row shows the line total, e.g. quantity 3 at price
				// "200" shows 600; prices must be whole-number strings or Integer.parseInt throws.
				if(appointmentRequest.getProducts().get(i).getQuantity()>1)
				{
					orderproductprice.setText(Rupee+Integer.toString(Integer.parseInt(appointmentRequest.getProducts().get(i).getPrice())*appointmentRequest.getProducts().get(i).getQuantity()));
				}else
				{
					orderproductprice.setText(Rupee+appointmentRequest.getProducts().get(i).getPrice());
				}
				orderlistview.addView(orderitemlist);
			}
		}
		// The discount row is only shown here, never hidden; callers that drop a discount hide it
		// themselves.
		if(discountValue>0.0)
		{
			discountview.setVisibility(View.VISIBLE);discount_layout.setVisibility(View.VISIBLE);
			discount_amount.setText("-" + df.format(discountValue));
		}
		updatecart();
	}
	/**
	 * Sums line totals into Totalprice, works out each tax rate on the taxable lines with the
	 * discount spread over them proportionally, fills up to three tax rows and shows the grand
	 * total.
	 */
	public void updatecart() 
	{
		Totalprice=0.0;
		ArrayList<ServiceListResponse> array = appointmentRequest.getProducts();
		SharedPreferences pref = getSharedPreferences("EltedexConsumerAppPrefs", 0);
		DecimalFormat df = new DecimalFormat("#.00");
		 // taxableProSum is the taxable amount the discount applies to; taxSum is the whole
		 // taxable amount, and the part of it outside taxableProSum is taxed without reduction.
		 TaxResponse taxResponse=null;RewardArray rewardArray=null;double taxableProSum=0,taxSum=0;
		Log.e("Tax","Tax = "+pref.getString("tax_pref",null));
		
		// Without saved tax data no line counts as taxable and the total is just the net of the
		// products.
		if(pref.getString("tax_pref",null)!=null)
		{
			taxResponse=new Gson().fromJson(pref.getString("tax_pref",null),TaxResponse.class);
		}
		// The chosen reward decides which taxable lines the discount is spread over.
		if(rewardSelStr!=null&&rewardSelStr.length()>0)
		{
		rewardArray=new Gson().fromJson(rewardSelStr,RewardArray.class);
		}
		
		if(array!=null&&array.size()>0)
		{
			for(ServiceListResponse product:array)
			{
				int lineTotal=0;
				// Units covered by the discounted quantity are left out, e.g. 3 units at 200 with
				// 1 discounted gives a line total of 400.
				if(product.getDiscountedQuantity()>0)
				{
					lineTotal=(product.getQuantity()-product.getDiscountedQuantity())*(Integer.parseInt(product.getPrice()));
					Totalprice+=lineTotal;
				}else
				{
					lineTotal=product.getQuantity()*(Integer.parseInt(product.getPrice()));
					Totalprice+=lineTotal;					
				}
				
				// Only the first tax class in the saved response is considered; a product is
				// taxable when its tax class id equals that one.
				if(taxResponse!=null&&taxResponse.getData().get(0).getTax_class_id()==product.getTax_class_id())
				{
					taxSum += lineTotal;
				}
				// Only taxable products count towards the portion of the bill the discount is spread over
				if(taxResponse!=null&&taxResponse.getData().get(0).getTax_class_id()==product.getTax_class_id())
				{
					// With a discount offer, "exclude" and untyped offers spread the discount over
					// every taxable line, while "include" spreads it only over listed products.
					if(rewardArray!=null&&rewardArray.getDiscount_arr()!=null)
					{
						Discount discount=rewardArray.getDiscount_arr();
						if(discount.getIncludeOrExclude()!=null&&discount.getIncludeOrExclude().contains("exclude"))
						{
							taxableProSum+=lineTotal;
					}else if(discount.getIncludeOrExclude()!=null&&discount.getIncludeOrExclude().contains("include"))
					{
						if(listed(discount.getProductList(), product.getProduct_id()))
						{
						taxableProSum+=lineTotal;
						}
					
					}
					else
					{
						taxableProSum+=lineTotal;
					}
					}else
					if(discountValue>0.0)
					{
						taxableProSum+=lineTotal;
					}
				}
				
			}
		}
		Log.e("Values","taxableProSum = "+taxableProSum+" taxSum = "+taxSum+" discountValue = "+discountValue+" Totalprice =  "+Totalprice);
		// taxableSum is the discounted part of taxableProSum, recomputed for each rate.
		double taxableSum=0;
		double taxAmount = 0;
		double taxAmount1=0,taxAmount2=0;
		String  rate_name="";String  rate_name1="";String rate_name2="";
		if(taxResponse!=null&&taxResponse.getData()!=null&&taxResponse.getData().size()>0)
		{int i=0;
		
			// The first rate fills taxAmount, the second taxAmount1, and every later rate adds
			// into taxAmount2, whose label ends up as the last rate's name.
			for(TaxRates taxRates:taxResponse.getData().get(0).getRates())
			{
				if(i==0)
				{
					if(discountValue!=0)
					{
						// The discount's share of the pre-discount total reduces the covered part,
						// e.g. total 1000, discount 100, taxableProSum 500 gives 10 percent and
						// taxableSum 450; at 18% that is 81 tax.
						double percent=(discountValue/Totalprice)*100;
						taxableSum=taxableProSum-(percent*taxableProSum)/100;
						taxAmount+=(taxableSum)*(Float.parseFloat(taxRates.getRate())/100);
						// Taxable lines outside the discount's reach are taxed in full, e.g.
						// taxSum 800 minus 500 leaves 300, adding 54 at 18%.
						if(taxableProSum!=taxSum)
						{
							double remain=taxSum-taxableProSum;
							taxAmount+=(remain)*(Float.parseFloat(taxRates.getRate())/100);
						}
					}else
					{
						
						// Without a discount the whole taxable amount is taxed, e.g. 800 at 18%
						// gives 144.
						taxAmount+=taxSum*(Float.parseFloat(taxRates.getRate())/100);
					}
					// The rate string is reparsed as a double, so a rate of "18" is labelled
					// "18.0%".
					rate_name=taxRates.getName()+" "+Double.parseDouble(taxRates.getRate())+"%";
				}
				else
				if(i==1)
				{	if(discountValue!=0)
				{
					// The second rate uses the same discounted-share calculation as the first.
					double percent=(discountValue/Totalprice)*100;
					taxableSum=taxableProSum-(percent*taxableProSum)/100;
					taxAmount1+=(taxableSum)*(Float.parseFloat(taxRates.getRate())/100);
					if(taxableProSum!=taxSum)
					{
						double remain=taxSum-taxableProSum;
						taxAmount1+=(remain)*(Float.parseFloat(taxRates.getRate())/100);
					}
				}else
				{
					
					taxAmount1+=taxSum*(Float.parseFloat(taxRates.getRate())/100);
				}
						rate_name1=taxRates.getName()+" "+Double.parseDouble(taxRates.getRate())+"%";
					}else
					{   
						// Any third or later rate goes through the same calculation and adds into
						// the third row.
						if(discountValue!=0)
						{
							double percent=(discountValue/Totalprice)*100;
							taxableSum=taxableProSum-(percent*taxableProSum)/100;
							taxAmount2+=(taxableSum)*(Float.parseFloat(taxRates.getRate())/100);
							if(taxableProSum!=taxSum)
							{
								double remain=taxSum-taxableProSum;
								taxAmount2+=(remain)*(Float.parseFloat(taxRates.getRate())/100);
							}
						}else
						{
							
							taxAmount2+=taxSum*(Float.parseFloat(taxRates.getRate())/100);
						}
						rate_name2=taxRates.getName()+" "+Double.parseDouble(taxRates.getRate())+"%";
					}
				i++;
			}
		
		 }
		// A tax row is filled only when its amount is non-zero; the second and third rows are also
		// made visible then.
		if(taxAmount!=0)
		{
			tax.setText(rate_name);
			taxamount.setText(df.format(taxAmount));
		}
		if(taxAmount1!=0)
		{
			view1.setVisibility(View.VISIBLE);
			tax1.setVisibility(View.VISIBLE);taxamount1.setVisibility(View.VISIBLE);
			tax1.setText(rate_name1);
			taxamount1.setText(df.format(taxAmount1));
		}
		if(taxAmount2!=0)
		{
			view2.setVisibility(View.VISIBLE);
			tax2.setVisibility(View.VISIBLE);taxamount2.setVisibility(View.VISIBLE);
			tax2.setText(rate_name2);
			taxamount2.setText(df.format(taxAmount2));
		}
		
		// The discount is subtracted only after tax is computed, because the share in the tax
		// formula needs the pre-discount total.
		Totalprice-=discountValue;
		
		double totalTax =taxAmount+taxAmount1+taxAmount2;
		
		if(totalTax>0)
		{
			tax_layout.setVisibility(View.VISIBLE);
		}

		 // Grand total is net price plus all taxes, e.g. 1000 minus 100 plus 135 tax shows
		 // 1035.00.
		 total_amount.setText(getResources().getString(R.string.rs)+""+ df.format(Totalprice+totalTax));
		
	}
	/**
	 * Handles the offer picker's answer: result 16 applies the chosen offer's discount here, 18
	 * re-applies a reward through processMenu, and 17 clears the current reward and discount.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data)
	{
		if(resultCode== 16)
		{
			// The picker must return a "selected" extra holding the reward as JSON; it is stored
			// before any check, even when the offer is then refused.
			rewardSelStr=data.getExtras().getString("selected");
			RewardArray rewardArray=new Gson().fromJson(rewardSelStr,RewardArray.class);
			Log.e("Reward","Str = "+rewardSelStr);
			// Offers with discount terms are checked against the cart; rewards without them are
			// applied with no discount further down.
			if(rewardArray.getDiscount_arr()!=null)
			{
				Discount discount=rewardArray.getDiscount_arr();
				// The minimum is compared with Totalprice as last shown, which is already net of
				// any current discount; the minimum must be a whole-number string.
				if(Totalprice>=Integer.parseInt(discount.getMinimumBillValue()))
				{
					// An exclude offer is accepted when at least one booked product is outside its
					// list.
					if(discount.getIncludeOrExclude()!=null&&discount.getIncludeOrExclude().contains("exclude"))
					{ Log.e("Coming","Here");
						boolean allGood=false;
						for(ServiceListResponse sIds:appointmentRequest.getProducts())
						{
							Log.e("Prodyct","Selected = "+sIds.getProduct_id());
							if(!listed(discount.getProductList(), sIds.getProduct_id()))
							{
								allGood=true;
								break;
							}
						}
						// allGood stays false only when every booked product is on the exclusion
						// list.
						if(allGood==false)
						{
							showDialog("This coupon is not applicable for the some of the items added in the cart");
						}else
						{
							 // Only the offer id is recorded for discount offers; stage ids play
							 // no part here.
							 rewardSelected=rewardArray.getOffer_id();
							 coupons_dropdown.setText(rewardArray.getDescription());
							coupons_dropdown.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross, 0);
							coupons=true;
							// A percentage applies to the products outside the list, e.g. 10% of
							// 455 adds 45 because the cast to int drops the fraction.
							if(discount.getDiscountIn()!=null&&discount.getDiscountIn().contains("percentage"))
							{
								int sum=0;
								// With an empty product list sum stays 0 and no percentage is
								// added.
								if(discount.getProductList()!=null&&discount.getProductList().trim().length()>0)
								{
       								for(ServiceListResponse service:appointmentRequest.getProducts())
									{
										Log.e("Check","Compare = "+discount.getProductList()+" to "+service.getProduct_id());
										if(!listed(discount.getProductList(), service.getProduct_id()))
										{
											sum+=Integer.parseInt(service.getPrice())*service.getQuantity();
										}
									}
								}
								Log.e("Sum","Total = "+sum);
								if(sum>0)
								{
									int totalPerc=(int)(sum*(Float.parseFloat(discount.getDiscountValue())/100));
									discountValue+=totalPerc;	
								}
							}else
							{
								// A flat value is added to the existing discount and the result
								// truncated, e.g. 0 plus "50.5" gives 50.
								discountValue=(int)(discountValue+Float.parseFloat(discount.getDiscountValue()));
							}
						}
					}else
					{
						// An include offer is accepted when at least one booked product is on its
						// list, and a percentage then covers only listed products.
						if(discount.getIncludeOrExclude()!=null&&discount.getIncludeOrExclude().contains("include"))
						{ boolean allGood=false;
							for(ServiceListResponse sIds:appointmentRequest.getProducts())
							{
								Log.e("Check","Compare = "+discount.getProductList()+" to "+sIds.getProduct_id());
								if(listed(discount.getProductList(), sIds.getProduct_id()))
								{
									allGood=true;
									break;
								}
							}
							if(allGood==false)
							{
								showDialog("This coupon is not applicable for the some of the items added in the cart");
							}else
							{
								rewardSelected=rewardArray.getOffer_id();
								 coupons_dropdown.setText(rewardArray.getDescription());
								 coupons_dropdown.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross, 0);
								coupons=true;
								if(discount.getDiscountIn()!=null&&discount.getDiscountIn().contains("percentage"))
								{
									int sum=0;
									if(discount.getProductList()!=null&&discount.getProductList().trim().length()>0)
									{
									
										for(ServiceListResponse service:appointmentRequest.getProducts())
										{
											Log.e("Check","Compare = "+discount.getProductList()+" to "+service.getProduct_id());
											if(listed(discount.getProductList(), service.getProduct_id()))
											{
												sum+=Integer.parseInt(service.getPrice())*service.getQuantity();
											}
										}
									
									}
									if(sum>0)
									{
										int totalPerc=(int)(sum*(Float.parseFloat(discount.getDiscountValue())/100));
										discountValue+=totalPerc;	
									}
								}else
								{
									discountValue=(int)(discountValue+Float.parseFloat(discount.getDiscountValue()));
								}
							}
						}else
						{
							// An "all" offer needs no product match; a percentage covers every
							// booked product, e.g. 10% of 1200 adds 120.
							if(discount.getIncludeOrExclude()!=null&&discount.getIncludeOrExclude().equalsIgnoreCase("all"))
							{
								 rewardSelected=rewardArray.getOffer_id();
								 coupons_dropdown.setText(rewardArray.getDescription());
								coupons_dropdown.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross, 0);
									coupons=true;
								if(discount.getDiscountIn()!=null&&discount.getDiscountIn().contains("percentage"))
								{
									int sum=0;
									for(ServiceListResponse service:appointmentRequest.getProducts())
									{
										sum+=Integer.parseInt(service.getPrice())*service.getQuantity();
									}
									if(sum>0)
									{
										int totalPerc=(int)(sum*(Float.parseFloat(discount.getDiscountValue())/100));
										discountValue+=totalPerc;	
									}
								}else
								{
									discountValue=(int)(discountValue+Float.parseFloat(discount.getDiscountValue()));
								}
							}else
							{
								 // Any other include/exclude value records the offer but gives no
								 // discount.
								 rewardSelected=rewardArray.getOffer_id();
								 coupons_dropdown.setText(rewardArray.getDescription());
								coupons_dropdown.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross, 0);
									coupons=true;
							discountValue=0.0;
							discountview.setVisibility(View.GONE);discount_layout.setVisibility(View.GONE);
							
							}
						}
					}
					// Only a positive discount shows the row and reprices the cart; the new value
					// is added to whatever discountValue already held.
					if(discountValue>0.0)
					{
						discountview.setVisibility(View.VISIBLE);discount_layout.setVisibility(View.VISIBLE);
						discount_amount.setText("-" + discountValue);
						updatecart();
					}
					else
					{
						discountValue=0.0;
						discountview.setVisibility(View.GONE);discount_layout.setVisibility(View.GONE);
					
					}
				}else
				{
					showDialog("This coupon is only applicable when the bill amount is more than "+getResources().getString(R.string.rs)+discount.getMinimumBillValue());
				}

				}else
			{
				// A reward without discount terms replaces the selection and clears any discount;
				// the stage id wins over the offer id when both are set.
				if(rewardArray.getOffer_id()!=0) {
					rewardSelected=rewardArray.getOffer_id();
				}
				if(rewardArray.getStage_id()!=0) {
					 rewardSelected= rewardArray.getStage_id();
				}
				coupons_dropdown.setText(rewardArray.getDescription());
				coupons_dropdown.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross, 0);
				coupons=true;
				discountValue=0.0;
				discountview.setVisibility(View.GONE);discount_layout.setVisibility(View.GONE);
				
			}
		}
		// Result 18 re-applies the reward through processMenu, which also redraws the list.
		if(resultCode== 18)
		{
			Log.e("Coming","Here = 1");
			rewardSelStr=data.getExtras().getString("selected");
			RewardArray rewardArray = new Gson().fromJson(rewardSelStr,RewardArray.class);
			if(rewardArray.getOffer_id()!=0) {
				rewardSelected = rewardArray.getOffer_id();
			}
			if(rewardArray.getStage_id()!=0) {
				rewardSelected = rewardArray.getStage_id();
			}
			coupons_dropdown.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross, 0);
			coupons=true;
			coupons_dropdown.setText(rewardArray.getDescription());
			new processMenu().execute(rewardSelStr,"add");
		}
		// Result 17 clears the discount, the stored reward and the dropdown text.
		if(resultCode== 17)
		{
			discountValue=0.0;
			discountview.setVisibility(View.GONE);discount_layout.setVisibility(View.GONE);
			rewardSelStr=null;
			rewardSelected=-1;
			coupons_dropdown.setText("");
		}
	}
	/**
	 * Shows a one-button dialog with the given message in the app's fonts; the user must press OK
	 * to close it.
	 */
	public void showDialog(String msg)
	{
		final Typeface typefacemedium = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Medium.ttf");
		final Typeface typefaceregular = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
		final	Dialog  dialog = new Dialog(OrderSummary.this);
		dialog.setContentView(R.layout.oneactiondialog);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView title=(TextView)dialog.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.app_name));
		title.setTypeface(typefacemedium);
		final TextView message=(TextView)dialog.findViewById(R.id.message);
		message.setText(msg);
		message.setTypeface(typefaceregular);
		RelativeLayout submitlayout=(RelativeLayout)dialog.findViewById(R.id.submitlayout);
		TextView positive=(TextView)dialog.findViewById(R.id.positive);
		positive.setText("OK");
		positive.setTypeface(typefaceregular);
		
		submitlayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				// Only the exact success text from processBookAppointment closes the screen with
				// result 2, so the two strings must stay identical.
				if(msg.equalsIgnoreCase("Your appointment has been created. You will be notified with the confirmation shortly."))
				{
					setResult(2);
					finish();
				}
			}
		});
		
		dialog.show();
	
	}
	@Override
	public void onClick(View v) 
	{
		// Toggling the checkbox opens or closes the typed-coupon box.
		if(v==coupon_check)
		{
			if(couponsCheck)
			{couponsCheck=false;
			extra_coupon.setVisibility(View.GONE);
			coupon_check.setImageResource(R.drawable.uncheckbox);
			}else
			{
				couponsCheck=true;
				coupon_check.setImageResource(R.drawable.checkbox);
				extra_coupon.setVisibility(View.VISIBLE);
			}
		}
		// With a reward applied the dropdown asks to remove it; otherwise it fetches the
		// customer's offers.
		if(v==coupons_dropdown)
		{
			if(coupons)
			{
				ab=new AlertDialog.Builder(OrderSummary.this);
				ab.setMessage("Do you want to remove this coupons?").setPositiveButton("Yes", dialogClickListener)
				.setNegativeButton("No", dialogClickListener).show();	
			}else
			{
				new processGetOffers().execute("");
			}
			}
		// The chosen reward is copied into the booking before it is serialised, so the background
		// task can read its type and discount terms.
		if(v==confirm_layout)
		{	if(coupons_dropdown.getText().toString().trim().length()>0&&rewardSelStr!=null)
			{
				RewardArray rewardArray=new Gson().fromJson(rewardSelStr,RewardArray.class);
				appointmentRequest.setExcl_offer(rewardArray);
			}
			new processBookAppointment().execute(new Gson().toJson(appointmentRequest));
		}
		// Editing returns result 4 so the caller can reopen its own screen.
		if(v==edit_layout)
		{
			setResult(4);
			finish();
		}	
		if(v==apply_coupons)
		{
			if(edittext_copons.getText().toString().trim().length()>0)
			{couponApplied=null;
				new processCheckCoupon().execute("");
			}
		}
	}
	/**
	 * Confirms removal of the applied reward: it clears discount and selection and lets
	 * processMenu restore the original product list.
	 */
	DialogInterface.OnClickListener dialogClickListener=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					discountValue=0.0;
					discountview.setVisibility(View.GONE);discount_layout.setVisibility(View.GONE);
					coupons_dropdown.setText("");
					coupons_dropdown.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.coupons_dropdown, 0);
					coupons=false;
					// processMenu is started before rewardSelStr is nulled; its "remove" path only
					// reloads the products from serviceSelected and redraws.
					new processMenu().execute(rewardSelStr,"remove");

					rewardSelStr=null;
					rewardSelected=-1;
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
			}
		}
	};
	/**
	 * Back always finishes with result 5, whether or not anything changed.
	 */
	@Override
	public void onBackPressed()
	{
		setResult(5);
		finish();

	}
	/**
	 * Books the appointment: optionally creates a coupon for the discount, optionally retires an
	 * earlier order, then posts the new order and reports the outcome.
	 */
	private class processBookAppointment extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(OrderSummary.this);
		String responseStr,name,address;
		/**
		 * allGood turns false when any earlier server step fails; the order itself is posted only
		 * while it stays true.
		 */
		boolean allGood=true;
		@Override
		protected void onPreExecute() {
			Dialog.setCancelable(false);
			Dialog.setMessage("Please wait..");
			Dialog.show();
			checkThread=true;
		}
		@SuppressLint("SimpleDateFormat")
		@Override
		protected Void doInBackground(String... param) {
			// The task works on its own parsed copy of the booking, so changes here never reach
			// appointmentRequest.
			BookAppointmentRequest request= new Gson().fromJson(param[0],BookAppointmentRequest.class);
			// A code accepted by processCheckCoupon is attached first; a generated discount coupon
			// below replaces it.
			if(couponApplied!=null)
			request.setCoupon(couponApplied);
			if(coupons_dropdown.getText().toString().trim().length()>0&&rewardSelStr!=null)
			{
				// Memberships and discount offers are sent as a one-off fixed coupon valid for 30 days
				if(request.getExcl_offer().getType().contains("member")||request.getExcl_offer().getDiscount_arr()!=null)
				{

					Date date=new Date();
					CreateCoupon coupon=new CreateCoupon();
					// The generated code is the current time in whole seconds, and the coupon name
					// is built from it.
					couponCode=""+(date.getTime()/1000L);
					coupon.setCode(couponCode);
					coupon.setCoupon_category(new ArrayList<>());
					coupon.setCoupon_product(new ArrayList<>());
					// The coupon carries the whole current discountValue as its amount.
					coupon.setDiscount(discountValue);
					coupon.setLogged(0);
					coupon.setName("DiscountOn_"+couponCode);
					coupon.setShipping("0");
					coupon.setStatus(1);
					coupon.setType("F");
					coupon.setUses_customer("");
					coupon.setUses_total("");

					// The coupon runs from today to 30 days later, both as yyyy-MM-dd.
					Calendar calendar = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					coupon.setDate_start(sdf.format(calendar.getTime()));
					calendar.add(Calendar.DATE, 30);

					coupon.setDate_end(sdf.format(calendar.getTime()));

					responseStr = UtilMethods.INSTANCE.sslOpenPost(OrderSummary.this, "coupon_admin/coupon",new Gson().toJson(coupon));
					// The helper returns this fixed message instead of a response when offline, so
					// it is detected by exact text.
					if (!responseStr.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {
						try {
							JSONObject jsonObject = new JSONObject(responseStr);
							if (jsonObject.getBoolean("success")) {
								request.setCoupon(couponCode);
							} else {
								allGood = false;
							}
						} catch (JSONException e) {
							allGood = false;
							e.printStackTrace();
						}
					} else {
						allGood = false;
					}
				}
			}
			// The reward is attached again in case it was set on the parsed copy only through the
			// earlier click.
			if(coupons_dropdown.getText().toString().trim().length()>0&&rewardSelStr!=null)
			{
				RewardArray rewardArray=new Gson().fromJson(rewardSelStr,RewardArray.class);
				request.setExcl_offer(rewardArray);
			}

			request.setComment(et_comment.getText().toString().trim());
			PaymentAddress paymentAddress=new PaymentAddress();
			ShippingAddress shippingAddress=new ShippingAddress();
			// Payment and shipping addresses carry only the stored customer name, trimmed, or an
			// empty name if none is stored.
			name=getSharedPreferences("EltedexConsumerAppPrefs",0).getString("custName","").trim();
			paymentAddress.setFirstname(name);
			request.setPayment_address(paymentAddress);
			shippingAddress.setFirstname(name);
			request.setShipping_address(shippingAddress);
			PaymentMethod method=new PaymentMethod();
			// The payment method is always sent as cash with code "cod".
			method.setTitle("Cash OnDelivery");method.setCode("cod");
			request.setPayment_method(method);
			// When a "type" extra is present it names an existing order: that order's status is
			// set to 8 and its id is sent as order_ref; otherwise order_ref is empty.
			if (getIntent().getExtras().getString("type") != null)
			{
				responseStr = UtilMethods.INSTANCE.sslOpenPut(OrderSummary.this,"order_admin/orders","&id="+getIntent().getExtras().getString("type"),"{\""+"status"+"\" : \""+"8\"}");
				if (!responseStr.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again.")) {
					try {
						JSONObject jsonObject = new JSONObject(responseStr);
						if (jsonObject.getBoolean("success")) {
							request.setOrder_ref(getIntent().getExtras().getString("type"));
						} else {
							allGood = false;
						}
					} catch (JSONException e) {
						allGood = false;
						e.printStackTrace();
					}
				} else {
					allGood = false;
				}
			}else
			{
				request.setOrder_ref("");
			}
			if(allGood) {
				responseStr = UtilMethods.INSTANCE.sslOpenPost(OrderSummary.this, "order_admin/orderv2", new Gson().toJson(request));

			}
			return null;
		}

		/**
		 * Any failure, including a reply that is not valid JSON, shows the same network message;
		 * success shows the text that showDialog treats as closing.
		 */
		@Override
		protected void onPostExecute(Void result) {
			Dialog.dismiss();
			if(allGood) {
				try {
					JSONObject jsonObject = new JSONObject(responseStr);
					if (jsonObject.getBoolean("success")) {
						showDialog("Your appointment has been created. You will be notified with the confirmation shortly.");
						jsonObject=jsonObject.getJSONObject("data");
						Log.e("Coming","here first");
						// The status message is sent with type 1 and the new order's id from the
						// reply's "data" object.
						new OrderStatusSMS(OrderSummary.this,1,Integer.parseInt(jsonObject.getString("id")));
					} else {
						showDialog("Unable to access the Internet. Please check your network connection and try again.");
					}

				} catch (JSONException je) {
					showDialog("Unable to access the Internet. Please check your network connection and try again.");
				}
			}else
			{
				showDialog("Unable to access the Internet. Please check your network connection and try again.");
			}

			checkThread=false;
		}
	}
	/**
	 * List adapter that shows each item as quantity, name and cost, reusing row views through a
	 * ViewHolder kept in each view's tag.
	 */
	public class OrderSummaryAdaptor extends BaseAdapter
	{
		Context context;
		ArrayList<ItemValues> itemValues;
	    /**
	     * holder is a single field shared by all getView calls and reassigned on each one.
	     */
	    ViewHolder holder = null;
	    public OrderSummaryAdaptor(Context context,ArrayList<ItemValues> itemValues)
	    {
	    	this.context=context;
	    	this.itemValues=itemValues;
	    }
		@Override
		public int getCount() 
		{
			
			return itemValues.size();
		}
		@Override
		public Object getItem(int position) 
		{
			
			return itemValues.get(position);
		}
		@Override
		public long getItemId(int position) 
		{
			
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
		      final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		      // A new row is inflated only when no recycled view is given; recycled rows already
		      // carry their holder in the tag.
		      if (convertView == null)
		      { 
		    	  holder = new ViewHolder();
		          convertView = inflater.inflate(R.layout.order_summary_item, null); 
		          holder.itemname=(TextView)convertView.findViewById(R.id.itemname);
		          holder.item_price=(TextView)convertView.findViewById(R.id.item_price);
		             convertView.setTag(holder);
		      }
		       else 
		      { 
		           holder = (ViewHolder) convertView.getTag();
		      }
		     holder.itemname.setText(itemValues.get(position).getQuantity()+" "+itemValues.get(position).getItemName());
		     // Cost is shown as a bare integer, without the currency sign used by createList.
		     holder.item_price.setText(Integer.toString(itemValues.get(position).getItemCost()));
		       return convertView;
		}
		public class ViewHolder 
		 {
		 TextView itemname,item_price;
		 }
	}

	/**
	 * Checks the typed code with the server's checkCoupon call and, when not refused, records it
	 * in couponApplied for the booking.
	 */
	private class processCheckCoupon extends AsyncTask<String, Void, Void>
	{
		private ProgressDialog Dialog = new ProgressDialog(OrderSummary.this);
		String response="";
		@Override
		protected void onPreExecute() {
			Dialog.setCancelable(false);
			Dialog.setMessage("Please wait..");
			Dialog.show();
			checkThread=true;
		}
		@Override
		protected Void doInBackground(String... params)
		{
			CheckCoupon checkCoupon=new CheckCoupon();
			// The business id is a fixed value here, unlike processGetOffers, which prefers the
			// saved location.
			checkCoupon.setBusinessId(30549251);
			checkCoupon.setCustomerNumber(appointmentRequest.getCustomer().getTelephone());
			checkCoupon.setCouponCode(edittext_copons.getText().toString().trim());
			response= UtilMethods.INSTANCE.soapConnection("http://tempuri.org/", "checkCoupon", "http://tempuri.org", "http://app.example/api_salon", UtilMethods.INSTANCE.createJSONString(checkCoupon));

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{   
			Dialog.dismiss();
			// A connection failure is shown as a coupon-code message, not the network message.
			if(response.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again."))
			{
				showDialog("Please check the coupon code and try again");
				
			}else
			{
				CouponResponse	response=new Gson().fromJson(this.response, CouponResponse.class);
				// Any status other than "failure" counts as accepted.
				if(response.getStatus().equalsIgnoreCase("failure"))
				{
					showDialog(response.getMessage());
					
				}else
				{
					couponApplied=edittext_copons.getText().toString().trim();
				}
			}
			checkThread=false;
		}
	}

	/**
	 * Loads the customer's loyalty stages, unclaimed offers and memberships, converts them into
	 * RewardArray entries and opens the offer picker.
	 */
	private class processGetOffers extends AsyncTask<String, Void, Void>
	{
		private ProgressDialog Dialog = new ProgressDialog(OrderSummary.this);
		String response="";
		@Override
		protected void onPreExecute() {
			Dialog.setCancelable(false);
			Dialog.setMessage("Please wait..");
			Dialog.show();
			checkThread=true;
		}
		@Override
		protected Void doInBackground(String... params)
		{
			SharedPreferences preferences=getSharedPreferences("EltedexConsumerAppPrefs",0);
			RequestOffers requestOffers=new RequestOffers();
			// The business id comes from the saved location when one is stored, otherwise from a
			// fixed value.
			if(preferences.getString("location",null)!=null&&
					preferences.getString("location",null).trim().length()>0)
			{
				requestOffers.setBusinessId(new Gson().fromJson(preferences.getString("location",null),Location.class).getBusinessId());
			}else
			{
				requestOffers.setBusinessId(30549251);
			}
			requestOffers.setCustomer_number(appointmentRequest.getCustomer().getTelephone());
			requestOffers.setCustomerId(preferences.getInt("custId",0));
			response= UtilMethods.INSTANCE.soapConnection("http://tempuri.org/", "getCustomerOffers", "http://tempuri.org", "http://app.example/api_salon", UtilMethods.INSTANCE.createJSONString(requestOffers));

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{   
			Dialog.dismiss();

			if(response.equalsIgnoreCase("Unable to access the Internet. Please check your network connection and try again."))
			{
				showDialog("Unable to access the Internet. Please check your network connection and try again.");

			}else
			{OfferResponseAppointment	response=new Gson().fromJson(this.response, OfferResponseAppointment.class);
				if(response.getStatus().equalsIgnoreCase("failure"))
				{
					showDialog(response.getMessage());

				}else
				{ lStages =new ArrayList<>();
				
					// Only stages whose status equals "RECIEVED", spelled as the server sends it,
					// become rewards.
					if(response.getLoyalty()!=null&&response.getLoyalty().getStages()!=null)
					{
					for(LoyaltyStages loyalty:response.getLoyalty().getStages())
					{
						if(loyalty.getStage_status().equalsIgnoreCase("RECIEVED"))
						{
							RewardArray rewardArray=new RewardArray();
							rewardArray.setType("loyalty");
							rewardArray.setDescription(loyalty.getStage_description());
							rewardArray.setLoyalty_type(response.getLoyalty().getLoyalty_type());
							rewardArray.setLoyalty_id(response.getLoyalty().getLoyalty_id());
							rewardArray.setStage_id(loyalty.getStage_id());
							lStages.add(rewardArray);
						}
					}
				}
					if(response.getOffers()!=null&&response.getOffers().size()>0)
					{
						for(Offers offers:response.getOffers())
						{
							// Only offers whose claimed flag is "no" are listed; each carries its
							// discount terms for onActivityResult.
							if(offers.getIsClaimed().equalsIgnoreCase("no"))
							{
								RewardArray rewardArray=new RewardArray();
								rewardArray.setType("order");
								rewardArray.setDescription(offers.getOfferDesc());
								rewardArray.setOffer_id(offers.getOfferId());
								rewardArray.setOffer_type(offers.getOfferType());
								rewardArray.setDiscount_arr(offers.getDiscount_arr());
								lStages.add(rewardArray);
							}
						}
					}
					// Every membership is listed with its services and amount, which processMenu
					// later uses.
					if(response.getMembership()!=null){
						for(Membership membership:response.getMembership()){
							RewardArray rewardArray=new RewardArray();
							rewardArray.setType("membership");
							rewardArray.setDescription(membership.getName());
							rewardArray.setMem_id(membership.getMem_id());
							rewardArray.setMxc_id(membership.getMxc_id());
							rewardArray.setServices(membership.getServices());
							rewardArray.setAmount(membership.getAmount());
							rewardArray.setName(membership.getName());
							lStages.add(rewardArray);

						}
					}
					// The picker opens only when at least one reward was found, with request code
					// 16 and the current selection so it can mark it.
					if(lStages.size()>0)
					{
						RewardResponse rewardResponse=new RewardResponse();
						rewardResponse.setRewardArray(lStages);
						Intent menu = new Intent(OrderSummary.this,SelectOffer.class);
				        menu.putExtra("rewards",new Gson().toJson(rewardResponse));
				        menu.putExtra("selected",rewardSelected);
				        startActivityForResult(menu, 16);
					}else
					{
						showDialog("No offers available");
					}
				}
			}
			checkThread=false;
		}
	}
	/**
	 * Reloads the service catalogue, restores the booking's original products and, for "add",
	 * applies the reward's services or discount before redrawing on the UI thread.
	 */
	private class processMenu extends AsyncTask<String,Void, Void> {
		ProgressDialog Dialog = new ProgressDialog(OrderSummary.this);

		@Override
		protected void onPreExecute() {
			Dialog.setCancelable(false);
			Dialog.setMessage("Please wait..");
			Dialog.show();
			checkThread=true;
		}
		/**
		 * discount stays null unless a discount offer is handled, which tells onPostExecute
		 * whether to check the minimum bill.
		 */
		ArrayList<ServiceListResponse> serviceArrayList = new ArrayList<>();
		Discount discount = null;
		@Override
		protected Void doInBackground(String... param) {
			SharedPreferences pref = getSharedPreferences("EltedexConsumerAppPrefs", 0);
			// The catalogue comes from the cached "products_str" JSON; a missing or malformed
			// cache ends parsing and leaves whatever products were already added.
			String response = pref.getString("products_str", null);
			try {
				JSONObject mJSON = new JSONObject(response);
				JSONArray mJSONDataArray = mJSON.getJSONArray("data");
				for (int i = 0; i < mJSONDataArray.length(); i++) {
					ServiceListResponse mProductResponseDAO = new ServiceListResponse();

					JSONObject mProductObject = mJSONDataArray.getJSONObject(i);
					mProductResponseDAO.setProduct_id(mProductObject.getString("id"));
					JSONObject productDescription = mProductObject
							.getJSONObject("product_description");
					// Name and description are read from the "1" entry of product_description;
					// each catalogue product starts with quantity 1.
					mProductResponseDAO.setServicedescription(productDescription.getJSONObject("1")
							.getString("description"));
					mProductResponseDAO.setServicename(productDescription.getJSONObject("1")
							.getString("name"));
					mProductResponseDAO.setQuantity(1);
					mProductResponseDAO.setPrice(mProductObject.getString("price"));
					mProductResponseDAO.setPrice_formated(mProductObject.getString("price_formated"));
					// The category is the first entry under the first key of "category"; any
					// failure falls back to id "0" and name "Others".
					try {
						JSONObject  category_obj = mProductObject.getJSONObject("category");
						Iterator<String> keys = category_obj.keys();
						JSONArray category_arr = category_obj.getJSONArray(keys.next());
						mProductResponseDAO.setCategoryId(category_arr.getJSONObject(0).getString("category_id"));
						mProductResponseDAO.setCategoryName(category_arr.getJSONObject(0).getString("name"));
					} catch (Exception e) {
						Log.e("Exception", "Exc First = " + e.toString());
						mProductResponseDAO.setCategoryId("0");
						mProductResponseDAO.setCategoryName("Others");
					}
					serviceArrayList.add(mProductResponseDAO);
				}
			} catch (JSONException e) {
				Log.e("Exception", "JSON EXc = " + e.toString());
			}
			// Re-parsing the original booking drops products an earlier reward added; this alone
			// is the whole "remove" step.
			appointmentRequest=new Gson().fromJson(serviceSelected, BookAppointmentRequest.class);
						if(param[1].equalsIgnoreCase("add"))
						{RewardArray rewardArray=new Gson().fromJson(rewardSelStr,RewardArray.class);
				// A reward listing services is a membership: discountValue restarts at 0 and each
				// selected service adds its amount.
				if(rewardArray.getServices()!=null&&rewardArray.getServices().size()>0)
				{
					discountValue=0.0;String str="";
					for(Services services:rewardArray.getServices())
					{
						if(services.isSelected())
						{boolean containsS=false;
							// Seen ids are kept as "|5|7"; checking "|7|" against "|5|7|" finds 7,
							// so a repeated id is not searched again.
							if(!(str+"|").contains("|"+services.getOc_product_id()+"|"))
							{
								str+="|"+services.getOc_product_id();
								int counter=0;
								 // A service already in the booking is marked found and its row
								 // kept as it is.
								 for(ServiceListResponse serviceAppoint:appointmentRequest.getProducts())
								{
									if(serviceAppoint.getProduct_id().equalsIgnoreCase(Integer.toString(services.getOc_product_id())))
									{
										appointmentRequest.getProducts().set(counter, serviceAppoint);
										containsS=true;
									}
									counter++;
								}
							}
							// Membership services not yet in the booking are added from the product catalogue
							if(!containsS)
							for(ServiceListResponse serviceold:serviceArrayList)
							{
								// A service not yet booked is added from the catalogue with
								// quantity 1, so it appears as a row and is priced by updatecart.
								if(serviceold.getProduct_id().equalsIgnoreCase(Integer.toString(services.getOc_product_id())))
								{
									appointmentRequest.getProducts().add(serviceold);
									}
							}
							// Each selected service's amount must be a whole-number string.
							discountValue+=Integer.parseInt(services.getAmount());
						}

					} 
					}else
				if(rewardArray.getDiscount_arr()!=null&&rewardArray.getDiscount_arr().getProductList()!=null)
				{
					// Discount offers use the same include, exclude and "all" rules as
					// onActivityResult, but from the restored product list.
					discount=rewardArray.getDiscount_arr();
					if(discount.getIncludeOrExclude()!=null&&discount.getIncludeOrExclude().contains("exclude"))
					{
						boolean allGood=false;
						for(ServiceListResponse sIds:appointmentRequest.getProducts())
						{
							if(!listed(discount.getProductList(), sIds.getProduct_id()))
							{
								allGood=true;
								break;
							}
						}
						if(allGood)
						{
							rewardSelected=rewardArray.getOffer_id();
							coupons=true;
							if(discount.getDiscountIn()!=null&&discount.getDiscountIn().contains("percentage"))
							{
								int sum=0;
								if(discount.getProductList()!=null&&discount.getProductList().trim().length()>0)
								{
									for(ServiceListResponse service:appointmentRequest.getProducts())
									{
										if(!listed(discount.getProductList(), service.getProduct_id()))
										{
											sum+=Integer.parseInt(service.getPrice())*service.getQuantity();
										}
									}
								}
								if(sum>0)
								{
									int totalPerc=(int)(sum*(Float.parseFloat(discount.getDiscountValue())/100));
									discountValue+=totalPerc;
								}
							}else
							{
								discountValue=(int)(discountValue+Float.parseFloat(discount.getDiscountValue()));
							}
						}
					}else
					{
						if(discount.getIncludeOrExclude()!=null&&discount.getIncludeOrExclude().contains("include"))
						{ boolean allGood=false;
							for(ServiceListResponse sIds:appointmentRequest.getProducts())
							{
								if(listed(discount.getProductList(), sIds.getProduct_id()))
								{
									allGood=true;
									break;
								}
							}
							if(allGood)
							{
								rewardSelected=rewardArray.getOffer_id();
								coupons=true;
								if(discount.getDiscountIn()!=null&&discount.getDiscountIn().contains("percentage"))
								{
									int sum=0;
									if(discount.getProductList()!=null&&discount.getProductList().trim().length()>0)
									{
										for(ServiceListResponse service:appointmentRequest.getProducts())
										{
											if(listed(discount.getProductList(), service.getProduct_id()))
											{
												sum+=Integer.parseInt(service.getPrice())*service.getQuantity();
											}
										}
									}
									if(sum>0)
									{
										int totalPerc=(int)(sum*(Float.parseFloat(discount.getDiscountValue())/100));
										discountValue+=totalPerc;
									}
								}else
								{
									discountValue=(int)(discountValue+Float.parseFloat(discount.getDiscountValue()));
								}
							}
						}else
						{
							if(discount.getIncludeOrExclude()!=null&&discount.getIncludeOrExclude().equalsIgnoreCase("all"))
							{
								rewardSelected=rewardArray.getOffer_id();
								coupons=true;
								if(discount.getDiscountIn()!=null&&discount.getDiscountIn().contains("percentage"))
								{
									int sum=0;
									for(ServiceListResponse service:appointmentRequest.getProducts())
									{
										sum+=Integer.parseInt(service.getPrice())*service.getQuantity();
									}
									// Here the "all" percentage also requires the product sum to
									// reach the offer's minimum bill.
									if(sum>0&&sum>=Integer.parseInt(discount.getMinimumBillValue()))
									{
										int totalPerc=(int)(sum*(Float.parseFloat(discount.getDiscountValue())/100));
										discountValue+=totalPerc;
									}
								}else
								{
									discountValue=(int)(discountValue+Float.parseFloat(discount.getDiscountValue()));
								}
							}else
							{
								// Other include/exclude values record the offer but leave no
								// discount.
								rewardSelected=rewardArray.getOffer_id();
								coupons=true;
								discountValue=0.0;
							}
						}
					}
				}
			}

			return null;
		}

		/**
		 * Redraws, then drops a discount offer whose minimum bill is not met and explains why it
		 * was removed.
		 */
		@Override
		protected void onPostExecute(Void result) {
			Dialog.dismiss();
			// createList runs updatecart, which leaves Totalprice net of the discount; adding
			// discountValue back gives the gross bill to compare.
			createList();
			// E.g. gross 400 against a minimum of "500" resets the discount to 0 and redraws
			// without it.
			if(discount!=null&&discount.getMinimumBillValue()!=null&&Totalprice+discountValue<Integer.parseInt(discount.getMinimumBillValue()))
			{
				discountValue=0.0;
				discountview.setVisibility(View.GONE);discount_layout.setVisibility(View.GONE);
				createList();
			}
			if(discountValue>0.0)
			{
				discountview.setVisibility(View.VISIBLE);discount_layout.setVisibility(View.VISIBLE);
				discount_amount.setText("-"+df.format(discountValue));
			}else
			{
				// A discount offer that ends with no discount is cleared from the dropdown;
				// memberships and loyalty rewards without a discount stay selected.
				if(discount!=null)
				{
					coupons_dropdown.setText("");
					coupons_dropdown.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.coupons_dropdown, 0);
					coupons=false;
					rewardSelStr=null;
					rewardSelected=-1;
					// With discountValue now 0 this compares the gross bill; when the bill is high
					// enough, an include or exclude rule explains the refusal instead.
					if(Totalprice+discountValue<Integer.parseInt(discount.getMinimumBillValue()))
					{
						showDialog("This coupon is only applicable when the bill amount is more than "+getResources().getString(R.string.rs)+discount.getMinimumBillValue());

					}else
					{
						if(discount.getIncludeOrExclude()!=null&&discount.getIncludeOrExclude().trim().length()>0)
						{
							showDialog("The coupon applied is not applicable for the some of the items added in the cart");
						}else{
						showDialog("This coupon is only applicable when the bill amount is more than "+getResources().getString(R.string.rs)+discount.getMinimumBillValue());
						}
					}
				}
			}
		}
	}
}
