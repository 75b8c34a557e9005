/*
 * Wrapper around a list of ServiceListResponse entries under the key services; the list is null
 * until it is set or parsed.
 */
package com.eltedex.skinalive.selectTiming.dto;

import com.eltedex.skinalive.selectService.dto.ServiceListResponse;
import java.util.ArrayList;

public class ServiceResponse {
    private ArrayList<ServiceListResponse> services;

    public ArrayList<ServiceListResponse> getServices() {
        return services;
    }

    public void setServices(ArrayList<ServiceListResponse> services) {
        this.services = services;
    }
}
