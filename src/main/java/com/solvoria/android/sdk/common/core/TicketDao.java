/*
 * Keeps one ticket per login id in the "ticket" table, with user_id and ticket columns, in the
 * shared TicketDbHelper database. The per-user methods filter on user_id with a bound parameter
 * and treat a null or empty login id as nothing to do.
 */
package com.solvoria.android.sdk.common.core;

import android.content.Context;

import com.solvoria.android.sdk.common.db.BaseDateDao;
import com.solvoria.android.sdk.common.db.SimpleCursor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TicketDao extends BaseDateDao<TicketEntity> {
	public static final String createTableSql = BaseDateDao.createTable(
			"ticket", "user_id TEXT,ticket TEXT");

	TicketDao(Context context) {
		super(TicketDbHelper.getInstance(context));
	}

	@Override
	protected String getTableName() {
		return "ticket";
	}

	@Override
	protected HashMap<String, Object> toMap(TicketEntity source) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", source.getUserId());
		map.put("ticket", source.getTicket());
		return map;
	}

	@Override
	protected TicketEntity toEntity(SimpleCursor cursor) {
		TicketEntity ret = new TicketEntity();
		ret.setUserId(cursor.getString("user_id"));
		ret.setTicket(cursor.getString("ticket"));
		return ret;
	}

	/**
	 * Returns false without touching the table for a null or empty login id; otherwise returns
	 * what delete reports.
	 */
	boolean removeTicket(String loginId) {
		if (loginId == null || "".equals(loginId))
			return false;
		return this.delete("user_id = ?", new String[] { loginId });
	}

	/**
	 * The first row found for the login id is updated in place. A new entity gets the login id
	 * set, since toMap writes user_id from it.
	 */
	void saveTicket(String loginId, String ticket) {
		if (loginId == null || "".equals(loginId)) {
			return;
		}
		List<TicketEntity> entities = select("user_id = ?",
				new String[] { loginId });
		TicketEntity entity;
		if (entities != null && entities.size() > 0) {
			entity = entities.get(0);
		} else {
			entity = new TicketEntity();
			entity.setUserId(loginId);
		}
		entity.setTicket(ticket);
		replace(entity);
	}

	String getTicket(String loginId) {
		if (loginId == null || "".equals(loginId)) {
			return "";
		}
		List<TicketEntity> entities = select("user_id = ?",
				new String[] { loginId });
		if (entities != null && entities.size() > 0) {
			return entities.get(0).getTicket();
		}
		return "";
	}

	/**
	 * A login id stored in more than one row keeps only the ticket of the last row read, because
	 * later puts replace earlier ones.
	 */
	Map<String, String> getAllTickets() {
		List<TicketEntity> entityList = selectAll();
		Map<String, String> ret = new HashMap<String, String>();
		for (TicketEntity entity : entityList) {
			ret.put(entity.getUserId(), entity.getTicket());
		}
		return ret;
	}
}
