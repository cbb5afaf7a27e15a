/*
 * Declares an empty class, with no fields, methods or behavior of its own.
 */
package com.pelbelia.main.views;

public class UserHomeAlbumViewHolder {
}
