/*
 * Single no-argument callback, handed to sync calls such as SyncTolocal to run afterwards.
 */
package com.jx.fitness.Util;

/**
 * 网络回调接口
 */
public interface NetworkCallback {
    public void Callback();
}
