package signin;

/**
 * Stands in for the user's own Facebook or Google+ account: the person whom the Facebook and
 * Google+ sign-in stand-ins sign in, read from Java system properties that a run or a test sets:
 * {@code signin.id}, {@code signin.name}, {@code signin.email}, {@code signin.birthday}
 * (MM/DD/YYYY, as Facebook gives it) and {@code signin.gender} ("male" or "female"). A property
 * left out is a field the person does not share. Without {@code signin.email} nobody is signed in,
 * as when the user backs out of the sign-in screen.
 */
public class SignInPerson {

    private final String mId;
    private final String mName;
    private final String mEmail;
    private final String mBirthday;
    private final String mGender;

    private SignInPerson(String id, String name, String email, String birthday, String gender) {
        mId = id;
        mName = name;
        mEmail = email;
        mBirthday = birthday;
        mGender = gender;
    }

    /**
     * The person the properties describe now, or null when no {@code signin.email} is set.
     */
    public static SignInPerson fromSystemProperties() {
        String email = System.getProperty("signin.email");
        if (email == null || email.length() == 0) {
            return null;
        }
        return new SignInPerson(System.getProperty("signin.id"), System.getProperty("signin.name"), email,
                System.getProperty("signin.birthday"), System.getProperty("signin.gender"));
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }

    /**
     * The birthday as MM/DD/YYYY, or null.
     */
    public String getBirthday() {
        return mBirthday;
    }

    public String getGender() {
        return mGender;
    }
}
