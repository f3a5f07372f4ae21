package org.qtproject.qt.android.bindings;

import org.qtproject.DeviceServicesCases;

public class DeviceServicesTest extends DeviceServicesCases {
    public DeviceServicesTest() {
        super(MyQtActivity.class);
    }
}
