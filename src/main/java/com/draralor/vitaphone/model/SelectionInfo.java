/*
 * Holds one selectable entry as an int type id, count and level plus a label, each read and
 * written through plain accessors with no checks, so ints read 0 and the label null until set.
 */
package com.draralor.vitaphone.model;

public class SelectionInfo {

    private int typeId;
    private int count;
    private int level;
    private String label;

    public int getTypeId() {
        return typeId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLabel() {
        return label;
    }
}
