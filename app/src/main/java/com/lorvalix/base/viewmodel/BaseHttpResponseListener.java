package com.lorvalix.base.viewmodel;

/** Told on the main thread when a view model's request has ended, successfully or not. */
public interface BaseHttpResponseListener {
    /**
     * Also called on failure, so check viewModel.getErrno() before using any parsed result.
     */
    void onResponseSuccess(BaseViewModel viewModel);
}
