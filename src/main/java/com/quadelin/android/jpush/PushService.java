/*
 * Subclasses JPush's JCommonService unchanged, so it inherits all behavior.
 */
package com.quadelin.android.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
