// Stand-in for the maker's SDK com.kmmob.altsdk: base of the app's fragments.
package com.kmmob.altsdk.module;

import android.app.Fragment;

public class BaseFragment extends Fragment {

    public void initData() {
    }

    public void initView() {
    }
}
