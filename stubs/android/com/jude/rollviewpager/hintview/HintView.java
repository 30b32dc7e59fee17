// Stand-in for the RollViewPager library's hint view type, written from this app's calls:
// what RollPagerView.setHintView takes (implemented by a View): page count and current page.
package com.jude.rollviewpager.hintview;

public interface HintView {
    void setPages(int count);

    void setCurrent(int position);
}
