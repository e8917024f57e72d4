// Stand-in for the Android-PickerView time popup (the app only declares a field of it).
package com.bigkoo.pickerview;

import android.widget.PopupWindow;

public class TimePopupWindow extends PopupWindow
{
}
