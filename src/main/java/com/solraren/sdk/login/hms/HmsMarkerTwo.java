/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.solraren.sdk.login.hms;

public final class HmsMarkerTwo {
}
