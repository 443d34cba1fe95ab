/*
 * Wraps one UMConfigure.init call that registers the given context as a phone device with a fixed
 * key and channel.
 */
package io.dcloud.H57C6F73B;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/**
 * 友盟统计的正式初始化（预初始化在 BaseActivity 里）
 */
public class UmInitConfig {
    public void UMinit(Context context) {
        UMConfigure.init(context, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
