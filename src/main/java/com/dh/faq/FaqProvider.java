package com.dh.faq;

import com.dh.plugin.base.faq.DHBaseFaq;

/**
 * 客服抽象类。
 * 数据传递：数据从DHFaq传入并返回结果
 *<br/>
 */
public abstract class FaqProvider extends DHBaseFaq {
}
