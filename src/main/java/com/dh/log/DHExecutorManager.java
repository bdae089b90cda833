package com.dh.log;

import com.dh.framework.manager.ExecutorManager;

/**
 * 日志模块的线程池: 即框架的ExecutorManager
 */
public class DHExecutorManager extends ExecutorManager {
}
