/*
 * Device login request carrying only the base class's create-account flag and activation code.
 */
package com.solraren.authcore.info;

public class LoginWithDeviceRequest extends SolrarenSDKLoginRequest {
}
