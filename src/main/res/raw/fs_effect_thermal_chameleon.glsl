precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);
uniform float shift;

// The palette lookup slides round with shift.
void main() {
    float l = dot(texture2D(tex0, v_texcoord).rgb, LUMA);
    gl_FragColor = vec4(texture2D(tex2, vec2(fract(l + shift), 0.5)).rgb, 1.0);
}
