/*
 * Holds the app's custom permission name as a string constant.
 */
package jp.melvoza.vcard;

public final class Manifest {
public static final class permission {
  public static final String C2D_MESSAGE = "jp.melvoza.vcard.permission.C2D_MESSAGE";
}
}
