/*
 * Data handed to CMPDialogUtil.getOrderedAlertView, which shows the title, the message and one
 * button per entry of buttonTitles.
 */
package com.rentedex.cmp.m3_base.entity;

import java.util.List;

/** What an alert shows: title, message and its buttons' titles. */
public class CMPDialogEntity {
    private String title;
    private String message;
    /**
     * The setter keeps the caller's list by reference, so later edits to that list are seen
     * through getButtonTitles.
     */
    private List<String> buttonTitles;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getButtonTitles() {
        return buttonTitles;
    }

    public void setButtonTitles(List<String> buttonTitles) {
        this.buttonTitles = buttonTitles;
    }
}
