/*
 * Reuses the DHSDKConst constants under the FAQ package and adds none of its own.
 */
package com.dh.faq.constants;

import com.dh.DHSDKConst;

public class SdkConstants extends DHSDKConst {
}
