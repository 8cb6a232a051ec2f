// Stand-in for the maker's foundation library: finds the classes in a jar that implement a named interface and creates one instance of each.
package com.lansadex.openfoundation.util;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class XPDynamicDiscovery {
    // libPath ends with a separator; libName is the jar (".jar" added if missing). The interface
    // (and the interface jar, if present in libPath) come from the server's class path.
    public static Object[] GetInstancesFromLib(String libPath, String interfaceLibName, String libName, String interfaceName) {
        File jar = new File(libPath + (libName.endsWith(".jar") ? libName : libName + ".jar"));
        List<Object> found = new ArrayList<>();
        try (JarFile jf = new JarFile(jar)) {
            List<URL> urls = new ArrayList<>();
            urls.add(jar.toURI().toURL());
            File ifJar = new File(libPath + interfaceLibName + ".jar");
            if (ifJar.isFile()) urls.add(ifJar.toURI().toURL());
            URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), XPDynamicDiscovery.class.getClassLoader());
            Class<?> iface = Class.forName(interfaceName, false, loader);
            for (Enumeration<JarEntry> en = jf.entries(); en.hasMoreElements();) {
                String n = en.nextElement().getName();
                if (!n.endsWith(".class") || n.contains("$")) continue;
                Class<?> c = Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, loader);
                if (iface.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers()))
                    found.add(c.getDeclaredConstructor().newInstance());
            }
        } catch (Exception e) {
            throw new XPException("Cannot load instances of " + interfaceName + " from " + jar, e);
        }
        return found.toArray();
    }
}
