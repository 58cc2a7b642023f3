/*
 * Builds a log string by reflection from every public instance field, inherited ones included, so
 * subclasses get a toString without writing one.
 */
package com.solvoria.android.sdk.common.dto;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * public フィールドをログ用の文字列にする DTO の基底クラスです。
 */
public class Loggable {

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{").append(getClass().getSimpleName());
		// getFields returns only public fields, in the order reflection gives; an ErrorObject with
		// code "E1" prints like {ErrorObject code:E1 message:null}.
		for (Field field : getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				sb.append(' ').append(field.getName()).append(':').append(field.get(this));
			} catch (IllegalAccessException e) {
				// public fields only
			}
		}
		return sb.append('}').toString();
	}
}
