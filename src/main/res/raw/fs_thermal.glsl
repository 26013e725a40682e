precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

// Brightness looked up in the palette (tex2).
void main() {
    float l = dot(texture2D(tex0, v_texcoord).rgb, LUMA);
    gl_FragColor = vec4(texture2D(tex2, vec2(l, 0.5)).rgb, 1.0);
}
