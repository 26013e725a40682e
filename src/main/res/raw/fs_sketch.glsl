precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);
uniform vec2 resolution;

// Pencil lines on white.
void main() {
    vec2 d = 1.0 / resolution;
    float a = dot(texture2D(tex0, v_texcoord - d).rgb, LUMA);
    float b = dot(texture2D(tex0, v_texcoord + d).rgb, LUMA);
    float c = dot(texture2D(tex0, v_texcoord + vec2(d.x, -d.y)).rgb, LUMA);
    float e = dot(texture2D(tex0, v_texcoord + vec2(-d.x, d.y)).rgb, LUMA);
    float g = abs(a - b) + abs(c - e);
    gl_FragColor = vec4(vec3(1.0 - clamp(g * 3.0, 0.0, 1.0)), 1.0);
}
