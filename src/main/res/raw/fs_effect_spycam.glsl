precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);
uniform float time;

// Green night-vision picture under a rolling scanline mask.
void main() {
    float l = dot(texture2D(tex0, v_texcoord).rgb, LUMA);
    vec4 mask = texture2D(tex2, vec2(v_texcoord.x, fract(v_texcoord.y + time * 0.05)));
    vec3 c = vec3(0.1, 1.0, 0.2) * l;
    gl_FragColor = vec4(mix(c, mask.rgb, mask.a * 0.5), 1.0);
}
