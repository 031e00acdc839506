/*
 * Serializable, so a row can be put in an Intent extra, as the main screen does after a check.
 * That screen builds one with only the two percentages and the content id set, so status, content
 * and date stay null.
 */
package com.calridor.Model;

import java.io.Serializable;

/**
 * One checkHistory entry, read by Gson; date is "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class ProcessHistory implements Serializable {
    private String status, content, date, contentId;
    /**
     * Both percentages are doubles kept as sent; nothing here makes them sum to 100.
     */
    private double plagiarizedPercentage, uniquePercentage;

    /**
     * Placeholder row shown blurred to users without a subscription.
     */
    public void initializeDummyData() {
        // Fixed values make the blurred row look like a finished check whose two percentages sum
        // to 100.
        status = "complete";
        content = "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor.";
        date = "2024-01-01 12:00:00";
        contentId = "";
        plagiarizedPercentage = 25;
        uniquePercentage = 75;
    }

    public String getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public double getPlagiarizedPercentage() {
        return plagiarizedPercentage;
    }

    public void setPlagiarizedPercentage(double plagiarizedPercentage) {
        this.plagiarizedPercentage = plagiarizedPercentage;
    }

    public double getUniquePercentage() {
        return uniquePercentage;
    }

    public void setUniquePercentage(double uniquePercentage) {
        this.uniquePercentage = uniquePercentage;
    }
}
