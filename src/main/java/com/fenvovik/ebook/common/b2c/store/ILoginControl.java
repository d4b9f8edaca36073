package com.fenvovik.ebook.common.b2c.store;

/*******************************************************
 *
 *  파  일  명 : ILoginControl.java
 *  설      명 : 로그인 팝업 콜백.
 *
 ******************************************************/

public interface ILoginControl
{
	public abstract void processAfterLogin(int selTab);
}
