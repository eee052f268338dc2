package com.nordedex.cloud.tv.info;

/**
 * A stored favourite: the same id, name and picture as the programme it was added from.
 */
public class FavouriteInfo extends EntListInfo {
}
