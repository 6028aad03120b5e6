/*
 * An empty final class with no members and no behaviour.
 */
package com.solraren.sdk.purchase.hms;

public final class PayPlaceholder {
}
