/*
 * Adds the owning user's ID to the ticket and dates inherited from SsoTicketEntity.
 */
package com.solvoria.android.sdk.common.core;

/**
 * ユーザーごとのチケット (ticket テーブルの行) です。
 */
public class TicketEntity extends SsoTicketEntity {

	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
