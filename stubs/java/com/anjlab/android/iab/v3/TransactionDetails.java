/* Stand-in for the billing library's purchase details; the app reads none of its members. */
package com.anjlab.android.iab.v3;

/**
 * Empty, where the library's class carries the purchase's details.
 */
public class TransactionDetails {
}
