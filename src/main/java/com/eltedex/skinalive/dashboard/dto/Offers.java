/*
 * Offer as read from JSON: id, texts, image, claim flag, type and one nested Discount. The claim
 * flag is a string rather than a boolean, and it is the only field that can change after parsing.
 */
package com.eltedex.skinalive.dashboard.dto;

public class Offers {
    private int offerId;
    private String offerTitle;
    private String offerDesc;
    private String offerImage;
    private String isClaimed;
    private String offerType;
    /**
     * Maps a single nested object, not an array.
     */
    private Discount discount_arr;

    public int getOfferId() {
        return offerId;
    }

    public String getOfferTitle() {
        return offerTitle;
    }

    public String getOfferDesc() {
        return offerDesc;
    }

    public String getOfferImage() {
        return offerImage;
    }

    public String getIsClaimed() {
        return isClaimed;
    }

    public void setIsClaimed(String isClaimed) {
        this.isClaimed = isClaimed;
    }

    public String getOfferType() {
        return offerType;
    }

    public Discount getDiscount_arr() {
        return discount_arr;
    }
}
