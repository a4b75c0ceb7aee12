/*
 * Lets a callback skip delivering results while its owner is not in front.
 */
package com.torrotix.libs.net;

public interface RepositoryContainer {
    public boolean isInFront();
}
