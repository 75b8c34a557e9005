// Stand-in for Google Play services' Plus Person: a user's profile.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();

    Image getImage();

    String getUrl();

    String getBirthday();

    int getGender();

    interface Image {
        String getUrl();
    }

    interface Gender {
        int MALE = 0;
        int FEMALE = 1;
        int OTHER = 2;
    }
}
