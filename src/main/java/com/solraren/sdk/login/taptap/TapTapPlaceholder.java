/*
 * Declares an empty final class with no fields or methods.
 */
package com.solraren.sdk.login.taptap;

public final class TapTapPlaceholder {
}
