/*
 * Handler callback that turns connection message codes into static add-on calls; other codes
 * return false, so the handler treats them as unhandled.
 */
package com.unionpay.tsmservice.mi;

import android.os.Handler;
import android.os.Message;

final class UPTsmAddon$1
  implements Handler.Callback
{
  final UPTsmAddon addon;

  UPTsmAddon$1(UPTsmAddon addon)
  {
    this.addon = addon;
  }

  // 0: service connected, 1: service disconnected
  @Override
  public final synchronized boolean handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default:
      return false;
    case 0:
      UPTsmAddon.access$3800();
      return true;
    // Case 1 falls out of the switch and reaches the call below.
    case 1:
    }
    UPTsmAddon.access$4300();
    return true;
  }
}
