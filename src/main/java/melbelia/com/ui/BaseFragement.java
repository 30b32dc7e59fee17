package melbelia.com.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the pager pages. onCreateView inflates getLayoutId() into mView and calls initView();
 * getDataFromServer() runs once, the first time the page is shown to the user. A pager creates
 * its pages ahead of time and calls setUserVisibleHint(true) on the current one, before or after
 * its view exists, so both orders are handled.
 */
public abstract class BaseFragement extends Fragment {

    protected View mView;
    protected Context mContext;
    private boolean isViewCreated = false;
    private boolean isDataLoaded = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page whose view was destroyed by the pager gets its old view back, already set up.
        if (mView == null) {
            mView = inflater.inflate(getLayoutId(), container, false);
            initView();
        } else if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        isViewCreated = true;
        loadDataOnce();
        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadDataOnce();
    }

    private void loadDataOnce() {
        if (isViewCreated && getUserVisibleHint() && !isDataLoaded) {
            isDataLoaded = true;
            getDataFromServer();
        }
    }

    public abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void getDataFromServer();
}
