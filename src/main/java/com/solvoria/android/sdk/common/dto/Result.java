package com.solvoria.android.sdk.common.dto;

/**
 * ログインの結果です。
 */
public class Result {

	/** 新規登録したユーザーの場合 true */
	public boolean isRegister;
}
