/*
 * ObjectInfo placeholder whose type and id are zero and whose name is null.
 */
package app.spen;

import app.info.ObjectInfo;

final class EmptyObjectInfo implements ObjectInfo {

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final int getId() {
        return 0;
    }

    @Override
    public final String getName() {
        return null;
    }
}
