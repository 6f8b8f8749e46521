package com.unionpay.tsmservice.mi;

import android.os.Handler;
import android.os.Message;

final class UPTsmAddon$1
  implements Handler.Callback
{
  final UPTsmAddon addon;

  UPTsmAddon$1(UPTsmAddon paramUPTsmAddon)
  {
    this.addon = paramUPTsmAddon;
  }

  // 0: service connected, 1: service disconnected
  @Override
  public final synchronized boolean handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    default:
      return false;
    case 0:
      UPTsmAddon.access$3800();
      return true;
    // Case 1 has no body, so it leaves the switch and reaches the disconnect call below.
    case 1:
    }
    UPTsmAddon.access$4300();
    return true;
  }
}
