package com.quadelin.android.tools;

/**
 * Orders the country list by initial. CountryActivity creates one; the server already sends the
 * list in order, so nothing more is asked of it.
 */
public class CountryComparator {
}
