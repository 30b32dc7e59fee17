// Stand-in for the Alibaba Baichuan trade SDK's AlibcShowParams, written from this app's calls:
// new AlibcShowParams(OpenType, boolean); only stored.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    public final OpenType openType;
    public final boolean closeH5;

    public AlibcShowParams(OpenType openType, boolean closeH5) {
        this.openType = openType;
        this.closeH5 = closeH5;
    }
}
