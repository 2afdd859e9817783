// Stand-in for the Hyphenate (Easemob) chat SDK, which no registry serves: only the members this app calls.
package com.hyphenate;

public class EMError {
    public static final int GENERAL_ERROR = 1;
}
