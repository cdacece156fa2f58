package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import signin.SignInPerson;

/**
 * Stands in for Google Play services' Plus entry point: the API and scopes a client asks for,
 * and the people and account APIs that answer with the signed-in person (see
 * {@link SignInPerson}) while the client is connected.
 */
public final class Plus {

    public static final Object API = new Object();
    public static final String SCOPE_PLUS_LOGIN = "plus.login";
    public static final String SCOPE_PLUS_PROFILE = "profile";

    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static class People {

        private People() {
        }

        /**
         * The signed-in person, or null when the client is not connected.
         */
        public Person getCurrentPerson(GoogleApiClient client) {
            SignInPerson person = SignInPerson.fromSystemProperties();
            return client.isConnected() && person != null ? new Person(person) : null;
        }
    }

    public static class Account {

        private Account() {
        }

        /**
         * The signed-in account's name (its email address), or null when the client is not
         * connected.
         */
        public String getAccountName(GoogleApiClient client) {
            SignInPerson person = SignInPerson.fromSystemProperties();
            return client.isConnected() && person != null ? person.getEmail() : null;
        }
    }
}
