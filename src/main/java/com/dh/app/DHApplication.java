package com.dh.app;

/**
 * 在AndroidManifest.xml中声明Application,如下：
 * <application
 * android:name="com.dh.app.DHApplication"
 * ....
 * >
 */
public class DHApplication extends ProxyApplication {
}
