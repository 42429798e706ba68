/*
 * Binds a view of type T via attachView and releases it via detachView.
 */
package com.sydenex.qhlibrary.base;

/**
 * description:service基类
 */
public interface BaseService<T extends BaseView> {


    void attachView(T view);


    void detachView();

}
