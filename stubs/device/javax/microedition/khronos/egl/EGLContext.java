// Stands in for android-all's javax.microedition.khronos.egl.EGLContext, whose EGL is native
// (EGLImpl). Host runs only (test class path): the EGL here reports one config, other calls are plain.
package javax.microedition.khronos.egl;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
                if (method.getName().equals("eglChooseConfig")) {
                    // args: display, attribs, configs, size, num_config
                    EGLConfig[] configs = (EGLConfig[]) args[2];
                    if (configs != null && configs.length > 0) {
                        configs[0] = new EGLConfig() { };
                    }
                    ((int[]) args[4])[0] = 1;
                    return true;
                }
                // plain answer: the return type's default
                Class<?> type = method.getReturnType();
                return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
