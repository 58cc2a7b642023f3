/*
 * Once a user token is available, updates the device stored at construction through the base.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.async.Consumer;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class UpdateDeviceConsumer implements Consumer<ParrotUserToken> {
    final ParrotBase base;
    final DeviceInfo device;

    UpdateDeviceConsumer(ParrotBase base, DeviceInfo device) {
        this.base = base;
        this.device = device;
    }

    @Override
    public void consume(ParrotUserToken input) {
        updateDeviceAfterToken(input);
    }

    public void updateDeviceAfterToken(ParrotUserToken userToken) {
        // The token argument is not read; its arrival is only the trigger.
        base.updateDevice(this.device);
    }
}
