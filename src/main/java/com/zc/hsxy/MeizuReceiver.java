/*
 * Push receiver that takes all its behaviour unchanged from MeizuPushReceiver.
 */
package com.zc.hsxy;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuReceiver extends MeizuPushReceiver {

}
