// Stand-in for WebRTC's TextureBufferImpl.
package org.webrtc;

/**
 * Unlike WebRTC's, it carries no transform matrix or release callback.
 */
public class TextureBufferImpl implements VideoFrame.TextureBuffer {
    private final int width;
    private final int height;
    private final Type type;
    private final int id;

    public TextureBufferImpl(int width, int height, Type type, int id) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.id = id;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public int getTextureId() {
        return id;
    }
}
