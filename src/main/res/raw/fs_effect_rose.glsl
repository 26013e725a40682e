precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

void main() {
    vec4 c = texture2D(tex0, v_texcoord);
    float l = dot(c.rgb, LUMA);
    gl_FragColor = vec4(mix(c.rgb, l * vec3(1.0, 0.6, 0.7), 0.6), c.a);
}
