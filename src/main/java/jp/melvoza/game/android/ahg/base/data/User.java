/*
 * Plain holder of string profile fields, which UserData.setUser copies and persists.
 */
package jp.melvoza.game.android.ahg.base.data;

public class User {
	public String birthday;
	public String description;
	public String gender;
	public String id;
	public String link;
	public String locale;
	public String name;
}
