package jp.melvoza.game.common.gpnoti.handler;

/**
 * 受信時の処理を登録しない場合の既定のハンドラ
 */
public class DefaultReceiveHandler implements ReceiveHandler {
}
