/*
 * Stand-in for Xuggler's com.xuggle.mediatool.MediaListenerAdapter (Xuggler is not served by any
 * registry): told of each decoded picture.
 */
package com.xuggle.mediatool;

import com.xuggle.mediatool.event.IVideoPictureEvent;

public class MediaListenerAdapter {

    public void onVideoPicture(final IVideoPictureEvent event) {
    }
}
