/*
 * Wraps the list of reward entries; the setter and getter share the list reference without
 * copying.
 */
package com.eltedex.skinalive.Reward.dto;

import java.util.ArrayList;

public class RewardResponse {
    private ArrayList<RewardArray> rewardArray;

    public ArrayList<RewardArray> getRewardArray() {
        return rewardArray;
    }

    public void setRewardArray(ArrayList<RewardArray> rewardArray) {
        this.rewardArray = rewardArray;
    }
}
