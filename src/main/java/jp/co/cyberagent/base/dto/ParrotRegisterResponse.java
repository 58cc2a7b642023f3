/*
 * Response that is valid only when its device is present and valid.
 */
package jp.co.cyberagent.base.dto;

public class ParrotRegisterResponse extends Loggable implements Validatable {

	public ParrotDevice device;

	@Override
	public boolean isValid() {
		return device != null && device.isValid();
	}

}
