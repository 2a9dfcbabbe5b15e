package com.valrazo.android.model;

/**
 * Photos of /api/user/pics.
 */
public class ApiAlbumList extends ApiListBase<ItemAlbum> {
}
