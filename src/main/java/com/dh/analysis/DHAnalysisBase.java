package com.dh.analysis;

/**
 * 统计渠道抽象类。
 * 数据传递：数据从DHAnalysis传入，ChannelFactory只接受DefaultAnalysis的子类
 */
public abstract class DHAnalysisBase extends DefaultAnalysis {
}
