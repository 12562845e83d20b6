package com.ixvibex.mgwarehouse;

import com.ixvibex.mgwarehouse.data.InventoryContract;

/**
 * Reports list (customers' debts): customer and amount owed; the FAB adds a report, a tap edits it (EditReportActivity).
 */
public class ReportsActivity extends CustomersActivity {

    public ReportsActivity() {
        super(new String[]{"_id", "customer", "amount"}, EditReportActivity.class, InventoryContract.ReportsEntry.CONTENT_URI_2, "Lista Debiti Clienti");
    }
}
