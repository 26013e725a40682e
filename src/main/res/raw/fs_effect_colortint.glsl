precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);
uniform vec4 tint;
uniform float contrast;
uniform float brightness;

// Brightness after contrast, tinted with tint.rgb by the amount tint.a.
void main() {
    vec4 c = texture2D(tex0, v_texcoord);
    float l = (dot(c.rgb, LUMA) - 0.5) * contrast + 0.5;
    vec3 toned = mix(vec3(l), l * tint.rgb, tint.a) * (0.5 + brightness);
    gl_FragColor = vec4(clamp(toned, 0.0, 1.0), c.a);
}
