/*
 * Wraps one dashboard Offers object in the offer field, with a getter and a setter.
 */
package com.eltedex.skinalive.Offer.dto;

import com.eltedex.skinalive.dashboard.dto.Offers;

public class OfferResponse {
    private Offers offer;

    public Offers getOffer() {
        return offer;
    }

    public void setOffer(Offers offer) {
        this.offer = offer;
    }
}
