package org.qtproject.qt.android.bindings;

import org.qtproject.AdsCases;

public class AdsTest extends AdsCases {
    public AdsTest() {
        super(MyQtActivity.class);
    }
}
