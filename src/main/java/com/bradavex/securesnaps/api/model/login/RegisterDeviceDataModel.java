package com.bradavex.securesnaps.api.model.login;

/**
 * REGISTER_DEVICE (and REGISTER) reply data; callers read only the err part of the reply.
 */
public class RegisterDeviceDataModel {
}
