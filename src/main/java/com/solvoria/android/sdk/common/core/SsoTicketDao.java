/*
 * Maps the single-column "ssoticket" table, which the code treats as holding one ticket in its
 * first row. Reads and writes go through BaseDateDao's selectAll and replace on the shared
 * TicketDbHelper database.
 */
package com.solvoria.android.sdk.common.core;

import android.content.Context;

import com.solvoria.android.sdk.common.db.BaseDateDao;
import com.solvoria.android.sdk.common.db.SimpleCursor;

import java.util.HashMap;
import java.util.List;

class SsoTicketDao extends BaseDateDao<SsoTicketEntity> {
	public static final String createTableSql = BaseDateDao.createTable(
			"ssoticket", "ticket TEXT");

	SsoTicketDao(Context context) {
		super(TicketDbHelper.getInstance(context));
	}

	@Override
	protected String getTableName() {
		return "ssoticket";
	}

	@Override
	protected HashMap<String, Object> toMap(SsoTicketEntity source) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ticket", source.getTicket());
		return map;
	}

	@Override
	protected SsoTicketEntity toEntity(SimpleCursor cursor) {
		SsoTicketEntity ret = new SsoTicketEntity();
		ret.setTicket(cursor.getString("ticket"));
		return ret;
	}

	/**
	 * Returns "" rather than null when the table is empty.
	 */
	String getTicket() {
		List<SsoTicketEntity> tickets = selectAll();
		if (tickets != null && tickets.size() > 0) {
			return tickets.get(0).getTicket();
		}
		return "";
	}

	/**
	 * Updates the first row's entity when one exists, creates a new entity only for an empty
	 * table, and then passes it to replace.
	 */
	void saveTicket(String ticket) {
		List<SsoTicketEntity> entitys = selectAll();
		SsoTicketEntity entity;
		if (entitys != null && entitys.size() > 0) {
			entity = entitys.get(0);
		} else {
			entity = new SsoTicketEntity();
		}
		entity.setTicket(ticket);
		replace(entity);
	}
}
