package com.draralor.vitaphone.activity.view.callback;

import com.draralor.vitaphone.bean.GeneralTable;
import com.draralor.vitaphone.bean.JiaZuTable;

/**
 * Separate callbacks for each table type, carrying the selected object.
 */
public interface TableSelectListener {
    void onGeneralTableSelected(GeneralTable generalTable);

    void onJiaZuTableSelected(JiaZuTable yiZhuModel);
}
