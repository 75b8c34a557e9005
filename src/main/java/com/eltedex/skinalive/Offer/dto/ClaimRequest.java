/*
 * Setter-only offer claim payload naming the offer by id and type, the business, and the user by
 * id, name and number. isAssociated is a string, not a boolean, so its value is sent exactly as
 * the caller writes it.
 */
package com.eltedex.skinalive.Offer.dto;

public class ClaimRequest {
    private int offerId;
    private String offerType;
    private String isAssociated;
    private int businessId;
    private int userId;
    private String userName;
    private String userNumber;

    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    public void setOfferType(String offerType) {
        this.offerType = offerType;
    }

    public void setIsAssociated(String isAssociated) {
        this.isAssociated = isAssociated;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }
}
