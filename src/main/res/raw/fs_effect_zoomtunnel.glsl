precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform float time;

// The picture repeated inwards, zooming.
void main() {
    vec2 p = v_texcoord - 0.5;
    float r = max(abs(p.x), abs(p.y)) * 2.0;
    float level = fract(log2(max(r, 0.001)) + time * 0.3);
    vec2 uv = 0.5 + p / max(r, 0.001) * exp2(level - 1.0);
    gl_FragColor = texture2D(tex0, uv);
}
