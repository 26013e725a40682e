precision mediump float;
varying vec2 v_texcoord;
uniform sampler2D tex0;

void main() {
    vec3 c = texture2D(tex0, v_texcoord).rgb;
    gl_FragColor = vec4(clamp((c - 0.5) * 2.5 + 0.5, 0.0, 1.0), 1.0);
}
