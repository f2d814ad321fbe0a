/*
 * Holds one account's name, UUID string, password hash and two-factor code, all set once in the
 * constructor and never changed.
 */
package com.valratia;

/**
 * User data model.
 */
public class User {
    private final String name;
    private final String uuid;
    private final String passwordHash;
    private final String twoFactorCode;
    
    public User(String name, String uuid, String passwordHash, String twoFactorCode) {
        this.name = name;
        this.uuid = uuid;
        this.passwordHash = passwordHash;
        this.twoFactorCode = twoFactorCode;
    }
    
    public String getName() {
        return name;
    }
    
    public String getUuid() {
        return uuid;
    }
    
    public String getPasswordHash() {
        return passwordHash;
    }
    
    public String getTwoFactorCode() {
        return twoFactorCode;
    }
    
    /**
     * Two-factor counts as enabled only for a non-null, non-empty code; both null and "" mean it
     * is off.
     */
    public boolean hasTwoFactor() {
        return twoFactorCode != null && !twoFactorCode.isEmpty();
    }
}
