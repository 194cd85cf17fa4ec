// Stand-in for Mojang's BufferBuilder: records every finished vertex (transformed) in a list.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Unlike Minecraft's BufferBuilder, which must first be begun with a draw mode and vertex format
 * and packs vertices into a byte buffer, this stub needs no begin and keeps records.
 */
public class BufferBuilder implements VertexConsumer {
    public record Vertex(Vector3f pos, float r, float g, float b, float a, float u, float v,
                         int overlay, int light, Vector3f normal) {}

    public final List<Vertex> vertices = new ArrayList<>();
    private Vector3f pos = new Vector3f();
    private Vector3f normal = new Vector3f();
    private float r = 1, g = 1, b = 1, a = 1, u, v;
    private int overlay, light;

    @Override
    public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        pos = pose.transformPosition(new Vector3f(x, y, z));
        return this;
    }

    @Override
    public VertexConsumer m_85950_(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_86008_(int packedOverlay) {
        overlay = packedOverlay;
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int packedLight) {
        light = packedLight;
        return this;
    }

    @Override
    public VertexConsumer m_252939_(Matrix3f normalMatrix, float x, float y, float z) {
        normal = normalMatrix.transform(new Vector3f(x, y, z)).normalize();
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(new Vertex(pos, r, g, b, a, u, v, overlay, light, normal));
        pos = new Vector3f();
        normal = new Vector3f();
        r = g = b = a = 1;
        u = v = 0;
        overlay = light = 0;
    }
}
