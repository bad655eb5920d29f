package com.elvonix.screen.react.activity;

/**
 * The Alipay screen of one rule: the WeChat pay screen's launch options and events, its own
 * component.
 */
public class AliPayReactActivity extends WXPayReactActivity {
    @Override
    protected String getMainComponentName() {
        return "aliPay";
    }
}
