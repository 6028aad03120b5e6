/*
 * LoginWithHmsRequest carries only the base class's create-account flag and activation code.
 */
package com.solraren.authcore.info;

public class LoginWithHmsRequest extends SolrarenSDKLoginRequest {
}
