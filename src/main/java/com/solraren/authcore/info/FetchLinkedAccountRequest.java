/*
 * A request type for fetching the linked account; it carries no fields.
 */
package com.solraren.authcore.info;

public class FetchLinkedAccountRequest {
}
