/*
 * Barcode scan screen inheriting everything from the journeyapps CaptureActivity.
 */
package com.ixvibex.mgwarehouse;

import com.journeyapps.barcodescanner.CaptureActivity;

public class Capture extends CaptureActivity { }
