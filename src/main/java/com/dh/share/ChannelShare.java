package com.dh.share;

import com.dh.plugin.base.share.DHBaseShare;

/**
 * 分享渠道抽象类 (com.dh.share.channel.&lt;name&gt;.DHShare2&lt;name&gt;)。
 * 数据传递：数据从DHShare传入并返回结果
 */
public abstract class ChannelShare extends DHBaseShare {
}
