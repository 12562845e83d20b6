package com.ixvibex.mgwarehouse;

import com.ixvibex.mgwarehouse.data.InventoryContract;

/**
 * Adds a report (customer and amount owed), or edits the one whose item Uri is the Intent data
 * (ReportsActivity).
 */
public class EditReportActivity extends EditCustomersActivity {

    public EditReportActivity() {
        super(new String[]{"customer", "amount"},
                new int[]{R.id.edit_customer, R.id.edit_amount}, 2,
                R.layout.activity_edit_report, "Report", InventoryContract.ReportsEntry.CONTENT_URI_2);
    }
}
