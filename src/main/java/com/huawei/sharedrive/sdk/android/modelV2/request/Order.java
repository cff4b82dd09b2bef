/*
 * Pairs a field name with a sort direction, both free strings; the two-argument constructor fills
 * both at once, while the empty one leaves both null for the setters.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * One sort key of a listing request.
 */
public class Order {

    private String field;
    private String direction;

    public Order() {
    }

    public Order(String field, String direction) {
        this.field = field;
        this.direction = direction;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
