/*
 * Supplies tree labels: text from each element's toString, and icons from a DBItem's icon URL.
 * Images are cached by URL, so each distinct URL creates one SWT Image, and dispose releases them
 * all. Colors stay at the defaults and listener registration is ignored.
 */
package com.m7.wide.eclipse.database.explorer;

import com.m7.wide.database.explorer.controller.DBItem;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class DBLabelProvider implements ILabelProvider, IColorProvider {

    /**
     * Maps icon URL to the Image created for it; the images are owned by this provider and must be
     * freed in dispose.
     */
    private HashMap mURLImageMap = new HashMap(32);

    /**
     * Elements that are not DBItems, or DBItems without an icon URL, get no image.
     */
    public Image getImage(Object element) {
        if (element instanceof DBItem) {
            URL url = ((DBItem) element).getIconURL();
            if (url != null) {
                return getImage(url);
            }
        }
        return null;
    }

    public String getText(Object element) {
        return element.toString();
    }

    public Color getForeground(Object element) {
        return null;
    }

    public Color getBackground(Object element) {
        return null;
    }

    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    public void addListener(ILabelProviderListener listener) {
    }

    public void removeListener(ILabelProviderListener listener) {
    }

    /**
     * SWT images hold native resources and are not freed by garbage collection, so each cached one
     * is disposed explicitly. Clearing the map means a later lookup creates a fresh image instead
     * of returning a disposed one.
     */
    public void dispose() {
        Iterator iter = mURLImageMap.values().iterator();
        while(iter.hasNext()) {
            Image image = (Image) iter.next();
            image.dispose();
        }
        mURLImageMap.clear();
    }

    /**
     * Example: two table nodes with the same icon URL both get the single Image created on the
     * first lookup, and no second image is made.
     */
    Image getImage(URL imageUrl) {

        Image image = (Image) mURLImageMap.get(imageUrl);
        if (image == null) {
            ImageDescriptor desc = ImageDescriptor.createFromURL(imageUrl);
            image = desc.createImage();
            mURLImageMap.put(imageUrl, image);
        }

        return image;

    }

}
