/*
 * Setter-only customer payload: customer_group_id, status and approved are strings, store_id and
 * excl_customer_id ints, and the address list is kept by reference. With no getters its values
 * leave only through reflection, for example createJSONString's Gson call, which uses the field
 * names as keys and leaves out null fields.
 */
package com.eltedex.skinalive.Login.dto;

import java.util.ArrayList;

public class AddCustomerOpencart {
    private String customer_group_id;
    private String status;
    private String approved;
    private String telephone;
    private String firstname;
    private int excl_customer_id;
    private int store_id;
    private ArrayList<Address> address;

    public void setCustomer_group_id(String customer_group_id) {
        this.customer_group_id = customer_group_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setExcl_customer_id(int excl_customer_id) {
        this.excl_customer_id = excl_customer_id;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public void setAddress(ArrayList<Address> address) {
        this.address = address;
    }
}
