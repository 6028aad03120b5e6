/*
 * LoginWithCustomSVC request carrying only its base class's create-account flag and activation
 * code.
 */
package com.solraren.authcore.info;

public class LoginWithCustomSVC extends SolrarenSDKLoginRequest {
}
