/*
 * Lists rewards from the "rewards" JSON extra with a radio mark per row. Tapping a reward whose
 * type contains "member" opens MembershipPopup, using the row position as the request code. Any
 * other reward is returned at once as JSON under result code 16. A popup result of 10 copies the
 * redeem string and chosen services into that same reward and returns it under code 18. A popup
 * result of 11 clears the selection and redraws the list.
 */
package com.eltedex.skinalive.AppointmentSummery;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltedex.skinalive.AppointmentSummery.dto.Membership;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.Reward.dto.RewardArray;
import com.eltedex.skinalive.Reward.dto.RewardResponse;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SelectOffer extends ListActivity implements View.OnClickListener {

    /**
     * An id from the caller, compared against each reward's offer_id and stage_id. At -1, getView
     * sets no radio image.
     */
    int           selected;
    String        gsonString;
    ItemsAdapter  itemsAdapter;
    RewardResponse rewardResponse;
    ArrayList<RewardArray> rewardArrays;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.switchviewlayout);

        rewardResponse = new Gson().fromJson(getIntent().getExtras().getString("rewards"), RewardResponse.class);
        // Bundle.getInt gives 0 when the "selected" key is absent.
        selected = getIntent().getExtras().getInt("selected");
        rewardArrays = rewardResponse.getRewardArray();
        itemsAdapter = new ItemsAdapter(this, R.layout.listoption, rewardArrays);
        setListAdapter(itemsAdapter);

        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Expects the row root to be a RelativeLayout whose first child is the radio image. The
    	// tapped row is marked at once, before any popup opens.
    	ImageView imageview = (ImageView) (((RelativeLayout)v).getChildAt(0));
        imageview.setImageResource(R.drawable.radio_check);
    	if(rewardArrays.get(position).getType().contains("member"))
    	{
    		// the list position doubles as the request code so the result can be mapped back
    		Intent i = new Intent(SelectOffer.this, MembershipPopup.class);
    		i.putExtra("offerResponse", new Gson().toJson(rewardArrays.get(position)));
    		startActivityForResult(i, position);
    	}else{
    		Intent i = new Intent();
    		i.putExtra("selected", new Gson().toJson(rewardArrays.get(position)));
    		// Code 16 tells the caller that a plain reward was chosen. Code 18 tells it that a
    		// membership was chosen with services.
    		setResult(16, i);
    		SelectOffer.this.finish();
    	}

    }
    
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// requestCode is the list position tapped earlier, so the update lands on the same reward
		// that opened the popup.
		if (resultCode == 10) {
			Intent i = new Intent();
			rewardArrays.get(requestCode).setMem_ser(data.getExtras().getString("serviceRedeemStr"));
			Membership membership = new Gson().fromJson(data.getExtras().getString("offer"), Membership.class);
			// These services carry the selected flags set in the popup, not the original values
			// from the rewards extra.
			rewardArrays.get(requestCode).setServices(membership.getServices());
			i.putExtra("selected", new Gson().toJson(rewardArrays.get(requestCode)));
    		setResult(18, i);
    		SelectOffer.this.finish();
			
		}
		if (resultCode == 11) {
			Log.e("Coming", "Here");
			selected = -1;
			// A fresh adapter makes the ListView redraw every row with selected at -1.
			itemsAdapter = new ItemsAdapter(this, R.layout.listoption, rewardArrays);
	        setListAdapter(itemsAdapter);
		}
		
		
	}


    /**
     * getCount uses the list passed in, but getView reads the outer rewardArrays. Both are the
     * same list instance here. The context and resource-id arguments are ignored.
     */
    private class ItemsAdapter extends BaseAdapter {

        ArrayList<RewardArray> arrayList;
        public ItemsAdapter(Context context, int textViewResourceId, ArrayList<RewardArray> arrayList) {
            this.arrayList = arrayList;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                // Inflates a new row only when there is no recycled view to reuse.
                if (view == null) {
                        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = vi.inflate(R.layout.listoption, null);
                }
                TextView tv = (TextView) view.findViewById(R.id.post);
                tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                tv.setText(rewardArrays.get(position).getDescription());
                ImageView imageView = (ImageView) view.findViewById(R.id.radioSelect);
                if(selected!=-1){
	                   
                    // A row is checked if either its offer id or its stage id equals selected.
                    if(rewardArrays.get(position).getOffer_id() == selected || rewardArrays.get(position).getStage_id() == selected){
                    	imageView.setImageResource(R.drawable.radio_check);
                    	 
                    }
                    else{
                        imageView.setImageResource(R.drawable.radio_uncheck);
                        
                    }
                        
                }
                

                return view;
        }

        @Override
        public Object getItem(int position) {
                // Returns the position itself, not the reward at that position.
                return position;
        }

        @Override
        public long getItemId(int position) {
                return position;
        }

        @Override
        public int getCount() {
                return arrayList.size();
        }
    }
    @Override
	public void onClick(View v) {
		
	}
	 

}
