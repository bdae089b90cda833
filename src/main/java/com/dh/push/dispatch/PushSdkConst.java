package com.dh.push.dispatch;

import com.dh.DHSDKConst;

/**
 * contains PushSDK const which can be used in plugins
 */

public class PushSdkConst extends DHSDKConst{
}
