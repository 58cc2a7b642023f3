package jp.melvoza.game.common.gpnoti.model;

/**
 * プッシュ通知環境
 *
 */
public enum Environment {
	/** 本番 */
	production,
	/** 開発 */
	development
}
