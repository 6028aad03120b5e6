package com.garvevio.opensdk.util;

import java.util.ArrayList;
import java.util.List;

class RecordStore {

    private RecordStore() {
    }

    /**
     * A new, growable report list holding the first record.
     */
    static List<ReportRecord> createRecordList(ReportRecord first) {
        List<ReportRecord> list = new ArrayList<>();
        list.add(first);
        return list;
    }
}
