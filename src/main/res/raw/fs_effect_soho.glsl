precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

// Faded warm colours darkened by the radial vignette mask (tex2).
void main() {
    vec3 c = texture2D(tex0, v_texcoord).rgb;
    float l = dot(c, LUMA);
    vec3 warm = mix(c, l * vec3(1.1, 0.95, 0.75), 0.5);
    float vignette = texture2D(tex2, v_texcoord).a;
    gl_FragColor = vec4(warm * (0.4 + 0.6 * vignette), 1.0);
}
