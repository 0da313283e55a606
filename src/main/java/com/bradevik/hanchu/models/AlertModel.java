/*
 * Plain data holder for one notification; every field has a setter, but user, type and
 * isActionTaken have no getter here, so only _id, message, action, order, orderItem and seller can
 * be read back through this class.
 */
package com.bradevik.hanchu.models;

/**
 * One notification of the user; order, orderItem and seller are ids.
 */
public class AlertModel {
    private String _id;
    private String message;
    private String action;
    private String order;
    private String orderItem;
    private String seller;
    private String user;
    private String type;
    /**
     * false until setIsActionTaken is called.
     */
    private boolean isActionTaken;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getOrderItem() {
        return orderItem;
    }

    public void setOrderItem(String orderItem) {
        this.orderItem = orderItem;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The setter name keeps the is prefix of the field: setIsActionTaken, not setActionTaken.
     */
    public void setIsActionTaken(boolean isActionTaken) {
        this.isActionTaken = isActionTaken;
    }
}
