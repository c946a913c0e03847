// Stand-in for Eclipse's launch-configuration store (the platform's launch manager runs only inside
// a running Eclipse): a working copy whose attributes live in the map handed in. Reading a value
// stored under another type throws CoreException, as Eclipse does; setting null removes.
package org.eclipse.debug.core.stub;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class MapLaunchConfiguration {
    public static ILaunchConfigurationWorkingCopy create(Map<String, Object> attributes) {
        return (ILaunchConfigurationWorkingCopy) Proxy.newProxyInstance(MapLaunchConfiguration.class.getClassLoader(),
                new Class<?>[] { ILaunchConfigurationWorkingCopy.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getAttribute":
                        Object value = attributes.get(args[0]);
                        Class<?> type = method.getReturnType();
                        type = type == boolean.class ? Boolean.class : type == int.class ? Integer.class : type;
                        if (value != null && !type.isInstance(value)) {
                            throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.debug.core", //$NON-NLS-1$
                                    "Attribute " + args[0] + " is not of type " + type.getName())); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        return value != null ? value : args[1];
                    case "hasAttribute":
                        return attributes.containsKey(args[0]);
                    case "setAttribute":
                        if (args[1] == null) {
                            attributes.remove(args[0]);
                        } else {
                            attributes.put((String) args[0], args[1]);
                        }
                        return null;
                    // Unlike Eclipse, both return this same proxy, so every copy shares one map
                    // and saving writes nothing.
                    case "getWorkingCopy":
                    case "doSave":
                        return proxy;
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
