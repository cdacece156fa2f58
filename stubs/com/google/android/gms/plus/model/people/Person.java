package com.google.android.gms.plus.model.people;

import signin.SignInPerson;

/**
 * Stands in for Google Play services' Google+ Person: the signed-in person's profile as Google+
 * gives it (birthday as YYYY-MM-DD, gender as a {@link Gender} value). The stand-in person has
 * no profile page, so getUrl answers null.
 */
public class Person {

    public static final class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;
        public static final int OTHER = 2;

        private Gender() {
        }
    }

    private final SignInPerson mPerson;

    public Person(SignInPerson person) {
        mPerson = person;
    }

    public String getDisplayName() {
        return mPerson.getName();
    }

    public int getGender() {
        if ("female".equalsIgnoreCase(mPerson.getGender())) {
            return Gender.FEMALE;
        }
        if ("male".equalsIgnoreCase(mPerson.getGender())) {
            return Gender.MALE;
        }
        return Gender.OTHER;
    }

    /**
     * The birthday as YYYY-MM-DD, from the MM/DD/YYYY setting, or null when not shared.
     */
    public String getBirthday() {
        String birthday = mPerson.getBirthday();
        if (birthday == null) {
            return null;
        }
        return birthday.substring(6) + "-" + birthday.substring(0, 2) + "-" + birthday.substring(3, 5);
    }

    public String getUrl() {
        return null;
    }
}
