package com.ixlevio.spoofingapi.resource;

/**
 * The result type handed to SpoofingAPIResponseHandler.onSuccess.
 */
public abstract class Resource {
}
