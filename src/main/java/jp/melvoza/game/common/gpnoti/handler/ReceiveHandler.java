package jp.melvoza.game.common.gpnoti.handler;

/**
 * プッシュ通知受信時の処理。GpNotiに登録され、getReceiveHandler()で取り出される。
 */
public interface ReceiveHandler {
}
