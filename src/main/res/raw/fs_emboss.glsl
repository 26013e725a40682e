precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);
uniform vec2 resolution;

void main() {
    vec2 d = 1.0 / resolution;
    float a = dot(texture2D(tex0, v_texcoord - d).rgb, LUMA);
    float b = dot(texture2D(tex0, v_texcoord + d).rgb, LUMA);
    gl_FragColor = vec4(vec3(0.5 + (b - a) * 2.0), 1.0);
}
