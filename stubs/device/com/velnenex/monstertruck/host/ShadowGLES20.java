// Stands in for the GPU behind android.opengl.GLES20 (a Robolectric shadow, host runs only):
// shaders compile and link, names are handed out, strings are answered; other calls stay no-ops.
package com.velnenex.monstertruck.host;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES20.class)
public class ShadowGLES20 {
    private static int lastName;

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        // Every shader reports compiled whatever its source, and at 305 every program linked,
        // unlike a real driver, which reports the actual result.
        if (pname == GLES20.GL_COMPILE_STATUS) params.put(params.position(), GLES20.GL_TRUE);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        if (pname == GLES20.GL_LINK_STATUS) params.put(params.position(), GLES20.GL_TRUE);
    }

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return ++lastName;
    }

    @Implementation
    protected static int glCreateProgram() {
        return ++lastName;
    }

    @Implementation
    protected static void glGenTextures(int n, int[] names, int offset) {
        fill(n, names, offset);
    }

    @Implementation
    protected static void glGenTextures(int n, IntBuffer names) {
        fill(n, names);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] names, int offset) {
        fill(n, names, offset);
    }

    @Implementation
    protected static void glGenBuffers(int n, IntBuffer names) {
        fill(n, names);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] names, int offset) {
        fill(n, names, offset);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, IntBuffer names) {
        fill(n, names);
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, int[] names, int offset) {
        fill(n, names, offset);
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, IntBuffer names) {
        fill(n, names);
    }

    private static void fill(int n, int[] names, int offset) {
        for (int i = 0; i < n; i++) names[offset + i] = ++lastName;
    }

    private static void fill(int n, IntBuffer names) {
        for (int i = 0; i < n; i++) names.put(names.position() + i, ++lastName);
    }
}
