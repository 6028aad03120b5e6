/*
 * Google Play Games login request with only the base create-account flag and activation code.
 */
package com.solraren.authcore.info;

public class LoginWithGooglePlayGameRequest extends SolrarenSDKLoginRequest {
}
