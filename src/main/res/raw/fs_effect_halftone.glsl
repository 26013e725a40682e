precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);
uniform vec2 resolution;

// Dots from the tiled halftone mask (tex2), larger where the picture is darker.
void main() {
    vec3 c = texture2D(tex0, v_texcoord).rgb;
    float l = dot(c, LUMA);
    float spot = texture2D(tex2, fract(v_texcoord * resolution / 8.0)).a;
    gl_FragColor = vec4(c * step(1.0 - l, spot), 1.0);
}
