/*
 * An empty public class whose constructor only this package can call.
 */
package com.solvoria.android.sdk.common;

/**
 * このクラスは内部処理用です。
 * 利用しないでください。
 */
public class SdkStub {

    SdkStub() {
    }

}
