precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);
uniform float time;

// Grey old television picture with scanlines (tex2) and a little flicker.
void main() {
    float l = dot(texture2D(tex0, v_texcoord).rgb, LUMA);
    vec4 lines = texture2D(tex2, v_texcoord);
    float flicker = 0.95 + 0.05 * sin(time * 40.0);
    gl_FragColor = vec4(mix(vec3(l), lines.rgb, lines.a * 0.5) * flicker, 1.0);
}
