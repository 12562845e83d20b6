package com.ixvibex.mgwarehouse;

/**
 * Opened by MainActivity.suppliers: the same supplier list as FornitoriActivity.
 */
public class Suppliers extends FornitoriActivity {
}
