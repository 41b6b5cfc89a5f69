/*
 * Stand-in for the NumberPickerView library, which no registry reached here serves. It holds only
 * the type and the listener interface that SetTimeDialog implements; the dialog's wheels are
 * UserInfoCycleWheelView, so nothing here is ever shown.
 */
package cn.carbswang.android.numberpickerview.library;

public class NumberPickerView {

    public interface OnValueChangeListenerInScrolling {
        void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal);
    }
}
