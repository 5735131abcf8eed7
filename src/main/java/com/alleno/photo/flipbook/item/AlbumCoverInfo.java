package com.alleno.photo.flipbook.item;

/**
 * One flipbook cover size; cidx is the cover index sent with the upload.
 */
public class AlbumCoverInfo {
    public int cidx;
}
