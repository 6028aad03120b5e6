/*
 * Twitter login request carrying only the base create-account flag and activation code.
 */
package com.solraren.authcore.info;

public class LoginWithTwitterRequest extends SolrarenSDKLoginRequest {
}
