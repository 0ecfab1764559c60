package com.draralor.vitaphone.activity.view.callback;

import com.draralor.vitaphone.bean.GeneralTable;
import com.draralor.vitaphone.bean.JiaZuTable;

/**
 * Separate callbacks for each table type, carrying the loaded object.
 */
public interface TableSelectListener {
    void onGeneralTableLoaded(GeneralTable generalTable);

    void onJiaZuTableLoaded(JiaZuTable jiaZuTable);
}
