package com.dh.api.util;

/**
 * api工具类
 *
 */
public class DHApiUtil {
}
