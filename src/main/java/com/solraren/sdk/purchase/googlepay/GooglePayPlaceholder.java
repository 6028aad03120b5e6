/*
 * Empty final class with no members.
 */
package com.solraren.sdk.purchase.googlepay;

public final class GooglePayPlaceholder {

}
