precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

// Sepia picture with a film slide (scratches, dust) laid over it.
void main() {
    float l = dot(texture2D(tex0, v_texcoord).rgb, LUMA);
    vec4 slide = texture2D(tex2, v_texcoord);
    vec3 c = l * vec3(1.0, 0.9, 0.7);
    gl_FragColor = vec4(mix(c, slide.rgb, slide.a), 1.0);
}
