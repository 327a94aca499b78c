/*
 * Stand-in for the maker's own library (com.belsaro.android.lib), which is not served:
 * the model contract with only the member that the app calls.
 */
package com.belsaro.android.lib.modelinterface;

public interface ModelInterface {

    String toXML();
}
