/*
 * Implements every NetManager.NetTaskExecuteListener callback as a no-op, so a caller can subclass
 * it and override only the outcomes it needs; passed unchanged, all of NetManager's results are
 * ignored.
 */
package io.dcloud.H57C6F73B.http;

import io.dcloud.H57C6F73B.result.BaseResult;

public class BaseNetTaskExecuteListener implements NetManager.NetTaskExecuteListener {
    @Override
    public void callBackForServerSuccess(BaseNobackData baseNobackData) {

    }

    @Override
    public void callBackForServerFailed(BaseNobackData baseNobackData, BaseResult baseResult) {

    }

    @Override
    public void callBackForGetDataFailed(BaseNobackData baseNobackData, BaseResult baseResult) {

    }

    @Override
    public void callBackForGetDataNoNet(BaseNobackData baseNobackData, BaseResult baseResult) {

    }

    @Override
    public void callBackForGetDataLoginOut(BaseNobackData baseNobackData, BaseResult baseResult) {

    }
}
