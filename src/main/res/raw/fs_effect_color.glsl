precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform float time;

// The colour channels rotate over time.
void main() {
    vec3 c = texture2D(tex0, v_texcoord).rgb;
    float t = time * 0.5;
    vec3 w = vec3(sin(t), sin(t + 2.094), sin(t + 4.189)) * 0.5 + 0.5;
    gl_FragColor = vec4(c.r * w + c.g * w.yzx + c.b * w.zxy, 1.0);
}
