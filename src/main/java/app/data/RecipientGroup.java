/*
 * Recipient group exposed through Endpoint by mapping its fields onto the interface's getters.
 * description serves as the address, mobileSync as isConnected, synced as isActive, and groupType
 * as the delivery status. Both flags start false, so a new group is neither connected nor active
 * until they are set.
 */
package app.data;

import app.model.Endpoint;

public final class RecipientGroup implements Endpoint {
    public String description;
    public boolean mobileSync = false;
    public long id;
    public String name;
    public boolean synced = false;
    /**
     * Null until assigned, and getDeliveryStatus then returns null.
     */
    public UserType groupType;

    @Override
    public final long getId() {
        return this.id;
    }

    @Override
    public final UserType getDeliveryStatus() {
        return this.groupType;
    }

    @Override
    public final String getAddress() {
        return this.description;
    }

    @Override
    public final boolean isConnected() {
        return this.mobileSync;
    }

    @Override
    public final boolean isActive() {
        return this.synced;
    }

    /**
     * Writes synced, the flag isActive returns, so setVisible(true) makes isActive true.
     */
    @Override
    public final void setVisible(boolean visible) {
        this.synced = visible;
    }

    /**
     * Always 0 for a RecipientGroup, whatever its state.
     */
    @Override
    public final int getRetryCount() {
        return 0;
    }

    @Override
    public final String getName() {
        return this.name;
    }
}
