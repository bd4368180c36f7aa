/*
 * Read-only profile filled by Gson, with the subscription as a nested object. Once a profile
 * exists, ServerApiRequestManager sends its username.
 */
package com.bradavex.securesnaps.api.model.login;

/**
 * The user's profile. subscription.name is "Free", "Premium" or "Ultimate".
 */
public class UserProfileModel {
    private String username;
    private String email_address;
    private Subscription subscription;

    public String getUsername() {
        return username;
    }

    public String getEmail_address() {
        return email_address;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    /**
     * The nested class is static, so Gson can build it without an outer instance.
     */
    public static class Subscription {
        private String name;

        public String getName() {
            return name;
        }
    }
}
