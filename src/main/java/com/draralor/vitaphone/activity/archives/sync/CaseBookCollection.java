/*
 * Groups case-book beans under a label and a timestamp. The backing LinkedList is made on first
 * add: addCaseFirst puts an item at the front, addCase at the end.
 */
package com.draralor.vitaphone.activity.archives.sync;

import com.draralor.vitaphone.bean.CaseBookBean;

import java.util.LinkedList;

/**
 * 封装 LinkedList
 */

public class CaseBookCollection {

    private long timestamp;

    private String label;

    private LinkedList<CaseBookBean> caseBooks;

    public LinkedList<CaseBookBean> getCaseBooks() {
        // Returns null until something is added, and returns the live list otherwise.
        return caseBooks;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void addCaseFirst(CaseBookBean item) {
        if (caseBooks == null) {
            caseBooks = new LinkedList<CaseBookBean>();
        }
        caseBooks.addFirst(item);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void addCase(CaseBookBean item) {
        if (caseBooks == null) {
            caseBooks = new LinkedList<CaseBookBean>();
        }
        caseBooks.add(item);
    }
}
