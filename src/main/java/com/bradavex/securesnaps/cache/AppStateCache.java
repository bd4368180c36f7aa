/*
 * Keeps the app's current state code and a passcode request value in one lazily created shared
 * instance.
 */
package com.bradavex.securesnaps.cache;

public class AppStateCache {

    /**
     * Codes 1 to 6 for the values stored in state.
     */
    public static final int LOGIN = 1;
    public static final int VALIDATION = 2;
    public static final int ACTIVE = 3;
    public static final int BACKGROUND = 4;
    public static final int PASSCODE = 5;
    public static final int LOGOUT = 6;

    private static AppStateCache instance;
    /**
     * Both this field and passcodeRequest start at 0, which matches none of the state codes until
     * a setter is called.
     */
    private int state;
    private int passcodeRequest;

    public static AppStateCache getInstance() {
        if (instance == null) {
            instance = new AppStateCache();
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPasscodeRequest() {
        return this.passcodeRequest;
    }

    public void setPasscodeRequest(int passcodeRequest) {
        this.passcodeRequest = passcodeRequest;
    }
}
