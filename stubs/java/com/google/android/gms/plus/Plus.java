// Stand-in for Google Play services' Plus: the API, scope and the People and Account APIs. They describe the
// account the user chose through GoogleApiClient (type "com.google"): the display name, birthday, gender and
// image come from that account's AccountManager user data "displayName", "birthday", "gender" (a Person.Gender
// value: "0" male, "1" female, "2" other), "imageUrl" and "url" when present; else the display name is the
// account name before its '@', the gender MALE and the others null.
package com.google.android.gms.plus;

import android.accounts.AccountManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient googleApiClient) {
            return googleApiClient.isConnected() ? googleApiClient.getAccountName() : null;
        }
    };

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient googleApiClient) {
            String accountName = AccountApi.getAccountName(googleApiClient);
            return accountName != null ? new AccountPerson(googleApiClient, accountName) : null;
        }
    };

    private Plus() {
    }

    private static final class AccountPerson implements Person {
        private final String displayName;
        private final String imageUrl;
        private final String url;
        private final String birthday;
        private final int gender;

        AccountPerson(GoogleApiClient googleApiClient, String accountName) {
            AccountManager accountManager = AccountManager.get(googleApiClient.getContext());
            android.accounts.Account account = new android.accounts.Account(accountName, GoogleApiClient.ACCOUNT_TYPE);
            String name = userData(accountManager, account, "displayName");
            String genderValue = userData(accountManager, account, "gender");
            displayName = name != null ? name : accountName.split("@")[0];
            imageUrl = userData(accountManager, account, "imageUrl");
            url = userData(accountManager, account, "url");
            birthday = userData(accountManager, account, "birthday");
            gender = genderValue != null ? Integer.parseInt(genderValue.trim()) : Gender.MALE;
        }

        private static String userData(AccountManager accountManager, android.accounts.Account account, String key) {
            try {
                return accountManager.getUserData(account, key);
            } catch (SecurityException e) {
                return null;
            }
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public Image getImage() {
            return new Image() {
                @Override
                public String getUrl() {
                    return imageUrl;
                }
            };
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getBirthday() {
            return birthday;
        }

        @Override
        public int getGender() {
            return gender;
        }
    }
}
