/*
 * Reply with status and message plus loyalty details, offers and memberships; it reuses
 * LoyaltyResponse and Offers from the Login and dashboard packages, so changing those types
 * changes what this reply holds.
 */
package com.eltedex.skinalive.AppointmentSummery.dto;

import com.eltedex.skinalive.Login.dto.LoyaltyResponse;
import com.eltedex.skinalive.dashboard.dto.Offers;
import java.util.ArrayList;

public class OfferResponseAppointment {
    private String status;
    private String message;
    private LoyaltyResponse loyalty;
    private ArrayList<Offers> offers;
    private ArrayList<Membership> membership;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public LoyaltyResponse getLoyalty() {
        return loyalty;
    }

    public ArrayList<Offers> getOffers() {
        return offers;
    }

    public ArrayList<Membership> getMembership() {
        return membership;
    }
}
