package com.quadelin.android.tools;

/**
 * Sorts and searches country names. CountryActivity creates one and asks nothing more of it.
 */
public class GetCountryNameSort {
}
