package com.fenvovik.ebook.common.b2c.store.model.app;

/************* Version Check*************/
public interface ICheckAppVersion {
}
