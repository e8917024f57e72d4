// Stand-in for the UnionPay payment plug-in: not installed, so no payment starts.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx
{
	public static void startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {}
}
