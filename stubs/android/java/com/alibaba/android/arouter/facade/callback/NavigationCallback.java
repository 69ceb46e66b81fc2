/*
 * Stand-in for ARouter's arouter-api (com.alibaba:arouter-api), holding only the members this app calls.
 */
package com.alibaba.android.arouter.facade.callback;

import com.alibaba.android.arouter.facade.Postcard;

/** What a navigation with a context reports back. */
public interface NavigationCallback {
    void onFound(Postcard postcard);

    void onLost(Postcard postcard);

    void onArrival(Postcard postcard);

    void onInterrupt(Postcard postcard);
}
