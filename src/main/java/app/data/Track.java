package app.data;

import app.model.Endpoint;

public final class Track implements Endpoint {
    public String avatarUrl;
    public boolean enabled = false;
    public long id;
    public String name;
    public boolean selected = false;
    public UserType userType;

    @Override
    public final long getId() {
        return this.id;
    }

    @Override
    public final UserType getDeliveryStatus() {
        return this.userType;
    }

    @Override
    public final String getAddress() {
        return this.avatarUrl;
    }

    @Override
    public final boolean isConnected() {
        return this.enabled;
    }

    @Override
    public final boolean isActive() {
        return this.selected;
    }

    /**
     * Writes selected, the flag isActive returns, so setVisible(true) makes isActive true.
     */
    @Override
    public final void setVisible(boolean visible) {
        this.selected = visible;
    }

    /**
     * Always 0 for a Track, whatever its state.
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
