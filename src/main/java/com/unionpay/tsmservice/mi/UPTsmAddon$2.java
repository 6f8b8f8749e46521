/*
 * Service connection that stores the bound service state on the add-on, then posts a message to
 * its handler so follow-up work runs there.
 */
package com.unionpay.tsmservice.mi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class UPTsmAddon$2
  implements ServiceConnection
{
  final UPTsmAddon addon;

  UPTsmAddon$2(UPTsmAddon addon)
  {
    this.addon = addon;
  }

  @Override
  public final synchronized void onServiceConnected(ComponentName name, IBinder service)
  {
    // The flag and service reference are set before posting, so the queued message sees the new
    // state.
    this.addon.connected = true;
    this.addon.tsmService = ITsmService.Stub.asInterface(service);
    this.addon.handler.sendEmptyMessage(0);
  }

  @Override
  public final synchronized void onServiceDisconnected(ComponentName name)
  {
    this.addon.connected = false;
    this.addon.tsmService = null;
    this.addon.handler.sendEmptyMessage(1);
  }
}
