/*
 * Holds string keys for event-bus messages, each equal to its own constant name, so sender and
 * receiver must use the same constant.
 */
package com.melsanor.app.lib.interfaces.route;

public interface EventBusKey {

    String WX_PAY_ORDER_DETAIL = "WX_PAY_ORDER_DETAIL";

    String WX_PAY_REBOOK_ORDER = "WX_PAY_REBOOK_ORDER";

    String WX_PAY_CONFIRM_ORDER = "WX_PAY_CONFIRM_ORDER";

    String WX_PAY_VENUE_BANNER1 = "WX_PAY_VENUE_BANNER1";

    String WX_PAY_ME_ORDER = "WX_PAY_ME_ORDER";

    String WX_PAY_MY_ORDER = "WX_PAY_MY_ORDER";

    String WX_PAY_APM_SUCCESSR = "WX_PAY_APM_SUCCESSR";

}
