/*
 * Holds one notification entry as three strings: action, message text and date. Getters and
 * setters store any value as given, null included.
 */
package com.zenvotec.unicampus.accordo;

public class NotificationRow {

    private String strAction;
    private String strNotification;
    private String strDate;

    /**
     * The arguments are stored in order as action, notification text and date.
     */
    public NotificationRow(String strAction, String strNotification,String strDate) {
        this.strAction = strAction;
        this.strNotification = strNotification;
        this.strDate=strDate;
    }

    public String getStrAction() {
        return strAction;
    }

    public void setStrAction(String strAction) {
        this.strAction = strAction;
    }

    public String getStrNotification() {
        return strNotification;
    }

    public void setStrNotification(String strNotification) {
        this.strNotification = strNotification;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }
}
