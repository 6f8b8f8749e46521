package com.quadelin.android.tools;

/**
 * Parser of country names into their initials. CountryActivity creates one; the server already
 * gives every country its initial, so nothing more is asked of it.
 */
public class CharacterParserUtil {
}
