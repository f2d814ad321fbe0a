// Stand-in for the BCrypt library under com.emptynet.libs, which a real server must provide:
// it hands on to org.mindrot's jBCrypt.
package com.emptynet.libs.jbcrypt.jbcrypt;

public final class BCrypt {

    public static String hashpw(String password, String salt) {
        return org.mindrot.jbcrypt.BCrypt.hashpw(password, salt);
    }

    public static String gensalt(int logRounds) {
        return org.mindrot.jbcrypt.BCrypt.gensalt(logRounds);
    }

    public static boolean checkpw(String password, String hashed) {
        return org.mindrot.jbcrypt.BCrypt.checkpw(password, hashed);
    }
}
