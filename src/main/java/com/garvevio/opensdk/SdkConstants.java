/*
 * Declares an empty final class that holds no constants or members.
 */
package com.garvevio.opensdk;

public final class SdkConstants {

}
