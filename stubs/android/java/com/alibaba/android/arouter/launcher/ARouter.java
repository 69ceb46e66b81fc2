/*
 * Stand-in for ARouter's arouter-api (com.alibaba:arouter-api), holding only the members this app calls.
 * arouter-api finds its routes through classes generated at build time (arouter-compiler and its Gradle
 * plugin), which this build does not run. This stand-in finds the target of a path among the activities
 * that the manifest declares, by the served @Route annotation on each. That annotation is kept in the class
 * file but not at run time (retention CLASS), so its path is read from the class file itself.
 */
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class ARouter {
    private static final ARouter INSTANCE = new ARouter();
    private static final String ROUTE = "Lcom/alibaba/android/arouter/facade/annotation/Route;";
    private Map<String, String> routes;
    private Context routesContext;

    private ARouter() {
    }

    /**
     * Unlike ARouter, whose getInstance throws an InitException until ARouter.init has run, this
     * stub needs no init.
     */
    public static ARouter getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        // ARouter throws a HandlerException for an empty path here, but this stub accepts any
        // path, null included, and simply finds no route for it later.
        return new Postcard(path);
    }

    /** Starts the activity registered for the postcard's path; without a context, from the application. */
    public Object navigation(Context context, Postcard postcard, NavigationCallback callback) {
        Context ctx = context != null ? context : currentApplication();
        String target = ctx == null ? null : routes(ctx).get(postcard.getPath());
        if (target == null) {
            // Without a callback, ARouter falls back to a registered DegradeService, while this
            // stub only returns null; no interceptors run here, so onInterrupt is never called.
            if (callback != null) callback.onLost(postcard);
            return null;
        }
        if (callback != null) callback.onFound(postcard);
        Intent intent = new Intent().setClassName(ctx, target).putExtras(postcard.getExtras());
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ARouter starts the activity on the main thread, posting it there when called from
        // another thread, while this stub starts it on the caller's thread.
        ctx.startActivity(intent);
        if (callback != null) callback.onArrival(postcard);
        return null;
    }

    private synchronized Map<String, String> routes(Context ctx) {
        Context app = ctx.getApplicationContext();
        if (routes != null && routesContext == app) return routes;
        Map<String, String> found = new HashMap<>();
        try {
            ActivityInfo[] activities = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities != null) {
                for (ActivityInfo info : activities) {
                    String path = routePath(info.name);
                    if (path != null) found.put(path, info.name);
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        routes = found;
        routesContext = app;
        return found;
    }

    /** The path of the class's @Route annotation, read from its class file, or null. */
    private static String routePath(String className) {
        String resource = "/" + className.replace('.', '/') + ".class";
        try (InputStream raw = ARouter.class.getResourceAsStream(resource)) {
            if (raw == null) return null;
            DataInputStream in = new DataInputStream(raw);
            in.readInt();
            in.readUnsignedShort();
            in.readUnsignedShort();
            int count = in.readUnsignedShort();
            Object[] pool = new Object[count];
            for (int i = 1; i < count; i++) {
                int tag = in.readUnsignedByte();
                switch (tag) {
                    case 1: pool[i] = in.readUTF(); break;
                    case 5: case 6: in.readLong(); i++; break;
                    case 7: case 8: case 16: case 19: case 20: in.readUnsignedShort(); break;
                    case 15: in.readUnsignedByte(); in.readUnsignedShort(); break;
                    default: in.readInt(); break; // 3, 4, 9, 10, 11, 12, 17, 18
                }
            }
            in.readUnsignedShort();
            in.readUnsignedShort();
            in.readUnsignedShort();
            in.skipBytes(2 * in.readUnsignedShort());
            for (int members = 0; members < 2; members++) {
                int n = in.readUnsignedShort();
                for (int i = 0; i < n; i++) {
                    in.skipBytes(6);
                    skipAttributes(in);
                }
            }
            int attributes = in.readUnsignedShort();
            for (int i = 0; i < attributes; i++) {
                String name = (String) pool[in.readUnsignedShort()];
                int length = in.readInt();
                if (!"RuntimeInvisibleAnnotations".equals(name) && !"RuntimeVisibleAnnotations".equals(name)) {
                    in.skipBytes(length);
                    continue;
                }
                int annotations = in.readUnsignedShort();
                for (int a = 0; a < annotations; a++) {
                    String type = (String) pool[in.readUnsignedShort()];
                    int pairs = in.readUnsignedShort();
                    for (int p = 0; p < pairs; p++) {
                        String key = (String) pool[in.readUnsignedShort()];
                        int valueTag = in.readUnsignedByte();
                        if (ROUTE.equals(type) && "path".equals(key) && valueTag == 's') {
                            return (String) pool[in.readUnsignedShort()];
                        }
                        skipElementValue(in, valueTag);
                    }
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
        return null;
    }

    private static void skipAttributes(DataInputStream in) throws IOException {
        int n = in.readUnsignedShort();
        for (int i = 0; i < n; i++) {
            in.readUnsignedShort();
            in.skipBytes(in.readInt());
        }
    }

    private static void skipElementValue(DataInputStream in, int tag) throws IOException {
        switch (tag) {
            case 'e': in.skipBytes(4); break;
            case '@':
                in.readUnsignedShort();
                int pairs = in.readUnsignedShort();
                for (int p = 0; p < pairs; p++) {
                    in.readUnsignedShort();
                    skipElementValue(in, in.readUnsignedByte());
                }
                break;
            case '[':
                int n = in.readUnsignedShort();
                for (int i = 0; i < n; i++) skipElementValue(in, in.readUnsignedByte());
                break;
            default: in.skipBytes(2); break;
        }
    }

    private static Context currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
