/*
 * Holds the bonus string for a Facebook link request, set once at construction.
 */
package com.solraren.authcore.info;

public class FacebookLinkRequest {
    private final String bonus;

    public FacebookLinkRequest(String bonus) {
        this.bonus = bonus;
    }

    public String getBonus() {
        return bonus;
    }
}
