package com.m7.wide.eclipse.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Reads contributions to the plug-in's extension points.
 */
public class ExtensionPointUtil {

    /**
     * The elements of that name contributed to the extension point, in registry order. Never
     * null: empty when there are none or no registry is running.
     */
    public static IConfigurationElement[] getConfigurationElementsFor(String pointId, String elementName) {
        List result = new ArrayList();
        if (Platform.getExtensionRegistry() != null) {
            IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(pointId);
            for (int i = 0; i < elements.length; i++) {
                if (elementName.equals(elements[i].getName()))
                    result.add(elements[i]);
            }
        }
        return (IConfigurationElement[]) result.toArray(new IConfigurationElement[result.size()]);
    }
}
