/*
 * Setter-only profile update: user id, email, userFbId, name, number, DOB and gender, plus the int
 * generateOTP. Strings are sent as given and unset fields stay null or 0, so a request built
 * without calling setGenerateOTP carries 0 for it.
 */
package com.eltedex.skinalive.Profile.dto;

public class ProfileEditRequest {
    private int userId;
    private String userEmail;
    private String userFbId;
    private String userName;
    private String userNumber;
    private int generateOTP;
    private String userDob;
    private String userGender;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserFbId(String userFbId) {
        this.userFbId = userFbId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public void setGenerateOTP(int generateOTP) {
        this.generateOTP = generateOTP;
    }

    public void setUserDob(String userDob) {
        this.userDob = userDob;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }
}
