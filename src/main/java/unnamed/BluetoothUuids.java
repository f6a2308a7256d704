/*
 * Shared constants: a 128-bit service UUID and the 16-bit L2CAP UUID.
 */
package unnamed;

import javax.bluetooth.UUID;

public interface BluetoothUuids {
    public static final UUID serviceUuid = new UUID("fbaa0a440c7149cf9c378b91d9507aeb", false);

    public static final UUID l2capUuid = new UUID(0x0100);

}
