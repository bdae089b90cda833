package com.dh.plugin.base.ad;

import com.dh.plugin.base.IDHPluginSub;

public interface IDHAd
    extends IDHPluginSub
{
}
