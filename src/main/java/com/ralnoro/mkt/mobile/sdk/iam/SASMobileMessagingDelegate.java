package com.ralnoro.mkt.mobile.sdk.iam;

/**
 * Receives the outcome of a mobile message.
 *
 * @deprecated use {@link SASMobileMessagingDelegate2}, which also tells the message type.
 */
@Deprecated
public interface SASMobileMessagingDelegate {

    public void action(String actionLink);

    public void dismissed();
}
