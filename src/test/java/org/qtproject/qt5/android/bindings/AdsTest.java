/*
 * Runs the inherited AdsCases tests, passing MyQtActivity's class to their constructor.
 */
package org.qtproject.qt5.android.bindings;

import org.qtproject.AdsCases;

public class AdsTest extends AdsCases {
    public AdsTest() {
        super(MyQtActivity.class);
    }
}
