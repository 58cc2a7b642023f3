/*
 * Carries a ticket string on top of the date fields of BaseDateEntity; TicketEntity extends it
 * with a user ID.
 */
package com.solvoria.android.sdk.common.core;

import com.solvoria.android.sdk.common.db.BaseDateEntity;

/**
 * SSOチケット (ssoticket テーブルの行、ticket API の応答) です。
 */
public class SsoTicketEntity extends BaseDateEntity {

	private String ticket;

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
