/*
 * Wraps the set of products a user has used and answers yes/no questions about it. Each question
 * checks whether the set contains any of one or more Product values. The set can be replaced
 * through setProductsUsed and must not be null, because containsAny calls contains on it directly.
 */
package com.zenritor.android.model.api;

import com.zenritor.android.model.Product;

import java.util.Set;

public class UserInfoResponse {

    private Set<Product> productsUsed;

    public UserInfoResponse(Set<Product> upgradeProductsUsed) {
        this.productsUsed = upgradeProductsUsed;
    }

    public boolean hasSeatUpgrades() {
        return containsAny(Product.UPGRADE);
    }

    /**
     * True if any one of the four listed products was used.
     */
    public boolean hasNonSeatUpgrades() {
        return containsAny(Product.EXPERIENTIAL, Product.MERCHANDISE, Product.AUCTION, Product.MEMORY);
    }

    public boolean hasReturned() {
        return containsAny(Product.NOT_GOING);
    }

    public boolean hasModified() {
        return containsAny(Product.SWF);
    }

    public void setProductsUsed(Set<Product> productsUsed) {
        this.productsUsed = productsUsed;
    }

    public boolean hasPass(){ return containsAny(Product.PASS); }

    /* Private Helper Methods */
    private boolean containsAny(Product... products) {
        // Returns at the first match, so the order of arguments only changes how soon the loop
        // stops.
        for (Product product : products) {
            if (productsUsed.contains(product)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "Products Used: " + productsUsed;
    }
}
