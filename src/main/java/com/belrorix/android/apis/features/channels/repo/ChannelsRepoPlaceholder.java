package com.belrorix.android.apis.features.channels.repo;

/**
 * Has no members, and being final it cannot be subclassed.
 */
public final class ChannelsRepoPlaceholder{
}
