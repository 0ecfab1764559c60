/*
 * Keeps medicine entries, each a full name plus an initials string, in an ActiveAndroid table, and
 * looks them up by prefix or by exact name. updateAndDelete replaces the whole table with copies
 * of a given list. The finders then read from that table, and findItemByName returns a match count
 * instead of rows.
 */
package com.draralor.vitaphone.bean;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * getFullname and setFullname use the "Name" column, while getInitials and setInitials use
 * "hword".
 */
@Table(name = "TotalMedicineTables")
public class TotalMedicineTable extends Model {
    @Column(name = "Name")
    private String name;

    @Column(name = "hword")
    private String hword;

    public static List<TotalMedicineTable> findAllItem() {
        List<TotalMedicineTable> MedicineTables = new Select().from(TotalMedicineTable.class).execute();

        if (MedicineTables.isEmpty()) {
            MedicineTables = new ArrayList<TotalMedicineTable>();
        }
        return MedicineTables;
    }

    public static List<TotalMedicineTable> findItemByFirstname(String name) {
        // Appending % turns this into a prefix match on the initials; "ab" matches both "abc" and
        // "ab". A null name becomes the text null%.
        List<TotalMedicineTable> matches = new Select().from(TotalMedicineTable.class).where("hword like ?", (name + "%")).execute();

        if (matches.isEmpty()) {
            matches = new ArrayList<TotalMedicineTable>();
        }
        return matches;
    }

    public static List<TotalMedicineTable> findItemByFullname(String name) {
        List<TotalMedicineTable> fullname = new Select().from(TotalMedicineTable.class).where("name like ?", name + "%").execute();

        if (fullname.isEmpty()) {
            fullname = new ArrayList<TotalMedicineTable>();
        }

        return fullname;
    }

    /**
     * Returns how many rows have exactly this name, or 0 when none do.
     */
    public static int findItemByName(String name) {
        List<TotalMedicineTable> TotalMedicineTables = new Select().from(TotalMedicineTable.class).where("name = ?", name).execute();
        int count = 0;
        if (TotalMedicineTables.isEmpty()) {
        } else {
            count = TotalMedicineTables.size();
        }
        return count;
    }

    public static void updateAndDelete(List<TotalMedicineTable> list) {
        // The delete runs before and outside the transaction; only the inserts below are committed
        // or rolled back together.
        new Delete().from(TotalMedicineTable.class).execute();

        ActiveAndroid.beginTransaction();
        try {
            for (int i = 0; i < list.size(); i++) {
                // New objects are saved instead of the list's own items, so each entry gets a new
                // row and the passed objects are left untouched.
                TotalMedicineTable factoryItem = new TotalMedicineTable();
                factoryItem.setInitials(list.get(i).getInitials());
                factoryItem.setFullname(list.get(i).getFullname());
                factoryItem.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TotalMedicineTable)) {
            return false;
        } else {
            TotalMedicineTable item = (TotalMedicineTable) o;
            // Compares initials and name; the other object's fields are dereferenced, so both must
            // be non-null in it.
            if (!item.hword.equals(hword) || !item.name.equals(name)) {
                return false;
            }
            return true;
        }
    }

    public String getInitials() {
        return hword;
    }

    public String getFullname() {
        return name;
    }

    @Override
    public int hashCode() {
        // Keeps Model's hash instead of hashing the two fields that equals compares.
        return super.hashCode();
    }

    public void setInitials(String initials) {
        this.hword = initials;
    }

    public void setFullname(String fullname) {
        this.name = fullname;
    }

}
