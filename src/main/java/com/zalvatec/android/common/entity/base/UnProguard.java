package com.zalvatec.android.common.entity.base;

/**
 * 避免混淆控制
 */
public class UnProguard {

}
