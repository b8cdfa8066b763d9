package com.app.api;

/**
 * Set up a BaseFragment when its view is created.
 */
public interface FragmentInitializer {
    void initialize(BaseFragment fragment);
}
