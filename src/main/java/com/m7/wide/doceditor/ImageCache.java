package com.m7.wide.doceditor;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the images of Swing components once and keeps them, by the class they are loaded
 * relative to and their file name.
 */
public class ImageCache {

    private static final Map mImages = new HashMap();

    /**
     * The image file found beside the class base, fully loaded for the component; null when the
     * file is missing.
     */
    public static synchronized Image getImage(Component component, String file, Class base) {
        String key = base.getName() + "/" + file;
        Image image = (Image) mImages.get(key);
        if (image == null) {
            URL url = base.getResource(file);
            if (url == null) {
                return null;
            }
            image = Toolkit.getDefaultToolkit().getImage(url);
            MediaTracker tracker = new MediaTracker(component);
            tracker.addImage(image, 0);
            try {
                tracker.waitForID(0);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mImages.put(key, image);
        }
        return image;
    }
}
