/*
 * Confirm callback whose mode argument is one of the three setting-dialog constants.
 */
package com.vellenia.headlight.view;

public interface  DialogConfirmOnClickListener {
    int SETTING_VOLTAGE_DIALOG = 1;
    int SETTING_NAME_DIALOG = 2;
    int SETTING_TIME_DIALOG = 3;
    void onConfirmClick(int mode);

}
