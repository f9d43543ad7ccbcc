/*
 * Single no-argument callback used by adapters and menus to trigger a view change.
 */
package com.jx.fitness.Util;

/**
 * 界面变更回调接口
 */
public interface ViewUpdateInterface {
    public void Update();
}
