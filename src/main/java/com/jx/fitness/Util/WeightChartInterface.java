/*
 * Object exposed to the chart web page's JavaScript. It holds the context and exposes one method
 * that has no effect.
 */
package com.jx.fitness.Util;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * echarts接口
 */
public class WeightChartInterface {
    Context mContext;

    public WeightChartInterface(Context c) {
        mContext = c;
    }

    //暂时没用
    @JavascriptInterface
    public void Show() {

    }
}
