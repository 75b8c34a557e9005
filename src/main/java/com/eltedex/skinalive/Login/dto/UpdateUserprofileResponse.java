/*
 * Holds a status and a message, with only an empty constructor and no accessors.
 */
package com.eltedex.skinalive.Login.dto;

public class UpdateUserprofileResponse {
	private String status;
	private String message;
	public UpdateUserprofileResponse(){
		
	}

}
