package com.telvato.sdk;

/**
 *  资源ID类
 *
 */
public final class R
{

}
