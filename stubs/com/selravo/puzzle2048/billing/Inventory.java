/*
 * Stand-in for the in-app billing inventory: the stand-in store sells nothing, so it owns nothing.
 */
package com.selravo.puzzle2048.billing;

public class Inventory {

    public Purchase getPurchase(String sku) {
        return null;
    }
}
