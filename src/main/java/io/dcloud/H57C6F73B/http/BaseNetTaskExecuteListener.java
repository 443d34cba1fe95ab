package io.dcloud.H57C6F73B.http;

import io.dcloud.H57C6F73B.result.BaseResult;

public class BaseNetTaskExecuteListener implements NetManager.NetTaskExecuteListener {
    @Override
    public void callBackForServerSuccess(BaseNobackData addNoCatchData) {

    }

    @Override
    public void callBackForServerFailed(BaseNobackData addNoCatchData, BaseResult xtomResult) {

    }

    @Override
    public void callBackForGetDataFailed(BaseNobackData addNoCatchData, BaseResult xtomResult) {

    }

    @Override
    public void callBackForGetDataNoNet(BaseNobackData addNoCatchData, BaseResult xtomResult) {

    }

    @Override
    public void callBackForGetDataLoginOut(BaseNobackData addNoCatchData, BaseResult xtomResult) {

    }
}
