/*
 * Carries four int amounts (item price, total item price, convenience fee and grand total) plus an
 * item id string, and each accessor reads or writes one field as is. The amounts start at zero and
 * itemId at null, and none is computed from another here.
 */
package com.bradevik.hanchu.models;

public class CheckoutModel {
    private int itemPrice;
    private int totalItemPrice;
    private int convenienceFee;
    private int grandTotal;
    private String itemId;


    public int getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(int itemPrice) {
        this.itemPrice = itemPrice;
    }

    public int getTotalItemPrice() {
        return totalItemPrice;
    }

    public void setTotalItemPrice(int totalItemPrice) {
        this.totalItemPrice = totalItemPrice;
    }

    public int getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(int grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getConvenienceFee() {
        return convenienceFee;
    }

    public void setConvenienceFee(int convenienceFee) {
        this.convenienceFee = convenienceFee;
    }

}
