/*
 * Subclass of JPush's JCommonService that adds no behaviour.
 */
package com.ds.dsll.app.msg;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
