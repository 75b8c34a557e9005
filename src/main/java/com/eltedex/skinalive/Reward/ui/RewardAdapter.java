package com.eltedex.skinalive.Reward.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltedex.skinalive.Login.dto.LoyaltyStages;
import com.eltedex.skinalive.R;

import java.util.ArrayList;

/**
 * Lists loyalty stages as a vertical timeline, one row per stage. The heading format depends on
 * the loyalty type passed in.
 */
public class RewardAdapter extends ArrayAdapter<LoyaltyStages> {

    /**
     * This adapter's own list of stages.
     */
    private ArrayList<LoyaltyStages> rewardList;
    private LayoutInflater myInflater;
    Context listContext;
    private String type;
    private View view;

    public RewardAdapter(Context context, ArrayList<LoyaltyStages> stages, String type) {
        super(context, R.layout.reward_adapter, stages);
        this.listContext = context;
        rewardList = stages;
        this.type=type;
        myInflater = LayoutInflater.from(context);
    }

    /**
     * Count and items come from rewardList, not from the list handed to the superclass.
     */
    @Override
    public int getCount() {
        return rewardList.size();
    }

    @Override
    public LoyaltyStages getItem(int position) {
        return rewardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    static class ViewHolder {
        TextView rewardheading,rewardDescription;
        RelativeLayout leftViewContainer,leftViewContainerTop,leftViewContainerBottom;
        View center, topLine,bottomLine;
    }

    /**
     * Returns whole pixels on this display for a dp value, so 10 at density 2.0 gives 20.
     */
    public int convertDpToPixels(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, listContext.getResources().getDisplayMetrics()
        ));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        view = convertView;
        if (view == null) {
            view = myInflater.inflate(R.layout.reward_adapter, null);
            ViewHolder holder = new ViewHolder();
            holder.rewardheading = (TextView) view.findViewById(R.id.rewardheading);
            holder.rewardheading.setSelected(true);

            holder.rewardDescription = (TextView) view.findViewById(R.id.rewardDescription);
            holder.rewardDescription.setSelected(true);
            holder.leftViewContainerTop=(RelativeLayout) view.findViewById(R.id.leftViewContainerTop);
            holder.leftViewContainer=(RelativeLayout) view.findViewById(R.id.leftViewContainer);
            holder.leftViewContainerBottom=(RelativeLayout) view.findViewById(R.id.leftViewContainerBottom);
            holder.topLine= view.findViewById(R.id.topLine);
            holder.center= view.findViewById(R.id.center);
            holder.bottomLine= view.findViewById(R.id.bottomLine);

            view.setTag(holder);
        } else {
            view.getTag();
        }

        // The holder was stored as the tag when this view was first inflated.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Any status other than COUNTING, ignoring case, marks the node as reached; a recycled row
        // gets the layout's plain node back otherwise.
        if(!rewardList.get(position).getStage_status().equalsIgnoreCase("COUNTING")){
            viewHolder.center.setBackgroundResource(R.drawable.levelreached);
        }else{
            viewHolder.center.setBackgroundResource(R.color.graytextcolor);
        }



        // Both connectors show, except: the first row hides its top connector. A single-row list
        // also hides the bottom connector, so no line leads nowhere. The last row hides only its
        // bottom connector.
        viewHolder.leftViewContainerTop.setVisibility(View.VISIBLE);
        viewHolder.leftViewContainerBottom.setVisibility(View.VISIBLE);
        if(position==0){
            viewHolder.leftViewContainerTop.setVisibility(View.GONE);

            if(rewardList.size()==1){
                viewHolder.leftViewContainerBottom.setVisibility(View.GONE);
            }else{
                viewHolder.leftViewContainerBottom.setVisibility(View.VISIBLE);
            }

        }else if(position==getCount()-1){
            viewHolder.leftViewContainerBottom.setVisibility(View.GONE);
        }

        // VISIT stages get an ordinal heading: "st", "nd", "rd" after a last digit 1, 2, 3 (but not
        // 11, 12, 13), then "th" for everything else, so "4" gives "4th Visit" and "21" gives
        // "21st Visit". Any type other than VISIT or POINT shows the amount in Rs.
        if(type.equalsIgnoreCase("VISIT")) {
            if(rewardList.get(position).getStage_visit().matches("(.*[^1])?1")){
                viewHolder.rewardheading.setText((rewardList.get(position).getStage_visit() + "st Visit"));
            }else if(rewardList.get(position).getStage_visit().matches("(.*[^1])?2")){
                viewHolder.rewardheading.setText((rewardList.get(position).getStage_visit() + "nd Visit"));
            }else if(rewardList.get(position).getStage_visit().matches("(.*[^1])?3")){
                viewHolder.rewardheading.setText((rewardList.get(position).getStage_visit() + "rd Visit"));
            }else {
                viewHolder.rewardheading.setText((rewardList.get(position).getStage_visit() + "th Visit"));
            }
        } else if(type.equalsIgnoreCase("POINT")) {
            viewHolder.rewardheading.setText(("Pts. "+rewardList.get(position).getStage_points()));
        }else {
            viewHolder.rewardheading.setText(("Rs. "+rewardList.get(position).getStage_amount()));
        }
        viewHolder.rewardDescription.setText(rewardList.get(position).getStage_description());


        return view;
    }

}
