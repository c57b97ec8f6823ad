/*
 * Keeps the GL objects for effect texture work, and must be called on the thread holding the GL
 * context. prepareTexture and transferTextureToTexture each cache one texture, reallocated only
 * when the size changes. The program, quad buffer and framebuffer are created together on the
 * first transfer and reused after that. release deletes everything and zeroes the ids, so the next
 * call starts again from nothing.
 */
package com.bytedance.labcv.core.util;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.effectsar.labcv.effectsdk.EffectsSDKEffectConstants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL texture helpers for the effect pipeline; every call needs the render thread's GL context.
 * prepareTexture keeps one output texture per size; transferTextureToTexture draws a 2D texture
 * into a new one through a Transition (flips).
 */
public class ImageUtil {
    private static final String VERTEX = "attribute vec4 aPos;attribute vec2 aTex;uniform mat4 uMatrix;varying vec2 vTex;"
            + "void main(){gl_Position=uMatrix*aPos;vTex=aTex;}";
    private static final String FRAGMENT = "precision mediump float;varying vec2 vTex;uniform sampler2D uTexture;"
            + "void main(){gl_FragColor=texture2D(uTexture,vTex);}";
    /**
     * Four interleaved vertices of x, y, u and v, covering clip space corner to corner. With a
     * stride of 16 bytes they are drawn as a triangle strip.
     */
    private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};

    /**
     * One-element arrays, because the GLES20 gen and delete calls take int arrays; 0 means not
     * allocated.
     */
    private final int[] mOutput = new int[1];
    private final int[] mTransfer = new int[1];
    private final int[] mFrameBuffer = new int[1];
    private int mOutputW, mOutputH, mTransferW, mTransferH;
    private int mProgram;
    private FloatBuffer mQuad;

    /** Flips applied when a texture is drawn into another. */
    public static class Transition {
        /**
         * A column-major 4x4 matrix, passed as uMatrix to scale the vertex positions.
         */
        final float[] matrix = new float[16];

        public Transition() {
            Matrix.setIdentityM(matrix, 0);
        }

        public Transition flip(boolean x, boolean y) {
            // A negative scale mirrors the quad on that axis. flip(true, false) mirrors left to
            // right, and flipping the same axis twice cancels out.
            Matrix.scaleM(matrix, 0, x ? -1 : 1, y ? -1 : 1, 1);
            return this;
        }
    }

    public int prepareTexture(int width, int height) {
        // Also reallocates when the id is 0, which covers the first call and any call after
        // release.
        if (mOutput[0] == 0 || mOutputW != width || mOutputH != height) {
            allocate(mOutput, width, height);
            mOutputW = width;
            mOutputH = height;
        }
        return mOutput[0];
    }

    public int transferTextureToTexture(int texture, EffectsSDKEffectConstants.TextureFormat inputFormat,
                                        EffectsSDKEffectConstants.TextureFormat outputFormat,
                                        int width, int height, Transition transition) {
        if (mTransfer[0] == 0 || mTransferW != width || mTransferH != height) {
            allocate(mTransfer, width, height);
            mTransferW = width;
            mTransferH = height;
        }
        // mProgram doubles as the flag for the one-time setup of the quad buffer and framebuffer.
        if (mProgram == 0) {
            mProgram = createProgram();
            mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            mQuad.put(QUAD).position(0);
            GLES20.glGenFramebuffers(1, mFrameBuffer, 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer[0]);
        // Makes mTransfer the render target, so the draw below writes into it.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTransfer[0], 0);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(mProgram);
        int pos = GLES20.glGetAttribLocation(mProgram, "aPos");
        int tex = GLES20.glGetAttribLocation(mProgram, "aTex");
        // Both attributes read the same buffer with a 16-byte stride: positions start at float 0
        // and texture coordinates at float 2.
        mQuad.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        mQuad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMatrix"), 1, false, transition.matrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Rebinds the default framebuffer so later drawing is not sent into mTransfer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return mTransfer[0];
    }

    public void release() {
        GLES20.glDeleteTextures(1, mOutput, 0);
        GLES20.glDeleteTextures(1, mTransfer, 0);
        GLES20.glDeleteFramebuffers(1, mFrameBuffer, 0);
        GLES20.glDeleteProgram(mProgram);
        // Zeroed ids make prepareTexture, transferTextureToTexture and the program setup all
        // allocate again on next use.
        mOutput[0] = mTransfer[0] = mFrameBuffer[0] = mProgram = 0;
    }

    private static void allocate(int[] texture, int width, int height) {
        if (texture[0] != 0) {
            // The old texture is deleted before the id is replaced, so a size change does not keep
            // both alive.
            GLES20.glDeleteTextures(1, texture, 0);
        }
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Passing null as data allocates RGBA storage of the given size without filling it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    }

    private static int createProgram() {
        // Compile and link status are not checked; a failed link leaves the program unusable but
        // nonzero.
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
