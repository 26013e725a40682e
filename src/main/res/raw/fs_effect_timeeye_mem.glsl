precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;
uniform sampler2D tex2;

// The current picture in a ring, the previous output (tex2) as the eye's pupil.
void main() {
    vec2 p = v_texcoord - 0.5;
    float r = length(p);
    vec3 c = texture2D(tex0, v_texcoord).rgb;
    vec3 past = texture2D(tex2, 0.5 + p * 1.1).rgb;
    gl_FragColor = vec4(mix(past, c, smoothstep(0.25, 0.3, r)), 1.0);
}
