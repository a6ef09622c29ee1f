package com.microsoft.windowsazure.messaging;

/**
 * Stand-in for the Azure Notification Hubs registration (not served): the id NotificationHub
 * gave a push handle.
 */
public class Registration {

    private final String registrationId;

    Registration(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
